/*
 * Stand-in for iFlytek's speech synthesiser (a stand-in: the iFlytek SDK can't be had). It speaks
 * through Android's TextToSpeech: "speed", "pitch" (50 is normal), "volume" (0-100) and
 * "stream_type" are handed on, other parameters are kept unused.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SpeechSynthesizer {
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final TextToSpeech mTts;
	private int mUtterances;
	/** The utterance in progress and its listener; a stopped one gets no more callbacks. */
	private String mUtteranceId;
	private SynthesizerListener mListener;

	private SpeechSynthesizer(Context context, final InitListener listener) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Gets Android's TextToSpeech status, 0 on success and -1 on failure, rather than
				// an iFlytek error code.
				listener.onInit(status);
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				SynthesizerListener l = listenerOf(utteranceId);
				if (l != null) {
					l.onSpeakBegin();
				}
			}

			@Override
			public void onDone(String utteranceId) {
				SynthesizerListener l = listenerOf(utteranceId);
				if (l != null) {
					l.onCompleted(null);
				}
			}

			@Override
			public void onError(String utteranceId) {
				SynthesizerListener l = listenerOf(utteranceId);
				if (l != null) {
					l.onCompleted(new SpeechError(TextToSpeech.ERROR, "speech synthesis failed"));
				}
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public void setParameter(String key, String value) {
		if ("params".equals(key)) {
			mParams.clear();
		} else {
			mParams.put(key, value);
		}
	}

	private float param(String key, float def) {
		String value = mParams.get(key);
		return value == null ? def : Float.parseFloat(value);
	}

	private synchronized SynthesizerListener listenerOf(String utteranceId) {
		return utteranceId.equals(mUtteranceId) ? mListener : null;
	}

	/** Returns 0 once the text is queued, TextToSpeech's error code, or ERROR_EMPTY_TEXT. */
	public synchronized int startSpeaking(String text, SynthesizerListener listener) {
		if (text == null || text.length() == 0) {
			return SpeechError.ERROR_EMPTY_TEXT;
		}
		mUtteranceId = "xf" + (++mUtterances);
		mListener = listener;
		mTts.setSpeechRate(param("speed", 50) / 50);
		mTts.setPitch(param("pitch", 50) / 50);
		Bundle params = new Bundle();
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, param("volume", 100) / 100);
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, (int) param("stream_type", 3));
		// A failure returns TextToSpeech.ERROR (-1), not an iFlytek error code.
		return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params, mUtteranceId);
	}

	public boolean isSpeaking() {
		return mTts.isSpeaking();
	}

	public synchronized void stopSpeaking() {
		mUtteranceId = null;
		mTts.stop();
	}

	public synchronized void destroy() {
		mUtteranceId = null;
		mTts.shutdown();
	}
}
