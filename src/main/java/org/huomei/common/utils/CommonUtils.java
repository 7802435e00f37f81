/*
 * Opens the system's application-details settings screen for this app's package.
 */
package org.huomei.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CommonUtils {

	/** Opens this app's page in the system's application-details settings. */
	public static void openAppDetailsSetiings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets a context that is not an activity start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
