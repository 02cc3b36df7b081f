/*
 * Keeps an ongoing Android notification that shows up to three smart-home items fetched from a
 * server, and lets the user run a scene or toggle a switch from it. SetLoginInfo drives the
 * lifecycle. A map with a "uid" registers the button receiver, starts a ten-minute refresh thread
 * and refreshes at once; null unregisters the receiver, stops the thread and shows the logged-out
 * bar. Refresh sends a query.QueryWidget request, parseJSONResult turns the reply into BoxBase
 * items kept in _moList, and refresSubViews rebuilds the RemoteViews on the UI thread and posts
 * them under one fixed notification id. Button presses come back as broadcasts carrying a
 * per-instance token; the receiver looks the item up in _moList, sends an EpCmd request and
 * refreshes when it answers.
 */
package com.calvoria.mslict.notibar;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.calvoria.TianRuiLifeSmart.R;
import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.mslict;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 使用RemoteViews界面显示到提示条上
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationBar extends RemoteViews {
	// notification上的按钮点击intent
	private final static String ACTION_BUTTON_STYLE_1 = "Broadcast_item1";
	private final static String ACTION_BUTTON_STYLE_2 = "Broadcast_item2";
	/**
	 * The three actions match the three item slots: the item at list position n uses
	 * ACTION_BUTTON_ID[n], and parseJSONResult caps the list at three, so n never exceeds 2.
	 */
	private final static String ACTION_BUTTON_STYLE_3 = "Broadcast_item3";
	// notification上的按钮控件数组
	private final static String[] ACTION_BUTTON_ID = { ACTION_BUTTON_STYLE_1, ACTION_BUTTON_STYLE_2, ACTION_BUTTON_STYLE_3 };
	// 按钮点击intent附带的随机令牌，接收时校验
	private final static String EXTRA_CLICK_TOKEN = "token";
	/**
	 * Each instance draws its own token at construction, so broadcasts built by another instance
	 * carry a different token and the receiver drops them.
	 */
	private final String _clickToken = newClickToken();

	private static String newClickToken() {
		// Sixteen random bytes become a 32-character lowercase hex string; b & 0xff yields the
		// unsigned value 0 to 255, so every byte prints as exactly two digits, e.g. -1 becomes ff.
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * Fixed id, so every notify call replaces the previous bar and cancel removes it.
	 */
	private static int notifyID = 126;
	/**
	 * Static, so the login map is shared by all instances and read by the refresh thread and
	 * button handlers without locking.
	 */
	private static HashMap<String, Object> _loginInfos;
	/**
	 * Static and set only by doCancelNotification, cleared again by InitializeNoticationBar; while
	 * true, Refresh does nothing.
	 */
	private static Boolean hasDestroy = false;
	
	// 检测通知栏是否显示
	public static Boolean checkforshow(HashMap<String, Object> infos) {
		Boolean show = true;
		// Both "OEMAPP" and "show" must be present: get returns null for a missing key and the
		// equals call then throws. Below Jelly Bean (API 16) the bar is never shown, matching the
		// class's target level and the bigContentView it sets.
		if (infos.get("OEMAPP").equals("Y") || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			show = false;
		// 总开关
		if (infos.get("show").equals("N"))
			show = false;
		return show;
	}

	// 通知bar的上下文，即MSlict
	private final Context mslictInst = mslict.getContext();
	/**
	 * Created once per bar; start and stop only toggle the loop flag and the thread it runs on.
	 */
	private ThreadRefreshUI _thrRefreshUI = new ThreadRefreshUI(this); // 启动定时刷新
	/**
	 * Non-null exactly while the receiver is registered, which guards against registering twice or
	 * unregistering a receiver that is not registered.
	 */
	private ButtonBroadcastReceiver _bReceiver;

	/**
	 * Replaced by each successful query; button clicks look items up here by id, so a click
	 * resolves against the most recent list.
	 */
	private ArrayList<BoxBase> _moList = null; // box对象列表
	/**
	 * Rebuilt from scratch on every refresh and used as both the content and the expanded view.
	 */
	private RemoteViews _mRemoteView = null; // 缓存的通知栏主视图
	/**
	 * Keyed by cls and never cleared, so each cls icon is loaded and greyed once for the life of
	 * the bar.
	 */
	private HashMap<String, Bitmap> _mBitmaps = new HashMap<String, Bitmap>(); // 缓存图片引用
	private NotificationManager _mNotificationManager = null; // 通知管理器

	public NotificationBar(String packageName, int layoutId) {
		super(packageName, layoutId);
		// Field initializers run after the RemoteViews constructor and before this body, so
		// mslictInst is already set when the notification service is fetched.
		_mNotificationManager = (NotificationManager) mslictInst.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	public void InitializeNoticationBar() {
		// Clearing the static flag re-enables Refresh after doCancelNotification.
		hasDestroy = false;
		if (_bReceiver == null) {
			_bReceiver = new ButtonBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(); // 接收按钮点击事件的消息
			intentFilter.addAction(ACTION_BUTTON_STYLE_1);
			intentFilter.addAction(ACTION_BUTTON_STYLE_2);
			intentFilter.addAction(ACTION_BUTTON_STYLE_3);
			mslictInst.registerReceiver(_bReceiver, intentFilter);
		}
	}

	// 登录成功或退出登录都调用，当infos为null时表示退出登录
	public void SetLoginInfo(HashMap<String, Object> infos) {
		// A map without "uid" counts as a logout and takes the null branch below.
		if (infos != null)
			if (infos.get("uid") == null)
				infos = null;
		_loginInfos = infos;
		if (infos != null) {
			InitializeNoticationBar();
			_thrRefreshUI.startRefresh();
		} else {
			if (_bReceiver != null) {
				mslictInst.unregisterReceiver(_bReceiver);
				_bReceiver = null;
			}
			// The sleeping thread still calls Refresh once when it wakes, before it sees the
			// cleared flag; with the login map now null, that repaints the logged-out bar.
			_thrRefreshUI.stopRefresh();
		}
		// 刷新一次
		Refresh();
	}

	// 每隔10分钟刷新一次显示
	static class ThreadRefreshUI {
		/**
		 * Volatile so a flag change made on the caller's thread is seen by the loop thread.
		 */
		volatile boolean _isLoop = false;
		NotificationBar _notiBar = null;
		volatile Thread _thread = null;

		public ThreadRefreshUI(NotificationBar notiBar) {
			_notiBar = notiBar;
		}

		/**
		 * The loop sleeps before refreshing, so the first update comes from the direct Refresh in
		 * SetLoginInfo. After stopRefresh the thread ends only once its current 10-minute sleep
		 * finishes; a new start interrupts it at once, so only one thread refreshes.
		 */
		public void startRefresh() {
			// Interrupting the old thread wakes it from sleep with InterruptedException, which the
			// catch below absorbs, so it exits without refreshing.
			Thread earlier = _thread;
			if (earlier != null)
				earlier.interrupt();
			_isLoop = true;
			_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (_isLoop == true) {
							Thread.sleep(600000); // 休眠10分钟
							_notiBar.Refresh();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// Clears the field only if no newer thread has replaced it, so a finishing old
					// thread cannot erase the reference to the running one.
					if (_thread == Thread.currentThread())
						_thread = null;
				}
			});
			_thread.start();
		}
		public void stopRefresh() {
			_isLoop = false;
		}
	}

	// 刷新显示使用服务器令牌获取数据
	public void Refresh() {
		try {
			// After doCancelNotification nothing is fetched or posted.
			if (hasDestroy) return;
			// Reads the static map once, so a logout on another thread cannot swap it out between
			// the null check and building the request.
			HashMap<String, Object> infos = _loginInfos;
			if (infos == null){ //无登陆时显示未登陆提示
				refresSubViews(null);
				return;
			}
			// The map passed on carries the method name and an empty params object.
			HashMap<String, Object> req = new HashMap<String, Object>();
			try {
				JSONObject params = new JSONObject();
				req.put("method", "query.QueryWidget");
				req.put("params", params);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String reqJson = CommUtils.getJsonCallDesc("query.QueryWidget",
					"AgtCallA", req, infos);

			// The call description is wrapped as the only element of a JSON array before sending.
			JSONArray requestInfo = new JSONArray();
			requestInfo.put(reqJson);
			String jsonStr = requestInfo.toString();
			NotiBarHttpRequestAsyncTask reqTask = new NotiBarHttpRequestAsyncTask(
					jsonStr, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
						@Override
						public void onResult(String jsonStr) {
							// A null result leaves _moList and the bar as they were.
							if (jsonStr != null) {
								_moList = parseJSONResult(jsonStr);
								refresSubViews(_moList);
							}
						}
					});
			reqTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 解析从服务器返回的json数据并转换为BoxBase对象
	private ArrayList<BoxBase> parseJSONResult(String jsonStr) {
		ArrayList<BoxBase> retList = new ArrayList<BoxBase>();
		try {
			// Expects an object whose "status" is "ok" and whose "message" holds the item array as
			// a string; any other status falls through to the empty list.
			JSONObject jsonItem = new JSONObject(jsonStr);
			String status = jsonItem.getString("status");
			if ("ok".equals(status) == true) {
				String message = jsonItem.getString("message");
				// A message under five characters, such as "[]", is treated as no items.
				if (message == null || message.length() < 5) {
					return retList;
				}

				JSONArray jsonArray = new JSONArray(message);
				ArrayList<BoxBase> moList = new ArrayList<BoxBase>();
				// Each array element is itself a JSON string and is parsed a second time.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject moJsonObject = new JSONObject(
							jsonArray.getString(i));
					// 判断类别
					String cgy = moJsonObject.getString("cgy");
					String cls = moJsonObject.getString("cls");

					BoxBase baseInfo = null;
					if ("ai".equals(cgy) && "scene".equals(cls)) {
						baseInfo = new BoxAI();
						BoxAI aiInfo = (BoxAI) baseInfo;
						// stat_ts is in seconds, so it is multiplied by 1000 for Date; e.g. "60"
						// gives 60000 ms.
						Date tt = new Date(Long.parseLong(moJsonObject
								.getString("stat_ts")) * 1000);
						aiInfo.tsTitle = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(tt);
					} else if ("ep".equals(cgy)) {
						baseInfo = new BoxEP();
						BoxEP boxEp = (BoxEP) baseInfo;
						boxEp.ioList = new ArrayList<BoxIO>();
						String dataJson = moJsonObject.getString("data");
						JSONObject dataJsonObject = new JSONObject(dataJson);
						Iterator<?> iter;
						String maxValts = "";
						// indexOf(...) == 0 is a prefix test: only cls values starting with
						// OD_WE_OT1 take this branch, which reads port P1 alone.
						if (cls.indexOf("OD_WE_OT1") == 0) { // 智能插座，特殊处理
							JSONObject ioObject = new JSONObject(
									dataJsonObject.getString("P1"));
							BoxIO boxio = new BoxIO();
							boxio.type = ioObject.getInt("type");
							boxio.value = ioObject.getInt("v");
							boxio.idx = "P1";
							boxio.me = moJsonObject.getString("me");
							boxio.agtid = moJsonObject.getString("agtid");
							maxValts = ioObject.getString("valts");
							boxEp.AddIO(boxio);
						} else if (cls.indexOf("OD_WE_PEL") == 0) { // 以type的奇偶作为开关状态
							JSONObject ioObject = new JSONObject(
									dataJsonObject.getString("P1"));
							BoxIO boxio = new BoxIO();
							boxio.type = ioObject.getInt("type");
							// The switch state is the parity of type, e.g. type 129 gives 1 and
							// 128 gives 0.
							boxio.value = ioObject.getInt("type")%2;
							boxio.idx = "P1";
							boxio.me = moJsonObject.getString("me");
							boxio.agtid = moJsonObject.getString("agtid");
							maxValts = ioObject.getString("valts");
							boxEp.AddIO(boxio);
						} else { // 普通开关
							// Only the output keys listed below become IOs, and any other key in
							// data is ignored, so one device can yield up to seven IOs.
							iter = dataJsonObject.keys();
							while (iter.hasNext()) {
								String curIdx = iter.next().toString();
								if (curIdx.equals("O") || curIdx.equals("O1")
										|| curIdx.equals("O2")
										|| curIdx.equals("O3")
										|| curIdx.equals("L1")
										|| curIdx.equals("L2")
										|| curIdx.equals("L3")) {
									JSONObject ioObject = new JSONObject(
											dataJsonObject.getString(curIdx));
									if (ioObject != null) {
										BoxIO boxio = new BoxIO();
										boxio.type = ioObject.getInt("type");
										boxio.value = ioObject.getInt("v");
										boxio.idx = curIdx;
										boxio.me = moJsonObject.getString("me");
										boxio.agtid = moJsonObject.getString("agtid");
										String ioValts = ioObject.getString("valts");
										// Timestamps are compared as strings, which matches
										// numeric order only when they have the same number of
										// digits; the starting "" loses to any non-empty value.
										if (ioValts.compareTo(maxValts) > 0)
											maxValts = ioValts;
										boxEp.AddIO(boxio);
									}
								}
							}
						}
						// An ep with no usable IO is dropped entirely and takes no slot.
						if (boxEp.ioList.size() == 0) // 当解析出来为0个开关时，解析为无效的RF
							baseInfo = null;
						else {
							// Unlike stat_ts, valts is passed to Date unchanged, as milliseconds.
							Date tt = new Date(Long.parseLong(maxValts));
							baseInfo.tsTitle = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(tt);
						}
					}

					// Fields common to both kinds; a null name shows as "--/--" and a null icon
					// becomes an empty string.
					if (baseInfo != null) {
						baseInfo.id = moJsonObject.getString("id");
						baseInfo.cgy = cgy;
						baseInfo.cls = cls;
						baseInfo.agtid = moJsonObject.getString("agtid");
						String Str = "--/--";
						if (moJsonObject.isNull("name") == false)
							Str = moJsonObject.getString("name");
						baseInfo.name = Str;
						baseInfo.stat = moJsonObject.getInt("stat");
						Str = "";
						if (moJsonObject.isNull("icon") == false)
							Str = moJsonObject.getString("icon");
						baseInfo.icon = Str;
						moList.add(baseInfo);
					}
				}

				// Only the first three parsed items are returned, one per button action. Because
				// retList is filled only here, a JSONException anywhere above returns an empty
				// list.
				for (int i = 0; i < moList.size(); i++)
					if (retList.size() >= 3)
						break;
					else
						retList.add(moList.get(i));

				return retList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Linear search by id; returns null when no list has loaded yet or the id is absent, and
	 * callers then do nothing.
	 */
	private BoxBase getMOByID(String id) {
		if (_moList != null)
			for (int i = 0; i < _moList.size(); i++) {
				String idStr = _moList.get(i).id;
				if (idStr.equals(id))
					return _moList.get(i);
			}
		return null;
	}

	// 刷新显示状态
	private void refresSubViews(final ArrayList<BoxBase> moList) {
		// The lock covers only posting the task; the rebuild itself runs later on the UI thread.
		synchronized (this) {
			final mslict mslictInst = mslict.getMslIctInstance();
			mslict.runOnUiThread(mslictInst.mHandler,new Runnable() {
				@Override
				public void run() {
					// 初始化主视图
					_mRemoteView = new RemoteViews(
							mslictInst.getPackageName(),
							R.layout.notibar_main_view);
					// Any failure while adding rows is printed, and the notification is still
					// posted with whatever rows were added; with a null list only the content row
					// appears.
					try {
						// 刷新前先把旧的 子界面 删除
						_mRemoteView.removeAllViews(R.id.main_view);
						// 将缓存控制视图添加至主视图
						notificationAddContentItem(_mRemoteView, R.id.main_view, moList);
						// 添加数据
						if (moList != null) {
							for (int index = 0; index < moList.size(); index++) {
								BoxBase info = moList.get(index);
								String cgy = info.cgy;
								if (cgy.equals("ai"))
									notificationAddSceneItem(_mRemoteView,
											R.id.main_view, (BoxAI) info,
											ACTION_BUTTON_ID[index]);
								else if (cgy.equals("ep")) {
									notificationAddLightItem(_mRemoteView,
											R.id.main_view, (BoxEP) info,
											ACTION_BUTTON_ID[index]);
								}
							}
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							mslictInst);
					mBuilder.setContent(_mRemoteView)
							.setContentIntent(mslictInst.getDefalutIntent(2))
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setOngoing(true).setSmallIcon(R.drawable.preview);
					Notification notify = mBuilder.build();
					// Assigning rather than OR-ing leaves FLAG_ONGOING_EVENT as the only flag on
					// the built notification.
					notify.flags = Notification.FLAG_ONGOING_EVENT;
					// The same view serves as the expanded layout, a field that needs API 16.
					notify.bigContentView = _mRemoteView;
					_mNotificationManager.notify(notifyID, notify);
				}
			});
		}
	}
	
	public void doCancelNotification() {
		// The flag must be set before SetLoginInfo(null); otherwise its trailing Refresh would
		// post the logged-out bar again just before it is cancelled.
		hasDestroy = true;
		SetLoginInfo(null);
		if (_mNotificationManager != null)
			_mNotificationManager.cancel(notifyID);
	}

	// 把缓存系统控制视图添加至主视图
	public void notificationAddContentItem(RemoteViews mRemoteViews,
			int main_id, ArrayList<BoxBase> moList) {
		mslict s_instance = mslict.getMslIctInstance();
		// 初始化一个自定义的缓存控制布局视图
		RemoteViews mRemoteContent = new RemoteViews(s_instance
				.getPackageName(), R.layout.notibar_content);

		// 首页事件
		Intent openIntent = new Intent(s_instance, mslict.getContext().getClass());
		openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request codes 1 and 2 keep the open and edit PendingIntents distinct although both
		// target the same activity class; FLAG_UPDATE_CURRENT replaces the edit data on each
		// rebuild.
		PendingIntent pendingIntent_open = PendingIntent.getActivity(s_instance, 1, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteContent.setOnClickPendingIntent(R.id.notibar_content,pendingIntent_open); // 整体内容
		mRemoteContent.setOnClickPendingIntent(R.id.Open, pendingIntent_open);

		// 编辑事件
		Intent editIntent = new Intent(s_instance, mslict.getContext().getClass());
		// When logged in without "editurl", the edit intent opens the app like the open button;
		// when logged out it is the open intent itself.
		if (_loginInfos != null) {
			if (_loginInfos.containsKey("editurl")) {
				String url = (String) _loginInfos.get("editurl");
				Uri uri = Uri.parse(url);
				editIntent.setData(uri);
			}
		} else {
			editIntent = openIntent;
		}
		PendingIntent pendingIntent_edit = PendingIntent.getActivity(s_instance, 2, editIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteContent.setOnClickPendingIntent(R.id.Edit, pendingIntent_edit);
		
		// Labels are Chinese only when the locale's country is CN, and English otherwise.
		Boolean isInCN = s_instance.getResources().getConfiguration().locale.getCountry().equals("CN");
		mRemoteContent.setTextViewText(R.id.Open, (isInCN) ? "首页" : "Open");
		mRemoteContent.setTextViewText(R.id.Edit, (isInCN) ? "编辑" : "Edit");
		
		// The logo line is hidden when there are no items, including the logged-out case.
		if (moList == null || moList.size() == 0) {
			mRemoteContent.setViewVisibility(R.id.logoLine,  View.GONE);
		}
		
		// 将缓存控制布局视图添加至主视图
		mRemoteViews.addView(main_id, mRemoteContent);
	}

	// 把缓存场景视图添加至主视图
	public void notificationAddSceneItem(RemoteViews mRemoteViews,
			int main_id, BoxAI AiInfo, String Intent_ID) {
		mslict s_instance = mslict.getMslIctInstance();
		// 初始化一个自定义的缓存控制布局视图
		RemoteViews mRemoteScene = new RemoteViews(s_instance.getPackageName(),
				R.layout.notibar_item);
		try {
			Bitmap bitmap;
			// Bitmaps are cached by cls, not by icon, so every item of one cls shows the icon
			// loaded first. The original is recycled only after grey has produced the cached bitmap.
			if (_mBitmaps.containsKey(AiInfo.cls) == false) {
				Bitmap original = NotificationUtil.getImageFromAssetsFile(AiInfo.icon); // 从自定义文件读取
				// Falls back to the raw resource chosen by cls when the asset icon comes back
				// null.
				if (original == null) {
					InputStream raw = s_instance.getResources().openRawResource(
							NotificationUtil.GetImgPath(AiInfo.cls));
					original = BitmapFactory.decodeStream(raw);
					raw.close();
				}
				bitmap = NotificationUtil.grey(original);
				_mBitmaps.put(AiInfo.cls, bitmap);
				if (original != null && original.isRecycled() == false) {
					original.recycle(); // 回收图片所占的内存
					System.gc(); // 提醒系统及时回收
				}
			} else
				bitmap = _mBitmaps.get(AiInfo.cls);
			mRemoteScene.setImageViewBitmap(R.id.custom_icon, bitmap);
			// 设置场景按钮图标
			mRemoteScene.setImageViewResource(R.id.dev_outlet3, R.drawable.ai_on);
			// 设置场景按钮标题
			mRemoteScene.setTextViewText(R.id.title, AiInfo.name);
			mRemoteScene.setTextViewText(R.id.memo, AiInfo.tsTitle); // 此处无需描述，直接使用描述区域来显示执行时间
			// 隐藏其它二个开关
			mRemoteScene.setViewVisibility(R.id.dev_outlet1, View.GONE);
			mRemoteScene.setViewVisibility(R.id.dev_outlet2, View.GONE);
			// 场景
			Intent buttonIntent = new Intent(Intent_ID);
			// Restricting the broadcast to this package and attaching the token lets the receiver
			// accept only intents built by this bar.
			buttonIntent.setPackage(s_instance.getPackageName());
			buttonIntent.putExtra(EXTRA_CLICK_TOKEN, _clickToken);
			buttonIntent.putExtra("id", AiInfo.id); // 场景对象id
			buttonIntent.putExtra("cgy", "ai"); // 场景对象类别
			// PendingIntents are matched by action and request code, not by extras. Each slot has
			// its own action, and FLAG_CANCEL_CURRENT replaces any earlier one so the new id takes
			// effect.
			PendingIntent PendingIntent_btn = PendingIntent.getBroadcast(
					s_instance, 1, buttonIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mRemoteScene.setOnClickPendingIntent(R.id.dev_outlet3,
					PendingIntent_btn);

			// 将缓存控制布局视图添加至主视图
			mRemoteViews.addView(main_id, mRemoteScene);
		} catch (Exception e) {
			// Any failure, such as an unreadable icon, drops this row from the bar.
			e.printStackTrace();
		}
	}

	// 把缓存RF视图添加至主视图
	public void notificationAddLightItem(RemoteViews mRemoteViews,
			int main_id, BoxEP EpInfo, String Intent_ID) {
		mslict s_instance = mslict.getMslIctInstance();
		RemoteViews mRemoteLight = new RemoteViews(s_instance.getPackageName(),
				R.layout.notibar_item);
		Intent buttonIntent = new Intent(Intent_ID);
		buttonIntent.setPackage(s_instance.getPackageName());
		buttonIntent.putExtra(EXTRA_CLICK_TOKEN, _clickToken);

		ArrayList<BoxIO> ioList = EpInfo.ioList;
		try {
			int ioNums = ioList.size();
			// Buttons are filled right-aligned: with one IO only the third shows, and with two the
			// second and third.
			if (ioNums == 1) { // 一键开关
				mRemoteLight.setViewVisibility(R.id.dev_outlet1, View.GONE);
				mRemoteLight.setViewVisibility(R.id.dev_outlet2, View.GONE);
			} else if (ioNums == 2) { // 二键开关
				mRemoteLight.setViewVisibility(R.id.dev_outlet1, View.GONE);
			}
			int i = 3 - ioNums;// 需要隐藏的控制按钮数
			// The slot index i starts at 3 - ioNums while j walks the IO list; e.g. two IOs give
			// i=1, j=0, then i=2, j=1. With more than three IOs, i starts negative and the first
			// ones match no case, so five IOs put zero-based IOs 2, 3 and 4 on buttons one to
			// three.
			for (int j = 0; i < 3; i++, j++) {
				BoxIO ioInfo = ioList.get(j); // 获取相应的IO数据
				int isOpen = ioInfo.value; // 是否已开
				// The shared intent's extras are overwritten on each pass. new
				// Intent(buttonIntent) snapshots them so each button keeps its own idx, and
				// request codes 1 to 3 keep the three PendingIntents under one action apart.
				buttonIntent.putExtra("id", EpInfo.id); // 设备对象id
				buttonIntent.putExtra("idx", ioInfo.idx); // IO索引
				buttonIntent.putExtra("cgy", "ep"); // 设备对象类别
				switch (i) {
				case 0:
					mRemoteLight.setImageViewResource(R.id.dev_outlet1,
							(isOpen == 1) ? R.drawable.switchbtn_click_on2
									: R.drawable.switchbtn_click_off2);
					PendingIntent PendingIntent1 = PendingIntent.getBroadcast(
							s_instance, 1, new Intent(buttonIntent),
							PendingIntent.FLAG_CANCEL_CURRENT);
					mRemoteLight.setOnClickPendingIntent(R.id.dev_outlet1,
							PendingIntent1);
					break;
				case 1:
					mRemoteLight.setImageViewResource(R.id.dev_outlet2,
							(isOpen == 1) ? R.drawable.switchbtn_click_on2
									: R.drawable.switchbtn_click_off2);
					PendingIntent PendingIntent2 = PendingIntent.getBroadcast(
							s_instance, 2, new Intent(buttonIntent),
							PendingIntent.FLAG_CANCEL_CURRENT);
					mRemoteLight.setOnClickPendingIntent(R.id.dev_outlet2,
							PendingIntent2);
					break;
				case 2:
					mRemoteLight.setImageViewResource(R.id.dev_outlet3,
							(isOpen == 1) ? R.drawable.switchbtn_click_on2
									: R.drawable.switchbtn_click_off2);
					PendingIntent PendingIntent3 = PendingIntent.getBroadcast(
							s_instance, 3, new Intent(buttonIntent),
							PendingIntent.FLAG_CANCEL_CURRENT);
					mRemoteLight.setOnClickPendingIntent(R.id.dev_outlet3,
							PendingIntent3);
					break;
				}
			}

			Bitmap bitmap;
			if (_mBitmaps.containsKey(EpInfo.cls) == false) {
				Bitmap original = NotificationUtil.getImageFromAssetsFile(EpInfo.icon); // 从自定义文件读取
				if (original == null) {
					InputStream raw = s_instance.getResources().openRawResource(
							NotificationUtil.GetImgPath(EpInfo.cls));
					original = BitmapFactory.decodeStream(raw);
					raw.close();
				}
				bitmap = NotificationUtil.grey(original);
				_mBitmaps.put(EpInfo.cls, bitmap);
				if (original != null && original.isRecycled() == false) {
					original.recycle(); // 回收图片所占的内存
					System.gc(); // 提醒系统及时回收
				}
			} else
				bitmap = _mBitmaps.get(EpInfo.cls);
			mRemoteLight.setImageViewBitmap(R.id.custom_icon, bitmap);

			String devTitleString = EpInfo.name; // 设置设备按钮标题，设备名称 | 离线状态
			Boolean isInCN = s_instance.getResources().getConfiguration().locale.getCountry().equals("CN");
			// Any stat other than 1 adds an offline marker to the title.
			if (EpInfo.stat != 1)
				devTitleString += (isInCN) ? " | 失联" : " | offline";
			mRemoteLight.setTextViewText(R.id.title, devTitleString);
			mRemoteLight.setTextViewText(R.id.memo, EpInfo.tsTitle); // 设置设备按钮的描述信息，显示最近的IO更新时间
			// 将缓存控制布局视图添加至主视图
			mRemoteViews.addView(main_id, mRemoteLight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DoExecuteAI(final String aiId) {
		// The id is looked up in the latest parsed list; an id no longer present finds nothing and
		// sends no command.
		BoxAI info = (BoxAI) getMOByID(aiId);
		if (info != null) {
			HashMap<String, Object> reqMap = new HashMap<String, Object> ();
			reqMap.put("tag", "m");
			reqMap.put("agt", info.agtid);
			reqMap.put("sid", "me/ai");
			reqMap.put("act", "RunA");		
			HashMap<String, Object> argsMap = new HashMap<String, Object> ();
			argsMap.put("agt", info.agtid);
			// The greedy prefix makes the group capture the text after the last slash, e.g.
			// "a/b/7" gives "7"; an id without a slash sends nothing.
			String pattern =".*\\/(.*)$";		
			Pattern r = Pattern.compile(pattern);		
			Matcher m = r.matcher(info.id);
			if (m.find()){
				argsMap.put("id", m.group(1));
				reqMap.put("args", argsMap);
				
				String req = CommUtils.getJsonCallDesc("query.EpCmd", "AgtCallA",
						reqMap, _loginInfos);
				
				JSONArray requestInfo = new JSONArray();
				requestInfo.put(req);				
				String jsonStr = requestInfo.toString();
				NotiBarHttpRequestAsyncTask reqTask = new NotiBarHttpRequestAsyncTask(
						jsonStr, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
							@Override
							public void onResult(String jsonStr) {
								if (jsonStr != null) {
									// A successful command re-fetches so the bar reflects the new
									// state.
									Refresh();
								}
							}
						});
				reqTask.execute();
			}						
		}
	}

	private void DoExecuteLight(final String id, final String idx) {
		BoxEP epInfo = (BoxEP) getMOByID(id);
		BoxIO ioInfo = null;
		if (epInfo != null) {
			// Finds the IO whose idx matches the clicked button; an unknown idx sends nothing.
			for (int i = 0; i < epInfo.ioList.size(); i++) {
				String ioIdx = epInfo.ioList.get(i).idx;
				if (ioIdx.equals(idx)) {
					ioInfo = epInfo.ioList.get(i);
					break;
				}
			}
			if (ioInfo != null) {
				HashMap<String, Object> reqMap = new HashMap<String, Object> ();
				reqMap.put("tag", "m");
				reqMap.put("agt", epInfo.agtid);
				reqMap.put("sid", "me/ep");
				reqMap.put("act", "rfSetA");		
				HashMap<String, Object> argsMap = new HashMap<String, Object> ();
				argsMap.put("agt", epInfo.agtid);
				argsMap.put("tag", "m");
				argsMap.put("me", ioInfo.me);
				argsMap.put("idx", ioInfo.idx);
				// Both values flip: value 1 gives 0 and 0 gives 1, while type 129 gives 128 and
				// 128 gives 129, keeping the 128 offset.
				argsMap.put("type", ((ioInfo.type+1)%2)+128);
				argsMap.put("val", ((ioInfo.value+1)%2));
				reqMap.put("args", argsMap);						
				String req = CommUtils.getJsonCallDesc("query.EpCmd", "AgtCallA", reqMap, _loginInfos);
					
				JSONArray requestInfo = new JSONArray();
				requestInfo.put(req);
				String jsonStr = requestInfo.toString();
				NotiBarHttpRequestAsyncTask reqTask = new NotiBarHttpRequestAsyncTask(
						jsonStr, new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
							@Override
							public void onResult(String jsonStr) {
								if (jsonStr != null) {
									Refresh();
								}
							}
						});
				reqTask.execute();

			}
		}
	}

	// 点击提示条的按钮的广播接收器
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without this instance's token, including those from a bar built by an
			// earlier instance, are ignored.
			if (!_clickToken.equals(intent.getStringExtra(EXTRA_CLICK_TOKEN)))
				return;
			String cgy = intent.getStringExtra("cgy");
			String id = intent.getStringExtra("id");
			// cgy "ai" runs a scene; "ep" toggles the single IO named by id and idx.
			if (cgy.equals("ai"))
				DoExecuteAI(id);
			else if (cgy.equals("ep")) {
				String idx = intent.getStringExtra("idx");
				DoExecuteLight(id, idx);
			}
		}
	}
}
