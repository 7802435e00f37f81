package org.huomei.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.huomei.market.export.GameChannel;

/** Tells the script layer the network type on each CONNECTIVITY_ACTION broadcast. */
public class AppNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GameChannel.getInstance().callRegisterLuaFunction("netTypeChanged", getNetType(context));
	}

	/** "wifi", "mobile", or "none" when there is no network or another type. */
	public String getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "none";
		}
		switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "none";
		}
	}
}
