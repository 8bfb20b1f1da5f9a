/*
 * Binds CustomerEntities to list rows and filters them by free text. listStore holds what the rows
 * show, and mOriginalValues holds the unfiltered source; both start as the caller's list. The
 * Filter returned by getFilter searches mOriginalValues, replaces listStore with the matches and
 * notifies the list view. Each row shows "shortCode-name", the address and a check icon when the
 * check status is "2". A tap hands that customer entity to the hosting CustomerMainActivity.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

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
import com.seldatix.dmshyperion.dmsmt.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class ArrayStoreAdapter extends BaseAdapter implements Filterable {

	private String storeName = "", storeAddress = "";
	private List<CustomerEntities> listStore;
	/**
	 * The full list that filtering searches; the constructor replaces this empty initial list with
	 * the caller's.
	 */
	private List<CustomerEntities> mOriginalValues = new ArrayList<CustomerEntities>();
	private int[] imageId;
	private Context context;

	public ArrayStoreAdapter(Context context, List<CustomerEntities> listStore) {
		this.context = context;
		// The list passed in must be an ArrayList, because publishResults casts results.values,
		// which for an empty query is this same list.
		this.mOriginalValues = listStore;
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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.mt_image_list_item, parent, false);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_list_item);
		TextView name = (TextView) convertView.findViewById(R.id.tvStoreName);
		TextView address = (TextView) convertView.findViewById(R.id.tvStoreAdress);
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatatr);
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		// Both text fields are filled from the current entry before binding, so each non-null row
		// shows its own name and address.
		if (listStore != null && listStore.get(position) != null) {
			storeName = listStore.get(position).getShortCode() + "-" + listStore.get(position).getCustomerName();
			storeAddress = listStore.get(position).getAddress();
			// Only the exact string "2" shows the checked icon; a null or any other value hides
			// it.
			if (listStore.get(position).getCheckStatus() != null && listStore.get(position).getCheckStatus().equals("2")) {
				imgStatus.setImageResource(R.drawable.checked);
			} else {
				imgStatus.setVisibility(View.GONE);
			}
		}
		name.setText(storeName);
		address.setText(storeAddress);

		if (position % 2 != 0) {
			layout.setBackgroundResource(R.color.gray_line_list_item);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This checks the size rather than the entry, because a filter run between binding
				// and the tap can shrink listStore; the cast requires the context to be a
				// CustomerMainActivity.
				if (listStore != null && listStore.size() > position) {
					((CustomerMainActivity) context).showStoreMainActivity(listStore.get(position));
				}
			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Following android.widget.Filter, performFiltering runs on a worker thread and
		// publishResults runs on the UI thread, so listStore changes only on the UI thread.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps the displayed list for the result; mOriginalValues is untouched, so a
				// later query still searches the full set.
				listStore = (ArrayList<CustomerEntities>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults oReturn = new FilterResults();
				ArrayList<CustomerEntities> results = new ArrayList<CustomerEntities>();
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<CustomerEntities>(listStore);
				}
				// A null or empty query returns the full unfiltered list, which undoes any earlier
				// filter.
				if (constraint == null || constraint.length() == 0) {
					oReturn.count = mOriginalValues.size();
					oReturn.values = mOriginalValues;
				} else {
					// Both the row text and the query go through Common.deAccent and are
					// lowercased.
					constraint = Common.deAccent(constraint.toString()).toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						CustomerEntities data = mOriginalValues.get(i);

						// Match against name, short code and address without accents
						String listText = data.getCustomerName() + data.getShortCode()
								+ data.getAddress();
						listText = Common.deAccent(listText);
						listText = listText.toLowerCase();
						// This is a substring test on fields joined without separators, so a query
						// can span two fields: name "Anh" plus code "B1" gives "anhb1", which
						// matches "hb".
						if (listText.contains(constraint.toString())) {
							results.add(mOriginalValues.get(i));
						}
					}
					// The count equals the number of matches, which is zero when nothing matches,
					// giving an empty list.
					oReturn.count = results.size();
					oReturn.values = results;
				}
				return oReturn;
			}
		};
		return filter;
	}

}
