/*
 * Read-only variant of the check-stock row adapter. It copies product id, name, quantity and
 * expiry date from each CheckStockEntities into myItems and binds them into the same row layout,
 * reusing rows through a ViewHolder. The quantity field is made non-focusable on each bind and no
 * listener writes to myItems, so rows keep the copied values. The only action is the delete icon,
 * shown when canEdit is true. When the context is a CheckStockListVersion2Activity, the icon asks
 * that activity to confirm deleting the row's product.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.CheckStockListVersion2Activity;
import com.seldatix.dmshyperion.dmsmt.entities.CheckStockEntities;

import java.util.ArrayList;
import java.util.List;

public class CheckStockVersion2Adapter extends BaseAdapter {

	private String displayName = "";
	private String displayLevelAmount = "";

	/**
	 * Holds the four fields copied from one entity, read by getView and the delete prompt.
	 */
	public class ListItem {
		String productId;
		String productName;
		String quantity;
		public String expiryDate;
	}

	/**
	 * Caches child views found at inflation, because the ids set during binding replace their
	 * resource ids and findViewById would then fail on a reused row.
	 */
	public class ViewHolder {
		public EditText etQuantity;
		public TextView tvProductId;
		public TextView tvProductName;
		public TextView tvExpiryDate;
		public ImageView ivDelete;
	}

	private List<CheckStockEntities> listEntities;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Only controls whether the delete icon is visible, applied when a row is first inflated.
	 */
	private boolean canEdit;
	private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

	/**
	 * listEntities must not be null. myItems is a one-time snapshot, and getCount reads listEntities
	 * while getView indexes myItems, so their sizes must match.
	 */
	public CheckStockVersion2Adapter(Context context, List<CheckStockEntities> listEntities, boolean canEdit) {
		this.context = context;
		this.listEntities = listEntities;
		this.canEdit = canEdit;
		for (int i = 0; i < listEntities.size(); i++) {
			ListItem item = new ListItem();
			item.productId = listEntities.get(i).getPRODUCT_ID();
			item.productName = listEntities.get(i).getPRODUCT_NAME();
			item.quantity = listEntities.get(i).getQUANTITY();
			item.expiryDate = listEntities.get(i).getEXPIRY_DATE();
			myItems.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (listEntities == null) {
			return 0;
		} else {
			return listEntities.size();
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
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Same layout as CheckStockAdapter, but only five of its views are bound here; the
				// others keep their layout defaults.
				convertView = mInflater.inflate(R.layout.mt_layout_check_stock_item, parent, false);
				holder.tvProductId = (TextView) convertView.findViewById(R.id.tvProductId);
				holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
				holder.etQuantity = (EditText) convertView.findViewById(R.id.etQuantity);
				holder.etQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
				holder.tvExpiryDate = (TextView) convertView.findViewById(R.id.tvExpiryDate);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
				if (!canEdit) {
					holder.ivDelete.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// myItems is indexed by the list position, so position must be below the snapshot
			// size.
			holder.tvProductId.setText(myItems.get(position).productId);
			holder.tvProductId.setId(position);
			holder.tvProductName.setText(myItems.get(position).productName);
			holder.tvProductName.setId(position);

			holder.etQuantity.setText(myItems.get(position).quantity);
			holder.etQuantity.setId(position);
			// Moves the cursor after the quantity text, for example to 3 for "150".
			int pos = holder.etQuantity.length();
			holder.etQuantity.setSelection(pos);
			holder.tvExpiryDate.setText(myItems.get(position).expiryDate);
			holder.tvExpiryDate.setId(position);

			// The delete listener reads this id to find the row's ListItem.
			holder.ivDelete.setId(position);

			// Unlike CheckStockAdapter, the quantity cannot take focus in any context, so it is
			// display-only.
			holder.etQuantity.setFocusable(false);

			holder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context instanceof CheckStockListVersion2Activity) {
						// The id is the position from the latest bind, so a recycled row prompts
						// for the product it currently shows.
						int id = v.getId();
						((CheckStockListVersion2Activity) context).showMessageClearSingleCheckStock(
								"Bạn có đồng ý xóa kiểm tồn sản phẩm: " + myItems.get(id).productName + "?",
								myItems.get(id).productId);
					}

				}
			});

		} catch (Exception e) {
			// Any exception while binding is printed, and convertView is returned with whatever
			// was bound so far.
			e.printStackTrace();
		}
		return convertView;
	}

}
