/*
 * Fills a detail panel's text views from one Order: init reads the service name and address, order
 * number, state, pickup time and place, and start time, and writes each into a TextView looked up
 * under the parent view given to the constructor. Most values go through setTextWithFormat, which
 * loads a string resource through the stored Context and formats the value into it, so init needs
 * a parent view that holds every id it looks up.
 */
package com.renratro.easy_car.car_owner.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.Order;

public class OrderDetail {
	private Context mContext;
	private View mParentView;

	public OrderDetail(Context context, View parentView) {
		mContext = context;
		mParentView = parentView;
	}

	public void init(Order order) {
		String brandName = order.getServiceName();
		setText(R.id.text_car_brand_name, brandName);
		setText(R.id.text_car_brand_address, order.getServiceAddress());
		setTextWithFormat(R.id.text_order_number, R.string.order_id_format,
				order.getNumber());
		setTextWithFormat(R.id.text_order_state,
				R.string.order_state_format, "" + Order.getOrderStateString(mContext, 
						order.getState()));
		setTextWithFormat(R.id.text_order_receive_time,
				R.string.order_receive_time_format,
				order.getOrderUserSubscribeSendTime());
		// Only the send-to-4S type uses the receive-position format; every other send type gets
		// the send-car-to format, with the same address as its argument.
		if (order.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
			setTextWithFormat(R.id.text_order_receive_position,
					R.string.order_receive_position_format,
					order.getOrderUserSubscribeSendAddress());
		} else {
			setTextWithFormat(R.id.text_order_receive_position,
					R.string.send_car_to_fromat,
					order.getOrderUserSubscribeSendAddress());
		}

		setTextWithFormat(R.id.text_order_time,
				R.string.order_time_format, order.getOrderStarTime());

		// The note line is always formatted with an empty string as its argument.
		setTextWithFormat(R.id.text_order_note,
				R.string.order_note_format, "");
	}

	public void setText(int viewId, String text) {
		((TextView) mParentView.findViewById(viewId)).setText(text);
	}

	public void setTextWithId(int viewId, int resId) {
		((TextView) mParentView.findViewById(viewId)).setText(resId);
	}

	public void setTextWithFormat(int viewId, int resId, String... args) {
		String resString = mContext.getResources().getString(resId);
		// The cast passes each string as its own format argument instead of one array argument, so
		// %1$s and %2$s map to args[0] and args[1].
		String formatted = String.format(resString, (Object[])args);
		setText(viewId, formatted);
	}
}
