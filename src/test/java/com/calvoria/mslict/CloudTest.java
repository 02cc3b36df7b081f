/*
 * Exercises the cloud-facing parts of the app against a local CloudServer that knows uid u1 and
 * token tok1. These are the ongoing notification-bar widget with id 126, which lists the cloud's
 * items and toggles them; request signing in CommUtils; the HTTP call made in the service, which
 * answers a Lua callback; and background sound playback. Each test gets cleared NativeCalls and a
 * fresh server, stopped afterwards. Requests run off the main thread and post their results back,
 * so the helpers poll the main looper until the expected change is visible.
 */
package com.calvoria.mslict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.TianRuiLifeSmart.R;
import com.calvoria.cloud.CloudServer;
import com.calvoria.mslict.notibar.NotiBarHttpRequestAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

import org.cocos2dx.lib.NativeCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Notification-bar widget, signed cloud requests, the HTTP call in the service, background sound. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		NativeCalls.clear();
		// Port 0 lets the server pick a free port, and hostip() reports it so the login info
		// points at this server.
		cloud = new CloudServer(0, "u1", "tok1");
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/**
	 * Builds the login info the bridge expects. The token decides whether the server accepts
	 * requests, and show set to Y or N turns the bar on or off.
	 */
	private HashMap<String, Object> infos(String token, String show) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("uid", "u1");
		m.put("cid", "c1");
		m.put("token", token);
		m.put("hostip", cloud.hostip());
		m.put("show", show);
		m.put("OEMAPP", "N");
		return m;
	}

	/**
	 * Polls up to 1500 rounds of 10 ms, about 15 seconds, idling the main looper each round.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Waits for a bar notification that is a different object from previous, so a refresh that
	 * posts a new Notification is detected; null accepts the first one.
	 */
	private Notification awaitBar(NotificationManager nm, Notification previous) throws Exception {
		waitFor(() -> shadowOf(nm).getNotification(126) != null && shadowOf(nm).getNotification(126) != previous);
		return shadowOf(nm).getNotification(126);
	}

	/**
	 * Collects every TextView's text depth first, each followed by "|", so the order of rows can
	 * be matched with a regex.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/**
	 * The data field holds each IO of an item as a JSON string, which is parsed while the items()
	 * lock is held.
	 */
	private JSONObject io(int item, String idx) throws Exception {
		synchronized (cloud.items()) {
			return new JSONObject(cloud.items().getJSONObject(item).getJSONObject("data").getString(idx));
		}
	}

	@Test
	public void notiBarListsTheCloudsItemsAndItsButtonTogglesASwitch() throws Exception {
		AppHost.start(com.calvoria.smarthome.mslict.class, null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		mslict.SetLoginInfo2NotiBar(infos("tok1", "Y"));
		Notification bar = awaitBar(nm, null);
		// The flags must equal FLAG_ONGOING_EVENT exactly.
		assertEquals(Notification.FLAG_ONGOING_EVENT, bar.flags);
		StringBuilder shown = new StringBuilder();
		texts(bar.contentView.apply(app, new FrameLayout(app)), shown);
		// Rows appear in the cloud's item order, Hall before Plug, followed by Home.
		assertTrue(shown.toString(), shown.toString().matches(".*Hall\\|.*Plug\\|.*Home\\|.*"));

		// A broadcast without the bar's token (Hall's L1) changes nothing; then the Plug row's button, as
		// the bar built it: the cloud switches the plug on, the refresh shows it. Requests run in order,
		// so a Hall request would have ended before the refresh.
		app.sendBroadcast(new Intent("Broadcast_item1").setPackage(app.getPackageName()).putExtra("cgy", "ep")
				.putExtra("id", "AGT1/ep/2F01").putExtra("idx", "L1"));
		shadowOf(Looper.getMainLooper()).idle();
		// FLAG_NO_CREATE returns the PendingIntent the bar registered with request code 3 without
		// creating one, so sending it is the same as pressing the Plug row's button.
		PendingIntent.getBroadcast(app, 3, new Intent("Broadcast_item2").setPackage(app.getPackageName()),
				PendingIntent.FLAG_NO_CREATE).send();
		Notification refreshed = awaitBar(nm, bar);
		// The plug's O IO must now have type 129 and v 1, and Hall's L1 still being 1 shows that
		// the tokenless broadcast changed nothing.
		assertEquals(129, io(1, "O").getInt("type"));
		assertEquals(1, io(1, "O").getInt("v"));
		assertEquals(1, io(0, "L1").getInt("v"));
		// Child 2 of the inflated bar is the Plug row, whose dev_outlet3 image must show the on
		// drawable after the refresh.
		View row = ((ViewGroup) refreshed.contentView.apply(app, new FrameLayout(app))).getChildAt(2);
		assertEquals(R.drawable.switchbtn_click_on2,
				shadowOf(((ImageView) row.findViewById(R.id.dev_outlet3)).getDrawable()).getCreatedFromResId());

		// Hall is a two-button switch (L1 on, L2 off) on dev_outlet2 and dev_outlet3: its L1 button
		// switches L1 off and leaves L2 as it was.
		PendingIntent.getBroadcast(app, 2, new Intent("Broadcast_item1").setPackage(app.getPackageName()),
				PendingIntent.FLAG_NO_CREATE).send();
		refreshed = awaitBar(nm, refreshed);
		assertEquals(0, io(0, "L1").getInt("v"));
		assertEquals(0, io(0, "L2").getInt("v"));

		// Login info without uid redraws the bar with no item rows.
		HashMap<String, Object> logout = infos("tok1", "Y");
		logout.remove("uid");
		mslict.SetLoginInfo2NotiBar(logout);
		shown.setLength(0);
		texts(awaitBar(nm, refreshed).contentView.apply(app, new FrameLayout(app)), shown);
		assertTrue(shown.toString(), !shown.toString().contains("Plug"));

		// With show set to N, notification 126 is removed entirely.
		mslict.SetLoginInfo2NotiBar(infos("tok1", "N"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(126));
	}

	@Test
	public void requestsAreSignedByTheRuleAndAWrongTokenIsRefused() throws Exception {
		// The nested args map does not appear in the signed string; only the scalar keys are
		// sorted into it.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("b", 2);
		req.put("a", "x");
		req.put("t", true);
		req.put("args", new HashMap<String, Object>());
		HashMap<String, Object> sys = new HashMap<String, Object>();
		sys.put("uid", "u1");
		sys.put("cid", "c1");
		// md5("method:AgtCallA,a:x,b:2,t:true,time:1700000000,uid:u1,cid:c1,token:tok1"), then without cid
		assertEquals("8a761a8504f9ff883f9eb6f922c891b5", CommUtils.generate_json_sign("AgtCallA", req, sys, "tok1", 1700000000L));
		sys.remove("cid");
		assertEquals("9e20a559bacd0e9418d38a3503a806c6", CommUtils.generate_json_sign("AgtCallA", req, sys, "tok1", 1700000000L));

		// The description's URL is built from hostip, /msvweb/ and the method path, and its system
		// block is signed with the current time; the check recomputes the sign with that same
		// time.
		JSONObject desc = new JSONObject(CommUtils.getJsonCallDesc("query.EpCmd", "AgtCallA", req, infos("tok1", "Y")));
		assertEquals("http://" + cloud.hostip() + "/msvweb/query.EpCmd", desc.getString("url"));
		JSONObject system = desc.getJSONObject("params").getJSONObject("system");
		sys.put("cid", "c1");
		assertEquals(CommUtils.generate_json_sign("AgtCallA", req, sys, "tok1", system.getLong("time")), system.getString("sign"));

		// A description built with a wrong token, which the server must answer with status error.
		String bad = CommUtils.getJsonCallDesc("query.QueryWidget", "AgtCallA", null, infos("bad", "Y"));
		final String[] answer = new String[1];
		// The task takes a JSON array holding the description as a quoted string, and hands the
		// raw response text to its callback.
		new NotiBarHttpRequestAsyncTask("[" + JSONObject.quote(bad) + "]", r -> answer[0] = r).execute();
		waitFor(() -> answer[0] != null);
		assertEquals("error", new JSONObject(answer[0]).getString("status"));
	}

	/**
	 * Waits until the callback entry for cbkey has been removed, then returns the arguments of the
	 * single CallLuaCBEntry call for that key.
	 */
	private static Object[] luaArgs(String cbkey) throws Exception {
		waitFor(() -> NativeCalls.named("RemoveLuaCBEntry").stream().anyMatch(c -> cbkey.equals(c.args[0])));
		List<NativeCalls.Call> calls = NativeCalls.named("CallLuaCBEntry");
		// Calls for other keys are dropped, so an earlier request in the same test cannot be
		// counted.
		calls.removeIf(c -> !cbkey.equals(c.args[0]));
		assertEquals(1, calls.size());
		return (Object[]) calls.get(0).args[1];
	}

	@Test
	public void httpCallInServiceAnswersTheLuaCallback() throws Exception {
		AppHost.start(com.calvoria.smarthome.mslict.class, null);
		JSONObject desc = new JSONObject(CommUtils.getJsonCallDesc("query.QueryWidget", "AgtCallA", null, infos("tok1", "Y")));
		// The description plus a cbkey goes to the service, and the Lua callback receives the
		// response text.
		mslict.doHttpAjaxCallInService(desc.put("cbkey", "k1").toString());
		JSONObject answer = new JSONObject((String) luaArgs("k1")[0]);
		assertEquals("ok", answer.getString("status"));
		assertTrue(answer.getString("message").contains("\"Plug\""));

		// Port 1 refuses the connection, so the callback gets a null response followed by "error".
		mslict.doHttpAjaxCallInService(desc.put("cbkey", "k2").put("url", "http://127.0.0.1:1/msvweb/query.QueryWidget").toString());
		assertArrayEquals(new Object[] { null, "error" }, luaArgs("k2"));
	}

	@Test
	public void backgroundSoundPlaysTheAskedLoopsAndStops() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each MediaPlayer's shadow as it is created, so players.get(n) is the n-th sound
		// started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Gives the path a 1000 ms duration, which sets the loop timing checked below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/bg.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AppHost.start(com.calvoria.smarthome.mslict.class, null);
		// Advances the main looper's clock by ms and runs whatever falls due, which simulates
		// playback time.
		LongConsumer idle = ms -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));

		// A loop count of -1 repeats without end, so the player is still started after 10 seconds.
		mslict.playBackgroundSound("/sdcard/bg.mp3", -1);
		idle.accept(10000);
		assertEquals(STARTED, players.get(0).getState());

		// Two loops of a 1000 ms sound end at 2000 ms, so the player is still started at 1990 and
		// ended at 2010; the looping player is already ended once the new sound begins.
		mslict.playBackgroundSound("/sdcard/bg.mp3", 2); // replaces the looping sound
		idle.accept(1990);
		assertEquals(END, players.get(0).getState());
		assertEquals(STARTED, players.get(1).getState());
		idle.accept(20);
		assertEquals(END, players.get(1).getState());

		mslict.playBackgroundSound("/sdcard/bg.mp3", -1);
		idle.accept(5000);
		// Stopping ends the current player; idling for 0 ms runs the posted work.
		mslict.stopPlayBackgroundSound();
		idle.accept(0);
		assertEquals(END, players.get(2).getState());
	}
}
