/* Stand-in for iFlytek's synthesiser callbacks (a stand-in: the iFlytek SDK can't be had). */
package com.iflytek.cloud;

public interface SynthesizerListener {
	/**
	 * iFlytek's listener also has buffer, progress, pause, resume and event callbacks.
	 */
	void onSpeakBegin();

	/** error is null when the text was spoken to its end. */
	void onCompleted(SpeechError error);
}
