/*
 * Edits one customer's name, address, phone and route, either new or loaded through the "cusID"
 * argument, and enables photo taking once a customer id is known. CustomerTask loads or saves on a
 * background thread and, in both cases, copies the returned customer row back into the fields and
 * into customerId. Route text arrives from ChooseLine through setLine, which may run while this
 * view is not built, so line holds it until onCreateView puts it in tvLine. A save sends the
 * current customerId, so saves after the first one send the id the server returned.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.newcustomer;

import android.content.Intent;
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
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.TakePhotoActivity;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Tao khach hang moi (cho giam sat duyet) hoac sua thong tin khach hang ("cusID"): ten, dia chi,
 * dien thoai, tuyen (chon o ChooseLine); sau khi luu co the chup hinh khach hang.
 */
public class NewCustomerCreate extends BaseFragment implements View.OnClickListener {
	private EditText etCustomerName;
	private EditText etAddress;
	private EditText etPhone;
	private TextView tvLine;
	private Button btChooseLine;
	private Button btSave;
	private Button btTakePhoto;
	/**
	 * Empty means no customer yet; the photo button stays disabled until this holds an id.
	 */
	private String customerId = "";
	/**
	 * Kept across view rebuilds, so a route chosen in ChooseLine survives the trip back to this
	 * screen.
	 */
	String line = "";

	public static NewCustomerCreate getInstance(Bundle data) {
		NewCustomerCreate f = new NewCustomerCreate();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_new_customer_create, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TEXT_MENU_ADD_CUSTOMER_NEW));
		etCustomerName = (EditText) view.findViewById(R.id.etCustomerName);
		etAddress = (EditText) view.findViewById(R.id.etAddress);
		etPhone = (EditText) view.findViewById(R.id.etPhone);
		tvLine = (TextView) view.findViewById(R.id.tvLine);
		btChooseLine = (Button) view.findViewById(R.id.btChooseLine);
		btSave = (Button) view.findViewById(R.id.btSave);
		btTakePhoto = (Button) view.findViewById(R.id.btTakePhoto);
		btChooseLine.setOnClickListener(this);
		btSave.setOnClickListener(this);
		btTakePhoto.setOnClickListener(this);
		// Restores the stored route whenever the view is rebuilt, for instance on the way back
		// from ChooseLine.
		tvLine.setText(line);
		// The customerId check stops a reload on each rebuild: after the first load or save,
		// customerId is no longer empty, so the fields are not overwritten with server data again.
		if (getArguments() != null && getArguments().getString("cusID") != null && customerId.length() == 0) {
			customerId = getArguments().getString("cusID");
			parent.showLoadingDialog();
			new CustomerTask(false).execute();
		}
		// Set from customerId now; CustomerTask turns it on after any successful load or save.
		btTakePhoto.setEnabled(customerId.length() > 0);
		return view;
	}

	/**
	 * Tuyen da chon o ChooseLine
	 */
	public void setLine(String line) {
		this.line = line;
		// tvLine is null until onCreateView has run, so the value waits in line until then.
		if (tvLine != null) {
			tvLine.setText(line);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btChooseLine) {
			handleSwitchFragment(new Bundle(), ActionEventConstant.GO_CHOOSE_LINE_NEW_CUS_CREATE, SaleController.getInstance());
		} else if (v == btSave) {
			GlobalUtil.forceHideKeyboard(parent);
			// Name and address must be non-blank after trimming; phone and route may be empty.
			if (StringUtil.isNullOrEmpty(etCustomerName.getText().toString().trim())
					|| StringUtil.isNullOrEmpty(etAddress.getText().toString().trim())) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_INPUT_CUSTOMER_NAME_ADDRESS));
				return;
			}
			parent.showLoadingDialog();
			new CustomerTask(true).execute();
		} else if (v == btTakePhoto) {
			Intent intent = new Intent(parent, TakePhotoActivity.class);
			intent.putExtra("ACTIVITY_FRAGMENT", "NewCustomerCreate");
			intent.putExtra("CUSTOMER_ID_CREATED", customerId);
			// The customer id goes to TakePhotoActivity under "CUSTOMER_ID_CREATED"; the button is
			// enabled only once that id is non-empty.
			startActivityForResult(intent, TakePhotoActivity.REQUEST_TAKE_PHOTO_ACTIVITY);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Luu (isSave) hoac doc thong tin khach hang; ca hai tra ve dong khach hang
	 */
	private class CustomerTask extends AsyncTask<Void, Void, MessageResult> {
		private final boolean isSave;
		private final String name;
		private final String address;
		private final String phone;

		CustomerTask(boolean isSave) {
			this.isSave = isSave;
			// The field text is read in the constructor, on the UI thread, because doInBackground
			// runs on another thread and must not touch the views.
			name = etCustomerName.getText().toString().trim();
			address = etAddress.getText().toString().trim();
			phone = etPhone.getText().toString().trim();
		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			if (isSave) {
				// Parameters in order: shop id, inherit id, customer id (empty for a new
				// customer), name, address, phone, route text, then the current GPS latitude and
				// longitude.
				return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_save",
						String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
						String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
						customerId, name, address, phone, line,
						String.valueOf(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude()),
						String.valueOf(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude()));
			}
			// The load path sends only the customer id.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_create_info", customerId);
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			// Any missing or empty result is reported as a general error and leaves the fields and
			// customerId unchanged.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
				return;
			}
			DataResult data = result.getData().get(0);
			// customerId is replaced by what the server returned, so the first save of a new
			// customer fills it in.
			customerId = data.getValByColName(0, "CUSTOMER_ID");
			etCustomerName.setText(data.getValByColName(0, "CUSTOMER_NAME"));
			etAddress.setText(data.getValByColName(0, "ADDRESS"));
			etPhone.setText(data.getValByColName(0, "PHONE"));
			// A null ROUTE_LINE becomes an empty string before it is stored in line and shown.
			setLine(data.getValByColName(0, "ROUTE_LINE") == null ? "" : data.getValByColName(0, "ROUTE_LINE"));
			btTakePhoto.setEnabled(true);
			if (isSave) {
				// The success message appends the CUSTOMER_CODE column returned by the save.
				parent.showDialog(StringUtil.getString(R.string.TEXT_SAVE_CUSTOMER_SUCCESS) + " " + data.getValByColName(0, "CUSTOMER_CODE"));
			}
		}
	}
}
