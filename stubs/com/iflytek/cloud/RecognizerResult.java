/* Stand-in for iFlytek's recognition result (a stand-in: the iFlytek SDK can't be had): the text heard. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mText;

	RecognizerResult(String text) {
		mText = text;
	}

	public String getResultString() {
		// Plain text here; iFlytek's default result is JSON.
		return mText;
	}
}
