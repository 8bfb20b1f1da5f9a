/*
 * Shows the gift exchange history as one text line per ChangeGiftItem, built from date, customer,
 * gift, quantity and points. Only getView is overridden, so drop-down rows use ArrayAdapter's
 * default rendering.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.items.ChangeGiftItem;

import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.util.ArrayList;

/**
 * Lịch sử đổi quà.
 */
public class ArrayAdapterListViewChangeGift extends ArrayAdapter<ChangeGiftItem> {

    public ArrayAdapterListViewChangeGift(Context context, ArrayList<ChangeGiftItem> items) {
        super(context, R.layout.mt_layout_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when no recycled one is given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mt_layout_spinner_item, parent, false);
        // Example: date D, customer C, gift G, quantity 2 and 15.0 points give "D  C: G x 2 (15
        // điểm)". StringUtil.toString drops the ".0" from whole point values.
        ChangeGiftItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textview_item_spinners)).setText(item.getStr_date() + "  " + item.getStr_customer_name() + ": " + item.getStr_gift_name() + " x " + item.getI_quantity() + " (" + StringUtil.toString(item.getDou_point()) + " điểm)");
        return view;
    }
}
