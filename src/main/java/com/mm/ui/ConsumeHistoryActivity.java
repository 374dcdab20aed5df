/*
 * Shows the signed-in user's consumption records in a pull-to-refresh list, one page at a time,
 * and opens a detail dialog for a tapped record. Each fetch runs on a ConsumeListThread, which is
 * given its page number and copies the refresh flag, then posts the page or a failure to MyHandler
 * on the main thread. MyHandler replaces the list on a refresh and appends on a load-more. It also
 * sets an empty-state background when a refresh returns nothing. A refresh starts on every
 * onResume and on pull-down, and pull-up asks for the next page.
 */
package com.mm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mm.adapter.ConsumeRecordAdapter;
import com.mm.dto.ConsumeRecordDto;
import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.tools.Utils;
import com.mm.view.MyPopDialog;
import com.mm.view.MyProgressDialog;
import com.mm.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class ConsumeHistoryActivity extends Activity {

	// 布局
	private ImageButton ibtn_back;
	/**
	 * The fields from tv_shopName onward belong to consumeInfoDialog's layout, not the activity's,
	 * and are filled before each show.
	 */
	private TextView tv_title,tv_shopName,tv_postType,tv_cardNo,tv_cardTypeName,
		tv_consumeContent,tv_consumeMoney,tv_consumeTime,tv_passPerson; // 标题
	private RefreshListView lv_consumeList; // 消费记录列表
	private MyProgressDialog progressDialog;
	/**
	 * Built once in initViews and reused; each tap overwrites every field before the dialog is
	 * shown.
	 */
	private MyPopDialog consumeInfoDialog;

	// 数据填充器
	private List<ConsumeRecordDto> list = null,tempList = null;
	private ConsumeRecordAdapter adapter;
	private boolean isRefresh = true;
	private int pageNo = 1;

	// handler
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_history);
		
		ExitApplication.getInstance().addActivity(this);

		initViews();
		setListener();
		// The dialog is created in initViews, so initViews must run first; onResume then starts
		// the fetch whose reply dismisses it.
		progressDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.consumeHistory);
		lv_consumeList = (RefreshListView) findViewById(R.id.lv_consumeList);
		
		list = new ArrayList<ConsumeRecordDto>();
		adapter = new ConsumeRecordAdapter(this, list);
		lv_consumeList.setAdapter(adapter);
		
		consumeInfoDialog = new MyPopDialog(this, R.layout.dialog_consume_detail);
		tv_shopName = (TextView) consumeInfoDialog.findViewById(R.id.tv_shopName);
		tv_postType = (TextView) consumeInfoDialog.findViewById(R.id.tv_postType);
		tv_cardNo = (TextView) consumeInfoDialog.findViewById(R.id.tv_cardNo);
		tv_cardTypeName = (TextView) consumeInfoDialog.findViewById(R.id.tv_cardTypeName);
		tv_consumeContent = (TextView) consumeInfoDialog.findViewById(R.id.tv_consumeContent);
		tv_consumeMoney = (TextView) consumeInfoDialog.findViewById(R.id.tv_consumeMoney);
		tv_consumeTime = (TextView) consumeInfoDialog.findViewById(R.id.tv_consumeTime);
		tv_passPerson = (TextView) consumeInfoDialog.findViewById(R.id.tv_passPerson);

		// myHandler must exist before onResume starts the first thread, because run posts to it.
		// Creating it here on the main thread makes handleMessage run on that thread.
		myHandler = new MyHandler();
		progressDialog = MyProgressDialog.createDialog(this);
	}

	private void requestData() {
		isRefresh = true;
		pageNo = 1;
		// The thread takes the page number as a constructor argument, so a later change to the
		// field does not alter this request.
		new ConsumeListThread(pageNo).start();
		Log.e("lhz", "下拉刷新");
	}

	/**
	 * 点击事件监听处理
	 * 
	 */
	private void setListener() {
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibtn_back:
					ConsumeHistoryActivity.this.finish();
					break;
				}
			}
		});
		
		lv_consumeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 列表首项为下拉刷新头
				ConsumeRecordDto consumeRecordDto = (ConsumeRecordDto) adapter.getItem(position-1);
				
				tv_shopName.setText(consumeRecordDto.getJdianName());		// 所在门店
				tv_postType.setText(consumeRecordDto.getPostTypeExplain());	// 消费类型
				tv_cardNo.setText(consumeRecordDto.getUseCardNo());	// 消费卡卡号
				tv_cardTypeName.setText(consumeRecordDto.getCardTypeName());	// 卡种
				tv_consumeContent.setText(consumeRecordDto.getPostResume());	// 消费内容
				// The unit 元 is appended to whatever getPostMoney returns.
				tv_consumeMoney.setText(consumeRecordDto.getPostMoney()+"元");	// 消费金额
				tv_consumeTime.setText(consumeRecordDto.getPostDate());		// 消费时间
				tv_passPerson.setText(consumeRecordDto.getPayUserName());		// 经手人
				
				consumeInfoDialog.show();
			}
		});

		lv_consumeList.setOnLoadListener(new RefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: with page 1 shown, pageNo becomes 2 and the thread asks for page 2. If
				// that fails, the handler sets pageNo back to 1, so the next pull-up requests page
				// 2 again.
				isRefresh = false;
				pageNo = pageNo + 1;
				new ConsumeListThread(pageNo).start();
				Log.e("lhz", "上拉刷新");
			}
		});
		lv_consumeList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestData();
			}
		});
	}
	
	// 访问网络线程
	class ConsumeListThread extends Thread {
		private int pageNo;
		// 创建时的刷新方式，随结果一起交给handler
		private int refresh = isRefresh ? 1 : 0;

		public ConsumeListThread(int pageNo) {
			this.pageNo = pageNo;
		}
		@Override
		public void run() {
			super.run();
			try {
				// 根据手机号查询消费记录；本次结果随消息交给handler，不经共享字段
				List<ConsumeRecordDto> result = HttpMeiMeiClient.getInstance().getConsumeList(
						MeiMeiApplication.getInstance().user.getPhoneNo(),pageNo);
				// Any result, null included, is sent as what 0; only an exception produces -1.
				myHandler.obtainMessage(0, refresh, 0, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception the list is unchanged; -1 ends the dialog and the indicator.
				myHandler.obtainMessage(-1, refresh, 0).sendToTarget();
			}
		}
	}

	/**
	 * 消息处理
	 * 
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			// While the session code equals 10, every message goes to Utils.outLogin instead, so
			// the list, the indicators and the progress dialog are left as they are.
			if (MeiMeiApplication.sessionCode == 10) {
				Utils.outLogin(ConsumeHistoryActivity.this);
			} else {
				switch (msg.what) {
				case -1:
					// 请求失败：结束刷新或加载，加载更多时退回页码
					if (msg.arg1 == 1) {
						lv_consumeList.onRefreshComplete();
					} else {
						pageNo = pageNo - 1;
						lv_consumeList.onLoadComplete();
					}
					progressDialog.dismiss();
					Tools.showToast(ConsumeHistoryActivity.this, "网络异常，请稍后再试！");
					break;
				case 0:
					// arg1 is 1 when the request was a refresh, 0 when it loaded one more page
					tempList = (List<ConsumeRecordDto>) msg.obj;
					if (msg.arg1 == 1) {
						list.clear();
						list.addAll(tempList);
						lv_consumeList.setResultSize(tempList.size());
						lv_consumeList.onRefreshComplete();
						adapter.notifyDataSetChanged();
						// The empty-state picture is set only after a refresh; an empty load-more
						// page leaves the background unchanged.
						if (list.size() == 0) {
							lv_consumeList.setBackgroundResource(R.drawable.bitmap_noconsume);
						}else {
							lv_consumeList.setBackground(null);
						}
					} else {
						list.addAll(tempList);
						lv_consumeList.setResultSize(tempList.size());
						lv_consumeList.onLoadComplete();
						adapter.notifyDataSetChanged();
					}
					progressDialog.dismiss();
					break;
				}
			}
		}
	}

}
