/* Stand-in for iFlytek's recogniser callbacks (a stand-in: the iFlytek SDK can't be had). */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onVolumeChanged(int volume, byte[] data);

	void onResult(RecognizerResult result, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
