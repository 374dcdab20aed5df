package com.mm.wheelview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.meimei.R;

import java.util.Calendar;

/**
 * 滚轮选择器
 */
public class WheelUtil {

	/**
	 * 在container中生成年、月、日滚轮（type 2，应用只用这一种），初始为今天，每次滚动后把日期按yyyy-MM-dd写入textView
	 */
	public static void showDateTimePicker(LinearLayout container, Context context,
			final TextView textView, int type) {
		Calendar calendar = Calendar.getInstance();
		// 年份可选去年到明年，日期是否可约由调用方判断
		int year = calendar.get(Calendar.YEAR);
		final WheelView wv_year = new WheelView(context, year - 1, year + 1, year, "%04d");
		final WheelView wv_month = new WheelView(context, 1, 12, calendar.get(Calendar.MONTH) + 1, "%02d");
		final WheelView wv_day = new WheelView(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), "%02d");
		wv_year.setId(R.id.year);
		wv_month.setId(R.id.month);
		wv_day.setId(R.id.day);
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int value) {
				// 年或月变化后按当月天数调整日的范围
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
				wv_day.setMax(c.getActualMaximum(Calendar.DAY_OF_MONTH));
				textView.setText(String.format("%04d-%02d-%02d", wv_year.getValue(),
						wv_month.getValue(), wv_day.getValue()));
			}
		};
		container.removeAllViews();
		for (WheelView wheel : new WheelView[] { wv_year, wv_month, wv_day }) {
			wheel.setOnWheelChangedListener(listener);
			container.addView(wheel, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
