/*
 * Member center tab that shows the current user's nickname and a round avatar, and opens one
 * screen for each tapped entry. The avatar is the saved local head portrait file, cut to a circle
 * by Tools.toRoundBitmap, and both name and avatar reload in onResume.
 */
package com.mm.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.constant.Constants;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.tools.FileUtils;
import com.mm.tools.Tools;

/**
 * 会员中心：头像、昵称和各功能入口
 */
public class MyCenterFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_person_head;// 用户头像
	private TextView tv_userName;// 用户昵称

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycenter, container, false);
		iv_person_head = (ImageView) view.findViewById(R.id.iv_person_head);
		tv_userName = (TextView) view.findViewById(R.id.tv_userName);

		view.findViewById(R.id.rlyt_head_portrait).setOnClickListener(this);
		view.findViewById(R.id.rbtn_toVipCard).setOnClickListener(this);
		view.findViewById(R.id.rbtn_toConsumeHistory).setOnClickListener(this);
		view.findViewById(R.id.rbtn_toArrangeList).setOnClickListener(this);
		view.findViewById(R.id.rbtn_toAlterPwd).setOnClickListener(this);
		return view;
	}

	/**
	 * 每次回到本页都刷新头像和昵称（个人信息页可能改过）
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reads the user held on the application instance, which must be set before this tab
		// resumes or the call throws.
		tv_userName.setText(MeiMeiApplication.getInstance().user.getUserName());
		// Checks the full name with the .JPEG suffix because isFileExist does not add it while
		// getLocalBitmap does. A missing or unreadable file leaves the current image unchanged.
		if (FileUtils.isFileExist(Constants.head_portrait + ".JPEG")) {
			Bitmap bm = FileUtils.getLocalBitmap(Constants.head_portrait);
			if (bm != null) {
				iv_person_head.setImageBitmap(Tools.toRoundBitmap(bm));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click on any view not listed below leaves target null, so nothing opens.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.rlyt_head_portrait:
			target = PersonInfoActivity.class;
			break;
		case R.id.rbtn_toVipCard:
			target = VipCardInfoActivity.class;
			break;
		case R.id.rbtn_toConsumeHistory:
			target = ConsumeHistoryActivity.class;
			break;
		case R.id.rbtn_toArrangeList:
			target = ArrangeListingActivity.class;
			break;
		case R.id.rbtn_toAlterPwd:
			target = AlterPwdActivity.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}
}
