/*
 * Downloads an update APK to external storage and hands it to the system package installer,
 * optionally after a yes/no prompt. downLoadApk decides whether to prompt.
 * _dowork_startDownloadAPK shows a progress dialog and runs DownLoadManager.getFileFromServer on a
 * background thread. Cancelling the dialog toggles the manager's pause and break flags, and
 * installApk launches the installer and finishes the main activity.
 */
package com.calvoria.mslict;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.calvoria.mslict.update.DownLoadManager;

import java.io.File;

public class UpdateAPK {
	private DownLoadManager _downloadMgr = new DownLoadManager();
	private Context getApplicationContext() {
		return mslict.getContext();
	}
	/**
	 * 下载apk文件；有提示信息时弹出提示框，由用户决定是否下载。
	 * @param url - apk文件的服务器地址
	 * @param promptHint - 提示信息，为空时直接下载
	 * @return 0: success, -1: url为空或物理存储不可用
	 */
	public int downLoadApk(final String url, String promptHint) {
		if (url == null) {
			return -1;
		}
		//不需要用户确认时，直接联网下载APK
		if (promptHint == null || promptHint.length() <= 0) {
			return _dowork_startDownloadAPK(url);
		}
		// When the prompt is shown, this returns 0 at once. The download, and its storage check,
		// only start after Yes is pressed, and that later result is discarded.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setMessage(promptHint);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//用户已确认，执行联网下载APK
				_dowork_startDownloadAPK(url);
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
		return 0;
	}
	
	private int _dowork_startDownloadAPK(final String url) {
		// Built before the storage check so the cancel handler can refer to it; when -1 is
		// returned, the dialog is never shown.
		final ProgressDialog pd = new ProgressDialog(getApplicationContext());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false); //点击外部区域无效
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			//通过点击回退键，可以取消（或停止）下载
			@Override
			public void onCancel(DialogInterface dialog) {
				// The back key cancels the dialog, and the download is paused rather than stopped
				// until the follow-up question is answered. Yes sets the break flag; No clears the
				// pause and shows the progress dialog again.
				_downloadMgr.setDownLoadPauseFlag(true); //暂停下载
				pd.hide();
				//再次提示用户，是停止下载，还是继续下载
				AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
				AlertDialog stopDialog = builder.setMessage("\u662f\u5426\u4e2d\u6b62\u66f4\u65b0?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) { 
							dlg.dismiss();
							_downloadMgr.setDownLoadBreakFlag(true); //中止并退出下载
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
							_downloadMgr.setDownLoadPauseFlag(false); //继续下载此apk
							pd.show();
						}
					}).create();
				stopDialog.show();
			}
		});
		pd.setMessage("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0");
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return -1; //物理存储未安装好，直接返回错误 
		}
		pd.show();
		
		new Thread() {
			@Override
			public void run() {
			    try {
			    	// A null file skips installing. The progress dialog is dismissed in every
			    	// case, including on an exception, after a one-second wait on success.
			    	File file = _downloadMgr.getFileFromServer(url, pd);
			        sleep(1000);
			        if(file != null) {
			        	installApk(file);
			        }
			        pd.dismiss();
			    } catch (Exception e) {
			        e.printStackTrace();
			        pd.dismiss();
			    }
			}
		}.start();
		return 0;
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer activity start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        getApplicationContext().startActivity(intent);
		// The main activity is finished immediately after the installer is launched.
		mslict.getMslIctInstance().finish();
	}
}
