/*
 * Lists orders for a date range, a typed customer filter and an optional fixed customer id passed
 * in as "cusID". onCreateView fills the dates with the first of the month and today, then starts
 * ListOrderTask; its onPostExecute replaces listOrder and renderLayout rebuilds the table of
 * OrderMngRow rows. Row events open the order screen with a state number, open customer info, or
 * ask to cancel; a confirmed cancel runs CancelOrderTask, which reloads the list. The search
 * button and the edit-order broadcast also reload. Each load shows the loading dialog, which the
 * task closes in onPostExecute.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.util.ArrayList;

/**
 * Danh sach don hang cua nhan vien theo khoang ngay (va khach hang neu co "cusID"): xem, sua,
 * dat lai va huy don hang chua duyet.
 */
public class ListOrderView extends BaseFragment implements VinamilkTableListener, View.OnClickListener {
	/**
	 * Codes given to the confirm dialog and returned through onEvent; onEvent handles these two
	 * itself and passes every other code to the base class.
	 */
	private static final int ACTION_CANCEL_ORDER_OK = 1;
	private static final int ACTION_CANCEL_ORDER_CANCEL = 2;
	private EditText etFromDate;
	private EditText etToDate;
	private EditText etCustomer;
	private Button btSearch;
	private DMSTableView tbOrder;
	/**
	 * Stays empty unless the arguments carry "cusID"; it is sent in every list request next to the
	 * typed customer text.
	 */
	private String customerId = "";
	/**
	 * Replaced as a whole by each successful load and read by renderLayout.
	 */
	ArrayList<SaleOrderViewDTO> listOrder = new ArrayList<SaleOrderViewDTO>();

