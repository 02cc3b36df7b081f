/* Stand-in for Umeng push's register callback (a plain stand-in of the push service). */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}
