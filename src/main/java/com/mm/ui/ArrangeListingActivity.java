/*
 * Shows the user's bookings, fetched by phone number on a background thread and passed to the
 * main-thread handler, with a placeholder layout when there are none. The fetch runs in onCreate
 * and again in onRestart, so coming back from the store list or a detail screen reloads it. The
 * add button opens the store list, and tapping a row opens that booking's details. A location
 * proxy started in onCreate writes each fix into MeiMeiApplication's longitude and latitude, and
 * onPause removes the updates and destroys the proxy.
 */
package com.mm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mm.adapter.ArrangeAdapter;
import com.mm.dto.ArrangeDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.NetworkUtils;
import com.mm.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 排床列表
 * 
 */
@SuppressLint("HandlerLeak")
public class ArrangeListingActivity extends Activity implements
		AMapLocationListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Assigned in onCreate; the store list screen reads it to finish this screen when the booking
	 * flow is closed.
	 */
	public static ArrangeListingActivity instance;
	private ListView lv;
	private Button btn_add;
	private ImageButton ibtn_back;
	private TextView tv_title;

	private boolean isRefresh = true;
	private MyProgressDialog pgbDialog;
	private ArrangeAdapter adapter;
	private LinearLayout layout;
	private List<ArrangeDto> list;
	private HttpMeiMeiClient httpClient = HttpMeiMeiClient.getInstance();
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_listing);
		instance = this;
		// init runs first, so location requests begin as the screen is created; onPause is where
		// they stop.
		init();
		list = new ArrayList<ArrangeDto>();
		// Read once here; every later fetch from this screen uses this phone number.
		phoneNo = MeiMeiApplication.getInstance().user.getPhoneNo();
		initView();
		pgbDialog = MyProgressDialog.createDialog(this);
		pgbDialog.show();
		getArrangeList();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_booking);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_add = (Button) findViewById(R.id.btn_add_booking);
		layout = (LinearLayout) findViewById(R.id.layout_arrange);
		tv_title.setText(R.string.online_booking);
		adapter = new ArrangeAdapter(list, this);
		lv.setAdapter(adapter);
		adapter.start();
		lv.setOnItemClickListener(this);
		ibtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	// 查询排床信息
	private void getArrangeList() {
		// Without a connection no thread starts; the toast and the dismissal happen at once on the
		// calling thread.
		if (NetworkUtils.networkWorking(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = Message
								.obtain(ArrangeListingActivity.this.handler, 0);
						// The result goes into the message unchanged; the handler treats null and
						// an empty list alike.
						msg.obj = httpClient.getArrangeList(phoneNo);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						pgbDialog.dismiss();
					}
				}
			}).start();
		} else {
			Toast.makeText(ArrangeListingActivity.this, "网络异常，请稍后再试！",
					Toast.LENGTH_SHORT).show();
			pgbDialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pgbDialog.dismiss();
				lv.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				List<ArrangeDto> cacheList = (List<ArrangeDto>) msg.obj;
				// Only a non-empty result replaces list. On null or empty, the old items stay in
				// list, but the list view is hidden behind the placeholder layout.
				if (cacheList != null && cacheList.size() > 0) {
					list.clear();
					list.addAll(cacheList);
					adapter.notifyDataSetChanged();
				} else {
					layout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_booking:
			Intent intent = new Intent(this, ArrangeDianListingActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A plain ListView with no header row, so position indexes list directly, unlike the
		// refresh lists in the other two screens.
		ArrangeDto arrangeDto = list.get(position);
		Intent intent = new Intent(this, ArrangeDetailActivity.class);
		// Passing an object to putExtra requires ArrangeDto to be Serializable or Parcelable.
		intent.putExtra("arrangeDto", arrangeDto);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the screen comes back from the stopped state, so a booking made
		// through the store and clerk screens is fetched on return.
		getArrangeList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private LocationManagerProxy mLocationManagerProxy;

	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// GPS is switched off before the request; -1L and 15.0F are passed as the request's time
		// and distance arguments.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1L, 15.0F, this);
	}

	/**
	 * The platform Location callbacks are left empty; only the AMapLocation overload below records
	 * a position.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Each fix overwrites the application-wide coordinates.
		MeiMeiApplication.longitude = amapLocation.getLongitude();
		MeiMeiApplication.latitude = amapLocation.getLatitude();
	}
}
