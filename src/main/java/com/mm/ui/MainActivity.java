/*
 * Main screen that holds two fragments in one container and switches between them with a
 * RadioGroup, plus an unread badge driven by changeMsgNum. On creation it registers with
 * ExitApplication, adds both fragments with the message one hidden, and shows an update prompt if
 * a newer version was found earlier. The push service resume and pause calls follow this
 * activity's lifecycle.
 */
package com.mm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mm.listener.ChangeMsgNumListener;
import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.tools.UpdateManager;

/**
 * 主界面：会员中心、我的消息两个标签页
 */
public class MainActivity extends Activity implements ChangeMsgNumListener {

	private RadioGroup group_mainact;
	private TextView tv_is_read;// 未读消息条数
	private MyCenterFragment centerFragment;
	private MyMessageFragment messageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);

		initViews();
		setListener();

		// 启动页查到的新版本：自动检查模式，只有比当前版本新时才弹框
		if (MeiMeiApplication.newVersion != null) {
			new UpdateManager(this, MeiMeiApplication.newVersion).checkUpdateInfo(1);
		}
	}

	private void initViews() {
		group_mainact = (RadioGroup) findViewById(R.id.group_mainact);
		tv_is_read = (TextView) findViewById(R.id.tv_is_read);

		centerFragment = new MyCenterFragment();
		messageFragment = new MyMessageFragment();
		// Both fragments are added once and afterwards only shown or hidden, so each keeps its
		// views and state across tab switches.
		getFragmentManager().beginTransaction()
				.add(R.id.vp_mainContent, centerFragment)
				.add(R.id.vp_mainContent, messageFragment)
				.hide(messageFragment).commit();
	}

	private void setListener() {
		group_mainact.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbtn_tab1) {
					getFragmentManager().beginTransaction().show(centerFragment)
							.hide(messageFragment).commit();
				} else if (checkedId == R.id.rbtn_tab2) {
					getFragmentManager().beginTransaction().show(messageFragment)
							.hide(centerFragment).commit();
				}
			}
		});
	}

	@Override
	public void changeMsgNum(int msgCount) {
		// A count of zero or less hides the badge; a count of 3 shows "3".
		if (msgCount > 0) {
			tv_is_read.setText(String.valueOf(msgCount));
			tv_is_read.setVisibility(View.VISIBLE);
		} else {
			tv_is_read.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the JPushInterface.onPause call below, so the push SDK sees this screen's
		// resume and pause.
		JPushInterface.onResume(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(MainActivity.this);
	}
}
