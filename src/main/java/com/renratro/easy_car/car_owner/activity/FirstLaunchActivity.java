/*
 * Acts as a launch gate. On the first launch, as PreferenceSave reports it, three full-screen
 * images are shown in a ViewPager. Tapping the last image records that the app has been used and
 * moves on to WelcomActivity. On later launches it goes straight to WelcomActivity and finishes.
 * The pager adapter builds each page as a new ImageView and removes it when the pager destroys
 * that page.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.activity.AllBaseActivity;

public class FirstLaunchActivity extends AllBaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirstLunch = PreferenceSave.isFirstLaunch(this);
		
		setContentView(R.layout.activity_first_launch);
		ViewPager viewPager = (ViewPager) findViewById(R.id.container);
		ButterKnife.inject(this);
		if(isFirstLunch) {
			viewPager.setAdapter(new MyViewPagerApdater());
		} else {
			startMain();
		}
	}
	
	/**
	 * Finishing here takes this screen off the back stack, so Back from the welcome screen does
	 * not return to the intro.
	 */
	private void startMain() {
		Intent intent = new Intent(this, WelcomActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The flag is saved before leaving, so the next launch skips the intro.
		PreferenceSave.markAsUsed(this);
		startMain();
	}
	
	private class MyViewPagerApdater extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return view == obj;
		}
		
        @Override
        public void destroyItem(View container, int position, Object object) {
        	((ViewGroup)container).removeView((View)object);  
        }
        
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
        	ImageView imageView = new ImageView(FirstLaunchActivity.this);
        	int imageres = -1;
        	switch (position) {
            case 0:
            	imageres = R.drawable.start_one;
                break;
            case 1:
            	imageres = R.drawable.start_two;
            	break;
            case 2:
            	imageres = R.drawable.start_three;
            	// Only the third page gets the click listener, so the intro can be left only from
            	// the last image.
            	imageView.setOnClickListener(FirstLaunchActivity.this);
            	break;
        	}
        	imageView.setBackgroundResource(imageres);
        	ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
			layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
			container.addView(imageView, 0, layoutParams);
            return imageView;  
        } 
	}
}
