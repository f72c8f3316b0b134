/*
 * A button that, once started, disables itself and shows a formatted countdown of the remaining
 * seconds, ticking each second on the main thread. At the end it restores the text it had before
 * and re-enables itself.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.renratro.easy_car.common.R;

/**
 * 获取验证码的按钮：开始计时后每秒显示剩余的秒数并且不可点击，计时结束后恢复原来的文字。
 */
public class TimerButton extends Button {

	/** 默认的重发等待时间（秒） */
	private static final int DEFAULT_WAIT_SECONDS = 60;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CharSequence mOriginalText;
	private int mRemainSeconds;

	private final Runnable mTick = new Runnable() {

		@Override
		public void run() {
			// Example: started with 3, it shows 3 at once, then 2 and 1 after one and two seconds,
			// and restores the text at three seconds.
			mRemainSeconds--;
			if (mRemainSeconds > 0) {
				showRemainSeconds();
				mHandler.postDelayed(this, 1000);
			} else {
				setText(mOriginalText);
				setEnabled(true);
			}
		}
	};

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始倒计时
	 * 
	 * @param seconds
	 *            等待的秒数，不大于0时使用默认的60秒
	 */
	public void startTimer(int seconds) {
		// A restart cancels the pending tick and keeps the saved text, so the countdown text is
		// not saved as the original.
		if (mRemainSeconds > 0) {
			mHandler.removeCallbacks(mTick);
		} else {
			mOriginalText = getText();
		}
		mRemainSeconds = seconds > 0 ? seconds : DEFAULT_WAIT_SECONDS;
		setEnabled(false);
		showRemainSeconds();
		mHandler.postDelayed(mTick, 1000);
	}

	private void showRemainSeconds() {
		setText(String.format(getContext().getString(R.string.timer_send_sms),
				mRemainSeconds));
	}
}
