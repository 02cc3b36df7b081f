/*
 * Pins down Cocos2dxMapUtils with worked examples. Value strings split at ';' and then at the
 * first '=', lists split at commas, and number parsing falls back to a default. The zoom and
 * map-type conversions are checked in both directions.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxMapUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The rules of Cocos2dxMapUtils that the map views and the location job rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
	@Test
	public void valueStringsSplitAtTheFirstEqualsAndNumbersFallBackToTheDefault() {
		Map<String, String> values = pickupValueMap("latitude=31.2;longitude=121.5;extinfo={\"a\":\"b=c\"};junk");
		assertEquals("31.2", values.get("latitude"));
		assertEquals("{\"a\":\"b=c\"}", values.get("extinfo"));
		// "junk" has no '=' and is dropped, leaving three entries; extinfo keeps its inner "b=c"
		// because only the first '=' splits.
		assertEquals(3, values.size());
		values.put("accuracy", "5");
		assertEquals(values, pickupValueMap(encodeValueString(values)));
		assertTrue(pickupValueMap(null).isEmpty());
		assertEquals("", encodeValueString(null));
		assertEquals(Arrays.asList("0", "128", "255", "64"), pickupValueList("0,128,255,64"));
		assertTrue(pickupValueList(null).isEmpty());

		assertEquals(121.5, toDoubleFromString("121.5", -1), 0);
		assertEquals(-1, toDoubleFromString(null, -1), 0);
		assertEquals(-1, toDoubleFromString("east", -1), 0);
		assertEquals(64, toIntFromString("64", 255));
		assertEquals(255, toIntFromString(null, 255));
		// "4.5" is not an int, so the default 10 comes back rather than a truncated 4.
		assertEquals(10, toIntFromString("4.5", 10));
	}

	@Test
	public void zoomAndMapTypeConversionsUndoEachOther() {
		// Level 0 gives 360 and level 10 gives 360/2^10 = 0.3515625, so each level halves the
		// span; converting 0.3515625 back gives 10.
		assertEquals(360, convMapZoomLevelAtoS(0), 0);
		assertEquals(0.3515625, convMapZoomLevelAtoS(10), 1e-12);
		assertEquals(10, convMapZoomLevelSToA(0.1, 0.3515625), 1e-6);
		for (float zoom : new float[] { 3.5f, 12.8f })
			assertEquals(zoom, convMapZoomLevelSToA(convMapZoomLevelAtoS(zoom), 0), 1e-5);

		// Map types 0, 1 and 2 become 1, 2 and 4, and convert back the same way.
		int[] android = { 1, 2, 4 };
		for (int type = 0; type < 3; type++) {
			assertEquals(android[type], convMapTypeSToA(type));
			assertEquals(type, convMapTypeAToS(android[type]));
		}
	}
}
