/*
 * Binds a list of CustomerEntities to rows showing "shortCode-name", the address and a check icon,
 * and supports text filtering over those customers. Two lists share the work: mOriginalValues
 * keeps the list given to the constructor and is the source for every filter pass. listStore is
 * the list currently shown and is replaced by the filter's result in publishResults. getCount,
 * getView and row taps all read listStore, so positions always refer to the filtered view, and a
 * tap hands the tapped customer to the hosting CustomerMainActivity.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.checker.entities.CustomerEntities;
import com.seldatix.dmshyperion.checker.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class ArrayStoreAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<CustomerEntities> listStore;
    private int[] imageId;
    private String storeName = "";
    private String storeAddress = "";
    /**
     * Starts as an empty list, but the constructor replaces it with the same list object as
     * listStore, so filtering always searches the full list passed in.
     */
    private List<CustomerEntities> mOriginalValues = new ArrayList<CustomerEntities>();

    public ArrayStoreAdapter(Context context, List<CustomerEntities> listStore) {
        this.context = context;
        mOriginalValues = listStore;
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

            // The title is the short code and the customer name joined by a hyphen, so "C07" and
            // "Lan" give "C07-Lan".
            storeName = listStore.get(position).getShortCode() + "-" + listStore.get(position)
                    .getCustomerName();
            storeAddress = listStore.get(position).getAddress();

            // Only a check status equal to the string "2" shows the checked icon; null or any
            // other value hides it.
            if (listStore.get(position).getCheckStatus() != null && listStore.get(position).getCheckStatus().equals("2")) {
                imgStatus.setImageResource(R.drawable.checked);
            } else {
                imgStatus.setVisibility(View.GONE);
            }
        }

        txtTitle.setText(storeName);
        txtSubTitle.setText(storeAddress);

        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check rejects a position past the end of listStore, which may have been
                // replaced by a shorter filtered list; the context must be a CustomerMainActivity
                // or the cast throws.
                if (listStore != null && listStore.size() > position) {
                    ((CustomerMainActivity) context).showStoreMainActivity(listStore.get(position));
                }
            }
        });

        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                listStore = (ArrayList<CustomerEntities>) results.values; // has the filtered values
                notifyDataSetChanged(); // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                ArrayList<CustomerEntities> FilteredArrList = new ArrayList<CustomerEntities>();

                // Only when no list was given to the constructor does this copy the currently
                // shown list as the base for filtering.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<CustomerEntities>(listStore); // saves the original data in mOriginalValues
                }

                /* If there is no search value then display which was stored in
                 * originalData */
                if (constraint == null || constraint.length() == 0) {

                    // An empty or null query returns the original list object itself, so
                    // publishing it restores the full list.
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The query has its accents stripped and is lowercased, like the entity text.
                    constraint = Common.deAccent(constraint.toString()).toLowerCase();

                    // Each customer is matched on name, short code and address joined with no
                    // separator, accent-stripped by Common.deAccent, lowercased and then tested
                    // with contains. Because there is no separator a query can span two fields:
                    // name "Lan" and code "C07" give "lanc07", which contains "nc0".
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        CustomerEntities data = mOriginalValues.get(i);
                        String searchData = data.getCustomerName() + data
                                .getShortCode() + data.getAddress();
                        searchData = Common.deAccent(searchData);
                        if (searchData.toLowerCase().contains(
                                constraint.toString())) {

                            // Matches keep their original order, and the source list is never
                            // modified.
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }

                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }
}
