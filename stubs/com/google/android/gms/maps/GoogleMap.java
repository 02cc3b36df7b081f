/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.GoogleMap (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera (starting at 0,0, zoom 0), the map type (1, normal), the my-location flag and
 * the markers, circles and polylines on the map (each shape's remove() takes it off).
 */
public final class GoogleMap {
	private final List<Object> shapes = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
	private int mapType = 1;
	private boolean myLocationEnabled;
	private Location myLocation;
	private LocationSource locationSource;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;

	/** The my-location layer: the place it would draw the user's dot. */
	private final LocationSource.OnLocationChangedListener myLocationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	GoogleMap() {
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/**
	 * Stand-in only, for a caller playing the user: a tap on the marker's info window, which
	 * opens it and runs the OnInfoWindowClickListener. A marker no longer on the map is ignored.
	 */
	public void tapInfoWindow(Marker marker) {
		if (shapes.contains(marker)) {
			marker.showInfoWindow();
			if (onInfoWindowClickListener != null) {
				onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		// Zoom is kept as given, never clamped to the map's minimum and maximum levels as Google's
		// map does.
		camera = CameraPosition.fromLatLngZoom(update.target, update.zoom != null ? update.zoom : camera.zoom);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Enabling activates the location source (which then feeds the layer), disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		// No location permission is checked here, unlike Google's map, which throws
		// SecurityException when enabling without it.
		if (enabled != myLocationEnabled && locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationLayer);
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		// A null source leaves the layer with no fixes here, while Google's map falls back to its
		// default source.
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(myLocationLayer);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, shapes);
		shapes.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, shapes);
		shapes.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, shapes);
		shapes.add(polyline);
		return polyline;
	}
}
