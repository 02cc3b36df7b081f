/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeQuery (the real SDK
 * answers only from AMap's cloud). Only what the project calls.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/** android.location.Geocoder takes neither a search radius nor a coordinate type: both are unused. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
