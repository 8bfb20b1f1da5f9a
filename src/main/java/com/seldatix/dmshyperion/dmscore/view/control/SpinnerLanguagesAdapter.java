/*
 * Shows LanguagesDTO items in a spinner by name. Both the closed view and the dropdown rows are
 * built by ArrayAdapter, then their text is replaced with getName. The closed view uses the given
 * layout, while the dropdown uses the platform's simple_spinner_dropdown_item.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.dmscore.dto.view.LanguagesDTO;

import java.util.ArrayList;

/**
 * Adapter cho spinner chon ngon ngu man hinh dang nhap: hien thi ten ngon ngu
 */
public class SpinnerLanguagesAdapter extends ArrayAdapter<LanguagesDTO> {

	public SpinnerLanguagesAdapter(Context context, int layoutId, ArrayList<LanguagesDTO> items) {
		super(context, layoutId, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super builds the view with the item's toString text first, and setName then overwrites
		// it.
		return setName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The cast needs the root view of each row layout to be a TextView.
	 */
	private View setName(View v, int position) {
		((TextView) v).setText(getItem(position).getName());
		return v;
	}
}
