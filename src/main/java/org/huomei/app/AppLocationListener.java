/*
 * Turns each location fix into a JSON string of latitude, longitude and address and keeps the
 * latest one for getLocationStr. Once a fix carries an address, it stops the activity's location
 * client, so scanning ends at the first usable answer.
 */
package org.huomei.app;

import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.garribex.baoleqipai.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the latest fix as JSON; a fix with an address ends the scanning. */
public class AppLocationListener extends BDAbstractLocationListener {

	private final AppActivity activity;
	private String locationStr = "";

	public AppLocationListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
			// org.json's put drops the key when the value is null, so a fix without an address
			// gives only latitude and longitude.
			json.put("addrStr", location.getAddrStr());
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the previous string is kept and the client is left running.
			return;
		}
		locationStr = json.toString();
		// A fix without an address leaves the client running so that a later fix can bring one.
		if (!TextUtils.isEmpty(location.getAddrStr())) {
			activity.getLocationClient().stop();
		}
	}

	public String getLocationStr() {
		return locationStr;
	}
}
