package com.mm.view;

import android.app.Dialog;
import android.content.Context;

import com.mm.meimei.R;

/**
 * 弹出框：以 CustomDialog 样式显示给定布局，调用者通过 findViewById 取得布局中的控件
 */
public class MyPopDialog extends Dialog {

	public MyPopDialog(Context context, int layoutId) {
		super(context, R.style.CustomDialog);
		setContentView(layoutId);
	}
}
