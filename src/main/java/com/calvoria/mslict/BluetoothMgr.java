/*
 * Runs a Bluetooth LE scan for the mslict activity and passes each scan result to every registered
 * BluetoothMgrAware as deviceDiscovered, with the address, type, name and RSSI. initialize starts
 * the scan and destroy stops it with the same callback object, so the two calls pair up. The
 * callback reads the listener list at each result, so listeners added after initialize still get
 * later results.
 */
package com.calvoria.mslict;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BluetoothMgr {
	private static final String TAG = "BluetoothMgr";
	
	public static interface BluetoothMgrAware {
		void deviceDiscovered(String deviceIdentifier, int deviceType, String deviceName, float rssi);
		void deviceStatusChanged(String deviceIdentifier, int status, String params);
		void deviceMessageReceived(String deviceIdentifier, String type, byte[] rmessage);
	}
	
	private mslict mActivity;
	private BluetoothLeScanner mScanner = null;
	/**
	 * Listeners are only ever added; each one registered gets every result, in registration order.
	 */
	private List<BluetoothMgrAware> mAwares = new ArrayList<BluetoothMgrAware>();
	
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			for (BluetoothMgrAware aware : mAwares) {
				// The name is passed on exactly as the device returns it, with no null check.
				aware.deviceDiscovered(device.getAddress(), device.getType(), device.getName(), result.getRssi());
			}
		}
		
		@Override
		public void onScanFailed(int errorCode) {
			Log.e(TAG, "LE scan failed: " + errorCode);
		}
	};
	
	public BluetoothMgr(mslict activity) {
		mActivity = activity;
	}
	
	/**
	 * Starts an LE scan when the adapter is on. Returns 0, or -1 when there is no adapter.
	 */
	public int initialize() {
		BluetoothManager manager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null)
			return -1;
		if (adapter.isEnabled()) {
			// When Bluetooth is off no scanner is kept, so destroy has nothing to stop and a later
			// enable does not start a scan.
			mScanner = adapter.getBluetoothLeScanner();
			if (mScanner != null)
				mScanner.startScan(mScanCallback);
		}
		return 0;
	}
	
	public void addMgrAware(BluetoothMgrAware aware) {
		mAwares.add(aware);
	}
	
	public void destroy() {
		if (mScanner != null) {
			// stopScan gets the same callback instance that startScan got, which is why the
			// callback is a single field.
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
	}
}
