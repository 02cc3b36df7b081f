/*
 * Stand-in for iFlytek's speech understanding (a stand-in: the iFlytek SDK can't be had). It hears
 * through the recogniser stand-in (Android's SpeechRecognizer), whose parameters it takes, then
 * understands the text heard as the TextUnderstander stand-in does.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;

public class SpeechUnderstander {
	private final SpeechRecognizer mRecognizer;
	private final TextUnderstander mText = new TextUnderstander();

	private SpeechUnderstander(Context context, InitListener listener) {
		mRecognizer = SpeechRecognizer.createRecognizer(context, listener);
	}

	public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
		return new SpeechUnderstander(context, listener);
	}

	public void setParameter(String key, String value) {
		mRecognizer.setParameter(key, value);
	}

	/** Starts a session (ending one in progress without callbacks) and returns 0. */
	public int startUnderstanding(final SpeechUnderstanderListener listener) {
		mText.cancel();
		return mRecognizer.startListening(new RecognizerListener() {
			@Override
			public void onBeginOfSpeech() {
				listener.onBeginOfSpeech();
			}

			@Override
			public void onEndOfSpeech() {
				listener.onEndOfSpeech();
			}

			@Override
			public void onVolumeChanged(int volume, byte[] data) {
				listener.onVolumeChanged(volume, data);
			}

			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				mText.understandText(result.getResultString(), new TextUnderstanderListener() {
					@Override
					public void onResult(UnderstanderResult understood) {
						listener.onResult(understood);
					}

					@Override
					public void onError(SpeechError error) {
						listener.onError(error);
					}
				});
			}

			@Override
			public void onError(SpeechError error) {
				listener.onError(error);
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				listener.onEvent(eventType, arg1, arg2, obj);
			}
		});
	}

	/** Ends the audio; what was heard is still understood. */
	public void stopUnderstanding() {
		mRecognizer.stopListening();
	}

	/** Ends the session, heard or being understood; no more callbacks come. */
	public void cancel() {
		mRecognizer.cancel();
		mText.cancel();
	}

	public void destroy() {
		mRecognizer.destroy();
		mText.destroy();
	}
}
