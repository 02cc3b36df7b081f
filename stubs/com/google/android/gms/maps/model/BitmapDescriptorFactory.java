/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.BitmapDescriptorFactory (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_ORANGE = 30.0f;
	public static final float HUE_YELLOW = 60.0f;
	public static final float HUE_GREEN = 120.0f;
	public static final float HUE_BLUE = 240.0f;
	public static final float HUE_ROSE = 330.0f;

	/**
	 * Google's throws until initialized; this one never does.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, hue);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image, HUE_RED);
	}
}
