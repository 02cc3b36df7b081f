/*
 * Turns connectivity broadcasts into one of four reachability strings and posts each result to the
 * GL thread, where NetworkChangedRunnable passes it to native code. Only CONNECTIVITY_ACTION
 * intents are handled; other actions are ignored.
 */
package com.calvoria.mslict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {    
        // check if the intent action is same
        if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d("mark", "网络状态已经改变");  
            // Every branch below assigns connectedType, so the empty initial value is never
            // posted.
            String connectedType = "";
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that reports itself unavailable, counts as NotReachable.
            if (info != null && info.isAvailable()) {  
                String name = info.getTypeName();  
                Log.d("mark", "当前网络名称：" + name);
                
                int status = info.getType();
                // The four mobile types all map to ReachableViaWWAN and Wi-Fi maps to
                // ReachableViaWiFi. Any other type, for example Ethernet, gives "Unknow", spelled
                // exactly so, and native code receives that string.
                switch (status) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                	connectedType = "ReachableViaWWAN";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                	connectedType = "ReachableViaWiFi";
                    break;
                default:
                	connectedType = "Unknow";
                }
            } else {  
                Log.d("mark", "没有可用网络");
                connectedType = "NotReachable";
            }
            ((Cocos2dxActivity)mslict.getContext()).runOnGLThread(new NetworkChangedRunnable(this, connectedType));
        }  
    }  
}
