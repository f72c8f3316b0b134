/*
 * A horizontal LinearLayout holding exactly one child that the user drags sideways like a slide
 * switch. Every touch is intercepted and handled in onTouchEvent. A press inside the child starts
 * the gesture, a move more than 80 pixels away moves the child to the finger, and release animates
 * it to the left or right edge. The snap animations update mIsOpen and call the listener only when
 * the state actually changes. onLayout uses mIsOpen to pick the gravity, so a re-layout places the
 * child on the side that matches the state.
 */
package com.renratro.easy_car.common.tools;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <p>
 * SlideButtonContainer is a layout for sliding button. Only supports one child
 * now.
 * </p>
 */
public class SlideButtonContainer extends LinearLayout {

	public interface OnOpenStateChangeListener {
		public void onOpenStateChange(boolean isOpen);
	}

	private OnOpenStateChangeListener mListener;

	private boolean mIsOpen = false;

	private float mLastX = 0;
	/**
	 * Horizontal distance in pixels from the press point that a move must exceed before the child
	 * follows the finger.
	 */
	private final static int START_CLICK_BUFFER = 80;

	private boolean mChildClickable = false;

	public SlideButtonContainer(Context context) {
		super(context);
	}

	public SlideButtonContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideButtonContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnOpenStateChangeListener(OnOpenStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Only sets the flag; the child changes side at the next layout pass, and the listener is not
	 * called.
	 */
	public void setOpenState(boolean open) {
		mIsOpen = open;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mIsOpen)
			setGravity(Gravity.RIGHT);
		else
			setGravity(Gravity.LEFT);
		super.onLayout(changed, l, t, r, b);
	}

	public void setChildClickAble() {
		mChildClickable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		if (mChildClickable && Math.abs(x - mLastX) > START_CLICK_BUFFER) {
			
		} 
		// Returning true sends every touch to this container's onTouchEvent, so the child view
		// gets none.
		return true;
	}

	/**
	 * Throws a RuntimeException unless there is exactly one child.
	 */
	private View getChildView() {
		if (getChildCount() != 1) {
			throw new RuntimeException("chile count must be 1");
		}
		return getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		final float x = ev.getX();
		boolean handled = false;
		// Where the child's right edge would be if its left edge sat at the finger: a width-100
		// child with x 250 gives 350.
		int childRightPoint = (int) x + getChildView().getMeasuredWidth();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press outside the child means Android delivers no further
			// events of that gesture to this view.
			if (getChildView().getX() < x
					&& (getChildView().getX() + getChildView().getMeasuredWidth()) > x)
				handled = true;
			else
				handled = false;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float offset = Math.abs(mLastX - x);
			// The bounds keep the child inside the container. With a width of 400 and a child
			// width of 100, x must lie between 0 and 300.
			if (offset > START_CLICK_BUFFER
					&& childRightPoint <= getMeasuredWidth() && childRightPoint >= getChildView().getWidth()) {
				// event belongs to onSlide
				handled = true;
				getChildView().setX(x);
			}
			break;
		case MotionEvent.ACTION_UP:
			// With a width of 400 the threshold is 300. Releasing at x 180 gives a right point of
			// 280 and snaps left, while x 220 gives 320 and snaps right.
			float comparePoint = getMeasuredWidth() * 0.75f;
			if (childRightPoint <= comparePoint)
				moveToLeft(true);
			else
				moveToRight(true);
			break;
		}
		return handled;
	}

	/**
	 * Animates the child's x to 0. With callback set, it clears mIsOpen and notifies the listener
	 * only if it was open before.
	 */
	private void moveToLeft(boolean callback) {
		Animator move = ObjectAnimator.ofFloat(getChildView(), "x",
				getChildView().getX(), 0);
		if (callback)
			move.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (mIsOpen && mListener != null) {
						mListener.onOpenStateChange(false);
					}
					mIsOpen = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		move.start();
	}

	/**
	 * The target x is the container width minus the child width, so the child ends flush with the
	 * right edge.
	 */
	private void moveToRight(boolean callback) {
		Animator move = ObjectAnimator.ofFloat(getChildView(), "x",
				getChildView().getX(), getMeasuredWidth()
						- getChildView().getMeasuredWidth());
		if (callback)
			move.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The old state is tested before mIsOpen is set, so the listener fires only on
					// a closed-to-open change.
					if (!mIsOpen && mListener != null) {
						mListener.onOpenStateChange(true);
					}
					mIsOpen = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		move.start();
	}
}
