/*
 * Reads and writes app settings in one private SharedPreferences file through an eagerly created
 * singleton. setContext must be called before any read, write or clear, since each of them calls
 * getContext() and would throw NullPointerException on a null context. Every call reopens the
 * preferences file by name.
 */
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
	
	/**
	 * Returns null both for a null key and for a missing key.
	 */
	public String getStringConfig(String key){
		String value = null;
		if (key!=null){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
			value = prefs.getString(key, null);
		}
		return value;
	}
		
	/**
	 * Returns -1 for a null or missing key, so a stored -1 cannot be told apart from an absent
	 * one; getLongConfig behaves the same way.
	 */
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
	
	/**
	 * Values are stored by runtime type. A Double, a String or any other object goes through
	 * toString and is read back with getStringConfig. A null value is passed to putString, which
	 * removes that key. commit() writes synchronously, and its success result is ignored.
	 */
	public void saveConfigs(Map<String, Object> configs){
		if (configs!=null && !configs.isEmpty()){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		Iterator<String> it = configs.keySet().iterator();
    		while(it.hasNext()){
    			String key = it.next();
    			Object object = configs.get(key);
    			if (object instanceof Boolean){
    				editor.putBoolean(key, (Boolean) object);
    			}else if (object instanceof Integer){
    				editor.putInt(key, (Integer) object);
    			}else if (object instanceof Long){
    				editor.putLong(key, (Long) object);
    			}else if (object instanceof Float){
    				editor.putFloat(key, (Float) object);
    			}else {
    				editor.putString(key, object == null ? null : object.toString());
    			}
    		}
    		editor.commit();
		}   	
	}
	
	/**
	 * Removes every listed key in one commit; a null or empty set does nothing.
	 */
	public void clearConfigs(HashSet<String> keys){
		if (keys!=null && !keys.isEmpty()){
			SharedPreferences prefs = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		Iterator<String> it = keys.iterator();
    		while(it.hasNext()){
    			String key = it.next();
    			editor.remove(key);
    		}
    		editor.commit();
    	}
	}
}
