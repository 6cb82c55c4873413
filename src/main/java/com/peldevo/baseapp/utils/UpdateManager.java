/*
 * Downloads an APK from mApkUrl into the public Pictures directory on a background thread and
 * hands the saved file to the system installer, reporting through an UpdateCallback. The download
 * thread writes progress into a shared field and posts message codes to updateHandler, which turns
 * each code into one callback call. cancelDownload sets a flag that the download loop checks
 * between reads.
 */
package com.peldevo.baseapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新管理器，提供更新、检查版本、更新功能 用法：工具类，需回调
 * 
 */
public class UpdateManager {

	/**
	 * Message codes posted to updateHandler; handleMessage maps each to one callback method.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	public static final String UPDATE_APKNAME = "medapp_doctor.apk";
	public static final String UPDATE_SAVENAME = "medapp_doctor_update.apk";

	private UpdateCallback callback;

	private int newVersionCode;
	private int curVersionCode;

	private String curVersion;
	private String newVersion;
	public String mApkUrl = "http://203.0.113.10/app/MedappDoctor.apk";
	private String updateInfo = "";
	private int progress;

	private Context ctx;

	private String savefolder = "/sdcard/";

	private Boolean hasNewVersion;
	private Boolean canceled;
	private Boolean mForceUpdate;
	private Boolean checkError = true;

	public String getNewVersionName() {
		return newVersion;
	}

	public String getUpdateInfo() {
		return this.updateInfo;
	}

	public UpdateManager(Context context, UpdateCallback updateCallback) {
		this.ctx = context;
		this.callback = updateCallback;
		// Replaces the /sdcard/ default, so downloadPackage and update both use the public
		// Pictures directory.
		savefolder = Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsolutePath();
		canceled = false;
		mForceUpdate = false;
		getCurVersion();
	}

	/**
	 * 获取当前版本信息
	 */

	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			this.curVersion = pInfo.versionName;
			this.curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			this.curVersion = "1.1.1000";
			this.curVersionCode = 111000;
		}
	}

	/**
	 * 检查是否有新版本
	 */
	public void checkUpdate() {
		hasNewVersion = false;
		findNewVersion();
	}

	/**
	 * 获取最新版本信息
	 */

	private void findNewVersion() {
	}

	/**
	 * 安装最新版本
	 */

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the file downloadPackage writes, so it belongs after downloadCompleted(true) has
		// been reported.
		intent.setDataAndType(Uri.fromFile(new File(savefolder, UPDATE_SAVENAME)), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * 下载安装包
	 */

	public void downloadPackage() {
		// Resets the flag so a download started after cancelDownload is not stopped at once; each
		// call starts a new thread.
		canceled = false;
		new Thread() {
			public void run() {
				try {
					URL url = new URL(mApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File ApkFile = new File(savefolder, UPDATE_SAVENAME);
					// Any earlier file with the same name is removed before writing.
					if (ApkFile.exists())
						ApkFile.delete();

					FileOutputStream fos = new FileOutputStream(ApkFile);

					int count = 0;
					byte buf[] = new byte[512];

					do {
						int numread = is.read(buf);
						count += numread;
						// Percent done from bytes read over Content-Length, e.g. 2560 of 10240
						// bytes gives 25; when the server sends no length, getContentLength
						// returns -1 and the value comes out negative.
						progress = (int) (((float) count / length) * 100);
						// 下载进度
						updateHandler.sendMessage(updateHandler
								.obtainMessage(UPDATE_DOWNLOADING));
						// A read of -1 marks end of stream, so completion is posted and the loop
						// exits before writing.
						if (numread <= 0) {
							// 下载完成通知安装
							updateHandler
									.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf, 0, numread);
					} while (canceled != true);// 点击取消就停止下载.

					// Cancellation is seen only after the current 512-byte read returns, and the
					// partly written file stays in place.
					if (canceled == true) {
						updateHandler
								.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}

					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}

			}
		}.start();
	}

	/**
	 * Only sets the flag; the download thread acts on it after its current chunk and then posts
	 * the canceled code.
	 */
	public void cancelDownload() {
		canceled = true;
	}

	/**
	 * Built with the no-argument Handler constructor when UpdateManager is created, so callbacks
	 * run on that thread's Looper; progress is read from the shared field at handling time, not
	 * carried in the message.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion, checkError,
						newVersion, mForceUpdate, mApkUrl);
				break;
			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
				// String.valueOf turns a null exception message into the text "null".
				callback.downloadCompleted(false, String.valueOf(msg.obj));
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}
		}
	};

	/**
	 * Implemented by the caller; every call reaches it through updateHandler.
	 */
	public interface UpdateCallback {
		void checkUpdateCompleted(Boolean hasUpdate,
				Boolean checkError, CharSequence newversion, Boolean forceUpdate, String apkUrl);

		void downloadProgressChanged(int progress);

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void downloadCanceled();
	}
}
