/*
 * Covers the location bridge: location updates shared by several callers and counted per caller,
 * and reverse geocoding along an AMap path and a Google path. Fixes and failures reach the engine
 * as LocationMgmtLocationChangedNtf calls, and geocode results as LocationMgmtGeocodeReversedNtf
 * calls carrying the coordinate string and the address. Each test starts the activity with coarse
 * location granted and the network provider enabled. tearDown stops every remaining caller and the
 * local geocode server, so static state does not carry over between tests.
 */
package com.calvoria.mslict;

import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.maps.GeocodeServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.NativeCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Location updates and reverse geocoding. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private static final String FIX = "LocationMgmtLocationChangedNtf", REV = "LocationMgmtGeocodeReversedNtf";
	/**
	 * Coordinates as the engine passes them: key=value pairs separated by semicolons, which
	 * reverseGeocode parses.
	 */
	private static final String SHANGHAI = "latitude=31.2304;longitude=121.4737";
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		NativeCalls.clear();
		Activity activity = Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf(activity.getSystemService(LocationManager.class));
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// Updates are counted per caller, so stop is called once for each remaining caller until
		// the count reaches zero.
		while (mslict.getUpdateLocationCallerNumber() > 0)
			mslict.stopUpdateLocation();
		GeocodeServer.stop();
	}

	/** Idles the UI thread until count calls of that name reached the engine; returns them. */
	private static List<NativeCalls.Call> await(String name, int count) {
		// Up to 200 rounds of idling the main looper and then waiting up to 25 ms for the calls,
		// ending early once count calls are recorded.
		for (int i = 0; i < 200 && NativeCalls.named(name).size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			NativeCalls.await(name, count, 25);
		}
		List<NativeCalls.Call> calls = NativeCalls.named(name);
		assertEquals(name, count, calls.size());
		return calls;
	}

	@Test
	public void fixReachesEngineSecondCallerGetsItAtOnceLastCallerStops() {
		mslict.startUpdateLocation();
		Location fix = new Location(NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(1000);
		fix.setAltitude(4.5);
		fix.setAccuracy(30);
		locations.simulateLocation(fix);
		// A fix is sent as the coordinate string plus extinfo JSON with every value as a string;
		// the address is empty because no geocoding ran.
		String expected = SHANGHAI + ";extinfo={\"time\":\"1000\",\"altitude\":\"4.5\",\"speed\":\"0.0\","
				+ "\"accuracy\":\"30.0\",\"address\":\"\"}";
		assertEquals(expected, await(FIX, 1).get(0).args[0]);
		assertEquals(expected, mslict.getLocation());

		// A second caller does not wait for a new fix: the cached one is sent again at once, and
		// the caller count becomes 2.
		mslict.startUpdateLocation();
		assertEquals(expected, NativeCalls.await(FIX, 2, 2000).get(1).args[0]);
		assertEquals(2, mslict.getUpdateLocationCallerNumber());

		// Stopping one of two callers keeps the single listener and the cached location; only the
		// last stop removes the listener and makes getLocation return empty.
		mslict.stopUpdateLocation();
		assertEquals(1, locations.getLocationUpdateListeners(NETWORK_PROVIDER).size());
		assertEquals(expected, mslict.getLocation());
		mslict.stopUpdateLocation();
		assertTrue(locations.getLocationUpdateListeners(NETWORK_PROVIDER).isEmpty());
		assertEquals("", mslict.getLocation());
	}

	@Test
	public void failedFixReachesEngineAsError() {
		// With the provider disabled, startUpdateLocation reports ERROR instead of a fix and keeps
		// no location.
		locations.setProviderEnabled(NETWORK_PROVIDER, false);
		mslict.startUpdateLocation();
		assertEquals("ERROR", await(FIX, 1).get(0).args[0]);
		assertEquals("", mslict.getLocation());
	}

	/**
	 * Reaches the static geocoderSearch in mslict, and the Geocoder inside GeocodeSearch, by
	 * reflection, then sets the addresses that Geocoder's shadow returns; calling it with no
	 * arguments gives an empty result.
	 */
	private static void amapAddresses(Address... found) throws Exception {
		Field search = mslict.class.getDeclaredField("geocoderSearch"), geocoder = GeocodeSearch.class.getDeclaredField("geocoder");
		search.setAccessible(true);
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(search.get(null))).setFromLocation(Arrays.asList(found));
	}

	@Test
	public void amapPathForChina() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市黄浦区人民大道200号");
		amapAddresses(address);
		// A return of 0 means the lookup started. The result arrives later as the coordinate
		// string and the first address line.
		assertEquals(0, mslict.reverseGeocode(SHANGHAI, "AMap"));
		assertEquals(Arrays.asList(SHANGHAI, "上海市黄浦区人民大道200号"), Arrays.asList(await(REV, 1).get(0).args));
	}

	@Test
	public void googlePathForGoogleAndOutsideChina() throws Exception {
		// Google, and Other with a coordinate outside China, are both answered by the local
		// GeocodeServer with a formatted address.
		GeocodeServer.start();
		assertEquals(0, mslict.reverseGeocode(SHANGHAI, "Google"));
		assertEquals("Shanghai, China", await(REV, 1).get(0).args[1]);
		assertEquals(0, mslict.reverseGeocode("latitude=40.71;longitude=-74.0", "Other"));
		assertEquals(Arrays.asList("latitude=40.71;longitude=-74.0", "New York, NY, USA"), Arrays.asList(await(REV, 2).get(1).args));
	}

	@Test
	public void lookupThatFindsNothing() throws Exception {
		GeocodeServer.start();
		amapAddresses();
		// An empty AMap result is reported as ERROR, while an empty Google result is reported as
		// an empty address.
		mslict.reverseGeocode("latitude=30.0;longitude=90.0", "AMap");
		assertEquals(Arrays.asList("latitude=30.0;longitude=90.0", "ERROR"), Arrays.asList(await(REV, 1).get(0).args));
		mslict.reverseGeocode("latitude=10.0;longitude=10.0", "Google");
		assertEquals("", await(REV, 2).get(1).args[1]);
	}

	@Test
	public void badCoordinateReturnsMinusOne() {
		// A non-numeric latitude, or a missing latitude key, makes reverseGeocode return -1
		// straight away.
		assertEquals(-1, mslict.reverseGeocode("latitude=north;longitude=121.5", "AMap"));
		assertEquals(-1, mslict.reverseGeocode("longitude=121.5", "Google"));
	}
}
