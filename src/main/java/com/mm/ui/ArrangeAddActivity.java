/*
 * Books a visit with the shop and clerk chosen on earlier screens. Shop and clerk details come
 * from the intent extras, and the shop's booking settings fill the cost and agreement text. A date
 * picked in a popup is checked against today, and the time slots for that date are fetched and
 * shown in a horizontal list. Tapping a usable slot fills the times in arrangeDto, the one object
 * that collects the booking and is sent by AddArrangeThread. Background threads write results into
 * fields and post integer codes to myHandler, which updates views on the main thread.
 */
package com.mm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.adapter.ArrangeTimeAxleAdapter;
import com.mm.dto.ArrangeDto;
import com.mm.dto.LinkArrangeSetDto;
import com.mm.dto.TimeAxleDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.tools.Utils;
import com.mm.view.HorizontialListView;
import com.mm.view.MyPopDialog;
import com.mm.view.MyProgressDialog;
import com.mm.wheelview.WheelUtil;

import java.util.Date;
import java.util.List;

public class ArrangeAddActivity extends Activity implements View.OnClickListener {
	private ImageButton ibtn_back, ibtn_more;
	private TextView tv_title, tv_arrangeShop, tv_arrangeClerk, tv_arrangeTime;
	private TextView tv_costExplain, tv_treaty, tv_arrange_date;
	private LinearLayout llyt_timePicker, llyt_timeAxle, llyt_shopDeclare;
	private Button btn_confirmDate, btn_cancelDate, btn_arrange;
	private EditText et_arrangeRemark;
	private CheckBox cb_treaty;
    private HorizontialListView lv_timeAxle;
	private ArrangeTimeAxleAdapter timeAxleAdapter;
	private MyPopDialog dialog_arrangeDate;
	private MyProgressDialog progressDialog;
	/**
	 * Filled in stages: shop and clerk in setTransferData, the date on confirming the dialog, the
	 * times on tapping a slot, and the phone number and remark just before submission.
	 */
	private ArrangeDto arrangeDto;
	private String userId;
	/**
	 * Null until the first slot request returns; each confirmed date replaces the whole list from
	 * GetArrangeLocation's thread.
	 */
	private List<TimeAxleDto> timeAxleList = null;
	/**
	 * Set by GetArrangeSetThread before it posts 0; setData does nothing while it is null.
	 */
	private LinkArrangeSetDto arrangeSetDto = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_add);
		initViews();
		setListener();
		setTransferData();
	}

	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.arrangeAdd);
		ibtn_more = (ImageButton) findViewById(R.id.ibtn_more);
		ibtn_more.setVisibility(View.VISIBLE);
		tv_arrangeShop = (TextView) findViewById(R.id.tv_arrangeShop);
		tv_arrangeClerk = (TextView) findViewById(R.id.tv_arrangeClerk);
		tv_arrangeTime = (TextView) findViewById(R.id.tv_arrangeTime);
		// 日期选择弹出框
		dialog_arrangeDate = new MyPopDialog(this,
				R.layout.dialog_commons_timer);
		tv_arrange_date = (TextView) dialog_arrangeDate
				.findViewById(R.id.tv_arrange_date);
		// Starts at today in the formatString4 form. The confirm button later reads the date from
		// this same view, which is also passed to WheelUtil.showDateTimePicker.
		tv_arrange_date.setText(Utils.formatString4(new Date()));
		llyt_timePicker = (LinearLayout) dialog_arrangeDate
				.findViewById(R.id.llyt_timePicker);
		WheelUtil.showDateTimePicker(llyt_timePicker, this, tv_arrange_date, 2);
		btn_confirmDate = (Button) dialog_arrangeDate
				.findViewById(R.id.btn_confirm);
		btn_cancelDate = (Button) dialog_arrangeDate
				.findViewById(R.id.btn_cancel);
		// 确定选择日期
		btn_confirmDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String arrangeDate = tv_arrange_date.getText().toString();
				// Today is formatted and parsed through the same helpers as the picked date, so
				// both sides are compared at the same precision.
				Date currentDate = Utils.parseDate4(Utils.formatString4(new Date()));
				// A true result from Utils.compareDate rejects the pick with a toast and leaves
				// the dialog open for another choice.
				if (Utils.compareDate(currentDate, Utils.parseDate4(arrangeDate)))
				{
					Tools.showToast(ArrangeAddActivity.this, "预约时间必须大于当前时间");
				} else if (Utils.daysBetween(currentDate,
						Utils.parseDate4(arrangeDate)) > 7) {
					Tools.showToast(ArrangeAddActivity.this, "只能在未来一周内预约");
				} else {
		
					tv_arrangeTime.setText(arrangeDate);
					dialog_arrangeDate.dismiss();
					// The progress dialog is dismissed by message 2, or by -1 if the slot request
					// throws.
					new GetArrangeLocation(arrangeDate).start();
					// The dismiss for message 2 or -1 is queued on the main thread and cannot run
					// until this click handler returns, so show comes before that dismiss.
					progressDialog.show();
					arrangeDto.setArrangeDate(arrangeDate);
					// 换了日期，之前选的时间段作废，须在新日期的时间段里重新选
					arrangeDto.setAllDateTime(null);
				}
			}
		});
		// 取消选择日期
		btn_cancelDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_arrangeDate.dismiss();
			}
		});

		lv_timeAxle = (HorizontialListView) findViewById(R.id.lv_timeList);
		lv_timeAxle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				// An unusable slot only shows a toast. For a usable one, every other check is
				// cleared first, so the tapped slot ends up the only checked one in the list.
				if (timeAxleList.get(index).isUsable()) {
					for (TimeAxleDto dto : timeAxleList) {
						if (dto.isChecked()) {
							dto.setChecked(false);
						}
					}
					timeAxleList.get(index).setChecked(true);
					arrangeDto
							.setStartTime(timeAxleList.get(index).getTime());
					// The end time is derived from the start by Utils.timeAddAndSubtract in HH:mm
					// form.
					String endTime=Utils.timeAddAndSubtract(arrangeDto.getStartTime(), "HH:mm", 4,1);
					arrangeDto.setEndTime(endTime);
					// Joins the date and start time with one space; a start of 10:00 gives the
					// arrange date followed by " 10:00". checkUp needs this value to be non-empty.
					arrangeDto.setAllDateTime(arrangeDto.getArrangeDate()+" "+arrangeDto.getStartTime());
					timeAxleAdapter.notifyDataSetChanged();
				} else {
					Tools.showToast(ArrangeAddActivity.this, "该时间段不可预约");
				}

			}
		});
		llyt_timeAxle = (LinearLayout) findViewById(R.id.llyt_timeAxle);
		et_arrangeRemark = (EditText) findViewById(R.id.et_arrangeRemark);
		llyt_shopDeclare = (LinearLayout) findViewById(R.id.llyt_shopDeclare);
		tv_costExplain = (TextView) findViewById(R.id.tv_costExplain);
		cb_treaty = (CheckBox) findViewById(R.id.cb_treaty);
		tv_treaty = (TextView) findViewById(R.id.tv_treaty);
		btn_arrange = (Button) findViewById(R.id.btn_arrange);
		progressDialog = MyProgressDialog.createDialog(this);
		arrangeDto = new ArrangeDto();
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		ibtn_more.setOnClickListener(this);
		tv_arrangeTime.setOnClickListener(this);
		btn_arrange.setOnClickListener(this);
	}

	private void setTransferData() {
		Bundle bundle = getIntent().getExtras();
		// Reads the shop and clerk details the previous screen put in the extras. userId is kept
		// in a field because every slot request sends it.
		String dianNo = bundle.getString("dianNo");
		String dianName = bundle.getString("dianName");
		String post = bundle.getString("post");
		userId = bundle.getString("userId");
		String userName = bundle.getString("userName");
		arrangeDto.setDianNo(dianNo);
		arrangeDto.setDianName(dianName);
		arrangeDto.setClerkPost(post);
		arrangeDto.setUserId(userId);
		arrangeDto.setClerkName(userName);
		tv_arrangeShop.setText(arrangeDto.getDianName());
		tv_arrangeClerk.setText(arrangeDto.getClerkName());
		
		// Settings are requested as soon as the screen opens; message 0 then fills the text and
		// shows the shop declaration block.
		new GetArrangeSetThread(arrangeDto.getDianNo()).start();
	}

	/**
	 * Codes: -1 is any failed request, 0 settings loaded, 1 booking accepted, 2 slots loaded, and
	 * 10 closes the screen after booking.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// All three threads post -1, so it dismisses the progress dialog even when the
				// failure came from the settings request or the submission.
				progressDialog.dismiss();
				Tools.showToast(ArrangeAddActivity.this, "网络异常，请稍后再试！");
				break;
			case 0:
				setData();
				llyt_shopDeclare.setVisibility(View.VISIBLE);
				break;
			case 1:
				Tools.showToast(ArrangeAddActivity.this,
						"预约成功，请提前十分钟到店，以便我们为您提供优质的服务！");
				break;
			case 2:
				// A null or empty slot list hides the slot strip; otherwise a new adapter is built
				// around the fresh list each time.
				if (timeAxleList != null && timeAxleList.size() > 0) {
					timeAxleAdapter = new ArrangeTimeAxleAdapter(
							ArrangeAddActivity.this, timeAxleList);
					lv_timeAxle.setAdapter(timeAxleAdapter);
					llyt_timeAxle.setVisibility(View.VISIBLE);
				} else {
					llyt_timeAxle.setVisibility(View.GONE);
				}
				progressDialog.dismiss();
				break;
			case 10:
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	private void setData()
	{
		if(arrangeSetDto!=null)
		{
			tv_costExplain.setText(arrangeSetDto.getPriceExplain());
			// The charge is added to the agreement text only when it is a non-empty number above
			// zero. For "20" the text is arrange_treaty, deduct_charge1, "20" and deduct_charge2
			// joined; for "0" the layout's text stays.
			if(!"".equals(arrangeSetDto.getCharge())&&Integer.parseInt(arrangeSetDto.getCharge())>0)
			{
				String arrange_treaty=getResources().getString(R.string.arrange_treaty);
				String deduct_charge1=getResources().getString(R.string.deduct_charge1);
				String deduct_charge2=getResources().getString(R.string.deduct_charge2);
				tv_treaty.setText(arrange_treaty+deduct_charge1+arrangeSetDto.getCharge()+deduct_charge2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_arrangeTime:

			dialog_arrangeDate.show();
			break;
		case R.id.btn_arrange:
			if (checkUp()) {
				// The remark is not trimmed and may be empty, since checkUp does not look at it.
				String arrangeRemark = et_arrangeRemark.getText().toString();
				String phoneNo = MeiMeiApplication.getInstance().user
						.getPhoneNo();
				arrangeDto.setPhoneNo(phoneNo);
				arrangeDto.setRemark(arrangeRemark);
				new AddArrangeThread().start();
				// The shop and clerk listing screens are finished as soon as the request starts,
				// before its result is known. This screen stays open until message 10.
				ArrangeDianListingActivity.instance.finish();
				ArrangeClerkListingActivity.instance.finish();

			}
			break;

		case R.id.ibtn_back:
			finish();
			break;

		case R.id.ibtn_more:
			// Closes the whole booking flow: the three listing screens, reached through their
			// static instance fields, then this one.
			ArrangeListingActivity.instance.finish();
			ArrangeDianListingActivity.instance.finish();
			ArrangeClerkListingActivity.instance.finish();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * allDateTime is only set by tapping a slot and cleared when a new date is confirmed, so a
	 * confirmed date alone does not pass this check.
	 */
	private boolean checkUp() {
		boolean result = false;
		if (arrangeDto.getDianName() == null
				|| "".equals(arrangeDto.getDianName())) {
			Tools.showToast(this, "请选择要预约的店");
		} else if (arrangeDto.getClerkName() == null
				|| "".equals(arrangeDto.getClerkName())) {
			Tools.showToast(this, "请选择预约店员");
		} else if (arrangeDto.getArrangeDate() == null
				|| "".equals(arrangeDto.getArrangeDate())) {
			Tools.showToast(this, "请选择预约日期");
		} else if (arrangeDto.getAllDateTime() == null
				|| "".equals(arrangeDto.getAllDateTime())) {
			Tools.showToast(this, "请选择预约时间段");
		} else if (!cb_treaty.isChecked()) {
			Tools.showToast(this, "请先阅读预约协议");
		} else {
			result = true;
		}
		return result;
	}

	class AddArrangeThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				int msgCode = HttpMeiMeiClient.getInstance().addArrange(
						arrangeDto);
				// On success the booking toast is shown, then this thread sleeps 1000 ms before
				// posting 10 so the toast appears before the screen closes. Any other server code
				// is shown as the network error.
				if (msgCode == 0) {
					myHandler.sendEmptyMessage(1);
					Thread.sleep(1000);
					myHandler.sendEmptyMessage(10);
				} else {
					myHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	class GetArrangeLocation extends Thread {
		private String arrangeDate;

		public GetArrangeLocation(String arrangeDate) {
			this.arrangeDate = arrangeDate;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The list is replaced from this worker thread; the adapter is only rebuilt around
				// it when message 2 is handled.
				timeAxleList = HttpMeiMeiClient.getInstance()
						.getArrangeLocation(userId, arrangeDate);
				myHandler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

	class GetArrangeSetThread extends Thread {
		private String dianNo;

		public GetArrangeSetThread(String dianNo) {
			this.dianNo = dianNo;
		}

		@Override
		public void run() {
			super.run();
			try {
				arrangeSetDto = HttpMeiMeiClient.getInstance().getArrangeSet(
						dianNo);
				myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}
	}

}
