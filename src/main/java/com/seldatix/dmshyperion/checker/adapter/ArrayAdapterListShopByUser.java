/*
 * Feeds ShopByUserEntities to a spinner. The closed view and the drop-down rows share one bind
 * step that labels each shop as its code, a dash and its name.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.ShopByUserEntities;

import java.util.List;

/**
 * Danh sach NPP cho spinner: "ma - ten"
 */
public class ArrayAdapterListShopByUser extends ArrayAdapter<ShopByUserEntities> {

    public ArrayAdapterListShopByUser(Context context, List<ShopByUserEntities> list) {
        // As with the product spinner, the item layout's root must be a TextView, because bind
        // casts the row view directly.
        super(context, R.layout.checker_layout_sp_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Example: code "A01" and name "Shop A" give "A01 - Shop A". A null code or name is printed by
     * string concatenation as the word "null".
     */
    private View bind(int position, View view) {
        ShopByUserEntities shop = getItem(position);
        ((TextView) view).setText(shop.getShopCode() + " - " + shop.getShopName());
        return view;
    }
}
