package com.mm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mm.meimei.MeiMeiApplication;

/**
 * 极光推送广播接收：保存注册id，收到消息时刷新消息页
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			// 登录、注册时作为registrationId发给服务器
			MeiMeiApplication.getInstance().setPushData(
					intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			if (MyMessageFragment.refreshListener != null) {
				MyMessageFragment.refreshListener.refreshMessage();
			}
		}
	}
}
