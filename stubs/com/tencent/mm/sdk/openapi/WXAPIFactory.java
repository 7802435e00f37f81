// Stand-in for the WeChat SDK's factory: the sign-in service is not rebuilt. The handle only
// keeps the id it is registered with.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = null;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return id != null;
			}
		};
	}
}
