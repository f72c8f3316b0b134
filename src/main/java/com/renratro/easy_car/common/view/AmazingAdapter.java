/*
 * Base adapter for sectioned lists that tells a list view how to draw a pinned section header.
 * Subclasses map positions to sections and back, and the state method uses that mapping to decide
 * whether the header is hidden, fixed at the top, or being pushed off by the next section.
 */
package com.renratro.easy_car.common.view;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 分组列表的adapter，配合{@link AmazingListView}显示固定在顶部的分组头。
 */
public abstract class AmazingAdapter extends BaseAdapter {

	/** 不显示固定的分组头 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 固定的分组头显示在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 当前是分组的最后一行，固定的分组头被下一个分组推上去 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * 返回第一个可见的位置为position时固定分组头的状态
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		// Example: sections start at 0 and 5. For position 4 the next section starts at 5, so 4 is
		// the last row of its section and the header is pushed up. The last section gets -1 here
		// and stays visible.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * 配置固定的分组头
	 * 
	 * @param header
	 *            固定的分组头
	 * @param position
	 *            第一个可见的位置
	 * @param alpha
	 *            0-255，分组头被推上去时变小
	 */
	public void configurePinnedHeader(View header, int position, int alpha) {
		header.setAlpha(alpha / 255f);
	}

	/**
	 * @return position所在分组的序号
	 */
	public abstract int getSectionForPosition(int position);

	/**
	 * @return 分组的第一个位置，没有这个分组时返回-1
	 */
	public abstract int getPositionForSection(int section);
}
