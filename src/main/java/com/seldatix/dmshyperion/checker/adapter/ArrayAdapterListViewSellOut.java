/*
 * Lists points orders as two-line rows. The first line holds the customer, the product and the
 * quantity; the second holds the order date and the total price with thousands separators.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.checker.items.OrderClass;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.util.List;

/**
 * Lich su don tich diem
 */
public class ArrayAdapterListViewSellOut extends ArrayAdapter<OrderClass> {

    public ArrayAdapterListViewSellOut(Context context, List<OrderClass> list) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The price passes through String.valueOf before formatting. Large values become
        // scientific text, for example 10000000 becomes "1.0E7". Double.parseDouble in
        // formatDoubleString still reads this and yields "10,000,000". Decimals are rounded to at
        // most two places.
        OrderClass order = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(order.getStr_customer_name() + ": " + order.getStr_product_name() + " x" + order.getI_quantity());
        ((TextView) view.findViewById(android.R.id.text2)).setText(order.getStr_order_date() + " - " + StringUtil.formatDoubleString(String.valueOf(order.getDou_total_price())));
        return view;
    }
}
