/*
 * Lets the user reset a password in three steps. A picture code is downloaded on each resume or
 * each tap on the image. An SMS code is then requested with the phone number and picture code, and
 * finally the reset is submitted with all four inputs. Inputs are checked on the main thread
 * before any worker thread starts, and each worker reports back only by posting a message code to
 * myHandler. The handler runs on the main thread and shows toasts, swaps the image, runs the
 * resend countdown or closes the screen.
 */
package com.mm.ui;

import android.app.Activity;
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
import android.widget.Toast;

import com.mm.meimei.ExitApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.ValidateInputUtil;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Written by getPicCodeThread just before it posts message 20, and read by the handler only in
	 * case 20.
	 */
	private Bitmap picCodeBitmap;
	
	private Button btn_reset;
	private ImageButton ibtn_back;
	private ImageView iv_getPicCode;
	private TextView tv_getPhoneCode;
	private TextView tv_title;
	
	private EditText et_phoneNum;
	private EditText et_phoneCode;
	private EditText et_newPwd;
	private EditText et_picCode;
	
	/**
	 * Constructed in initViews on the main thread during onCreate, so it is bound to the main
	 * looper and every handleMessage call may touch views.
	 */
	private MyHandler myHandler;
	private Toast toast;
	/**
	 * A new timer is created each time message 10 arrives; onDestroy cancels only the one stored
	 * here last.
	 */
	private CountDownTimer timer;// 短信验证码重发倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		ExitApplication.getInstance().addActivity(this);
		
		initViews();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, coming back to the screen always fetches a fresh
		// picture code.
		new getPicCodeThread().start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭时停止倒计时
		if (timer != null) {
			// Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
			// updating the text view after the screen is gone.
			timer.cancel();
		}
	}
	
	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
	
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.resetPwd);
		
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_phoneCode = (EditText) findViewById(R.id.et_phoneCode);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		iv_getPicCode = (ImageView) findViewById(R.id.iv_getPicCode);
		et_picCode = (EditText) findViewById(R.id.et_picCode);
		tv_getPhoneCode = (TextView) findViewById(R.id.tv_getPhoneCode);
		
		btn_reset = (Button) findViewById(R.id.btn_reset);
		
		myHandler = new MyHandler();
	}
	
	private void setListener() {
		ibtn_back.setOnClickListener(this);
	
		iv_getPicCode.setOnClickListener(this);
		
		tv_getPhoneCode.setOnClickListener(this);
		
		btn_reset.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.iv_getPicCode:
			new getPicCodeThread().start();
			break;
		case R.id.tv_getPhoneCode:
			// Checks run in order: an empty phone number shows inputPhone. A number that is not 11
			// characters or fails validateMobile shows phoneInputError. For example, the 10-digit
			// "1380013800" fails the length test, so validateMobile is not even called.
			String phoneNum = et_phoneNum.getText().toString().trim();
			if("".equals(phoneNum)) {
				toast = Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT);
		    	toast.show();
			} else {
				if(phoneNum.length()==11 && ValidateInputUtil.validateMobile(phoneNum)) {
					String picCode = et_picCode.getText().toString().trim();
					// The picture code must be exactly 4 characters after trimming; "ab1" or
					// "ab12x" shows inputCodeErr and no request is sent.
					if("".equals(picCode.trim()) || picCode.trim().length()!=4) {
						toast = Toast.makeText(this, R.string.inputCodeErr, Toast.LENGTH_SHORT);
				    	toast.show();
					} else {
						new getPhoneCodeThread(phoneNum, picCode).start();
					}
				} else {
					toast = Toast.makeText(this, R.string.phoneInputError, Toast.LENGTH_SHORT);
			    	toast.show();
				}
			}
			break;
		case R.id.btn_reset:
			String phoneNo = et_phoneNum.getText().toString().trim();
			String pic_Code = et_picCode.getText().toString().trim();
			String phoneCode = et_phoneCode.getText().toString().trim();
			String userPwd = et_newPwd.getText().toString().trim();
			// On failure validateInput has already shown its toast, so nothing else happens here.
			if(validateInput(phoneNo, pic_Code, phoneCode, userPwd)) {
				new ResetPwdThread(phoneNo, userPwd, pic_Code, phoneCode).start();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Reports only the first failing check, in this order: empty phone, picture code not 4
	 * characters, empty SMS code, empty password, then phone format. Because the format check
	 * comes last, an empty SMS code is reported before a malformed phone number. Returns true only
	 * when every check passes.
	 */
	private Boolean validateInput(String phoneNum, String pic_Code, String phoneCode, String userPwd) {
		Boolean b = false;
		if("".equals(phoneNum)) {
			toast = Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			if("".equals(pic_Code) || pic_Code.trim().length()!=4) {
				toast = Toast.makeText(this, R.string.inputCodeErr, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if("".equals(phoneCode)) {
					toast = Toast.makeText(this, R.string.inputPhoneCode, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					if("".equals(userPwd)) {
						toast = Toast.makeText(this, R.string.inputPwd, Toast.LENGTH_SHORT);
						toast.show();
					} else {
						if(phoneNum.length()==11 && ValidateInputUtil.validateMobile(phoneNum)) {
							b = true;
						} else {
							toast = Toast.makeText(this, R.string.phoneInputError, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			}
		}
		return b;
	}
	
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 reset succeeded, 1 picture code rejected, 2 close the screen, 3 SMS
			// code rejected, 10 start the resend countdown, 20 show the downloaded picture, -1 any
			// other server result or a failed request.
			switch (msg.what) {
			case 0:
				toast = Toast.makeText(ResetPwdActivity.this, "密码重置成功", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 1:
				toast = Toast.makeText(ResetPwdActivity.this, "图片验证码错误", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				finish();
				break;
			case 3:
				toast = Toast.makeText(ResetPwdActivity.this, "短信验证码错误", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 10:
				tv_getPhoneCode.setClickable(false);
				// Counts down 60 000 ms in 1000 ms ticks. onTick shows whole seconds left, so 59
				// 500 ms shows 59. The label stays unclickable until onFinish restores its text,
				// colour and clickability.
				timer = new CountDownTimer(60*1000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						tv_getPhoneCode.setClickable(false);
						tv_getPhoneCode.setTextColor(getResources().getColor(R.color.login_btn_text));
						tv_getPhoneCode.setText("("+millisUntilFinished/1000+"S)可重发");
					}
					
					@Override
					public void onFinish() {
						tv_getPhoneCode.setClickable(true);
						tv_getPhoneCode.setTextColor(getResources().getColor(R.color.commons_et_text));
						tv_getPhoneCode.setText("获取验证码");
					}
				};
				timer.start();
				break;
			case 20:
				iv_getPicCode.setImageBitmap(picCodeBitmap);
				break;

			case -1:
				toast = Toast.makeText(ResetPwdActivity.this, "网路异常，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			default:
				break;
			}
		}
	}
	
	class getPicCodeThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			try {
				// If getPicCode throws, no message is posted, so the old image stays and no toast
				// appears.
				picCodeBitmap = HttpMeiMeiClient.getInstance().getPicCode();
				myHandler.sendEmptyMessage(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class getPhoneCodeThread extends Thread {
		private String phoneNo;
		private String picCode;
		
		public getPhoneCodeThread(String phoneNo, String picCode) {
			this.phoneNo = phoneNo;
			this.picCode = picCode;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// A server result of 0 starts the countdown and 1 maps to the picture-code error.
				// Any other result and an exception map to -1.
				int msgCode = HttpMeiMeiClient.getInstance().getPhoneCode(phoneNo, picCode);
				if(msgCode==0) {
					myHandler.sendEmptyMessage(10);
				} else if(msgCode==1) {
					myHandler.sendEmptyMessage(1);
				} else {
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
		
	}
	
	class ResetPwdThread extends Thread {
		private String phoneNo;
		private String userPwd;
		private String picCode;
		private String phoneCode;
		
		public ResetPwdThread(String phoneNo, String userPwd,
				String picCode, String phoneCode) {
			this.phoneNo = phoneNo;
			this.userPwd = userPwd;
			this.picCode = picCode;
			this.phoneCode = phoneCode;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// Server result 0 posts 0 and schedules closing, 1 posts 1, and 2 posts 3. Any
				// other value, or an exception, posts -1.
				int msgCode = HttpMeiMeiClient.getInstance().resetUserPwd(phoneNo, userPwd, picCode, phoneCode);
				if(msgCode==0) {
					myHandler.sendEmptyMessage(0);
					// A separate thread waits 2000 ms before posting 2, so the success toast is on
					// screen before finish closes the activity.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(2*1000);
								myHandler.sendEmptyMessage(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if(msgCode==1) {
					myHandler.sendEmptyMessage(1);
				} else if(msgCode==2) {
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
}
