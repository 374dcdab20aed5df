/*
 * Checks whether a newer app version than the installed one (taken from
 * MeiMeiApplication.appVersion at construction) is available, and lets the user download and
 * install it. checkUpdateInfo builds the message, starts a Looper thread that owns the
 * UpdateHandler, and shows either a toast or a confirmation dialog. Accepting the dialog sets
 * apkUrl, opens a progress dialog and starts a worker thread that streams the APK to external
 * storage. The worker posts DOWN_UPDATE and DOWN_OVER messages to the handler. The handler moves
 * the progress bar from the shared progress field and, when the download finishes, opens the saved
 * file with the package installer.
 */
package com.mm.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.dto.AppVersionDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.view.MyPopDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 * UpdateManager
 *@Description (下载安装新版本)
 */
public class UpdateManager {

	
	/* 新版本信息 */
	private AppVersionDto  newVersion;

	/**
	 * Log tag for exceptions caught in the download runnable.
	 */
	private static final String TAG = "UpdateManager";
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;

	/**
	 * Used to build toasts and dialogs and to start the installer activity.
	 */
	private Context mContext;

	/* 新版本的下载路径 */
	private String apkUrl = "";

	/* 下载保存路径 */
	private static String savePath;
	/* 下载的APK文件名 */
	private static String saveFileName;

	/* 进度条 */
	private ProgressBar mProgress;

	/* 当前进度 */
	private int progress;
	
	/* 标志位，控制是否终止下载线程 */
	private boolean interceptFlag = false;

	/* 当前版本名 */
	private String verName;
	
	/**
	 * Message text for the dialog or toast; rebuilt on every checkUpdateInfo call that gets past
	 * the silent early return.
	 */
	private StringBuffer sb;
	
	/**
	 * Installed version code; a newer version means newVersion's code is strictly greater than
	 * this.
	 */
	private int verCode;
	
	private Toast toast;

	/**
	 * Worker thread running mdownApkRunnable; a new one is created each time downloadApk passes
	 * its checks.
	 */
	private Thread downLoadThread;

	/* UI处理类 */
	private UpdateHandler  mHandler;
	

	/**
	 * MeiMeiApplication.appVersion must already be non-null here, or getVersionCode throws
	 * NullPointerException.
	 */
	public UpdateManager(Context context, AppVersionDto newVersion) {
		this.mContext = context;
		this.newVersion = newVersion;

		AppVersionDto appver = MeiMeiApplication.appVersion;

		this.verCode = appver.getVersionCode();
		this.verName = appver.getVersionName();
		Log.i("UpdateManager", "verCode =" + verCode);
		Log.i("UpdateManager", "verName =" + verName);
	}

	/**
	 * An auto value of 1 means a silent check that shows nothing unless a newer code exists; any
	 * other value always reports. For example, auto 0 with both codes at 5 builds the up-to-date
	 * text, which showNoticeDialog then shows as a toast.
	 */
	public void checkUpdateInfo(int auto) {
		int code =  newVersion.getVersionCode();
		String name = newVersion.getVersionName();

		if (auto==1 && code <= verCode) {
			return;
		} else {
			sb = new StringBuffer("当前版本："+verName);
			if(code>verCode) {
				sb.append(", 发现新版本:");
				sb.append(name);
				sb.append(", 更新内容：");
			} else {
				sb.append("已是最新版，无需更新！");
			}
			// 在独立的Looper线程中创建Handler
			new Thread() {
				// Looper.prepare must run before the no-argument Handler is built, because that
				// Handler binds to the calling thread's Looper; loop() then blocks so this thread
				// keeps handling download messages.
				public void run() {
					Looper.prepare();
					mHandler = new UpdateHandler();
					Looper.loop();
				}
			}.start();

			String str = newVersion.getDescription();
			Log.i("info", "newVersion.getDescription() = " + str);
			// The description uses '|' as its line separator, so "a|b" is shown on two lines;
			// getDescription must not return null.
			str = str.replace("|", "\n");
			showNoticeDialog(sb.toString(), str);
		}
	}

