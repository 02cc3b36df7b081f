/*
 * Stand-in for Google Play services Maps, com.google.android.gms.maps.MapsInitializer (no registry serves it).
 * Only what Cocos2dxGMapView calls. A renderer stand-in: it keeps what a map would draw and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	/** Nothing to set up: this stand-in loads no renderer. */
	public static void initialize(Context context) {
	}
}
