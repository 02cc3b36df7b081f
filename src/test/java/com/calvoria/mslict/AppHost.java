/*
 * Test helper that starts the app the way the host would. The service binding is registered before
 * the activity is built, so the binding is answered once the activity starts.
 */
package com.calvoria.mslict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part: what Android does for the app before and while it starts. */
public final class AppHost {
	/**
	 * Not instantiable; only the static start is used.
	 */
	private AppHost() {
	}

	/**
	 * Robolectric creates no service on bindService, so MslIctService is built here and its binder
	 * registered for the component; then the flavour's activity is built to resumed.
	 */
	public static <T extends Activity> ActivityController<T> start(Class<T> flavour, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		MslIctService service = Robolectric.setupService(MslIctService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MslIctService.class), service.onBind(new Intent(app, MslIctService.class)));
		// setup runs create, start, post-create, resume and visible, so the activity is resumed
		// when it is returned.
		return Robolectric.buildActivity(flavour, intent).setup();
	}
}
