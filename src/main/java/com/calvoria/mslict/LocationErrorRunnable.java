/*
 * Reports a failed location fix to native code as the location string "ERROR".
 */
package com.calvoria.mslict;

import com.amap.api.location.AMapLocationListener;

class LocationErrorRunnable implements Runnable {

	LocationErrorRunnable(AMapLocationListener listener) {
	}
	public void run() {
		JNIStub.LocationMgmtLocationChangedNtf("ERROR");
	}
}
