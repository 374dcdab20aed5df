/*
 * Registers a new account by phone number, guarded by a picture code and an SMS code. When the
 * screen opens, and on each tap on the picture, a worker fetches a new picture code into
 * picCodeBitmap. An SMS code is requested only when the picture code has four characters and the
 * phone number passes validateMobile. Registration checks every field, then shows a progress
 * dialog while RegisterThread calls the server. All network work runs on plain threads that report
 * back to myHandler with integer codes. The handler updates the screen, runs the 60-second resend
 * countdown and, two seconds after a successful registration, opens MainActivity and finishes.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.meimei.ExitApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.tools.ValidateInputUtil;
import com.mm.view.MyProgressDialog;

/*注册*/
public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageButton ibtn_back;
	private EditText et_phoneNo;// 手机号码输入
	private EditText et_userPwd;// 用户密码
	private EditText et_repeatUserPwd;// 重复用户密码
	private EditText et_picCode;// 图片验证码输入
	private EditText et_phoneCode;// 手机验证码

	private TextView tv_title;
	private ImageView iv_getPicCode;// 点击获取新的图片验证码
	private TextView tv_getPhoneCode;// 点击获取新的手机验证码

	private Button btn_register;// 立即注册

	/**
	 * Written by getPicCodeThread before it posts 20, and read by myHandler when it handles 20.
	 */
	private Bitmap picCodeBitmap;//验证码图片

	private MyProgressDialog progressDialog;// 注册加载对话框

	/**
	 * Replaced each time message 30 arrives; it is cancelled in onDestroy so that its ticks stop
	 * changing the label after the screen closes.
	 */
	private CountDownTimer timer;// 短信验证码重发倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		ExitApplication.getInstance().addActivity(this);
		initViews();
		setListener();

		// 获取图片验证
		new getPicCodeThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initViews() {
		ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.register);
		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		et_userPwd = (EditText) findViewById(R.id.et_userPwd);
		et_repeatUserPwd = (EditText) findViewById(R.id.et_repeatUserPwd);
		et_picCode = (EditText) findViewById(R.id.et_picCode);
		et_phoneCode = (EditText) findViewById(R.id.et_phoneCode);
		iv_getPicCode = (ImageView) findViewById(R.id.iv_getPicCode);
		tv_getPhoneCode = (TextView) findViewById(R.id.tv_getPhoneCode);

		btn_register = (Button) findViewById(R.id.btn_register);

		// Created once and reused: shown for each registration attempt and dismissed by the
		// handler.
		progressDialog = MyProgressDialog.createDialog(this);
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		iv_getPicCode.setOnClickListener(this);// 点击更换验证码
		tv_getPhoneCode.setOnClickListener(this);// 点击获取手机验证码
		btn_register.setOnClickListener(this);// 注册
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 更换验证码
		case R.id.iv_getPicCode:
			new getPicCodeThread().start();
			break;
		case R.id.tv_getPhoneCode:
			// 获取手机验证码
			String pic_Code = et_picCode.getText().toString().trim();// 获取图片验证码
			// Checked in order: picture code empty, picture code not exactly four characters, then
			// the phone number. For example, "abc" gives inputCodeErr, the same toast as an empty
			// field.
			if (!"".equals(pic_Code.trim())) {
				if (pic_Code.trim().length() != 4) {
					Tools.showToast(RegisterActivity.this,R.string.inputCodeErr);
				} else {
					String phone_No = et_phoneNo.getText().toString().trim();
					if (ValidateInputUtil.validateMobile(phone_No) && phone_No != null && !"".equals(phone_No)) {
						new getPhoneCodeThread(phone_No, pic_Code).start();
					} else {
						Tools.showToast(RegisterActivity.this,R.string.phoneInputError);
					}
				}
			} else {
				Tools.showToast(RegisterActivity.this,R.string.inputCodeErr);
			}

			break;
		case R.id.btn_register:
			// All inputs are trimmed, so the password is compared and sent without leading or
			// trailing spaces.
			String phoneNo = et_phoneNo.getText().toString().trim();
			String userPwd = et_userPwd.getText().toString().trim();
			String repeatUserPwd = et_repeatUserPwd.getText().toString().trim();
			String picCode = et_picCode.getText().toString().trim();
			String phoneCode = et_phoneCode.getText().toString().trim();

			if(validate(phoneNo, userPwd, repeatUserPwd, picCode, phoneCode)){	
			    // 注册时的各种输入判断
				new  RegisterThread(phoneNo, userPwd, picCode, phoneCode).start(); // 注册
				// Handler codes 10 to 15 and -1 (also sent when the thread throws) dismiss this
				// dialog.
				progressDialog.show();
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
	 * Returns false at the first failed check, so each tap shows at most one toast. The order is
	 * phone, password, repeated password, picture code, SMS code, then whether the two passwords
	 * match. The picture-code length and the phone format are not checked here. For example, with
	 * every field filled and passwords "abc" and "abd", only "密码输入不一致" is shown.
	 */
	private boolean validate(String phoneNo,String userPwd,String repeatUserPwd,String picCode,String phoneCode) {
		if (phoneNo == null || "".equals(phoneNo)) {
			Tools.showToast(RegisterActivity.this, "请输入手机号");
			return false;
		}
		if (userPwd == null || "".equals(userPwd)) {
			Tools.showToast(RegisterActivity.this, "请设置密码");
			return false;
		} 
		if (repeatUserPwd == null || "".equals(repeatUserPwd)) {
			Tools.showToast(RegisterActivity.this, "请重复密码");
			return false;
		} 
		if (picCode == null || "".equals(picCode)) {
			Tools.showToast(RegisterActivity.this, "请输入图片验证码");
			return false;
		} 
		if (phoneCode == null || "".equals(phoneCode)) {
			Tools.showToast(RegisterActivity.this, "请输入手机验证码");
			return false;
		} 
		if (!userPwd.equals(repeatUserPwd)) {
			Tools.showToast(RegisterActivity.this, "密码输入不一致");
			return false;
		}
		return true;
	}
	/**
	 * 注册
	 */
	class RegisterThread extends Thread {
		private String phoneNo;
		private String userPwd;
		private String picCode;// 图片验证码
		private String phoneCode; // 手机验证码

		public RegisterThread(String phoneNo, String userPwd, String picCode,
				String phoneCode) {
			this.phoneNo = phoneNo;
			this.userPwd = userPwd;
			this.picCode = picCode;
			this.phoneCode = phoneCode;
		}

		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().register(phoneNo,
						userPwd, picCode, phoneCode);

				// Server code to message: 0 gives 10, then 15 two seconds later; 1 gives 11, 2
				// gives 12, 3 gives 13, and anything else gives -1.
				if (msgCode == 0) {
					myHandler.sendEmptyMessage(10);
					// The two-second wait runs on its own thread, so the success toast appears
					// before message 15 opens MainActivity. An interrupt skips message 15.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(2000);
								myHandler.sendEmptyMessage(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if (msgCode == 1) {
					myHandler.sendEmptyMessage(11);
				} else if (msgCode == 2) { // 图片验证码错误
					myHandler.sendEmptyMessage(12);
				} else if (msgCode == 3) {// 短信验证码错误
					myHandler.sendEmptyMessage(13);
				}else{
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 获取手机验证码
	 */
	class getPhoneCodeThread extends Thread {
		private String phoneNo;
		private String picCode;// 图片验证码

		public getPhoneCodeThread(String phoneNo, String picCode) {
			this.phoneNo = phoneNo;
			this.picCode = picCode;

		}

		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().getPhoneCode(
						phoneNo, picCode);

				// 0 starts the resend countdown (30); 1 means the picture code was rejected (31);
				// any other code, or an exception, posts -1.
				if (msgCode == 0) {

					myHandler.sendEmptyMessage(30);
				} else if (msgCode == 1) { // 图片验证码错误
					myHandler.sendEmptyMessage(31);
				} else{
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages from the worker threads are handled
	 * there. Codes: 10 to 15 for register, 20 for a new picture code, 30 and 31 for the SMS code,
	 * -1 for a network error.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only case 15 sets this. It is started after the switch, once finish() has been
			// called.
			Intent intent=null;
			switch (msg.what) {
			case 10:
				progressDialog.dismiss();
				Tools.showToast(RegisterActivity.this, "恭喜您,注册成功");
				break;
			case 11:
				progressDialog.dismiss();
				Tools.showToast(RegisterActivity.this, "该手机号已被注册");
				break;
			case 12:
			    progressDialog.dismiss();
				Tools.showToast(RegisterActivity.this, "图片验证码错误");
				break;
			case 13:
				progressDialog.dismiss();
				Tools.showToast(RegisterActivity.this, "短信验证码错误");
				break;	
			case 15:
				progressDialog.dismiss();
				intent= new Intent(RegisterActivity.this,
						MainActivity.class);
				finish();
				break;
			case 20:
				iv_getPicCode.setImageBitmap(picCodeBitmap);
				break;
				
				

			case 30: // 获取验证码发验证吗成功倒计时
				tv_getPhoneCode.setClickable(false);
				// Counts down 60000 ms in 1000 ms ticks. The label uses integer seconds, so 59400
				// ms left shows "(59S)可重发". The label stays unclickable until onFinish.
				timer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						tv_getPhoneCode.setClickable(false);
						tv_getPhoneCode.setTextColor(getResources().getColor(
								R.color.login_btn_text));
						tv_getPhoneCode.setText("("
								+ millisUntilFinished / 1000 + "S)可重发");
					}

					@Override
					public void onFinish() {
						// Makes the label clickable again and restores its colour and text, so a
						// new SMS code can be requested.
						tv_getPhoneCode.setClickable(true);
						tv_getPhoneCode.setTextColor(getResources().getColor(
								R.color.commons_et_text));
						tv_getPhoneCode.setText("获取验证码");
					}
				}.start();
				break;
			case 31:
				// The SMS request never shows the progress dialog, so this case only shows a
				// toast.
				Tools.showToast(RegisterActivity.this, "图片验证码错误");
				break;
			case -1:
				progressDialog.dismiss();
				Tools.showToast(RegisterActivity.this, "网络异常，请稍后再试！");
				break;
			default:
				break;
			}
			
			if(intent!=null){
				startActivity(intent);
			}
		}
	};

	/**
	 * 获取图片验证码
	 */
	class getPicCodeThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				picCodeBitmap = HttpMeiMeiClient.getInstance()
						.getPicCode();

				// Posted only after a successful fetch. If the fetch throws, nothing is posted and
				// the old picture stays.
				myHandler.sendEmptyMessage(20);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
}
