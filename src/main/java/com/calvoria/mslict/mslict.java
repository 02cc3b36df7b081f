/*
 * Boots the native engine and serves as the Java side of its platform calls. onCreate hands the
 * document, APK and cache paths to native code, copies bundled asset files, and starts the sound
 * service, Bluetooth and geocoding. Most other members are static entry points reached through
 * getContext() or s_instance, and each wraps an Android or SDK service. Results that arrive later,
 * such as location fixes, geocodes, BLE events, photo picks, network changes and dialog clicks,
 * are posted to native code on the Cocos GL thread, while UI work goes to the main thread through
 * mHandler. One AMap location client is shared by many start/stop callers through a count held
 * under mLocationLock.
 */
package com.calvoria.mslict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calvoria.TianRuiLifeSmart.R;
import com.calvoria.mslict.esptouch.MslIctEsptouchTask;
import com.calvoria.mslict.notibar.NotificationBar;
import com.calvoria.mslict.voice.xunfei.XFMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMapLocationChangedListener;
import org.cocos2dx.lib.Cocos2dxMapLocationProvider;
import org.cocos2dx.lib.Cocos2dxMapUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class mslict extends Cocos2dxActivity implements
		Cocos2dxMapLocationProvider, GeocodeSearch.OnGeocodeSearchListener {
	private static final String TAG = "Kestrel";

	/* uuid */
	protected static String uuid = null;
	/**
	 * Key in the PREFS_FILE shared preferences under which getUDID keeps a random id when no
	 * hardware id is available.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	protected static final String PREFS_FILE = "gank_device_id.xml";

	/**
	 * Created in onCreate and returned by getOpenDevCfg, so it is null until the activity has been
	 * created.
	 */
	private static OpenDevCfg	S_OpenDevCfg = null;
	/**
	 * Created lazily by SetLoginInfo2NotiBar, and cancelled and cleared there when checkforshow
	 * rejects the data. onWindowFocusChanged refreshes it and onDestroy cancels it.
	 */
	private static NotificationBar s_NotificationBar = null;
	/**
	 * Returns the activity stored by the most recent onCreate, or null if none has run yet.
	 */
	public static mslict getMslIctInstance() {
		return s_instance;
	}

	static {
		// The static initializer loads the native library when the class is first initialised,
		// before any instance or onCreate exists.
		System.loadLibrary("ffmpeg");
	}
	/**
	 * Forwards an ESP-Touch result to native code and returns its int result unchanged.
	 */
	public static int jni_EspTouchConfigTaskResultAddedCB(String ip, String bssid){
		return JNIStub.EspTouchConfigTaskResultAddedCB(ip, bssid);
	}

	/**
	 * 简单统计自定义事件
	 */
	public static void DoCustomInfoUMeng(HashMap<String,String> eventmap) {
		// A null map records nothing. Every event goes under the fixed id "click_menu_item", and
		// the map supplies its attributes.
		if(eventmap != null)
			MobclickAgent.onEvent(getContext(), "click_menu_item", eventmap);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics SDK can measure each foreground
		// session of this activity.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// mBluetoothMgr is created only on API 18 and above, so it may be null here.
		if(mBluetoothMgr != null)
			mBluetoothMgr.destroy();
		// The receiver exists only after MonitorNetwork has run, and unregistering a receiver that
		// was never registered would throw IllegalArgumentException.
		if(mNetworkStateReceiver != null){
			unregisterReceiver(mNetworkStateReceiver);
		}
		if(s_NotificationBar != null){
			s_NotificationBar.doCancelNotification();
		}
		
		// Stops the service started in onCreate. The sound and HTTP helpers only bind to it
		// briefly and unbind in their callbacks.
		Intent soundServiceIntent = new Intent(this, MslIctService.class);
		stopService(soundServiceIntent);
		
		super.onDestroy();
	}

	/**
	 * Stores the launching intent's data URI as text under "ictvar_schemeurl" for native code to
	 * read. With no URI it returns early and leaves any earlier stored value in place.
	 */
	private void processIntentExtraData(){
		Intent intent = getIntent();
		Uri uri =intent.getData();
		System.out.println("uri="+uri);
		if (uri==null) return;
		CommUtils.SetIctVariable("ictvar_schemeurl", uri.toString());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Intent be called when activity already launched
		super.onNewIntent(intent);
		// setIntent must come first, because processIntentExtraData reads getIntent(); without it
		// the original launch intent would be read again.
		setIntent(intent);
		processIntentExtraData();
	}
	
	@Override
	public void init() {
		// The context is given to PersistentMgr first because the next line reads a stored
		// preference through it.
		PersistentMgr.instance().setContext(getApplicationContext());
		String screenOrientation = PersistentMgr.instance().getStringConfig("UserPreferences_ScreenOrientation");
		// Only the exact strings "LandscapeRight" and "LandscapeLeft" change orientation, to
		// LANDSCAPE and REVERSE_LANDSCAPE respectively. Any other value, including null, gives
		// portrait.
		if("LandscapeRight".equals(screenOrientation)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if("LandscapeLeft".equals(screenOrientation)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		else{
			// default to Portrait 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.init();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		CommUtils.WriteGlobalLogFile("******************* onCreate()");
		super.onCreate(savedInstanceState);
		
		// s_instance and mHandler are set before anything else, because the static helpers below
		// reach the activity through them. mHandler is bound to the main looper, so anything
		// posted to it runs on the UI thread whatever thread posts it.
		s_instance = this;
		mHandler = new Handler(Looper.getMainLooper());
		
		// Translucent status bar only on 4.4 and later. Any Throwable is printed so that startup
		// continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setDebugMode(false);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		
		// Lets the analytics SDK record uncaught exceptions as crash reports.
		MobclickAgent.setCatchUncaughtExceptions(true);
		
		// 友盟Umeng推送所有的常用配置均在PushAgent类下。
		PushAgent mPushAgent = PushAgent.getInstance(s_instance);
		
		// Failures in the push SDK are caught and their stack is printed, so the activity still
		// starts without push.
		try {
			mPushAgent.onAppStart();
			mPushAgent.setNoDisturbMode(0, 0, 0, 0);
		} catch (Throwable e) {
			StackTraceElement[] messages = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for(StackTraceElement element : messages) {
				sb.append(element).append("\n");
			}
			System.out.println(sb);
		}
		// Builds the string later returned by getCurrentModelType. For example, a phone in normal
		// mode (type 1) gives "ModelType:1,TV=4", because UI_MODE_TYPE_TELEVISION is 4.
		UiModeManager mode = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
	    mCurrModelType = "ModelType:"+String.valueOf(mode.getCurrentModeType())+",TV="+String.valueOf(Configuration.UI_MODE_TYPE_TELEVISION);
		Log.d("ModelType", mCurrModelType);
		// On a television only, each push notification also shows its text as a long Toast and
		// records a click, and default handling still runs through super.
		if (mode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
			UmengMessageHandler messageHandler = new UmengMessageHandler(){
		    	@Override
		    	public void dealWithNotificationMessage(Context context, UMessage msg) {
		    		// Posted to the main looper so the Toast is created and shown on the UI
		    		// thread.
		    		new Handler(getMainLooper()).post(new Runnable() {
		    			public void run() {
		    				Context appContext = getContext();
		    				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		    				Toast toast = Toast.makeText(appContext, String.valueOf(msg.text), Toast.LENGTH_LONG);
		    				toast.show();
		    			}
		    		});
		    		super.dealWithNotificationMessage(context, msg);
		    	}
		    };
		    
		    mPushAgent.setMessageHandler(messageHandler);
	    }
		
		// Each path handed to native code ends with '/' so native code can append file names
		// directly.
		String packageName = this.getApplication().getPackageName();
		String apkDocPath = this.getFilesDir().getAbsolutePath() + "/";
		
		JNIStub.SetDocPath(apkDocPath);
		
		Log.w("doc path", this.getFilesDir().getAbsolutePath());
		// -------------------------------------------------------------------

		// get apk path
		PackageManager packMgmr = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// Without ApplicationInfo there is no APK path to give native code, so startup aborts.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		String apkFilePath = applicationInfo.sourceDir;

		// sourceDir is the APK file itself, so native code receives the APK file path followed by
		// a slash.
		apkFilePath += "/";
		Log.w("apk path", apkFilePath);
		JNIStub.SetAppPath(apkFilePath);

		// -------------------------------------------------------------------

		// get cache path
		String cachedir = this.getCacheDir().getAbsolutePath() + "/";
		JNIStub.SetCachePath(cachedir);

		boolean mdbmod = false;
		if (mdbmod) {
			CopyLuaMod("joy3.mdb.jit");
			CopyLuaMod("conf.db3.jit");
		} else {
			// These files are copied from the assets into the files directory on every launch,
			// overwriting the earlier copies.
			CopyLuaMod("joy3.lsm.jit");
			CopyLuaMod("conf.lsm.jit");
		}

		// The database file is copied on every launch as well, so any earlier copy in the files
		// directory is replaced.
		CopyLuaMod("ict.db3");
		
		// The BLE manager needs API 18. On older systems S_BluetoothMgr stays null, and
		// getBluetoothMgr returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mBluetoothMgr = new BluetoothMgr(this);
			mBluetoothMgr.initialize();
			
			// Each callback copies its arguments into final locals and posts a Runnable to the GL
			// thread, because the JNIStub BLE notifications are delivered there.
			mBluetoothMgr.addMgrAware(new BluetoothMgr.BluetoothMgrAware() {
				@Override
				public void deviceDiscovered(final String deviceIdentifier, final int deviceType, final String deviceName, final float rssi) {
					((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIStub.BleDeviceDiscoveredNtf(deviceIdentifier, deviceType, deviceName, rssi);
						}
					});
				}
				
				@Override
				public void deviceStatusChanged(final String deviceIdentifier, final int status, final String params) {
					((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIStub.BleDeviceStatusChangedNtf(deviceIdentifier, status, params);
						}
					});
				}
				
				@Override
				public void deviceMessageReceived(final String deviceIdentifier, final String type, final byte[] rmessage) {
					((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIStub.BleDeviceMessageReceivedNtf(deviceIdentifier, type, rmessage);
						}
					});
				}
			});
			
			// The static reference lets the static getters below reach the manager.
			S_BluetoothMgr = mBluetoothMgr;
		}
		else{
			S_BluetoothMgr = null;
		}
		
		S_OpenDevCfg = new OpenDevCfg(this);
		
		Intent soundServiceIntent = new Intent(this, MslIctService.class);
		startService(soundServiceIntent);	// use startService() or bindService()?
		
		// geocoderSearch is static but is replaced on each onCreate, with the newest activity as
		// its listener, so that activity's onRegeocodeSearched receives the AMap results.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// Handles the URI of a cold launch; onNewIntent handles URIs that arrive later.
		processIntentExtraData();
	}
	
	/**
	 * Copies one asset into the files directory under the same name, through a single buffer sized
	 * by available(). Any exception is printed and the method returns normally, so callers cannot
	 * tell whether the copy succeeded.
	 */
	public void CopyLuaMod(String name) {
		try (InputStream in = getResources().getAssets().open(name)) {

			String filename = getFilesDir().getAbsolutePath();
			filename += "/";
			filename += name;
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);

			File file = new File(filename);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(buffer);

				fos.flush();
			}

			Log.w("copy mod", name + " success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows, updates or removes the login notification bar. When checkforshow rejects the data, an
	 * existing bar is cancelled and dropped. Otherwise the bar is created on the first call and
	 * given the new data on every call.
	 */
	public static void SetLoginInfo2NotiBar(HashMap infos) {
		if (!NotificationBar.checkforshow(infos)) {
			if(s_NotificationBar != null)
			{
				s_NotificationBar.doCancelNotification();
				s_NotificationBar=null;
			}
			return;
		}
		
		if(s_NotificationBar == null){
			s_NotificationBar = new NotificationBar(null, 0);
		}
			
		s_NotificationBar.SetLoginInfo(infos);
	}
	
	/**
	 * Removes the variable and returns it only when its class is exactly String. For example, a
	 * stored Integer 5 is still removed, but null is returned.
	 */
	public static String removeVariable(final String varKey) {
		Object val = CommUtils.RemoveIctVariable(varKey);
		if(val == null || val.getClass() != String.class){
			val = null;
		}
		
		return (String) val;
	}
	
	/**
	 * Builds a PendingIntent with request code 1 around an empty Intent, passing the flags through
	 * unchanged.
	 */
	public PendingIntent getDefalutIntent(int flags){
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}
	
	/**
	 * Opens the URL with whatever app handles ACTION_VIEW. Any failure, such as a null URL or no
	 * matching app, is logged, and nothing is thrown to the caller.
	 */
	public static void openURL(final String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			getContext().startActivity(i);
		}
		catch(Throwable ex) {
			Log.e("openURL failed:", String.valueOf(url));
			ex.printStackTrace();
		}
	}
	
	/**
	 * Serialises changes to mLocation, mMapLocation, mLocationClient and
	 * mLocationUpdateCallerNumber made by the listener and by the start and stop methods.
	 */
	private static Object mLocationLock = new Object();
	/**
	 * Number of startUpdateLocation calls not yet matched by stopUpdateLocation. The client is
	 * stopped when this count falls to 0.
	 */
	private static int mLocationUpdateCallerNumber;
	/**
	 * An empty value means there is no fix yet or updates are stopped.
	 */
	static String mLocation = "";	// format: "latitude=***;longitude=***;extinfo=json_format_extend_info"
	private static AMapLocationClient mLocationClient = null;
    /**
     * Receives each AMap fix. A null location is ignored, and a non-zero error code is sent to
     * native code as "ERROR". A good fix is formatted and cached first, then sent to the map
     * listeners on this thread and to native code on the GL thread.
     */
    private static AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				if (location.getErrorCode() == 0) {
					synchronized (mLocationLock) {
						// For example, a fix at 31.2 and 121.5 gives
						// "latitude=31.2;longitude=121.5;extinfo={"time":"…",…}". The extinfo
						// values are quoted strings.
						mLocation = "latitude=" + String.valueOf(location.getLatitude())
								+ ";longitude=" + String.valueOf(location.getLongitude())
								+ ";extinfo={"
								+ "\"time\":\"" + String.valueOf(location.getTime()) + "\""
								+ ",\"altitude\":\"" + String.valueOf(location.getAltitude()) + "\""
								+ ",\"speed\":\"" + String.valueOf(location.getSpeed()) + "\""
								+ ",\"accuracy\":\"" + String.valueOf(location.getAccuracy()) + "\""
								+ ",\"address\":\"" + location.getAddress() + "\""
								+ "}";
						mMapLocation = mLocation;
					}
					// Iterates over a snapshot array, so listeners can add or remove themselves
					// during this loop.
					for (Cocos2dxMapLocationChangedListener l : getMapLocationChangedListeners())
						l.onMapLocationChanged(mMapLocation);
					// this callback invoked on non-Cocos GL thread, switch to Cocos GL thread 
					((Cocos2dxActivity)getContext()).runOnGLThread(new LocationChangedRunnable(this, mLocation));
				}
				else {
					((Cocos2dxActivity)getContext()).runOnGLThread(new LocationErrorRunnable(this));
				}
			}
		}
    };
    
	public static int getUpdateLocationCallerNumber() {
		synchronized(mLocationLock) {
			return mLocationUpdateCallerNumber;
		}
	}
	/**
	 * Handles three cases under the lock. With no running client, it clears the cache and starts a
	 * new client that fixes every 10 s with addresses. With a running client and a cached fix, it
	 * replays that fix at once to native code. Otherwise it only counts the caller, who gets the
	 * next fix. The method always returns 0.
	 */
	public static int startUpdateLocation() {
		synchronized(mLocationLock) {
			if (mLocationClient == null || !mLocationClient.isStarted()) {
				mLocation = "";
				mMapLocation = "";
				AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving); //低功耗
		    	mLocationOption.setNeedAddress(true); 	//逆地址
		    	mLocationOption.setOnceLocation(false);	//实时定位
		    	mLocationOption.setWifiActiveScan(true); //开启wifi主动扫描功能。
		    	mLocationOption.setMockEnable(false); //禁止GPS设备模拟功能
		    	mLocationOption.setInterval(10000); 	// 每10秒更新一次定位信息
		    	
		    	mLocationUpdateCallerNumber++;
				
	        	mLocationClient = new AMapLocationClient(getContext());
	        	mLocationClient.setLocationListener(mLocationListener);
	        	mLocationClient.setLocationOption(mLocationOption);
	        	mLocationClient.startLocation();
			}
			else if (mLocation != null && mLocation.length() > 0 && !mLocation.equalsIgnoreCase("ERROR")) {
				// The cached string is copied into a final local so the posted Runnable sends the
				// value as it was while the lock was held.
				mLocationUpdateCallerNumber++;
				final String locationStr = mLocation;
				((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JNIStub.LocationMgmtLocationChangedNtf(locationStr);
					}
				});
			}
			else {
				mLocationUpdateCallerNumber++;
			}
		}
		return 0;
	}
	/**
	 * Lowers the caller count, with a floor of 0. For example, two starts and one stop leave the
	 * count at 1 and the client running, and the second stop stops and destroys the client and
	 * clears both cached strings. Extra stops keep the count at 0. Always returns 0.
	 */
	public static int stopUpdateLocation() {
		synchronized(mLocationLock) {
			mLocationUpdateCallerNumber--;
			if (mLocationUpdateCallerNumber < 0)
				mLocationUpdateCallerNumber = 0;
			
			if (mLocationUpdateCallerNumber == 0 && mLocationClient != null) {
				mLocationClient.stopLocation();//停止定位
				mLocationClient.onDestroy();
	        	mLocationClient = null;
	        	mLocation = "";
	        	mMapLocation = "";
			}
		}
		return 0;
	}
	/**
	 * Returns the last formatted fix, or an empty string, without taking the lock.
	 */
	public static String getLocation() {
		return mLocation;
	}

	/**
	 * A rough longitude and latitude box, not a border test. For example, longitude 2.35 is below
	 * 72.004, so (48.85, 2.35) counts as outside.
	 */
	private static boolean outOfChinaWithCoordinate(double latitude, double longitude) {
		if (longitude < 72.004 || longitude > 137.8347) return true;
		if (latitude < 0.8293 || latitude > 55.8271) return true;
		return false;
	}
	
	/**
	 * Blocking HTTP GET with "lat,lng" in the query, so it must run off the main thread;
	 * ReverseGeocodeRunnable runs it on its own thread. It returns the first formatted_address
	 * when the response is HTTP 200 with status OK, and an empty string for any other result or
	 * error.
	 */
	static String reverseGeocodeGoogleMap(double latitude, double longitude) {
		final String GoogleMapAPIUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";

		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			String url = GoogleMapAPIUrl + latitude + "," + longitude + "&" + "sensor=false";

			HttpParams params = httpclient.getParams();
			// 5000 ms for both the connect timeout and the socket read timeout, so a stalled
			// request ends after about 5 s in each phase.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 5s
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); // 5s

			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				final InputStream is = response.getEntity().getContent();
				final BufferedReader in = new BufferedReader(new InputStreamReader(is));

				StringBuilder out = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					out.append(line);
				}

				in.close();
				is.close();

				JSONObject j = new JSONObject(out.toString());
				String status = j.getString("status");

				if ("OK".equalsIgnoreCase(status)) {
					String results = j.getString("results");
					JSONArray resultsArray = new JSONArray(results);
					int resultsArrayLength = resultsArray.length();
					for (int i = 0; i < resultsArrayLength; ++i) {
						JSONObject oneResult = resultsArray.getJSONObject(i);
						String formatted_address = oneResult.getString("formatted_address");
						if (formatted_address != null)
							return formatted_address;
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Closes the connection and any response stream left open.
			httpclient.getConnectionManager().shutdown();
		}
		
		return "";
	}
	
	/**
	 * Missing or unparsable coordinates default to NaN and return -1. "Google", or any vendor
	 * other than "AMap" with a point outside the box, uses the HTTP geocoder on a new thread.
	 * Everything else uses the AMap search with a 200 m radius. Returns 0 once a request starts;
	 * the answer comes later through LocationMgmtGeocodeReversedNtf.
	 */
	public static int reverseGeocode(final String coordinateStr, String mapVendor) {
		Map<String, String> map = Cocos2dxMapUtils.pickupValueMap(coordinateStr);

		double latitude = Cocos2dxMapUtils.toDoubleFromString(map.get("latitude"), Double.NaN);
		double longitude = Cocos2dxMapUtils.toDoubleFromString(map.get("longitude"), Double.NaN);
		if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
			return -1;
		}
		else if ("Google".equalsIgnoreCase(mapVendor) || (!"AMap".equalsIgnoreCase(mapVendor) && outOfChinaWithCoordinate(latitude, longitude))) {
			// use google map
			Thread t = new Thread(new ReverseGeocodeRunnable(latitude, longitude, coordinateStr), "reverseGeocodeGoogleMapThread");
			t.start();
		}
		else
		{
			// Needs onCreate to have run, because geocoderSearch is assigned there. The result
			// arrives in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200,
					GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
		
		return 0;
	}

	
	/**
	 * The coordinate string is rebuilt from the query point, so native code receives
	 * "latitude=…;longitude=…" rather than the caller's original string with any extra fields. The
	 * Google path, by contrast, echoes the original string.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		String coordinateStr = "";
		if (result != null && result.getRegeocodeQuery() != null) {
			double latitude = result.getRegeocodeQuery().getPoint().getLatitude();
			double longitude = result.getRegeocodeQuery().getPoint().getLongitude();
			coordinateStr = "latitude=" + String.valueOf(latitude) + ";longitude=" + String.valueOf(longitude);
		}
		String addressName;
		// Only rCode 1000 with a non-null formatted address counts as success. Every other outcome
		// sends "ERROR" as the address.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
			} else {
				addressName = "ERROR";
			}
		} else {
			addressName = "ERROR";
		}
		
		final String coordinate = coordinateStr;
		final String address = addressName;
		((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JNIStub.LocationMgmtGeocodeReversedNtf(coordinate, address);
			}
		});
		
	}

	/**
	 * Forward geocoding results are ignored; this class only issues reverse queries.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	private static GeocodeSearch geocoderSearch;
	/**
	 * Returns 1 for a 24-hour system clock and -1 otherwise, never 0.
	 */
	public static int is24HTime() {
		int retCode;
		if (DateFormat.is24HourFormat(getContext())) {
			retCode = 1;
		} else {
			retCode = -1;
		}
		return retCode;
	}
	/**
	 * Set by MonitorNetwork and unregistered in onDestroy.
	 */
	private BroadcastReceiver mNetworkStateReceiver = null;
	private static BluetoothMgr S_BluetoothMgr;
	
	/**
	 * Handler bound to the main looper; static helpers pass it to runOnUiThread.
	 */
	public Handler mHandler;
	
	private BluetoothMgr mBluetoothMgr = null;
	
	/**
	 * Reports every keyword as supported by returning 1.
	 */
	public static int canOpenSpecialURL(String urlKeyword) {
		return 1;
	}
	
	/**
	 * Only the exact string "WIFI" is handled: it opens the Wi-Fi settings and returns 0. Any
	 * other keyword, or a failure to start the activity, returns -1.
	 */
	public static int openSpecialURL(String urlKeyword) {
		try {
			if ("WIFI".equals(urlKeyword)) {
				getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				return 0;
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		return -1;
	}

	//ZBar
	static final int RequestCode_ZBar = 0;
	/**
	 * Opens the scanner activity for a result. onActivityResult passes the scanned code to native
	 * code through SetZBarResult.
	 */
	public static void startZBar(String argument) {
		final mslict context = (mslict) getContext();
		Intent intent = new Intent();
		intent.setClass(context,CameraTestActivity.class);
		context.startActivityForResult(intent, RequestCode_ZBar);
	}
	
	/**
	 * Created on the first EspTouchStartConfigTask call and reused after that.
	 */
	private MslIctEsptouchTask mEsptouchTask = null;
	
	/**
	 * "quit" lets the analytics SDK save its data and then ends the process. Any other argument
	 * only brings up the home screen and leaves the app running.
	 */
	public static void exitApp(String argument) {
		System.out.println("call System.exit(0) "+argument);
        if ("quit".equals(argument)){
        	MobclickAgent.onKillProcess(getContext());
        	System.exit(0);
        }
        else{
        	Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(intent);
        }
    }
	
	/**
	 * Request codes 0 to 3 select the flows: the scanner, then the avatar flow, where a gallery or
	 * camera result goes to cropPhoto and the crop result goes to native code as JPEG bytes. super
	 * is called for every code.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch(requestCode) { 
			case RequestCode_ZBar:
				String code = "";
				Log.d("data=",String.valueOf(data));
				if(data!=null){
					code = data.getStringExtra("Code");
				}
				// A missing extra or a cancelled scan becomes "", so native code always receives a
				// string.
				if(code==null){
					code = "";
				}
				Log.d("mark code",code);
				JNIStub.SetZBarResult(code);

				break; 
			// The picked image's URI is cropped into the fixed crop file on external storage.
			case RequestCode_UserAvatarGallery:
				if(resultCode == Activity.RESULT_OK){
					Uri cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_avatar_crop.jpg"));
					cropPhoto(data.getData(), cropUri);
				}
				break;
			// The camera wrote its picture to user_avatar.jpg through EXTRA_OUTPUT in OpenCamera,
			// so that file is the one cropped here.
			case RequestCode_UserAvatarCamera:
				if (resultCode == Activity.RESULT_OK) {
					File temp = new File(Environment.getExternalStorageDirectory() + "/user_avatar.jpg");
					Uri cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_avatar_crop.jpg"));
					cropPhoto(Uri.fromFile(temp), cropUri);
				}
				break;
			// A null result makes no callback at all. Otherwise a bitmap in the "data" extra is
			// used if present, and if not, the crop file is read.
			case RequestCode_UserAvatarCrop:
				if (data != null) {
					Bundle extras = data.getExtras();
					Bitmap bitmap = null;
					if(extras != null){
						bitmap = extras.getParcelable("data");
					}

					// This is the usual path when cropPhoto was given an output URI, because
					// "return-data" was false and the image is in the file. An empty or unreadable
					// file reports "Failed".
					if (bitmap == null) {	// use outputUri to return bitmap
						Uri cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_avatar_crop.jpg"));
						final byte[] byteArray = getBytesFromUri(cropUri);
						((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable(){
							@Override
							public void run() {
								if(byteArray!=null && byteArray.length>0)
									JNIStub.UserAvatarSelectionCB(true, byteArray,"");
								else
									JNIStub.UserAvatarSelectionCB(false, null, "Failed");
							}
						});
					}
					else {
						// An inline bitmap is encoded again as JPEG at quality 80 before it is
						// passed to native code.
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
						final byte[] byteArray = byteArrayOutputStream.toByteArray();

						((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable(){
							@Override
							public void run() {
								if(byteArray!=null && byteArray.length>0)
									JNIStub.UserAvatarSelectionCB(true, byteArray,"");
								else
									JNIStub.UserAvatarSelectionCB(false, null, "Failed");
							}
						});
					}
				}				
				break;
			default:
				break;

		}	 
		super.onActivityResult(requestCode, resultCode, data); 
	}

	/**
	 * Registers a NetworkChangeReceiver for connectivity changes. Its reports reach native code
	 * through SetNetworkChanged, and onDestroy unregisters it.
	 */
	public static void MonitorNetwork() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		final mslict context = (mslict) getContext();
		context.mNetworkStateReceiver = new NetworkChangeReceiver();
		context.registerReceiver(context.mNetworkStateReceiver, filter);
	}
	
	/**
	 * @return 返回应用程序包名，用于Androidmanifest.xml同示例，如"com.exaple.text";
	 * @throws Exception
	 */
	public static String getAppPkgName() throws Exception{
		return getContext().getPackageName();
	}
	
	/**
	 * @return 返回版本名，用与Androidmanifest.xml android:versionName同示例，如"1.0.0";
	 * @throws Exception
	 */
	public static String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getContext().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
		return packInfo.versionName;
	}
	
	/**
	 * @return 返回版本号，用与Androidmanifest.xml android:versionCode同示例，如"2";
	 * @throws Exception
	 */
	public static String getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getContext().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
		return Integer.toString(packInfo.versionCode);
	}
	
	/**
	 * @return 一个HaspMap, 包含 "pkgname",应用程序包名; "naversion",应用程序版本名; "nabuild",应用程序版本号;
	 */
	public static HashMap<String, String> getAppInformation() {
		// Any failure while reading package data returns null, never a partly filled map.
		try {
			HashMap<String, String> appInfo = new HashMap<String, String>();
			String pkgname = getAppPkgName();
			String naversion = getVersionName();
			String nabuild = getVersionCode();
			
			appInfo.put("pkgname", pkgname);
			appInfo.put("naversion", naversion);
			appInfo.put("nabuild", nabuild);
			
			return appInfo;
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * @return 返回应用程序名
	 */
	public static String getAppName() throws Exception {
		return getContext().getResources().getString(R.string.app_name);
	}
	/**
	 * Returns the current push registration id, which may be empty. If it is empty, a thread polls
	 * once per second for up to 99 tries and sends the first non-empty id to native code through
	 * SetNotiTokenReady, so callers must also wait for that notification.
	 */
	public static String getDeviceToken() throws Exception
	{
		PushAgent mPushAgent = PushAgent.getInstance(s_instance);
		String device_token = mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(device_token)) {
			// 若长时间获取不到token, 可以检查一下这些： 
			// 1. AndroidManifest.xml注册service是否与您本地的推送配置一致。
			// 2. 代码配置的app key ， log密钥与您本地的配置一致。
			// 3. 网络是否连接。
			new Thread() {
			    public void run() {
			    	for (int i=1; i<100; ++i) {
			    		try {
			    			String device_token = mPushAgent.getRegistrationId();
			    			if (!TextUtils.isEmpty(device_token)) {
			    				JNIStub.SetNotiTokenReady(device_token);
			    				break;
			    			}
			    			else {
			    				try {
									Thread.sleep(1000);
								} catch (Exception exp) {}
			    			}
			    		} catch (Exception e) {
			    			// Any exception from the push SDK ends polling without a notification.
			    			return;
			    		}
			    	}
			    }
			}.start();
		}
		return device_token;
	}
	
	/**
	 * @return 设备的型号 例如:MI2SC
	 * @throws Exception
	 */
	public static String getDeviceModel() throws Exception {
		return Build.MODEL;
    }
	
	/**
	 * @return Android系统版本号  例如:4.0.4
	 * @throws Exception
	 */
	public static String getAndroidVer() throws Exception {
        return Build.VERSION.RELEASE;
    }
	
	/**
	 * Computed once by getLangLocation and cached, so later locale changes are not seen.
	 */
	private static String mLocationLang = null; 
	/**
	 * @return 返回语言地域 如:en_US;zh_CN
	 */
	public static String getLangLocation() {
		// A locale with no country gives a trailing underscore, for example "en_".
		if( mLocationLang == null){
			mLocationLang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		}
		return mLocationLang;
	}
	
    /**
	 * @return 返回当前链接的网络类型 ReachableViaWWAN、ReachableViaWiFi、NotReachable、Unkonw
	 */
	public static String getConnectedType() {
		// 获取手机的连接服务管理器，这里是连接管理器类
		Context context = getContext();
		// A null context, or no available active network, falls through to "NotReachable".
		if(context != null){
			ConnectivityManager mConnectivityManager;
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				int status = mNetworkInfo.getType();
				switch (status) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					return "ReachableViaWWAN";
				case ConnectivityManager.TYPE_WIFI:
					return "ReachableViaWiFi";
				default:
					return "Unkonw";
				}
			}
		}
		
		return "NotReachable";
	}

	/**
	 * Strips exactly one pair of surrounding double quotes: "\"Home\"" becomes "Home". Null, a
	 * single quote character or an unquoted string is returned unchanged.
	 */
	static String cutQuotation(String str){
		if(str != null && str.length()>=2 && str.charAt(0) == '"' && str.charAt(str.length()-1) == '"'){
			return str.substring(1, str.length()-1);
		}
		
		return str;
	}

	/**
	 * Appends the key and then the value as two entries, so the list alternates keys and values. A
	 * null key or value skips both entries, which keeps that order. For example, ("rssi", -55)
	 * adds "rssi" and "-55".
	 */
	static void addKVToList(List<String> list, String K, Object V){
		if(list == null || K == null || V ==null)
			return;
		list.add(K);
		list.add(String.valueOf(V));
	}
	
	/**
	 * @return 返回距离当前连接的WIFI服务
	 * 返回一个字符串数组 格式为 
	 * ssid:名称
	 * bssid: 连接的ap地址
	 * ipaddr: ip地址
	 * macaddr: mac地址
	 * networkid: 网络id
	 * linkspeed: 链接速率
	 * rssi: 信号强度
	 */
	public static String[] getWIFIService() {
		// Returns the Wi-Fi details as a flat array of alternating keys and values. It returns
		// null when the context is null or anything throws.
		try{
			Context context = getContext();
			if(context != null){
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				List<String> list = new ArrayList<String>();
				addKVToList(list, "ssid", cutQuotation(wifiInfo.getSSID()));
				addKVToList(list, "bssid", cutQuotation(wifiInfo.getBSSID()));
				// getIpAddress is an int, so the value is its decimal text, not a dotted address.
				addKVToList(list, "ipaddr", wifiInfo.getIpAddress());
				addKVToList(list, "macaddr", cutQuotation(wifiInfo.getMacAddress()));
				addKVToList(list, "networkid", wifiInfo.getNetworkId());
				addKVToList(list, "linkspeed", wifiInfo.getLinkSpeed());
				addKVToList(list, "rssi", wifiInfo.getRssi());
				Log.d("getWIFIService() return:", list.toString());
				
				return list.toArray(new String[0]);
			}
		}
		catch(Throwable e){
			// ERROR
			Log.d("getWIFIService exception:",e.toString());
		}
		
		return null;
	}
	
	/**
	 * @return 扫描距离机器的周围wifi热点
	 * 返回一个字符串数组 格式为 
	 * <wifi名称>, "bssid=...,capabilities=...,frequency=...,level=..."
	 */
	public static String[] scanWifiList() {
        // Returns SSID entries each followed by a detail string. getScanResults gives the results
        // the system already holds, because the scan started here completes asynchronously. A
        // refused scan gives an empty array, and a null context gives null.
        Context context = getContext();
        if(context != null){
        	List<String> ret = new ArrayList<String>();
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        try{
				// Only Error is caught here; an Exception thrown by startScan or getScanResults
				// reaches the caller.
				if(wifiManager.startScan()){	// may throw Error if lose permission "ACCESS_WIFI_STATE","CHANGE_WIFI_STATE".
			        List<ScanResult> scanList = wifiManager.getScanResults();
			        if (scanList != null) {
			        	for (int i = 0; i < scanList.size(); i++) {
			        		ScanResult one = scanList.get(i);
			        		ret.add(one.SSID);
			        		// For example, a 2.4 GHz network might add
			        		// "bssid=…,capabilities=[WPA2-PSK-CCMP],frequency=2412,level=-60".
			        		ret.add(String.format("bssid=%s,capabilities=%s,frequency=%d,level=%d", one.BSSID, one.capabilities, one.frequency, one.level));
			        	}
			        }
				}
	        }
	        catch(Error err){
	        	err.printStackTrace(System.err);
	        }
	        return ret.toArray(new String[0]);
        }
        
        return null;
    }
	
	/**
	 * 调智能拨号
	 */
	public static void dailup(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
		// null number does nothing.
		if (phoneNum != null) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + phoneNum);
			intent.setData(data);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * The id is computed lazily, with the check repeated inside the class lock. It tries the
	 * hashed ANDROID_ID first, then the hashed telephony device id, then a random UUID kept in
	 * shared preferences. If any step throws, uuid stays null, null is returned, and the next call
	 * tries again.
	 */
	public static String getUDID() {
		if(uuid != null){
			return uuid;
		}
		
		synchronized (mslict.class) {
			if(uuid == null){
				final String androidId = "9774d56d682e549c";
				String id = null;
				
				if(uuid == null){
					try{
						id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
						// A null ANDROID_ID, or one equal to the fixed constant androidId, is not
						// used; the telephony device id is tried instead.
						if(id == null || androidId.equals(id)){
							String deviceId = ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
							if(deviceId != null) {
								// nameUUIDFromBytes is deterministic, so the same device id always
								// yields the same UUID.
								uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
							}else{
								SharedPreferences prefs = getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
								uuid = prefs.getString(PREFS_DEVICE_ID, null);
								
								// The random UUID is created only once and saved with commit, so
								// later calls on this install read the same value back.
								if(uuid == null){
									uuid = UUID.randomUUID().toString();
									prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
								}
							}
						}
						else{
							uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
			}
		}
			
		return uuid;
	}
	
	/**
	 * The notification bar is refreshed only when the window loses focus.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(s_NotificationBar != null){
        	if(!hasFocus)
        		s_NotificationBar.Refresh();
        }
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * 通过URI 获取文件的绝对路径
	 * @param context 上下文
	 * @param uri
	 * @return 文件的绝对路径
	 */
	private static String getFilePathByContentResolver(Context context, Uri uri) {
		// Returns the file path from the DATA column of the single row. A null URI returns null, a
		// null cursor throws IllegalArgumentException, and any row count other than 1 gives null.
		// The cursor is always closed.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
				filePath = null;
			} else {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}
	
	/**
	 * Decodes the bytes and lets MediaStore store the image with an empty title and description.
	 * It then resolves the file path and inserts a row with that path and the current time. The
	 * result is false if decoding, storing or path lookup fails.
	 */
	private static boolean addBitmapToAlbum_simple(byte[] buf, int off, int len) {
		Context context = getContext();
		boolean result = false;
		
		Bitmap bm = BitmapFactory.decodeByteArray(buf, off, len);
		if (bm != null) {
			String storePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "", "");
			if (storePath != null) {
				String picPath = getFilePathByContentResolver(context, Uri.parse(storePath));
				if (picPath != null) {
					ContentResolver contentResolver = context.getContentResolver();
					ContentValues values = new ContentValues(4);
					values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
					values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					values.put(MediaStore.Images.ImageColumns.DATA, picPath);
			
					contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					
					result = true;
				}
				else 
					result = false;
			}
			else
				result = false;
		}
		else
			result = false;
		
		return result;
	}
	
	
	
    /**
     * Writes the image as a timestamped JPEG into a fixed subfolder of DCIM, or of Pictures when
     * DCIM is missing. Without either folder, or if the subfolder cannot be created, it falls back
     * to addBitmapToAlbum_simple. The file is then registered with MediaStore and scanned.
     */
    public static boolean addBitmapToAlbum(byte[] buf, int off, int len) {
		File rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
		if (!rootPath.exists()) {
			rootPath = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							.getAbsolutePath());
		}
		
		if (!rootPath.exists())
			return addBitmapToAlbum_simple(buf, off, len);
		
		File path = new File(rootPath, "Kestrel");
		if (!path.exists()) {
			Log.i("create dir", path.toString());
			if (!path.mkdir()) {
				return addBitmapToAlbum_simple(buf, off, len);
			}
		}
		String name = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
		File file = new File(path, name);
		boolean success = false;
		FileOutputStream fout = null;
		try {
			Bitmap bm = BitmapFactory.decodeByteArray(buf, off, len);
			// Undecodable bytes return false before any file is created.
			if (bm ==  null)
				return false;
			fout = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			// fout is set to null after a successful close, so the finally block closes the stream
			// only when an exception left it open.
			fout.close();			
			fout = null;
			success = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			Log.i("Exception", e.toString());
		}
		finally {
			if (fout != null)
				try {
					fout.close();
				} 
				catch (Exception e) {
				}			
		}

		if (!success)
			return false;

		String picPath = file.getPath();
		if (picPath == null)
			return false;
		Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues(4);
		long ts = System.currentTimeMillis();
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, ts);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		values.put(MediaStore.Images.ImageColumns.DATA, picPath);
		// DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, so ts
		// is divided by 1000; for example, 5000 ms gives 5.
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, ts/1000);
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, ts/1000);
		
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// The scan is only requested; the method returns true without waiting for it to finish.
		MediaScannerConnection.scanFile(
				context, 
				new String[] {picPath}, 
				null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				}
		);
		
		return true;
	}
	
	/**
	 * Copies the video in 1 KB chunks into a timestamped .mp4 in a fixed subfolder of DCIM or
	 * Movies, then registers and scans the copy. Unlike the bitmap case there is no fallback, so
	 * missing folders give false. The source file is left in place.
	 */
	public static boolean addVideoToAlbum(String fn) {
		File tmpFile = new File(fn);
		if (!tmpFile.exists())
			return false;
		File rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
		if (!rootPath.exists()) {
			rootPath = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
							.getAbsolutePath());
		}
		if (!rootPath.exists())
			return false;
		File path = new File(rootPath, "Kestrel");
		if (!path.exists()) {
			Log.i("create dir", path.toString());
			if (!path.mkdir())
				return false;
		}
		
		String name = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".mp4";
		File destFile = new File(path, name);
		boolean success = false;
		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(tmpFile);
			fout = new FileOutputStream(destFile);
			// Copies with a fixed 1 KB buffer until read returns -1, so any file size works
			// without loading it all into memory.
			byte[] buffer = new byte[1024];
			int len;
			while((len = fin.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
			}
			fout.flush();
			fout.close();			
			fout = null;
			fin.close();
			fin = null;
			success = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
			Log.i("Exception", e.toString());
		}
		finally {
			if (fout != null)
				try {
					fout.close();
				} 
				catch (Exception e) {
				}			
			if (fin != null)
				try {
					fin.close();
				} 
				catch (Exception e) {
				}			
		}

		if (!success)
			return false;

		String videoPath = destFile.getPath();      //获取全路径
		if (videoPath == null)
			return false;
		Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		long ts = System.currentTimeMillis();
		values.put(MediaStore.Video.Media.TITLE, destFile.getName());	//设置文件名
		values.put(MediaStore.Video.Media.DISPLAY_NAME, destFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATE_TAKEN, ts);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, ts/1000);
		values.put(MediaStore.MediaColumns.DATE_ADDED, ts/1000);
		values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath());    //设置路径
		values.put(MediaStore.MediaColumns.SIZE, destFile.length());

		contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

		MediaScannerConnection.scanFile(
				context, 
				new String[] {videoPath}, 
				null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				}
		);
		
		return true;
	}
	
	
	/**
	 * Shares through the system chooser. The image is attached only when imagePath names an
	 * existing regular file, with its MIME type from MIMETypeDefs; otherwise the share is plain
	 * text. An empty title becomes a fixed default.
	 */
	public static void shareSocialContent(String title, String text, String imagePath, String contentUrl) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imagePath == null || imagePath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imagePath);
			if (f != null && f.exists() && f.isFile()) {
				String type = MIMETypeDefs.getMIMEType(f);
				intent.setType(type);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			} else {
				intent.setType("text/plain"); // 纯文本
			}
		}

		if (title == null || title.length() == 0) {
			title = "Kestrel";
		}

		// The body is the text, then CRLF, then the URL; for example, text "Hi" and URL "u" give
		// "Hi\r\nu".
		StringBuilder contentSB = new StringBuilder();
		if (text != null && text.length() > 0) {
			contentSB.append(text).append("\r\n");
		}

		if (contentUrl != null && contentUrl.length() > 0) {
			contentSB.append(contentUrl);
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, contentSB.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		getContext().startActivity(Intent.createChooser(intent, title));
	}
	
	/**
	 * Returns the DNS servers of the active network, but only when the connected Wi-Fi SSID
	 * matches a saved configuration. Otherwise, or on any Throwable, it returns null.
	 */
	@SuppressWarnings({ "deprecation" })
	public static String[] getDnsServers() {
        try {
			Context context = getContext();
			if(context != null){
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null && wifiInfo.getMacAddress() != null && wifiInfo.getSSID() != null && wifiInfo.getSSID() != ""){
				    
					String ssid = cutQuotation(wifiInfo.getSSID());
					WifiConfiguration wifiConf = null;
				    List<WifiConfiguration> allConf = wifiManager.getConfiguredNetworks();
				    if(allConf != null){
				    	for(WifiConfiguration oneConfig : allConf) {
				    		// Saved configurations keep the SSID in quotes, so quotes are added
				    		// back to the stripped name; for example, Home is compared with
				    		// "\"Home\"".
				    		if(oneConfig.SSID.equals("\"" + ssid + "\"")){
				    			wifiConf = oneConfig;
				    			break;
				    		}
				    	}
				    }
				    
				    if(wifiConf != null){
				    	// the DNS list of the active network's link properties
				    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						// getActiveNetwork needs API 23; on older systems the resulting error is
						// caught below and null is returned.
						List<InetAddress> mDnses = cm.getLinkProperties(cm.getActiveNetwork()).getDnsServers();
						List<String> dnsList = new ArrayList<String>();
						for(int i = 0; i < mDnses.size(); ++i) {
							dnsList.add(mDnses.get(i).getHostAddress());
						}
						return dnsList.toArray(new String[0]);
				    }
				}
			}
		} catch (Throwable e) {
			// ERROR
			Log.d("getDnsServers exception:",e.toString());
		}
		
		return null;
	}
	
	/**
	 * Binds to MslIctService, creating it if needed, and passes jsonStr once connected, then
	 * unbinds. It returns 0 at once, before the call is made. The context must be a mslict
	 * instance.
	 */
	public static int doHttpAjaxCallInService( String jsonStr ) 
	{
		System.out.println( "in java:doHttpAjaxCall() " + jsonStr );
		final mslict context = (mslict) getContext();
		final List<ServiceConnection> scList = new ArrayList<ServiceConnection>();
		ServiceConnection sc = new ServiceConnection() {  
	        public void onServiceConnected(ComponentName className,  
	                IBinder service) {  
	        	MslIctService.HttpAjaxCallServiceIntf callService = (MslIctService.HttpAjaxCallServiceIntf)service;
	        	callService.httpAjaxCall(jsonStr);
	        	
	        	// scList holds this connection so the callback can unbind it once the request has
	        	// been handed over.
	        	if(scList.size() > 0){ 
	        		context.unbindService(scList.get(0)); 
				}
	        }
	        
	        public void onServiceDisconnected(ComponentName className) {  
	        }
	    };
	    
	    scList.add(sc);
	    
		Intent bindIntent = new Intent(context,MslIctService.class);  
		// BIND_AUTO_CREATE creates the service if it is not already running.
		context.bindService(bindIntent, sc, BIND_AUTO_CREATE); 

		return 0;
	}	
	
	public static String getDbgFilePath(String type)
	{
		return CommUtils.GetGlobalLogFilePath();
	}
	
	/**
	 * Null below API 18 or before onCreate has run.
	 */
	public static BluetoothMgr getBluetoothMgr(){
		return S_BluetoothMgr;
	}
	
	public static Object getBluetoothMgrObj()
	{
		return S_BluetoothMgr;
	}
	
	public static OpenDevCfg getOpenDevCfg(){
		return S_OpenDevCfg;
	}
	
	/**
	 * Same bind, call and unbind pattern as doHttpAjaxCallInService: playback starts
	 * asynchronously after the service connects, and 0 is returned at once.
	 */
	public static int playBackgroundSound(final String soundFile, final int numberOfLoops) {
		final mslict context = (mslict) getContext();
		final List<ServiceConnection> scList = new ArrayList<ServiceConnection>();
		ServiceConnection sc = new ServiceConnection() {  
	        public void onServiceConnected(ComponentName className,  
	                IBinder service) {  
	        	MslIctService.SoundServiceIntf soundService = (MslIctService.SoundServiceIntf)service;
	        	soundService.playBackgroundSound(soundFile, numberOfLoops);
	        	
	        	if(scList.size() > 0) 
	        		context.unbindService(scList.get(0)); 
	        }
	        
	        public void onServiceDisconnected(ComponentName className) {  
	        }
	    };
	    
	    scList.add(sc);
	    
		Intent bindIntent = new Intent(context, MslIctService.class);  
		context.bindService(bindIntent, sc, Context.BIND_AUTO_CREATE); 
		
		return 0;
	}
	
	/**
	 * Stops playback through the same short-lived binding; 0 only means the bind was requested.
	 */
	public static int stopPlayBackgroundSound() {
		final mslict context = (mslict) getContext();
		final List<ServiceConnection> scList = new ArrayList<ServiceConnection>();
		ServiceConnection sc = new ServiceConnection() {  
	        public void onServiceConnected(ComponentName className,  
	                IBinder service) {  
	        	MslIctService.SoundServiceIntf soundService = (MslIctService.SoundServiceIntf)service;
	        	soundService.stopPlayBackgroundSound();
	        	
	        	if(scList.size() > 0) 
	        		context.unbindService(scList.get(0)); 
	        }
	        
	        public void onServiceDisconnected(ComponentName className) {  
	        }
	    };
	    
	    scList.add(sc);
	    
		Intent bindIntent = new Intent(context, MslIctService.class);  
		context.bindService(bindIntent, sc, Context.BIND_AUTO_CREATE); 
		
		return 0;
	}
	
	/**
	 * Cancels any current vibration, then vibrates. -1 means 10 minutes (600000 ms), any other
	 * value of 0 or below means 1 s, and a positive value is used as milliseconds, so 300 vibrates
	 * for 300 ms. Returns 0, or -1 when there is no vibrator or it throws.
	 */
	public static int playVibration(int numberOfLoops) {
		//  need "android.permission.VIBRATE"
		int retCode = -1;
		Vibrator vib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			try {
				vib.cancel();
				if (numberOfLoops == -1)
					vib.vibrate(10 * 60 * 1000);
				else if (numberOfLoops <= 0)
					vib.vibrate(1000);
				else
					vib.vibrate(numberOfLoops);			
				retCode = 0;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		
		return retCode;
	}
	
	public static int stopPlayVibration() {
		int retCode = -1;
		Vibrator vib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			try {
				vib.cancel();
				retCode = 0;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return retCode;
	}
	
	/**
	 * Filled in once in onCreate; empty before then.
	 */
	private static String mCurrModelType = "";
	public static String getCurrentModelType() {
		return mCurrModelType;
	}
	
	/**
	 * On 4.4 and later, the change is made on the UI thread: style 2 sets fullscreen, any other
	 * style clears it, and drawing past the screen edges is always enabled. Older systems do
	 * nothing. Always returns 0.
	 */
	public static int setStatusBarStyle(final int style) // 4.4+
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final mslict mslictInst = (mslict) getContext();
			runOnUiThread(mslictInst.mHandler, new Runnable() {
				public void run() {
					final Window window = mslictInst.getWindow();
					final WindowManager.LayoutParams p = window.getAttributes();
					if (style == 2)
						p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					else
						p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					window.setAttributes(p);
					window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
			});
		}
		
		return 0;
	}
	
	/**
	 * Posts a notification with default sound that opens this activity when tapped. Its title
	 * comes from "body" and its text from "action". The notification id is the title's hashCode,
	 * so a second notification with the same title replaces the first. "body" must be present, or
	 * hashCode throws.
	 */
	@SuppressWarnings("deprecation")
	public static int sendLocalNotification(final HashMap notiArg) {
		final mslict mslictInst = (mslict) getContext();
		final NotificationManager nm = (NotificationManager) mslictInst.getSystemService(Context.NOTIFICATION_SERVICE);
		final String title = (String) notiArg.get("body");
		final String content = (String) notiArg.get("action");
		final Intent intent = new Intent(mslictInst, mslict.class);
		final PendingIntent pi = PendingIntent.getActivity(mslictInst, 0, intent, 0);
		final Notification noti = new Notification.Builder(mslictInst).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(content).setContentIntent(pi).build();
		noti.defaults = Notification.DEFAULT_SOUND;
		nm.notify(title.hashCode(), noti);

		return 0;
	}

	/**
	 * Creates the ESP-Touch task on first use and returns StartConfigTask's result.
	 */
	public static int EspTouchStartConfigTask(final HashMap params) {
		final mslict mslictInst = (mslict) getContext();
		if (mslictInst.mEsptouchTask == null)
			mslictInst.mEsptouchTask = new MslIctEsptouchTask(mslictInst);
		
		return mslictInst.mEsptouchTask.StartConfigTask(params);
	}
	
	/**
	 * Returns -1 if no task was ever started, otherwise CancelConfigTask's result.
	 */
	public static int EspTouchCancelConfigTask() {
		final mslict mslictInst = (mslict) getContext();
		return (mslictInst.mEsptouchTask == null) ? -1 : mslictInst.mEsptouchTask.CancelConfigTask();
	}
	
	public static final boolean isMainThread() {
	    return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * Runs the action at once when already on the main thread, otherwise posts it. Callers
	 * therefore cannot assume the action has finished when this returns.
	 */
	public static final void runOnUiThread(final Handler handler, final Runnable action) {
	    if(!isMainThread()) {
	    	handler.post(action);
	    }
	    else {
	    	action.run();
	    }
	}
	
	private static mslict s_instance;

	
	/**
	 * Mirror of mLocation for the Cocos map provider interface, updated and cleared together with
	 * it.
	 */
	static String mMapLocation = "";
	/**
	 * Guarded by synchronising on the list itself.
	 */
	static private ArrayList<Cocos2dxMapLocationChangedListener> mMapLocationChangedListeners = new ArrayList<Cocos2dxMapLocationChangedListener>();


	/**
	 * Returns a copy so callers can iterate without holding the lock.
	 */
	static Cocos2dxMapLocationChangedListener[] getMapLocationChangedListeners() {
		synchronized(mMapLocationChangedListeners) {
			return mMapLocationChangedListeners.toArray(new Cocos2dxMapLocationChangedListener[0]);
		}
	}
	
	@Override
	public void addMapLocationChangedListener(Cocos2dxMapLocationChangedListener l) {
		// Null and duplicate listeners are ignored.
		if (l != null) {
			synchronized(mMapLocationChangedListeners) {
				if (!mMapLocationChangedListeners.contains(l)) {
					mMapLocationChangedListeners.add(l);
				}
			}
		}
	}
	@Override
	public void removeMapLocationChangedListener(Cocos2dxMapLocationChangedListener l) {
		if (l != null) {
			synchronized(mMapLocationChangedListeners) {
				if (mMapLocationChangedListeners.contains(l)) {
					mMapLocationChangedListeners.remove(l);
				}
			}
		}
	}
	@Override
	public String getCurrentMapLocation() {
		return mMapLocation;
	}
	/**
	 * The map provider start and stop calls share the same caller count as startUpdateLocation and
	 * stopUpdateLocation.
	 */
	@Override
	public int startUpdateMapLocation() {
		return startUpdateLocation();
	}
	@Override
	public int stopUpdateMapLocation() {
		return stopUpdateLocation();
	}
	
	/**
	 * Starts the download on the UI thread and returns 0 without waiting for it.
	 */
	public static int updateAPK(final String url, final String message) {

		final mslict mslictInst = (mslict) getContext();
		
		runOnUiThread(mslictInst.mHandler, new Runnable() {
			public void run() {
				new UpdateAPK().downLoadApk(url, message);
			}
		});
		
		return 0;
	}
	
	/**
	 * Scales to exactly width by height, ignoring aspect ratio; for example, 800×600 to 256×256
	 * uses factors 0.32 and about 0.427. The result is encoded as JPEG at quality 90. Any failure,
	 * such as undecodable bytes or a zero size, returns null.
	 */
	public static byte[] resizeImage(final byte[] img, final int width, final int height) {
		byte[] ret = null;
		try {
			Bitmap oldimg = BitmapFactory.decodeByteArray(img, 0, img.length);
			float oldWid = oldimg.getWidth();
			float oldHgt = oldimg.getHeight();
			
			Matrix matrix = new Matrix();
			matrix.postScale((float) width / oldWid, (float) height / oldHgt); // 长和宽放大缩小的比例
			Bitmap resizeBmp = Bitmap.createBitmap(oldimg, 0, 0, (int) oldWid, (int) oldHgt, matrix, true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resizeBmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);// 100表示不压缩
			baos.flush();
			ret = baos.toByteArray();
			baos.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Thin wrapper over the XFMgr singleton, as are the calls below; each returns XFMgr's boolean
	 * unchanged.
	 */
	public static boolean startXFSpeechUnderstand(final HashMap args) {
		return XFMgr.instance().startSpeechUnderstand();
	}
	public static boolean stopXFSpeechUnderstand() {
		return XFMgr.instance().stopSpeechUnderstand();
	}
	public static boolean cancelXFSpeechUnderstand() {
		return XFMgr.instance().cancelSpeechUnderstand();
	}
	public static boolean startXFTextUnderstand(String text) {
		return XFMgr.instance().startTextUnderstand(text);
	}
	public static boolean cancelXFTextUnderstand() {
		return XFMgr.instance().cancelTextUnderstand();
	}

	public static boolean startSpeaking(String text) {
		return XFMgr.instance().startSpeaking(text);
	}
	public static boolean stopSpeaking() {
		return XFMgr.instance().stopSpeaking();
	}
	
	
	/**
	 * These codes are distinct from RequestCode_ZBar (0), so onActivityResult can tell the flows
	 * apart.
	 */
	static final int RequestCode_UserAvatarGallery = 1;
	static final int RequestCode_UserAvatarCamera = 2;
	static final int RequestCode_UserAvatarCrop = 3;
	/**
	 * Set by OpenCamera or OpenAlbum and read by cropPhoto as the square output size in pixels.
	 */
	static int userAvatarScaledSize = 256;

	public static String retrieveUserData(String key) {
		return PersistentMgr.instance().getStringConfig(key);
	}
	
	public static void saveUserData(String key, String val) {
		// A null key is ignored, but a null value is still saved.
		if (key != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(key, val);
			PersistentMgr.instance().saveConfigs(map);
		}
	}
	
	public static void OpenCamera(int scaledSize) {
		// Sizes of 0 or below, or above 1028, fall back to 256: 2048 becomes 256, while 512 stays
		// 512.
		userAvatarScaledSize = (scaledSize <= 0 || scaledSize > 1028) ? 256 : scaledSize;
		final mslict context = (mslict) getContext();
		runOnUiThread(context.mHandler, new Runnable() {
			public void run() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture to this file, which the camera case in
				// onActivityResult then crops.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_avatar.jpg")));
				context.startActivityForResult(intent, RequestCode_UserAvatarCamera);
			}
		});
	}
	
	public static void OpenAlbum(int scaledSize) {
		userAvatarScaledSize = (scaledSize <= 0 || scaledSize > 1028) ? 256 : scaledSize;
		final mslict context = (mslict) getContext();
		runOnUiThread(context.mHandler, new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				context.startActivityForResult(intent, RequestCode_UserAvatarGallery);				
			}
		});
	}
	
	/**
	 * Asks the system crop activity for a 1:1 JPEG of userAvatarScaledSize pixels per side. With
	 * an output URI the image goes to that file; otherwise it comes back as a bitmap in the result
	 * extras.
	 */
	static void cropPhoto(Uri uri, Uri outputUri) {
		final mslict context = (mslict) getContext();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", userAvatarScaledSize);
		intent.putExtra("outputY", userAvatarScaledSize);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); 
		if (outputUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.putExtra("return-data", false);
		} else {
			intent.putExtra("return-data", true);
		}
		context.startActivityForResult(intent, RequestCode_UserAvatarCrop);
	}
	
	/**
	 * Returns null if MediaStore cannot load the image.
	 */
	static Bitmap getBitmapFromUri(Uri uri) {
		final mslict context = (mslict) getContext();
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		}
		catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Reads the whole stream into memory in 1 KB reads. Any failure, including a stream that
	 * cannot be opened, returns null.
	 */
	static byte[] getBytesFromUri(Uri uri) {
		final mslict context = (mslict) getContext();
		try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
 
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
 
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shows a dialog that ignores touches outside it. The builder is set up on the calling thread,
	 * and the dialog is created and shown on the UI thread. A missing button text leaves that
	 * button out, and clicks reach the Lua callback under cbkey with 1 for the positive button and
	 * 2 for the negative one. Returns true before the dialog appears.
	 */
	public static boolean alertDialog(HashMap args) {
		String title   = (String) args.get("title");
		String message = (String) args.get("message");
		String b1 = (String) args.get("button1");
		String b2 = (String) args.get("button2");
		String cbkey = (String) args.get("cbkey");
		AlertDialog.Builder builder = new AlertDialog.Builder(getMslIctInstance()); 
		if (title != null)
			builder.setTitle(title); 
		if (message != null)
			builder.setMessage(message); 
		if (b1 != null)
			builder.setPositiveButton(b1, new PositiveClickListener(cbkey)); 
		if (b2 != null)
			builder.setNegativeButton(b2, new NegativeClickListener(cbkey)); 
		
		final mslict mslictInst = (mslict) getContext();
		runOnUiThread(mslictInst.mHandler, new Runnable() {
		        @Override
		        public void run() {
					AlertDialog dlg = builder.create();
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
		        }
		});
		
		return true;
	}
	
	/**
	 * Converts each value to uppercase pinyin with tone numbers and no separator; for example,
	 * "中国" becomes "ZHONG1GUO2". Keys stay the same, and a value whose conversion throws is left
	 * out of the result.
	 */
	public static HashMap<String, String> hanziToPinyin(HashMap<String, String> args) {
		HashMap<String, String> newMap = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> it = args.entrySet().iterator();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			try {
			    String pinyinName = PinyinHelper.toHanyuPinyinString(value,format, "");
			    newMap.put(key, pinyinName);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		return newMap;
	}
}
