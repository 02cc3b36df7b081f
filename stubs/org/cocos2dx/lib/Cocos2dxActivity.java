/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine, C++ and Lua, is not in this repo).
 * It does only what the project's code relies on: getContext(), init() building the content view with
 * the GL view and the map helper, and runOnGLThread().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		init();
	}

	/**
	 * Unlike cocos2d-x, no renderer is attached to the GL view, and onCreate loads no native
	 * library.
	 */
	public void init() {
		FrameLayout frameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		frameLayout.addView(mGLSurfaceView);
		setContentView(frameLayout);
		new Cocos2dxMapViewHelper(frameLayout);
	}

	public void runOnGLThread(final Runnable pRunnable) {
		mGLSurfaceView.queueEvent(pRunnable);
	}
}
