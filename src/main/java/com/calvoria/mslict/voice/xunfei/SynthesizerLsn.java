/*
 * A synthesis listener that logs when speech begins and when it completes, adding the error's
 * description and code when completion carries an error.
 */
package com.calvoria.mslict.voice.xunfei;

import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class SynthesizerLsn implements SynthesizerListener {

	private static String TAG = SynthesizerLsn.class.getSimpleName();

	@Override
	public void onSpeakBegin() {
		Log.d(TAG,"onSpeakBegin");
	}

	@Override
	public void onCompleted(SpeechError err) {
		// A null error means synthesis finished without error.
		if(err == null) {
			Log.d(TAG,"onCompleted");
		} else {
			Log.d(TAG,"onCompleted:"+String.format("%s(%d)", err.getErrorDescription(),err.getErrorCode()));
		}
	}
}
