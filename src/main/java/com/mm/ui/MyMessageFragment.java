package com.mm.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mm.adapter.MsgListAdapter;
import com.mm.dto.PushMsgDto;
import com.mm.listener.ChangeMsgNumListener;
import com.mm.listener.RefreshMessageListener;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Tools;
import com.mm.tools.Utils;
import com.mm.view.MyPopDialog;
import com.mm.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MyMessageFragment extends Fragment implements RefreshMessageListener {

	/** 当前存在的消息页，收到推送时由PushReceiver刷新 */
	public static RefreshMessageListener refreshListener;

	private static final int MSG_LIST = 0;
	private static final int MSG_NUM = 1;
	private static final int MSG_READ = 2;
	private static final int MSG_DONE = 3;
	private static final int MSG_FAIL = 4;
	private static final int READ_ALL = 5;
	private static final int REMOVE_ONE = 6;
	private static final int REMOVE_ALL = 7;

	// 布局
	private View iv_is_read; // 全部已读
	private RefreshListView lv_messageList;
	private MyPopDialog dialog_empty;

	private ChangeMsgNumListener changeMsgNumListener;
	private List<PushMsgDto> list = null;
	private MsgListAdapter adapter;
	private boolean isRefresh = true;
	private int pageNo = 1;
	private int unReadNum;
	private PushMsgDto selectedMsg; // 点击或长按的消息
	private MyHandler myHandler;

	public MyMessageFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		changeMsgNumListener = (ChangeMsgNumListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymessage, container, false);
		initViews(view);
		setListener();
		refreshListener = this;
		refreshMessage();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (refreshListener == this) {
			refreshListener = null;
		}
	}

	private void initViews(View view) {
		iv_is_read = view.findViewById(R.id.iv_is_read);
		lv_messageList = (RefreshListView) view.findViewById(R.id.lv_messageList);
		list = new ArrayList<PushMsgDto>();
		adapter = new MsgListAdapter(getActivity(), list);
		lv_messageList.setAdapter(adapter);
		dialog_empty = new MyPopDialog(getActivity(), R.layout.dialog_msg_empty);
		myHandler = new MyHandler();
	}

	private void setListener() {
		iv_is_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OperateThread(READ_ALL).start();
			}
		});
		lv_messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头
				selectedMsg = (PushMsgDto) adapter.getItem(position - 1);
				if ("0".equals(selectedMsg.getIsRead())) {
					new OperateThread(MSG_READ).start();
				}
			}
		});
		lv_messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedMsg = (PushMsgDto) adapter.getItem(position - 1);
				dialog_empty.show();
				return true;
			}
		});
		View.OnClickListener removeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_empty.dismiss();
				new OperateThread(v.getId() == R.id.tv_removeItem ? REMOVE_ONE : REMOVE_ALL).start();
			}
		};
		dialog_empty.findViewById(R.id.tv_removeItem).setOnClickListener(removeListener);
		dialog_empty.findViewById(R.id.tv_removeAll).setOnClickListener(removeListener);
		lv_messageList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				refreshMessage();
			}
		});
		lv_messageList.setOnLoadListener(new RefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				isRefresh = false;
				pageNo = pageNo + 1;
				new MsgListThread(pageNo).start();
			}
		});
	}

	/**
	 * 重新加载消息列表和未读条数
	 */
	@Override
	public void refreshMessage() {
		isRefresh = true;
		pageNo = 1;
		new MsgListThread(pageNo).start();
		new UnReadNumThread().start();
	}

	// 消息列表线程
	class MsgListThread extends Thread {
		private int pageNo;

		public MsgListThread(int pageNo) {
			this.pageNo = pageNo;
		}

		@Override
		public void run() {
			try {
				List<PushMsgDto> result = HttpMeiMeiClient.getInstance().getMsgList(
						MeiMeiApplication.getInstance().user.getPhoneNo(), pageNo);
				myHandler.obtainMessage(MSG_LIST, result == null ? new ArrayList<PushMsgDto>() : result)
						.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 未读条数线程
	class UnReadNumThread extends Thread {
		@Override
		public void run() {
			try {
				unReadNum = HttpMeiMeiClient.getInstance().getUnReadNum(
						MeiMeiApplication.getInstance().user.getPhoneNo());
				myHandler.sendEmptyMessage(MSG_NUM);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 已读、删除操作线程
	class OperateThread extends Thread {
		private int what;
		private PushMsgDto msg = selectedMsg;

		public OperateThread(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			try {
				HttpMeiMeiClient client = HttpMeiMeiClient.getInstance();
				String phoneNo = MeiMeiApplication.getInstance().user.getPhoneNo();
				int msgCode;
				if (what == MSG_READ) {
					msgCode = client.updateToRead(msg.getPushId());
				} else if (what == READ_ALL) {
					msgCode = client.updateAllToRead(phoneNo);
				} else if (what == REMOVE_ONE) {
					msgCode = client.removeMsgById(msg.getPushId());
				} else {
					msgCode = client.removeMsgAll(phoneNo);
				}
				myHandler.obtainMessage(msgCode != 0 ? MSG_FAIL : what == MSG_READ ? MSG_READ : MSG_DONE, msg)
						.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (MeiMeiApplication.sessionCode == 10) {
				Utils.outLogin(getActivity());
				return;
			}
			switch (msg.what) {
			case MSG_LIST:
				List<PushMsgDto> tempList = (List<PushMsgDto>) msg.obj;
				if (isRefresh) {
					list.clear();
				}
				list.addAll(tempList);
				lv_messageList.setResultSize(tempList.size());
				if (isRefresh) {
					lv_messageList.onRefreshComplete();
				} else {
					lv_messageList.onLoadComplete();
				}
				adapter.notifyDataSetChanged();
				// 没有消息时显示空白提示图
				if (list.size() == 0) {
					lv_messageList.setBackgroundResource(R.drawable.bitmap_nomessage);
				} else {
					lv_messageList.setBackground(null);
				}
				break;
			case MSG_NUM:
				changeMsgNumListener.changeMsgNum(unReadNum);
				break;
			case MSG_READ:
				((PushMsgDto) msg.obj).setIsRead("1");
				new UnReadNumThread().start();
				break;
			case MSG_DONE:
				refreshMessage();
				break;
			case MSG_FAIL:
				Tools.showToast(getActivity(), "操作失败");
				break;
			}
		}
	}
}
