/*
 * Lays an adapter's views out in one horizontal row inside a scroll view. setAdapter moves the
 * data observer to the new adapter and rebuilds the row. After that, every data change or
 * invalidation rebuilds it again. Item taps go to the click listener with the item view, its
 * position and the adapter's id.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Danh sach cuon ngang: moi phan tu cua adapter la 1 view xep theo hang ngang
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout llItems;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			renderItems();
		}

		@Override
		public void onInvalidated() {
			renderItems();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		llItems = new LinearLayout(context);
		llItems.setOrientation(LinearLayout.HORIZONTAL);
		addView(llItems);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		renderItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void renderItems() {
		// Each render drops all old item views and asks the adapter for fresh ones, passing no
		// recycled view.
		llItems.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0, size = adapter.getCount(); i < size; i++) {
			final int position = i;
			final View item = adapter.getView(i, null, llItems);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The parent argument is null because this is not an AdapterView. The
						// listener is read at click time, so one set after rendering still
						// applies.
						onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
					}
				}
			});
			llItems.addView(item);
		}
	}
}
