// Stand-in for the Xianliao SDK's factory: the sign-in service is not rebuilt.
package org.xianliao.im.sdk.api;

import android.content.Context;

public class SGAPIFactory {

	public static ISGAPI createSGAPI(Context context, String appId) {
		return new ISGAPI() {
		};
	}
}
