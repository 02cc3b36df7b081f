/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.Circle (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on the map, kept in the map's shapes until removed. */
public final class Circle {
	final CircleOptions options;
	private final List<Object> shapes;

	/**
	 * Public here; Google's Circle comes only from addCircle.
	 */
	public Circle(CircleOptions options, List<Object> shapes) {
		this.options = options;
		this.shapes = shapes;
	}

	public void remove() {
		shapes.remove(this);
	}
}
