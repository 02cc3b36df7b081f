/*
 * Drives the static bridge methods of mslict on an activity started through AppHost, and checks
 * both their return values and the Android side effects that Robolectric records: started intents,
 * shadowed system services, shared preferences, dialogs and notifications. Calls the app makes
 * back into the engine are captured by NativeCalls, which setUp empties before each start. The
 * locale is forced to China before start and reset to US afterwards, so locale-dependent answers
 * are fixed. Tests with background work poll the main looper until a condition holds instead of
 * relying on a fixed delay.
 */
package com.calvoria.mslict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.NativeCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Network, device and Wi-Fi info, hand-offs, vibration, update, user data, dialogs, pinyin and push, as the engine calls them on the started app. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
	/**
	 * The bridge methods are static, so this activity is used only to reach system services, the
	 * window, preferences and the shadow's record of started activities.
	 */
	private mslict app;

	@Before
	public void setUp() {
		// Cleared before the app starts, so calls made during start-up stay recorded along with
		// the test's own.
		NativeCalls.clear();
		// Set before start so the app sees the Chinese locale; getLangLocation is then expected to
		// report zh_CN.
		Locale.setDefault(Locale.CHINA);
		// Starts the smarthome subclass; get() yields it typed as mslict for the field.
		app = AppHost.start(com.calvoria.smarthome.mslict.class, null).get();
	}

	@After
	public void tearDown() {
		// Locale.setDefault is JVM-wide, so it is restored here to keep it from leaking into other
		// test classes.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Polls done for up to 10 seconds, idling the main looper between checks so posted callbacks
	 * run, and sleeping 20 ms so background threads can progress; the final assertion fails the
	 * test if the condition never held.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/**
	 * Replaces the active NetworkInfo with a connected one of the given ConnectivityManager type;
	 * a negative type leaves no active network, which is the disconnected case.
	 */
	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Checks the three reachability strings, then that after MonitorNetwork a connectivity
	 * broadcast sends the new type to the engine through SetNetworkChanged.
	 */
	@Test
	public void networkStateAndItsChangeReachTheEngine() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("ReachableViaWiFi", mslict.getConnectedType());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals("ReachableViaWWAN", mslict.getConnectedType());
		setNetwork(-1);
		assertEquals("NotReachable", mslict.getConnectedType());

		mslict.MonitorNetwork();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// The receiver registered by MonitorNetwork runs only once the main looper is idled on the
		// next line.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Blocks up to 2000 ms for the first SetNetworkChanged call; its first argument is the
		// reachability string.
		assertEquals("ReachableViaWWAN", NativeCalls.await("SetNetworkChanged", 2000).args[0]);
	}

	@Test
	public void appAndDeviceInfo() throws Exception {
		HashMap<String, String> info = mslict.getAppInformation();
		assertEquals("com.calvoria.TianRuiLifeSmart", info.get("pkgname"));
		assertEquals("1.0", info.get("naversion"));
		assertEquals("1", info.get("nabuild"));
		assertEquals("Kestrel", mslict.getAppName());
		assertEquals("zh_CN", mslict.getLangLocation());

		// A TIME_12_24 of "24" must give 1 and "12" must give -1, the values the engine reads.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertEquals(1, mslict.is24HTime());
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		assertEquals(-1, mslict.is24HTime());
	}

	@Test
	public void udidComesFromAndroidIdElseFromTheSavedRandomId() throws Exception {
		// Clearing the static cache forces getUDID to derive the id again instead of returning one
		// from an earlier test.
		mslict.uuid = null;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		String udid = mslict.getUDID();
		// A usable ANDROID_ID becomes the name-based UUID of its UTF-8 bytes, and the second call
		// must return the same value from the cache.
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4".getBytes("utf8")).toString(), udid);
		assertEquals(udid, mslict.getUDID());

		mslict.uuid = null;
		// This ANDROID_ID is treated as unusable, so a random id is returned instead; it must
		// survive clearing the cache because it is read back from PREFS_FILE under
		// PREFS_DEVICE_ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String random = mslict.getUDID();
		mslict.uuid = null;
		assertEquals(random, mslict.getUDID());
		assertEquals(random, app.getSharedPreferences(mslict.PREFS_FILE, 0).getString(mslict.PREFS_DEVICE_ID, null));
	}

	@Test
	public void wifiConnectionAndScanList() {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-55);
		shadowOf(wm).setConnectionInfo(info);
		// getWIFIService returns a flat key/value array, so each value sits at the index after its
		// key.
		String[] kv = mslict.getWIFIService();
		java.util.List<String> list = Arrays.asList(kv);
		assertEquals("Home", list.get(list.indexOf("ssid") + 1));
		assertEquals("00:11:22:33:44:55", list.get(list.indexOf("bssid") + 1));
		assertEquals("-55", list.get(list.indexOf("rssi") + 1));

		// The saved network uses the quoted SSID form that WifiConfiguration stores.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"Home\"";
		wm.addNetwork(saved);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties link = new LinkProperties();
		link.addDnsServer(InetAddresses.parseNumericAddress("192.168.7.1"));
		link.addDnsServer(InetAddresses.parseNumericAddress("9.9.9.9"));
		// DNS servers are read from the LinkProperties of the active network and come back in the
		// order they were added.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
		assertArrayEquals(new String[] { "192.168.7.1", "9.9.9.9" }, mslict.getDnsServers());

		// scanWifiList returns, for each result, the SSID followed by one comma-joined string of
		// bssid, capabilities, frequency and level, as the expected array shows.
		ScanResult one = new ScanResult();
		one.SSID = "Lab";
		one.BSSID = "66:77:88:99:aa:bb";
		one.capabilities = "[WPA2-PSK-CCMP]";
		one.frequency = 2412;
		one.level = -60;
		shadowOf(wm).setScanResults(Arrays.asList(one));
		assertArrayEquals(new String[] { "Lab", "bssid=66:77:88:99:aa:bb,capabilities=[WPA2-PSK-CCMP],frequency=2412,level=-60" },
				mslict.scanWifiList());
	}

	@Test
	public void handOffsStartTheMatchingIntents() {
		// openURL starts ACTION_VIEW on the URL unchanged.
		mslict.openURL("http://example.com/help");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/help", view.getDataString());

		// For WIFI, openSpecialURL returns 0 and opens Wi-Fi settings; an unknown name such as
		// BLUETOOTH returns -1 and starts nothing, which the null from getNextStartedActivity
		// confirms.
		assertEquals(0, mslict.openSpecialURL("WIFI"));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(-1, mslict.openSpecialURL("BLUETOOTH"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// dailup builds a tel: URI for ACTION_DIAL; a null number starts no activity at all.
		mslict.dailup("10086");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		mslict.dailup(null);
		assertNull(shadowOf(app).getNextStartedActivity());

		// With "background", exitApp sends the app to the home screen by starting a CATEGORY_HOME
		// intent.
		mslict.exitApp("background");
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void vibrationStatusBarAndLocalNotification() {
		Vibrator vib = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Pairs each loop argument with its expected vibration length: -1 gives 600000 ms, 0 gives
		// 1000 ms, and a positive value is used as is, so 250 gives 250 ms.
		int[] loops = { -1, 0, 250 };
		long[] ms = { 600000, 1000, 250 };
		for (int i = 0; i < loops.length; i++) {
			assertEquals(0, mslict.playVibration(loops[i]));
			assertEquals(ms[i], shadowOf(vib).getMilliseconds());
		}
		assertEquals(0, mslict.stopPlayVibration());
		assertTrue(shadowOf(vib).isCancelled());

		// Style 2 sets FLAG_FULLSCREEN on the window, and style 1 clears it again.
		mslict.setStatusBarStyle(2);
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		mslict.setStatusBarStyle(1);
		assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		HashMap<String, String> arg = new HashMap<String, String>();
		arg.put("body", "Door open");
		arg.put("action", "Front door opened");
		// The body becomes the title and the action becomes the text. The notification id is the
		// body's hashCode, which is why the lookup uses "Door open".hashCode(), and tapping the
		// notification opens mslict itself.
		mslict.sendLocalNotification(arg);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification("Door open".hashCode());
		assertEquals("Door open", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Front door opened", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(mslict.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsAfterYesAndNotAfterNo() throws Exception {
		// Marks external storage as mounted, so the update path sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		// A local HTTP server on a free port serves 5000 bytes of value 7 as the APK, so the
		// download needs no outside network.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
			// The download is expected to land in the app's files directory under this name.
			final File file = new File(app.getFilesDir(), "lifesmart_upd.apk");

			mslict.updateAPK(url, "A new version is ready");
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("A new version is ready", shadowOf(ask).getMessage().toString());
			// Declining must not start a download; the 300 ms sleep gives a download started in
			// error time to create the file.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			assertFalse(file.exists());

			mslict.updateAPK(url, "A new version is ready");
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// After Yes, the latest dialog is a ProgressDialog, whose progress must reach the full
			// 5000 bytes by the time the install intent appears.
			final android.app.ProgressDialog pd = (android.app.ProgressDialog) ShadowAlertDialog.getLatestDialog();
			// The download runs on another thread and ends by starting the install activity, so
			// the test polls for that intent.
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(apk.length, pd.getProgress());
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(file, new File(install.getData().getPath()));
			assertEquals(apk.length, file.length());

			// The file is deleted first so its length proves a fresh download; with a null message
			// the update starts without asking.
			file.delete();
			mslict.updateAPK(url, null);
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(apk.length, file.length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void userDataAndTypedConfigs() {
		mslict.saveUserData("nick", "Wren");
		assertEquals("Wren", mslict.retrieveUserData("nick"));
		assertNull(mslict.retrieveUserData("missing"));
		mslict.saveUserData("ui.theme", "dusk");
		// Saving null removes the key, so retrieval gives null rather than the earlier "dusk".
		mslict.saveUserData("ui.theme", null);
		assertNull(mslict.retrieveUserData("ui.theme"));

		// PersistentMgr writes typed values into the same MslIct preferences that saveUserData
		// uses, as the nick lookup below shows.
		PersistentMgr pm = PersistentMgr.instance();
		HashMap<String, Object> configs = new HashMap<String, Object>();
		configs.put("count", 3);
		configs.put("stamp", 1700000000000L);
		pm.saveConfigs(configs);
		assertEquals(3, pm.getIntConfig("count"));
		assertEquals(1700000000000L, pm.getLongConfig("stamp"));
		assertEquals("Wren", app.getSharedPreferences("MslIct", 0).getString("nick", null));

		// clearConfigs removes only the named keys, including one saved through saveUserData. A
		// missing int reads as -1, and the long that was not named stays.
		pm.clearConfigs(new HashSet<String>(Arrays.asList("count", "nick")));
		assertEquals(-1, pm.getIntConfig("count"));
		assertNull(mslict.retrieveUserData("nick"));
		assertEquals(1700000000000L, pm.getLongConfig("stamp"));
	}

	@Test
	public void alertDialogButtonsCallTheLuaCallbackOnce() {
		// Button 1 is the positive button and button 2 the negative; each round uses its own
		// cbkey, so leftovers from the previous round cannot match.
		for (int button = 1; button <= 2; button++) {
			NativeCalls.clear();
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("title", "Delete scene");
			args.put("message", "Are you sure?");
			args.put("button1", "OK");
			args.put("button2", "Cancel");
			args.put("cbkey", "cb" + button);
			// alertDialog returns true once the dialog is shown.
			assertTrue(mslict.alertDialog(args));
			AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dlg.isShowing());
			assertEquals("Delete scene", shadowOf(dlg).getTitle().toString());
			assertEquals("Are you sure?", shadowOf(dlg).getMessage().toString());
			dlg.getButton(button == 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dlg.isShowing());

			// A click must dismiss the dialog, remove the Lua callback entry, and call the
			// callback once with the button number wrapped in an Object array.
			assertEquals("cb" + button, NativeCalls.await("RemoveLuaCBEntry", 2000).args[0]);
			// Taking the first CallLuaCBEntry is enough because NativeCalls was cleared at the
			// start of the round.
			NativeCalls.Call cb = NativeCalls.named("CallLuaCBEntry").get(0);
			assertEquals("cb" + button, cb.args[0]);
			assertArrayEquals(new Object[] { button }, (Object[]) cb.args[1]);
		}
	}

	@Test
	public void hanziToPinyinGivesUppercaseWithToneNumbers() {
		HashMap<String, String> names = new HashMap<String, String>();
		// Each hanzi becomes upper-case pinyin followed by its tone digit, so 客厅 gives KE4TING1,
		// while a non-hanzi character such as A passes through; a null value produces no entry in
		// the result.
		names.put("1", "客厅");
		names.put("2", "灯A");
		names.put("3", null);
		HashMap<String, String> pinyin = mslict.hanziToPinyin(names);
		assertEquals("KE4TING1", pinyin.get("1"));
		assertEquals("DENG1A", pinyin.get("2"));
		assertFalse(pinyin.containsKey("3"));
	}

	@Test
	public void pushTokenAndAnalytics() throws Exception {
		// The push agent's registration id must be non-empty, and getDeviceToken must return the
		// same string.
		String token = com.umeng.message.PushAgent.getInstance(app).getRegistrationId();
		assertNotEquals("", token);
		assertEquals(token, mslict.getDeviceToken());

		HashMap<String, String> event = new HashMap<String, String>();
		event.put("menu", "scenes");
		// A map is logged as one click_menu_item event under the MobclickAgent tag, and a null map
		// is ignored, so exactly one matching line appears.
		mslict.DoCustomInfoUMeng(event);
		mslict.DoCustomInfoUMeng(null);
		long reported = ShadowLog.getLogsForTag("MobclickAgent").stream()
				.filter(l -> l.msg.startsWith("onEvent click_menu_item")).count();
		assertEquals(1, reported);
	}
}
