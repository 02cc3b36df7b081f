/*
 * Runs the blocking HTTP reverse lookup on its own thread, then posts the address with the
 * caller's unchanged coordinate string to the GL thread. An empty address is still posted, but if
 * anything throws, nothing is posted.
 */
package com.calvoria.mslict;

import org.cocos2dx.lib.Cocos2dxActivity;

class ReverseGeocodeRunnable implements Runnable {
	private final double latitude;
	private final double longitude;
	private final String coordinateStr;
	
	ReverseGeocodeRunnable(double lat, double lng, String coordinateStr) {
		latitude = lat;
		longitude = lng;
		this.coordinateStr = coordinateStr;
	}
	public void run() {
		try {
			final String addressStr = mslict.reverseGeocodeGoogleMap(latitude, longitude);
			((Cocos2dxActivity)mslict.getContext()).runOnGLThread(new ReverseGeocodeResultRunnable(this, coordinateStr, addressStr));
		}
		catch(Exception ex) {}
	}
}