	public static ListOrderView newInstance(Bundle data) {
		ListOrderView f = new ListOrderView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_order_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TEXT_MENU_LIST_ORDER));
		if (getArguments() != null && getArguments().getString("cusID") != null) {
			customerId = getArguments().getString("cusID");
		}
		// Controls are looked up in the view returned by the base class, not in the inflated v.
		etFromDate = (EditText) view.findViewById(R.id.etFromDate);
		etToDate = (EditText) view.findViewById(R.id.etToDate);
		etCustomer = (EditText) view.findViewById(R.id.etCustomer);
		btSearch = (Button) view.findViewById(R.id.btSearch);
		tbOrder = (DMSTableView) view.findViewById(R.id.tbOrder);
		btSearch.setOnClickListener(this);
		// mac dinh: tu dau thang den hom nay
		String today = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy");
		// "dd/MM/yyyy" keeps the day in the first two characters, so swapping them for "01" gives
		// the first day of the same month and year.
		etFromDate.setText("01" + today.substring(2));
		etToDate.setText(today);
		// isOwnOrder decides which controls the header and every row are built with.
		tbOrder.addHeader(new OrderMngRow(parent, this, isOwnOrder()));
		// The first load runs at once with the default dates and an empty customer text.
		getListOrder();
		return view;
	}

	/**
	 * NVBH xem va thao tac tren don cua minh; vai tro khac chi xem
	 */
	private boolean isOwnOrder() {
		return GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() != 2;
	}

	@Override
	public void onClick(View v) {
		if (v == btSearch) {
			GlobalUtil.forceHideKeyboard(parent);
			getListOrder();
		} else {
			super.onClick(v);
		}
	}

	private void getListOrder() {
		parent.showLoadingDialog();
		// The field text is read and trimmed here on the UI thread, so the task never touches the
		// views in the background.
		new ListOrderTask(etFromDate.getText().toString().trim(), etToDate.getText().toString().trim(),
				etCustomer.getText().toString().trim()).execute();
	}

	private void renderLayout() {
		// Clearing first keeps repeated loads from stacking rows; an empty list shows one
		// no-content row instead.
		tbOrder.clearAllData();
		if (listOrder.isEmpty()) {
			tbOrder.showNoContentRow();
			return;
		}
		// Numbering starts at 1 and follows the order of listOrder.
		int pos = 1;
		for (SaleOrderViewDTO dto : listOrder) {
			OrderMngRow row = new OrderMngRow(parent, this, isOwnOrder());
			row.renderLayout(pos++, dto);
			tbOrder.addRow(row);
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		SaleOrderViewDTO dto = (SaleOrderViewDTO) data;
		switch (action) {
			// Tapping the order number and the view button both open the order in state 1.
			case OrderMngRow.ACTION_CLICK_SDH:
			case OrderMngRow.ACTION_VIEW_ORDER:
				gotoOrder(dto, 1);
				break;
			case OrderMngRow.ACTION_EDIT_ORDER:
				gotoOrder(dto, 3);
				break;
			case OrderMngRow.ACTION_COPY_ORDER:
				gotoOrder(dto, 4);
				break;
			case OrderMngRow.ACTION_CLICK_MKH: {
				// The same customer id goes under both "customerId" and "cusID", as a string.
				Bundle b = new Bundle();
				b.putString("customerId", String.valueOf(dto.customer.customerId));
				b.putString("cusID", String.valueOf(dto.customer.customerId));
				handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO, SaleController.getInstance());
				break;
			}
			case OrderMngRow.ACTION_CLICK_DELETE:
				// The DTO is handed to the dialog and comes back as data in onEvent, which takes
				// the order id from it.
				GlobalUtil.showDialogConfirm(this, parent,
						StringUtil.getString(R.string.TEXT_CONFIRM_CANCEL_ORDER) + " " + dto.getOrderNumber() + "?",
						StringUtil.getString(R.string.TEXT_AGREE), ACTION_CANCEL_ORDER_OK,
						StringUtil.getString(R.string.TEXT_DENY), ACTION_CANCEL_ORDER_CANCEL, dto);
				break;
			default:
				break;
		}
	}

	/**
	 * Mo don hang: state 1 xem, 3 sua, 4 dat lai
	 */
	private void gotoOrder(SaleOrderViewDTO dto, int state) {
		Bundle b = new Bundle();
		// Ids go into the bundle as strings, e.g. order id 105 as "105".
		b.putString("orderId", String.valueOf(dto.getSaleOrderId()));
		b.putString("cusID", String.valueOf(dto.customer.customerId));
		b.putString("cusCode", dto.customer.customerCode);
		b.putString("customer add", dto.customer.address);
		b.putString("cusName", dto.customer.customerName);
		b.putInt("state", state);
		// Only for the seller's own orders is the requested state kept; any other role is sent to
		// the supervisor screen with state forced to 1 and "stateOrder" 5, whatever action was
		// tapped.
		if (isOwnOrder()) {
			handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
		} else {
			b.putInt("state", 1);
			b.putInt("stateOrder", 5);
			handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW, SupervisorController.getInstance());
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		if (eventType == ACTION_CANCEL_ORDER_OK) {
			parent.showLoadingDialog();
			// The loading dialog shown here is closed in CancelOrderTask.onPostExecute.
			new CancelOrderTask(((SaleOrderViewDTO) data).getSaleOrderId()).execute();
		} else if (eventType != ACTION_CANCEL_ORDER_CANCEL) {
			super.onEvent(eventType, control, data);
		}
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		// 114: don hang vua sua xong, tai lai danh sach
		if (action == ActionEventConstant.BROADCAST_UPDATE_EDIT_ORDER) {
			// Reloads with the current field values, so the user's filter is kept.
			getListOrder();
		} else {
			super.receiveBroadcast(action, extras);
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Takes its filters in the constructor and fills its own result list in the background; only
	 * onPostExecute, on the UI thread, publishes it to listOrder.
	 */
	private class ListOrderTask extends AsyncTask<Void, Void, Boolean> {
		private final String fromDate;
		private final String toDate;
		private final String customer;
		private final ArrayList<SaleOrderViewDTO> result = new ArrayList<SaleOrderViewDTO>();

		ListOrderTask(String fromDate, String toDate, String customer) {
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.customer = customer;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Arguments in order: shop id, inherit id, from date, to date, the fixed customerId of
			// the fragment, then the typed customer text.
			MessageResult msg = SaleRequestUtil.request("DMS.PKG_SYNC_ORDER.order_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
					fromDate, toDate, customerId, customer);
			// A null reply counts as failure; a reply with no data sets counts as success and ends
			// up as the no-content row.
			if (msg == null) {
				return false;
			}
			if (msg.getData() != null && msg.getData().size() > 0) {
				// Only the first data set is read; each of its rows becomes one DTO, with numeric
				// columns parsed through StringUtil.
				DataResult data = msg.getData().get(0);
				for (int i = 0; i < data.getResultData().size(); i++) {
					SaleOrderViewDTO dto = new SaleOrderViewDTO();
					dto.saleOrder.saleOrderId = StringUtil.parseLong(data.getValByColName(i, "SALE_ORDER_ID"));
					dto.saleOrder.orderNumber = data.getValByColName(i, "ORDER_NUMBER");
					dto.saleOrder.orderDate = data.getValByColName(i, "ORDER_DATE");
					dto.saleOrder.createDate = data.getValByColName(i, "CREATE_DATE");
					dto.saleOrder.createUser = data.getValByColName(i, "STAFF_CODE");
					dto.saleOrder.approved = StringUtil.parseInt(data.getValByColName(i, "APPROVED"));
					dto.saleOrder.canEdit = StringUtil.parseInt(data.getValByColName(i, "CAN_EDIT"));
					dto.saleOrder.description = data.getValByColName(i, "DESCRIPTION");
					dto.saleOrder.maxApproved = data.getValByColName(i, "MAX_APPROVED");
					dto.saleOrder.maxReturn = data.getValByColName(i, "MAX_RETURN");
					dto.saleOrder.setAmount(StringUtil.parseDouble(data.getValByColName(i, "AMOUNT")));
					dto.saleOrder.setTotal(StringUtil.parseDouble(data.getValByColName(i, "TOTAL")));
					dto.priorityCode = data.getValByColName(i, "PRIORITY_CODE");
					dto.customer.customerId = StringUtil.parseLong(data.getValByColName(i, "CUSTOMER_ID"));
					dto.customer.customerCode = data.getValByColName(i, "CUSTOMER_CODE");
					dto.customer.customerName = data.getValByColName(i, "CUSTOMER_NAME");
					dto.customer.address = data.getValByColName(i, "ADDRESS");
					result.add(dto);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			parent.closeProgressDialog();
			if (success) {
				listOrder = result;
				renderLayout();
			} else {
				// On failure the previous list stays on screen.
				parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			}
		}
	}

	private class CancelOrderTask extends AsyncTask<Void, Void, MessageResult> {
		private final long orderId;

		CancelOrderTask(long orderId) {
			this.orderId = orderId;
		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			// Sends the inherit id and the order id, both as strings.
			return SaleRequestUtil.request("DMS.PKG_SYNC_ORDER.order_cancel",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
					String.valueOf(orderId));
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			// A message in column MSG of the first row, when present and not empty, is shown to
			// the user.
			if (result != null && result.getData() != null && !result.getData().isEmpty()
					&& !StringUtil.isNullOrEmpty(result.getData().get(0).getValByColName(0, "MSG"))) {
				parent.showDialog(result.getData().get(0).getValByColName(0, "MSG"));
			}
			// The list is reloaded whatever the outcome, including a null reply, so the table
			// follows the server's state.
			getListOrder();
		}
	}
}
