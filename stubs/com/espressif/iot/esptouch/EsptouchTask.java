/*
 * Stand-in for Espressif's Esptouch SDK class com.espressif.iot.esptouch.EsptouchTask (no registry
 * serves it); only what the project calls. The encoding is this stand-in's own, not Espressif's:
 * every SEND_INTERVAL_MS it broadcasts one UDP datagram to 255.255.255.255:TARGET_PORT holding
 * [isSsidHidden 0/1][len][SSID][len][BSSID][len][password] (UTF-8, each length one byte), sent from
 * UDP LISTEN_PORT, where it listens for devices' replies: a reply's data is the device's BSSID
 * (text), its source address the device's IP. Each new BSSID is handed to the listener at once.
 * executeForResults(n) blocks until n devices answered, interrupt() was called or TIMEOUT_MS passed;
 * it returns the devices that answered or, when none did, one result that is not suc (cancelled
 * after interrupt()). A socket failure ends it like a timeout.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EsptouchTask {
	/** UDP port the credentials are broadcast to (devices listen there). */
	public static final int TARGET_PORT = 7001;
	/** UDP port the task sends from and listens on for devices' replies. */
	public static final int LISTEN_PORT = 18266;
	public static final int SEND_INTERVAL_MS = 100;
	public static final int TIMEOUT_MS = 60000;

	private final byte[] data;
	private IEsptouchListener listener;
	private volatile boolean interrupted;

	public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, Context context) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(isSsidHidden ? 1 : 0);
		for (String s : new String[] {ssid, bssid, password}) {
			byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		data = out.toByteArray();
	}

	public void setEsptouchListener(IEsptouchListener listener) {
		this.listener = listener;
	}

	public void interrupt() {
		interrupted = true;
	}

	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		// Neither a call on the main thread nor a second run is refused here, whereas Espressif's
		// task throws for both.
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		Set<String> seen = new HashSet<String>();
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		try (DatagramSocket socket = new DatagramSocket(LISTEN_PORT)) {
			socket.setBroadcast(true);
			socket.setSoTimeout(SEND_INTERVAL_MS);
			DatagramPacket out = new DatagramPacket(data, data.length,
					InetAddress.getByName("255.255.255.255"), TARGET_PORT);
			byte[] buf = new byte[256];
			// An expectTaskResultCount of 0 or less ends the loop before anything is sent and
			// gives one failed result, whereas Espressif's task takes it as no limit and runs
			// until timeout.
			while (!interrupted && results.size() < expectTaskResultCount
					&& System.currentTimeMillis() < end) {
				socket.send(out);
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String bssid = new String(buf, 0, in.getLength(), StandardCharsets.UTF_8);
				if (seen.add(bssid)) {
					Result r = new Result(true, false, bssid, in.getAddress());
					results.add(r);
					if (listener != null)
						listener.onEsptouchResultAdded(r);
				}
			}
		} catch (IOException e) {
			Log.w("EsptouchTask", "socket failed", e);
		}
		if (results.isEmpty())
			results.add(new Result(false, interrupted, null, null));
		return results;
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc, cancelled;
		private final String bssid;
		private final InetAddress address;

		Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
			this.suc = suc;
			this.cancelled = cancelled;
			this.bssid = bssid;
			this.address = address;
		}

		public boolean isSuc() {
			return suc;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public String getBssid() {
			return bssid;
		}

		public InetAddress getInetAddress() {
			return address;
		}
	}
}
