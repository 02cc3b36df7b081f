/*
 * Downloads a file over HTTP into the app's files directory and reports progress to a
 * ProgressDialog on the UI thread. Another thread steers the copy loop through
 * setDownLoadBreakFlag and setDownLoadPauseFlag. getFileFromServer returns the file when the copy
 * completes, and null when external storage is not mounted or the download was broken off.
 */
package com.calvoria.mslict.update;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Environment;

import com.calvoria.mslict.mslict;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class DownLoadManager {
	/**
	 * volatile so that flag changes made on another thread reach the running loop; breakFlag is
	 * checked only between reads.
	 */
	private volatile boolean breakFlag = false;
	private volatile boolean pauseFlag = false;

	public void setDownLoadBreakFlag(boolean flag) {
		this.breakFlag = flag;
	}

	public void setDownLoadPauseFlag(boolean flag) {
		this.pauseFlag = flag;
	}

	public File getFileFromServer(String path, final ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			final int fileLen = conn.getContentLength();
			// For example, 1,572,864 bytes gives 1.50 MB, shown as the "/1.50M" part of the
			// progress text.
			final float fileMB = fileLen / 1024f / 1024f;
			pd.setMax(fileLen);
			InputStream is = conn.getInputStream();
			// The app's own files dir: no other app can replace the package before it is installed.
			final File file = new File(mslict.getContext().getFilesDir(),
					"lifesmart_upd.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int total = 0;
			try {
				while (!breakFlag) {
					// While paused, the loop sleeps in 100 ms steps and keeps the connection open,
					// and a break request still ends it.
					if (pauseFlag) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
						continue;
					}
					int len = bis.read(buffer);
					if (len == -1) {
						break;
					}
					fos.write(buffer, 0, len);
					total += len;
					// total is copied into a final local because the Runnable runs later on the UI
					// thread, after total has moved on.
					final int downloaded = total;
					// 获取当前下载量
					mslict.runOnUiThread(mslict.getMslIctInstance().mHandler,
							new Runnable() {
								@Override
								public void run() {
									pd.setProgress(downloaded);
									float downloadedMB = downloaded / 1024f / 1024f;
									// setProgressNumberFormat exists only from API 11.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										pd.setProgressNumberFormat(String.format(
												"%.2fM/%.2fM", downloadedMB, fileMB));
									}
								}
							});
				}
			} finally {
				try {
					fos.close();
					bis.close();
					is.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}
			// Readable by the package installer, writable by this app alone.
			file.setReadable(true, false);
			// A broken-off download deletes the partial file and returns null.
			if (breakFlag) {
				file.delete();
				return null;
			} else
				return file;
		}
		return null;
	}
}
