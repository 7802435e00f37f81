// Stand-in for the QQ SDK: the sign-in service is not rebuilt and signs nobody in by itself.
// login starts the QQ login screen for a result; whatever the host returns to it is the answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
	public static final int REQUEST_LOGIN = 11101;
	/** The result intent carries the login's JSON under this extra. */
	public static final String KEY_RESPONSE = "key_response";

	private static IUiListener loginListener = null;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		loginListener = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
	}

	public void logout(Context context) {
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		IUiListener target = (loginListener != null) ? loginListener : listener;
		loginListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			target.onCancel();
		} else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(KEY_RESPONSE) == null) {
			target.onError(new UiError(resultCode, "login failed"));
		} else {
			try {
				target.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
			} catch (JSONException e) {
				target.onError(new UiError(resultCode, e.getMessage()));
			}
		}
		return true;
	}
}
