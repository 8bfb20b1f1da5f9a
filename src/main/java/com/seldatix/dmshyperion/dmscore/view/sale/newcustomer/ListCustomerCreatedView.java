/*
 * Lists the customers the user created, with their approval status, and sends the user to the
 * create screen, either blank or for one customer. onCreateView adds a header row and starts
 * CustomerCreatedTask. Its onPostExecute fills one CustomerCreatedRow per record, each with this
 * view as listener. A row tap goes through CustomerCreatedRow.onClick to
 * handleVinamilkTableRowEvent, which passes the customer id as "cusID" to the same action the
 * Create button uses without arguments.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.newcustomer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Khach hang nhan vien da tao va trang thai duyet; cham vao khach hang de sua (424), nut Tao moi
 * mo man hinh tao khach hang.
 */
public class ListCustomerCreatedView extends BaseFragment implements VinamilkTableListener, View.OnClickListener {
	private DMSTableView tbCustomer;
	private Button btCreate;

	public static ListCustomerCreatedView newInstance(Bundle data) {
		ListCustomerCreatedView f = new ListCustomerCreatedView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_customer_created, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_CUSTOMER_CREATED));
		tbCustomer = (DMSTableView) view.findViewById(R.id.tbCustomer);
		btCreate = (Button) view.findViewById(R.id.btCreate);
		btCreate.setOnClickListener(this);
		// The header is built with a null listener and render is not called on it here, so it gets
		// no click handling.
		tbCustomer.addHeader(new CustomerCreatedRow(parent, null));
		parent.showLoadingDialog();
		new CustomerCreatedTask().execute();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == btCreate) {
			// A null bundle opens the create screen with no "cusID", which NewCustomerCreate
			// treats as a new customer.
			handleSwitchFragment(null, ActionEventConstant.GO_TO_CREATE_CUSTOMER, SaleController.getInstance());
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		Bundle b = new Bundle();
		// data is the customerId that a CustomerCreatedRow passes as a String; the action argument
		// is not used.
		b.putString("cusID", (String) data);
		handleSwitchFragment(b, ActionEventConstant.GO_TO_CREATE_CUSTOMER, SaleController.getInstance());
	}

	/**
	 * Left empty because the whole list arrives in one request.
	 */
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Dong khach hang: STT, ma, ten, dia chi, ngay tao, trang thai
	 */
	static class CustomerCreatedRow extends DMSTableRow implements View.OnClickListener {
		/**
		 * Set by render from the CUSTOMER_ID column and sent as the row event's data.
		 */
		String customerId;

		CustomerCreatedRow(Context context, VinamilkTableListener listener) {
			super(context, R.layout.layout_customer_created_row);
			setListener(listener);
		}

		/**
		 * pos is the 1-based number shown in the STT column, while i is the 0-based record index
		 * into data.
		 */
		void render(int pos, DataResult data, int i) {
			customerId = data.getValByColName(i, "CUSTOMER_ID");
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvCustomerCode), data.getValByColName(i, "CUSTOMER_CODE"));
			display((TextView) findViewById(R.id.tvCustomerName), data.getValByColName(i, "CUSTOMER_NAME"));
			display((TextView) findViewById(R.id.tvAddress), data.getValByColName(i, "ADDRESS"));
			display((TextView) findViewById(R.id.tvCreateDate), data.getValByColName(i, "CREATE_DATE"));
			display((TextView) findViewById(R.id.tvStatus), data.getValByColName(i, "STATUS_NAME"));
			// The row listens to its own clicks only after render, so an unrendered row fires no
			// events.
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.handleVinamilkTableRowEvent(0, this, customerId);
			}
		}
	}

	private class CustomerCreatedTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			// Sends the managed shop id and the user's inherit id.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_created_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			tbCustomer.clearAllData();
			// A null result, no result sets or an empty first set all show the no-content row
			// instead of an error.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				tbCustomer.showNoContentRow();
				return;
			}
			DataResult data = result.getData().get(0);
			// Only the first result set is read; row numbers start at 1, so record 0 is shown as
			// 1.
			for (int i = 0; i < data.getResultData().size(); i++) {
				CustomerCreatedRow row = new CustomerCreatedRow(parent, ListCustomerCreatedView.this);
				row.render(i + 1, data, i);
				tbCustomer.addRow(row);
			}
		}
	}
}
