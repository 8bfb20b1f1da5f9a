/*
 * Presents staff in a spinner, each row in the closed view and the drop-down showing the staff
 * member's display text.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.StaffCustomEntities;

import java.util.List;

/**
 * Danh sách nhân viên cho spinner.
 */
public class ArrayAdapterListStaff extends ArrayAdapter<StaffCustomEntities> {

    public ArrayAdapterListStaff(Activity context, List<StaffCustomEntities> items) {
        super(context, R.layout.mt_layout_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is relabelled, otherwise the spinner-item layout is inflated. A null
        // staff item would fail at getSTAFF_DISPLAY.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.mt_layout_spinner_item, parent, false);
        ((TextView) view.findViewById(R.id.textview_item_spinners)).setText(getItem(position).getSTAFF_DISPLAY());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built by getView and look the same as the selected row.
        return getView(position, convertView, parent);
    }
}
