// Stand-in for the Baidu location SDK's LocationClient: the device's last known GPS position from
// Android's LocationManager, turned into an address by android.location.Geocoder in place of Baidu's
// reverse geocoding, handed to the registered listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stored but never read, so the options change nothing in this stub.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Only sets a flag; nothing is delivered until requestLocation, unlike the SDK, whose start
	 * launches its location service.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (position == null) {
				return null;
			}
			List<Address> found = new Geocoder(context).getFromLocation(position.getLatitude(), position.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return new BDLocation(null);
			}
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				lines.append(found.get(0).getAddressLine(i));
			}
			return new BDLocation(lines.toString());
		} catch (Exception e) {
			return null;
		}
	}
}
