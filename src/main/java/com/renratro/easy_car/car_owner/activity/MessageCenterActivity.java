/*
 * Message center with two ViewPager pages, order messages and system messages, each a ListView
 * with its own MessageListAdapter. onCreate builds both lists once and fills each with ten
 * generated sample messages. The pager adapter only adds and removes these same two views.
 * ViewPagerActivity is given the pager adapter and the drawables for its left and right buttons.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends ViewPagerActivity {

	private MessageListAdapter mOrderMessageAdapter;
	private ListView mOrderMessageList;
	/**
	 * Created at construction. It reads the two list fields only in instantiateItem, so it can
	 * exist before onCreate builds them.
	 */
	private PagerAdapter mPagerAdapter = new MyViewPagerApdater();
	private ListView mSystemMessageList;
	private MessageListAdapter mSystemMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOrderMessageList = new ListView(this);
		mSystemMessageList = new ListView(this);

		mOrderMessageAdapter = new MessageListAdapter();
		mSystemMessageAdapter = new MessageListAdapter();

		mOrderMessageList.setAdapter(mOrderMessageAdapter);
		mSystemMessageList.setAdapter(mSystemMessageAdapter);

		// 填充数据
		loadOrderMessage();
		loadSystemMessage();
	}

	private void loadOrderMessage() {
		// Generates ten placeholder entries with IDs 0 to 9 and numbered titles and contents, all
		// sharing one fixed time string.
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < 10; ++i) {
			Message message = new Message("" + i, "message title " + i, "message content " + i, "2015-06-11");
			messages.add(message);
		}
		mOrderMessageAdapter.setData(messages);
	}

	private void loadSystemMessage() {
		// Same generated data as the order page.
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < 10; ++i) {
			Message message = new Message("" + i, "message title " + i, "message content " + i, "2015-06-11");
			messages.add(message);
		}
		mSystemMessageAdapter.setData(messages);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.message_center);
	}

	@Override
	protected PagerAdapter getPagerAdapter() {
		return mPagerAdapter;
	}

	@Override
	protected int getLeftButtonDrawableRes() {
		return R.drawable.order_message_bg;
	}

	@Override
	protected int getRightButtonDrawableRes() {
		return R.drawable.system_message_bg;
	}

	private class MyViewPagerApdater extends PagerAdapter {

		@Override
		public int getCount() {
			// Two pages: position 0 is the order list and any other position is the system list.
			return 2;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are keyed by the view itself, since instantiateItem returns the ListView it
			// adds.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView view;
			if (position == 0) {
				view = mOrderMessageList;
			} else {
				view = mSystemMessageList;
			}
			ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
			layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
			// Inserts at index 0 with full-size layout params so the list fills the page.
			container.addView(view, 0, layoutParams);
			return view;
		}
	}

	private class MessageListAdapter extends BaseAdapter {

		List<Message> datas;

		public void setData(List<Message> data) {
			// Replaces the whole list and refreshes the ListView.
			this.datas = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list before setData counts as empty.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so IDs cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when there is no recycled view to reuse; a reused row has
				// all three texts overwritten below.
				convertView = getLayoutInflater().inflate(R.layout.list_item_message, parent, false);
			}

			Message message = datas.get(position);

			setTextViewText(convertView, R.id.text_message_title, message.getTitle());
			setTextViewText(convertView, R.id.text_message_time, message.getTime());
			setTextViewText(convertView, R.id.text_message_content, message.getContent());

			return convertView;
		}

		private void setTextViewText(View parent, int id, String text) {
			((TextView) parent.findViewById(id)).setText(text);
		}
	}
}
