/* Stand-in for iFlytek's MSC error (a stand-in: the iFlytek SDK can't be had): a code and its description. */
package com.iflytek.cloud;

public class SpeechError {
	/** No text to speak or to understand (the stand-in's own code). */
	static final int ERROR_EMPTY_TEXT = 1001;

	private final int mCode;
	private final String mDescription;

	SpeechError(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	public int getErrorCode() {
		return mCode;
	}

	public String getErrorDescription() {
		return mDescription;
	}
}
