/*
 * Lists sent gift exchanges as two-line rows. The first line holds the customer, the gift and the
 * quantity; the second holds the date and the points.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.checker.items.ChangeGiftItem;

import java.util.List;

/**
 * Lich su doi qua
 */
public class ArrayAdapterListViewChangeGift extends ArrayAdapter<ChangeGiftItem> {

    public ArrayAdapterListViewChangeGift(Context context, List<ChangeGiftItem> list) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Example: customer "An", gift "Cup" and quantity 2 give "An: Cup x2". Points are a
        // double, so 15 points print as "15.0 điểm".
        ChangeGiftItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getStr_customer_name() + ": " + item.getStr_gift_name() + " x" + item.getI_quantity());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getStr_date() + " - " + item.getDou_point() + " điểm");
        return view;
    }
}
