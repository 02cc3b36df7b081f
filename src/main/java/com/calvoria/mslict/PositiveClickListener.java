/*
 * Dismisses the dialog on a positive-button click. When a callback key exists, it queues a
 * PositiveCallbackRunnable on the GL surface view so the Lua callback runs there.
 */
package com.calvoria.mslict;

import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class PositiveClickListener implements DialogInterface.OnClickListener {
    private final String cbkey;
    
    PositiveClickListener(String cbkey) {
            this.cbkey = cbkey;
    }
    
    public void onClick(DialogInterface dialog, int which) {    
        dialog.dismiss();
        if (this.cbkey != null) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new PositiveCallbackRunnable(this, this.cbkey));
        }                       
}
}
