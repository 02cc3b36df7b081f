/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.Polyline (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** A line on the map, kept in the map's shapes until removed. */
public final class Polyline {
	final PolylineOptions options;
	private final List<Object> shapes;

	public Polyline(PolylineOptions options, List<Object> shapes) {
		this.options = options;
		this.shapes = shapes;
	}

	public void remove() {
		shapes.remove(this);
	}
}
