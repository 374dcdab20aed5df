/*
 * Lists stores page by page, lets the user filter them with a search box, and opens the clerk list
 * for the tapped store. Each fetch runs on a GetDianListThread and reports back through myHandler
 * on the main thread. The handler replaces the list on a refresh and appends on a load-more.
 * requestData starts again at page 1; it runs on every onResume, on pull-down and after each
 * search, while the load listener asks for the next page. The page number and refresh flag are
 * shared fields, so they must be set before a thread is created.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mm.adapter.ArrangeDianAdapter;
import com.mm.dto.DianInfoDto;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.view.ClearEditText;
import com.mm.view.MyProgressDialog;
import com.mm.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/***
 * 门店选择界面
 * 
 */
public class ArrangeDianListingActivity extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Assigned in onCreate to the most recently created screen of this class.
	 */
	public static ArrangeDianListingActivity instance;

	private ImageButton ibtn_back, ibtn_more; // 返回按钮
	private TextView tv_title, tv_cancel; // 标题
	private ClearEditText et_search; // 搜索框

	private RefreshListView lv_erpDianList; // 门店列表

	private MyProgressDialog progressDialog; // 提示框
	/**
	 * list is the adapter's backing list and is changed only in myHandler on the main thread;
	 * tempList holds the last page a success message carried.
	 */
	private List<DianInfoDto> list, tempList; // 数据
	private ArrangeDianAdapter adapter;

	/**
	 * 请求参数
	 */
	private String condition = ""; // 查询条件
	/**
	 * Tells the next request whether its result replaces the list (true) or is appended to it
	 * (false); the request passes it on to the handler.
	 */
	private boolean isRefresh = true; // 是否刷新
	/**
	 * The worker thread copies this field when it is created, so it must be set before that.
	 */
	private int pageNo = 1; // 页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_dianlisting);
		instance = this;
		initViews();
		setListener();
		// The dialog shown here is dismissed by myHandler once the fetch started in onResume
		// reports success or failure.
		progressDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again each time the screen returns to the front, so the list is
		// reloaded from page 1 with the current search condition whenever the user comes back.
		requestData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.select_erpDian);
		ibtn_more = (ImageButton) findViewById(R.id.ibtn_more);
		ibtn_more.setVisibility(View.VISIBLE);
		et_search = (ClearEditText) findViewById(R.id.et_searchErpDian);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_erpDianList = (RefreshListView) findViewById(R.id.lv_erpDianList);
		progressDialog = MyProgressDialog.createDialog(this);
		list = new ArrayList<DianInfoDto>();
		tempList = new ArrayList<DianInfoDto>();
		adapter = new ArrangeDianAdapter(this, list);
		lv_erpDianList.setAdapter(adapter);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ibtn_back.setOnClickListener(this); // 返回按钮
		ibtn_more.setOnClickListener(this);
		et_search.setOnEditorActionListener(this); // 搜索
		tv_cancel.setOnClickListener(this); // 取消搜索

		lv_erpDianList.setOnLoadListener(new RefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: with page 1 shown, pageNo becomes 2 and the new thread captures 2 with
				// refresh 0. If that request fails, the handler lowers pageNo back to 1, so the
				// next pull-up asks for page 2 again.
				isRefresh = false;
				pageNo = pageNo + 1;
				new GetDianListThread().start();
				Log.e("lhz", "上拉刷新");
			}
		});
		lv_erpDianList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestData();
			}
		});
		lv_erpDianList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// 跳转到技师列表界面（列表首项为下拉刷新头）
				DianInfoDto dto = (DianInfoDto) adapter.getItem(index - 1);
				Intent intent = new Intent(ArrangeDianListingActivity.this,
						ArrangeClerkListingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dianNo", dto.getDianNo());
				bundle.putString("dianName", dto.getDianName());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	/**
	 * 查询门店数据
	 */
	private void requestData() {
		// A refresh always starts again at page 1, and its result replaces any pages that pull-up
		// had appended.
		isRefresh = true;
		pageNo = 1;
		new GetDianListThread().start();
		Log.e("lhz", "下拉刷新");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back: // 返回按钮
			finish();
			break;
		case R.id.ibtn_more: // 关闭预约流程
			// Finishes the booking list through its static instance as well as this screen,
			// leaving the whole booking flow.
			ArrangeListingActivity.instance.finish();
			finish();
			break;
		case R.id.tv_cancel: // 清空并重新查询
			// Clearing the text makes editFocusable read an empty condition, so the refetch lists
			// stores without a filter.
			et_search.setText("");
			editFocusable();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed; any other action returns false so default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			editFocusable();
			return true;
		}
		return false;
	}

	private void editFocusable() {
		// 收起键盘
		InputMethodManager imm = (InputMethodManager) et_search.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Making the box unfocusable takes the cursor off it, and re-enabling focus in touch mode
		// lets a later tap focus it again.
		et_search.setFocusable(false);
		et_search.setFocusableInTouchMode(true);
		// The trimmed text becomes the query condition; the thread reads condition when it runs,
		// not when it is created.
		condition = et_search.getText().toString().trim();
		requestData();
	}

	/***
	 * 线程 查询门店
	 */
	class GetDianListThread extends Thread {
		// 创建时的页码和刷新方式随本次结果一起交给handler，刷新与加载更多同时进行也互不干扰
		private int pageNo = ArrangeDianListingActivity.this.pageNo;
		/**
		 * 1 for a refresh, 0 for a load-more; it goes back to the handler as arg1 on both success
		 * and failure.
		 */
		private int refresh = isRefresh ? 1 : 0;

		@Override
		public void run() {
			super.run();
			try {
				// The new page travels in the message, so the handler never reads a list that
				// another request is replacing.
				List<DianInfoDto> result = HttpMeiMeiClient.getInstance().getErpDianList(
						pageNo, condition);
				// 没有列表（如登录过期）按请求失败处理
				myHandler.obtainMessage(result != null ? 0 : -1, refresh, 0, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// The failure message carries the same refresh flag, so the handler knows whether
				// to end the pull-down or the pull-up indicator.
				myHandler.obtainMessage(-1, refresh, 0).sendToTarget();
			}
		}
	}

	/**
	 * Built during construction on the main thread and bound to its looper, so handleMessage runs
	 * there and may touch views and the list.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 请求失败：结束刷新或加载，退回页码
				if (msg.arg1 == 1) {
					lv_erpDianList.onRefreshComplete();
				} else {
					pageNo = pageNo - 1;
					lv_erpDianList.onLoadComplete();
				}
				progressDialog.dismiss();
				Tools.showToast(ArrangeDianListingActivity.this, "网络异常，请稍后再试！");
				break;
			case 0:
				// arg1 is 1 when the request was a refresh, 0 when it loaded one more page
				tempList = (List<DianInfoDto>) msg.obj;
				if (msg.arg1 == 1) {
					list.clear();
					list.addAll(tempList);
					// setResultSize receives the size of this page only, not of the whole list.
					lv_erpDianList.setResultSize(tempList.size());
					lv_erpDianList.onRefreshComplete();
					adapter.notifyDataSetChanged();
				} else {
					list.addAll(tempList);
					lv_erpDianList.setResultSize(tempList.size());
					lv_erpDianList.onLoadComplete();
					adapter.notifyDataSetChanged();

				}
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
