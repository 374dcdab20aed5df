/*
 * Process-wide registry of screens: activities register on creation through the lazily created
 * singleton. exit finishes each registered one that is still alive, then empties the list so a
 * later exit starts fresh.
 */
package com.mm.meimei;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出账号时一并关闭
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有还未关闭的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
