/* Stand-in for iFlytek's text understanding callbacks (a stand-in: the iFlytek SDK can't be had). */
package com.iflytek.cloud;

public interface TextUnderstanderListener {
	void onResult(UnderstanderResult result);

	void onError(SpeechError error);
}
