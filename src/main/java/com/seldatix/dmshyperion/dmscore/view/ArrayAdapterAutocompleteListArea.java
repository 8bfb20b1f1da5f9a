/*
 * Adapts area entities into a drop-down whose rows show the area name and narrow as the user
 * types. ArrayAdapter keeps the passed list as its backing store, so its clear and add calls
 * change items. That is why the constructor keeps a separate copy of the full starting set. The
 * filter searches that copy and replaces the adapter's contents with the matches, and getView and
 * getItem read the current contents from items.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.AreaEntities;

import java.util.ArrayList;

public class ArrayAdapterAutocompleteListArea extends ArrayAdapter<AreaEntities> {

    private ArrayList<AreaEntities> items;
    private ArrayList<AreaEntities> itemsAll;
    private ArrayList<AreaEntities> suggestions;
    private int viewResourceId;

    public ArrayAdapterAutocompleteListArea(Context context, int viewResourceId, ArrayList<AreaEntities> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Shallow clone, so the entity objects are shared but later clear/add calls do not shrink
        // the set that filtering searches.
        this.itemsAll = (ArrayList<AreaEntities>) items.clone();
        this.suggestions = new ArrayList<AreaEntities>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row view is reused, so inflation happens only for new rows. The layout must
        // contain textview_item_spinners.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }

        AreaEntities cdc = items.get(position);
        if (cdc != null) {
            String domainType = cdc.getAREA_NAME();
            TextView textviewItemSpinners = (TextView) v.findViewById(R.id.textview_item_spinners);
            textviewItemSpinners.setText(domainType);

        }
        return v;
    }

    @Override
    public AreaEntities getItem(int position) {
        return items.get(position);
    }
    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            String str = ((AreaEntities) resultValue).getAREA_NAME();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns an empty result with count 0, which publishResults
            // ignores, so the list keeps its last contents.
            if (constraint != null) {
                ArrayList<AreaEntities> suggestions = new ArrayList<AreaEntities>();
                for (AreaEntities q : itemsAll) {
                    if (q.getAREA_NAME().toLowerCase().
                            contains(constraint.toString().toLowerCase())) {
                        suggestions.add(q);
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
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            ArrayList<AreaEntities> filteredList = (ArrayList<AreaEntities>) filterResults.values;
            // When there are zero matches, the current contents stay in place instead of emptying
            // the list.
            if (filterResults != null && filterResults.count > 0) {
                clear();
                for (AreaEntities c : filteredList) {
                    add(c);
                }
                // Tells the attached view to redraw from the replaced contents.
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

}
