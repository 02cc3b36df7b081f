/*
 * Stand-in for Umeng's analytics SDK (a plain stand-in: the analytics service can't be had here).
 * Only the calls the project makes; each is logged under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.d(TAG, "setScenarioType " + type);
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "openActivityDurationTrack " + track);
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
		// Installs no exception handler; Umeng's SDK catches uncaught exceptions and reports them
		// unless this is set false.
		Log.d(TAG, "setCatchUncaughtExceptions " + enabled);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "onKillProcess");
	}
}
