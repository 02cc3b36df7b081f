/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.UiSettings (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps;

/** The map's on-screen controls and gestures; with nothing drawn, the settings change nothing. */
public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