	/**
	 * 提示更新的对话框
	 * @param msg 
	 * @param info 
	 */
	private void showNoticeDialog(String msg, String info) {
		// Version codes are compared again: an older or equal code gives only a short toast of
		// msg, and a newer one opens the update dialog.
		int code =  newVersion.getVersionCode();
		if(code<=verCode) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			final MyPopDialog pdialog = new MyPopDialog(mContext, R.layout.pop_dialog_version);
			// Touching outside does not close the dialog, so only the two buttons dismiss it.
			pdialog.setCanceledOnTouchOutside(false);
			
			ImageView img_icon = (ImageView) pdialog.findViewById(R.id.img_dialog_icon);
			img_icon.setVisibility(View.VISIBLE);
			img_icon.setImageResource(R.drawable.app_icon);
			
			TextView tv_title = (TextView) pdialog.findViewById(R.id.text_dialog_title);
			tv_title.setText("媒美客户端版本更新");
			
			TextView tv_content = (TextView) pdialog.findViewById(R.id.text_dialog_content);
			tv_content.setText(msg);
			
			TextView tv_msg = (TextView) pdialog.findViewById(R.id.text_dialog_msg);
			tv_msg.setText(info);
			
			Button btn_yes = (Button) pdialog.findViewById(R.id.btn_dialog_yes);
			Button btn_no = (Button) pdialog.findViewById(R.id.btn_dialog_exit);
			btn_yes.setText("立即更新");
			btn_no.setText("暂不更新");
			
			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pdialog.dismiss();
					
					// This must happen before showDownloadDialog, because downloadApk checks the
					// URL on MeiMeiApplication.appVersion, not on apkUrl.
					MeiMeiApplication.appVersion = newVersion;
					apkUrl = newVersion.getDownloadUrl();

					// 显示下载对话框
					showDownloadDialog();
				}
			});
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pdialog.dismiss();
				}
			});
			pdialog.show();
		}
	}

	/**
	 * 显示下载进度对话框
	 */
	private void showDownloadDialog() {
		// mProgress is assigned before downloadApk starts the worker thread, because the handler
		// writes progress into it.
		final MyPopDialog pdialog = new MyPopDialog(mContext, R.layout.pop_appupdate_progress);
		pdialog.setCanceledOnTouchOutside(false);
		mProgress = (ProgressBar) pdialog.findViewById(R.id.progressBar);
		pdialog.show();
		// 下载文件
		downloadApk();

	}

	/**
	 * 下载apk的线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		// Streams the response in 1024-byte chunks, with percent = cumulative bytes /
		// Content-Length * 100; for example, 51200 of 102400 bytes gives 50. A read of zero or
		// fewer bytes posts DOWN_OVER, which triggers installation. An IOException is only logged,
		// and no DOWN_OVER is sent.
		public void run() {
			try {
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// Stored in statics so installApk can find the file later; mkdir creates only the
				// last directory level.
				savePath = Environment.getExternalStorageDirectory() + "/meimei";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				// Fixed file name, so each download overwrites the previous APK.
				saveFileName = savePath + "/meimei_member.apk";

				FileOutputStream fos = new FileOutputStream(new File(saveFileName));

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);

					// A DOWN_UPDATE is posted for every read, including the final empty one,
					// before the end-of-stream check.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {

						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				Log.d(TAG, e.toString());
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}

		}
	};

	/**
	 * 
	 * @Description (下载apk) 
	 */
	private void downloadApk() {

		// Returns without starting a thread when the application version or its URL is null or
		// empty.
		if (MeiMeiApplication.appVersion == null)
			return;
		
		if(MeiMeiApplication.appVersion.getDownloadUrl()==null ||
				"".equals(MeiMeiApplication.appVersion.getDownloadUrl()))
			return;

		downLoadThread = new Thread(mdownApkRunnable);

		downLoadThread.start();

	}

	/**
	 * 
	 * @Description (安装apk) 
	 */
	private void installApk() {
		// Reached only through DOWN_OVER, by which point the runnable has set saveFileName.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),  
                "application/vnd.android.package-archive");  
        mContext.startActivity(intent);
	}

	/**
	 * 
	 * UpdateHandler  Description  (Handler) 
	 */
	public class UpdateHandler extends Handler {

		/**
		 * Runs on the Looper thread from checkUpdateInfo; message codes other than the two
		 * constants are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		}
	};

}
