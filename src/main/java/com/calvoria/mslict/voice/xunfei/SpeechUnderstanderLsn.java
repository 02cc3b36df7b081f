/*
 * Receives speech-understanding callbacks and forwards errors and results to the Lua callback
 * registered under LuaCBEntryKey_startSpeechUnderstander. Each doLuaCallBack queues work on the GL
 * thread that calls the entry and then removes it, so one registration fires once. The arguments
 * are [null, null, "description(code)"] on error, [map] on a converted result, [null, raw text]
 * when conversion fails, and [null, "no results"] for empty text.
 */
package com.calvoria.mslict.voice.xunfei;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUnderstanderLsn implements SpeechUnderstanderListener {

	private static String TAG = SpeechUnderstanderLsn.class.getSimpleName();
	public static String  LuaCBEntryKey_startSpeechUnderstander = "startSpeechUnderstander";  
	@Override
	public void onError(SpeechError err) {
		Object[] args = new Object[3];
		args[0] = null;
		args[1] = null;
		args[2] = String.format("%s(%d)", err.getErrorDescription(),err.getErrorCode());
		doLuaCallBack(args);
	}

	@Override
	public void onResult(UnderstanderResult result) {
		String text;
		// A null result is only logged and calls no Lua callback, so the entry stays registered.
		if (null != result) {
			text = result.getResultString();
			Log.d(TAG, "text=%d"+text);
			ArrayList<Object> args = new ArrayList<Object>();
			if(text == null || text.length() == 0) {
				args.add(null);
				args.add("no results");
			} else {
				try {
					JSONObject jsonRet = new JSONObject(text);
					HashMap<String,Object> mapRet = new HashMap<String,Object>();
					if(!JsonUtil.JsonToHashMap(jsonRet, mapRet)) {
						args.add(null);
						args.add(text);
					} else {
						args.add(mapRet);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			doLuaCallBack(args.toArray(new Object[0]));
		} else {
			Log.d(TAG, "speech understander failed.");
		}
	}

	@Override
	public void onBeginOfSpeech() {
		Log.d(TAG,"onBeginOfSpeech");
	}

	@Override
	public void onEndOfSpeech() {
		Log.d(TAG,"onEndOfSpeech");
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		Log.d(TAG,"onEvent");
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
	}
	
	private void doLuaCallBack(final Object[] args) {
		Log.d(TAG,"doLuaCallBack"+args);
		// The Lua call is queued onto the GL thread rather than made on the thread that delivered
		// the listener event.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				int r = JNIStub.CallLuaCBEntry(LuaCBEntryKey_startSpeechUnderstander, args);
				Log.d(TAG,"doLuaCallBack:callLua"+String.valueOf(r)+","+String.valueOf(args.length));
				// The entry is removed whatever the call returned.
				r = JNIStub.RemoveLuaCBEntry(LuaCBEntryKey_startSpeechUnderstander);
				Log.d(TAG,"doLuaCallBack:removeLua"+String.valueOf(r)+","+String.valueOf(args.length));
			}
		});
	}

}
