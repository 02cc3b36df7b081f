package com.calvoria.mslict;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app under Robolectric, its host here. Not part of the test run; start it with
 * mvn -B test -Dtest=Start [-Dflavour=smartlab]. It builds the flavour's activity to resumed, then
 * destroys it; the engine stand-in prints each call it receives ("engine <- ...").
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The flavour names the activity class com.calvoria.<flavour>.mslict; a flavour with no
		// such class makes Class.forName throw, so the test fails before any activity is built.
		String flavour = System.getProperty("flavour", "smarthome");
		Class<? extends android.app.Activity> activity =
				Class.forName("com.calvoria." + flavour + ".mslict").asSubclass(android.app.Activity.class);
		System.out.println("starting " + activity.getName());
		ActivityController<?> controller = AppHost.start(activity, null);
		System.out.println("resumed; engine received " + NativeCalls.named("SetDocPath").size() + " SetDocPath call(s)");
		// The controller steps through pause and stop before destroy, so the activity ends by
		// Android's lifecycle order.
		controller.pause().stop().destroy();
		System.out.println("destroyed");
	}
}
