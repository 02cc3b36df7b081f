/*
 * Captures microphone audio at 8000 Hz and turns each buffer into three normalised spectral band
 * levels that go to a MusicListener. initialize() builds the AudioRecord and a screen wake lock.
 * beginWork() starts recording and spawns an AudioRecordRunnable worker thread, and endWork() and
 * destroy() stop it again. The public lifecycle methods are synchronized on this object. The
 * worker reads 16-bit samples, runs a real FFT, collapses the bin magnitudes into low, middle and
 * high values scaled by loudness, and calls onMusic on the worker thread; initialize() must
 * succeed before beginWork() can return 0.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.util.Log;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

public class MusicManagement {
	private static final String TAG = "MusicManagement";
	
    /**
     * Not final, so FFT timing, band and event logging can be switched on at runtime.
     */
    private static boolean DEBUG = false;
	
	/**
	 * Sample rate in Hz, used both for the recorder and for the peak-frequency figure in the debug
	 * log.
	 */
	static final int frequency = 8000;

    private AudioRecord mAudioRecord = null;
    /**
     * Recorder buffer in bytes; the worker reads half this many 16-bit samples per pass and sizes
     * its FFT to match.
     */
    private int mRecordBufSizeInBytes=0;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;

    private MusicListener mMusicListener=null;
    
    private AudioRecordRunnable mRunnable = null;
    
    public MusicManagement(){
    }
    
    public MusicListener getMusicListener(){
    	return mMusicListener;
    }
    
    public void setMusicListener(MusicListener listener){
    	this.mMusicListener = listener;
    }
    
    /**
     * Returns 0 on success and -1 when the minimum buffer size is not positive or any step throws.
     * Calling destroy() first releases a recorder left from an earlier call, so repeated
     * initialization does not leak it. The wake lock is only created here; beginWork() acquires
     * it.
     */
    public synchronized int initialize(Context context){
    	this.destroy();
    	try{
    		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    		audioManager.setMicrophoneMute(false);
    		
    		mRecordBufSizeInBytes = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    		
    		if (mRecordBufSizeInBytes<=0){
    			Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 1.");
    			return -1;
    		}
    		
    		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,  frequency,	AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mRecordBufSizeInBytes);
			if (mAudioRecord==null){
				Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 2.");
    			return -1;
			}
			
			mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			if (mPowerManager != null){
				mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
			}
			
			return 0;    		
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 3.");
    		return -1;
    	}    		
    }
    
    public synchronized void destroy(){
    	this.endWork();
    	
    	if (mAudioRecord!=null){
    		try {
				mAudioRecord.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		mAudioRecord = null;
    	}
    }
        
    /**
     * Returns -1 if there is no recorder from initialize() or startRecording throws. Any earlier
     * worker is told to stop before a new one is created, so only one keeps looping, though the
     * old thread may finish its current pass first.
     */
    public synchronized int beginWork(){
    	if (mAudioRecord!=null){
    		try {
				mAudioRecord.startRecording();
				if (mRunnable != null){
					mRunnable.mIsRun = false;
				}
				mRunnable = new AudioRecordRunnable();
    			new Thread(mRunnable).start();
    			if (mWakeLock != null){
    				try {
	    				if (!mWakeLock.isHeld()){
	    					mWakeLock.acquire();
	    				}
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}    				
    			return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	return -1;
    }
    
    /**
     * Clears the worker flag before stopping the recorder, so the loop exits after its current
     * pass. The recorder is kept for a later beginWork(); only destroy() releases it.
     */
    public synchronized void endWork(){
    	if (mRunnable != null){
    		mRunnable.mIsRun = false;
    	}
		if (mAudioRecord!=null){
    		try {
				mAudioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		
		if (mWakeLock != null){
			try {
				if (this.mWakeLock.isHeld()){
					mWakeLock.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    public synchronized boolean isWorking(){
    	// True from beginWork() until endWork() clears the current worker's flag.
    	return mRunnable != null && mRunnable.mIsRun == true;
    }

    private class AudioRecordRunnable implements Runnable{
    	/**
    	 * Volatile because beginWork() and endWork() clear it from other threads while run() polls
    	 * it.
    	 */
    	private volatile boolean mIsRun = true;	
    	// The worker's own reference: destroy() may null the field while the worker runs.
    	private final AudioRecord mRecord = mAudioRecord;
    	
    	private DoubleFFT_1D fftTransformer;
    	
		public AudioRecordRunnable() {
			// One transform over bytes / 2 samples; for example, a 1024-byte buffer gives a
			// 512-point FFT.
			fftTransformer = new DoubleFFT_1D(mRecordBufSizeInBytes/2);
		}

		@Override
		public void run() {
			int bufferSize = mRecordBufSizeInBytes/2;
			short[] audioRecordDataBuffer = new short[bufferSize];
			double[] fftInput = new double[bufferSize];
						
			while (mIsRun){
				int readCount = mRecord.read(audioRecordDataBuffer, 0, bufferSize);				
				if (readCount < 0){
					Log.e(TAG, "Fail to read content from AudioRecord");
					continue;
				}

				try {
					long mills = System.currentTimeMillis();
					
					int i=0;		
					for (i = 0; (i < bufferSize)&&(i < readCount); i++) {
						// Scales 16-bit samples into roughly -1.0 to 1.0 before the transform.
						fftInput[i] = (float)audioRecordDataBuffer[i] / 32768.0;
					}					
					fftTransformer.realForward(fftInput);
					
					long mills2 = System.currentTimeMillis();
					if (DEBUG){
						Log.e(TAG, "FFT Transform CostTime: " + (mills2-mills)+"(ms)");
					}										
				
					// realForward packs its results in place: indices 0 and 1 hold the real parts
					// of the DC and Nyquist bins, then each pair 2k, 2k+1 holds bin k's real and
					// imaginary parts. With 512 samples, unitLen is 256, this loop fills
					// magnitude[1..255], and magnitude[0] stays 0.
					int  unitLen = fftInput.length/2;
					float[] magnitude = new float[unitLen];
					
					int k = 1;
					for (i=2; (i < fftInput.length) && (k < unitLen); i+=2,k++) {
						magnitude[k] = (float) Math.hypot(fftInput[i], fftInput[i+1]);
					}
					
					float[] rgb=calculateRGBMode1(magnitude, unitLen);
					
					if (mMusicListener != null){
						MusicEvent musicEvent = new MusicEvent();
						musicEvent.relaX=rgb[0];
						musicEvent.relaY=rgb[1];
						musicEvent.relaZ=rgb[2];
						
						if (DEBUG){
							Log.e(TAG, "Fire MusicEvent "+musicEvent);
						}
						// Runs on the worker thread, so a listener that touches views has to post
						// its work to the UI thread.
						mMusicListener.onMusic(MusicManagement.this, musicEvent);
					}									
				} catch (Exception e) {
					Log.e(TAG, "Fail to deal audio record, cause exception");
					e.printStackTrace();
				}			
			}
		}
		
		/**
		 * Peak and average skip bin 0, but the average still divides by unitLen. levelMeter clamps
		 * the average to 5 and then divides by 5, so an average of 2.5 gives 0.5 and any average
		 * of 5 or more gives 1.0. freqOnMaxPeak is only logged.
		 */
		private float[] calculateRGBMode1(float[] magnitude, int unitLen){
			float maxValue = 0, avgValue=0;
			int peakIndex=0;
			for (int i = 1; i < unitLen; i++) {
				if (magnitude[i] > maxValue) {
					maxValue = magnitude[i];
					peakIndex = i;
				}
				avgValue += magnitude[i];
			}			
			avgValue = avgValue / (float) unitLen;
			int freqOnMaxPeak = peakIndex*frequency/unitLen;
			float levelMeter=Math.min(5.0f, avgValue)/5.0f;
									
			if (DEBUG){
				Log.e(TAG, "BufSizeInBytes="+mRecordBufSizeInBytes+", MaxIndex="+peakIndex+", MaxValue="+maxValue+", AvgValue="+avgValue+", FreqOnMaxPeak="+freqOnMaxPeak+", LevelMeter="+levelMeter);                  
			}
			
			// The bands cover consecutive bins starting at bin 1, because kk carries on across
			// bands. For unitLen 256 the limits 30.72, 46.08 and 179.2 give bins 1-31, 32-78 and
			// 79-255, the last band cut short by kk < unitLen.
			float[] partRate = {0.12f, 0.18f, 0.7f};
			float[] rgb = {0, 0, 0};
			int kk=1; float maxrgbV=0;
			for(int i = 0; i< partRate.length; i++) {
				for (int jj = 0; (jj < (partRate[i]*unitLen))&&kk < unitLen; jj++, kk++) {
					rgb[i] += magnitude[kk];
				}
				// Raising each sum to the sixth power widens the gaps between bands, so the
				// strongest one dominates after normalising.
				rgb[i] = (float) Math.pow(rgb[i], 6);
				if (maxrgbV < rgb[i]) maxrgbV = rgb[i];
			}

			// When the middle band is the strongest, the weaker outer band is zeroed; if the outer
			// bands are equal, both are kept.
			if (maxrgbV == rgb[1]) {
				if (rgb[0] < rgb[2]) rgb[0] = 0;
				else if(rgb[2] < rgb[0]) rgb[2]=0;
			}
			
			// All-silent input would divide by zero here; with 0.1 as the divisor every band stays
			// 0.
			if (maxrgbV == 0) maxrgbV = 0.1f;
			
			for(int i = 0; i < rgb.length; i++){
				// The strongest band ends up equal to levelMeter and the others scale below it, so
				// all three lie between 0 and 1.
				rgb[i] = (rgb[i] / maxrgbV) * levelMeter;
			}
			return rgb;
		}
    }

    /**
     * Carries the three band levels from calculateRGBMode1, in the order low, middle, high; the
     * fields are package-private.
     */
    public static class MusicEvent{
    	float relaX, relaY, relaZ;

		@Override
		public String toString() {
			return "("+relaX+","+relaY+","+relaZ+")";
		}
    	    	
    }
    
    public static interface MusicListener{
    	void onMusic(MusicManagement musicManagement, MusicEvent musicEvent);
    }
}
