/*
 * Shows the signed-in user's membership cards grouped by shop in an expandable list, and shows a
 * popup with details for a tapped card. onCreate starts CardListThread, which replaces shopList
 * with the server result and posts 0, or posts -1 on an exception. On message 0 the handler builds
 * CardListAdapter and expands the first shop, or shows an empty-state background, and dismisses
 * the progress dialog. When MeiMeiApplication.sessionCode is 10, every message instead goes to
 * Utils.outLogin. The popup's views are looked up once and refilled on each card tap.
 */
package com.mm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.adapter.CardListAdapter;
import com.mm.dto.CardInfoDto;
import com.mm.dto.ShopDto;
import com.mm.meimei.ExitApplication;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Utils;
import com.mm.view.MyPopDialog;
import com.mm.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class VipCardInfoActivity extends Activity implements
		View.OnClickListener {

	private ImageButton ibtn_back;
	private ExpandableListView lv_vipCardList;
	private TextView tv_title;

	private TextView tv_dlog_shopName;
	private TextView tv_dlog_cardNo;
	private TextView tv_dlog_cardType;
	private TextView tv_dlog_money;
	private TextView tv_dlog_residueNum;
	private TextView tv_dlog_startDate;
	private TextView tv_dlog_overDate;
	private LinearLayout llyt_balance;
	private LinearLayout llyt_residueNum;
	private View v_balance;
	private View v_residueNum;

	private MyPopDialog dialog;

	/**
	 * Replaced wholesale by CardListThread from a worker thread; the handler reads it only after
	 * message 0 has been posted.
	 */
	List<ShopDto> shopList = new ArrayList<ShopDto>();

	/**
	 * Stays null until message 0 arrives with a non-empty list; before that the list has no
	 * adapter, so neither click listener can fire.
	 */
	private CardListAdapter adapter;
	private MyHandler myHandler;
	private MyProgressDialog progressDialog;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcard_list);
		ExitApplication.getInstance().addActivity(VipCardInfoActivity.this);

		initViews();
		setListener();

		// Cards are loaded for the current user's phone number. The progress dialog stays up until
		// handler message 0 (or -1 on a failed request) dismisses it.
		new CardListThread(MeiMeiApplication.getInstance().user.getPhoneNo())
				.start();
		progressDialog.show();
	}

	private void initViews() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.cardInfo);
		
		lv_vipCardList = (ExpandableListView) findViewById(R.id.lv_vipCardList);

		// The dialog is built once, and its child views are cached here so each card tap only
		// rewrites their text and visibility.
		dialog= new MyPopDialog(this, R.layout.dialog_vipcard_info);
        llyt_balance = (LinearLayout) dialog.findViewById(R.id.llyt_balance);
        llyt_residueNum = (LinearLayout) dialog.findViewById(R.id.llyt_residueNum);
        v_balance = dialog.findViewById(R.id.v_balance);
        v_residueNum = dialog.findViewById(R.id.v_residueNum);
        tv_dlog_shopName = (TextView) dialog.findViewById(R.id.tv_dlog_shopName);
        tv_dlog_cardNo = (TextView) dialog.findViewById(R.id.tv_dlog_cardNo);
        tv_dlog_cardType = (TextView) dialog.findViewById(R.id.tv_dlog_cardType);
        tv_dlog_money  = (TextView) dialog.findViewById(R.id.tv_dlog_money);
        tv_dlog_residueNum = (TextView) dialog.findViewById(R.id.tv_dlog_residueNum);
        tv_dlog_startDate = (TextView) dialog.findViewById(R.id.tv_dlog_startDate);
        tv_dlog_overDate = (TextView) dialog.findViewById(R.id.tv_dlog_overDate);
        
		myHandler = new MyHandler();

		progressDialog = MyProgressDialog.createDialog(this);
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		
		lv_vipCardList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				boolean flag = false;
				/** parent（ExpandableListView）
	            Group (shopList 的item view)
	            groupPosition:被点击的group的位置
	            id :被点击的group的id*/ 
				int subItemNum = adapter.getChildrenCount(groupPosition);
				// For a shop with no cards, returning true consumes the click, so the group does
				// not expand. Otherwise false lets the list expand or collapse it.
				if (subItemNum <= 0) {
					toast = Toast.makeText(VipCardInfoActivity.this, "你没有该店的会员卡！",
							Toast.LENGTH_SHORT);
					toast.show();
					flag = true;
				}else{
					
					ShopDto dto = (ShopDto) adapter.getGroup(groupPosition);
					// Pre-fills the dialog's shop name on expand; a card tap sets it again from
					// its own group, so the dialog never depends on which group was last expanded.
					tv_dlog_shopName.setText(dto.getDianName());
				}
				return flag;
			}
		});
		
		lv_vipCardList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				CardInfoDto dto = (CardInfoDto) adapter.getChild(
						groupPosition, childPosition);
				tv_dlog_shopName.setText(((ShopDto) adapter.getGroup(groupPosition)).getDianName());
				tv_dlog_cardNo.setText(dto.getCardNo());
				tv_dlog_cardType.setText(dto.getCardtypeName());
				
				// The balance row and its separator appear only when usable money is non-null and
				// non-empty. For example, "50" is shown with the unit suffix appended, while null
				// or "" hides both views so no blank row remains.
				if((dto.getUsableMoney()!=null)&&(!"".equals(dto.getUsableMoney()))){
					llyt_balance.setVisibility(View.VISIBLE);
					v_balance.setVisibility(View.VISIBLE);
					tv_dlog_money.setText(dto.getUsableMoney()+"元");
					
				}else{
					llyt_balance.setVisibility(View.GONE);
					v_balance.setVisibility(View.GONE);
				}
				
				// The remaining-uses row follows the same rule as balance, so a card can show
				// balance, uses, both or neither.
				if((dto.getResidueNum()!=null)&&(!"".equals(dto.getResidueNum()))){
					llyt_residueNum.setVisibility(View.VISIBLE);
					v_residueNum.setVisibility(View.VISIBLE);
					tv_dlog_residueNum.setText(dto.getResidueNum()+"次");
				}else{
					llyt_residueNum.setVisibility(View.GONE);
					v_residueNum.setVisibility(View.GONE);
				}
				
				tv_dlog_startDate.setText(dto.getStartDate());
				tv_dlog_overDate.setText(dto.getOverDate());
				
				dialog.show();
				// Returning true marks the child click as handled after the dialog is shown.
				return true;
	        }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// This check comes before msg.what, so when sessionCode is 10 every message, including
			// 0 and -1, goes to Utils.outLogin.
			if(MeiMeiApplication.sessionCode ==10){
				//被踢出
				Utils.outLogin(VipCardInfoActivity.this);
				
			}else{
			switch (msg.what) {
			case -1:
				progressDialog.dismiss();
				Toast.makeText(VipCardInfoActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// The null check covers getCardList returning null; both null and empty lead to
				// the no-card background. The first shop is expanded and its name pre-fills the
				// dialog.
				if ((shopList != null) && (shopList.size() > 0)) {
					lv_vipCardList.setBackground(null);
					adapter = new CardListAdapter(VipCardInfoActivity.this, shopList);
					lv_vipCardList.setAdapter(adapter);
					lv_vipCardList.expandGroup(0);
					if (shopList.size()>0) {
						tv_dlog_shopName.setText(shopList.get(0).getDianName());
					}
				} else {
					lv_vipCardList.setBackgroundResource(R.drawable.bitmap_nocard);
				}
				progressDialog.dismiss();
				break;
			}}
		}
	}

	/* 线程：获取会员卡列表 */
	class CardListThread extends Thread {
		private String phoneNo;

		public CardListThread(String phoneNo) {
			this.phoneNo = phoneNo;
		}

		@Override
		public void run() {
			super.run();
			try {
				// On an exception shopList keeps its previous value, which is the initial empty
				// list on first load.
				shopList = HttpMeiMeiClient.getInstance().getCardList(phoneNo);
				myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(-1);
			}
		}

	}
}
