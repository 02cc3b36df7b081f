/*
 * Checks that mslict's voice calls reach the Lua callbacks recorded by NativeCalls, with
 * Robolectric's SpeechRecognizer and TextToSpeech shadows standing in for hearing and speaking.
 * Callbacks arrive through the UI thread, so lua keeps idling the main looper while it polls.
 * XFMgr's shared instance is destroyed after each test so that no voice state carries over to the
 * next test.
 */
package com.calvoria.mslict.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.calvoria.mslict.JsonUtil;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.voice.xunfei.XFMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.NativeCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Voice: text and speech understanding reach the Lua callbacks; speaking goes to TextToSpeech. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@Before
	public void setUp() {
		Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup();
		// Cleared after setup, so calls recorded during launch don't count.
		NativeCalls.clear();
	}

	@After
	public void tearDown() {
		XFMgr.instance().destroy(); // the next test's instance() builds the components anew
	}

	/** The arguments the Lua callback key got, idling the UI thread while waiting (null after ms). */
	private static Object[] lua(String key, int ms) throws InterruptedException {
		// Polls every 10 ms, so ms 2000 allows at most 200 rounds; it returns the array from the
		// first CallLuaCBEntry whose key matches.
		for (int t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			for (NativeCalls.Call c : NativeCalls.named("CallLuaCBEntry"))
				if (key.equals(c.args[0]))
					return (Object[]) c.args[1];
			Thread.sleep(10);
		}
		return null;
	}

	/** Speech understanding started, and Robolectric's recogniser made ready to hear. */
	private static ShadowSpeechRecognizer startHearing() {
		assertTrue(mslict.startXFSpeechUnderstand(new HashMap()));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the start that was posted to the UI thread run, so the latest
		// recogniser is the one that call created.
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	private static Bundle heard(String text) {
		Bundle b = new Bundle();
		// Recognition results arrive as a string list under RESULTS_RECOGNITION; one entry is
		// enough here.
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
		return b;
	}

	@Test
	public void textUnderstandingReachesLuaAsMap() throws Exception {
		assertTrue(mslict.startXFTextUnderstand("打开客厅的灯"));
		Object[] args = lua("startTextUnderstander", 2000);
		// Success is one argument: a map holding the understood text and rc 0.
		assertEquals(1, args.length);
		Map<?, ?> map = (Map<?, ?>) args[0];
		assertEquals("打开客厅的灯", map.get("text"));
		assertEquals(0, map.get("rc"));
		// Once the result is delivered, the callback key is removed.
		assertEquals("startTextUnderstander", NativeCalls.await("RemoveLuaCBEntry", 1000).args[0]);
	}

	@Test
	public void understandingResultKeepsLongNumbers() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		assertTrue(JsonUtil.JsonToHashMap(new JSONObject("{\"rc\":0,\"ts\":1700000000000}"), map));
		// 1700000000000 is past the int range, so it must come back as a Long and not be narrowed.
		assertEquals(1700000000000L, map.get("ts"));
	}

	@Test
	public void emptyTextReachesLuaAsError() throws Exception {
		assertTrue(mslict.startXFTextUnderstand(""));
		// Start still returns true for empty text; the failure comes as three items, with a null
		// result and an error text carrying 1001.
		assertArrayEquals(new Object[] { null, null, "empty text(1001)" }, lua("startTextUnderstander", 2000));
	}

	@Test
	public void speechUnderstandingOfWhatIsHeardReachesLuaAsMap() throws Exception {
		ShadowSpeechRecognizer recognizer = startHearing();
		recognizer.triggerOnResults(heard("关闭空调"));
		Object[] args = lua("startSpeechUnderstander", 2000);
		assertEquals("关闭空调", ((Map<?, ?>) args[0]).get("text"));
	}

	@Test
	public void cancelEndsSpeechUnderstandingWithNoCallback() throws Exception {
		ShadowSpeechRecognizer recognizer = startHearing();
		assertTrue(mslict.cancelXFSpeechUnderstand());
		shadowOf(Looper.getMainLooper()).idle();
		recognizer.triggerOnResults(heard("关闭空调"));
		// null after 300 ms means the callback never fired after the cancel.
		assertNull(lua("startSpeechUnderstander", 300));
	}

	@Test
	public void speakingGoesToTextToSpeechAndStops() {
		assertTrue(mslict.startSpeaking("欢迎回家"));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("欢迎回家", tts.getLastSpokenText());
		assertFalse(tts.isStopped());
		assertTrue(mslict.stopSpeaking());
		assertTrue(tts.isStopped());
		// Empty text is refused outright with false.
		assertFalse(mslict.startSpeaking(""));
	}
}
