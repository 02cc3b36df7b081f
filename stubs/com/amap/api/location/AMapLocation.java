/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (the real SDK answers
 * only from AMap's cloud). Only what the project calls: an android.location.Location with an error
 * code (0 for a fix) and an address line.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private String address = "";

	/** A fix, copied from what LocationManager delivered. */
	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
	}

	/** A failure of the given provider. */
	AMapLocation(String provider, int errorCode) {
		super(provider);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The address line the Geocoder gave, "" when none was asked for or found. */
	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}
