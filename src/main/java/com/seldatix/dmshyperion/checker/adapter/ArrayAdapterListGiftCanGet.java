/*
 * Shows each GiftItem as a two-line row. The base adapter inflates the built-in two-line layout
 * and fills it, then getView writes the gift name on the first line and its point cost on the
 * second.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.checker.items.GiftItem;

import java.util.List;

/**
 * Qua co the doi: ten qua va so diem can
 */
public class ArrayAdapterListGiftCanGet extends ArrayAdapter<GiftItem> {

    public ArrayAdapterListGiftCanGet(Context context, List<GiftItem> list) {
        // Because text1 is passed as the field id, the base adapter first writes the item's
        // toString() there, and getView then overwrites it. Any reused convertView comes back
        // filled again for the new position.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        GiftItem gift = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(gift.getStr_gift_name());
        ((TextView) view.findViewById(android.R.id.text2)).setText("Điểm: " + gift.getDou_point_to_product());
        return view;
    }
}
