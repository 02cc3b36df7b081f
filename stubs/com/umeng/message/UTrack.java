/* Stand-in for Umeng push's click tracking (a plain stand-in of the push service): clicks are logged. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack sInstance;

	public static synchronized UTrack getInstance(Context context) {
		if (sInstance == null)
			sInstance = new UTrack();
		return sInstance;
	}

	public void trackMsgClick(UMessage msg) {
		// Nothing is sent; Umeng reports the click to its servers.
		Log.d("UTrack", "trackMsgClick " + msg.text);
	}
}
