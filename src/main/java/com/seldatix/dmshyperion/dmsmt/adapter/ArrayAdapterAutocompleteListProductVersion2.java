/*
 * Feeds an autocomplete field with order entries, each row showing the entry's product name. The
 * constructor keeps the passed list as the live list shared with ArrayAdapter and clones it into
 * itemsAll. Each search scans itemsAll and then refills the live list with the hits, which getView
 * and getItem read by position.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.OrderEntities;

import java.util.ArrayList;

public class ArrayAdapterAutocompleteListProductVersion2 extends ArrayAdapter<OrderEntities> {

    private int viewResourceId;
    private ArrayList<OrderEntities> items;
    /**
     * Full set taken at construction; the live list is emptied by clear() on every published
     * search, so only this copy can be searched again.
     */
    private ArrayList<OrderEntities> itemsAll;
    private ArrayList<OrderEntities> suggestions;

    public ArrayAdapterAutocompleteListProductVersion2(Context context, int viewResourceId, ArrayList<OrderEntities> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<OrderEntities>) items.clone();
        this.suggestions = new ArrayList<OrderEntities>();
        this.viewResourceId = viewResourceId;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused as is, and its label text is overwritten below.
            view = inflater.inflate(viewResourceId, null);
        }
        else view = convertView;

        OrderEntities item = items.get(position);
        if (item!= null) {
            String customerItem = item.getPRODUCT_NAME();
            TextView customerNameLabel =  view.findViewById(R.id.textview_item_spinners);
            customerNameLabel.setText(customerItem);

        }
        return view;
    }

    public OrderEntities getItem(int index){
        return items.get(index);
    }
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        // When a suggestion is chosen, the field shows this product name rather than the default
        // toString() text.
        public String convertResultToString(Object resultValue) {
            return ((OrderEntities)(resultValue)).getPRODUCT_NAME();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                ArrayList<OrderEntities> suggestions = new ArrayList<OrderEntities>();
                for (OrderEntities people : itemsAll) {
                    // Lowercases both sides before the substring test, so "TEA" and "tea" find
                    // "Green Tea" alike.
                    if(people.getPRODUCT_NAME().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns count 0, which publishResults treats as nothing to
                // apply.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<OrderEntities> filteredList = (ArrayList<OrderEntities>) results.values;
            // With count 0 nothing is cleared, so the previous suggestions stay in the list.
            if(results != null && results.count > 0) {
                clear();
                for (OrderEntities c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
