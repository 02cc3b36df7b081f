/*
 * A recognition listener that only writes each callback to the debug log. Results are logged as
 * raw strings and passed nowhere else, and volume updates are dropped.
 */
package com.calvoria.mslict.voice.xunfei;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public class RecognizerLsn implements RecognizerListener {

	private static String TAG = RecognizerLsn.class.getSimpleName();

	@Override
	public void onBeginOfSpeech() {
		Log.d(TAG,"onBeginOfSpeech");
	}

	@Override
	public void onEndOfSpeech() {
		Log.d(TAG,"onEndOfSpeech");
	}

	@Override
	public void onResult(RecognizerResult result, boolean isLast) {
		// isLast marks the final piece of a result that can arrive over several calls.
		Log.d(TAG,"onResult:"+result.getResultString()+","+String.valueOf(isLast));
	}

	@Override
	public void onError(SpeechError err) {
		// Errors are logged as "description(code)".
		Log.d(TAG,"onError:"+String.format("%s(%d)", err.getErrorDescription(),err.getErrorCode()));
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		Log.d(TAG,"onEvent");
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
	}
}
