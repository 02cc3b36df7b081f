/*
 * Starts Wi-Fi credential provisioning for devices in one of two ways: through an EasyLinkAPI
 * session held in _elapi, or through an AirKissTask run on the UI thread.
 * SetWifiODCfg_MFRESH_M8088 must be paired with StopWifiODCfg_MFRESH_M8088, because a second start
 * is refused while _elapi is set.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.util.Log;

import com.calvoria.airkiss.AirKissEncoder;
import com.calvoria.airkiss.AirKissTask;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;

import java.util.HashMap;

public class OpenDevCfg {
	private EasyLinkAPI _elapi;
	private Context _context;
	
	public OpenDevCfg(Context ctx) {
		_context = ctx;
	}
	
	public String SetWifiODCfg_MFRESH_M8088(String ssid, String pwd) {
		String error = null;
		// Refuses with "EIE" while a session is open; otherwise it returns null after starting,
		// and the callbacks only log.
		if(_elapi != null) {
			return "EIE";
		}
		_elapi = new EasyLinkAPI(_context);
		_elapi.startEasyLink_FTC(_context, ssid, pwd, new FTCListener(){
			@Override
			public void onFTCfinished(String hisIP, String jsonSmartlinkSuccess) {
				Log.d("FTCEnd", "ip="+hisIP+",jsonString="+
						jsonSmartlinkSuccess);
			}
			@Override
			public void isSmallMTU(int mtu) {
				Log.d("isSmallMTU", String.valueOf(mtu));
			}});
		return error;
	}
	
	/**
	 * Reads "ssid" and "pwd" from the map and always returns null. The context given to the
	 * constructor must be an mslict instance, or the cast throws ClassCastException.
	 */
	public String SetWifiODCfg_AirKiss(HashMap cfg) {
		String ssid = (String)cfg.get("ssid");
		String pwd = (String)cfg.get("pwd");
		Log.d("AirKissSet", ssid + ", pwd:***");
		final AirKissTask aTask = new AirKissTask(
				this._context,
				new AirKissEncoder(ssid, pwd));
		
		final mslict mslictInst = (mslict)_context;
		//通过runOnUiThread，确保aTask.execute在UI主线程里执行。
		mslict.runOnUiThread(mslictInst.mHandler, new Runnable(){
			public void run(){
				aTask.execute();						
			}});
		
		return null;
	}
	
	public String StopWifiODCfg_MFRESH_M8088(int reqsn) {
		if (_elapi != null) {
			_elapi.stopEasyLink();
			// Clearing the field lets the next start call open a new session.
			_elapi = null;
		}
		return null;
	}
}
