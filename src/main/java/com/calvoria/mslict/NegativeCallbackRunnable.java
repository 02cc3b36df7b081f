/*
 * Runs on the GL thread after a negative dialog click: calls the Lua callback under cbkey with
 * argument 2, then removes that callback.
 */
package com.calvoria.mslict;

class NegativeCallbackRunnable implements Runnable {
    private final String cbkey;
    
    NegativeCallbackRunnable(NegativeClickListener listener, String cbkey) {
            this.cbkey = cbkey;
    }
    public void run() {
        final Object[] args = new Object[1];
        args[0] = Integer.valueOf(2);
        JNIStub.CallLuaCBEntry(cbkey, args);
        JNIStub.RemoveLuaCBEntry(cbkey);
    }
}
