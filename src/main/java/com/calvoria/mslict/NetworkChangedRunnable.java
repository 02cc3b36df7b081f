package com.calvoria.mslict;

/**
 * Carries one connection-state string to native code on the GL thread.
 */
class NetworkChangedRunnable implements Runnable {
	final String state;

	NetworkChangedRunnable(NetworkChangeReceiver t, String st){
		state = st;
	}
	public void run() {
		JNIStub.SetNetworkChanged(state);
	}
}
