package com.calvoria.mslict;

import com.amap.api.location.AMapLocationListener;

/**
 * Reports a location failure by sending the literal string "ERROR".
 */
class LocationErrorRunnable implements Runnable {

	LocationErrorRunnable(AMapLocationListener t) {
	}
	public void run() {
		JNIStub.LocationMgmtLocationChangedNtf("ERROR");
	}
}
