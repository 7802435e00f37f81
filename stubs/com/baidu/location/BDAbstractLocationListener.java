// Stand-in for the Baidu location SDK's listener type: the SDK is not rebuilt.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

	public abstract void onReceiveLocation(BDLocation location);
}
