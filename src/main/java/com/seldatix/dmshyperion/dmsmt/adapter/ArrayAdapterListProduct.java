/*
 * Backs a spinner of products sold to point-earning customers, showing each product's name in both
 * the selected view and the drop-down list.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.items.ProductItem;

import java.util.ArrayList;

/**
 * Danh sách sản phẩm bán cho khách tích điểm (spinner).
 */
public class ArrayAdapterListProduct extends ArrayAdapter<ProductItem> {

    public ArrayAdapterListProduct(Context context, ArrayList<ProductItem> items) {
        super(context, R.layout.mt_layout_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating happens only when there is no recycled row. The item at position must be
        // non-null, because getName is called on it without a check.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mt_layout_spinner_item, parent, false);
        ProductItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textview_item_spinners)).setText(item.getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row is built by getView, so it uses the same layout and text as the
        // selected row.
        return getView(position, convertView, parent);
    }
}
