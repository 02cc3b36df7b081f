/*
 * Wraps an AMap 2D map view behind the Cocos2dxMapView interface, so callers drive it entirely
 * through flat value strings parsed and built by Cocos2dxMapUtils. initialize() must run first: it
 * creates the map, wires click and location listeners, and registers for location fixes with a
 * host Context that implements Cocos2dxMapLocationProvider. destroy() undoes that registration and
 * clears aMap. Once aMap is null, getMapState() reports -1 and every map call returns early.
 * Markers and overlays are tracked by caller-chosen identifiers in two maps, each guarded by
 * synchronizing on the map itself, so callers can later remove them or resolve map events back to
 * those identifiers.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cocos2dxAMapView extends MapView implements Cocos2dxMapView {
    private static final String TAG = Cocos2dxMapViewHelper.class.getSimpleName();

    // Core members
    private volatile AMap aMap;
    /**
     * Set by the map through the LocationSource installed in initialize() and cleared again on
     * deactivate. While it is null, incoming location fixes are ignored.
     */
    private volatile LocationSource.OnLocationChangedListener aMapLocationChangedListener;
    /**
     * Read on every fix. Mode 0 shows the fix but keeps the camera where it is, modes 1 and 2
     * recenter on the fix, and any other value draws nothing.
     */
    private int userTrackingMode = 0;
    /**
     * Minimum distance in metres between two pushed fixes, compared against the result of
     * Location.distanceBetween.
     */
    private double userTrackingAccuracy = 16.0;

    /**
     * Created once in the constructor and kept in this field, so destroy() can remove the same
     * instance that initialize() added to the provider.
     */
    private Cocos2dxMapLocationChangedListener mapLocationChangedListener;

    // Members with map data
    private int mViewTag;
    /**
     * Replaced as a whole by setSettings. Reads through getSettings_ContentScaleFactor lock it
     * first.
     */
    private HashMap<String, String> settingsMap;
    /**
     * Holds only non-null markers, because addAnnotation puts a marker only after the map returned
     * one. The loops that call methods on every value depend on this.
     */
    private HashMap<String, Marker> markerMap;
    /**
     * Values are either Circle or Polyline. Removal dispatches on that runtime type.
     */
    private HashMap<String, Object> overlayMap;
    /**
     * Both start at 0.0, so the first fix is measured against latitude 0, longitude 0. Anywhere
     * far from that point, the first fix passes the distance check.
     */
    private double latestMapLocationChangedLatitude = 0.0;
    private double latestMapLocationChangedLongitude = 0.0;

    public Cocos2dxAMapView(Context context) {
        // A tag of -1 is what annotation click callbacks receive from views created without an
        // explicit tag.
        this(context, -1);
    }

    public Cocos2dxAMapView(Context context, int viewTag) {
        super(context);

        mViewTag = viewTag;
        settingsMap = new HashMap<String, String>();
        markerMap = new HashMap<String, Marker>();
        overlayMap = new HashMap<String, Object>();
        // Receives raw fix strings from the host provider and turns them into a Location for the
        // map's my-location layer. It also applies the tracking mode to the camera.
        mapLocationChangedListener = new Cocos2dxMapLocationChangedListener() {
            @Override
            public void onMapLocationChanged(String valueString) {
                if (aMap != null && aMapLocationChangedListener != null) {
                    Map<String, String> locationMap = Cocos2dxMapUtils.pickupValueMap(valueString);
                    double latitude = Cocos2dxMapUtils.toDoubleFromString(locationMap.get("latitude"), Double.NaN);
                    double longitude = Cocos2dxMapUtils.toDoubleFromString(locationMap.get("longitude"), Double.NaN);
                    // A fix without an accuracy value is drawn with a 64 m accuracy circle.
                    double horizontalAccuracy = Cocos2dxMapUtils.toDoubleFromString(locationMap.get("accuracy"), 64.0);
                    // A missing or unparseable latitude or longitude defaults to NaN and the whole
                    // fix is dropped.
                    if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                        Log.e(TAG, "AMap receive MapLocationChanged " + valueString);

                        float[] distanceResults = new float[1];
                        // Worked case with userTrackingAccuracy 16: a fix 10 m from the last
                        // pushed one gives distanceResults[0] = 10 and is skipped, and a later fix
                        // 20 m from it is pushed.
                        Location.distanceBetween(latitude, longitude, latestMapLocationChangedLatitude, latestMapLocationChangedLongitude, distanceResults);
                        Log.e(TAG, "AMap MapLocationChanged distance is " + distanceResults[0] + ", the userTrackingAccuracy is " + userTrackingAccuracy);
                        // A fix is pushed only when it lies at least userTrackingAccuracy metres
                        // from the last pushed fix.
                        if (distanceResults[0] >= userTrackingAccuracy) {
                            Location location = new Location("AMap");
                            location.setLatitude(latitude);
                            location.setLongitude(longitude);
                            location.setAccuracy((float)horizontalAccuracy);

                            // The my-location layer may move the camera when it receives a fix, so
                            // the centre is captured before pushing the fix and restored with
                            // moveCamera afterwards. The dot moves while the view stays put.
                            // Without a camera position the fix is not shown at all.
                            if (userTrackingMode == 0) {
                                CameraPosition currCenterPosition = aMap.getCameraPosition();
                                if (currCenterPosition != null) {
                                    double currCenterLatitude = currCenterPosition.target.latitude;
                                    double currCenterLongitude = currCenterPosition.target.longitude;
                                    aMapLocationChangedListener.onLocationChanged(location);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(currCenterLatitude, currCenterLongitude));
                                    aMap.moveCamera(cameraUpdate);
                                }
                            }

                            // Both modes push the fix and then move the camera target to it,
                            // keeping the current zoom.
                            if (userTrackingMode == 1 || userTrackingMode == 2) {
                                aMapLocationChangedListener.onLocationChanged(location);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
                                aMap.moveCamera(cameraUpdate);
                            }

                            // Only a pushed fix becomes the reference of the next distance check,
                            // so steps shorter than userTrackingAccuracy add up.
                            latestMapLocationChangedLatitude = latitude;
                            latestMapLocationChangedLongitude = longitude;
                        }
                    }
                }
            }
        };

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void initialize() {
        // The MapView lifecycle call has to come before getMap(), so that getMap() returns a
        // usable map.
        onCreate(null);

        aMap = getMap();

        // add listeners
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Markers not created through addAnnotation have no identifier and produce no
                // callback.
                final String identifier = getIdentifierByMarker(marker);
                if (identifier != null) {
                    // The callback is queued on the Cocos2dxGLSurfaceView instance rather than
                    // called from this listener. The view tag is sent along so the receiver can
                    // tell which map view was clicked.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxMapViewHelper._onAnnotationClickEvent(mViewTag, identifier);
                        }
                    });
                }
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                // A tap on empty map area closes any open info window of a tracked marker.
                hideInfoWindow();
            }
        });
        // end listeners

        // set ui options
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.DKGRAY);// 设置圆形的边框颜色
        aMap.setMyLocationStyle(myLocationStyle);

        // set location changed listeners
        aMap.setLocationSource(new LocationSource() {

            // The map supplies its listener here. Only from then on can onMapLocationChanged
            // forward fixes.
            @Override
            public void activate(OnLocationChangedListener listener) {
                aMapLocationChangedListener = listener;
            }

            @Override
            public void deactivate() {
                // Clearing the field makes the location callback drop fixes until activate is
                // called again.
                aMapLocationChangedListener = null;
            }

        });

        Context context = getContext();
        // Location fixes only arrive when the hosting Context is a provider. Otherwise the
        // my-location layer never gets data from this class.
        if (context instanceof Cocos2dxMapLocationProvider) {
            Cocos2dxMapLocationProvider mapLocationProvider = (Cocos2dxMapLocationProvider)context;
            mapLocationProvider.addMapLocationChangedListener(mapLocationChangedListener);
        }
    }

    @Override
    public void destroy() {
        Context context = getContext();
        // The listener is unregistered before the map is torn down, and aMap is nulled last. After
        // this, getMapState() returns -1 and all public map calls become no-ops.
        if (context instanceof Cocos2dxMapLocationProvider) {
            Cocos2dxMapLocationProvider mapLocationProvider = (Cocos2dxMapLocationProvider)context;
            mapLocationProvider.removeMapLocationChangedListener(mapLocationChangedListener);
        }

        onDestroy();

        aMap = null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMapState() {
        // Returns 0 only between initialize() and destroy(). Every public getter and setter checks
        // this first.
        if (aMap != null) {
            return 0;
        }
        else {
            return -1;
        }
    }

    private void hideInfoWindow() {
        synchronized (markerMap) {
            // Iterates over a copy of the keys taken under the lock.
            String[] identifierList = markerMap.keySet().toArray(new String[0]);
            for (String identifier : identifierList) {
                Marker marker = markerMap.get(identifier);
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    private Map<String, String> getPositionDataMap(ArrayList<String> dataKeys) {
        Map<String, String> resultMap = null;

        Map<String, String> regionDataMap = new HashMap<String, String>();
        // All four values come from the current camera, with the centre taken from its target. A
        // null camera position yields a null result map.
        CameraPosition centerPosition = aMap.getCameraPosition();
        if (centerPosition == null) {
            resultMap = null;
        }
        else {
            double latitude = centerPosition.target.latitude;
            double longitude = centerPosition.target.longitude;
            // Only one delta is derived, from the zoom level, and it is reused for longitude. The
            // two spans reported are therefore always equal.
            double latitudeDelta = Cocos2dxMapUtils.convMapZoomLevelAtoS(centerPosition.zoom);
            double longitudeDelta = latitudeDelta;

            regionDataMap.put("latitude", String.valueOf(latitude));
            regionDataMap.put("longitude", String.valueOf(longitude));
            regionDataMap.put("latitudeDelta", String.valueOf(latitudeDelta));
            regionDataMap.put("longitudeDelta", String.valueOf(longitudeDelta));

            // With null or empty keys all four entries are returned. Otherwise only requested keys
            // that exist among the four are copied, and unknown keys are dropped.
            if (dataKeys == null || dataKeys.isEmpty()) {
                resultMap = regionDataMap;
            }
            else {
                resultMap = new HashMap<String, String>();
                Iterator<String> iter = dataKeys.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = regionDataMap.get(key);
                    if (value != null) {
                        resultMap.put(key, value);
                    }
                }
            }
        }

        return resultMap;
    }

    public double getSettings_ContentScaleFactor() {
        synchronized (settingsMap) {
            // Without a contentScaleFactor setting, 2.0 is used.
            return Cocos2dxMapUtils.toDoubleFromString(settingsMap.get("contentScaleFactor"), 2.0);
        }
    }

    @Override
    public String getSettings() {
        return Cocos2dxMapUtils.encodeValueString(settingsMap);
    }

    @Override
    public void setSettings(String settingsValueString) {
        if (settingsValueString != null) {
            synchronized (settingsMap) {
                // Settings are replaced rather than merged: keys absent from the new string are
                // gone afterwards. A null string leaves the old settings in place.
                settingsMap.clear();
                settingsMap.putAll(Cocos2dxMapUtils.pickupValueMap(settingsValueString));
            }
        }
    }

    @Override
    public String getCenterCoordinate() {
        String resultValueString = "";
        // An uninitialized or destroyed map yields an empty string rather than coordinates.
        if (getMapState() != 0) {
            return resultValueString;
        }

        ArrayList<String> queryDataKeys = new ArrayList<String>();
        queryDataKeys.add("latitude");
        queryDataKeys.add("longitude");
        Map<String, String> resultMap = getPositionDataMap(queryDataKeys);

        resultValueString = Cocos2dxMapUtils.encodeValueString(resultMap);
        return resultValueString;
    }

    @Override
    public void setCenterCoordinate(String valueString) {
        if (getMapState() != 0) {
            return;
        }
        if (valueString == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(valueString);
        double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);

        // Missing coordinates leave the camera unchanged.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        // newLatLng moves only the target, so the current zoom is kept.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        aMap.moveCamera(cameraUpdate);
    }

    @Override
    public String getRegion() {
        String resultValueString = "";
        if (getMapState() != 0) {
            return resultValueString;
        }

        ArrayList<String> queryDataKeys = new ArrayList<String>();
        queryDataKeys.add("latitude");
        queryDataKeys.add("longitude");
        queryDataKeys.add("latitudeDelta");
        queryDataKeys.add("longitudeDelta");
        Map<String, String> resultMap = getPositionDataMap(queryDataKeys);

        resultValueString = Cocos2dxMapUtils.encodeValueString(resultMap);
        return resultValueString;
    }

    @Override
    public void setRegion(String valueString) {
        if (getMapState() != 0) {
            return;
        }
        if (valueString == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(valueString);
        double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);
        // The deltas fall back to -1.0 when missing, and the zoom override falls back to -1.0 as
        // well, which disables it.
        double latitudeDelta = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitudeDelta"), -1.0);
        double longitudeDelta = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitudeDelta"), -1.0);
        double mapZoomLevel = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("zoomLevelAndroid"), -1.0);

        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        // An explicit zoomLevelAndroid above 0 wins over the deltas. With "12" the camera zooms to
        // 12 whatever the deltas say, while "0" or a missing value leaves the delta-derived zoom.
        float zoom = Cocos2dxMapUtils.convMapZoomLevelSToA(latitudeDelta, longitudeDelta);
        if (mapZoomLevel > 0.0) {
            zoom = (float)mapZoomLevel;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        aMap.moveCamera(cameraUpdate);
    }

    @Override
    public String getSpan() {
        String resultValueString = "";
        if (getMapState() != 0) {
            return resultValueString;
        }

        ArrayList<String> queryDataKeys = new ArrayList<String>();
        queryDataKeys.add("latitudeDelta");
        queryDataKeys.add("longitudeDelta");
        Map<String, String> resultMap = getPositionDataMap(queryDataKeys);

        resultValueString = Cocos2dxMapUtils.encodeValueString(resultMap);
        return resultValueString;
    }

    @Override
    public void setSpan(String valueString) {
        if (getMapState() != 0) {
            return;
        }
        if (valueString == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(valueString);
        // Reads the current centre back through the value string format, so the merged map has the
        // same keys that setRegion parses.
        Map<String, String> centerMap = Cocos2dxMapUtils.pickupValueMap(getCenterCoordinate());
        // putAll lets the current centre overwrite any latitude or longitude in the input. A span
        // change can only zoom around the present centre, never move it.
        valueMap.putAll(centerMap);

        setRegion(Cocos2dxMapUtils.encodeValueString(valueMap));
    }

    @Override
    public int getMapType() {
        if (getMapState() != 0) {
            return -1;
        }

        int aMapType = aMap.getMapType();
        int mapType = Cocos2dxMapUtils.convMapTypeAToS(aMapType);
        return mapType;
    }

    @Override
    public void setMapType(int mapType) {
        if (getMapState() != 0) {
            return;
        }

        int aMapType = Cocos2dxMapUtils.convMapTypeSToA(mapType);
        aMap.setMapType(aMapType);
    }

    @Override
    public boolean getShowsUserLocation() {
        if (getMapState() != 0) {
            return false;
        }

        return aMap.isMyLocationEnabled();
    }

    @Override
    public void setShowsUserLocation(boolean enabled) {
        if (getMapState() != 0) {
            return;
        }

        // Turning this on lets the map activate the LocationSource installed in initialize(),
        // which is what lets fixes reach the map.
        aMap.setMyLocationEnabled(enabled);
    }

    @Override
    public int getUserTrackingMode() {
        return userTrackingMode;
    }

    @Override
    public void setUserTrackingMode(int mode) {
        // Any int is stored unchecked. Values other than 0, 1 and 2 cause the location callback to
        // skip both display branches.
        userTrackingMode = mode;
    }

    @Override
    public void addAnnotation(String identifier, String annotationInfoString) {
        if (getMapState() != 0) {
            return;
        }
        if (identifier == null || annotationInfoString == null) {
            return;
        }

        synchronized(markerMap) {
            // An identifier already in use is ignored rather than updated. Callers must remove it
            // first to change a marker.
            if (markerMap.containsKey(identifier)) {
                return;
            }

            Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(annotationInfoString);
            if (valueMap == null || valueMap.isEmpty()) {
                return;
            }

            // Missing coordinates fall back to -1.0 rather than being rejected, so such a marker
            // lands at latitude -1, longitude -1.
            double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), -1.0);
            double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), -1.0);
            String title = valueMap.get("title");
            String subtitle = valueMap.get("subtitle");
            String imageFile = valueMap.get("imageFile");
            double imageScaleFactor = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("imageScaleFactor"), 1.0);
            String imageLabel = valueMap.get("imageLabel");
            String pinColor = valueMap.get("pinColor");

            Marker marker = null;
            // When an image file is given, the pin colour is not used, even if the image cannot be
            // loaded. A failed load adds no marker at all.
            if (imageFile != null) {
                try {
                    // The image is read from the app's assets. openFd throws for compressed
                    // assets, and the catch below then drops the marker.
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(imageFile);
                    if (assetFileDescriptor != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(assetFileDescriptor.createInputStream());
                        assetFileDescriptor.close();
                        if (bitmap != null) {
                            // Scaling and the label only apply when imageScaleFactor differs from
                            // exactly 1.0. A label on an unscaled image is not drawn. Example:
                            // factor 0.5 with contentScaleFactor 2.0 scales the bitmap by 1.0.
                            if (imageScaleFactor != 1.0) {
                                imageScaleFactor *= getSettings_ContentScaleFactor();
                                bitmap = Cocos2dxMapUtils.bitmapZoomByScale(bitmap, (float)imageScaleFactor, (float)imageScaleFactor);
                                if (imageLabel != null) {
                                    bitmap = Cocos2dxMapUtils.renderTextToBitmap(bitmap, imageLabel, getSettings_ContentScaleFactor());
                                }
                            }

                            // Image markers are centred on their coordinate and get zIndex 100,
                            // unlike pin markers, which keep the default anchor and z-order.
                            marker = aMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .anchor(0.5f, 0.5f)
                                    .title(title)
                                    .snippet(subtitle)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .draggable(false)
                                    .zIndex(100.0f)
                                   );
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (pinColor != null) {
                // Colour names are compared without regard to case, and an unknown name keeps hue
                // 0, the same as RED. With neither imageFile nor pinColor, no marker is created.
                float hue = 0.0f;
                if (pinColor.equalsIgnoreCase("BLUE")) {
                    hue = 240.0f;
                }
                else if (pinColor.equalsIgnoreCase("GREEN")) {
                    hue = 120.0f;
                }
                else if (pinColor.equalsIgnoreCase("RED")) {
                    hue = 0.0f;
                }
                else if (pinColor.equalsIgnoreCase("ROSE")) {
                    hue = 330.0f;
                }
                else if (pinColor.equalsIgnoreCase("ORANGE")) {
                    hue = 30.0f;
                }
                else if (pinColor.equalsIgnoreCase("YELLOW")) {
                    hue = 60.0f;
                }
                marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(title)
                        .snippet(subtitle)
                        .icon(BitmapDescriptorFactory.defaultMarker(hue))
                        .draggable(false)
                        );

            }

            // Only a created marker is tracked, which keeps null values out of markerMap.
            if (marker != null) {
                markerMap.put(identifier, marker);
            }
        }
    }

    @Override
    public void removeAnnotation(String identifier) {
        if (getMapState() != 0) {
            return;
        }
        if (identifier == null) {
            return;
        }

        synchronized(markerMap) {
            Marker marker = markerMap.get(identifier);
            if (marker != null) {
                // The entry is dropped from the map before the marker is destroyed, so the map
                // never holds a destroyed marker. An unknown identifier does nothing.
                markerMap.remove(identifier);
                marker.hideInfoWindow();
                marker.destroy();
            }
        }
    }

    @Override
    public void clearAnnotations() {
        if (getMapState() != 0) {
            return;
        }

        synchronized(markerMap) {
            // Destroys each tracked marker, then empties the map in one step while the lock is
            // still held.
            String[] identifierList = markerMap.keySet().toArray(new String[0]);
            for (String identifier : identifierList) {
                Marker marker = markerMap.get(identifier);
                marker.hideInfoWindow();
                marker.destroy();
            }
            markerMap.clear();
        }
    }

    String getIdentifierByMarker(Marker marker) {
        String resultKey = null;
        if (marker == null) {
            return resultKey;
        }

        synchronized(markerMap) {
            // Linear search by equals over all tracked markers. It returns null when the marker is
            // null or not tracked.
            Iterator<String> idIt = markerMap.keySet().iterator();
            while(idIt.hasNext()) {
                String aid = idIt.next();
                Marker amarker = markerMap.get(aid);
                if (marker.equals(amarker)) {
                    resultKey = aid;
                    break;
                }
            }
        }

        return resultKey;
    }

    private int getColorIntValueFromStringSegments(List<String> fillColorValueSegments) {
        int argb;
        // Segments are read in r, g, b, a order, and anything after the fourth is ignored. Fewer
        // than four segments give opaque white.
        if (fillColorValueSegments == null || fillColorValueSegments.size() < 4) {
            argb = Color.argb(255, 255, 255, 255);
        }
        else {
            int r = Cocos2dxMapUtils.toIntFromString(fillColorValueSegments.get(0), 255);
            int g = Cocos2dxMapUtils.toIntFromString(fillColorValueSegments.get(1), 255);
            int b = Cocos2dxMapUtils.toIntFromString(fillColorValueSegments.get(2), 255);
            int a = Cocos2dxMapUtils.toIntFromString(fillColorValueSegments.get(3), 255);
            // Each unparseable component becomes 255. Example: segments 255, 0, 0, 128 give
            // Color.argb(128, 255, 0, 0), a half-transparent red.
            argb = Color.argb(a, r, g, b);
        }

        return argb;
    }

    @Override
    public void addOverlay(String identifier, String overlayInfoString) {
        if (getMapState() != 0) {
            return;
        }
        if (identifier == null || overlayInfoString == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(overlayInfoString);
        if (valueMap == null || valueMap.isEmpty()) {
            return;
        }

        String overlayStyle = valueMap.get("style");
        // The style is matched without regard to case. Styles other than CIRCLE and POLYLINE are
        // ignored without adding anything.
        if ("CIRCLE".equalsIgnoreCase(overlayStyle)) {
            synchronized(overlayMap) {
                if (overlayMap.containsKey(identifier)) {
                    return;
                }

                // The -1.0 fallback makes a missing radius fail the negative-radius check below.
                double radius = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("radius"), -1.0);

                List<String> coordinateValueSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("coordinate"));
                double latitude = Double.NaN;
                double longitude = Double.NaN;
                // The coordinate must hold a latitude,longitude pair. With fewer values both stay
                // NaN and the check below rejects the circle.
                if (coordinateValueSegments.size() >= 2) {
                    latitude = Cocos2dxMapUtils.toDoubleFromString(coordinateValueSegments.get(0), Double.NaN);
                    longitude = Cocos2dxMapUtils.toDoubleFromString(coordinateValueSegments.get(1), Double.NaN);
                }

                // A radius of 0 is accepted. A missing radius or coordinate, or a negative radius,
                // adds nothing.
                if (radius < 0.0 || Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    return;
                }

                List<String> fillColorValueSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("fillColor"));
                int fillColor = getColorIntValueFromStringSegments(fillColorValueSegments);

                List<String> strokeColorValueSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("strokeColor"));
                int strokeColor = getColorIntValueFromStringSegments(strokeColorValueSegments);

                // Without a lineWidth, circle outlines and polylines are drawn 10 wide.
                int lineWidth = Cocos2dxMapUtils.toIntFromString(valueMap.get("lineWidth"), 10);

                Circle circle = null;
                try {
                    circle = aMap.addCircle(new CircleOptions()
                            .center(new LatLng(latitude, longitude))
                            .radius(radius)
                            .strokeColor(strokeColor)
                            .fillColor(fillColor)
                            .strokeWidth(lineWidth));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (circle != null) {
                    overlayMap.put(identifier, circle);
                }
            }
        }
        else if ("POLYLINE".equalsIgnoreCase(overlayStyle)) {
            synchronized(overlayMap) {
                if (overlayMap.containsKey(identifier)) {
                    return;
                }

                List<String> coordinateValueSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("coordinates"));
                ArrayList<LatLng> coordinateList = new ArrayList<LatLng>();
                // Coordinates come as a flat list of latitude, longitude pairs, and integer
                // division drops a trailing unpaired value. Example: 5 segments give 2 points and
                // the fifth value is ignored.
                int coordinateNum = coordinateValueSegments.size() / 2;
                if (coordinateNum >= 2) {
                    for (int i = 0; i < coordinateNum; ++i) {
                        // Unlike the circle branch, an unparseable coordinate here becomes 0.0
                        // instead of rejecting the line.
                        double latitude = Cocos2dxMapUtils.toDoubleFromString(coordinateValueSegments.get(i * 2 + 0), 0.0);
                        double longitude = Cocos2dxMapUtils.toDoubleFromString(coordinateValueSegments.get(i * 2 + 1), 0.0);
                        LatLng coordinate = new LatLng(latitude, longitude);
                        coordinateList.add(coordinate);
                    }
                }

                if (coordinateList.size() < 2) {
                    return;
                }

                int lineWidth = Cocos2dxMapUtils.toIntFromString(valueMap.get("lineWidth"), 10);
                // Only the presence of lineDashPattern matters; its value is never read.
                boolean isDotted = (valueMap.get("lineDashPattern") != null);

                List<String> strokeColorValueSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("strokeColor"));
                int strokeColor = getColorIntValueFromStringSegments(strokeColorValueSegments);

                Polyline polyline = null;
                try {
                    polyline = aMap.addPolyline(new PolylineOptions()
                            .addAll(coordinateList)
                            .width(lineWidth)
                            .color(strokeColor));
                    // A dotted line is switched on after the polyline is added, inside the same
                    // try.
                    if (isDotted) {
                        polyline.setDottedLine(isDotted);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (polyline != null) {
                    overlayMap.put(identifier, polyline);
                }
            }
        }
    }

    @Override
    public void removeOverlay(String identifier) {
        if (getMapState() != 0) {
            return;
        }
        if (identifier == null) {
            return;
        }

        synchronized(overlayMap) {
            Object overlay = overlayMap.get(identifier);
            if (overlay != null) {
                overlayMap.remove(identifier);
                // Removal dispatches on the stored runtime type, so the matching remove() runs for
                // each overlay kind.
                if (overlay instanceof Polyline) {
                    ((Polyline)overlay).remove();
                }
                else if (overlay instanceof Circle) {
                    ((Circle)overlay).remove();
                }
            }
        }
    }

    @Override
    public void clearOverlays() {
        if (getMapState() != 0) {
            return;
        }

        synchronized(overlayMap) {
            // Works on a copy of the keys, then clears the map once every overlay has been
            // removed.
            String[] identifierList = overlayMap.keySet().toArray(new String[0]);
            for (String identifier : identifierList) {
                Object overlay = overlayMap.get(identifier);
                if (overlay instanceof Polyline) {
                    ((Polyline)overlay).remove();
                }
                else if (overlay instanceof Circle) {
                    ((Circle)overlay).remove();
                }
            }

            overlayMap.clear();
        }
    }

    String getIdentifierByOverlay(Object overlay) {
        String resultKey = null;
        if (overlay == null) {
            return resultKey;
        }

        synchronized(overlayMap) {
            // Same linear equals search as for markers. It returns null for a null or untracked
            // overlay.
            Iterator<String> idIt = overlayMap.keySet().iterator();
            while(idIt.hasNext()) {
                String aid = idIt.next();
                Object aoverlay = overlayMap.get(aid);
                if (overlay.equals(aoverlay)) {
                    resultKey = aid;
                    break;
                }
            }
        }

        return resultKey;
    }

    @Override
    public void setMapViewRect(int left, int top, int width, int height) {
        // Margins place the view from the top-left corner of the parent, and width and height then
        // replace the WRAP_CONTENT sizes. These are FrameLayout parameters, so they take effect
        // when the parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        setLayoutParams(layoutParams);
    }

}
