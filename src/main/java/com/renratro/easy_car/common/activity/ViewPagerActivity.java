/*
 * Abstract two-page screen whose two check boxes act as tabs over a ViewPager. Subclasses supply
 * the adapter and the two box backgrounds. Selecting a page checks the matching box, and checking
 * a box unchecks the other and moves the pager. Unchecking the only checked box checks it again,
 * so one box stays checked. Position 0 maps to the left box and every other position maps to the
 * right box.
 */
package com.renratro.easy_car.common.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.tools.MyLog;

public abstract class ViewPagerActivity extends ActivityWithBackActionBar implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener{

	private ViewPager mViewPager;
	private CheckBox mLeftCheckBox;
	private CheckBox mRightCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_with_title);
		mViewPager = (ViewPager)findViewById(R.id.container);
		mViewPager.setOnPageChangeListener(this);
		// getPagerAdapter runs inside super.onCreate of the subclass, so subclass fields set after
		// that call are not ready yet.
		mViewPager.setAdapter(getPagerAdapter());
		mLeftCheckBox = (CheckBox)findViewById(R.id.checkbox_left);
		mLeftCheckBox.setBackgroundResource(getLeftButtonDrawableRes());
		mRightCheckBox = (CheckBox)findViewById(R.id.checkbox_right);
		mRightCheckBox.setBackgroundResource(getRightButtonDrawableRes());
		mLeftCheckBox.setOnCheckedChangeListener(this);
		mRightCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		MyLog.d(this, "onPageScrollStateChanged state=" +state);
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		MyLog.d(this,"onPageScrolled position=" + position + " positionOffset=" + positionOffset + " positionOffsetPixels" +positionOffsetPixels);
		
	}

	@Override
	public void onPageSelected(int position) {
		MyLog.d(this, "onPageSelected position = " + position);
		if(position==0){
			// setChecked fires onCheckedChanged, which unchecks the right box and sets item 0
			// again, which is already current.
			mLeftCheckBox.setChecked(true);
		}else{
			mRightCheckBox.setChecked(true);
		}
	}

	protected abstract int getLeftButtonDrawableRes();
	
	protected abstract int getRightButtonDrawableRes();
	
	protected abstract PagerAdapter getPagerAdapter();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: the user taps the checked left box, which unchecks it; the right box is
		// unchecked too, so left is re-checked and the page stays.
		if(mLeftCheckBox.equals(buttonView)){
			if(isChecked){
				mRightCheckBox.setChecked(false);
				mViewPager.setCurrentItem(0);
			}else if(!mRightCheckBox.isChecked()){
				mLeftCheckBox.setChecked(true);
			}
		}else if(mRightCheckBox.equals(buttonView)){
			if(isChecked){
				mLeftCheckBox.setChecked(false);
				// Index 1 is fixed, so pages beyond the second are never chosen from the boxes.
				mViewPager.setCurrentItem(1);
			}else if(!mLeftCheckBox.isChecked()){
				mRightCheckBox.setChecked(true);
			}
		}
		
	}

}
