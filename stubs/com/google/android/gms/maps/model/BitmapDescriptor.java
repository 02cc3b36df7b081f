/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.BitmapDescriptor (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker's icon: an image, or (bitmap null) the default pin in a hue of 0-360 degrees. */
public final class BitmapDescriptor {
	final Bitmap bitmap;
	final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}
}
