/*
 * Lists stores with a code-name title, an address and a visited mark, and opens StoreMainActivity
 * for the tapped store. Two list fields work together: listStore is what getCount, getView and the
 * click handler read, while mOriginalValues keeps the full set that every search runs over. The
 * filter from getFilter matches the typed text against an accent-stripped, lowercased join of
 * name, code and address. publishResults then swaps listStore for the matches, so positions refer
 * to the currently filtered list.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainActivity;
import com.seldatix.dmshyperion.dmsmt.entities.StoreEntities;
import com.seldatix.dmshyperion.dmsmt.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class ArrayListStoreAdapter extends BaseAdapter implements Filterable {

    @Override
    public int getCount() {
        if (listStore == null)
            return 0;
        else
            return listStore.size();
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

        // convertView is ignored and a new row is inflated each time, so a status icon or gray
        // background set for an earlier store never carries over.
        View row = convertView;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.mt_image_list_store_item, parent,
                        false);

        // Getting current position layout in list view
        LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.layout_list_item);
        TextView textCustomerName = (TextView) row
                .findViewById(R.id.tvStoreName);
        TextView textCustomerAddress = (TextView) row
                .findViewById(R.id.tvStoreAdress);
        ImageView imvAvatar = (ImageView) row.findViewById(R.id.imgAvatatr);

        ImageView imvStatus = (ImageView) row.findViewById(R.id.imgStatus);


        if (listStore != null && listStore.get(position) != null) {

            // The title joins short code and name with a hyphen: code "S01" and name "Shop" give
            // "S01-Shop".
            storeName = listStore.get(position).getSHORT_CODE() + "-"
                    + listStore.get(position).getCUSTOMER_NAME();
            storeAddress = listStore.get(position).getADDRESS();
            // Only the exact string "1" marks the store as visited; null or any other value leaves
            // the layout's default status image.
            if (listStore.get(position).getNUM_VISIT() != null && listStore.get(position)
                    .getNUM_VISIT().equals("1")) {
                imvStatus.setImageResource(R.drawable.checked);
            }
        }
        // set name
        textCustomerName.setText(storeName);
        // set address
        textCustomerAddress.setText(storeAddress);


        // Set background for row in list view via position value
        if (position % 2 != 0) {
            linearLayout.setBackgroundResource(R.color.gray_line_list_item);
        }

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The store is read from listStore when tapped, so after a search the position
                // points into the filtered list. The intent carries that store's id, code, name,
                // address and coordinates.
                Intent i = new Intent(context, StoreMainActivity.class);
                i.putExtra("CUSTOMER_ID", listStore.get(position).getCUSTOMER_ID());
                i.putExtra("SHORT_CODE", listStore.get(position).getSHORT_CODE());
                i.putExtra("CUSTOMER_NAME", listStore.get(position).getCUSTOMER_NAME());
                i.putExtra("ADDRESS", listStore.get(position).getADDRESS());
                i.putExtra("LAT", listStore.get(position).getLAT());
                i.putExtra("LNG", listStore.get(position).getLNG());
                context.startActivity(i);
            }
        });

        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the list reference rather than copying into it. mOriginalValues stays
                // untouched, so the next search still sees every store.
                listStore = (ArrayList<StoreEntities>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<StoreEntities> filteredArrList = new ArrayList<StoreEntities>();

                // The constructor already fills mOriginalValues, so a copy is built here only when
                // that field is null.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<StoreEntities>(
                            listStore);
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns filteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both the store text and the typed text go through Common.deAccent and are
                    // lowercased. Example: name "Shop", code "S01" and address "1 Main St" become
                    // one string before lowercasing. The query "ps0" then matches across the name
                    // and code boundary.
                    constraint = Common.deAccent(constraint.toString()).toLowerCase();
                    // Matches are added in their original order, so the filtered list keeps the
                    // full list's order.
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        StoreEntities data = mOriginalValues.get(i);
                        if (Common.deAccent(data.getCUSTOMER_NAME() + data.getSHORT_CODE()
                                + data.getADDRESS()).toLowerCase().contains(constraint.toString())) {
                            filteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }


    private Context context;
    private String storeName = "";
    private String storeAddress = "";
    private List<StoreEntities> listStore;
    /**
     * The full, unfiltered store list. The constructor points it at the same list object as
     * listStore, and the filter only reads it.
     */
    private List<StoreEntities> mOriginalValues = new ArrayList<StoreEntities>();
    private int[] imageId;

    public ArrayListStoreAdapter(Context context, List<StoreEntities> listStore) {
        this.context = context;
        this.mOriginalValues = listStore;
        this.listStore = listStore;
    }

}
