package com.mm.view;

import android.app.Dialog;
import android.content.Context;

import com.mm.meimei.R;

/**
 * 加载中对话框（布局 customprogressdialog）
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
