/*
 * Binds ShopEntities to rows of the shared image list layout, showing each shop as "code-name"
 * with the status icon hidden. Tapping a row starts CustomerMainActivity and passes the shop
 * entity as a Serializable extra under the key "shop_entity". Rows are inflated fresh on every
 * call, and the caller's list is read directly without copying.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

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
import com.seldatix.dmshyperion.dmsmt.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.dmsmt.entities.ShopEntities;

import java.io.Serializable;
import java.util.List;

public class ArrayShopAdapter extends BaseAdapter {

	/**
	 * These fields are shared by all rows; getView sets storeName from the current entry just
	 * before writing it to the text view.
	 */
	private String storeName = "", storeAddress = "";
	private List<ShopEntities> listStore;
	private int[] imageId;
	private Context context;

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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating a new row each time means no recycled state, so only odd rows need a
		// background set.
		convertView = inflater.inflate(R.layout.mt_image_list_item, parent, false);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_list_item);
		TextView name = (TextView) convertView.findViewById(R.id.tvStoreName);
		TextView address = (TextView) convertView.findViewById(R.id.tvStoreAdress);
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatatr);
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		if (listStore != null && listStore.get(position) != null) {
			// For example, code "S01" and name "Central" give "S01-Central".
			storeName = listStore.get(position).getSHOP_CODE() + "-" + listStore.get(position).getSHOP_NAME();
			imgStatus.setVisibility(View.GONE);
		}
		name.setText(storeName);
		address.setText(storeAddress);

		// Odd positions get the gray stripe.
		if (position % 2 != 0) {
			layout.setBackgroundResource(R.color.gray_line_list_item);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listStore != null && listStore.get(position) != null) {
					Intent intent = new Intent(context, CustomerMainActivity.class);
					// The cast needs ShopEntities to implement Serializable, otherwise the tap
					// throws ClassCastException; the receiving activity must read the entity under
					// the same key.
					intent.putExtra("shop_entity", (Serializable) listStore.get(position));
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
