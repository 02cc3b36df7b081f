/*
 * Delivers one reverse-geocoding answer, the caller's coordinate string together with its address,
 * to native code on the GL thread.
 */
package com.calvoria.mslict;

class ReverseGeocodeResultRunnable implements Runnable {

	private final String coordinateStr;
	private final String addressStr;

	ReverseGeocodeResultRunnable(ReverseGeocodeRunnable lookup, String coord, String addr) {
		coordinateStr = coord;
		addressStr = addr;
	}
	public void run() {
		JNIStub.LocationMgmtGeocodeReversedNtf(coordinateStr, addressStr);
	}
}
