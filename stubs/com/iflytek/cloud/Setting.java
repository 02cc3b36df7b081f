/* Stand-in for iFlytek's MSC settings (a plain stand-in: the iFlytek SDK can't be had). Keeps the log switch. */
package com.iflytek.cloud;

public class Setting {
	static boolean sShowLog = true;

	public static void setShowLog(boolean show) {
		sShowLog = show;
	}
}
