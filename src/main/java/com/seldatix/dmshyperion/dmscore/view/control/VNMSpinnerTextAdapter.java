package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.dmscore.dto.SpinnerItemDTO;

import java.util.Vector;

/**
 * Adapter spinner: dong dang chon hien ten (hoac hint khi ten rong), danh sach xo xuong hien ten
 * va noi dung phu (vd: chua co vi tri) o dong duoi
 */
public class VNMSpinnerTextAdapter extends ArrayAdapter<SpinnerItemDTO> {
	private String hint = "";

	public VNMSpinnerTextAdapter(Context context, int layoutId, Vector<SpinnerItemDTO> items) {
		super(context, layoutId, items);
		setDropDownViewResource(layoutId);
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		String name = getItem(position).name;
		tv.setText(name == null || name.length() == 0 ? hint : name);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		SpinnerItemDTO item = getItem(position);
		String name = item.name == null ? "" : item.name;
		tv.setText(item.content == null || item.content.length() == 0 ? name : name + "\n" + item.content);
		return tv;
	}
}
