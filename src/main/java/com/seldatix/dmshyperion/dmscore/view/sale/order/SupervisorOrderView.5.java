package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Order screen for the supervisor role. It edits one OrderViewDTO, recalculates its totals and
 * sends create or edit requests through SaleController. The isRequesting flag lets only one of
 * those requests be started.
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
		AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.PreProcess {

	// Khai bao control
	private CheckBox cbOrder;
	private CheckBox cbKeyShop;
	private Button btAddBill;
	private Button btnCalPromotion;
	private Spinner spinnerPriority;
	private TextView tvDeliveryDate;
	private TextView tvTextTime;
	private TextView tvDeliveryTime;
	public Bundle mBundle;// bundle kem theo

	public OrderViewDTO orderDTO = new OrderViewDTO();// order DTO
	private boolean isRequesting = false;
	private boolean isCheckStockTotal = true;
	private long routingId = 0;
	private long PRIORITY_NOW_VALUE = 0;// gia tri priority == Now
	private int orderType;
	String cashierStaffId;
	boolean firstTimeGetOrder;
	SupervisorActivity parent;

	ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
	AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();

	/**
	 * @Purpose: enable/disable all control
	 * @param isEnable
	 */
	private void enableAllButton(boolean isEnable) {
		GlobalUtil.setEnableButton(btnCalPromotion, isEnable);
		GlobalUtil.setEnableButton(btAddBill, isEnable);
		if (isEnable) {
			PriUtils.getInstance().setOnClickListener(tvDeliveryDate, this);
			PriUtils.getInstance().setOnClickListener(tvDeliveryTime, this);
			PriUtils.getInstance().setStatus(spinnerPriority, 2);
		} else {
			PriUtils.getInstance().setStatus(spinnerPriority, 3);
			tvDeliveryDate.setOnClickListener(null);
			tvDeliveryTime.setOnClickListener(null);
		}
		enableButtonSave(isEnable);

		// Order-type controls change only when stateOrder is not 0. For orderType 0 the order box
		// is always checked, and it is locked again once approved is no longer -1.
		if (orderDTO.stateOrder != 0) {
			if (isEnable) {
				PriUtils.getInstance().setStatus(cbOrder, 2);
				cbKeyShop.setEnabled(true);
			} else {
				PriUtils.getInstance().setStatus(cbOrder, 3);
				cbKeyShop.setEnabled(false);
			}
			if (orderType == 0) {
				cbOrder.setChecked(true);
				if (orderDTO.orderInfo.approved != -1) {
					PriUtils.getInstance().setStatus(cbOrder, 3);
				}
			}
		}
	}

	/**
	 * Kiem tra enable va disable cac nut
	 *
	 */
	private void checkEnableButton() {
		// stateOrder 2 is read-only. The order is editable when stateOrder is 0 or 3, or when it
		// is still unapproved (-1) and was created today. Every other case is locked. Approved
		// orders (1) also turn off the total stock check.
		if (orderDTO.stateOrder == 2) {
			enableAllButton(false);
			if (orderDTO.orderInfo.approved == 1) {
				isCheckStockTotal = false;
			}
		} else if (orderDTO.stateOrder == 0
				|| orderDTO.stateOrder == 3
				|| (orderDTO.orderInfo.approved == -1
						&& DateUtils.compareWithNow(orderDTO.orderInfo.createDate, "yyyy-MM-dd") == 0)) {
			// When isEnableButton is false, only saving is disabled. The method returns early and
			// leaves the other controls as they were.
			if (!orderDTO.isEnableButton) {
				enableButtonSave(false);
				return;
			}
			enableAllButton(true);
		} else {
			enableAllButton(false);
			if (orderDTO.orderInfo.approved == 1) {
				isCheckStockTotal = false;
			}
		}
	}

	/**
	 * @Purpose: request create order
	 */
	private void requestCreateOrder() {
		// Repeated taps do nothing while a create request is pending. The delivery fields are
		// built before the flag is set.
		if (!isRequesting) {
			checkOrderBeforeSave();
			isRequesting = true;
			orderDTO.orderInfo.routingId = routingId;
			orderDTO.orderInfo.orderDate = DateUtils.now();
			// createDate is reset to now, so a later hardcode() also falls back to the current
			// time.
			orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
			orderDTO.orderInfo.updateUser = "";
			orderDTO.orderInfo.updateDate = "";
			orderDTO.orderInfo.cashierId = cashierStaffId;
			// A "now" priority delivers at the order time. checkOrderBeforeSave() forces this
			// priority for every orderType other than 0.
			if (PRIORITY_NOW_VALUE == orderDTO.orderInfo.priority) {
				orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;
				recalculateDeliveryDateAndTime();
			}
			// An empty delivery date and a bare ":00" are both treated as no delivery date. They
			// fall back to priority "A" and createDate.
			if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate)
					|| (":00").equals(orderDTO.orderInfo.deliveryDate)) {
				hardcode();
			}
			if (parent != null) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
			}
			ActionEvent e = new ActionEvent();
			e.viewData = orderDTO;
			e.sender = this;
			e.action = 12;
			// Only the create request asks for the server time check. The edit request does not.
			e.isNeedCheckTimeServer = true;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	/**
	 * Only orderType 0 keeps the delivery date and time chosen on screen. Other types clear the
	 * delivery date and use the "now" priority.
	 */
	private void checkOrderBeforeSave() {
		if (orderType == 0) {
			final String dateTimeStringFromDateAndTime = DateUtils.getDateTimeStringFromDateAndTime(
					orderDTO.deliveryDate, orderDTO.deliveryTime);
			orderDTO.orderInfo.deliveryDate = dateTimeStringFromDateAndTime;

		} else {
			orderDTO.orderInfo.deliveryDate = "";
			orderDTO.orderInfo.priority = PRIORITY_NOW_VALUE;
		}

		// so don vi san pham
		orderDTO.orderInfo.quantity = orderDTO.numSKU;
	}

	/**
	 * @Purpose: recalculate amount order
	 */
	private void recalculateAmountOrder() {
		// Totals are zeroed first, so repeated calls never add up twice. Discounts are cleared
		// too, so total equals the sum of line amounts. For example, lines of 10000 and 5000 give
		// amount 15000 and total 15000.
		orderDTO.orderInfo.setAmount(0);
		orderDTO.orderInfo.setTotal(0);
		orderDTO.orderInfo.setDiscount(0);
		orderDTO.setPromotionDiscount(0);
		int size = orderDTO.listBuyOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
			dto.orderDetailDTO.setAmount(dto.orderDetailDTO.calculateAmountProduct());
			orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
			// The quantity text is rewritten from the DTO, so what is shown matches the
			// recalculated line.
			dto.quantity = dto.quantityStr();
		}
		// tinh lai tong tien
		double total = orderDTO.orderInfo.getAmount() - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount();
		orderDTO.orderInfo.setTotal(total);
	}

	/**
	 *
	 * set default gia tri neu khong truyen vao thoi gian giao hang
	 *
	 */
	private void hardcode() {
		// Only the first priority whose value is "A" is used. If none exists, priority is left
		// unchanged but deliveryDate is still set to createDate.
		int size = orderDTO.listPriority.size();
		for (int i = 0; i < size; i++) {
			ApParamDTO dto = orderDTO.listPriority.get(i);
			if ("A".equals(dto.getValue())) {
				orderDTO.orderInfo.priority = dto.getApParamId();
				break;
			}
		}
		orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
	}

	/**
	 *
	 * Kiem tra ngay giao hang co hop le khong
	 *
	 * @return
	 */
	private boolean validateDeliveryDate() {
		// This returns false only for priority "C" when the delivery time parses to a moment
		// before createDate. Parse errors are logged and count as valid.
		final boolean result = true;
		int size = orderDTO.listPriority.size();
		String priorityType = "";
		for (int i = 0; i < size; i++) {
			ApParamDTO dto = orderDTO.listPriority.get(i);
			if (dto.getApParamId() == orderDTO.orderInfo.priority) {
				priorityType = dto.getValue();
				break;
			}
		}

		// An unknown priority id leaves priorityType empty, so the date is built from the screen
		// fields.
		if ("A".equals(priorityType)) {
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
			recalculateDeliveryDateAndTime();
		} else {
			final String dateTimeStringFromDateAndTime = DateUtils.getDateTimeStringFromDateAndTime(
					orderDTO.deliveryDate, orderDTO.deliveryTime);
			orderDTO.orderInfo.deliveryDate = dateTimeStringFromDateAndTime;
		}
		if ("C".equals(priorityType)) {
			// Create date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date createDate;
			try {
				createDate = sdf.parse(orderDTO.orderInfo.createDate);
				Date deliveryDate = sdf.parse(orderDTO.orderInfo.deliveryDate);
				int compareDate = deliveryDate.compareTo(createDate);
				// Date.compareTo returns -1 only when the delivery time is earlier than
				// createDate. Equal times pass.
				if (compareDate == -1) {
					return false;
				}
			} catch (ParseException e) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
				return true;
			}
		}
		return result;
	}

	/**
	 * @Purpose: request edit order
	 */
	private void requestEditOrder() {
		if (!isRequesting) {
			checkOrderBeforeSave();
			isRequesting = true;// set requests alive
			// On edit, createDate is kept, so the fallback delivery date is the original creation
			// time.
			if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate)
					|| (":00").equals(orderDTO.orderInfo.deliveryDate)) {
				hardcode();
			}
			if (parent != null) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
			}
			ActionEvent e = new ActionEvent();
			e.viewData = orderDTO;
			e.sender = this;
			e.action = 30;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	/**
	 * @Purpose: validate order
	 * @return vi tri dong khong hop le dau tien, -1 neu hop le
	 */
	private int validateOrder() {

		OrderDetailViewDTO productDto;

		int size = orderDTO.listBuyOrders.size();
		// Only the first bad line is reported, with one dialog, and its index is returned.
		// Malformed non-empty text is checked before a zero parsed quantity. Empty text is caught
		// only when the parsed quantity is 0.
		for (int i = 0; i < size; i++) {
			productDto = orderDTO.listBuyOrders.get(i);
			// So luong khong hop le
			if (!GlobalUtil.isValidQuantity(productDto.quantity)
					&& !StringUtil.isNullOrEmpty(productDto.quantity.trim())) {
				parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
				return i;
			}

			// so luong thuc dat = 0
			else if (productDto.orderDetailDTO.quantity == 0) {
				// so luong ="", thong bao
				if (StringUtil.isNullOrEmpty(productDto.quantity.trim())) {
					parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
					return i;
				}

				// so luong =0, thong bao
				else {
					parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
					return i;
				}
			} else {
				continue;
			}
		}
		return -1;

	}

	/**
	 * @Purpose: handle onItemSelected
	 */
	// spinner chon priority
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
		if (adapterView == spinnerPriority) {
			final ApParamDTO item = getPriority(spinnerPriority.getSelectedItemPosition());
			if (item != null) {
				orderDTO.orderInfo.priority = item.getApParamId();
				// The current time is taken in GMT+7. "A" uses now for date and time, "B" uses
				// today with an editable time, and "C" uses tomorrow at 08:00.
				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
				final SimpleDateFormat sdfTeim = new SimpleDateFormat("HH:mm");
				final SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
				if ("A".equals(item.getValue())) {
					// Ngay gio hien tai
					// Dien gio hien tai vao tvDeliveryTime
					tvDeliveryTime.setText(sdfTeim.format(cal.getTime()));
					PriUtils.getInstance().setStatus(tvTextTime, 1);
					PriUtils.getInstance().setStatus(tvDeliveryDate, 1);
					PriUtils.getInstance().setStatus(tvDeliveryTime, 1);

				} else if ("B".equals(item.getValue())) {
					// Ngay gio hien tai
					// Dien gio hien tai vao tvDeliveryTime
					PriUtils.getInstance().setStatus(tvTextTime, 2);
					PriUtils.getInstance().setStatus(tvDeliveryDate, 3);
					PriUtils.getInstance().setStatus(tvDeliveryTime, 2);

					tvDeliveryTime.setText(sdfTeim.format(cal.getTime()));
					tvDeliveryDate.setTextColor(Color.GRAY);
				} else if ("C".equals(item.getValue())) {
					// ngay hom sau, gio mac dinh la 8h
					PriUtils.getInstance().setStatus(tvTextTime, 2);
					PriUtils.getInstance().setStatus(tvDeliveryDate, 2);
					PriUtils.getInstance().setStatus(tvDeliveryTime, 2);

					cal.add(Calendar.DAY_OF_YEAR, 1);
					// Dien gio mac dinh(8h) vao tvDeliveryTime
					tvDeliveryTime.setText("08:00");
					tvDeliveryDate.setTextColor(Color.BLACK);

				}

				tvDeliveryDate.setText(sdfDate.format(cal.getTime()));
				tvDeliveryTime.setTextColor(Color.BLACK);
				// The first selection after an order loads puts the saved date and time back
				// instead of the defaults. Later selections copy the shown values into the DTO.
				if (firstTimeGetOrder) {
					firstTimeGetOrder = false;
					tvDeliveryDate.setText(orderDTO.deliveryDate);
					tvDeliveryTime.setText(orderDTO.deliveryTime);
				} else {
					orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
					orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
				}
			}
		}
	}

	private void gotoFindProductAddToListOrder() {
		Bundle data = new Bundle();
		data.putSerializable("listProductNotIn", orderDTO.listBuyOrders);
		data.putString("cusID", orderDTO.customer.getCustomerId());
		data.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderDTO.orderInfo.orderType);
		data.putSerializable("LIST_PRODUCT", listDTO);
		data.putSerializable("LIST_BRAND", lstInfoSearch);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		// The order is stored in mBundle, so mBundle must not be null here. mBundle is the bundle
		// sent with the switch.
		mBundle.putSerializable("order", orderDTO);
		e.viewData = mBundle;
		e.action = 35;
		UserController.getInstance().handleSwitchFragment(e);
		// After leaving the screen once, the order is no longer treated as a first init.
		orderDTO.isFirstInit = false;
	}

	/**
	 * Cap nhat log sau thanh cong
	 *
	 * @param orderNumber
	 */
	private void handleAfterCreateOrder(String orderNumber) {
		// Orders outside the visit plan (isVisitPlan 0) are logged with position 1 and end the
		// visit at once. Plan orders log 0 and may ask first.
		int orderPos = 1;
		if (orderDTO.orderInfo.isVisitPlan == 0) {
			orderPos = 1;
		} else {
			orderPos = 0;
		}
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		parent.requestInserActionLog(orderDTO.beginTimeVisit,
				"4", "" + orderDTO.orderInfo.poId,
				orderDTO.customer.customerId, "" + orderPos,
				actionLog.aCustomer.lat, actionLog.aCustomer.lng, actionLog.routingId);
		parent.getOrderInLogForNotify();
		parent.removeMenuCloseCustomer();
		if (orderPos == 1) {
			endVisitCustomer();
		} else {
			// The confirmation is shown only while a customer visit (objectType "0") is still
			// open. Its buttons send actions 11 and 12. Otherwise the screen goes straight to
			// customer info.
			if (actionLog != null && actionLog.objectType.equals("0") && StringUtil.isNullOrEmpty(actionLog.endTime)) {
				final String visitTime = DateUtils.getVisitEndTime(actionLog.aCustomer);
				final String visitTimeStr = DateUtils.getVisitTime(actionLog.startTime, visitTime);
				SpannableObject obj = new SpannableObject();
				obj.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				if (!StringUtil.isNullOrEmpty(actionLog.aCustomer.customerCode)) {
					obj.addSpan(" " + actionLog.aCustomer.customerCode, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				}
				obj.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				if (!StringUtil.isNullOrEmpty(actionLog.aCustomer.customerName)) {
					obj.addSpan(actionLog.aCustomer.customerName, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				}
				obj.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ", ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				obj.addSpan(visitTimeStr, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				obj.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, parent, obj.getSpan(),
						StringUtil.getString(R.string.TEXT_AGREE), 11,
						StringUtil.getString(R.string.TEXT_CANCEL), 12, null,
						false, false);

			} else {
				gotoCustomerInfo();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
