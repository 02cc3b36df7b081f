/*
 * Stand-in for iFlytek's speech recogniser (a stand-in: the iFlytek SDK can't be had). It listens
 * through Android's SpeechRecognizer, which may only be used on the main thread, so each call is
 * posted there. "language" (zh_cn) and "vad_eos" (ms of silence that ends speech) are handed on in
 * the recognition intent; other parameters are kept unused. The result is the best text heard.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeechRecognizer {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final Context mContext;
	/** Made on the main thread when listening first starts. */
	private android.speech.SpeechRecognizer mRecognizer;
	/** The listener of the session in progress; null when none (ended, cancelled or destroyed). */
	private volatile RecognizerListener mListener;

	private SpeechRecognizer(Context context) {
		mContext = context;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer(context);
		listener.onInit(0);
		return recognizer;
	}

	public void setParameter(String key, String value) {
		if ("params".equals(key)) {
			mParams.clear();
		} else {
			mParams.put(key, value);
		}
	}

	/** Starts a session (ending one in progress without callbacks) and returns 0. */
	public int startListening(final RecognizerListener listener) {
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		String language = mParams.get("language");
		if (language != null) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
		}
		String eos = mParams.get("vad_eos");
		if (eos != null) {
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(eos));
		}
		mListener = listener;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != listener) {
					return;
				}
				if (mRecognizer == null) {
					mRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(mContext);
				}
				mRecognizer.setRecognitionListener(new Relay(listener));
				mRecognizer.startListening(intent);
			}
		});
		return 0;
	}

	/** Ends the audio; the result of what was heard still comes. */
	public void stopListening() {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mRecognizer != null) {
					mRecognizer.stopListening();
				}
			}
		});
	}

	/** Ends the session; no more callbacks come. */
	public void cancel() {
		mListener = null;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mRecognizer != null) {
					mRecognizer.cancel();
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mRecognizer != null) {
					mRecognizer.destroy();
					mRecognizer = null;
				}
			}
		});
	}

	/** Hands Android's callbacks on to the session's listener while that session is in progress. */
	private class Relay implements RecognitionListener {
		private final RecognizerListener mSession;

		Relay(RecognizerListener session) {
			mSession = session;
		}

		private boolean current() {
			return mListener == mSession;
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
			if (current()) {
				mSession.onBeginOfSpeech();
			}
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			if (current()) {
				// Passes Android's dB level truncated to int and null audio; iFlytek's volume runs
				// 0 to 30 and comes with the recorded bytes.
				mSession.onVolumeChanged((int) rmsdB, null);
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
			if (current()) {
				mSession.onEndOfSpeech();
			}
		}

		@Override
		public void onError(int error) {
			if (current()) {
				mListener = null;
				// The code is Android's SpeechRecognizer error number, not an iFlytek error code.
				mSession.onError(new SpeechError(error, "speech recognition failed"));
			}
		}

		@Override
		public void onResults(Bundle results) {
			if (current()) {
				mListener = null;
				ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
				// Delivers a single result with isLast true; iFlytek may call onResult several
				// times, only the final one with isLast true.
				mSession.onResult(new RecognizerResult(texts == null || texts.isEmpty() ? "" : texts.get(0)), true);
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			if (current()) {
				mSession.onEvent(eventType, 0, 0, params);
			}
		}
	}
}
