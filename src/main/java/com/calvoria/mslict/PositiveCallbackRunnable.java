/*
 * Runs on the GL thread after a positive dialog click: calls the Lua callback under cbkey with
 * argument 1, then removes that callback.
 */
package com.calvoria.mslict;

class PositiveCallbackRunnable implements Runnable {
    private final String cbkey;
    
    PositiveCallbackRunnable(PositiveClickListener listener, String cbkey) {
            this.cbkey = cbkey;
    }
    public void run() {
        final Object[] args = new Object[1];
        args[0] = Integer.valueOf(1);
        JNIStub.CallLuaCBEntry(cbkey, args);
        JNIStub.RemoveLuaCBEntry(cbkey);
    }
}
