/*
 * Turns each battery broadcast into a charge percent and keeps it for getBatteryLevel, which reads
 * 0 until the first broadcast arrives.
 */
package org.huomei.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the battery percent of the latest ACTION_BATTERY_CHANGED broadcast. */
public class AppBatteryReceiver extends BroadcastReceiver {

	private int batteryLevel = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (scale > 0) {
			// Scales the level to a percent, so level 40 on scale 200 gives 40*100/200 = 20; a
			// scale of zero or less keeps the previous value.
			batteryLevel = level * 100 / scale;
		}
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}
}
