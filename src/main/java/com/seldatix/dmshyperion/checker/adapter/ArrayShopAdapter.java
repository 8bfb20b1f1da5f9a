/*
 * Binds a list of ShopEntities to rows showing a code-and-name title, and a tap on a row starts
 * CustomerMainActivity with that shop passed in the intent. Each row is inflated fresh, its status
 * icon is hidden, and odd rows are tinted gray.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.checker.entities.ShopEntities;

import java.io.Serializable;
import java.util.List;

public class ArrayShopAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; getCount returns zero when it is null.
     */
    private List<ShopEntities> listStore;
    private int[] imageId;
    /**
     * storeName lives on the adapter rather than on each row, so each getView call overwrites it
     * before setting the title.
     */
    private String storeName = "";
    private String storeAddress = "";

    public ArrayShopAdapter(Context context, List<ShopEntities> listStore) {
        this.context = context;
        this.listStore = listStore;
    }

    @Override
    public int getCount() {
        if (listStore == null) {
            return 0;
        } else {
            return listStore.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.checker_image_list_item, parent,
                false);

        LinearLayout llRow = (LinearLayout) rowView.findViewById(R.id.layout_list_item);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.tvStoreName);
        TextView txtSubTitle = (TextView) rowView.findViewById(R.id.tvStoreAdress);
        ImageView imgAvatar = (ImageView) rowView.findViewById(R.id.imgAvatatr);
        ImageView imgStatus = (ImageView) rowView.findViewById(R.id.imgStatus);

        if (listStore != null && listStore.get(position) != null) {

            // The title joins code and name with a hyphen, so code "S01" and name "Central" give
            // "S01-Central".
            storeName = listStore.get(position).getSHOP_CODE() + "-" + listStore.get(position).getSHOP_NAME();
            imgStatus.setVisibility(View.GONE);
        }

        txtTitle.setText(storeName);
        txtSubTitle.setText(storeAddress);

        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is read again when tapped, so the intent carries whatever object is at
                // that position in the list at that moment.
                if (listStore != null && listStore.get(position) != null) {
                    Intent intent = new Intent(context, CustomerMainActivity.class);
                    // The shop goes under the "shop_entity" key as a Serializable, so ShopEntities
                    // must implement Serializable or this cast throws ClassCastException at tap
                    // time.
                    intent.putExtra("shop_entity", (Serializable) listStore.get(position));

                    context.startActivity(intent);
                }
            }
        });

        return rowView;
    }
}
