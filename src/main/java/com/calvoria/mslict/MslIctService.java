/*
 * Holds at most one MediaPlayer in mPlayer and a countdown in mLoopsLeft, both shared by play,
 * stop and the completion listener. Callers reach them only through the ServiceBinder that onBind
 * returns. HTTP work goes to NotiBarHttpRequestAsyncTask, and its result reaches the engine
 * through an event queued on the GL surface view.
 */
package com.calvoria.mslict;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.calvoria.mslict.notibar.NotiBarHttpRequestAsyncTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's service, started in mslict.init and stopped in onDestroy. Its binder plays the
 * background sound and runs HTTP calls for the engine.
 */
public class MslIctService extends Service {
	public interface SoundServiceIntf {
		void playBackgroundSound(String soundFile, int numberOfLoops);
		void stopPlayBackgroundSound();
	}

	public interface HttpAjaxCallServiceIntf {
		void httpAjaxCall(String jsonStr);
	}

	private final IBinder mBinder = new ServiceBinder();
	private MediaPlayer mPlayer = null;
	/**
	 * Plays still to go, counting the one in progress; it is only read when looping is off.
	 */
	private int mLoopsLeft = 0;

	class ServiceBinder extends Binder implements SoundServiceIntf, HttpAjaxCallServiceIntf {
		public void playBackgroundSound(String soundFile, int numberOfLoops) {
			MslIctService.this.playBackgroundSound(soundFile, numberOfLoops);
		}
		public void stopPlayBackgroundSound() {
			MslIctService.this.stopPlayBackgroundSound();
		}
		public void httpAjaxCall(String jsonStr) {
			MslIctService.this.httpAjaxCall(jsonStr);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		stopPlayBackgroundSound();
		super.onDestroy();
	}

	/**
	 * -1 loops until stopped, n >= 1 plays the file n times. A new sound replaces the one playing.
	 */
	void playBackgroundSound(String soundFile, int numberOfLoops) {
		// Any current player is released first, so two sounds never overlap.
		stopPlayBackgroundSound();
		try {
			mPlayer = new MediaPlayer();
			// Example with 3: the completions drop the count to 2 and to 1, restarting each time,
			// and the third completion drops it to 0 and stops. A value of 0 plays once, because
			// it drops to -1 on completion.
			mLoopsLeft = numberOfLoops;
			mPlayer.setDataSource(soundFile);
			mPlayer.setLooping(numberOfLoops == -1);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Ignores completions from a player that has since been replaced or released.
					if (mp != mPlayer)
						return;
					if (--mLoopsLeft > 0)
						mp.start(); // starts again from the beginning
					else
						stopPlayBackgroundSound();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly set-up player is released and mPlayer is cleared.
			stopPlayBackgroundSound();
		}
	}

	void stopPlayBackgroundSound() {
		if (mPlayer == null)
			return;
		try {
			// stop throws IllegalStateException when the player never got prepared; it is caught
			// so release still runs.
			mPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer.release();
		mPlayer = null;
	}

	/**
	 * jsonStr is one call description ({"url":…,"params":{…}}) plus "cbkey". The Lua callback gets
	 * the response, or null and "error", on the GL thread, then is removed.
	 */
	void httpAjaxCall(String jsonStr) {
		try {
			// cbkey is read first, so a string without it fails before any request starts and no
			// callback fires.
			final String cbkey = new JSONObject(jsonStr).getString("cbkey");
			JSONArray requestInfo = new JSONArray();
			// The one call description is wrapped as a one-element array of strings, which is the
			// form the task parses.
			requestInfo.put(jsonStr);
			new NotiBarHttpRequestAsyncTask(requestInfo.toString(),
					new NotiBarHttpRequestAsyncTask.IntfOnHttpRequestResult() {
						@Override
						public void onResult(String result) {
							final Object[] args = (result != null) ? new Object[] { result }
									: new Object[] { null, "error" };
							// onResult runs on the UI thread, and queueEvent moves the Lua calls
							// onto the GL thread.
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									JNIStub.CallLuaCBEntry(cbkey, args);
									// The entry is removed right after the call, so each cbkey
									// fires only once.
									JNIStub.RemoveLuaCBEntry(cbkey);
								}
							});
						}
					}).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
