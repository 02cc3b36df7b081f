/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.model.CircleOptions (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	/**
	 * Stroke starts at width 0, colour 0; Google Maps defaults to a 10-pixel black stroke.
	 */
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions center(LatLng latLng) {
		center = latLng;
		return this;
	}

	/** In metres. */
	public CircleOptions radius(double metres) {
		radius = metres;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
