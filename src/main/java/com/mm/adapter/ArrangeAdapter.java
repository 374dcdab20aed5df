/*
 * Binds a list of ArrangeDto appointments to item_booking rows, showing the shop name, distance,
 * arrival time, address and a status line whose text, badge and background depend on arrStatus.
 * Rows with status "1" show a live countdown that setCutdownTime works out from the appointment
 * time and the current clock. start() and stop() drive a Handler loop that calls
 * notifyDataSetChanged once a second, so getView runs again and every visible countdown is redrawn
 * until stop() is called.
 */
package com.mm.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.dto.ArrangeDto;
import com.mm.meimei.R;
import com.mm.tools.Utils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ArrangeAdapter extends BaseAdapter {

	private List<ArrangeDto> arrangeList;
	private Context context;
	/**
	 * Created with the adapter, so it posts to the Looper of the thread that built it. The refresh
	 * loop and notifyDataSetChanged run on that thread, which must be the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Read by the runnable on each tick; once false, the loop ends after its next run.
	 */
	private boolean isPlay;

	public ArrangeAdapter(List<ArrangeDto> arrangeList, Context context) {
		this.arrangeList = arrangeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Same as arrangeList.size(), since a size is never negative; the list must not be null.
		return arrangeList.size() > 0 ? arrangeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrangeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each status branch below sets the status text, badge visibility
		// and background again instead of relying on a fresh layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_booking, parent, false);
		}

		TextView tv_shop = ViewHolder.get(convertView, R.id.tv_shop_booking);
		TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_arragedate);
		TextView tv_days = ViewHolder.get(convertView, R.id.tv_days);
		ImageView iv_overdue = ViewHolder.get(convertView, R.id.iv_overdue);
		RelativeLayout r_booking = ViewHolder.get(convertView, R.id.r_booking);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		ArrangeDto bookingDto = arrangeList.get(position);
		String arrStatus = bookingDto.getArrStatus();
		tv_shop.setText("预约店名：" + bookingDto.getDianName());
		String distance = Utils.computeDistance(bookingDto.getLongitude(),
				bookingDto.getLatitude());
		tv_distance.setText(distance);
		// arrStatus must not be null. Any value other than "0" to "3" falls to the completed
		// branch.
		if (arrStatus.equals("0")) {
			tv_days.setText("预约状态：待店家确认");
			iv_overdue.setVisibility(View.GONE);
			r_booking.setBackground(context.getResources().getDrawable(
					R.drawable.shape_arrangebg));
		} else if (arrStatus.equals("1")) {
			// Only this branch has time-dependent text; the one-second refresh re-enters it to
			// update the countdown.
			setCutdownTime(bookingDto, tv_days, iv_overdue, r_booking);
		} else if (arrStatus.equals("2")) {
			tv_days.setText("预约状态：店家未确认");
			iv_overdue.setVisibility(View.VISIBLE);
			iv_overdue.setBackgroundResource(R.drawable.ic_finished);
			r_booking.setBackground(context.getResources().getDrawable(
					R.drawable.shape_arrangebg_overtime));
		} else if (arrStatus.equals("3")) {
			tv_days.setText("预约状态：已过期");
			iv_overdue.setVisibility(View.VISIBLE);
			iv_overdue.setBackgroundResource(R.drawable.ic_overdue);
			r_booking.setBackground(context.getResources().getDrawable(
					R.drawable.shape_arrangebg_overtime));
		} else {
			tv_days.setText("预约状态：已完成");
			iv_overdue.setVisibility(View.VISIBLE);
			iv_overdue.setBackgroundResource(R.drawable.ic_overdate);
			r_booking.setBackground(context.getResources().getDrawable(
					R.drawable.shape_arrangebg_overtime));
		}
		String arrangeDate = Utils.formatString2(Utils.parseDate2(bookingDto
				.getAllDateTime()));
		tv_date.setText("到店时间：" + arrangeDate);
		tv_address.setText("店铺地址：" + bookingDto.getContactsAddress());
		return convertView;
	}

	/**
	 * OnGoing状态下设置剩余时间
	 */
	private void setCutdownTime(ArrangeDto bookingDto, TextView tv_days,
			ImageView iv, RelativeLayout r_booking) {
		// If either date fails to parse, the exception is printed and the row's status text, badge
		// and background are left as they were.
		try {
			Date arrageDate = Utils.stringToDate(bookingDto.getAllDateTime(),
					"yyyy-MM-dd HH:mm:ss");
			Date currentDate = Utils.stringToDate(Utils.getCurrentDate(),
					"yyyy-MM-dd HH:mm:ss");
			long arrageTime = Utils.dateToLong(arrageDate);
			// The past-or-future test uses these millisecond values, while the remaining-time text
			// comes from the two parsed Date objects.
			long currentTime = Utils.getCurrentTimes();
			// The countdown and the normal background are set while the appointment is still
			// ahead. Once it has passed, the row is shown as expired.
			if (currentTime < arrageTime) {
				iv.setVisibility(View.GONE);
				String remainStr = Utils.formatRemainingTime(currentDate,
						arrageDate);
				tv_days.setText("剩余时间：还有" + remainStr);
				r_booking.setBackground(context.getResources().getDrawable(
						R.drawable.shape_arrangebg));
			} else {
				tv_days.setText("预约状态：已过期");
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.drawable.ic_overdue);
				r_booking.setBackground(context.getResources().getDrawable(
						R.drawable.shape_arrangebg_overtime));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void start() {
		isPlay = true;
		// Runs the first tick at once; each tick then reposts itself 1000 ms later while isPlay
		// holds.
		runnable.run();
	}

	public void stop() {
		// Only clears the flag; the callback already posted still runs once, sees false and does
		// not repost.
		isPlay = false;
	}

	// 每秒刷新一次列表，更新倒计时
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isPlay) {
				handler.postDelayed(this, 1000);
				notifyDataSetChanged();
			}
		}
	};
}
