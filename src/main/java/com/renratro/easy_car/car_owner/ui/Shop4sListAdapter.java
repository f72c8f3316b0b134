/*
 * Backs a list of Shop4s entries: each row shows the shop's name and address and loads its icon
 * over the network through the image loader of the shared InternetRequest, from a URL built from
 * the shop's icon field. setData swaps in a new list and asks the view to redraw, and a null list
 * is shown as empty.
 */
package com.renratro.easy_car.car_owner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.URLRequest;

import java.util.List;

public class Shop4sListAdapter extends BaseAdapter {

	private List<Shop4s> mData = null;
	private LayoutInflater mInflater;

	public Shop4sListAdapter(Context context, List<Shop4s> data) {
		mData = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(List<Shop4s> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no row views.
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int pos) {
		return mData == null ? null : mData.get(pos);
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row is reused when given; bindView then rewrites name, address and icon, so
		// nothing from the previous shop stays on it.
		View outView = view;
		if (outView == null) {
			outView = mInflater.inflate(R.layout.list_item_shop_4s, parent, false);
		}
		bindView(outView, mData.get(pos));
		return outView;
	}

	private void bindView(View view, Shop4s shop4s) {
		TextView nameText = (TextView) view.findViewById(R.id.item_shop_4s_name);
		nameText.setText(shop4s.getName());

		TextView descripText = (TextView) view.findViewById(R.id.item_shop_4s_descrip);
		descripText.setText(shop4s.getAddress());

		NetworkImageView iconNetImage = (NetworkImageView) view.findViewById(R.id.item_shop_4s_icon);
		iconNetImage.setImageUrl(URLRequest.getCarBrandIconUrl(shop4s.getIcon()), 
				InternetRequest.getInstance().gerImageLoader());
	}
}
