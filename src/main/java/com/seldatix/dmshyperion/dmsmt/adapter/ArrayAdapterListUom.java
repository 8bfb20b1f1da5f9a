/*
 * Adapts units of measure to a spinner, showing each unit's code in the same one-row layout for
 * the closed spinner and its drop-down list.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.UomEntities;

import java.util.List;

/**
 * Danh sách đơn vị tính cho spinner.
 */
public class ArrayAdapterListUom extends ArrayAdapter<UomEntities> {

    /**
     * Accepts any Context, whereas the store group adapter requires an Activity.
     */
    public ArrayAdapterListUom(Context context, List<UomEntities> items) {
        super(context, R.layout.mt_layout_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a row is recycled, only its text changes, so a reused row shows the code of the
        // item at position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mt_layout_spinner_item, parent, false);
        ((TextView) view.findViewById(R.id.textview_item_spinners)).setText(getItem(position).getUOM_CODE());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built exactly as the selected row is.
        return getView(position, convertView, parent);
    }
}
