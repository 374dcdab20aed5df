/*
 * Runs the login screen: it checks the phone number and password and logs in on a background
 * thread, and it opens a registration dialog with a picture code and an SMS code when the server
 * reports an unknown user. Each worker thread (login, picture code, register, SMS code) talks to
 * HttpMeiMeiClient and reports back by sending an integer code to MyHandler. MyHandler runs on the
 * UI thread, updates widgets and dialogs, and starts MainActivity on success. The registration
 * dialog's views are built once in initViews, so setListener must run after initViews.
 */
package com.mm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.constant.Constants;
import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.FileUtils;
import com.mm.tools.MD5;
import com.mm.tools.Tools;
import com.mm.tools.ValidateInputUtil;
import com.mm.view.MyPopDialog;
import com.mm.view.MyProgressDialog;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in initViews on the main thread, so every message the worker threads send is handled
	 * on the UI thread.
	 */
	private MyHandler myHandler;
	private EditText et_phoneNo, et_userPwd, 
	et_setPwd, et_repeatSetPwd, et_picCode, et_phoneCode;
	private TextView tv_toResetPwd, tv_toRegister, tv_service, tv_getPhonecode;
	private Button btn_login, 
	btn_dialog_yes, btn_dialog_no, btn01, btn02, btn03;
	private ImageView iv_getPicCode, iv_person_head;
	private Dialog dialog;
	private Bitmap picCodeBitmap;
	/**
	 * Decides whether registration needs the SMS code; the shown code only ever sets it to false,
	 * in handler case 3.
	 */
	private boolean isMember = false;
	/**
	 * Set only when a login attempt passes validation. Registration and SMS-code requests use it
	 * as the phone number.
	 */
	private String myPhoneNo; //记录用户手机号
	private MyPopDialog dialog_register;
	private MyProgressDialog progressDialog; 
	private Toast toast;
	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * it.
	 */
	private long exitTime = 0;                //记录两次返回按钮的时间
	/**
	 * Kept so onDestroy can cancel a countdown that is still running.
	 */
	private CountDownTimer timer;             //短信验证码重发倒计时


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		setListener();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		//读取存储的登录手机号，赋值给手机号输入框
		String phoneNo = MeiMeiApplication.getInstance().sp.getString("phoneNo", null);
		// Fills in the stored phone number on every resume, replacing whatever the field held
		// before.
		if (phoneNo!=null && !"".equals(phoneNo)){
			et_phoneNo.setText(phoneNo);
		}
		//读取存储的头像，赋值给头像控件展示
		if (FileUtils.isFileExist(Constants.head_portrait + ".JPEG")){
		    // The file check adds ".JPEG" but the loader gets the bare path, so the loader adds
		    // the extension itself; a null bitmap leaves the default head image.
		    Bitmap bm = FileUtils.getLocalBitmap(Constants.head_portrait);
		    if (bm!=null){
		          iv_person_head.setImageBitmap(Tools.toRoundBitmap(bm));
		     }
		}
  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭时停止倒计时
		if (timer != null) {
			// Without this, onTick could keep writing to the views of a destroyed activity.
			timer.cancel();
		}
	}

	/**
	 * 初始化页面空间
	 */
	private void initViews() {
		
		// Looks up the main screen views, then the registration views inside the MyPopDialog, so
		// those views exist before the dialog is first shown.
		iv_person_head = (ImageView) findViewById(R.id.iv_person_head);
		tv_toResetPwd = (TextView) findViewById(R.id.tv_toResetPwd);
		tv_toRegister = (TextView) findViewById(R.id.tv_toRegister);
		tv_service = (TextView) findViewById(R.id.tv_service);
		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		et_userPwd = (EditText) findViewById(R.id.et_userPwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		
		dialog_register = new MyPopDialog(this, R.layout.dialog_register);
		et_setPwd = (EditText) dialog_register.findViewById(R.id.et_setPwd);
		et_repeatSetPwd = (EditText) dialog_register.findViewById(R.id.et_repeatSetPwd);
		et_picCode = (EditText) dialog_register.findViewById(R.id.et_picCode);
		et_phoneCode = (EditText) dialog_register.findViewById(R.id.et_phoneCode);
		iv_getPicCode = (ImageView) dialog_register.findViewById(R.id.iv_getPicCode);
		tv_getPhonecode = (TextView) dialog_register.findViewById(R.id.tv_getPhonecode);
		btn_dialog_yes = (Button) dialog_register.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) dialog_register.findViewById(R.id.btn_dialog_no);
		myHandler = new MyHandler();
		
		progressDialog = MyProgressDialog.createDialog(this);  
	}
	

	/**
	 * This method will be invoked when the login activity start.
	 */
	private void setListener() {

		tv_toResetPwd.setOnClickListener(this);
		tv_toRegister.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_getPicCode.setOnClickListener(this);
		tv_getPhonecode.setOnClickListener(this);
		btn_dialog_yes.setOnClickListener(this);
		btn_dialog_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Only the reset-password and register cases set this; the shared startActivity call at
		// the end launches it.
		Intent intent = null;
		
		switch (v.getId()) {
		//获取图片验证码
		case R.id.iv_getPicCode:
			// Runs off the UI thread; the bitmap arrives through handler case 20.
			new getPicCodeThread().start();
			break;
		//登录
		case R.id.btn_login:
			
			String phoneNo = et_phoneNo.getText().toString().trim();
			String userPwd = et_userPwd.getText().toString().trim();
			// The progress dialog is shown only after validation passes; each handler outcome for
			// login dismisses it.
			if (validateLogin(phoneNo, userPwd)){
				myPhoneNo = phoneNo;
				new LoginThread(phoneNo, userPwd).start();
				progressDialog.show();
			}
			
			break;
		//跳转到 找回密码 页面
		case R.id.tv_toResetPwd:
			intent = new Intent(this, ResetPwdActivity.class);
			break;
		//跳转到 注册 页面
		case R.id.tv_toRegister:
			intent = new Intent(this, RegisterActivity.class);
			break;
		//服务指南 弹出底部框
		case R.id.tv_service:
			showMyDialog();
			break;
			
		case R.id.btn_dialog_no:
			dialog_register.dismiss();
			break;
			
		//注册
		case R.id.btn_dialog_yes:
			String setPwd = et_setPwd.getText().toString().trim();
			String repeatSetPwd = et_repeatSetPwd.getText().toString().trim();
			String picCode = et_picCode.getText().toString().trim();
			String phoneCode = et_phoneCode.getText().toString().trim();
			
			// Password checks come first; the SMS code is then required only for members,
			// otherwise an empty phoneCode is sent as is.
			if (validateRegister(setPwd, repeatSetPwd, picCode)){
				if (isMember && "".equals(phoneCode)){
					toast = Toast.makeText(this, R.string.inputPhoneCode, Toast.LENGTH_SHORT);
					toast.show();
				}else {
					new RegisterThread(myPhoneNo, setPwd, picCode, phoneCode).start();
					progressDialog.show();
				}
			}
			break;
		//获取手机验证码
		case R.id.tv_getPhonecode:
			String pic_Code = et_picCode.getText().toString().trim();
			// The picture code must be exactly 4 characters; for example "ab3" shows inputCodeErr
			// and sends nothing.
			if (!"".equals(pic_Code.trim()) && pic_Code.trim().length() == 4){
				//输入合理性验证
				String phoneNum = et_phoneNo.getText().toString().trim();
				// Checks the phone field as it is now, but the request below uses myPhoneNo from
				// the last valid login attempt.
				if (!ValidateInputUtil.validateMobile(phoneNum)){
					Tools.showToast(this, R.string.phoneInputError);
					break;
				}
				new getPhoneCodeThread(myPhoneNo, pic_Code).start();
			}else {
				toast = Toast.makeText(this, R.string.inputCodeErr, Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}

		if (intent!=null){
			startActivity(intent);
		}
	}

	
	/**
	 * 登录页面输入合理性验证
	 */
	private boolean validateLogin(String phoneNum, String userPwd) {
		
		boolean b = false;
		// Checks run in order and the first failure shows its toast. For example "1380013800" (10
		// digits) with a password fails the length test and shows phoneInputError.
		if ("".equals(phoneNum)&&"".equals(userPwd)){
			toast = Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT);
			toast.show();
		}else if ("".equals(phoneNum)){	
			toast = Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT);
			toast.show();
		}else if ("".equals(userPwd)){
			toast = Toast.makeText(this, R.string.inputPwd, Toast.LENGTH_SHORT);
			toast.show();
		}else if (phoneNum.length()==11 && (ValidateInputUtil.validateMobile(phoneNum)))
			b = true;
		else {

			toast = Toast.makeText(this, R.string.phoneInputError, Toast.LENGTH_SHORT);
			toast.show();
		}
		return b;
	}
	
	/**
	 * 注册页面输入合理性验证
	 */
	private Boolean validateRegister(String et_setPwd, String et_repeatSetPwd, String et_code) {
		// Starts as true and each failed check sets it to false, so the first matching rule
		// decides the message.
		Boolean b = true;
		if ("".equals(et_setPwd)&&"".equals(et_repeatSetPwd)&&"".equals(et_code)){
			toast = Toast.makeText(this, R.string.setPwd, Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}else if ("".equals(et_setPwd)){
			toast = Toast.makeText(this, R.string.setPwd, Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}else if ("".equals(et_repeatSetPwd)){
			toast = Toast.makeText(this, R.string.repeatSetPwd, Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}else if ("".equals(et_code)){
			toast = Toast.makeText(this, R.string.inputCode, Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}else if (!et_setPwd.equals(et_repeatSetPwd)){
			toast = Toast.makeText(this, R.string.pwdDisunity, Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}
		return b;
	}
	

	/**
	 * 服务指南，弹出底部窗口
	 */
    public void showMyDialog() {

		// A new dialog and new button listeners are built on each call, and the dialog field
		// points at the latest one.
		View view = this.getLayoutInflater().inflate(R.layout.dialog_service, null);
		btn01 = (Button) view.findViewById(R.id.btn01);
		btn02 = (Button) view.findViewById(R.id.btn02);
		btn03 = (Button) view.findViewById(R.id.btn03);
		btn03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn01.setText("工作时间：每天9:00-18:00");
		btn02.setText("呼叫：0755-55501234");
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Places a call straight away instead of opening the dialer, so the app needs call
				// permission granted.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:075555501234"));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height moves the dialog to the bottom edge of the screen, with
		// the width filling the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
    

    /**
     * 双击返回退出程序
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. For example, presses at t and t+1500 exit, while a
		// second press at t+2500 shows the hint again and resets exitTime.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			if ((System.currentTimeMillis()-exitTime)>2000){
				toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			}else {
				finish();
				ExitApplication.getInstance().exit();
			}
		}
		return false;
	}
	

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			Intent intent = null;
			// Codes 0 to 3 are passed through unchanged from the login response. Codes 10 to 15
			// come from RegisterThread, 20 from a finished picture-code fetch, 30 and 31 from the
			// SMS-code request, and -1 from any failure or unknown code.
			switch (msg.what) {
			// Login succeeded: finish() closes this screen and MainActivity starts through the
			// shared call at the end.
			case 0:
				progressDialog.dismiss();
				intent = new Intent(LoginActivity.this, MainActivity.class);
				finish();
				break;
			case 1:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "密码错误，请重新输入", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "密码不可为空", Toast.LENGTH_SHORT);
				toast.show();
				break;
			// The user is unknown: the registration dialog opens and a new picture code is fetched
			// for it.
			case 3:
				progressDialog.dismiss();
				isMember = false;
				new getPicCodeThread().start();
				dialog_register.show();
				progressDialog.dismiss();
				break;
			case 10:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "注册成功", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 11:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "该手机号已被注册", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 12:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "图片验证码错误", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 13:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "短信验证码错误", Toast.LENGTH_SHORT);
				toast.show();
				break;
			// Sent 2000 ms after code 10, so the success toast is visible before the dialog closes
			// and the main screen opens.
			case 15:
				progressDialog.dismiss();
				dialog_register.dismiss();
				intent = new Intent(LoginActivity.this, MainActivity.class);
				finish();
				break;
			// The bitmap field is written by the worker thread; the message is sent only after
			// that write.
			case 20:
				iv_getPicCode.setImageBitmap(picCodeBitmap);
				break;
			case -1:
				progressDialog.dismiss();
				toast = Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			// The text view stays unclickable for 60 s, with a tick every second, so no new SMS
			// code can be requested until onFinish.
			case 30:
				tv_getPhonecode.setClickable(false);
				//开启计时器
				timer = new CountDownTimer(1000*60, 1000) {
					// 定时器正常工作时
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so 59800 ms left shows 59.
						tv_getPhonecode.setText("("+millisUntilFinished/1000+")"+"秒后可重发");
					}

					// 定时器结束运行时
					@Override
					public void onFinish() {
						tv_getPhonecode.setClickable(true);
						tv_getPhonecode.setText("获取验证码");
					}
				}.start();
				break;
			// Unlike the other results, this leaves the progress dialog alone, since getting the
			// SMS code never shows it.
			case 31:
				toast = Toast.makeText(LoginActivity.this, "图片验证码错误！", Toast.LENGTH_SHORT);
				toast.show();
				break;			
			}

			if (intent!=null){
				startActivity(intent);
			}
		}
	}

	// 用户登录的子线程
	class LoginThread extends Thread {

		private String phoneNo;
		private String userPwd;

		public LoginThread(String phoneNo, String userPwd) {
			this.phoneNo = phoneNo;
			this.userPwd = userPwd;
		}

		@Override
		public void run() {
			try {
				// Only the MD5 hash is sent; the handler treats the client's return value directly
				// as the message code.
				userPwd = MD5.get32MD5(userPwd);
				int msgCode = HttpMeiMeiClient.getInstance().login(phoneNo, userPwd);
				myHandler.sendEmptyMessage(msgCode);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}
	

	class getPicCodeThread extends Thread{

		@Override
		public void run() {
			super.run();
			try {
				// On failure the exception is only printed and no message is sent, so the image
				// stays as it was.
				picCodeBitmap = HttpMeiMeiClient.getInstance().getPicCode();
				myHandler.sendEmptyMessage(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class RegisterThread extends Thread{
		
		private String phoneNo;
		private String userPwd;
		private String picCode;
		private String phoneCode;
		
		public RegisterThread(String phoneNo, String userPwd, String picCode, String phoneCode) {
			this.phoneNo = phoneNo;
			this.userPwd = userPwd;
			this.picCode = picCode;
			this.phoneCode = phoneCode;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The server codes 0 to 3 are mapped to the handler codes 10 to 13 so they don't
				// clash with the login codes, which use the same numbers.
				int msgCode = HttpMeiMeiClient.getInstance().register(phoneNo, userPwd, picCode, phoneCode);
				if (msgCode==0){
					myHandler.sendEmptyMessage(10);
					// A separate thread waits here so this worker doesn't sleep, and it then sends
					// code 15 to close the dialog and open the main screen.
					new Thread(){
						@Override
						public void run() {
						    super.run();
						    try {
								Thread.sleep(2000);
								myHandler.sendEmptyMessage(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}else if (msgCode==1){
					myHandler.sendEmptyMessage(11);
				}else if (msgCode==2){
					myHandler.sendEmptyMessage(12);
				}else if (msgCode==3){
					myHandler.sendEmptyMessage(13);
				}else {
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
			
			
		}
	}

	class getPhoneCodeThread extends Thread{
		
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
				// 0 starts the resend countdown (30), 1 means a wrong picture code (31), and any
				// other value is treated as a network error.
				int msgCode = HttpMeiMeiClient.getInstance().getPhoneCode(phoneNo, picCode);
				if (msgCode == 0){
					myHandler.sendEmptyMessage(30);
				}else if(msgCode == 1){
					myHandler.sendEmptyMessage(31);
				}else {
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
			
		}
	}
	

	

}
