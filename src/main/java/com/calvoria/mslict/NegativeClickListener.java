/*
 * Dismisses the dialog on a negative-button click. When a callback key was given, it queues a
 * NegativeCallbackRunnable on the GL surface view so the Lua callback runs on that thread.
 */
package com.calvoria.mslict;

import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class NegativeClickListener implements DialogInterface.OnClickListener {
    private final String cbkey;
    
    NegativeClickListener(String cbkey) {
            this.cbkey = cbkey;
    }
    
    public void onClick(DialogInterface dialog, int which) {                        
        dialog.dismiss();
        
        if (this.cbkey != null) {            
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new NegativeCallbackRunnable(this, this.cbkey));
        }                            
}
}
