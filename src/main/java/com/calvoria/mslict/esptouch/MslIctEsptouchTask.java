/*
 * Runs a smart-config provisioning task on a background thread and reports results to native code
 * on the GL thread. StartConfigTask reads its settings from a map, builds an EsptouchTask,
 * publishes it in _esptouchTask and blocks its worker thread in executeForResults. Results arrive
 * through _esptouchListener, which is also called with null to signal bad input, failure or
 * cancellation. CancelConfigTask interrupts whichever task was last published.
 */
package com.calvoria.mslict.esptouch;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.calvoria.mslict.mslict;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

public class MslIctEsptouchTask {

	/**
	 * volatile so that CancelConfigTask, called from another thread, sees the task the worker
	 * thread stored.
	 */
	volatile EsptouchTask _esptouchTask = null;
	List<IEsptouchResult> _configResult = null;
	mslict _mslictInst = null;
	public MslIctEsptouchTask(mslict mslictInst) {
		_mslictInst = mslictInst;
	}
	private IEsptouchListener _esptouchListener = new IEsptouchListener() {
		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			// Any thread may call the listener, but the native callback always runs on the GL
			// thread, with empty strings standing in for a null result, a missing address or a
			// missing bssid.
			_mslictInst.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					String ip = "",bssid="";
					if(result!=null) {
						InetAddress addr = result.getInetAddress();
						if(addr!=null) {
							ip = addr.getHostAddress();
						}
						bssid = result.getBssid();
					}
					if(ip==null) {
						ip = "";
					}
					if(bssid==null) {
						bssid = "";
					}
					mslict.jni_EspTouchConfigTaskResultAddedCB(ip,bssid);
				}
			});
		}
	};
	
	// params: ssid,bssid,pwd,isHidden,taskResultCount
	public int StartConfigTask(final HashMap params) {
		// The method returns 0 at once, and the outcome arrives only through the listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The values must be String and Integer, since any other type throws
				// ClassCastException on this worker thread.
				String ssid = (String) params.get("ssid");
				String bssid = (String) params.get("bssid");
				String pwd = (String) params.get("pwd");
				Integer isHidden = (Integer) params.get("isHidden");
				Integer taskResultCount = (Integer) params
						.get("taskResultCount");
				// A missing ssid or bssid produces one callback with ("", "") and starts no task.
				if (ssid == null || bssid == null) {
					_esptouchListener.onEsptouchResultAdded(null);
					return;
				}
				if (isHidden == null) {
					isHidden = 0;
				}
				if (taskResultCount == null) {
					taskResultCount = 1;
				}
				EsptouchTask task = new EsptouchTask(ssid, bssid, pwd,
						isHidden != 0, _mslictInst);
				task.setEsptouchListener(_esptouchListener);
				_esptouchTask = task;
				List<IEsptouchResult> resultList = task
						.executeForResults(taskResultCount);
				if(resultList.size() > 0) {
					IEsptouchResult result = resultList.get(0);
					// Only the first result is checked, and a failed or cancelled task yields a
					// ("", "") callback.
					if(!result.isSuc()||result.isCancelled()) {
						_esptouchListener.onEsptouchResultAdded(null);
					}
				}
				_configResult = resultList;
			}
		}).start();

		return 0;
	}

	public int CancelConfigTask() {
		// Returns -1 when no task is published: before the worker thread reaches the assignment,
		// or after an earlier cancel.
		if (_esptouchTask == null)
			return -1;
		_esptouchTask.interrupt();
		_esptouchTask = null;
		return 0;
	}
}
