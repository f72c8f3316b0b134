/*
 * An ImageView that, when the overlay is on, darkens the top part of the image in proportion to
 * the work left and prints the progress as a centred percentage.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示上传进度的ImageView：显示覆盖层时，未完成的部分盖上半透明的颜色，并在中间显示百分比。
 */
public class ProcessImageView extends ImageView {

	private static final int OVERRIDE_COLOR = 0x99000000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private boolean mShowOverride;

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param progress
	 *            0-100
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setShowOverride(boolean show) {
		mShowOverride = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowOverride) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		mPaint.setColor(OVERRIDE_COLOR);
		// Example: at 30% on a 200px-tall view the shade runs from 0 to 140px. At 100 its height
		// is 0 and only the text remains.
		canvas.drawRect(0, 0, width, height * (100 - mProgress) / 100f, mPaint);
		mPaint.setColor(Color.WHITE);
		// Centres the text vertically. Ascent is negative, so subtracting half of ascent plus
		// descent puts the baseline below the middle.
		float y = height / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(mProgress + "%", width / 2f, y, mPaint);
	}
}
