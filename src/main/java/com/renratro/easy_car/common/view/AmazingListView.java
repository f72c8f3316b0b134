/*
 * A ListView that draws one extra header view over its top edge to show the section of the first
 * visible row. It listens to its own scroll events and also re-lays out in onLayout. Both call
 * configureHeaderView with the first visible position, which asks the AmazingAdapter for the
 * pinned state, lets it fill and fade the header, and places it. dispatchDraw paints the header
 * after the rows, so it sits on top.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示当前分组头的ListView，adapter需要是{@link AmazingAdapter}。
 */
public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private AmazingAdapter mAdapter;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list registers itself as its own scroll listener. A listener set later through
		// setOnScrollListener would replace this one and stop header updates.
		super.setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type leaves mAdapter null, which keeps the pinned header hidden.
		mAdapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	private void layoutHeader(int top) {
		// Re-measures only when the header has asked for layout, at the full list width and at
		// most the list height. Otherwise an unchanged top skips the layout call.
		if (mHeaderView.isLayoutRequested()) {
			measureChild(mHeaderView,
					MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		} else if (mHeaderView.getTop() == top) {
			return;
		}
		mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top
				+ mHeaderView.getMeasuredHeight());
	}

	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			mHeaderViewVisible = false;
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int headerHeight = mHeaderView.getMeasuredHeight();
			int y = 0;
			int alpha = 255;
			if (firstView != null && firstView.getBottom() < headerHeight) {
				// Example: header 60px tall, first row's bottom at 20px. Then y = -40, so the
				// header is shifted up by 40px, and alpha = 255 * 20 / 60 = 85.
				y = firstView.getBottom() - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is not added through addView here, so it is measured, laid out and drawn
			// by hand.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
