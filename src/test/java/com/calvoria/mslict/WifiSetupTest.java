package com.calvoria.mslict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvoria.airkiss.AirKissEncoder;
import com.espressif.iot.esptouch.EsptouchTask;
import com.mxchip.easylink.EasyLinkAPI;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

/** Wi-Fi set-up by Esptouch, EasyLink and AirKiss; the test plays the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiSetupTest.SpyEncoder.class, instrumentedPackages = "com.calvoria.airkiss.AirKissEncoder")
public class WifiSetupTest {
	/**
	 * The engine callback the Esptouch task reports through: its two arguments are the device IP
	 * and the reply text, and both are empty when the task fails or is cancelled.
	 */
	private static final String ESP_CB = "EspTouchConfigTaskResultAddedCB";

	/** Lets the device learn the random char it would decode from the AirKiss lengths. */
	@Implements(AirKissEncoder.class)
	public static class SpyEncoder {
		static volatile AirKissEncoder last;
		@RealObject
		AirKissEncoder real;

		/**
		 * Replaces the constructor: it runs the real one on the real object, then keeps that
		 * object in last so the test can ask it for getRandomChar.
		 */
		@Implementation
		protected void __constructor__(String ssid, String pwd) {
			Shadow.invokeConstructor(AirKissEncoder.class, real, ClassParameter.from(String.class, ssid),
					ClassParameter.from(String.class, pwd));
			last = real;
		}
	}

	@Before
	public void setUp() {
		NativeCalls.clear();
		// setup takes the activity through create, start and resume, so each test begins with a
		// running app.
		Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup();
	}

	private static HashMap<String, Object> esp(String ssid) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("ssid", ssid);
		m.put("bssid", "aa:bb:cc:dd:ee:ff");
		m.put("pwd", "pw123456");
		return m;
	}

	/**
	 * Waits at most 5 s for one datagram of up to 512 bytes; if the app sends nothing, a
	 * SocketTimeoutException fails the test.
	 */
	private static DatagramPacket receive(DatagramSocket device) throws Exception {
		device.setSoTimeout(5000);
		DatagramPacket p = new DatagramPacket(new byte[512], 512);
		device.receive(p);
		return p;
	}

	@Test
	public void esptouchDeviceReplyReachesEngine() throws Exception {
		// The device socket is bound to Esptouch's target port before the task starts, so the
		// task's first packet lands here. The reply goes back to that packet's sender, and the
		// engine should then get the loopback IP along with the reply text.
		try (DatagramSocket device = new DatagramSocket(EsptouchTask.TARGET_PORT)) {
			assertEquals(0, mslict.EspTouchStartConfigTask(esp("Home")));
			byte[] reply = "18fe34a1b2c3".getBytes("UTF-8");
			device.send(new DatagramPacket(reply, reply.length, receive(device).getSocketAddress()));
		}
		assertArrayEquals(new Object[] {"127.0.0.1", "18fe34a1b2c3"}, NativeCalls.await(ESP_CB, 5000).args);
	}

	@Test
	public void esptouchMissingSsidFailsAndCancelStopsARunningTask() throws Exception {
		// With no task running, cancel returns -1; cancelling a running task returns 0, and the
		// callback still fires with two empty strings.
		assertEquals(-1, mslict.EspTouchCancelConfigTask());
		// A null ssid makes the task fail, and the failure reaches the engine as empty strings.
		mslict.EspTouchStartConfigTask(esp(null));
		assertArrayEquals(new Object[] {"", ""}, NativeCalls.await(ESP_CB, 5000).args);
		NativeCalls.clear();
		try (DatagramSocket device = new DatagramSocket(EsptouchTask.TARGET_PORT)) {
			mslict.EspTouchStartConfigTask(esp("Home"));
			receive(device);
			assertEquals(0, mslict.EspTouchCancelConfigTask());
		}
		assertArrayEquals(new Object[] {"", ""}, NativeCalls.await(ESP_CB, 5000).args);
	}

	@Test
	public void easyLinkDeviceIsReportedOnlyOneRunAtATimeAndStopEndsIt() throws Exception {
		OpenDevCfg cfg = mslict.getOpenDevCfg();
		try (DatagramSocket device = new DatagramSocket(EasyLinkAPI.TARGET_PORT)) {
			// The first start returns null and a second start during that run returns "EIE", so
			// only one EasyLink run goes at a time.
			assertNull(cfg.SetWifiODCfg_MFRESH_M8088("Home", "pw123456"));
			assertEquals("EIE", cfg.SetWifiODCfg_MFRESH_M8088("Home", "pw123456"));
			receive(device); // its source is 0.0.0.0 here (no address on the broadcast route): connect to loopback
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), EasyLinkAPI.FTC_PORT)) {
				s.getOutputStream().write("{\"mac\":\"c8934600a1b2\"}".getBytes("UTF-8"));
			}
			// Polls the log up to 100 times at 50 ms each (about 5 s) for the FTCEnd line the app
			// writes once the device's TCP message arrives.
			for (int i = 0; i < 100 && ShadowLog.getLogsForTag("FTCEnd").isEmpty(); i++)
				Thread.sleep(50);
			assertEquals("ip=127.0.0.1,jsonString={\"mac\":\"c8934600a1b2\"}", ShadowLog.getLogsForTag("FTCEnd").get(0).msg);

			// After a stop, a new start returns null again; the last stop must close the FTC
			// listener, which the connect attempt below checks.
			cfg.StopWifiODCfg_MFRESH_M8088(0);
			assertNull(cfg.SetWifiODCfg_MFRESH_M8088("Home", "pw123456"));
			cfg.StopWifiODCfg_MFRESH_M8088(0);
		}
		try {
			// A ConnectException here shows that nothing listens on FTC_PORT any more.
			new Socket(InetAddress.getLoopbackAddress(), EasyLinkAPI.FTC_PORT).close();
			fail("still listening after stop");
		} catch (ConnectException expected) {
		}
	}

	/** Runs AirKiss on the UI thread as the engine's call does; the device echoes the random char or stays silent. */
	private static Object airKiss(boolean echo) throws Exception {
		// airKiss runs twice in one test and reads the first CallLuaCBEntry, so the earlier run's
		// call must be cleared first.
		NativeCalls.clear();
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("ssid", "Home");
		m.put("pwd", "pw123456");
		mslict.getOpenDevCfg().SetWifiODCfg_AirKiss(m);
		// Read right after the call, because SpyEncoder.last is the encoder this call just built.
		byte[] c = {(byte) SpyEncoder.last.getRandomChar()};
		try (DatagramSocket device = new DatagramSocket()) {
			device.setBroadcast(true);
			// Loops up to 1000 times at 20 ms each (about 20 s). Each round it broadcasts the char
			// to port 10000 when echoing, then idles the main looper so work the app posted to the
			// UI thread runs.
			for (int i = 0; i < 1000 && NativeCalls.named("CallLuaCBEntry").isEmpty(); i++) {
				if (echo)
					device.send(new DatagramPacket(c, 1, InetAddress.getByName("255.255.255.255"), 10000));
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
		NativeCalls.Call call = NativeCalls.named("CallLuaCBEntry").get(0);
		assertEquals("startAirkissConfigTask", call.args[0]);
		// The callback's second argument is an array; its first item is the result.
		return ((Object[]) call.args[1])[0];
	}

	@Test
	public void airKissGivesOneWhenTheDeviceEchoesTheRandomCharElseZero() throws Exception {
		// The echo run comes first, and the silent run clears NativeCalls before its own wait.
		assertEquals(1, airKiss(true));
		assertEquals(0, airKiss(false));
	}
}
