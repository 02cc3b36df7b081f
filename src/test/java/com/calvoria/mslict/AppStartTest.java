/*
 * Starts each app flavour under Robolectric and checks what it hands to native code through
 * NativeCalls, along with its service start, screen orientation and push registration.
 * assertStarts clears the recorded calls, saves an orientation, starts the flavour through
 * AppHost, checks the results, then tears the activity down and expects the service to be stopped.
 * The link test checks that a launch or new-intent URI is stored under a variable once, and that
 * reading it removes it.
 */
package com.calvoria.mslict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.umeng.message.PushAgent;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starting the app, and the link it is launched with. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() {
		// NativeCalls is static, so each test starts from an empty record.
		NativeCalls.clear();
	}

	private static void saveOrientation(String value) {
		// The preference is written before the start because the activity reads it while starting.
		RuntimeEnvironment.getApplication().getSharedPreferences("MslIct", 0).edit()
				.putString("UserPreferences_ScreenOrientation", value).commit();
	}

	private static void assertStarts(Class<? extends Activity> flavour, String orientation, int expected) {
		NativeCalls.clear();
		saveOrientation(orientation);
		ActivityController<? extends Activity> controller = AppHost.start(flavour, null);
		Activity activity = controller.get();
		for (String name : new String[] { "SetDocPath", "SetAppPath", "SetCachePath" }) {
			String path = (String) NativeCalls.await(name, 1000).args[0];
			// Each path must be longer than a lone "/" and must end with a separator.
			assertTrue(name + " " + path, path.length() > 1 && path.endsWith("/"));
		}
		// The document path is the app's files directory with a trailing slash.
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", NativeCalls.named("SetDocPath").get(0).args[0]);
		assertEquals(expected, activity.getRequestedOrientation());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MslIctService.class.getName(), started.getComponent().getClassName());
		// A non-empty push registration ID shows that push setup ran during the start.
		assertFalse(PushAgent.getInstance(activity).getRegistrationId().isEmpty());

		// Tearing the activity down must stop the service that the start launched.
		controller.pause().stop().destroy();
		assertEquals(MslIctService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void eachFlavourStartsWithPathsOrientationServiceAndPush() {
		assertStarts(com.calvoria.smarthome.mslict.class, "LandscapeRight", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertStarts(com.calvoria.smartlab.mslict.class, "LandscapeLeft", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		// A saved "Upside" still gives plain portrait.
		assertStarts(com.calvoria.smarthome.mslict.class, "Upside", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Test
	public void launchLinkComesBackOnceFromLaunchAndFromNewIntent() {
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("kestrel://scene?id=1"));
		ActivityController<com.calvoria.smarthome.mslict> controller = AppHost.start(com.calvoria.smarthome.mslict.class, launch);
		// removeVariable returns the value and deletes it, so the second read gives null.
		assertEquals("kestrel://scene?id=1", mslict.removeVariable("ictvar_schemeurl"));
		assertNull(mslict.removeVariable("ictvar_schemeurl"));

		// A link that arrives while the activity runs is stored and consumed the same way.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kestrel://device?id=2")));
		assertEquals("kestrel://device?id=2", mslict.removeVariable("ictvar_schemeurl"));
		assertNull(mslict.removeVariable("ictvar_schemeurl"));
	}
}
