/*
 * Waits for two independent events, the camera opening in onResume and the holder reporting the
 * surface in surfaceCreated; whichever arrives second starts the preview. mSurfaceReady and a
 * non-null mCamera record which of the two has happened. onPreviewFrame decodes frames until the
 * first hit and then sets mScanned, so frames still in flight are ignored while the activity
 * finishes. onPause releases the camera, so each return to the screen opens it again.
 */
package com.calvoria.mslict;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scan screen started by mslict.startZBar. It decodes the back camera's preview frames with
 * zxing and finishes with RESULT_OK and the first text found in the extra "Code"; back finishes
 * with RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CameraTestActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CameraTestActivity";
	
	private Camera mCamera = null;
	private SurfaceView mPreview;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume checks it so the preview
	 * starts only once a surface exists.
	 */
	private boolean mSurfaceReady = false;
	private boolean mScanned = false;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private MultiFormatReader mReader = new MultiFormatReader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new SurfaceView(this);
		mPreview.getHolder().addCallback(this);
		setContentView(mPreview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() opens the first back-facing camera.
			mCamera = Camera.open();
		} catch (Exception e) {
			Log.e(TAG, "Fail to open camera: " + e);
			return;
		}
		// Camera.open() returns null when the device has no back-facing camera; the screen then
		// shows no preview and never scans.
		if (mCamera == null)
			return;
		mCamera.setPreviewCallback(this);
		if (mSurfaceReady)
			startPreview();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared first so no frame reaches a camera that is about to be
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Fail to start preview: " + e);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null)
			startPreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mScanned || data == null)
			return;
		// The preview size comes from the camera's current parameters, so the buffer is read with
		// the dimensions it was captured at.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The luminance plane of an NV21 frame is its first width*height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result = null;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Runs after hits and misses alike, so no state carries over into the next frame.
			mReader.reset();
		}
		if (result == null || result.getText() == null)
			return;
		// Set before finish, so frames already queued cannot set a second result.
		mScanned = true;
		Intent intent = new Intent();
		intent.putExtra("Code", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
