package com.mm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mm.meimei.R;

/**
 * 圆形进度条：从起始角度画出整圈底色，再按 progress/max 画出进度弧
 */
public class CircularSeekBar extends View {
	private int max;
	private int progress;
	private float startAngle, endAngle;
	private Paint circlePaint, progressPaint;
	private RectF rect = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
		max = a.getInt(R.styleable.CircularSeekBar_max, 100);
		progress = a.getInt(R.styleable.CircularSeekBar_progress, 0);
		startAngle = a.getFloat(R.styleable.CircularSeekBar_start_angle, 270f);
		endAngle = a.getFloat(R.styleable.CircularSeekBar_end_angle, 270f);
		float strokeWidth = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width,
				5 * getResources().getDisplayMetrics().density);
		circlePaint = newPaint(a.getColor(R.styleable.CircularSeekBar_circle_color, Color.LTGRAY), strokeWidth);
		progressPaint = newPaint(a.getColor(R.styleable.CircularSeekBar_circle_progress_color, Color.MAGENTA), strokeWidth);
		a.recycle();
	}

	private static Paint newPaint(int color, float strokeWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		return paint;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = circlePaint.getStrokeWidth() / 2;
		rect.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
				getHeight() - getPaddingBottom() - half);
		// 起止角度相同表示整圈
		float totalDegrees = (endAngle - startAngle + 360) % 360;
		if (totalDegrees == 0) {
			totalDegrees = 360;
		}
		canvas.drawArc(rect, startAngle, totalDegrees, false, circlePaint);
		if (max > 0) {
			float ratio = Math.min(progress, max) / (float) max;
			canvas.drawArc(rect, startAngle, totalDegrees * ratio, false, progressPaint);
		}
	}
}
