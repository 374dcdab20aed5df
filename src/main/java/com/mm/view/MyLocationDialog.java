package com.mm.view;

import android.app.Dialog;
import android.content.Context;

import com.mm.meimei.R;

/**
 * 可定位的弹出框：调用者通过getWindow()设置位置和宽度，通过findViewById取得布局中的控件
 */
public class MyLocationDialog extends Dialog {

	public MyLocationDialog(Context context, int layoutId) {
		super(context, R.style.CustomDialog);
		setContentView(layoutId);
	}
}
