/*
 * A fragment that lists customers together with their photo counts. onCreateView adds a header and
 * starts a CustomerImageTask, and the search button runs it again with the trimmed filter text.
 * The task fetches in the background, then rebuilds the table from the first result set with one
 * CustomerImageRow per row. Tapping a row hands its CustomerDTO to handleVinamilkTableRowEvent,
 * which opens the album list with it under "customerDTO".
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Hinh anh khach hang: khach hang cua nhan vien (loc theo ma/ten) va so hinh da chup; cham vao
 * khach hang de xem cac album (148).
 */
public class ImageListView extends BaseFragment implements VinamilkTableListener, View.OnClickListener {
	private EditText etCustomer;
	private Button btSearch;
	private DMSTableView tbCustomer;

	public static ImageListView getInstance(Bundle data) {
		ImageListView f = new ImageListView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_image_list_view, container, false);
		// The inflated layout is handed to BaseFragment, and fields are then looked up in the view
		// it returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TEXT_PICTURE));
		etCustomer = (EditText) view.findViewById(R.id.etCustomer);
		btSearch = (Button) view.findViewById(R.id.btSearch);
		tbCustomer = (DMSTableView) view.findViewById(R.id.tbCustomer);
		btSearch.setOnClickListener(this);
		// The header row has a null listener, so taps on it do nothing.
		tbCustomer.addHeader(new CustomerImageRow(parent, null));
		// The first load uses whatever the filter field holds at creation.
		getCustomers();
		return view;
	}

	private void getCustomers() {
		// The loading dialog is shown here and closed in onPostExecute.
		parent.showLoadingDialog();
		// The filter is read on the UI thread and passed in, because doInBackground must not touch
		// views.
		new CustomerImageTask(etCustomer.getText().toString().trim()).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == btSearch) {
			// The keyboard is hidden before reloading so it does not cover the refreshed table.
			GlobalUtil.forceHideKeyboard(parent);
			getCustomers();
		} else {
			// Clicks that are not from the search button go to BaseFragment.
			super.onClick(v);
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		// The action is ignored; data is always a CustomerDTO because only CustomerImageRow data
		// rows use this fragment as their listener.
		Bundle b = new Bundle();
		b.putSerializable("customerDTO", (CustomerDTO) data);
		handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_ALBUM_USER, SaleController.getInstance());
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Dong khach hang: STT, ma, ten, dia chi, so hinh
	 */
	static class CustomerImageRow extends DMSTableRow implements View.OnClickListener {
		/**
		 * Built in render from the row's columns; only id, code, name and address are filled.
		 */
		CustomerDTO customer;

		CustomerImageRow(Context context, VinamilkTableListener listener) {
			super(context, R.layout.layout_customer_image_row);
			setListener(listener);
		}

		void render(int pos, DataResult data, int i) {
			customer = new CustomerDTO();
			customer.customerId = StringUtil.parseLong(data.getValByColName(i, "CUSTOMER_ID"));
			customer.customerCode = data.getValByColName(i, "CUSTOMER_CODE");
			customer.customerName = data.getValByColName(i, "CUSTOMER_NAME");
			customer.address = data.getValByColName(i, "ADDRESS");
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvCustomerCode), customer.customerCode);
			display((TextView) findViewById(R.id.tvCustomerName), customer.customerName);
			display((TextView) findViewById(R.id.tvAddress), customer.address);
			// NUM_IMAGE is shown as the server's text, with no parsing.
			display((TextView) findViewById(R.id.tvNumImage), data.getValByColName(i, "NUM_IMAGE"));
			// The whole row is the click target.
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.handleVinamilkTableRowEvent(0, this, customer);
			}
		}
	}

	private class CustomerImageTask extends AsyncTask<Void, Void, MessageResult> {
		/**
		 * Fixed when the task is created, so later edits to the field do not affect a request
		 * already in flight.
		 */
		private final String search;

		CustomerImageTask(String search) {
			this.search = search;
		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			// p1 is the managed shop id, p2 the user's inherit id and p3 the filter text, which
			// may be empty.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_image_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()), search);
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			// The dialog is closed before the result is checked, so it also closes when the
			// request fails.
			parent.closeProgressDialog();
			// The table is cleared so a reload replaces rows instead of appending them; the header
			// is kept for the reload.
			tbCustomer.clearAllData();
			// A null result (request failure), no result sets, or an empty first set all show the
			// no-content row.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				tbCustomer.showNoContentRow();
				return;
			}
			DataResult data = result.getData().get(0);
			for (int i = 0; i < data.getResultData().size(); i++) {
				CustomerImageRow row = new CustomerImageRow(parent, ImageListView.this);
				// STT is the index plus one: result row 0 shows as 1.
				row.render(i + 1, data, i);
				tbCustomer.addRow(row);
			}
		}
	}
}
