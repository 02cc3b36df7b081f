/*
 * Stand-in for the engine's native side of Cocos2dxMapViewHelper (a Robolectric shadow): the
 * annotation tap that the map views report is recorded by NativeCalls.
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxMapViewHelper.class)
public class ShadowCocos2dxMapViewHelper {
	@Implementation
	protected static void onAnnotationClickEvent(int viewTag, String identifier) {
		NativeCalls.record("onAnnotationClickEvent", viewTag, identifier);
	}
}
