package org.huomei.app;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/** Keeps the mobile signal level of the latest signal-strength change. */
public class AppPhoneStateListener extends PhoneStateListener {

	private int singnalLevel = 0;

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		singnalLevel = signalStrength.getLevel();
	}

	public int getSingnalLevel() {
		return singnalLevel;
	}
}
