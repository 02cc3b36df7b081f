/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeSearch (the real SDK
 * answers only from AMap's cloud). Only what the project calls: reverse geocoding, handed on to
 * android.location.Geocoder (under Robolectric, fed by its shadow).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
	/** Coordinate type of a query (AMap's own system); the Geocoder takes any. */
	public static final String AMAP = "amap";

	/** Result codes of this stand-in: found, or the lookup failed or found nothing. */
	private static final int CODE_OK = 1000;
	private static final int CODE_FAILED = 1900;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks the point up on a thread of its own, then calls onRegeocodeSearched on the main thread
	 * with CODE_OK and the first address line, or CODE_FAILED and no address.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String line = null;
				try {
					List<Address> found = geocoder.getFromLocation(query.getPoint().getLatitude(),
							query.getPoint().getLongitude(), 1);
					if (found != null && !found.isEmpty())
						line = found.get(0).getAddressLine(0);
				}
				catch (Exception e) {
					// I/O error or a coordinate out of range: reported as a failure
				}
				final RegeocodeResult result = new RegeocodeResult(query, line == null ? null : new RegeocodeAddress(line));
				final int code = line == null ? CODE_FAILED : CODE_OK;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onRegeocodeSearched(result, code);
					}
				});
			}
		}, "GeocodeSearch").start();
	}
}
