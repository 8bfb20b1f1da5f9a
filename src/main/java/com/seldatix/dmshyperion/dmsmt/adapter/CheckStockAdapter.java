/*
 * Shows check-stock rows for CheckStockEntities and copies each entity's fields into a ListItem,
 * so edits made in a row are kept in myItems rather than in the entities. Rows are reused through
 * a ViewHolder stored in the row's tag. Each bind fills the views from myItems and sets every
 * child view's id to the row position. The focus, date and delete listeners read that id back to
 * find their ListItem. Editing, date picking and delete prompts happen only when the context is a
 * CheckStockListActivity.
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
import com.seldatix.dmshyperion.dmsmt.activity.CheckStockListActivity;
import com.seldatix.dmshyperion.dmsmt.entities.CheckStockEntities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckStockAdapter extends BaseAdapter {

	private String displayName = "";
	private String displayLevelAmount = "";
	/**
	 * Caches the child views found at inflation. This is needed because getView later overwrites
	 * their ids with the row position, so findViewById on a reused row would no longer find them.
	 */
	public class ViewHolder {
		public EditText etQuantity;
		public TextView tvProductId;
		public TextView tvProductName;
		public TextView tvExpiryDate, tvSLSP, tvDophu, tvTylePhu;
		public ImageView ivDelete;
	}

	/**
	 * The editable copy of one entity's fields; quantity edits and date picks are stored here.
	 */
	public class ListItem {
		String productId;
		String productName;
		String quantity;
		String doPhu, tyLePhu;
		public String expiryDate;
		String SLSP;
	}

	private List<CheckStockEntities> listEntities;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Decides only whether the delete icon shows, and is applied when a row is first inflated.
	 */
	private boolean canEdit;
	private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

	/**
	 * listEntities must not be null here even though getCount allows it. myItems is built once, and
	 * getCount uses listEntities while getView indexes myItems, so both must keep the same length.
	 */
	public CheckStockAdapter(Context context, List<CheckStockEntities> listEntities, boolean canEdit) {
		this.context = context;
		this.listEntities = listEntities;
		this.canEdit = canEdit;
		for (int i = 0; i < listEntities.size(); i++) {
			ListItem item = new ListItem();
			item.productId = listEntities.get(i).getPRODUCT_ID();
			item.productName = listEntities.get(i).getPRODUCT_NAME();
			item.quantity = listEntities.get(i).getQUANTITY();
			item.expiryDate = listEntities.get(i).getEXPIRY_DATE();
			item.SLSP = listEntities.get(i).getSLSP();
			item.doPhu = listEntities.get(i).getDOPHU();
			item.tyLePhu = listEntities.get(i).getTILEPHU();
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
			final ViewHolder holder;
			// Inflate only when the list view offers no recycled row; otherwise the cached holder
			// is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.mt_layout_check_stock_item, parent, false);
				holder.tvProductId = (TextView) convertView.findViewById(R.id.tvProductId);
				holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
				holder.etQuantity = (EditText) convertView.findViewById(R.id.etQuantity);
				holder.etQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
				holder.tvExpiryDate = (TextView) convertView.findViewById(R.id.tvExpiryDate);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

				holder.tvSLSP = (TextView) convertView.findViewById(R.id.tvSLSP);
				holder.tvDophu = (TextView) convertView.findViewById(R.id.tvDOPHU);
				holder.tvTylePhu = (TextView) convertView.findViewById(R.id.tvTYLEPHU);
				// Hidden once at inflation; canEdit is fixed for this adapter, so reused rows keep
				// the right visibility.
				if (!canEdit) {
					holder.ivDelete.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvProductId.setText(myItems.get(position).productId);
			// Ids are rewritten on every bind, so a recycled row's listeners point at the position
			// it now shows rather than the one it showed before.
			holder.tvProductId.setId(position);
			holder.tvProductName.setText(myItems.get(position).productName);
			holder.tvProductName.setId(position);

			holder.etQuantity.setText(myItems.get(position).quantity);
			holder.etQuantity.setId(position);
			// Puts the cursor after the text, for example at 2 for "12".
			int pos = holder.etQuantity.length();
			holder.etQuantity.setSelection(pos);

			holder.tvExpiryDate.setText(myItems.get(position).expiryDate);
			holder.tvExpiryDate.setId(position);

			holder.tvSLSP.setText(myItems.get(position).SLSP);
			holder.tvSLSP.setId(position);

			holder.tvDophu.setText(myItems.get(position).doPhu);
			holder.tvDophu.setId(position);

			holder.tvTylePhu.setText(myItems.get(position).tyLePhu);
			holder.tvTylePhu.setId(position);

			holder.ivDelete.setId(position);

			// Outside CheckStockListActivity the quantity cannot take focus, so the focus listener
			// never fires and myItems keeps the copied quantities.
			if (!(context instanceof CheckStockListActivity)) {
				holder.etQuantity.setFocusable(false);
			}

			/*
			 * When the quantity field loses focus, store the edited value in
			 * the list item
			 */
			holder.etQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Saves only on focus loss and finds the ListItem through the view id set in
					// the latest bind.
					if (!hasFocus) {
						try {
							final int position = v.getId();
							EditText Caption = (EditText) v;
							myItems.get(position).quantity = Caption.getText().toString();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
			holder.tvExpiryDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (context instanceof CheckStockListActivity) {
						// Clearing focus first fires the focus listener, which commits any typed
						// quantity to myItems before the date picker opens.
						holder.etQuantity.clearFocus();
						int id = v.getId();
						TextView dateView = (TextView) v;
						((CheckStockListActivity) context).showDatePickerDialogAdapter(Calendar.getInstance(), dateView, id, myItems);
					}

				}
			});

			holder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context instanceof CheckStockListActivity) {
						int id = v.getId();
						((CheckStockListActivity) context).showMessageClearSingleCheckStock("Bạn có đồng ý xóa kiểm tồn sản phẩm: " + myItems.get(id).productName + "?", myItems.get(id).productId);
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
