package org.huomei.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionGen {

	/**
	 * Calls the activity's public method marked @PermissionSuccess with this request code when
	 * every permission was granted, else the one marked @PermissionFail. An empty answer (the
	 * request was cancelled) counts as denied.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= (result == PackageManager.PERMISSION_GRANTED);
		}
		for (Method method : activity.getClass().getMethods()) {
			PermissionSuccess success = method.getAnnotation(PermissionSuccess.class);
			PermissionFail fail = method.getAnnotation(PermissionFail.class);
			if (granted ? (success != null && success.requestCode() == requestCode)
					: (fail != null && fail.requestCode() == requestCode)) {
				try {
					method.invoke(activity);
				} catch (IllegalAccessException | InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}
	}
}
