/* Stand-in for iFlytek's understanding result (a stand-in: the iFlytek SDK can't be had): a JSON string. */
package com.iflytek.cloud;

public class UnderstanderResult {
	private final String mResult;

	UnderstanderResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
