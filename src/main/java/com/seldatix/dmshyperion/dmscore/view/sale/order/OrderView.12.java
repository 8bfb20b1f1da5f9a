package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	private TextView tvDeliveryDate;
	private DMSTableView tbProducts;
	private OrderProductRow productTotalRow;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	private DMSTableView tbProductPromotionList;
	private Button btClosePopupPrograme;
	private AlertDialog alertSelectPromotionProduct;

	private TextView tvCTKMCode;
	private TextView tvCTKMName;

	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
	private TextView tvDeliveryTime;
	private Spinner spinnerPriority;
	private int stateOrder = 0;
	private boolean isCheckStockTotal = true;
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	PopupWindow popupWindow;
	private boolean showBackPopup;

	private int reCalTotalPrice(int position, GlobalUtil.QuantityInfo newQuantity){
		int quantity = -1;
		try {
			if (position >= 0 && position < orderDTO.listBuyOrders.size()) {
				// The order discount is cleared on every buy-quantity change, before the amounts
				// are recomputed.
				orderDTO.orderInfo.setDiscount(0);
				OrderDetailViewDTO item = orderDTO.listBuyOrders.get(position);
				if (item != null) {
					try {
						// These old amount, quantity and weight values must be read before the
						// fields are overwritten, because the order totals below are adjusted by
						// old-to-new deltas rather than summed again.
						double amountDetailOld = item.orderDetailDTO.getAmount();
						double quantityOld = item.orderDetailDTO.quantity;
						double grossWeightOld = item.orderDetailDTO.totalWeight;

						item.orderDetailDTO.quantity = newQuantity.quantityTotal;
						item.orderDetailDTO.quantityRetail = newQuantity.quantitySingle;
						item.orderDetailDTO.quantityPackage = newQuantity.quantityPackage;
						BigDecimal bigGrossWeight = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", item.grossWeight));
						// The weight is the gross weight string in the "#.###" pattern times the
						// quantity, kept at 3 decimals with half-up rounding. For example, 0.2 ×
						// 12 gives 2.400, stored as the double 2.4.
						bigGrossWeight = (bigGrossWeight.multiply(new BigDecimal(item.orderDetailDTO.quantity))).setScale(3, BigDecimal.ROUND_HALF_UP);
						item.orderDetailDTO.totalWeight = bigGrossWeight.doubleValue();
						// The shared total for this product moves by the delta only, so other
						// rows' share is kept. For example, old 5 and new 8 adds 3.
						item.totalOrderQuantity.orderDetailDTO.quantity += -quantityOld + item.orderDetailDTO.quantity;
						item.quantity = item.quantityProductStr();
						double amountDetailNew = item.orderDetailDTO.calculateAmountProduct();
						item.orderDetailDTO.setAmount(amountDetailNew);
						orderDTO.orderInfo.subtractAmount(amountDetailOld);
						orderDTO.orderInfo.addAmount(amountDetailNew);
						// numSKU is a running sum of buy quantities. The casts drop any fraction
						// before the delta is applied.
						orderDTO.numSKU = orderDTO.numSKU - (long) quantityOld + (long) item.orderDetailDTO.quantity;
						orderDTO.orderInfo.totalWeight = orderDTO.orderInfo.totalWeight - grossWeightOld + item.orderDetailDTO.totalWeight;
						// tong so luong , thanh tien
						productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);

						// cap nhat thanh tien
						OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(position);
						if (row != null) {
							row.updateAmount(amountDetailNew);
						}
						initTotalPriveVAT();
						// Any change disables saving, clears the save-and-send state and marks the
						// order as changed, which checkChangeData reads.
						enableButtonSave(false);
						GlobalInfo.getInstance().stateSaveAndSend = false;
						orderDTO.isChangeData = true;
						quantity = position;
					} catch (Exception e) {
						e.printStackTrace();
						// A failure inside the update still returns the position, even if totals
						// were only partly updated.
						return position;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is the position on success and -1 when the position is out of range or the
		// item is null.
		return quantity;
	}

	private void reCalQuantityPromotion(OrderPromotionRow row, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (position >= 0 && position < orderDTO.listPromotionOrders.size()) {
				OrderDetailViewDTO item = orderDTO.listPromotionOrders.get(position);
				if (item != null) {
					updateQuantityForPromotionProduct(item, row, newQuantity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateQuantityForPromotionProduct(OrderDetailViewDTO selectOrderDetail, OrderPromotionRow row, GlobalUtil.QuantityInfo newQuantity){
		try {
			// The old quantity is truncated to int, and numSKUPromotion and the shared total below
			// move by new minus this value.
			int oldValue = (int) selectOrderDetail.orderDetailDTO.quantity;
			double oldGrossWeight = selectOrderDetail.orderDetailDTO.totalWeight;
			selectOrderDetail.orderDetailDTO.quantity = newQuantity.quantityTotal;
			selectOrderDetail.orderDetailDTO.quantityPackage = newQuantity.quantityPackage;
			selectOrderDetail.orderDetailDTO.quantityRetail = newQuantity.quantitySingle;
			// Stock is checked across the whole order after the new quantity is stored and before
			// the row is checked.
			orderDTO.checkStockTotal();

			BigDecimal bigGrossWeight = new BigDecimal(
					StringUtil.decimalFormatSymbols("#.###", selectOrderDetail.grossWeight));
			bigGrossWeight = bigGrossWeight.multiply(new BigDecimal(selectOrderDetail.orderDetailDTO.quantity))
					.setScale(3, BigDecimal.ROUND_HALF_UP);
			selectOrderDetail.orderDetailDTO.totalWeight = bigGrossWeight.doubleValue();

			if (isCheckStockTotal) {
				// A row may be null, for callers without a visible row. The data is still updated.
				if (row != null) {
					row.checkStockTotal(selectOrderDetail);
				}
			}
			// The quantity layout is refreshed only for rows not marked isEdited == 1.
			if (selectOrderDetail.isEdited != 1) {
				if (row != null) {
					row.updateQuantityLayout();
				}
			}
			// The order weight is adjusted in BigDecimal from the "#.###" strings so repeated
			// edits do not gather double error. For example, 10.5 − 2.4 + 3.6 gives 11.7.
			BigDecimal totalWeight = new BigDecimal(
					StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
			totalWeight = totalWeight.subtract(
					new BigDecimal(StringUtil.decimalFormatSymbols("#.###",oldGrossWeight)))
					.add(new BigDecimal(
							StringUtil.decimalFormatSymbols("#.###",
									selectOrderDetail.orderDetailDTO.totalWeight)));
			orderDTO.orderInfo.totalWeight = totalWeight.doubleValue();

			orderDTO.numSKUPromotion = orderDTO.numSKUPromotion - oldValue + newQuantity.quantityTotal;
			selectOrderDetail.totalOrderQuantity.orderDetailDTO.quantity += newQuantity.quantityTotal - oldValue;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This finds the item in the parent order-promotion row's listPromotionForPromo21. Both
	 * indexes must be in range, or nothing changes.
	 */
	private void reCalQuantityPromotionOrder(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionOrder.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionOrder.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This works like reCalQuantityPromotionOrder, but on listPromotionAccumulation.
	 */
	private void reCalQuantityPromotionAccumulation(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionAccumulation.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionAccumulation.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This works like reCalQuantityPromotionOrder, but on listPromotionNewOpen.
	 */
	private void reCalQuantityPromotionNewOpen(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionNewOpen.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionNewOpen.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Update ngay giao */
	public void updateDate(int day, int month, int year) {
		try {
			// The picker month is 0-based. For example, day 5 and month 2 give "05/03/" followed
			// by the year.
			int realMonth = month + 1;
			String strDay = "" + day;
			String strMonth = "" + realMonth;
			if (day < 10) {
				strDay = "0" + day;
			}
			if (realMonth < 10) {
				strMonth = "0" + realMonth;
			}
			tvDeliveryDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
			tvDeliveryDate.setText(new StringBuilder().append(strDay)
					.append("/").append(strMonth).append("/").append(year)
					.append(" "));
			// The trailing space appended to the label is trimmed before it is stored.
			orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Update gio giao */
	public void updateTime(int hourOfDay, int minute) {
		try {
			String strHour = "" + hourOfDay;
			String strMin = "" + minute;
			// For example, 9 and 5 give "09:05".
			if (hourOfDay < 10) {
				strHour = "0" + hourOfDay;
			}
			if (minute < 10) {
				strMin = "0" + minute;
			}
			tvDeliveryTime.setTextColor(ImageUtil.getColor(R.color.BLACK));
			tvDeliveryTime.setText(strHour + ":" + strMin);
			orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This returns null for an out-of-range position.
	 */
	private ApParamDTO getPriority(int position){
		ApParamDTO priority = null;
		try {
			if (position >= 0 && position < orderDTO.listPriority.size()) {
				priority = orderDTO.listPriority.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priority;
	}

	private void setPriority(long priority) {
		try {
			// A priority of 0 or less leaves the spinner as it is. With no break, the last
			// matching entry wins.
			if (priority > 0) {
				int size = orderDTO.listPriority.size();
				for (int i = 0; i < size; i++) {
					if (orderDTO.listPriority.get(i).getApParamId() == priority) {
						spinnerPriority.setSelection(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int onBackPressed() {
		int code = -1;
		try {

			// The popup is closed first so it does not stay over the screen that handles the back
			// action.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			showBackPopup = handleBackPressed(-1);
			// The result is 8 when handleBackPressed asks for the back popup, otherwise -1.
			if (showBackPopup) {
				// hien thi popup quay ve man hinh visit
				code = 8;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	public int checkChangeData() {
		int isChange = 0;
		try {
			ActionLogDTO log = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			// 0: no change, 1: changed while the visit log of this customer is open, 2: changed
			int changeState = 2;
			// A new order reached by going back to the remaining order is always treated as
			// changed, even when isChangeData is false.
			if (orderDTO.stateOrder == 0) {
				if (orderDTO.isBackToRemainOrder) {
					// The result is 1 only when the open, unfinished visit log is for this same
					// customer and the order is not synced. Otherwise it stays 2.
					if (log != null && log.isOr==0 && log.objectType.equals("0")
							&& StringUtil.isNullOrEmpty(log.endTime)
							&& log.aCustomer.customerId == orderDTO.customer.customerId
							&& orderDTO.orderInfo.synState == 0) {
						changeState = 1;
					}
				} else {
					if (orderDTO.isChangeData) {
						if (log != null && log.isOr==0 && log.objectType.equals("0")
								&& StringUtil.isNullOrEmpty(log.endTime)
								&& log.aCustomer.customerId == orderDTO.customer.customerId
								&& orderDTO.orderInfo.synState == 0) {
							changeState = 1;
						}
					} else {
						changeState = 0;
					}
				}
			} else {
				if (orderDTO.isChangeData) {
					if (log != null && log.isOr==0 && log.objectType.equals("0")
							&& StringUtil.isNullOrEmpty(log.endTime)
							&& log.aCustomer.customerId == orderDTO.customer.customerId
							&& orderDTO.orderInfo.synState == 0) {
						changeState = 1;
					}
				} else {
					changeState = 0;
				}
			}
			isChange = changeState;

			boolean isCheckList = true;
			// With no buy rows, the result is forced to 0 when there are no promotion rows or any
			// has programeType 0. The state is kept only when every promotion row has another
			// program type.
			if (orderDTO.listBuyOrders.size() == 0) {
				boolean isCheckListPromotion = true;
				if (orderDTO.listPromotionOrders.size() != 0) {
					isCheckListPromotion = false;
					for (OrderDetailViewDTO detailViewDTO : orderDTO.listPromotionOrders) {
						if (detailViewDTO.orderDetailDTO.programeType == 0) {
							isCheckListPromotion = true;
							break;
						}
					}
				}
				isCheckList = (!isCheckListPromotion);
			}
			if (!isCheckList) {
				isChange = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChange;
	}

	private void showPopupSelectPromotionProduct(){
		try {
			// The dialog and its views are built once and reused. Later calls only refresh the
			// header and rows.
			if (alertSelectPromotionProduct == null) {
				AlertDialog.Builder builder;
				// State 5 builds with the supervisor activity, and all other states use the sales
				// person activity. The same rule is repeated for the inflater and the rows.
				if(stateOrder == 5){
					builder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
				} else {
					builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
				}

				LayoutInflater inflater;
				if(stateOrder == 5){
					inflater = parentSup.getLayoutInflater();
				} else {
					inflater = parent.getLayoutInflater();
				}
				View viewlayout = inflater.inflate(R.layout.layout_select_product_promotion_view, null);
				tbProductPromotionList = (DMSTableView) viewlayout.findViewById(R.id.tbProductPromotionList);
				tbProductPromotionList.setListener(this);

				tvCTKMCode = (TextView) viewlayout.findViewById(R.id.tvCTKMCode);
				tvCTKMName = (TextView) viewlayout.findViewById(R.id.tvCTKMName);

				btClosePopupPrograme = (Button) viewlayout.findViewById(R.id.btClosePopupPrograme);
				btClosePopupPrograme.setOnClickListener(this);

				if(stateOrder == 5){
					initHeaderTable(tbProductPromotionList, new SelectPromotionProductRow(parentSup, tbProductPromotionList));
				} else {
					initHeaderTable(tbProductPromotionList, new SelectPromotionProductRow(parent, tbProductPromotionList));
				}
				tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
				tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
				builder.setView(viewlayout);
				alertSelectPromotionProduct = builder.create();

				Window window = alertSelectPromotionProduct.getWindow();

				// A fully transparent window background lets the layout draw its own frame. The
				// height is fixed at 600dp.
				window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
				window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, GlobalUtil.dip2Pixel(600));
				window.setGravity(Gravity.CENTER);
			}
			tvCTKMCode.setText(productSelected.orderDetailDTO.programeCode);
			tvCTKMName.setText(productSelected.orderDetailDTO.programeName);
			tbProductPromotionList.clearAllData();
			if (listProductChange.size() > 0) {
				// Row numbers and tags are 1-based.
				int i = 1;
				for (OrderDetailViewDTO item : listProductChange) {
					calculateTotalQuantityUsingPopupSelectPromotion(item);
					item.getQuantityReceived((orderDTO.productQuantityReceivedList));
					SelectPromotionProductRow row;
					if(stateOrder == 5){
						row = new SelectPromotionProductRow(parentSup, tbProductPromotionList);
					} else {
						row = new SelectPromotionProductRow(parent, tbProductPromotionList);
					}
					row.setClickable(true);
					row.setTag(i);
					row.renderLayout(i, item);
					// The current selection is matched by product code, so equal codes are all
					// highlighted.
					if (productSelected.productCode.equals(item.productCode)) {
						row.updateLayoutSelected();
					}
					row.setListener(this);
					tbProductPromotionList.addRow(row);
					i++;
				}
			} else{
				tbProductPromotionList.showNoContentRow();
			}
			// Showing the dialog only when it is hidden avoids reopening it when it is already
			// visible.
			if (!alertSelectPromotionProduct.isShowing()) {
				alertSelectPromotionProduct.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
