/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.LatLng (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unlike Google Maps, both values are stored without clamping latitude or wrapping
		// longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
