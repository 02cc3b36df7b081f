/*
 * Stand-in for AMap's location SDK interface com.amap.api.location.AMapLocationListener (the real
 * SDK answers only from AMap's cloud). Only what the project calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	/** Called on the main thread with each fix, or with a failure (non-zero error code). */
	void onLocationChanged(AMapLocation location);
}
