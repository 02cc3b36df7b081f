/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.CameraUpdate (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, and a new zoom or (null) the current one. */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
