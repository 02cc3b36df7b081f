/*
 * Lists what a map implementation must answer: its view and lifecycle, its on-screen rectangle,
 * centre, region and span, map type, user location and tracking, and annotations and overlays kept
 * by identifier.
 */
package org.cocos2dx.lib;

import android.view.View;

/**
 * A map view driven by Cocos2dxMapViewHelper. Every call runs on the UI thread, and values in and
 * out are the engine's "key=value;key=value" strings (see Cocos2dxMapUtils).
 */
public interface Cocos2dxMapView {

    void initialize();

    View getView();

    void destroy();

    void setMapViewRect(int left, int top, int width, int height);

    /**
     * 0 when the map is ready, -1 otherwise.
     */
    int getMapState();

    String getSettings();

    void setSettings(String settings);

    String getCenterCoordinate();

    void setCenterCoordinate(String coordinate);

    String getRegion();

    void setRegion(String region);

    String getSpan();

    void setSpan(String span);

    int getMapType();

    void setMapType(int mapType);

    boolean getShowsUserLocation();

    void setShowsUserLocation(boolean showsUserLocation);

    int getUserTrackingMode();

    void setUserTrackingMode(int mode);

    /**
     * Annotations and overlays are keyed by identifier, so removing one takes only the key and
     * clearing drops them all.
     */
    void addAnnotation(String identifier, String annotationInfo);

    void removeAnnotation(String identifier);

    void clearAnnotations();

    void addOverlay(String identifier, String overlayInfo);

    void removeOverlay(String identifier);

    void clearOverlays();
}
