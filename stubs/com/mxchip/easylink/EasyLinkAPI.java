/*
 * Stand-in for MXChip's EasyLink SDK class com.mxchip.easylink.EasyLinkAPI (no registry serves it);
 * only what the project calls. The encoding is this stand-in's own, not MXChip's:
 * startEasyLink_FTC listens on TCP FTC_PORT and, every SEND_INTERVAL_MS, broadcasts one UDP
 * datagram to 255.255.255.255:TARGET_PORT holding [len][SSID][len][password] (UTF-8, each length
 * one byte). A device that joined connects to FTC_PORT at the datagrams' source address, writes its
 * JSON description and closes; the listener then gets onFTCfinished(device IP, JSON) and both end.
 * stopEasyLink() ends both at once.
 */
package com.mxchip.easylink;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class EasyLinkAPI {
	/** UDP port the credentials are broadcast to (devices listen there). */
	public static final int TARGET_PORT = 50000;
	/** TCP port a device connects to with its JSON description. */
	public static final int FTC_PORT = 8000;
	public static final int SEND_INTERVAL_MS = 100;

	private ServerSocket server;
	private Thread worker;

	public EasyLinkAPI(Context context) {
	}

	public void startEasyLink_FTC(Context context, String ssid, String pwd, final FTCListener listener) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String s : new String[] {ssid, pwd}) {
			byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		final ServerSocket s;
		try {
			s = new ServerSocket(FTC_PORT);
			s.setSoTimeout(SEND_INTERVAL_MS);
		} catch (IOException e) {
			Log.w("EasyLinkAPI", "FTC port busy", e);
			return;
		}
		server = s;
		worker = new Thread(new Runnable() {
			public void run() {
				try (DatagramSocket udp = new DatagramSocket(); ServerSocket ftc = s) {
					udp.setBroadcast(true);
					DatagramPacket p = new DatagramPacket(out.toByteArray(), out.size(),
							InetAddress.getByName("255.255.255.255"), TARGET_PORT);
					while (true) {
						udp.send(p);
						try (Socket c = ftc.accept()) {
							ftc.close();
							ByteArrayOutputStream json = new ByteArrayOutputStream();
							InputStream in = c.getInputStream();
							byte[] buf = new byte[1024];
							for (int n; (n = in.read(buf)) > 0; )
								json.write(buf, 0, n);
							listener.onFTCfinished(c.getInetAddress().getHostAddress(),
									json.toString("UTF-8"));
							return;
						} catch (SocketTimeoutException e) {
							// no device yet: broadcast again
						}
					}
				} catch (IOException e) {
					// stopEasyLink closed the server, or the network failed
				}
			}
		});
		worker.start();
	}

	/** Returns once the FTC port is free: the thread that waits on it has ended. */
	public void stopEasyLink() {
		try {
			if (server != null)
				server.close();
			if (worker != null)
				worker.join();
		} catch (IOException | InterruptedException e) {
		}
	}
}
