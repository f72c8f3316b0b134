/*
 * An AdapterView that creates a child for every adapter item at once, lays them side by side from
 * the left padding, and scrolls the whole row with scrollTo. The registered observer sets
 * mDataChanged, so the next measure rebuilds the children and reuses the old ones by index as
 * convert views. Layout records the total content width, and scrollTo uses it to clamp the offset.
 * Touches go first to the children, then to a gesture detector that drags the row and turns taps
 * into item clicks.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向的列表：adapter的每一项从左到右排列（第i个子view就是第i项），可以左右拖动，点击一项时通知OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	private int mContentWidth;
	private GestureDetector mGestureDetector;

	private final DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (getParent() != null) {
				// Stops a vertically scrolling parent from taking over the drag once the row
				// starts moving.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so dragging left gives a positive
			// distance and increases the scroll offset.
			scrollTo(getScrollX() + (int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Adds the scroll offset to map the tap from screen coordinates to content
			// coordinates, where the children are laid out.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					// The child index serves as the adapter position because each item has its own
					// child, in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		// 不识别双击，连续的点击都是单击
		mGestureDetector.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaches from the old adapter so its changes no longer trigger rebuilds here.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到position这一项
	 */
	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(child.getLeft() - getPaddingLeft(), 0);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Example: 900px of content in a 400px view gives a max of 500, so scrollTo(650) lands on
		// 500 and scrollTo(-20) lands on 0.
		int max = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(max, x)), 0);
	}

	/**
	 * 重新从adapter获取每一项，原来的子view作为convertView
	 */
	private void fillChildren() {
		List<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
		}
		// removeAllViewsInLayout does not request a new layout, which matters because this runs
		// during measure.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < oldChildren.size() ? oldChildren.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A child with a fixed width gets exactly that width. Match_parent and wrap_content
			// are both measured unconstrained, so those children take their natural width.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(
					params.width, MeasureSpec.EXACTLY) : MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			// Widths add up because the children sit in one row, and the height is that of the
			// tallest child.
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(),
						widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(),
					y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// Re-clamps the current offset in case the content is now narrower than the old offset
		// allows, for example after items were removed.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event, even one a child already handled.
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}
}
