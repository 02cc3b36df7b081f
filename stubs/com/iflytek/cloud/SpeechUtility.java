/*
 * Stand-in for iFlytek's MSC utility (a plain stand-in: the iFlytek SDK can't be had). It keeps the
 * "key=value,..." parameters it was created with; the components hand on to Android's own services.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		Log.d("SpeechUtility", "createUtility " + params);
		return new SpeechUtility(params);
	}

	public void destroy() {
		if (Setting.sShowLog) {
			Log.d("SpeechUtility", "destroy " + mParams);
		}
	}
}
