package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Order entry screen. It runs inside either a SupervisorActivity (parentSup, when stateOrder is 5)
 * or a SalesPersonActivity (parent, in every other state), so each dialog, keyboard or picker call
 * picks its host by stateOrder.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	private DMSTableView tbProducts;
	private CheckBox cbOrder;
	private TextView tvTotalAmountVansales;
	VNMEditTextClearable etThanhToan, etChietKhau;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	HashMap<Integer, Integer> realOrderMap;
	/**
	 * Maps productId to the quantity held before the change-number popup opened. Closing that
	 * popup restores these quantities.
	 */
	HashMap<Integer, Integer> oldRealOrderMap;
	Button btClose;
	private AlertDialog alertProductDetail;
	private AlertDialog alertRemindDialog = null;
	private TextView tvDeliveryDate;
	private TextView tvDeliveryTime;
	Button btPaidDebt;
	private LinearLayout llOrderPresale;

	private String displayLevelName;
	private String displayName;

	private boolean isDel = false;
	private CheckBox cbKeyShop;

	private boolean isClickingPromotionOrder = false;
	private boolean isWrongPromotionOrder = false;
	private Button btAddBill;
	private Button btSave;
	private Button btSaveAndSend;
	private Button btnCalPromotion;
	private boolean isCalPromotion = false;
	private Button btnChoseKM;
	private Button btnOrderAgain;
	private Button btnCalViewDisplay;
	private Button btnCalRegisDisplay;
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
	private AlertDialog alertSelectPromotionProduct;
	private Button btClosePopupPrograme;
	private AlertDialog alertChangeNumPromotionProduct;
	private Button btClosePopupProgrameChangeNum;
	private Button btOKPopupProgrameChangeNum;
	private boolean isFirst = true;
	private boolean isShowPrice;
	private int orderType;
	private LinearLayout llTT;
	private boolean showPopupChooseProduct = true;
	private TextView tvMessageCheckQuantityReceive;
	/**
	 * Set from SystemClock.elapsedRealtime(), which keeps counting even if the wall clock is
	 * changed.
	 */
	private long lastClickSaveOrderTime = 0;
	private long lastClickPromotionTime = 0;
	private PromoComboListCustomTask mPromoComboListCustomTask;
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	private int stateOrder = 0;
	double chietKhau = 0.0;
	double thanhToan = 0.0;

	@Override
	public void onClick(View v) {
		// Any exception thrown while handling a click is only printed, and the click does nothing
		// further.
		try {
			if (v == btAddBill) {
				isFirst = false;
				if (this.stateOrder == 5) {
					GlobalUtil.forceHideKeyboard(parentSup);
				} else {
					GlobalUtil.forceHideKeyboard(parent);
				}
				// Products can be added only in order states 0, 3 or 4, or when approved is -1.
				if (orderDTO != null && orderDTO.orderInfo != null
						&& (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4
								|| orderDTO.orderInfo.approved == -1)) {
					gotoFindProductAddToListOrder();
				}
			} else if (v == btnChoseKM) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
				mPromoComboListCustomTask = new PromoComboListCustomTask(this,
						GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
						orderDTO.customer.customerId, 0L);
				mPromoComboListCustomTask.execute((Void) null);
			} else if (v == btSave || v == btSaveAndSend) {
				// Records the press time before any check, so presses that end at a warning dialog
				// are stamped too.
				lastClickSaveOrderTime = SystemClock.elapsedRealtime();
				// kiem tra xem so luong nhan thuc te cua cac sp khuyen mai co vuot qua so luong
				// khuyen mai hay khong
				try{
					// If the missing-quantity check throws, the error is logged and saving goes on
					// with the checks below.
					orderDTO.checkQuantityReceivedFull();
					if(orderDTO.mapQuantityReceiveMissing.size() > 0){
						String s = orderDTO.generateQuantityReceiveMissingMessage();
						// The warning stops the save only when its text differs from the message
						// already on screen. A press made while the same message is showing goes
						// on to the next checks. The text is compared before the recalculation
						// hint is appended.
						if(!s.equals(tvMessageCheckQuantityReceive.getText())){
							s += StringUtil.getString(R.string.TEXT_RECALCULATE_PROMOTION);
							if (this.stateOrder == 5) {
								GlobalUtil.showDialogConfirm(parentSup, s, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
							} else {
								GlobalUtil.showDialogConfirm(parent, s, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
							}
							return;
						}
					}
				} catch (Exception e) {
					MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
				}

				// Both promotion problem lists are built up front, even when the stock check below
				// takes priority.
				String listPromotionHasProblem = orderDTO.hasProgramePromotionManual();
				String listPromotionHasProblem2 = orderDTO.hasPromotionProductChangeQuantity();
				// The stock and cancel, change or return checks apply only when orderType is 1.
				// For orderType 0 the flow starts at the changed-quantity promotion check.
				if (orderType == 1 && !orderDTO.checkStockTotalSuccess()) {
					// kiem tra co san pham khong du ton kho khong
					Collection<OrderDetailViewDTO> lackRemainProduct = orderDTO.listLackRemainProduct.values();
					ArrayList<String> productCodeList = new ArrayList<String>();
					for (OrderDetailViewDTO pro : lackRemainProduct) {
						productCodeList.add(pro.productCode);
					}
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", productCodeList)),
								StringUtil.getString(R.string.TEXT_AGREE), 14, StringUtil.getString(R.string.TEXT_DENY), 15, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", productCodeList)),
								StringUtil.getString(R.string.TEXT_AGREE), 14, StringUtil.getString(R.string.TEXT_DENY), 15, null);
					}
					isClickingPromotionOrder = false;
					// kiem tra chuong trinh gian tra, huy
				} else if (orderType == 1 && orderDTO.hasProgramePromotionCancelChangeReturn()) {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(parentSup, StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
								StringUtil.getString(R.string.TEXT_AGREE), null, true);
					} else {
						GlobalUtil.showDialogConfirm(parent, StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
								StringUtil.getString(R.string.TEXT_AGREE), null, true);
					}
					isClickingPromotionOrder = false;
					//kiem tra chuong trinh thay doi so luong
				} else if (!StringUtil.isNullOrEmpty(listPromotionHasProblem2)) {
					Dialog d = GlobalUtil.showDialogConfirmGetDialog(this, "",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, listPromotionHasProblem2),
							StringUtil.getString(R.string.TEXT_AGREE), 36,
							StringUtil.getString(R.string.TEXT_DENY), 37, null);
					if (d != null) {
						// Dismissing the dialog in any way releases isClickingPromotionOrder.
						d.setOnDismissListener(dismissDialogPromotionListener);
					}
				} else if (!StringUtil.isNullOrEmpty(listPromotionHasProblem)) {
					Dialog d = GlobalUtil.showDialogConfirmGetDialog(this, "",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, listPromotionHasProblem),
							StringUtil.getString(R.string.TEXT_AGREE), 34,
							StringUtil.getString(R.string.TEXT_DENY), 35, null);
					if (d != null) {
						d.setOnDismissListener(dismissDialogPromotionListener);
					}
				} else {
					getListPromotionProductMissingPrice();
					processSaveOrder();
				}
			} else if (v == btnCalPromotion) {
				isCalPromotion = true;
				lastClickPromotionTime = SystemClock.elapsedRealtime();
				ArrayList<OrderDetailViewDTO> promotionList = new ArrayList<OrderDetailViewDTO>();
				// Drops promotion rows of program types 1 to 5 whose quantity is 0 before
				// recalculating, so they are not carried into the new result.
				for (OrderDetailViewDTO promotion : orderDTO.listPromotionOrders) {
					if ((promotion.orderDetailDTO.programeType == 1 || promotion.orderDetailDTO.programeType == 2
							|| promotion.orderDetailDTO.programeType == 4 || promotion.orderDetailDTO.programeType == 3
							|| promotion.orderDetailDTO.programeType == 5) && promotion.orderDetailDTO.quantity == 0) {
						promotionList.add(promotion);
					}
				}
				orderDTO.listPromotionOrders.removeAll(promotionList);

				btSaveAndSend.setVisibility(View.VISIBLE);
				llTT.setVisibility(View.VISIBLE);
				processCalPromotion();
				// After recalculation realOrderMap is null. Toggling cbOrder instead leaves it as
				// an empty map.
				realOrderMap = null;
				// khi tinh khuyen mai thi enable nut dang ky trung bay
				if (!displayLevelName.equals("") && !displayName.equals("")) {
					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1f);
				} else {
					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1f);
				}
			} else if (v == tvDeliveryDate) {
				if (this.stateOrder == 5) {
					parentSup.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
				} else {
					parent.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
				}
			} else if (v == tvDeliveryTime) {
				if (this.stateOrder == 5) {
					parentSup.showTimePickerDialog(this);
				} else {
					parent.showTimePickerDialog(this);
				}
			} else if (v.getId() == R.id.btClose) {
				alertRemindDialog.dismiss();
				if (isWrongPromotionOrder) {
					if (this.stateOrder == 5) {
						GlobalUtil.popBackStack(parentSup);
					} else {
						GlobalUtil.popBackStack(parent);
					}
				} else {
					handleAfterCreateOrder(orderDTO.customer.getCustomerId());
				}
			} else if (v == btClosePopupPrograme) {
				if (alertSelectPromotionProduct.isShowing()) {
					alertSelectPromotionProduct.dismiss();
				}
			} else if (v == btClosePopupProgrameChangeNum) {
				if (alertChangeNumPromotionProduct.isShowing()) {
					if (this.stateOrder == 5) {
						parentSup.hideKeyboardCustom();
					} else {
						parent.hideKeyboardCustom();
					}
					alertChangeNumPromotionProduct.dismiss();
				}
				// Only products with an entry in oldRealOrderMap get their quantity back. Stock is
				// rechecked afterwards because quantities may have changed.
				for (OrderDetailViewDTO od : listProductChange) {
					if (oldRealOrderMap.containsKey(od.orderDetailDTO.productId)) {
						int tmp = oldRealOrderMap.get(od.orderDetailDTO.productId);
						od.orderDetailDTO.quantity = tmp;
					}
				}

				// Runs whether or not the popup was showing.
				orderDTO.checkStockTotal();
			} else if (v == btOKPopupProgrameChangeNum) {
				if (alertChangeNumPromotionProduct.isShowing()) {
					if (this.stateOrder == 5) {
						parentSup.hideKeyboardCustom();
					} else {
						parent.hideKeyboardCustom();
					}
					alertChangeNumPromotionProduct.dismiss();
				}
				processChooseNewPromotion();
			} else if (v == cbOrder) {
				boolean isAccept = true;
				if (cbOrder.isChecked()) {
					PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
					PriUtils.getInstance().setStatus(btSave, 1);
					llOrderPresale.setVisibility(View.VISIBLE);
					orderType = 0;

				} else {
					// Leaving cbOrder unchecked needs checkLockDateValsale to pass. Otherwise the
					// box is checked again, orderType keeps its value and no recalculation runs.
					if (!checkLockDateValsale()) {
						if (this.stateOrder == 5) {
							GlobalUtil.showDialogConfirm(parentSup, StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE), "OK", null, true);
						} else {
							GlobalUtil.showDialogConfirm(parent, StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE), "OK", null, true);
						}
						isAccept = false;
						cbOrder.setChecked(true);
					} else {
						if (isShowPrice) {
							PriUtils.getInstance().setStatus(tvTotalAmountVansales, 2);
						}
						PriUtils.getInstance().setStatus(btSave, 2);
						llOrderPresale.setVisibility(View.GONE);
						orderType = 1;
					}
				}
				if (isAccept) {
					// Hides the choose-product error for this one recalculation.
					// processCalPromotion sets the flag back to true when it finishes normally.
					showPopupChooseProduct = false;
					processCalPromotion();
					realOrderMap = new HashMap<>();
				}
			} else if (v == btClose) {
				if (alertProductDetail != null) {
					alertProductDetail.dismiss();
				}
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			} else if (v == btPaidDebt) {
				// Both fields are formatted and calRemain runs before chietKhau and thanhToan are
				// tested. When neither is above zero, a validation message is shown in place of
				// the payment confirmation.
				formatSetextPayment(etThanhToan);
				formatSetextPayment(etChietKhau);
				calRemain();
				if (chietKhau <= 0 && thanhToan <= 0) {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
								StringUtil.getString(R.string.TEXT_AGREE), 25, null, true);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
								StringUtil.getString(R.string.TEXT_AGREE), 25, null, true);
					}
				} else {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM), StringUtil.getString(R.string.TEXT_AGREE),
								23, StringUtil.getString(R.string.TEXT_DENY), 24, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM), StringUtil.getString(R.string.TEXT_AGREE),
								23, StringUtil.getString(R.string.TEXT_DENY), 24, null);
					}
				}

			} else if (v == etChietKhau || v == etThanhToan) {
				// Either payment field sends the same event with etChietKhau as the source.
				onEvent(447, etChietKhau, null);
			} else if (v == cbKeyShop) {
				orderDTO.isKeyShop = cbKeyShop.isChecked();
				processCalPromotion();
				realOrderMap = null;

			} else if (v == btnOrderAgain) {
				setVisibleButtonOrderAgain();
			} else if (v == btnCalViewDisplay) {
				showDialogListDisplay();
			} else if (v == btnCalRegisDisplay) {
				isDel = false;
				showDialogFilter();
			} else {
				super.onClick(v);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the in-progress promotion flag whenever a promotion confirmation dialog closes.
	 */
	private DialogInterface.OnDismissListener dismissDialogPromotionListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			isClickingPromotionOrder = false;
		}
	};

	/**
	 *
	 * Xu ly tinh toan khuyen mai
	 *
	 */
	private void processCalPromotion() {
		try {
			// Applies the focused row's pending quantity first, so the calculation sees it.
			changeQuantityProductByConfig();
			if (this.stateOrder == 5) {
				GlobalUtil.forceHideKeyboard(parentSup);
			} else {
				GlobalUtil.forceHideKeyboard(parent);
			}
			btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE_SEND));

			// Clears results left from the previous calculation. listPromotionOrders is not
			// cleared here, only filtered below.
			resetValueBeforeCalculatePromotion();

			orderDTO.isCalculatePromotion = true;
			// With no purchased products, program type 0 promotion rows are removed. If no
			// promotion rows remain, an error is shown (unless suppressed) and the calculation
			// stops.
			if (orderDTO.listBuyOrders.size() == 0) {
				ArrayList<OrderDetailViewDTO> promotionList = new ArrayList<OrderDetailViewDTO>();
				for (OrderDetailViewDTO promotion : orderDTO.listPromotionOrders) {
					if (promotion.orderDetailDTO.programeType == 0) {
						promotionList.add(promotion);
					}
				}
				orderDTO.listPromotionOrders.removeAll(promotionList);
				boolean isEmpty = false;
				if (orderDTO.listPromotionOrders.size() == 0) {
					isEmpty = true;
				}
				if (isEmpty) {
					if (showPopupChooseProduct) {
						if (this.stateOrder == 5) {
							parentSup.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
						} else {
							parent.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
						}
					}
					isClickingPromotionOrder = false;
				} else {
					recalculateAmountOrder();
					calPromotion();
					enableButtonSave(true);
					// Save is enabled and stateSaveAndSend is set only on the path with no
					// purchased products. The path below leaves both unchanged.
					GlobalInfo.getInstance().stateSaveAndSend = true;
				}
			} else {
				int errorCode = validateOrder();
				// validateOrder returns -1 when the order is valid. Any other code stops the
				// calculation and releases the click flag.
				if (errorCode == -1) {
					recalculateAmountOrder();
					calPromotion();
				} else {
					isClickingPromotionOrder = false;
				}
			}
			// Not reached if an exception is thrown above, so a suppressed popup stays suppressed
			// in that case.
			showPopupChooseProduct = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * thay doi so luong neu mac dinh config khong co loi.
	 *
	 * */
	private void changeQuantityProductByConfig() {
		try {
			// Row i of tbProducts is taken to match listBuyOrders item i. A missing row is
			// skipped.
			int n = orderDTO.listBuyOrders.size();
			for (int i = 0; i < n; i++) {
				OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(i);
				// Only the row whose quantity field is focused and enabled is adjusted.
				if (row != null && row.etRealOrder.isFocused() && row.etRealOrder.isEnabled()) {
					row.changeQuantityProductByConfig();
				}
			}
		} catch (Exception e) {
			try {
				MyLog.e("changeQuantityProductByConfig", e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reset lai gia tri produc khi tinh toan khuyen mai
	 *
	 */
	public void resetValueBeforeCalculatePromotion() {
		try {
			// Every list cleared here is rebuilt by the next promotion calculation. A list left
			// uncleared would mix the old results with the new ones.
			orderDTO.listPromotionChange.clear();
			orderDTO.productQuantityReceivedList.clear();
			orderDTO.orderQuantityReceivedList.clear();
			orderDTO.listPromotionOrder.clear(); // xoa promotion of order
			orderDTO.listPromotionAccumulation.clear(); // xoa promotion of
			// cumulation
			orderDTO.listPromotionAccumulationTemp.clear(); // xoa promotion of
			// cumulation
			orderDTO.listPromotionNewOpen.clear();
			orderDTO.listLackRemainAccumulationProduct.clear();
			orderDTO.listPromotionKeyShop.clear();
			orderDTO.listPromotionOrdersMoney.clear();
			orderDTO.listPromotionNewOpenMoney.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
