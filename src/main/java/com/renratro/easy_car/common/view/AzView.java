/*
 * Draws an array of letter strings in equal-height rows down the view and turns touch positions
 * into a row index. Each touch-down or move finds the row under the finger and clamps it to the
 * array. It then highlights that row and calls the listener, but only when the index changes. The
 * highlight can also be set from outside through setCurrentTouchedLetter.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表侧边的字母索引条：字母沿高度平均排列，触摸时通知所触摸的字母序号。
 */
public class AzView extends View {

	public interface onTouchedLetterChangeListener {
		void onTouchedLetterChange(int letterIndex);
	}

	private static final int COLOR_NORMAL = 0xff666666;
	private static final int COLOR_CURRENT = 0xff1e90ff;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mLetters = new String[0];
	private int mCurrentLetter = -1;
	private int mTouchedLetter = -1;
	private float mMaxTextSize;
	private onTouchedLetterChangeListener mListener;

	public AzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mMaxTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setLetters(String[] letters) {
		mLetters = letters == null ? new String[0] : letters;
		invalidate();
	}

	public void setCurrentTouchedLetter(int letterIndex) {
		if (mCurrentLetter != letterIndex) {
			mCurrentLetter = letterIndex;
			invalidate();
		}
	}

	public void setOnTouchedLetterChangedListener(
			onTouchedLetterChangeListener listener) {
		mListener = listener;
	}

	private float getItemHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom())
				/ (float) mLetters.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters.length == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		// Example: 26 letters in 520px of content give 20px rows, so the text would be 16px unless
		// that exceeds the 14sp cap.
		mPaint.setTextSize(Math.min(mMaxTextSize, itemHeight * 0.8f));
		float x = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Moves the baseline so the text's vertical centre falls in the middle of its row. Ascent
		// is negative.
		float offset = itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mCurrentLetter ? COLOR_CURRENT : COLOR_NORMAL);
			canvas.drawText(mLetters[i], x, getPaddingTop() + itemHeight * i
					+ offset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break here. Touch-down clears the last index and falls through, so the
			// first row touched is always reported.
			mTouchedLetter = -1;
		case MotionEvent.ACTION_MOVE:
			if (mLetters.length == 0) {
				break;
			}
			int index = (int) ((event.getY() - getPaddingTop()) / getItemHeight());
			// Touches above the top padding or below the last row clamp to the first or last
			// letter.
			index = Math.max(0, Math.min(mLetters.length - 1, index));
			if (index != mTouchedLetter) {
				mTouchedLetter = index;
				setCurrentTouchedLetter(index);
				if (mListener != null) {
					mListener.onTouchedLetterChange(index);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
