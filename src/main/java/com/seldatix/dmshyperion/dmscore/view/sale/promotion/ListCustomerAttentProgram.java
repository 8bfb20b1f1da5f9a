/*
 * Screen listing the customers tied to one promotion program, which it reads from the fragment
 * arguments "promotionId", "promotionCode" and "promotionName". onCreateView sets the title, adds
 * a header row, shows the loading dialog and starts CustomerListTask. That task calls the server
 * procedure in the background with the user's inherit id and the promotion id. Back on the main
 * thread it closes the dialog, clears the table, and then shows either a no-customer message or
 * one CustomerAttentRow per result line.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.promotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Khach hang cua nhan vien da mua hang trong chuong trinh khuyen mai ("promotionId")
 */
public class ListCustomerAttentProgram extends BaseFragment {
	private DMSTableView tbCustomer;
	private String promotionId;

	public static ListCustomerAttentProgram getInstance(Bundle data) {
		ListCustomerAttentProgram f = new ListCustomerAttentProgram();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_customer_attent_program, container, false);
		// The inflated layout is passed to the base class as its container, and the view it
		// returns is the one searched and returned below.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		promotionId = getArguments().getString("promotionId");
		// getArguments() must be non-null here. A missing key is concatenated as "null", so code
		// "KM01" with no name gives the title "KM01 - null".
		parent.setTitleName(getArguments().getString("promotionCode") + " - " + getArguments().getString("promotionName"));
		tbCustomer = (DMSTableView) view.findViewById(R.id.tbCustomer);
		tbCustomer.addHeader(new CustomerAttentRow(parent));
		parent.showLoadingDialog();
		new CustomerListTask().execute();
		return view;
	}

	/**
	 * Dong khach hang: STT, ma, ten, dia chi, so don hang co khuyen mai cua chuong trinh
	 */
	static class CustomerAttentRow extends DMSTableRow {
		CustomerAttentRow(Context context) {
			super(context, R.layout.layout_customer_attent_program_row);
		}

		/**
		 * Reads line i of data by column name. pos is the number shown in the first cell, so the
		 * task passes i + 1 to number the rows from 1.
		 */
		void render(int pos, DataResult data, int i) {
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvCustomerCode), data.getValByColName(i, "CUSTOMER_CODE"));
			display((TextView) findViewById(R.id.tvCustomerName), data.getValByColName(i, "CUSTOMER_NAME"));
			display((TextView) findViewById(R.id.tvAddress), data.getValByColName(i, "ADDRESS"));
			display((TextView) findViewById(R.id.tvNumOrder), data.getValByColName(i, "NUM_ORDER"));
		}
	}

	private class CustomerListTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.promotion_customer_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()), promotionId);
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			tbCustomer.clearAllData();
			// Any null or empty response, including an empty first result set, ends with just the
			// no-customer message row.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				tbCustomer.showNoContentRow(StringUtil.getString(R.string.TEXT_NO_CUSTOMER_IN_PROGRAM));
				return;
			}
			// Only the first DataResult is read; any further result sets are ignored.
			DataResult data = result.getData().get(0);
			for (int i = 0; i < data.getResultData().size(); i++) {
				CustomerAttentRow row = new CustomerAttentRow(parent);
				row.render(i + 1, data, i);
				tbCustomer.addRow(row);
			}
		}
	}
}
