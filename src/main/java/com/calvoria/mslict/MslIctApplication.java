/*
 * Keeps the process-wide Application instance in a static field set in onCreate. It also registers
 * the device with the push service, logging the device token or the failure.
 */
package com.calvoria.mslict;

import android.app.Application;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MslIctApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    public static MslIctApplication s_application;

    public static MslIctApplication getApplication(){
        return s_application;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        s_application = this;

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("UMeng PushSDK register onSuccess:", "deviceToken=" + s);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("UMeng PushSDK register onFailure:", "s=" + s + ",s1=" + s1);
            }
        });
    }
}
