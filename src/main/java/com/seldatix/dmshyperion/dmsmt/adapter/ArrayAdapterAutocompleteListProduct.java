/*
 * Backs an autocomplete field with product stock entries, showing each entry's product name in the
 * layout passed at construction. Typing runs nameFilter: performFiltering searches the untouched
 * copy itemsAll, then publishResults rewrites the adapter's own list with the matches. getView and
 * getItem then read the filtered contents by position. itemsAll has to keep every entry because
 * the live list is cleared on each published search.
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
import com.seldatix.dmshyperion.dmsmt.entities.CheckStockEntities;

import java.util.ArrayList;

public class ArrayAdapterAutocompleteListProduct extends ArrayAdapter<CheckStockEntities> {

    private int viewResourceId;
    private ArrayList<CheckStockEntities> items;
    /**
     * Shallow copy made in the constructor. ArrayAdapter keeps the passed list itself, so clear()
     * and add() in publishResults change items, and only this copy still holds every entry.
     */
    private ArrayList<CheckStockEntities> itemsAll;
    private ArrayList<CheckStockEntities> suggestions;

    public ArrayAdapterAutocompleteListProduct(Context context, int viewResourceId, ArrayList<CheckStockEntities> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<CheckStockEntities>) items.clone();
        this.suggestions = new ArrayList<CheckStockEntities>();
        this.viewResourceId = viewResourceId;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's XML layout parameters are not applied; a
            // recycled convertView skips inflation entirely.
            view = inflater.inflate(viewResourceId, null);
        }
        else view = convertView;

        CheckStockEntities item = items.get(position);
        if (item!= null) {
            String customerItem = item.getPRODUCT_NAME();
            TextView customerNameLabel =  view.findViewById(R.id.textview_item_spinners);
            customerNameLabel.setText(customerItem);

        }
        return view;
    }

    public CheckStockEntities getItem(int index){
        return items.get(index);
    }
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        // Gives the text the field writes when a suggestion is picked: the product name rather
        // than the object's toString().
        public String convertResultToString(Object resultValue) {
            return ((CheckStockEntities)(resultValue)).getPRODUCT_NAME();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                ArrayList<CheckStockEntities> suggestions = new ArrayList<CheckStockEntities>();
                for (CheckStockEntities people : itemsAll) {
                    // Case-insensitive substring match on the product name, so the query "mil"
                    // matches "Fresh Milk". A null constraint yields an empty FilterResults with
                    // count 0.
                    if(people.getPRODUCT_NAME().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CheckStockEntities> filteredList = (ArrayList<CheckStockEntities>) results.values;
            // Results are applied only when at least one entry matched; with zero matches or a
            // null constraint the list shown keeps its previous contents.
            if(results != null && results.count > 0) {
                clear();
                for (CheckStockEntities c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
