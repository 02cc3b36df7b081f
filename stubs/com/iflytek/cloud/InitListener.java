/* Stand-in for iFlytek's MSC init callback (a stand-in: the iFlytek SDK can't be had). 0 means ready. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
