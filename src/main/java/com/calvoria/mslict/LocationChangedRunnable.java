/*
 * Carries one formatted location string onto the Cocos GL thread and hands it to native code
 * through LocationMgmtLocationChangedNtf.
 */
package com.calvoria.mslict;

import com.amap.api.location.AMapLocationListener;

class LocationChangedRunnable implements Runnable {

	private final String location;
	LocationChangedRunnable(AMapLocationListener listener, String location) {
		this.location = location;
	}
	public void run() {
		JNIStub.LocationMgmtLocationChangedNtf(location);
	}
}
