/*
 * Stand-in for the location SDK's client (com.baidu.location.LocationClient). The SDK reads the
 * device; this stand-in hands on to Android's own LocationManager (under Robolectric a run sets a
 * position through ShadowLocationManager) and Geocoder (for the address), and delivers each fix
 * to the registered listeners as a BDLocation on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks the device for fixes every scan span; the last known fix, if any, comes first. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = manager();
		List<String> providers = manager.getAllProviders();
		for (String provider : providers()) {
			if (!providers.contains(provider)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, systemListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider);
			}
		}
		requestLocation();
	}

	/** Delivers the newest fix the device knows; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final Location last = lastKnown();
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(last);
				}
			});
		}
		// Returns 0 even when no listener is registered and however soon after the last request it
		// comes; the SDK answers 2 when no listener is registered and 6 when requests come too
		// close together.
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		manager().removeUpdates(systemListener);
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		if (option.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		list.add(LocationManager.NETWORK_PROVIDER);
		return list;
	}

	private Location lastKnown() {
		Location best = null;
		for (String provider : providers()) {
			Location l;
			try {
				l = manager().getLastKnownLocation(provider);
			} catch (Exception e) {
				continue;
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		String addr = option.isNeedAddress ? address(location) : null;
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), addr);
		// A listener may stop the client or unregister itself while being called.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (!started) {
				break;
			}
			listener.onReceiveLocation(bd);
		}
	}

	private String address(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.w(TAG, "no address: " + e);
			return null;
		}
	}
}
