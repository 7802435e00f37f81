// Stand-in for the Baidu location SDK's client: the SDK, a device and a location server, is not
// rebuilt. start() hands each listener one fix from Android's last known location, with the
// address Android's Geocoder gives for it; with no location there is no call.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	public void start() {
		started = true;
		Location last = lastKnownLocation();
		if (last == null) {
			return;
		}
		String addrStr = null;
		if (option.isNeedAddress) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					addrStr = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// no address for this fix
			}
		}
		BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), addrStr);
		for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
