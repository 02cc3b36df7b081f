/*
 * Hosts a Google Maps view that a Cocos2d-x caller drives through string-encoded key/value
 * messages, parsed and built by Cocos2dxMapUtils. initialize() must run first: it starts the
 * view's lifecycle and asks for the map asynchronously. Until the map arrives, gMap is null,
 * getMapState() returns -1, and almost every getter and setter returns a default or does nothing.
 * Markers and overlays are kept under caller-chosen identifiers in maps, each locked on itself. If
 * the hosting context is a Cocos2dxMapLocationProvider, location fixes flow from it through
 * mapLocationChangedListener into the map's own location source.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cocos2dxGMapView extends MapView implements Cocos2dxMapView {
	
	/**
	 * The log tag is the helper class's simple name, so this class logs under that name and not
	 * its own.
	 */
	private static final String TAG = Cocos2dxMapViewHelper.class.getSimpleName();
	
	/**
	 * Passed back with every annotation click event so the native side can tell which map view
	 * raised it. It is -1 when the one-argument constructor is used.
	 */
	private int mViewTag;
	
	// Settings Map
	private HashMap<String, String> settingsMap;

	// MarkerMap
	private HashMap<String, Marker> markerMap;

	// OverlayMap
	private HashMap<String, Object> overlayMap;

	// GoogleMap
	private volatile GoogleMap gMap;
	
	// LocationChanged Listener
	private Cocos2dxMapLocationChangedListener mapLocationChangedListener;
	
	// LocationChanged Listener
	private volatile LocationSource.OnLocationChangedListener gMapLocationChangedListener;
	
	// UserTrackingMode
	private int userTrackingMode = 0;

	// UserTrackingAccuracy
	private double userTrackingAccuracy = 16.0;

	// Latest MapLocationChanged
	private double latestMapLocationChangedLatitude = 0.0;
	/**
	 * Paired with the latitude field above. Both stay at 0 until a fix is forwarded, and neither
	 * destroy() nor any other method resets them.
	 */
	private double latestMapLocationChangedLongitude = 0.0;
	
	public Cocos2dxGMapView(Context context) {
		// Delegates with view tag -1.
		this(context, -1);
	}

	/**
	 * Builds empty registries and the location callback but does not touch the map. gMap stays
	 * null until initialize() runs and its asynchronous callback fires.
	 */
	public Cocos2dxGMapView(Context context, int viewTag) {
		super(context);
		mViewTag = viewTag;
		settingsMap = new HashMap<String, String>();
		markerMap = new HashMap<String, Marker>();
		overlayMap = new HashMap<String, Object>();
		
		// Receives each fix as an encoded string with latitude, longitude and accuracy keys. It
		// does nothing until the map is ready and the map has handed over its listener through the
		// location source's activate().
		mapLocationChangedListener =  new Cocos2dxMapLocationChangedListener() {
			
			@Override
			public void onMapLocationChanged(String location) {
				if (gMap != null && gMapLocationChangedListener != null) {
					Map<String, String> locationData = Cocos2dxMapUtils
							.pickupValueMap(location);
					double lat = Cocos2dxMapUtils.toDoubleFromString(
							locationData.get("latitude"), Double.NaN);
					double lng = Cocos2dxMapUtils.toDoubleFromString(
							locationData.get("longitude"), Double.NaN);
					// A missing accuracy defaults to 64.
					double accuracy = Cocos2dxMapUtils.toDoubleFromString(
							locationData.get("accuracy"), 64f);
					// A missing or unparsable coordinate falls back to NaN, which this check
					// rejects.
					if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
						Log.e(TAG, "GMap receive MapLocationChanged " + location);
						// Distance is measured from the last fix forwarded, which starts at 0,0,
						// so the first fix is compared against that point. A fix closer than
						// userTrackingAccuracy metres (default 16) is not forwarded.
						float dismeters[] = new float[1];
						// The distance in metres is written into dismeters[0]. For example, a fix
						// at latitude 0.0001, longitude 0 is about 11 m from the 0,0 start, which
						// is under the default 16, so it is dropped.
						Location.distanceBetween(lat, lng,
								latestMapLocationChangedLatitude,
								latestMapLocationChangedLongitude, dismeters);
						Log.e(TAG, "GMap MapLocationChanged distance is " + dismeters[0] + ", the userTrackingAccuracy is " + userTrackingAccuracy);
						if (dismeters[0] >= userTrackingAccuracy) {
							Location androidLocation = new Location("GMap");
							androidLocation.setLatitude(lat);
							androidLocation.setLongitude(lng);
							androidLocation.setAccuracy((float) accuracy);
							// Mode 0: report the location but keep the current camera center
							if (userTrackingMode == 0) {
								// The center is read before the fix is passed on and restored
								// afterwards, so the view ends where it was. If
								// getCameraPosition() is null, the fix is not passed on, but the
								// reference point below is still updated, as it is for modes other
								// than 0, 1 and 2.
								CameraPosition currCenterPosition = gMap
										.getCameraPosition();
								if (currCenterPosition != null) {
									double currLat = currCenterPosition.target.latitude;
									double currLng = currCenterPosition.target.longitude;
									gMapLocationChangedListener
											.onLocationChanged(androidLocation);
									gMap.moveCamera(CameraUpdateFactory
											.newLatLng(new LatLng(currLat,
													currLng)));
								}
							}
							// Modes 1 and 2: follow the reported location
							if (userTrackingMode == 1
									|| userTrackingMode == 2) {
								gMapLocationChangedListener
										.onLocationChanged(androidLocation);
								gMap.moveCamera(CameraUpdateFactory
										.newLatLng(new LatLng(lat, lng)));
							}
							// Only a forwarded fix becomes the reference, so steps shorter than
							// userTrackingAccuracy add up.
							latestMapLocationChangedLatitude = lat;
							latestMapLocationChangedLongitude = lng;
						}
					}
				}
			}
			
		};
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setEnabled(true);
		this.setClickable(true);
	}
	
	/**
	 * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES 2.0.
	 * The value is logged at error level.
	 */
	boolean detectOpenGLES20() 
	{
		ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		Log.e("mslict", "GLEsVersion=" + info.reqGlEsVersion);
		return (info.reqGlEsVersion >= 0x20000);
	}

	@Override
	public void initialize() { 
		// MapView needs onCreate before getMapAsync. If MapsInitializer fails, the error is only
		// printed and setup continues.
		this.onCreate(null);
		try {
			MapsInitializer.initialize(this.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback stores gMap first, because initializeOnCallBack() does its work only when
		// getMapState() already reports 0. It then resumes the view.
		this.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap map) {
				Log.e("GoogleMap", "Google HAHA");
				gMap = map;
				initializeOnCallBack();
				onResume();
			}
			
		});
	}
	
	/**
	 * Runs once the map is ready. It wires the click listeners, turns on the built-in UI controls,
	 * installs a custom location source, and registers for fixes with the hosting context.
	 */
	private void initializeOnCallBack() {
		if (getMapState() == 0) {
			// Set Listener
			gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The identifier is found by scanning markerMap, so clicks on markers this
					// class did not record are ignored. The event is queued on the
					// Cocos2dxGLSurfaceView instance's queue instead of being delivered on the
					// calling thread.
					final String identifier = getIdentifierByMarker(marker);
					if (identifier != null) {
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {  
	                        @Override 
	                        public void run() {
								Cocos2dxMapViewHelper._onAnnotationClickEvent(mViewTag, identifier);
	                        }  
	                    });  
					}
				}
			});
			gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng latLng) {
					// Tapping anywhere on the map closes any open info window.
					hideInfoWindow();
				}
			});
			// Settings
			UiSettings mapUiSettings = gMap.getUiSettings();
			mapUiSettings.setMyLocationButtonEnabled(true);
			mapUiSettings.setCompassEnabled(true);
			mapUiSettings.setAllGesturesEnabled(true);
			mapUiSettings.setMapToolbarEnabled(true);
			mapUiSettings.setZoomControlsEnabled(true);
			mapUiSettings.setZoomGesturesEnabled(true);
			// Listener
			gMap.setLocationSource(new LocationSource() {
				
				@Override
				public void activate(OnLocationChangedListener listener) {
					// The map's listener is stored here, and until it is stored every fix is
					// dropped by the location callback. deactivate() clears it again.
					gMapLocationChangedListener = listener;
				}

				@Override
				public void deactivate() {
					gMapLocationChangedListener = null;
				}
				
			});
			// Regist Location Listener
			Context context = this.getContext();
			// If the context does not provide locations, no fixes ever arrive.
			if (context instanceof Cocos2dxMapLocationProvider) {
				Cocos2dxMapLocationProvider mlp = (Cocos2dxMapLocationProvider) context;
				mlp.addMapLocationChangedListener(mapLocationChangedListener);
			}
		}
	}
	
	/**
	 * Unregisters from the location provider, pauses, then destroys the view. Nulling gMap makes
	 * every later call see state -1. The marker and overlay maps keep their entries.
	 */
	@Override
	public void destroy() {
		// Unregist Location Listener
		Context context = this.getContext();
		if (context instanceof Cocos2dxMapLocationProvider) {
			Cocos2dxMapLocationProvider mlp = (Cocos2dxMapLocationProvider) context;
			mlp.removeMapLocationChangedListener(mapLocationChangedListener);
		}

		this.onPause();
		this.onDestroy();
		gMap = null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getMapState() {
		// Returns 0 when the map is ready and -1 otherwise.
		return gMap != null ? 0 : -1;
	}

	private void hideInfoWindow() {
		synchronized (markerMap) {
			// Iterates over a copy of the keys taken while holding the lock.
			String[] identifierArray = markerMap
					.keySet().toArray(new String[0]);
			for (String identifier : identifierArray) {
				Marker marker = markerMap.get(identifier);
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}
	}

	/**
	 * Computes all four values from the camera, then keeps only those named in dataKey. A null or
	 * empty dataKey returns all four, and unknown keys are dropped. Returns null if the map is not
	 * ready or has no camera position.
	 */
	private Map<String, String> getPositionDataMap(ArrayList<String> dataKey) {
		Map<String, String> dataMap = null;
		if (getMapState() == 0) {
			Map<String, String> _dataMap = new HashMap<String, String>();
			CameraPosition centerPosition = gMap.getCameraPosition();
			if (centerPosition != null) {
				double lat = centerPosition.target.latitude;
				double lng = centerPosition.target.longitude;
				// The span is derived from the zoom level, and the longitude span simply copies
				// it.
				double latSpan = Cocos2dxMapUtils
						.convMapZoomLevelAtoS(centerPosition.zoom);
				double lngSpan = latSpan;
				_dataMap.put("latitude", String.valueOf(lat));
				_dataMap.put("longitude", String.valueOf(lng));
				_dataMap.put("latitudeDelta", String.valueOf(latSpan));
				_dataMap.put("longitudeDelta", String.valueOf(lngSpan));
				if (dataKey == null || dataKey.isEmpty()) {
					dataMap = _dataMap;
				} else {
					dataMap = new HashMap<String, String>();
					for (Iterator<String> iter = dataKey.iterator(); iter.hasNext();) {
						String key = iter.next();
						String value = _dataMap.get(key);
						if (value != null) {
							dataMap.put(key, value);
						}
					}
				}
			}
		}
		return dataMap;
	}

	public double getSettings_ContentScaleFactor() {
		// Defaults to 2 when the setting is missing or unparsable.
		double contentScaleFactor = 2f;
		synchronized (settingsMap) {
			contentScaleFactor = Cocos2dxMapUtils
					.toDoubleFromString(
							settingsMap.get("contentScaleFactor"), contentScaleFactor);
		}
		return contentScaleFactor;
	}
	
	@Override
	public String getSettings() {
		// Encodes the map without taking the settingsMap lock.
		return Cocos2dxMapUtils.encodeValueString(settingsMap);
	}

	@Override
	public void setSettings(String settings) {
		// Replaces the whole settings set rather than merging into it. A null argument leaves the
		// settings unchanged.
		if (settings != null) {
			synchronized (settingsMap) {
				settingsMap.clear();
				settingsMap.putAll(Cocos2dxMapUtils.pickupValueMap(settings));
			}
		}
	}

	@Override
	public String getCenterCoordinate() {
		// Returns an empty string when the map is not ready. Otherwise it returns only latitude
		// and longitude.
		String centerCoordinate = "";
		if (getMapState() == 0) {
			ArrayList<String> dataKey = new ArrayList<String>();
			dataKey.add("latitude");
			dataKey.add("longitude");
			Map<String, String> dataMap = getPositionDataMap(dataKey);
			centerCoordinate = Cocos2dxMapUtils.encodeValueString(dataMap);
		}
		return centerCoordinate;
	}

	@Override
	public void setCenterCoordinate(String coordStr) {
		int mapState = getMapState();
		if (mapState == 0) {
			if (coordStr != null) {
				Map<String, String> coordMap = Cocos2dxMapUtils.pickupValueMap(coordStr);
				// A missing or unparsable coordinate becomes NaN, and the camera is then not
				// moved.
				double lat = Cocos2dxMapUtils.toDoubleFromString(
						coordMap.get("latitude"), Double.NaN);
				double lng = Cocos2dxMapUtils.toDoubleFromString(
						coordMap.get("longitude"), Double.NaN);
				if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
					final CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLng(new LatLng(lat, lng));
					gMap.moveCamera(cameraUpdate);
				}
			}
		}
	}

	@Override
	public String getRegion() {
		String region = "";
		if (getMapState() == 0) {
			ArrayList<String> dataKey = new ArrayList<String>();
			dataKey.add("latitude");
			dataKey.add("longitude");
			dataKey.add("latitudeDelta");
			dataKey.add("longitudeDelta");
			Map<String, String> dataMap = getPositionDataMap(dataKey);
			region = Cocos2dxMapUtils.encodeValueString(dataMap);
		}
		return region;
	}

	@Override
	public void setRegion(String regionStr) {
		int mapState = getMapState();
		if (mapState == 0) {
			if (regionStr != null) {
				Map<String, String> regionMap = Cocos2dxMapUtils.pickupValueMap(regionStr);
				double lat = Cocos2dxMapUtils.toDoubleFromString(
						regionMap.get("latitude"), Double.NaN);
				double lng = Cocos2dxMapUtils.toDoubleFromString(
						regionMap.get("longitude"), Double.NaN);
				// Missing spans and a missing zoomLevelAndroid default to -1. A positive
				// zoomLevelAndroid overrides the zoom computed from the spans, so a region with
				// zoomLevelAndroid=12 always uses zoom 12.
				double latSpan = Cocos2dxMapUtils.toDoubleFromString(
						regionMap.get("latitudeDelta"), -1f);
				double lngSpan = Cocos2dxMapUtils.toDoubleFromString(
						regionMap.get("longitudeDelta"), -1f);
				double androidZoom = Cocos2dxMapUtils.toDoubleFromString(
						regionMap.get("zoomLevelAndroid"), -1f);
				if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
					float zoom = Cocos2dxMapUtils.convMapZoomLevelSToA(latSpan, lngSpan);
					if (androidZoom > 0) {
						zoom = (float) androidZoom;
					}
					final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
					gMap.moveCamera(cameraUpdate);
				}
			}
		}
	}

	@Override
	public String getSpan() {
		String spanStr = "";
		if (getMapState() == 0) {
			ArrayList<String> dataKey = new ArrayList<String>();
			dataKey.add("latitudeDelta");
			dataKey.add("longitudeDelta");
			Map<String, String> dataMap = getPositionDataMap(dataKey);
			spanStr = Cocos2dxMapUtils.encodeValueString(dataMap);
		}
		return spanStr;
	}

	@Override
	public void setSpan(String spanStr) {
		int mapState = getMapState();
		if (mapState == 0) {
			if (spanStr != null) {
				Map<String, String> _spanMap = Cocos2dxMapUtils.pickupValueMap(spanStr);
				// The current center is merged in after the span, so its latitude and longitude
				// win. setRegion() then keeps the same center and changes only the zoom.
				Map<String, String> _centerMap = Cocos2dxMapUtils.pickupValueMap(getCenterCoordinate());
				_spanMap.putAll(_centerMap);
				setRegion(Cocos2dxMapUtils.encodeValueString(_spanMap));
			}
		}
	}

	@Override
	public int getMapType() {
		// Returns -1 when the map is not ready. Otherwise the Google map type is converted by
		// Cocos2dxMapUtils into the caller's numbering, and setMapType() converts back.
		int r = -1;
		if (getMapState() == 0) {
			int gType = gMap.getMapType();
			r = Cocos2dxMapUtils.convMapTypeAToS(gType);
		}
		return r;
	}

	@Override
	public void setMapType(int mapType) {
		if (getMapState() == 0) {
			int gMapType = Cocos2dxMapUtils.convMapTypeSToA(mapType);
			gMap.setMapType(gMapType);
		}
	}

	@Override
	public boolean getShowsUserLocation() {
		// Returns false when the map is not ready.
		if (getMapState() != 0) {
			return false;
		}
		return gMap.isMyLocationEnabled();
	}

	@Override
	public void setShowsUserLocation(boolean showsUserLocation) {
		if (getMapState() == 0) {
			gMap.setMyLocationEnabled(showsUserLocation);
		}
	}

	@Override
	public int getUserTrackingMode() {
		return userTrackingMode;
	}

	@Override
	public void setUserTrackingMode(int mode) {
		// Any value is stored. The location callback acts only on 0, 1 and 2, and drops fixes
		// under any other mode.
		userTrackingMode = mode;
	}

	@Override
	public void addAnnotation(String identifier, String info) {
		// An identifier already present is ignored and the first marker is kept. Latitude and
		// longitude default to -1 when missing.
		if (getMapState() == 0 
				&& identifier != null && info != null) {
			synchronized (markerMap) {
				if (markerMap.containsKey(identifier)) {
					// Already Exists
					return;
				}
				// not exists identifier
				Map<String, String> infoMap = Cocos2dxMapUtils.pickupValueMap(info);
				if (infoMap != null && !infoMap.isEmpty()) {
			        double latitude = Cocos2dxMapUtils
			                .toDoubleFromString(infoMap.get("latitude"), -1f);
			        double longitude = Cocos2dxMapUtils
			                .toDoubleFromString(infoMap.get("longitude"), -1f);
			        String title = infoMap.get("title");
			        String subTitle = infoMap.get("subtitle");
			        String imageIdentifier = infoMap.get("imageFile");
			        double imageScaleFactor = Cocos2dxMapUtils
			                .toDoubleFromString(infoMap.get("imageScaleFactor"), 1f);
			        String imageLabel = infoMap.get("imageLabel");
			        String pinColor = infoMap.get("pinColor");
					Marker gMarker = null;
					// An image file takes priority over pinColor. If neither is given, or the
					// image cannot be loaded, no marker is made and nothing is recorded.
					if (imageIdentifier != null) {
						try {
	            			AssetFileDescriptor afd = getContext().getAssets().openFd(imageIdentifier);
	            			if (afd != null) {
	            				Bitmap myBitmap = BitmapFactory.decodeStream(afd.createInputStream());
	            				afd.close();
	            				if (myBitmap != null) {
	            					// Scaling happens only when imageScaleFactor is not 1, by
	            					// imageScaleFactor times contentScaleFactor, so 0.5 with the
	            					// default 2 gives 1.0. The label is drawn only inside this
	            					// branch. The marker is anchored at the image center.
	            					if (imageScaleFactor != 1) {
	            						double finalScaleFactor = imageScaleFactor * this.getSettings_ContentScaleFactor();
	            						myBitmap = Cocos2dxMapUtils.bitmapZoomByScale(myBitmap, (float)finalScaleFactor, (float)finalScaleFactor);
		            					if (imageLabel != null) {
		            						myBitmap = Cocos2dxMapUtils.renderTextToBitmap(myBitmap, imageLabel, this.getSettings_ContentScaleFactor());
		            					}
		            				}
	            					gMarker = gMap.addMarker(new MarkerOptions()
				                        .position(new LatLng(latitude, longitude))
				                        .anchor(0.5f, 0.5f)
				                        .title(title)
				                        .snippet(subTitle)
				                        .icon(BitmapDescriptorFactory.fromBitmap(myBitmap))
				                        .draggable(false));
	            				}
	            			}
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
					} else if (pinColor != null) {
						// A color name not listed keeps hue 0, which is the same as HUE_RED.
						float hue = 0;
						if (pinColor.equalsIgnoreCase("BLUE")) {
							hue = BitmapDescriptorFactory.HUE_BLUE;
						} else if (pinColor.equalsIgnoreCase("GREEN")) {
							hue = BitmapDescriptorFactory.HUE_GREEN;
						} else if (pinColor.equalsIgnoreCase("RED")) {
							hue = BitmapDescriptorFactory.HUE_RED;
						} else if (pinColor.equalsIgnoreCase("ROSE")) {
							hue = BitmapDescriptorFactory.HUE_ROSE;
						} else if (pinColor.equalsIgnoreCase("ORANGE")) {
							hue = BitmapDescriptorFactory.HUE_ORANGE;
						} else if (pinColor.equalsIgnoreCase("YELLOW")) {
							hue = BitmapDescriptorFactory.HUE_YELLOW;
						}
						gMarker = gMap.addMarker(new MarkerOptions()
				                .position(new LatLng(latitude, longitude))
				                .title(title)
				                .snippet(subTitle)
				                .icon(BitmapDescriptorFactory.defaultMarker(hue))
				                .draggable(false));
					}
					// Only markers actually added are recorded, so a failed add leaves the
					// identifier free for a later call.
					if (gMarker != null) {
						markerMap.put(identifier, gMarker);
					}
				}
			}
		}
	}

	@Override
	public void removeAnnotation(String identifier) {
		// The entry is removed from the map before the marker's info window is hidden and the
		// marker is removed.
		if (getMapState() == 0 && identifier != null) {
			synchronized (markerMap) {
				Marker marker = markerMap.get(identifier);
				if (marker != null) {
					markerMap.remove(identifier);
					marker.hideInfoWindow();
					marker.remove();
				}
			}
		}
	}

	@Override
	public void clearAnnotations() {
		if (getMapState() == 0) {
			synchronized (markerMap) {
				// Every map marker is hidden and removed before the registry is emptied under the
				// same lock.
				String[] identifierArray = markerMap
						.keySet().toArray(new String[0]);
				for (String identifier : identifierArray) {
					Marker marker = markerMap.get(identifier);
					marker.hideInfoWindow();
					marker.remove();
				}
				markerMap.clear();
			}
		}
	}

	/**
	 * Linear scan using equals(). Returns null for a null marker or one not in markerMap.
	 */
	String getIdentifierByMarker(Marker marker) {
		String r = null;
		if (marker != null) {
			String identifier = null;
			Marker _marker = null;
			synchronized (markerMap) {
				for (Iterator<String> idIt = markerMap
						.keySet().iterator(); idIt.hasNext();) {
					identifier = idIt.next();
					_marker = markerMap.get(identifier);
					if (marker.equals(_marker)) {
						r = identifier;
						break;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Expects segments in r, g, b, a order, each 0 to 255. Fewer than four segments gives opaque
	 * white, and any single unparsable segment becomes 255. For example, "255,0,0,128" gives
	 * half-transparent red.
	 */
	private int getColorIntValueFromStringSegments(List<String> segments) {
		int colorIntValue = Color.argb(255, 255, 255, 255);
		if (segments != null && segments.size() >= 4) {
			int r = Cocos2dxMapUtils.toIntFromString(segments.get(0), 255);
			int g = Cocos2dxMapUtils.toIntFromString(segments.get(1), 255);
			int b = Cocos2dxMapUtils.toIntFromString(segments.get(2), 255);
			int a = Cocos2dxMapUtils.toIntFromString(segments.get(3), 255);
			colorIntValue = Color.argb(a, r, g, b);
		}
		return colorIntValue;
	}
	
	/**
	 * Splits the segment into zoom×2 steps, so at zoom 10 there are 20 steps, each covering 1/20
	 * of the latitude and longitude difference. The first dash starts at the origin. Later dashes
	 * start a quarter of a step in, which leaves the gaps. These polylines are not stored in
	 * overlayMap.
	 */
	static void createDashedLine(GoogleMap map, final LatLng latLngOrig, final LatLng latLngDest, final int color) {
        double difLat, difLng, divLat, divLng;
        difLat = latLngDest.latitude - latLngOrig.latitude;
        difLng = latLngDest.longitude - latLngOrig.longitude;

        double zoom = map.getCameraPosition().zoom;
        divLat = difLat / (zoom * 2);
        divLng = difLng / (zoom * 2);

        LatLng tmpLatOri = latLngOrig;
        for (int j = 0; j < zoom * 2; j++) {
            if (j > 0) {
                map.addPolyline(new PolylineOptions().add(new LatLng(tmpLatOri.latitude + (divLat * 0.25),
                        tmpLatOri.longitude + (divLng * 0.25)), new LatLng(tmpLatOri.latitude + divLat,
                          tmpLatOri.longitude + divLng)).color(color).width(5));
            } else {
            	map.addPolyline(new PolylineOptions().add(tmpLatOri, new LatLng(tmpLatOri.latitude + divLat,
                        tmpLatOri.longitude + divLng)).color(color).width(5));
            }
            tmpLatOri = new LatLng(tmpLatOri.latitude + divLat, tmpLatOri.longitude + divLng);
        }
    }

	@Override
	public void addOverlay(String identifier, String info) {
		// Only the CIRCLE and POLYLINE styles, matched case-insensitively, create anything. Within
		// each style, an identifier already in use is ignored.
		if (getMapState() == 0 && identifier != null && info != null) {
			Map<String, String> infoMap = Cocos2dxMapUtils.pickupValueMap(info);
			if (infoMap != null && !infoMap.isEmpty()) {
				String style = infoMap.get("style");
				if ("CIRCLE".equalsIgnoreCase(style)) {
					synchronized (overlayMap) {
						if (overlayMap.containsKey(identifier)) {
							// Already Exists
							return;
						}
						// not exists identifier
						Circle circleOverlay = null;
						double radius = Cocos2dxMapUtils
								.toDoubleFromString(infoMap.get("radius"), -1f);
						double lat = Double.NaN;
						double lng = Double.NaN;
						List<String> coordValues = Cocos2dxMapUtils
								.pickupValueList(infoMap
										.get("coordinate"));
						// The coordinate value is a list of lat,lng. Fewer than two values leaves
						// both at NaN, which the check below rejects.
						if (coordValues.size() >= 2) {
							lat = Cocos2dxMapUtils.toDoubleFromString(
									coordValues.get(0), Double.NaN);
							lng = Cocos2dxMapUtils.toDoubleFromString(
									coordValues.get(1), Double.NaN);
						}
						// A missing radius defaults to -1 and is rejected here, as is a NaN
						// coordinate.
						if (!(radius < 0) && !Double.isNaN(lat) && !Double.isNaN(lng)) {
							int fillColor = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(infoMap
									.get("fillColor")));
							int strokeColor = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(infoMap
									.get("strokeColor")));
							// lineWidth defaults to 10 and is used as the stroke width.
							int lineWidth = Cocos2dxMapUtils
									.toIntFromString(
											infoMap.get("lineWidth"), 10);
							try {
								circleOverlay = gMap
										.addCircle(new CircleOptions()
												.center(new LatLng(lat, lng))
												.radius(radius)
												.strokeColor(strokeColor)
												.fillColor(fillColor)
												.strokeWidth(lineWidth));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (circleOverlay != null) {
								overlayMap.put(identifier, circleOverlay);
							}
						}
					}
				} else if ("POLYLINE".equalsIgnoreCase(style)) {
					synchronized (overlayMap) {
						if (overlayMap.containsKey(identifier)) {
							// Already Exists
							return;
						}
						// not exists identifier
						Polyline polyLineOverlay = null;
						List<String> coordValues = Cocos2dxMapUtils
								.pickupValueList(infoMap
										.get("coordinates"));
						ArrayList<LatLng> coordList = new ArrayList<LatLng>();
						int pointLength = coordValues.size();
						// Coordinates form a flat lat,lng,... list, so an odd trailing value is
						// dropped. For example, 5 values give 2 points. At least two points are
						// required, and an unparsable entry becomes 0.
						int pointNum = pointLength / 2;
						if (pointNum >= 2) {
							for (int i = 0; i < pointNum; i++) {
								double lat = Cocos2dxMapUtils
										.toDoubleFromString(
												coordValues.get(i * 2 + 0),
												0);
								double lng = Cocos2dxMapUtils
										.toDoubleFromString(
												coordValues.get(i * 2 + 1),
												0);
								LatLng coord = new LatLng(lat, lng);
								coordList.add(coord);
							}
						}
						if (coordList.size() >= 2) {
							int lineWidth = Cocos2dxMapUtils
									.toIntFromString(
											infoMap.get("lineWidth"), 10);
							int strokeColor = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(infoMap
									.get("strokeColor")));
							try {
								polyLineOverlay = gMap.addPolyline(new PolylineOptions().addAll(coordList)
                    .width(lineWidth)
                    .color(strokeColor));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Only an overlay actually added is recorded under its identifier.
							if (polyLineOverlay != null) {
								overlayMap.put(identifier, polyLineOverlay);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void removeOverlay(String identifier) {
		if (getMapState() == 0 && identifier != null) {
			synchronized (overlayMap) {
				// Overlays are either Polyline or Circle, the only types addOverlay() stores. The
				// entry is taken out of the map before the overlay is removed from the map view.
				Object overlay = overlayMap.get(identifier);
				if (overlay != null) {
					overlayMap.remove(identifier);
					if (overlay instanceof Polyline) {
						((Polyline) overlay).remove();
					} else if (overlay instanceof Circle) {
						((Circle) overlay).remove();
					}
				}
			}
		}
	}

	@Override
	public void clearOverlays() {
		if (getMapState() == 0) {
			synchronized (overlayMap) {
				// Each overlay is removed from the map view before the registry is cleared, using
				// a snapshot of the keys.
				String[] identifierArray = overlayMap
						.keySet().toArray(new String[0]);
				for (String identifier : identifierArray) {
					Object overlay = overlayMap.get(identifier);
					if (overlay instanceof Polyline) {
						((Polyline) overlay).remove();
					} else if (overlay instanceof Circle) {
						((Circle) overlay).remove();
					}
				}
				overlayMap.clear();
			}
		}
	}

	/**
	 * Reverse lookup using equals() over overlayMap. Returns null for a null or unknown overlay.
	 */
	String getIdentifierByOverlay(Object overlay) {
		String r = null;
		if (overlay != null) {
			String identifier = null;
			Object _overlay = null;
			synchronized (overlayMap) {
				for (Iterator<String> idIt = overlayMap
						.keySet().iterator(); idIt.hasNext();) {
					identifier = idIt.next();
					_overlay = overlayMap.get(identifier);
					if (overlay.equals(_overlay)) {
						r = identifier;
						break;
					}
				}
			}
		}
		return r;
	}
	
	@Override
	public void setMapViewRect(int left, int top, int maxWidth, int maxHeight) {
		// LayoutParams resolves to FrameLayout.LayoutParams, inherited through MapView. The
		// WRAP_CONTENT sizes are overwritten at once by maxWidth and maxHeight, and the view is
		// placed by its left and top margins from the top-left corner.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,  
		        LayoutParams.WRAP_CONTENT);  
		params.leftMargin = left;
		params.topMargin = top;
		params.width = maxWidth;
		params.height = maxHeight;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		this.setLayoutParams(params);
	}
	
}
