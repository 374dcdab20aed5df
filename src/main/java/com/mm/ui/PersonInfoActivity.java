/*
 * Shows the signed-in user's phone number, nickname, sex and round head picture, and lets the user
 * change the head picture, nickname and sex through pop-up dialogs, or log out. Each change
 * updates the screen at once, then a worker thread sends it to the server through HttpMeiMeiClient
 * and posts 0 or 1 to MyHandler. The workers write the new value into the shared user only when
 * the server returns 0, so MyHandler can restore the old values on failure. Each dialog is built
 * once in initViews and reused, and every click goes through onClick.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.constant.Constants;
import com.mm.dto.UserDto;
import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.FileUtils;
import com.mm.tools.ShootPictureUtil;
import com.mm.tools.Tools;
import com.mm.tools.Utils;
import com.mm.view.MyPopDialog;

/**
 * 个人信息
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton ibtn_back;// 返回
	private ImageView iv_person_head;// 用户头像
	private ImageView iv_toAlterHead;// 更换头像按钮
	private LinearLayout llayout_toAlterPhoneNo;// 更换绑定手机号
	private LinearLayout llayout_toAlterUserName;// 更换用户昵称
	private LinearLayout llayout_toAlterSex;// 更换性别
	private TextView tv_phoneNo;// 绑定手机号
	private TextView tv_userName;// 用户昵称
	private TextView tv_userSex;// 用户性别
	private Button btn_exitAccount;// 注销,退出账号
	private Toast toast;

	// 更换头像的控件
	private MyPopDialog dialog_head;
	private TextView tv_selectLocPic;// 本地选择
	private TextView tv_selectPhotoGraph;// 拍照片
	// 更换性别的4个控件
	private MyPopDialog dialog_sex;
	private RelativeLayout rlayout_checkedMan;
	private RelativeLayout rlayout_checkedWoMan;
	private ImageView iv_sexMan;
	private ImageView iv_sexWoMan;
	// 用户昵称更替
	private MyPopDialog dialog_userName;
	private EditText et_userName;
	private ImageButton ibtn_affirm;// 确认修改

	// 退出账号提示框
	private MyPopDialog dialog_alert;
	private Button btn_dialog_yes;// 确认退出
	private Button btn_dialog_no;// 取消

	/**
	 * Starts picking or taking a picture; its onActivityResult, called from this activity's
	 * onActivityResult, turns the result into a bitmap.
	 */
	private ShootPictureUtil shootUtil;

	/**
	 * The same object as MeiMeiApplication.getInstance().user, so the setters called in the worker
	 * threads change the application-wide user, not a copy held here.
	 */
	private UserDto user;
	private MyHandler myHandler;

	/**
	 * The head picture last saved on the device: loaded from the cache in onCreate and replaced
	 * only after an upload succeeds, so a failed upload can fall back to it.
	 */
	private Bitmap bitmap_head;// 用户头像

	//标题栏
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);

		// Registers this activity so that ExitApplication.exit(), called at logout, can close it
		// along with the others.
		ExitApplication.getInstance().addActivity(this);
		
		// initViews must run first: it assigns user and every view used below, and setListener
		// attaches listeners to those views.
		initViews();
		setListener();

		// 用户数据初始化
		if (user.getPicPath() != null && !"".equals(user.getPicPath())) {
			// 如果本地缓存有用户的头像,获取，显示
			if (FileUtils.isFileExist(Constants.head_portrait + ".JPEG")) {
				// Reached only when the user has a picture path and the cached JPEG exists;
				// otherwise the layout's default image stays.
				bitmap_head = FileUtils.getLocalBitmap(Constants.head_portrait);
				if (bitmap_head != null) {
					iv_person_head.setImageBitmap(Tools
							.toRoundBitmap(bitmap_head));
				}
			}
		}

		tv_phoneNo.setText(user.getPhoneNo());
		tv_userName.setText(user.getUserName());
		// Only "0" shows 女; any other value, null included, shows 男. The sex dialog uses the same
		// mapping, sending "1" for man and "0" for woman.
		String userSex = "男";
		if ("0".equals(user.getUserSex()))
			userSex = "女";
		tv_userSex.setText(userSex);
	}

	private void initViews() {

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		iv_person_head = (ImageView) findViewById(R.id.iv_person_head);
		iv_toAlterHead = (ImageView) findViewById(R.id.iv_toAlterHead);

		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.personInfo);
		
		llayout_toAlterPhoneNo = (LinearLayout) findViewById(R.id.llayout_toAlterPhoneNo);
		llayout_toAlterUserName = (LinearLayout) findViewById(R.id.llayout_toAlterUserName);
		llayout_toAlterSex = (LinearLayout) findViewById(R.id.llayout_toAlterSex);

		tv_phoneNo = (TextView) findViewById(R.id.tv_phoneNo);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userSex = (TextView) findViewById(R.id.tv_userSex);

		btn_exitAccount = (Button) findViewById(R.id.btn_exitAccount);

		// 更换头像的控件
		dialog_head = new MyPopDialog(this, R.layout.dialog_alter_head);
		// These views are looked up through the dialog, because they belong to the dialog's layout
		// and not to the activity's.
		tv_selectLocPic = (TextView) dialog_head
				.findViewById(R.id.tv_selectLocPic);
		tv_selectPhotoGraph = (TextView) dialog_head
				.findViewById(R.id.tv_selectPhotoGraph);
		// 用户昵称更替
		dialog_userName = new MyPopDialog(this, R.layout.dialog_alter_username);
		et_userName = (EditText) dialog_userName.findViewById(R.id.et_userName);
		ibtn_affirm = (ImageButton) dialog_userName
				.findViewById(R.id.ibtn_affirm);
		// 更换性别的4个控件
		dialog_sex = new MyPopDialog(this, R.layout.dialog_select_sex);
		rlayout_checkedMan = (RelativeLayout) dialog_sex
				.findViewById(R.id.rlayout_checkedMan);
		rlayout_checkedWoMan = (RelativeLayout) dialog_sex
				.findViewById(R.id.rlayout_checkedWoMan);
		iv_sexMan = (ImageView) dialog_sex.findViewById(R.id.iv_sexMan);
		iv_sexWoMan = (ImageView) dialog_sex.findViewById(R.id.iv_sexWoMan);
		// 退出账号提示框
		dialog_alert = new MyPopDialog(this, R.layout.dialog_alert);
		btn_dialog_yes = (Button) dialog_alert
				.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) dialog_alert.findViewById(R.id.btn_dialog_no);

		// Created on the UI thread, so the messages posted by the workers are handled on that
		// thread.
		myHandler = new MyHandler();

		user = MeiMeiApplication.getInstance().user;
		shootUtil = new ShootPictureUtil(this);
	}

	private void setListener() {

		ibtn_back.setOnClickListener(this);
		iv_toAlterHead.setOnClickListener(this);
		tv_selectLocPic.setOnClickListener(this);
		tv_selectPhotoGraph.setOnClickListener(this);

		llayout_toAlterPhoneNo.setOnClickListener(this);
		llayout_toAlterUserName.setOnClickListener(this);
		ibtn_affirm.setOnClickListener(this);
		llayout_toAlterSex.setOnClickListener(this);
		rlayout_checkedMan.setOnClickListener(this);
		rlayout_checkedWoMan.setOnClickListener(this);
		btn_exitAccount.setOnClickListener(this);
		btn_dialog_yes.setOnClickListener(this);
		btn_dialog_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toAlterHead:
			dialog_head.show();
			break;
		case R.id.llayout_toAlterPhoneNo:
			// Each update thread sends the phone number along with the new value, and this screen
			// offers no way to change it.
			toast = Toast.makeText(this, "手机号不可修改！", Toast.LENGTH_SHORT);
			toast.show();
			break;
		case R.id.llayout_toAlterUserName:
			dialog_userName.show();// 显示更换昵称提示
			break;
		case R.id.llayout_toAlterSex:
			dialog_sex.show();// 显示更换性别提示框
			break;
		case R.id.btn_exitAccount:// 弹出注销,退出账号提示框
			dialog_alert.show();
			break;
		case R.id.btn_dialog_no:// 取消退出账号，退出
			dialog_alert.dismiss();
			break;
		case R.id.btn_dialog_yes:// 确认退出退出账号
			dialog_alert.dismiss();

			// The stored and the in-memory password are blanked; the other values stay as they are.
			SharedPreferences.Editor editor = MeiMeiApplication.getInstance().editor;
			editor.putString("userPwd", "");
			editor.commit();
			MeiMeiApplication.getInstance().user.setUserPwd("");

			// The login screen is started before this activity finishes and before
			// ExitApplication.exit() runs.
			Intent intent_exit = new Intent(this, LoginActivity.class);
			startActivity(intent_exit);
			this.finish();
			ExitApplication.getInstance().exit();
			break;
		case R.id.tv_selectLocPic:// 本地选择
			shootUtil.LocalPic();
			dialog_head.dismiss();
			break;
		case R.id.tv_selectPhotoGraph:// 拍照片
			shootUtil.shotPic();
			dialog_head.dismiss();
			break;
		case R.id.ibtn_affirm:
			// A name that is blank after trimming sends nothing, but the dialog is still dismissed
			// below.
			String userName = et_userName.getText().toString().trim();
			if (userName != null && !"".equals(userName)) {
				// Clears the field so the dialog opens empty the next time it is shown.
				et_userName.setText("");
				// The label changes before the server answers; if the update fails, message 1 shows
				// user's name again.
				tv_userName.setText(userName);// 更换界面显示
				new UpdateUserName(userName).start();
				// 网络更新 调用
			}
			dialog_userName.dismiss();
			break;
		case R.id.rlayout_checkedMan:
			// Moves the check mark in the dialog, so it shows this choice the next time the dialog
			// opens.
			iv_sexMan.setVisibility(View.VISIBLE);
			iv_sexWoMan.setVisibility(View.GONE);
			tv_userSex.setText(R.string.sex_man);

			dialog_sex.dismiss();
			new UpdateUserSex("1").start();
			break;
		case R.id.rlayout_checkedWoMan:
			iv_sexMan.setVisibility(View.GONE);
			iv_sexWoMan.setVisibility(View.VISIBLE);
			tv_userSex.setText(R.string.sex_woMan);

			dialog_sex.dismiss();
			new UpdateUserSex("0").start();
			break;
		case R.id.ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = shootUtil.onActivityResult(requestCode, data, 1, 1,
				250, 250);
		// The upload gets the unrounded bitmap, and only the displayed copy is rounded.
		// bitmap_head keeps the old picture until the server accepts the new one.
		if (requestCode == 3 && bitmap != null) {// 设置图片
			// 上传至服务器
			new uploadHeadThread(user.getPhoneNo(), bitmap).start();
			bitmap = Tools.toRoundBitmap(bitmap);
			iv_person_head.setImageBitmap(bitmap);

		}
	}

	/**
	 * Built in initViews on the UI thread, so handleMessage runs there. The worker threads post 0
	 * for success and 1 for failure (also when the request throws), but a sessionCode of 10
	 * replaces either toast with Utils.outLogin. On failure the labels and the head show the stored
	 * user again.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (MeiMeiApplication.sessionCode == 10) {
				Utils.outLogin(PersonInfoActivity.this);
			} else {
				switch (msg.what) {
				case 0:
					toast = Toast.makeText(PersonInfoActivity.this, "修改成功",
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 1:
					toast = Toast.makeText(PersonInfoActivity.this, "修改失败",
							Toast.LENGTH_SHORT);
					toast.show();
					// 恢复显示已保存的用户数据
					tv_userName.setText(user.getUserName());
					tv_userSex.setText("0".equals(user.getUserSex()) ? R.string.sex_woMan : R.string.sex_man);
					// If no head was ever loaded or uploaded, bitmap_head is null and the view is
					// cleared rather than kept on the rejected picture.
					iv_person_head.setImageBitmap(bitmap_head == null ? null : Tools.toRoundBitmap(bitmap_head));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 修改用户名
	 */
	class UpdateUserName extends Thread {
		private String userName;

		public UpdateUserName(String userName) {
			// Held because the worker writes this value into the shared user only after the server
			// returns 0.
			this.userName = userName;
		}

		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().updateUserName(
						user.getPhoneNo(), userName);
				if (msgCode == 0) {
					// Any code other than 0, or an exception, leaves user and the saved data
					// untouched, so MyHandler's rollback shows the old name.
					myHandler.sendEmptyMessage(0);
					// 更新本地数据,和userData
					user.setUserName(userName);
					MeiMeiApplication.getInstance().setUserData(user);

				} else
					myHandler.sendEmptyMessage(1);

			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * 修改用户性别
	 */
	class UpdateUserSex extends Thread {
		/**
		 * "1" for man, "0" for woman, matching the values that onCreate and MyHandler read back.
		 */
		private String userSex;

		public UpdateUserSex(String userSex) {
			this.userSex = userSex;
		}

		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().updateUserSex(
						user.getPhoneNo(), userSex);
				// As with the name, the shared user changes only on 0, so a failure lets MyHandler
				// show the old sex.
				if (msgCode == 0) {
					myHandler.sendEmptyMessage(0);
					// 更新本地数据,和userData
					user.setUserSex(userSex);
					MeiMeiApplication.getInstance().setUserData(user);

				} else
					myHandler.sendEmptyMessage(1);

			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 修改用户头像
	 */
	class uploadHeadThread extends Thread {
		/**
		 * Captured when the thread is built, so the upload uses the phone number from that moment.
		 */
		private String phoneNo;
		private Bitmap bitmap;

		public uploadHeadThread(String phoneNo, Bitmap bitmap) {
			this.phoneNo = phoneNo;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().uploadHeadPortrait(
						phoneNo, bitmap);
				// The saved file is what onCreate loads on the next visit. bitmap_head is set here
				// on the worker thread before message 0 is posted.
				if (msgCode == 0) {
					// 上传成功后保存图片至本地
					FileUtils.saveBitmap(bitmap, Constants.head_portrait);
					bitmap_head = bitmap;
					myHandler.sendEmptyMessage(0);
				} else
					myHandler.sendEmptyMessage(1);

			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(1);
			}
		}
	}
}
