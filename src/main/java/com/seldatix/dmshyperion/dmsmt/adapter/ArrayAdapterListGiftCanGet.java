/*
 * Lists the gifts a customer has enough points to redeem, each row reading the gift name, a dash
 * and its point cost.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.items.GiftItem;

import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.util.ArrayList;

/**
 * Danh sách quà khách hàng đủ điểm đổi.
 */
public class ArrayAdapterListGiftCanGet extends ArrayAdapter<GiftItem> {

    public ArrayAdapterListGiftCanGet(Context context, ArrayList<GiftItem> items) {
        super(context, R.layout.mt_layout_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The spinner-item layout is reused from convertView when possible. A gift named Mug
        // costing 50.0 points is labelled "Mug - 50 điểm", since StringUtil.toString drops the .0
        // of a whole Double or Float.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mt_layout_spinner_item, parent, false);
        GiftItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textview_item_spinners)).setText(item.getStr_gift_name() + " - " + StringUtil.toString(item.getDou_point_to_product()) + " điểm");
        // Only the closed view is overridden here, so the drop-down list uses ArrayAdapter's
        // default rows.
        return view;
    }
}
