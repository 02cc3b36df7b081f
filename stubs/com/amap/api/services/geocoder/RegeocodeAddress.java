/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the real
 * SDK answers only from AMap's cloud). Only what the project calls.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
