/*
 * Lets the signed-in user change their password. A picture code image is fetched on every resume
 * and on each tap of that image. The four fields are checked locally, then the phone number, old
 * and new passwords and picture code are sent on a background thread. Worker threads never touch
 * views: they store the bitmap in picCodeBitmap or post an integer code to MyHandler, which runs
 * on the main thread and shows toasts, swaps the image or finishes the activity. A successful
 * change posts 0 and, two seconds later, 2 to close the screen.
 */
package com.mm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Utils;

@SuppressLint("ResourceAsColor")
public class AlterPwdActivity extends Activity implements View.OnClickListener {
	private ImageButton ibtn_back;
	private TextView tv_title;
	private EditText et_userPwd, et_newPwd, et_repeatNewPwd;
	private ImageView iv_getPicCode;
	private EditText et_picCode;
	private Button btn_alter;
	private MyHandler myHandler;
	private Toast toast;
	/**
	 * Written by getPicCodeThread and read by MyHandler on message 20. The write happens before
	 * the message is sent, so the handler sees the new bitmap.
	 */
	private Bitmap picCodeBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpwd);
		ExitApplication.getInstance().addActivity(this);
		initViews();
		setListener();
	}

	protected void onResume() {
		super.onResume();
		// Runs on the first show as well as on every return to the screen, so a fresh picture code
		// is requested each time.
		new getPicCodeThread().start();
	}

	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.alterPwd);
		et_userPwd = (EditText) findViewById(R.id.et_userPwd);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_repeatNewPwd = (EditText) findViewById(R.id.et_repeatNewPwd);
		iv_getPicCode = (ImageView) findViewById(R.id.iv_getPicCode);
		et_picCode = (EditText) findViewById(R.id.et_picCode);
		btn_alter = (Button) findViewById(R.id.btn_alter);
		// Created on the main thread from onCreate, so messages posted by the worker threads are
		// handled on the main thread, where views may be changed.
		myHandler = new MyHandler();
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		iv_getPicCode.setOnClickListener(this);
		btn_alter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_getPicCode:
			new getPicCodeThread().start();
			break;
		case R.id.btn_alter:
			// Trimming means a field of only spaces counts as empty in validateInput, and leading
			// or trailing spaces are not sent as part of a password.
			String userPwd = et_userPwd.getText().toString().trim();
			String newPwd = et_newPwd.getText().toString().trim();
			String repeatNewPwd = et_repeatNewPwd.getText().toString().trim();
			String picCode = et_picCode.getText().toString().trim();
			if (validateInput(userPwd, newPwd, repeatNewPwd, picCode)) {
				new UpdatePwdThread(MeiMeiApplication.getInstance().user
						.getPhoneNo(), userPwd, newPwd, picCode).start();
			}
			break;
		case R.id.ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its own toast and
	 * returns false. New and repeated passwords are compared only once all four fields are
	 * non-empty, so "abc" with "abd" gets the mismatch toast.
	 */
	private Boolean validateInput(String userPwd, String newPwd,
			String repeatNewPwd, String code) {
		Boolean b = false;
		if ("".equals(userPwd)) {
			toast = Toast.makeText(this, R.string.inputUsedPwd, Toast.LENGTH_SHORT);
			toast.show();
		} else if ("".equals(newPwd)) {
			toast = Toast.makeText(this, R.string.inputNewPwd, Toast.LENGTH_SHORT);
			toast.show();
		} else if ("".equals(repeatNewPwd)) {
			toast = Toast.makeText(this, R.string.repeatNewPwd,
					Toast.LENGTH_SHORT);
			toast.show();
		} else if ("".equals(code)) {
			toast = Toast.makeText(this, R.string.inputCode, Toast.LENGTH_SHORT);
			toast.show();
		} else if (!newPwd.equals(repeatNewPwd)) {
			toast = Toast.makeText(this, R.string.pwdDisunity,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			b = true;
		}
		return b;
	}

	// 获取验证码线程
	class getPicCodeThread extends Thread {
		public void run() {
			super.run();
			try {
				// On any exception nothing is posted, so the image keeps its previous bitmap until
				// the user taps it again.
				picCodeBitmap = HttpMeiMeiClient.getInstance().getPicCode();
				myHandler.sendEmptyMessage(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 修改密码线程
	class UpdatePwdThread extends Thread {
		private String phoneNo, usedPwd, userPwd, picCode;

		/**
		 * The second argument is the current password and the third the new one, matching the
		 * order in which onClick passes them.
		 */
		public UpdatePwdThread(String phoneNo, String usedPwd, String userPwd,
				String picCode) {
			this.phoneNo = phoneNo;
			this.usedPwd = usedPwd;
			this.userPwd = userPwd;
			this.picCode = picCode;
		}

		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().updateUserPwd(
						phoneNo, usedPwd, userPwd, picCode);
				// Server code 2 maps to message 3 because message 2 is reserved for closing the
				// screen. Any other code and an exception show the network error.
				if (msgCode == 0) {
					myHandler.sendEmptyMessage(0);
					// This extra thread waits 2000 ms before posting 2, so the toast from message
					// 0 is shown before the activity finishes.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(2000);
								myHandler.sendEmptyMessage(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if (msgCode == 1) {
					myHandler.sendEmptyMessage(1);
				} else if (msgCode == 2) {
					myHandler.sendEmptyMessage(3);
				} else {
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// While MeiMeiApplication.sessionCode is 10, every message, including the success and
			// image ones, is diverted to Utils.outLogin instead of its case below.
			if (MeiMeiApplication.sessionCode == 10) {
				Utils.outLogin(AlterPwdActivity.this);
			} else {
				switch (msg.what) {
				case 0:
					toast = Toast.makeText(AlterPwdActivity.this, "修改成功",
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 1:
					toast = Toast.makeText(AlterPwdActivity.this, "旧密码错误",
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 3:
					toast = Toast.makeText(AlterPwdActivity.this, "验证码错误",
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case -1:
					toast = Toast.makeText(AlterPwdActivity.this, "网路异常，请稍后再试",
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 2:
					finish();
					break;
				case 20:
					iv_getPicCode.setImageBitmap(picCodeBitmap);
					break;
					
				default:
					break;
				}
			}
		}
	}

}
