/* Stand-in for Espressif Esptouch's listener interface (see EsptouchTask, a stand-in too). */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
	/** Called on the task's thread as soon as a new device answered. */
	void onEsptouchResultAdded(IEsptouchResult result);
}
