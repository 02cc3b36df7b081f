/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeResult (the real
 * SDK answers only from AMap's cloud). Only what the project calls.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	/** null when the lookup found nothing. */
	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
