/*
 * Passes one reachability string from NetworkChangeReceiver to native code through
 * SetNetworkChanged on the GL thread.
 */
package com.calvoria.mslict;

class NetworkChangedRunnable implements Runnable {
	final String state;

	NetworkChangedRunnable(NetworkChangeReceiver receiver, String state){
		this.state = state;
	}
	public void run() {
		JNIStub.SetNetworkChanged(state);
	}
}
