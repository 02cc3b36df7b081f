/*
 * Exercises Cocos2dxMapViewHelper's static calls for the AMap and Google views inside a running
 * smarthome activity, and checks that location fixes move only the views that follow the user.
 * Tests idle the main looper before inspecting a view, because the setters' work runs there. The
 * getters wait for a UI-thread answer, so get runs them on a worker thread while the test thread
 * keeps idling. job is one script shared by both vendors, covering layout, visibility, settings,
 * position, types, markers, overlays, a marker tap that must reach the engine, and removal.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxMapViewHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.mslict.AppHost;
import com.calvoria.mslict.mslict;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Map views through the helper, for each vendor, and the location fixes that reach them. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private Activity activity;

	/**
	 * Each vendor's library reaches a marker's info window differently, so each test passes its
	 * own way to click it.
	 */
	interface Tap {
		void tap(View view, Object marker) throws Exception;
	}

	@Before
	public void setUp() {
		NativeCalls.clear();
		// AppHost.start returns the controller; get gives the resumed activity.
		activity = AppHost.start(com.calvoria.smarthome.mslict.class, null).get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The helper's getters block until the UI thread answers: called from another thread, as by the engine. */
	private static <T> T get(Callable<T> getter) throws Exception {
		FutureTask<T> task = new FutureTask<T>(getter);
		new Thread(task).start();
		// Busy-idles the main looper so the getter's UI-thread work can run; without this, the
		// worker thread would wait forever.
		while (!task.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		return task.get();
	}

	private static double value(String values, String key) {
		// A key missing from the string makes parseDouble(null) throw, which fails the test.
		return Double.parseDouble(Cocos2dxMapUtils.pickupValueMap(values).get(key));
	}

	private View lastMapView() {
		// The first child of the content view holds the map views, and the newest one is added
		// last.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> kept(View view, String name) throws Exception {
		// Reads the view's private markerMap or overlayMap by reflection. The same map object is
		// returned, so later asserts see removals as they happen.
		Field field = view.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (Map<String, Object>) field.get(view);
	}

	private void job(String vendor, int[] mapTypes, Tap tap) throws Exception {
		final int tag = createMapView(vendor);
		idle(0);
		View view = lastMapView();
		// 0 is the state of a new view; after removal the helper answers -1.
		assertEquals(0, (int) get(() -> getMapState(tag)));
		setMapViewRect(tag, 0, 0, 800, 600);
		setVisible(tag, false);
		idle(0);
		assertEquals(View.GONE, view.getVisibility());
		// The rect's height of 600 reaches the layout params even while the view is hidden.
		assertEquals(600, view.getLayoutParams().height);
		setVisible(tag, true);
		setSettings(tag, "contentScaleFactor=2");
		assertEquals("contentScaleFactor=2", get(() -> getSettings(tag)));

		setCenterCoordindate(tag, "latitude=-31.4;longitude=-64.2");
		String center = get(() -> getCenterCoordiante(tag));
		assertEquals(-31.4, value(center, "latitude"), 1e-4);
		assertEquals(-64.2, value(center, "longitude"), 1e-4);
		setRegion(tag, "latitude=-30;longitude=-60;latitudeDelta=0.05;longitudeDelta=0.02");
		String region = get(() -> getRegion(tag));
		assertEquals(-30, value(region, "latitude"), 1e-4);
		assertEquals(-60, value(region, "longitude"), 1e-4);
		assertEquals(0.05, value(region, "latitudeDelta"), 1e-6);
		// longitudeDelta reads back as 0.05 rather than the 0.02 given, and the test holds both
		// views to that.
		assertEquals(0.05, value(region, "longitudeDelta"), 1e-6);
		// setSpan changes only the span: the latitude=1 in the string leaves the centre at -30,
		// and the span's latitudeDelta reads back as 0.2.
		setSpan(tag, "latitudeDelta=0.1;longitudeDelta=0.2;latitude=1");
		assertEquals(0.2, value(get(() -> getSpan(tag)), "latitudeDelta"), 1e-6);
		assertEquals(-30, value(get(() -> getRegion(tag)), "latitude"), 1e-4);
		// Each vendor lists the types it supports, and each one set must read back unchanged.
		for (final int type : mapTypes) {
			setMapType(tag, type);
			assertEquals(type, (int) get(() -> getMapType(tag)));
		}
		setShowsUserLocation(tag, true);
		setUserTrackingMode(tag, 2);
		assertEquals(true, get(() -> getShowsUserLocation(tag)));
		assertEquals(2, (int) get(() -> getUserTrackingMode(tag)));

		addAnnotation(tag, "pin", "latitude=-30;longitude=-60;title=Home;subtitle=Hall;pinColor=BLUE");
		addAnnotation(tag, "img", "latitude=-29.99;longitude=-59.99;title=Lamp;imageFile=webkit/android-weberror.png;imageScaleFactor=0.5;imageLabel=Lamp");
		addOverlay(tag, "circle", "style=CIRCLE;coordinate=-30,-60;radius=100;fillColor=0,128,255,64;strokeColor=255,0,0,255");
		// The five numbers leave the last one without a partner, yet the overlay is still kept.
		addOverlay(tag, "line", "style=POLYLINE;coordinates=30,120,30.1,120.1,30.2;lineWidth=4");
		// With no style, no overlay is kept under "bad", as the key sets below show.
		addOverlay(tag, "bad", "coordinate=30,120;radius=100");
		idle(100);
		Map<String, Object> markers = kept(view, "markerMap"), overlays = kept(view, "overlayMap");
		assertEquals(new HashSet<String>(Arrays.asList("pin", "img")), markers.keySet());
		assertEquals(new HashSet<String>(Arrays.asList("circle", "line")), overlays.keySet());

		tap.tap(view, markers.get("pin"));
		NativeCalls.Call click = NativeCalls.await("onAnnotationClickEvent", 2000);
		// A click reaches the engine as the view's tag and the marker's key.
		assertEquals(Arrays.asList(tag, "pin"), Arrays.asList(click.args));

		removeAnnotation(tag, "pin");
		removeOverlay(tag, "circle");
		idle(0);
		assertEquals(new HashSet<String>(Arrays.asList("img")), markers.keySet());
		assertEquals(new HashSet<String>(Arrays.asList("line")), overlays.keySet());
		clearAnnotations(tag);
		clearOverlays(tag);
		// Setting on a tag with no view changes nothing, and getRegion on that tag gives "".
		setCenterCoordindate(tag + 100, "latitude=1;longitude=1");
		idle(0);
		assertEquals(0, markers.size() + overlays.size());
		assertEquals("", get(() -> getRegion(tag + 100)));

		removeMapView(tag);
		assertEquals(-1, (int) get(() -> getMapState(tag)));
	}

	@Test
	public void aMapViewThroughTheHelper() throws Exception {
		job("AMap", new int[] { 1, 0 }, (view, marker) -> {
			com.amap.api.maps2d.model.Marker pin = (com.amap.api.maps2d.model.Marker) marker;
			android.graphics.Bitmap image = pin.getIcons().get(0).getBitmap(); // the library's BLUE2d.png
			assertTrue(image != null && image.getWidth() > 0 && image.getHeight() > 0);
			pin.showInfoWindow();
			Point p = ((Cocos2dxAMapView) view).getMap().getProjection().toScreenLocation(pin.getPosition());
			long t = SystemClock.uptimeMillis();
			// Presses and, 50 ms later, releases above the pin by the icon's height plus 40 px,
			// over the info window just shown; idle(400) then lets the click handling run.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - image.getHeight() - 40, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - image.getHeight() - 40, 0));
			idle(400);
		});
	}

	@Test
	public void googleMapViewThroughTheHelper() throws Exception {
		job("Google", new int[] { 1, 2, 0 }, (view, marker) -> {
			GoogleMap[] map = new GoogleMap[1];
			((Cocos2dxGMapView) view).getMapAsync(ready -> map[0] = ready);
			idle(0);
			map[0].tapInfoWindow((com.google.android.gms.maps.model.Marker) marker);
		});
	}

	@Test
	public void locationFixMovesOnlyTheViewThatTracksTheUser() throws Exception {
		// The permission and an enabled network provider let fixes flow to the location client
		// rather than error results.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Both views start at 30, 120 and show the user, but only tracking is given a tracking
		// mode.
		final int tracking = createMapView("AMap"), still = createMapView("Google");
		idle(0);
		for (int tag : new int[] { tracking, still }) {
			setCenterCoordindate(tag, "latitude=30;longitude=120");
			setShowsUserLocation(tag, true);
		}
		setUserTrackingMode(tracking, 1);
		mslict.startUpdateLocation();
		idle(0);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(manager).simulateLocation(fix);
		idle(0);
		// The tracking view moves to the fix, while still keeps its centre of 30, 120.
		assertEquals(31.2, value(get(() -> getCenterCoordiante(tracking)), "latitude"), 1e-4);
		assertEquals(121.5, value(get(() -> getCenterCoordiante(tracking)), "longitude"), 1e-4);
		assertEquals(30, value(get(() -> getCenterCoordiante(still)), "latitude"), 1e-4);
		assertEquals(120, value(get(() -> getCenterCoordiante(still)), "longitude"), 1e-4);
		mslict.stopUpdateLocation();
		removeMapView(tracking);
		removeMapView(still);
		idle(0);
	}

	@Test
	public void walkingSouthOfTheEquatorMovesTheTrackingViews() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final int[] tags = { createMapView("AMap"), createMapView("Google") };
		idle(0);
		for (int tag : tags) {
			setShowsUserLocation(tag, true);
			setUserTrackingMode(tag, 1);
		}
		mslict.startUpdateLocation();
		idle(0);
		// 10 m steps: the third fix lies 20 m from the first, past the views' 16 m tracking distance.
		for (int step = 0; step < 3; step++) {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			// Each step moves 0.00009° of latitude, about 10 m, so step 2 gives -33.45018, the
			// centre asserted below.
			fix.setLatitude(-33.45 - step * 0.00009);
			fix.setLongitude(-70.66);
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			idle(10000); // the location client's interval
		}
		for (final int tag : tags) {
			// Both vendors' views end centred on the third fix.
			assertEquals(-33.45018, value(get(() -> getCenterCoordiante(tag)), "latitude"), 1e-5);
			assertEquals(-70.66, value(get(() -> getCenterCoordiante(tag)), "longitude"), 1e-5);
			removeMapView(tag);
		}
		mslict.stopUpdateLocation();
		idle(0);
	}
}
