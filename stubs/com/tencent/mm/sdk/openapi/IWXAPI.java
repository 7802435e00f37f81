// Stand-in for the WeChat SDK's handle: the sign-in service is not rebuilt.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
