/*
 * Shows a store's staff in a paged pull-to-refresh list, filtered by a post picked from a popup
 * and by search text, and opens the arrangement form for a tapped clerk. Network calls run on
 * short-lived worker threads, which pass their results to myHandler, so lists and views change
 * only on the main thread. Refresh, search and post picks all go through requestData, which
 * restarts at page one, while scrolling to the end asks for the next page. Each clerk worker
 * copies the page number and refresh flag when it is created.
 */
package com.mm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.adapter.ArrangeClerkAdapter;
import com.mm.adapter.ArrangePostListingAdapter;
import com.mm.dto.DianPostDto;
import com.mm.dto.DianUserInfoDto;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.view.ClearEditText;
import com.mm.view.MyLocationDialog;
import com.mm.view.MyProgressDialog;
import com.mm.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 安排店员约单
 */
public class ArrangeClerkListingActivity extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	public static ArrangeClerkListingActivity instance;
	private ImageButton ibtn_back;
	private ImageButton ibtn_more;
	private TextView tv_title;
	private ImageButton ibtn_post;// 岗位
	private ListView lv_postList;// 岗位
	private TextView tv_cancel;
	private ClearEditText et_search;
	private MyProgressDialog progressDialog;
	private MyLocationDialog dialog_post;
	private RefreshListView lv_clerkList;
	private ArrangeClerkAdapter clerkAdapter;
	private ArrangePostListingAdapter postAdapter;
	private List<DianUserInfoDto> tempList;
	private List<DianUserInfoDto> dianUserList;// 门店员工列表
	private List<DianPostDto> dianPostList;// 门店岗位列表
	/**
	 * Decides whether the next clerk worker is a refresh (true) or a load-more (false);
	 * requestData and onLoad set it just before starting a worker.
	 */
	private boolean isRefresh = true;
	/**
	 * Pages start at 1. requestData resets to 1, and loading more adds one before the worker
	 * thread is created, which takes its own copy.
	 */
	private int pageNo = 1;
	private String dianNo;
	private String dianName;
	private String post;// 岗位
	/**
	 * Starts as null and is set from the trimmed search text on a search, a cancel or a post pick;
	 * it is sent with every clerk request.
	 */
	private String condition;// 查询条件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_clerklisting);
		instance = this;
		// Both extras are required: getExtras returns null when the intent carries none, and the
		// getString calls would then throw.
		Bundle bundle = this.getIntent().getExtras();
		dianNo = bundle.getString("dianNo");// 门店编号
		dianName = bundle.getString("dianName");// 门店名
		initViews();
		setListener();
		// The post list loads alongside the first clerk page, and the two results reach the
		// handler as separate messages in either order.
		new GetDianPostThread(dianNo).start();
		requestData();
	}

	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(dianName);
		ibtn_more = (ImageButton) findViewById(R.id.ibtn_more);
		ibtn_more.setVisibility(View.VISIBLE);
		ibtn_post = (ImageButton) findViewById(R.id.ibtn_post);
		dialog_post = new MyLocationDialog(this, R.layout.dialog_post);
		// The popup is pinned to the top left, 150 pixels down, and sized to three sevenths of the
		// screen width; on a 1080-pixel display, integer division gives 1080/7 = 154, times 3 =
		// 462.
		dialog_post.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		dialog_post.getWindow().getAttributes().y = 150;
		dialog_post.getWindow().getAttributes().width = (dialog_post
				.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 7) * 3;
		lv_postList = (ListView) dialog_post.findViewById(R.id.lv_postList);
		dianPostList = new ArrayList<DianPostDto>();
		et_search = (ClearEditText) findViewById(R.id.et_searchClerk);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_clerkList = (RefreshListView) findViewById(R.id.lv_clerkList);
		dianUserList = new ArrayList<DianUserInfoDto>();
		clerkAdapter = new ArrangeClerkAdapter(this, dianUserList);
		lv_clerkList.setAdapter(clerkAdapter);
		tempList = new ArrayList<DianUserInfoDto>();// 临时列表
		progressDialog = MyProgressDialog.createDialog(this);
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		ibtn_more.setOnClickListener(this);
		ibtn_post.setOnClickListener(this);
		lv_postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a post also takes whatever is typed in the search box, so both filters
				// apply to the reload from page one.
				String searchText =et_search.getText().toString().trim();
				condition=searchText;
				post = dianPostList.get(position).getPost();
				requestData();
				dialog_post.dismiss();
			}
		});
		et_search.setOnEditorActionListener(this);
		tv_cancel.setOnClickListener(this);
		lv_clerkList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestData();
			}
		});
		lv_clerkList.setOnLoadListener(new RefreshListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The flag and the page must change before the thread is built, because the thread
				// copies both in its field initializers; after a refresh that left page 1, this
				// requests page 2.
				isRefresh = false;
				pageNo++;
				new GetDianClerkThread().start();
				Log.e("lhz", "上拉刷新");
			}
		});
		lv_clerkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有头部，位置需减一
				DianUserInfoDto userDto=dianUserList.get(position-1);
				Intent intent = new Intent(ArrangeClerkListingActivity.this,
						ArrangeAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dianNo", dianNo);
				bundle.putString("dianName", dianName);
				bundle.putString("post", userDto.getPost());
				bundle.putString("userId", userDto.getUserId());
				bundle.putString("userName", userDto.getUserCname());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void requestData() {
		// The initial load, pull-to-refresh, searching, cancelling and picking a post all come
		// here, so each restarts at page one and the handler replaces the shown rows instead of
		// appending.
		isRefresh = true;
		pageNo = 1;
		new GetDianClerkThread().start();
		Log.e("lhz", "下拉刷新");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_post:// 岗位
			dialog_post.show();
			break;
		case R.id.tv_cancel:// 取消搜索
			et_search.setText("");
			post = "";
			editFocusable();
			break;
		case R.id.ibtn_back:// 返回
			finish();
			break;
		case R.id.ibtn_more:// 关闭约单相关页面
			// Closes the two earlier screens of this flow through their static instance fields,
			// then this one; both fields must already be set, or the call throws.
			ArrangeListingActivity.instance.finish();
			ArrangeDianListingActivity.instance.finish();
			finish();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			editFocusable();
			return true;
		}
		return false;
	}

	private void editFocusable() {
		InputMethodManager imm = (InputMethodManager) et_search.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Dropping focus and then re-enabling focus in touch mode takes the cursor out of the box
		// while still letting a tap bring it back for editing.
		et_search.setFocusable(false);
		et_search.setFocusableInTouchMode(true);
		String searchText =et_search.getText().toString().trim();
		condition=searchText;
		requestData();
	}

	/**
	 * 获取员工列表
	 */
	class GetDianClerkThread extends Thread {
		// 创建时的页码和刷新方式随本次结果一起交给handler，刷新与加载更多同时进行也互不干扰
		private int pageNo = ArrangeClerkListingActivity.this.pageNo;
		private int refresh = isRefresh ? 1 : 0;

		@Override
		public void run() {
			super.run();
			try {
				// The returned page travels in the message; the handler copies its items into
				// dianUserList, so the rows already shown are not touched here.
				List<DianUserInfoDto> result = HttpMeiMeiClient.getInstance().getDianUserList(
						dianNo, post, condition, pageNo);
				// 没有列表（如登录过期）按请求失败处理
				myHandler.obtainMessage(result != null ? 1 : -1, refresh, 0, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure still carries the refresh flag, so the handler can end the matching
				// spinner and roll back the page number.
				myHandler.obtainMessage(-1, refresh, 0).sendToTarget();
			}
		}
	}

	/**
	 * 获取岗位列表
	 */
	class GetDianPostThread extends Thread {
		private String dianNo;

		public GetDianPostThread(String dianNo) {
			this.dianNo = dianNo;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The worker assigns the shared field itself, and the handler later builds the
				// popup adapter from it. On null or an exception no message is sent, and the popup
				// list gets no adapter.
				dianPostList = HttpMeiMeiClient.getInstance().getDianPostList(
						dianNo);
				if (dianPostList != null) {
					myHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread. what 0 means the post list is ready, 1 means a page of clerks is
	 * ready and -1 means that request failed; arg1 is 1 for a refresh and 0 for a load-more.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 岗位
				postAdapter=new ArrangePostListingAdapter(ArrangeClerkListingActivity.this, dianPostList);
				lv_postList.setAdapter(postAdapter);
				break;
			case -1:// 请求失败
				if (msg.arg1 == 1) {
					lv_clerkList.onRefreshComplete();
				} else {
					// Undoes the increment made in onLoad, so the next load-more asks for the same
					// page again: a failed request for page 3 leaves pageNo at 2, and the next
					// onLoad requests 3 again.
					pageNo--;
					lv_clerkList.onLoadComplete();
				}
				progressDialog.dismiss();
				Tools.showToast(ArrangeClerkListingActivity.this, "网络异常，请稍后再试！");
				break;
			case 1:// 门店员工
				tempList = (List<DianUserInfoDto>) msg.obj;
				if (msg.arg1 == 1) {
					// A refresh empties the same list object given to the adapter and refills it
					// with the new page; a load-more below appends to it. setResultSize gets only
					// this page's count, not the running total.
					dianUserList.clear();
					dianUserList.addAll(tempList);
					lv_clerkList.setResultSize(tempList.size());
					lv_clerkList.onRefreshComplete();
					clerkAdapter.notifyDataSetChanged();
				} else {
					dianUserList.addAll(tempList);
					lv_clerkList.setResultSize(tempList.size());
					lv_clerkList.onLoadComplete();
					clerkAdapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
				break;
			}
		};
	};
}
