/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: no renderer, only the GL thread that
 * queueEvent() hands work to, a thread of its own and never the UI thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {
	/**
	 * Unlike a GLSurfaceView's render thread, queued events run on one daemon thread shared by
	 * every view, with no frames drawn.
	 */
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(final Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	public void queueEvent(final Runnable r) {
		sGLThread.execute(r);
	}
}
