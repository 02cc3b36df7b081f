/* Stand-in for Espressif Esptouch's result interface (see EsptouchTask, a stand-in too). */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();
}
