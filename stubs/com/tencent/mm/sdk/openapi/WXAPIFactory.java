// Stand-in for the WeChat SDK's factory: the sign-in service is not rebuilt. The handle only
// accepts a registration that has an id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}
		};
	}
}
