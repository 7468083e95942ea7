/*
 * Checks a server reply for a newer version and, if there is one, leads the user through a notice
 * dialog, a download dialog with a progress bar, and installation of the downloaded apk.
 * checkUpdate may be called off the UI thread, so everything that touches views is posted to
 * mHandler on the main looper. The download runs on DownloadApkThread, which shares mUpdateUrl,
 * mProgress, mDownloadDialog and cancelUpdate with the dialogs. cancelUpdate is volatile because
 * the UI thread sets it while the worker reads it.
 */
package com.fennetra.tmzs.activity.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 软件更新。checkUpdate reads two keys of the autoUpdate reply's "d": "versionCode" (the newest
 * version code) and "updateUrl" (where the apk is downloaded from).
 */
public class UpdateManager {
	private static final String APK_NAME = "tmzs.apk";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUpdateUrl;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取当前安装的版本号
	 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returning 0 on failure means any positive server code counts as newer.
			return 0;
		}
	}

	/**
	 * Returns true when the server's versionCode is above the installed one, and then shows the
	 * update notice on the UI thread. A missing or non-numeric versionCode means no update.
	 */
	public boolean checkUpdate(Map<String, String> datas) {
		int serverCode;
		try {
			// String.valueOf turns a missing key into the text "null", which fails to parse and so
			// returns false. A server code of 12 against an installed 11 passes on.
			serverCode = Integer.parseInt(String.valueOf(datas.get("versionCode")).trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (serverCode <= getVersionCode(mContext)) {
			return false;
		}
		// This may be null. new URL then throws inside the download thread, and the failure toast
		// is shown.
		mUpdateUrl = datas.get("updateUrl");
		mHandler.post(new Runnable() {
			public void run() {
				showNoticeDialog();
			}
		});
		return true;
	}

	/**
	 * 显示更新提示
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 显示下载进度
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This only sets the flag. The worker checks it between reads, so a read
						// that is already blocking finishes first.
						cancelUpdate = true;
					}
				});
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The flag is reset before the thread starts, so an earlier cancel does not stop this
		// download.
		cancelUpdate = false;
		new DownloadApkThread().start();
	}

	/**
	 * 下载apk到缓存目录下的tmzs_cache/
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// internal cache directory is used instead.
			File dir = mContext.getExternalCacheDir();
			if (dir == null) {
				dir = mContext.getCacheDir();
			}
			final File apkFile = new File(new File(dir, Constant.TMZS_CACHE), APK_NAME);
			boolean done = false;
			HttpURLConnection conn = null;
			try {
				// The result of mkdirs is not checked. A directory that could not be made shows up
				// as a FileOutputStream failure, which is caught below.
				apkFile.getParentFile().mkdirs();
				conn = (HttpURLConnection) new URL(mUpdateUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// This is -1 when the server sends no length, and progress then stays at 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int lastProgress = -1;
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// For example, count 500,000 of length 2,000,000 gives 25. The long multiply
					// keeps count * 100 from overflowing int once count passes about 21 MB. A post
					// happens only when the percentage changes.
					final int progress = length > 0 ? (int) (count * 100L / length) : 0;
					if (progress != lastProgress) {
						lastProgress = progress;
						mHandler.post(new Runnable() {
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				}
				fos.close();
				is.close();
				// A cancelled loop exits normally, so done stays false and nothing is installed.
				done = !cancelUpdate;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final boolean success = done;
			// Both flags are captured once, so the posted runnable acts on their values at the end
			// of the download.
			final boolean cancelled = cancelUpdate;
			mHandler.post(new Runnable() {
				public void run() {
					mDownloadDialog.dismiss();
					if (success) {
						installApk(apkFile);
					} else if (!cancelled) {
						Toast.makeText(mContext, "下载失败，请稍后重试~", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the start work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
