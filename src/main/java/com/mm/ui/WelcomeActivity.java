/*
 * Splash screen that starts two background jobs on creation. A version check stores its result in
 * MeiMeiApplication.newVersion, and AutoLoginThread waits, tries the saved login and picks the
 * next screen. The screen size is recorded in Utils. MyHandler maps the chosen code to
 * MainActivity, LoginActivity or GuidePageActivity, then finishes the splash.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.mm.constant.Constants;
import com.mm.dto.UserDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Utils;

public class WelcomeActivity extends Activity {

	/**
	 * These values double as handler message codes; number only ever receives LOGIN_YES or
	 * LOGIN_NO.
	 */
	private final int LOGIN_YES = 1;
	private final int LOGIN_NO = 0;
	private final int GO_GUIDE = 2;
	private boolean isFirstIn = false;
	private MyHandler myHandler;
	public static int number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		myHandler = new MyHandler();

		/* 查看是否有新版本 */
		new Thread() {
			public void run() {
				try {
					MeiMeiApplication.newVersion = HttpMeiMeiClient
							.getInstance().getNewVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

		new AutoLoginThread().start();

		/* 获取屏幕的分辨率 */
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Utils.setScreenHeight(metric.heightPixels);
		Utils.setScreenWidth(metric.widthPixels);
	}

	/**
	 * 自动登录线程
	 */
	private class AutoLoginThread extends Thread {
		@Override
		public void run() {
			try {
				// The fixed 3000 ms sleep keeps the splash visible at least that long before any
				// navigation.
				Thread.sleep(3000);
				UserDto dto = MeiMeiApplication.getInstance().user;
				if (null != dto) {
					// Login is attempted only when a stored user has a non-empty password. A
					// missing user, an empty password or a nonzero server result all choose
					// LOGIN_NO.
					if (null != dto.getUserPwd()
							&& !"".equals(dto.getUserPwd())) {
						int msgCode = HttpMeiMeiClient.getInstance().login(
								dto.getPhoneNo(), dto.getUserPwd());
						if (msgCode == 0) {
							number = LOGIN_YES;
						} else {
							number = LOGIN_NO;
						}
					} else {
						number = LOGIN_NO;
					}
				} else {
					number = LOGIN_NO;
				}

				/* 判断程序是否是第一次运行 */
				SharedPreferences preferences = getSharedPreferences(Constants.guide_first,
						MODE_PRIVATE);
				// A missing key defaults to true, so on a first launch the guide is opened
				// whatever the login result was, even though the login was still attempted.
				isFirstIn = preferences.getBoolean("isFirstIn", true);
				if (!isFirstIn) {
					myHandler.sendEmptyMessage(number);
				} else {
					myHandler.sendEmptyMessage(GO_GUIDE);
				}

			} catch (Exception e) {
				// An exception here posts no message, so no next screen is opened.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(WelcomeActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(WelcomeActivity.this);
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
			case LOGIN_YES:
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
				break;
			case LOGIN_NO:
				intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				break;
			case GO_GUIDE:
				intent = new Intent(WelcomeActivity.this,
						GuidePageActivity.class);
				break;
			default:
				break;
			}
			// Unknown codes leave intent null, and the splash then stays open.
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}
	}
}
