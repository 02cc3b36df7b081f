package com.calvoria.mslict;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PersistentMgr {
	private static PersistentMgr instance = new PersistentMgr();
	private Context mContext;
	private String mSharedPreferenceName = "MslIct";
	
	public static PersistentMgr instance() {
		return instance;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public String getStringConfig(String key){
		String value = null;
		if (key!=null){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
			value = prefs.getString(key, null);
		}
		return value;
	}
		
	public int getIntConfig(String key){
		int value = -1;
		if (key!=null){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
			value = prefs.getInt(key, -1);
		}
		return value;
	}
	
	public long getLongConfig(String key){
		long value = -1;
		if (key!=null){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
			value = prefs.getLong(key, -1);
		}
		return value;
	}
	
	public void saveConfigs(Map<String, Object> configs){
		if (configs!=null && !configs.isEmpty()){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		Iterator<String> itlt = configs.keySet().iterator();
    		while(itlt.hasNext()){
    			String key = itlt.next();
    			Object object = configs.get(key);
    			if (object instanceof Boolean){
    				boolean c = ((Boolean) object)?true:false;
    				editor.putBoolean(key, (Boolean) c);	
    			}else if (object instanceof Integer){
    				int c = (Integer)object;
    				editor.putInt(key, (Integer)c);
    			}else if (object instanceof Long){
    				long c = (Long) object;
    				editor.putLong(key, (Long)c);	
    			}else if (object instanceof Float){
    				float c = (Float)object;
    				editor.putFloat(key, (Float)c);	
    			}else {
    				editor.putString(key, object == null ? null : object.toString());
    			}
    		}
    		editor.commit();
		}   	
	}
	
	public void clearConfigs(HashSet<String> keys){
		if (keys!=null && !keys.isEmpty()){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		Iterator<String> itlt = keys.iterator();
    		while(itlt.hasNext()){
    			String key = itlt.next();
    			editor.remove(key);
    		}
    		editor.commit();
    	}
	}
}
