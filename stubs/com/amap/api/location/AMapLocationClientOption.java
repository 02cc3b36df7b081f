/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocationClientOption (the real
 * SDK answers only from AMap's cloud). Only the setters the project calls.
 */
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {
	/** Each mode names the LocationManager provider it stands for. */
	public enum AMapLocationMode {
		/** Network (Wi-Fi and cell) positioning only, no GPS. */
		Battery_Saving(LocationManager.NETWORK_PROVIDER);

		final String provider;

		AMapLocationMode(String provider) {
			this.provider = provider;
		}
	}

	/**
	 * Defaults to Battery_Saving here; AMap's option defaults to Hight_Accuracy.
	 */
	AMapLocationMode mode = AMapLocationMode.Battery_Saving;
	/**
	 * False by default here; AMap's option returns addresses by default.
	 */
	boolean needAddress;
	boolean onceLocation;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
	}

	/** Adds the Geocoder's address line to each fix. */
	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** true: one fix, then no more updates. */
	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	/** No effect here: the network provider does its own Wi-Fi scanning. */
	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	/** No effect here: fixes are taken as the LocationManager gives them. */
	public void setMockEnable(boolean mockEnable) {
	}

	/** Milliseconds between updates. */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
