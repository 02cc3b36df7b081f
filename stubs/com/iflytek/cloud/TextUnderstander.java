/*
 * Stand-in for iFlytek's text understanding (a plain stand-in: the semantic cloud can't be had).
 * It answers on the UI thread with {"rc":0,"text":<the text given>}; an empty text is an error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class TextUnderstander {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	/** The answer not yet given; cancel() takes it back. */
	private volatile Runnable mPending;

	public static TextUnderstander createTextUnderstander(Context context, InitListener listener) {
		TextUnderstander understander = new TextUnderstander();
		listener.onInit(0);
		return understander;
	}

	/** Replaces an understanding in progress and returns 0. */
	public int understandText(final String text, final TextUnderstanderListener listener) {
		cancel();
		mPending = new Runnable() {
			@Override
			public void run() {
				if (mPending != this) {
					return;
				}
				mPending = null;
				if (text == null || text.length() == 0) {
					listener.onError(new SpeechError(SpeechError.ERROR_EMPTY_TEXT, "empty text"));
				} else {
					// iFlytek's answer also carries fields such as service, operation and
					// semantic; here only rc and text come.
					listener.onResult(new UnderstanderResult("{\"rc\":0,\"text\":" + JSONObject.quote(text) + "}"));
				}
			}
		};
		mMain.post(mPending);
		return 0;
	}

	public void cancel() {
		Runnable pending = mPending;
		mPending = null;
		if (pending != null) {
			mMain.removeCallbacks(pending);
		}
	}

	public void destroy() {
		cancel();
	}
}
