/*
 * Shows four guide pages in a ViewPager. The pages are built once and kept in a list, and the
 * pager adapter adds them to and removes them from its container by position. Only the fourth
 * page's start button has a listener. Tapping it saves isFirstIn as false in the guide
 * preferences, opens MainActivity or LoginActivity depending on WelcomeActivity.number, and
 * finishes this screen.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.constant.Constants;
import com.mm.meimei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行的引导页，最后一页的“开启”按钮清除首次运行标记后进入主页或登录页
 */
public class GuidePageActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_dot);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = getLayoutInflater();
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.activity_guide_one, null));
		views.add(inflater.inflate(R.layout.activity_guide_two, null));
		views.add(inflater.inflate(R.layout.activity_guide_three, null));
		views.add(inflater.inflate(R.layout.activity_guide_four, null));
		// Index 3 is the last of the four pages added above, so reordering the pages moves the
		// start button lookup.
		views.get(3).findViewById(R.id.tv_start_member).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		// 引导页只显示一次
		SharedPreferences.Editor editor = getSharedPreferences(Constants.guide_first, MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is stored before the next screen opens.
		editor.commit();
		// WelcomeActivity.number: 1 自动登录成功，0 未登录
		Intent intent = new Intent(this, WelcomeActivity.number == 1 ? MainActivity.class : LoginActivity.class);
		startActivity(intent);
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
