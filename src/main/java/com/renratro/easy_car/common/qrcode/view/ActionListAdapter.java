/*
 * Feeds a fixed array of ActionItem entries to a list view, where each entry is either a divider
 * line or an icon-and-title row, each kind with its own layout. getView reuses a recycled row only
 * when the tag an earlier call left on it holds an item of the same kind. As a result, a divider
 * is never rebound into a title layout, and a title row is never rebound into a divider layout.
 */
package com.renratro.easy_car.common.qrcode.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratro.easy_car.common.R;

public class ActionListAdapter extends BaseAdapter {
    public static class ActionItem{
        public boolean isLine = false;
        public int resourceId;
        public int titleId;
        
        /**
         * Compares only the divider flag; icon and title don't matter here because getView rebinds
         * them on every call.
         */
        public boolean isSameType(ActionItem other) {
            if (other != null && other.isLine == isLine) {
                return true;
            }
            return false;
        }
    }
    
    private LayoutInflater mLayoutInflater;
    private ActionItem[] datas = null;
    
    public ActionListAdapter(ActionItem[] items, Context context) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        datas = items;
    }
    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGourp) {
        ActionItem actionItem = datas[position];
        // A recycled view whose tag is null also fails isSameType, so it is replaced by a freshly
        // inflated one.
        if (view == null || !actionItem.isSameType((ActionItem)view.getTag())) {
            if (actionItem.isLine) {
                view = mLayoutInflater.inflate(R.layout.list_item_left_action_line, viewGourp, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.list_item_left_action, viewGourp, false);
            }
        }
        // Divider rows have no icon or title to bind, so their layout is left as inflated.
        if (!actionItem.isLine) {
            view.findViewById(R.id.view_icon).setBackgroundResource(actionItem.resourceId);
            ((TextView)view.findViewById(R.id.text_title)).setText(actionItem.titleId);
        }
        // The tag stored here is what the next recycling check compares against.
        view.setTag(actionItem);
        return view;
    }

}
