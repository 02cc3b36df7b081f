/*
 * Covers two paths. The first runs from a BLE scan callback through BluetoothMgr's listeners to
 * the engine's BleDeviceDiscoveredNtf call, with scanning tied to the adapter being on and to the
 * activity's lifetime. The second is MusicManagement turning shadowed microphone input into colour
 * events. For each tone the test replaces the shadow audio source, begins work, takes the first
 * event and ends work. It then checks the bands and that the worker thread has stopped.
 */
package com.calvoria.mslict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** BLE discovery and the music rhythm. */
@RunWith(RobolectricTestRunner.class)
public class BleMusicTest {
	@Before
	public void setUp() {
		NativeCalls.clear();
	}

	@Test
	public void leScanResultReachesTheEngineAndTheScanStopsOnDestroy() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ActivityController<com.calvoria.smarthome.mslict> c = Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup();
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		// Exactly one callback: the activity's BluetoothMgr started a single scan.
		assertEquals(1, scanner.getScanCallbacks().size());
		BluetoothDevice lamp = adapter.getRemoteDevice("C4:7C:8D:6A:11:02");
		shadowOf(lamp).setName("Lamp");
		shadowOf(lamp).setType(BluetoothDevice.DEVICE_TYPE_LE);
		for (ScanCallback cb : scanner.getScanCallbacks())
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(lamp, null, -67, 0));
		NativeCalls.Call call = NativeCalls.await("BleDeviceDiscoveredNtf", 2000);
		// RSSI reaches the engine as a float, hence -67f.
		assertArrayEquals(new Object[] { "C4:7C:8D:6A:11:02", BluetoothDevice.DEVICE_TYPE_LE, "Lamp", -67f }, call.args);
		c.pause().stop().destroy();
		// destroy removed the callback through stopScan.
		assertTrue(scanner.getScanCallbacks().isEmpty());
	}

	@Test
	public void noScanWhileBluetoothIsOff() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup();
		// With the adapter off, initialize keeps no scanner, so no callback is registered.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void toneLightsItsBandSilenceNothingAndEndWorkStopsEvents() throws Exception {
		final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
		MusicManagement mm = new MusicManagement();
		assertEquals(0, mm.initialize(RuntimeEnvironment.getApplication()));
		mm.setMusicListener(new MusicManagement.MusicListener() {
			@Override
			public void onMusic(MusicManagement m, MusicManagement.MusicEvent e) {
				// The thread is recorded so the test can later wait for the worker to end.
				events.add(new Object[] { new float[] { e.relaX, e.relaY, e.relaZ }, Thread.currentThread() });
			}
		});
		// 8 kHz input: red holds up to 480 Hz, green up to 1200 Hz, blue the rest; -1: silence
		int[][] tones = { { 200, 0 }, { 800, 1 }, { 2500, 2 }, { 0, -1 } };
		for (final int[] t : tones) {
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
				// n counts samples across reads, so the sine carries on without a jump between
				// buffers.
				long n;

				@Override
				public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
					for (int i = 0; i < len; i++, n++)
						buf[off + i] = (short) (16000 * Math.sin(2 * Math.PI * t[0] * n / 8000.0));
					return len;
				}
			});
			assertEquals(0, mm.beginWork());
			// Only the first event of each work cycle is checked.
			Object[] got = events.poll(5, TimeUnit.SECONDS);
			mm.endWork();
			float[] rgb = (float[]) got[0];
			for (int band = 0; band < 3; band++) {
				if (t[1] < 0)
					assertEquals(0f, rgb[band], 0f);
				else if (band != t[1])
					assertTrue(t[0] + " Hz: " + Arrays.toString(rgb), rgb[band] * 100 < rgb[t[1]]);
			}
			Thread worker = (Thread) got[1];
			// endWork must let the worker thread finish within 5 s.
			worker.join(5000);
			assertFalse(worker.isAlive());
			// Events queued after the first are dropped so they cannot leak into the next tone.
			events.clear();
		}
		mm.destroy();
	}
}
