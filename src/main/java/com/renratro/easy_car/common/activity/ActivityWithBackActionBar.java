/*
 * Base for screens whose action bar is replaced by a custom layout with a left button that
 * finishes the activity, a centred title and a right button exposed to subclasses. The views are
 * looked up in onCreate. The title text is set in onPostCreate from getActionBarTitle, which runs
 * after the subclass's onCreate.
 */
package com.renratro.easy_car.common.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.easy_car.common.R;

/**
 * 带返回按钮、居中标题和右侧按钮的界面
 */
public abstract class ActivityWithBackActionBar extends AllBaseActivity {
	private Button mRightButton;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// Setting only DISPLAY_SHOW_CUSTOM turns off the home icon and default title, leaving just
		// the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_without_icon_center_text);
		View customView = actionBar.getCustomView();
		customView.findViewById(R.id.actionbar_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleView = (TextView) customView.findViewById(R.id.actionbar_textview);
		// getRightButton returns null until this line has run, so subclasses may use it only after
		// calling super.onCreate.
		mRightButton = (Button) customView.findViewById(R.id.actionbar_right_button);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 子类在 onCreate 中可能还要设置标题所依赖的数据，所以在这里读取标题
		mTitleView.setText(getActionBarTitle());
	}

	protected Button getRightButton() {
		return mRightButton;
	}

	protected abstract String getActionBarTitle();
}
