package com.mm.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 数字滚轮：上下拖动选择 min 到 max 之间的数，每拖过一行高度变化一格
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int value);
	}

	/** 显示的行数，选中项在中间 */
	private static final int VISIBLE_ITEMS = 5;
	private int min, max, value;
	private String format;
	private float itemHeight;
	/** 拖动中未满一行的偏移 */
	private float offset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gesture;
	private OnWheelChangedListener listener;

	public WheelView(Context context, int min, int max, int value, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.value = value;
		this.format = format;
		float density = getResources().getDisplayMetrics().density;
		itemHeight = 36 * density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scroll(distanceY);
				return true;
			}
		});
	}

	public int getValue() {
		return value;
	}

	/** 改变范围（如每月天数），当前值超出时取最大值 */
	public void setMax(int max) {
		this.max = max;
		if (value > max) {
			value = max;
		}
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	/** 手指上移（distance为正）时选中更大的数 */
	private void scroll(float distance) {
		int old = value;
		offset += distance;
		while (offset > itemHeight / 2 && value < max) {
			value++;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2 && value > min) {
			value--;
			offset += itemHeight;
		}
		// 到头后不再留偏移
		offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
		invalidate();
		if (value != old && listener != null) {
			listener.onChanged(this, value);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (paint.measureText(String.format(format, max)) + itemHeight);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int v = value + i;
			if (v < min || v > max) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + i * itemHeight - offset;
			canvas.drawText(String.format(format, v), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		// 选中行的上下分隔线
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gesture.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// 松手后回到整行
			offset = 0;
			invalidate();
		}
		return true;
	}
}
