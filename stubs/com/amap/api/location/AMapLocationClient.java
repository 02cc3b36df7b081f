/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocationClient (the real SDK
 * answers only from AMap's cloud). Only what the project calls. Fixes come from
 * android.location.LocationManager's provider for the option's mode, address lines from
 * android.location.Geocoder (under Robolectric, both fed by its shadows). A missing location
 * permission or a provider that is off gives an AMapLocation with a non-zero error code,
 * delivered like a fix. The listener is called on the main thread.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
	/** Error codes of this stand-in (0 is a fix); callers only test for non-zero. */
	private static final int ERROR_NO_PERMISSION = 12;
	private static final int ERROR_PROVIDER_OFF = 13;

	private final Context context;
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private volatile boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			AMapLocation fix = new AMapLocation(location);
			if (option.needAddress)
				fix.setAddress(addressLine(location));
			deliver(fix);
		}

		@Override
		public void onProviderDisabled(String provider) {
			deliver(new AMapLocation(provider, ERROR_PROVIDER_OFF));
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks the mode's provider for updates at the option's interval (one fix when once is set).
	 * Updates are still asked for while the provider is off, so they start when it comes on.
	 */
	public void startLocation() {
		started = true;
		final String provider = option.mode.provider;
		if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			post(new AMapLocation(provider, ERROR_NO_PERMISSION));
			return;
		}
		if (!option.onceLocation)	// a provider that is off tells so at once through onProviderDisabled
			manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
		else if (manager.isProviderEnabled(provider))
			manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
		else
			post(new AMapLocation(provider, ERROR_PROVIDER_OFF));
	}

	public void stopLocation() {
		started = false;
		manager.removeUpdates(updates);
	}

	/** Frees the client: updates stop and the listener is dropped. */
	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private String addressLine(Location location) {
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null)
				return found.get(0).getAddressLine(0);
		}
		catch (Exception e) {
			// no address: the fix goes out without one
		}
		return "";
	}

	private void post(final AMapLocation location) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (started && listener != null)
			listener.onLocationChanged(location);
	}
}
