/*
 * Flattens a list of (title, items) pairs into one item list, plus parallel lists of section
 * titles and section start positions. Subclasses build the rows. getView shows a row's embedded
 * head view only on the first row of its section, and the pinned header gets the same title.
 * Section lookups in both directions use the start-position list.
 */
package com.renratro.easy_car.common.view;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以(分组标题, 数据列表)的形式提供数据的{@link AmazingAdapter}，每个分组的第一行显示分组头。
 */
public abstract class SimpleAmazingAdapter<T> extends AmazingAdapter {

	private final List<String> mSectionTitles = new ArrayList<String>();
	private final List<Integer> mSectionPositions = new ArrayList<Integer>();
	private final List<T> mItems = new ArrayList<T>();

	public SimpleAmazingAdapter(List<Pair<String, List<T>>> data) {
		flatten(data);
	}

	public void setData(List<Pair<String, List<T>>> data) {
		flatten(data);
		notifyDataSetChanged();
	}

	private void flatten(List<Pair<String, List<T>>> data) {
		mSectionTitles.clear();
		mSectionPositions.clear();
		mItems.clear();
		if (data == null) {
			return;
		}
		for (Pair<String, List<T>> pair : data) {
			mSectionTitles.add(pair.first);
			// Each section starts at the item count before it. Example: sections of 3, 0 and 2
			// items start at 0, 3 and 3.
			mSectionPositions.add(mItems.size());
			if (pair.second != null) {
				mItems.addAll(pair.second);
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createAmaziongView();
		}
		bindView(convertView, getItem(position));
		View headView = getHeadView(convertView);
		if (headView != null) {
			int section = getSectionForPosition(position);
			// Only the first row of a section has the section's start as its position.
			if (getPositionForSection(section) == position) {
				headView.setVisibility(View.VISIBLE);
				setSectionTitle(headView, section);
			} else {
				headView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		super.configurePinnedHeader(header, position, alpha);
		View headView = getHeadView(header);
		// Falls back to the header view itself when it has no embedded head view.
		setSectionTitle(headView == null ? header : headView,
				getSectionForPosition(position));
	}

	private void setSectionTitle(View headView, int section) {
		// A head that is not a TextView, or a section of -1, leaves the title untouched.
		if (headView instanceof TextView && section >= 0) {
			((TextView) headView).setText(mSectionTitles.get(section));
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		for (int i = 0; i < mSectionPositions.size(); i++) {
			// Keeps the last section whose start is at or before the position. With starts 0, 3,
			// 3, position 3 maps to section 2, so an empty section owns no row. With no sections
			// the result is -1.
			if (mSectionPositions.get(i) <= position) {
				section = i;
			} else {
				break;
			}
		}
		return section;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSectionPositions.size()) {
			return -1;
		}
		return mSectionPositions.get(section);
	}

	/**
	 * @return 新的一行
	 */
	protected abstract View createAmaziongView();

	/**
	 * 把数据显示到一行上
	 */
	protected abstract void bindView(View convertView, T data);

	/**
	 * @return parent中显示分组标题的view（TextView）
	 */
	protected abstract View getHeadView(View parent);
}
