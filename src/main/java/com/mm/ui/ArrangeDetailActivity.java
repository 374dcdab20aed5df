/*
 * Shows one arrangement passed in the launching intent, with a live countdown to its time and a
 * button whose label and clickability follow the arrangement's status. A runnable on mHandler
 * reposts itself each second to update the countdown text and the circular bar, until the time is
 * reached or the screen is destroyed. Cancelling runs the network call on a new thread and reports
 * its result code to handler, which closes the screen on success.
 */
package com.mm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.dto.ArrangeDto;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.NetworkUtils;
import com.mm.tools.Utils;
import com.mm.view.CircularSeekBar;
import com.mm.view.MyProgressDialog;

import java.util.Date;

/**
 * 约单详细内容
 */
@SuppressLint("HandlerLeak")
public class ArrangeDetailActivity extends Activity implements View.OnClickListener {
	private ImageButton ibtn_back;
	private ArrangeDto arrangeDto;
	private TextView tv_shop, tv_title, tv_address, tv_clerk, tv_date, tv_days,
			tv_hours, tv_minutes, tv_seconds, tv_notes, tv_clerkpost;
	private Button btn_close;
	private CircularSeekBar seekbar;
	private int values = 0;
	private boolean isClickable;
	private String arrId, arrStatus, arrangeStatus;
	private MyProgressDialog pgDialog;
	private HttpMeiMeiClient httpClient = HttpMeiMeiClient.getInstance();
	private long allTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_detail);
		pgDialog = MyProgressDialog.createDialog(this);
		Intent intent = getIntent();
		if (null != intent) {
			arrangeDto = (ArrangeDto) intent.getSerializableExtra("arrangeDto");
			arrId = arrangeDto.getArrId();
			arrangeStatus = arrangeDto.getArrStatus();
		}
		// setTxtContent must run before setListener, because it sets isClickable, and the close
		// button gets a listener only when that flag is already true.
		initView();
		setTxtContent();
		setListener();
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		if (isClickable) {
			btn_close.setOnClickListener(this);
		}
	}

	private void initView() {
		this.ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.tv_shop = (TextView) findViewById(R.id.tv_bookingshop_detail);
		this.tv_address = (TextView) findViewById(R.id.tv_address_detail);
		this.tv_clerk = (TextView) findViewById(R.id.tv_clerk_name);
		this.tv_date = (TextView) findViewById(R.id.tv_date);
		this.tv_days = (TextView) findViewById(R.id.tv_day);
		this.tv_hours = (TextView) findViewById(R.id.tv_hours);
		this.tv_minutes = (TextView) findViewById(R.id.tv_minutes);
		this.tv_seconds = (TextView) findViewById(R.id.tv_seconds);
		this.seekbar = (CircularSeekBar) findViewById(R.id.circle_sbar);
		this.tv_notes = (TextView) findViewById(R.id.tv_notes);
		this.tv_clerkpost=(TextView) findViewById(R.id.tv_clerkpost);
		this.btn_close = (Button) findViewById(R.id.btn_cancle_booking);
		this.tv_title.setText(R.string.online_detail);
		
	}

	protected void setTxtContent() {
		this.tv_clerk.setText(this.arrangeDto.getClerkName());
		this.tv_clerkpost.setText(this.arrangeDto.getClerkPost());
		this.tv_shop.setText(this.arrangeDto.getDianName());
		this.tv_address.setText(this.arrangeDto.getContactsAddress());
		String remarkStr=this.arrangeDto.getRemark();
		if("".equals(remarkStr) || null==remarkStr){
			this.tv_notes.setText(R.string.no_remarks);
		}else{
			this.tv_notes.setText(remarkStr);
		}
		// Statuses "0" and "1" make the button clickable; "2", "3" and any other value only
		// relabel it.
		if (arrangeStatus.equals("0")) {
			this.btn_close.setText("待店家确认");
			isClickable = true;
		} else if (arrangeStatus.equals("1")) {
			this.btn_close.setText(R.string.cancle_booking);
			isClickable = true;
		} else if (arrangeStatus.equals("2")) {
			this.btn_close.setText("店家未确认");
			isClickable = false;
		} else if (arrangeStatus.equals("3")) {
			this.btn_close.setText(R.string.out_date);
			isClickable = false;
		} else {
			this.btn_close.setText("已完成");
			isClickable = false;
		}
		Date arrangeDate = Utils
				.parseDate2(this.arrangeDto.getAllDateTime());
		this.tv_date.setText(Utils.formatString2(arrangeDate));
		this.arrStatus = this.arrangeDto.getArrStatus();
		// The first countdown tick runs one second after the screen opens; with the arrival two
		// hours away, the bar's max set below becomes 7200.
		mHandler.postDelayed(runnable, 1000);
		// 进度每秒加一，满格为打开页面时距到店的剩余秒数
		this.seekbar.setMax((int) ((arrangeDate.getTime() - Utils.getCurrentTimes()) / 1000));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭后停止倒计时
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_cancle_booking:
			// Only status "0" starts a cancel; with status "1" a tap reaches here and does
			// nothing.
			if ("0".equals(this.arrStatus)){
				cancleArrange();
				isClickable=false;
			}
			break;
		}
	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 carries the result of cancelArrange, or -1 when the call threw; any other
				// value leaves the dialog and the screen as they are.
				switch (msg.arg1) {
				case -1:
					pgDialog.dismiss();
					Toast.makeText(ArrangeDetailActivity.this, "取消异常",
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					pgDialog.dismiss();
					// The relabel is queued on mHandler five seconds out, while the screen
					// finishes right away.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_close.setText(R.string.canclebooking);
						}
					}, 5000);
					finish();
					break;
				}
				break;
			}
			
		};
	};

	private void cancleArrange() {
		// Without a working network no request is made, and the dialog is only dismissed.
		if(NetworkUtils.networkWorking(this)){
			pgDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg=Message.obtain(handler,0);
						msg.arg1=httpClient.cancelArrange(arrId);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// what 0 with arg1 -1 tells the handler the cancel failed.
						handler.sendMessage(Message.obtain(handler, 0, -1, 0));
					}
				}
			}).start();
		}else{
			pgDialog.dismiss();
		}
	}

	private Handler mHandler = new Handler();
    private Runnable runnable= new Runnable() {
		@Override
		public void run() {
				 // Each tick parses the arrangement time again and reads the current clock, so the
				 // countdown follows the device clock.
				 allTimes=Utils.parseDate2(arrangeDto.getAllDateTime()).getTime();  	
				 long startTimes=Utils.parseDate2(arrangeDto.getCreateTime()).getTime();
				 long currentTimes=Utils.getCurrentTimes();
				 long timeRemaining = allTimes - currentTimes;
				 long times = timeRemaining - values;
				if (times > 0) {
					// times is in milliseconds and is split into whole days, hours, minutes and
					// seconds: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
					long days = times / (1000 * 60 * 60 * 24);
					long hours = (times % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
					long minutes = (times % (1000 * 60 * 60)) / (1000 * 60);
					long seconds = (times % (1000 * 60)) / 1000;
					// The day field is hidden when less than one full day remains.
					if (days > 0) {
						tv_days.setVisibility(View.VISIBLE);
						tv_days.setText(days + "天");
					} else {
						tv_days.setVisibility(View.GONE);
					}
					tv_hours.setText(String.valueOf(hours));
					tv_minutes.setText(String.valueOf(minutes));
					tv_seconds.setText(String.valueOf(seconds));
					if (values < times) {
						mHandler.postDelayed(this, 1000);
					} else {
						mHandler.removeCallbacks(runnable);
					}
				} else {
					// Once the time has passed, the button stops taking clicks and no further tick
					// is posted, which ends the loop.
					btn_close.setClickable(false);
				}
				// values counts ticks, so the bar moves one step per second toward the max set in
				// setTxtContent.
				seekbar.setProgress(values);
				values++;
		}
	};
}
