package com.mm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mm.meimei.R;
import com.mm.tools.ImageLoaderUtil;

/**
 * 图片消息预览，点击关闭
 */
public class PreviewActivity extends Activity {

	private ImageView iv_preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		ImageLoaderUtil.imageLoader.displayImage(getIntent().getStringExtra("url"), iv_preview,
				ImageLoaderUtil.options);
		iv_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
