// Stand-in for the AMap (高德) location SDK's com.amap.api.location.LocationManagerProxy, which is not
// served here. It hands on to Android's own LocationManager: "lbs" is the network provider (GPS once
// setGpsEnable(true)), the fix the device knows is delivered at once, later fixes and the provider
// callbacks follow on the main thread. A negative minTime asks for a single fix, as in the SDK.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		String androidProvider = !"lbs".equals(provider) ? provider
				: gpsEnable ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		final Relay relay = new Relay(listener, minTime < 0);
		relays.put(listener, relay);
		final Location last = locationManager.getLastKnownLocation(androidProvider);
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(last);
				}
			});
			if (relay.once) {
				return;
			}
		}
		locationManager.requestLocationUpdates(androidProvider, Math.max(minTime, 0), minDistance,
				relay, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			relay.stop();
		}
	}

	public void destroy() {
		for (Relay relay : relays.values()) {
			relay.stop();
		}
		relays.clear();
		synchronized (LocationManagerProxy.class) {
			instance = null;
		}
	}

	/** Turns Android's callbacks into the SDK's. */
	private class Relay implements LocationListener {
		private final AMapLocationListener listener;
		private final boolean once;
		private boolean stopped;

		Relay(AMapLocationListener listener, boolean once) {
			this.listener = listener;
			this.once = once;
		}

		void stop() {
			stopped = true;
			locationManager.removeUpdates(this);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (stopped) {
				return;
			}
			if (once) {
				removeUpdates(listener);
			}
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}
	}
}
