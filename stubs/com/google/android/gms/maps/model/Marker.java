/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.Marker (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on the map (kept in the map's shapes until removed) and whether its info window is open. */
public final class Marker {
	final MarkerOptions options;
	private final List<Object> shapes;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Object> shapes) {
		this.options = options;
		this.shapes = shapes;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		shapes.remove(this);
	}
}
