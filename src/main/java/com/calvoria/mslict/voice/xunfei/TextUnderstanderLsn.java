/*
 * Forwards text-understanding errors and results to the Lua callback registered under
 * LuaCBEntryKey_startTextUnderstander, posting on the UI thread through the mslict handler and
 * removing the entry right after the call. Errors give [null, null, "description(code)"], or
 * [null, null, "null"] for a null error. Results give [map], [null, "json error"] when conversion
 * fails, or [null, "no results"] when there is no result string.
 */
package com.calvoria.mslict.voice.xunfei;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.JsonUtil;
import com.calvoria.mslict.mslict;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUnderstanderLsn implements TextUnderstanderListener {

	public static String  LuaCBEntryKey_startTextUnderstander = "startTextUnderstander";  
	@Override
	public void onError(SpeechError result) {
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(null);args.add(null);
		if(result!=null) {
			args.add(String.format("%s(%d)", result.getErrorDescription(), result.getErrorCode()));
		}else {
			args.add("null");
		}
		doLuaCallBack(args.toArray(new Object[0]));
	}

	@Override
	public void onResult(UnderstanderResult result) {
		ArrayList<Object> args = new ArrayList<Object>();
		if(result != null && result.getResultString() != null) {
			try {
				JSONObject jsonRet = new JSONObject(result.getResultString());
				HashMap<String,Object> mapRet = new HashMap<String,Object>();
				if(!JsonUtil.JsonToHashMap(jsonRet, mapRet)) {
					args.add(null);
					args.add("json error");
				} else {
					args.add(mapRet);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			args.add(null);
			args.add("no results");
		}
		doLuaCallBack(args.toArray(new Object[0]));
	}
	
	private void doLuaCallBack(final Object[] args) {
		final mslict mslictInst = mslict.getMslIctInstance();
		// This posts through the UI-thread handler, not the GL queue the speech listener uses, and
		// both JNI return codes are ignored.
		mslict.runOnUiThread(mslictInst.mHandler, new Runnable() {
			@Override
			public void run() {
				JNIStub.CallLuaCBEntry(LuaCBEntryKey_startTextUnderstander, args);
				JNIStub.RemoveLuaCBEntry(LuaCBEntryKey_startTextUnderstander);
			}
		});
	}
}
