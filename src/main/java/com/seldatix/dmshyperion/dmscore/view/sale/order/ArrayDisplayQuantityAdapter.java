/*
 * Adapter that shows one row per product entity, with its brand code and an editable quantity box.
 * Each new row keeps its two views in a ViewHolder set as the row's tag, so code holding the row
 * can read etQuantity back without searching the layout.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.ProductEntities;

import java.util.List;

/**
 * Danh sach nhom hang cua muc trung bay: ten nhom hang va o nhap so luong. DisplayQuantityActivity
 * doc lai hai o nay qua ViewHolder gan vao tag cua dong.
 */
public class ArrayDisplayQuantityAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductEntities> listEntities;

    public static class ViewHolder {
        public TextView tvDisplay;
        public EditText etQuantity;
    }

    public ArrayDisplayQuantityAdapter(Context context, List<ProductEntities> listEntities) {
        this.context = context;
        this.listEntities = listEntities;
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return listEntities == null ? 0 : listEntities.size();
    }

    public Object getItem(int position) {
        return listEntities.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.display_quantity_item, parent, false);
            holder = new ViewHolder();
            holder.tvDisplay = (TextView) rowView.findViewById(R.id.tvDisplay);
            holder.etQuantity = (EditText) rowView.findViewById(R.id.etQuantity);
            rowView.setTag(holder);
            // The entity at this position fills the new row; a quantity of 0 or less leaves the
            // box empty.
            ProductEntities entities = listEntities.get(position);
            holder.tvDisplay.setText(entities.getBrandCode());
            if (entities.getQuantity() > 0) {
                holder.etQuantity.setText(String.valueOf(entities.getQuantity()));
            }
        }
        return rowView;
    }
}
