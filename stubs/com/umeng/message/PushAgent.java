/*
 * Stand-in for Umeng's push SDK (a plain stand-in: the push service can't be had here). One agent
 * per application; register() hands out a random registration id on the main thread, and the
 * settings are kept.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static final Map<Context, PushAgent> sAgents = new HashMap<Context, PushAgent>();

	private volatile String mRegistrationId = "";
	private boolean mDebugMode;
	private int[] mNoDisturbMode;
	private UmengMessageHandler mMessageHandler;

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		PushAgent agent = sAgents.get(app);
		if (agent == null) {
			agent = new PushAgent();
			sAgents.put(app, agent);
		}
		return agent;
	}

	/**
	 * Umeng's register can report a network or server failure through onFailure; here it always
	 * succeeds, with a new id on each call.
	 */
	public void register(final IUmengRegisterCallback callback) {
		final String id = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mRegistrationId = id;
				callback.onSuccess(id);
			}
		});
	}

	public String getRegistrationId() {
		return mRegistrationId;
	}

	public void onAppStart() {
		Log.d(TAG, "onAppStart");
	}

	public void setDebugMode(boolean debug) {
		mDebugMode = debug;
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		mNoDisturbMode = new int[] { startHour, startMinute, endHour, endMinute };
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}
}
