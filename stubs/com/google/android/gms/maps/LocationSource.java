/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.LocationSource (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	/** Called by the map when its my-location layer is enabled; the source then feeds fixes to listener. */
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
