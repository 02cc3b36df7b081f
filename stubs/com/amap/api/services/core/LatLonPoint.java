/*
 * Stand-in for AMap's search SDK class com.amap.api.services.core.LatLonPoint (the real SDK
 * answers only from AMap's cloud). Only what the project calls.
 */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
