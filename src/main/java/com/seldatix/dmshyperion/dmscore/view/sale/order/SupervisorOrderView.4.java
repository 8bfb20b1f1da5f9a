package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SupervisorOrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener,
		 VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	public OrderViewDTO orderDTO = new OrderViewDTO();

	private boolean isShowPrice;

	private Button btSave;
	private Button btSaveAndSend;
	Button btClose;
	private Button btAddBill;
	private Button btnCalPromotion;

	private Button btClosePopupPrograme;
	private Button btOKPopupProgrameChangeNum;
	private CheckBox cbKeyShop;

	PopupWindow popupWindow;

	private Button btClosePopupProgrameChangeNum;

	SupervisorActivity parent;
	private AlertDialog alertSelectPromotionProduct;
	private AlertDialog alertChangeNumPromotionProduct;
	private AlertDialog alertRemindDialog = null;
	Button btPaidDebt;
	private Button btnCalRegisDisplay;
	private Button btnCalDelDisplay;

	private boolean isWrongPromotionOrder = false;
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
	/**
	 * Maps a product id to the quantity it had before promotion quantities were edited. It is used
	 * to restore quantities when the change popup is closed.
	 */
	HashMap<Integer, Integer> oldRealOrderMap;
	HashMap<Integer, Integer> realOrderMap;

	LinearLayout linearLayout;
	private LinearLayout layoutParent;
	private AlertDialog alertProductDetail;
	private String[] mArrayListDisplayName;
	private int indexListDisplayName = 0;
	private String displayName;
	private String displayLevelName;
	private Spinner spBrandDisplay;

	private CheckBox cbOrder;
	private LinearLayout llOrderPresale;
	private TextView tvTotalAmountVansales;
	private int orderType;

	private boolean showPopupChooseProduct = true;

	private TextView tvDeliveryDate;
	private TextView tvDeliveryTime;

	VNMEditTextClearable etChietKhau;
	VNMEditTextClearable etThanhToan;
	double chietKhau = 0.0;
	double thanhToan = 0.0;

	@Override
	public void onClick(View v) {
		// Products can be added only when stateOrder is 0 or 3, or when the order's approved value
		// is -1.
		if(v == btAddBill){
			GlobalUtil.forceHideKeyboard(parent);
			if (orderDTO != null && orderDTO.orderInfo != null
					&& (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3 || orderDTO.orderInfo.approved == -1)) {
				gotoFindProductAddToListOrder();
			}

		}
		else if (v == btSaveAndSend
				|| v == btSave) {
			// When the distance check fails, saving stops here and the dialog names the customer
			// from the visit action log, so that log must be present during a visit.
			if (!checkDistance()) {
						ActionLogDTO al2 = GlobalInfo.getInstance()
								.getProfile().getActionLogVisitCustomer();
						String msg = StringUtil
				.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1)
								+ " "
								+ al2.aCustomer.customerCode
								+ " - "
								+ al2.aCustomer.customerName
								+ " "
	+ StringUtil.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
						GlobalUtil
								.showDialogConfirm(
										parent,
										msg,
										StringUtil
												.getString(R.string.TEXT_BUTTON_CLOSE),
										null, false);
			} else {
				// Both strings are built before the checks, and a changed-quantity warning takes
				// precedence over a manual-promotion warning.
				String productPromotionHasQuantityManualStr = orderDTO.hasProgramePromotionManual();
				String productPromotionHasQuantityChangeStr = orderDTO.hasPromotionProductChangeQuantity();
				// canh bao vuot ton kho
				if (orderType == 1 && !orderDTO.checkStockTotalSuccess()) {
					Collection<OrderDetailViewDTO> lackProductList = orderDTO.listLackRemainProduct.values();
					ArrayList<String> lackProductListStr = new ArrayList<String>();
					for (OrderDetailViewDTO detailViewDto : lackProductList) {
						lackProductListStr.add(detailViewDto.productCode);
					}

					GlobalUtil.showDialogConfirm(
							this,
							parent,
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", lackProductListStr)),
							StringUtil.getString(R.string.TEXT_AGREE),
							14,
							StringUtil.getString(R.string.TEXT_DENY),
							15, null);

				} else if (orderType == 1 && orderDTO.hasProgramePromotionCancelChangeReturn()) {
					// No listener is passed, so this branch ends without going on to save.
					GlobalUtil.showDialogConfirm(
							parent,
							StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
							StringUtil.getString(R.string.TEXT_AGREE), null, true);
				} else if (!StringUtil.isNullOrEmpty(productPromotionHasQuantityChangeStr)) {
					GlobalUtil.showDialogConfirm(
							this,
							"",
							StringUtil.getStringAndReplace(R.string.
									TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, productPromotionHasQuantityChangeStr),
									StringUtil.getString(R.string.TEXT_AGREE),
									36,
									StringUtil.getString(R.string.TEXT_DENY),
									37, null);
				} else if (!StringUtil.isNullOrEmpty(productPromotionHasQuantityManualStr)) {
					GlobalUtil.showDialogConfirm(
							this,
							"",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, productPromotionHasQuantityManualStr),
							StringUtil.getString(R.string.TEXT_AGREE),
							34,
							StringUtil.getString(R.string.TEXT_DENY),
							35, null);
				}else{
					String listPromotionProductMissingPrice = getListPromotionProductMissingPrice();
					if (!StringUtil.isNullOrEmpty(listPromotionProductMissingPrice)) {
						GlobalUtil.showDialogConfirm(
								this,
								"",
								StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, listPromotionProductMissingPrice),
								StringUtil.getString(R.string.TEXT_AGREE),
								44,
								StringUtil.getString(R.string.TEXT_DENY),
								45, null);
					}else {
						processSaveOrder();
					}
				}
			}
		} else if (v == btnCalPromotion) {
			// Tinh toan lai CTKM
			processCalPromotion();
			// Promotions were just recalculated, so realOrderMap is dropped. The order-type switch
			// below leaves an empty map instead of null.
			realOrderMap = null;
			// Both branches leave the two display buttons enabled and fully opaque.
			if(!displayLevelName.equals("") && !displayName.equals("")){
				btnCalRegisDisplay.setEnabled(true);
				btnCalRegisDisplay.setAlpha(1);

				btnCalDelDisplay.setAlpha(1);
				btnCalDelDisplay.setEnabled(true);
			}else{
					btnCalDelDisplay.setAlpha(1);
					btnCalDelDisplay.setEnabled(true);

					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1);
			}
        }else if (v == tvDeliveryDate) {
            parent.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
        }
        else if (v == tvDeliveryTime) {
            parent.showTimePickerDialog(this);
        }else if (v.getId() == R.id.btClose) {
			if (alertRemindDialog != null) {
				alertRemindDialog.dismiss();
			}
			if (isWrongPromotionOrder) {
				GlobalUtil.popBackStack(parent);
			} else {
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			}
		} else if (v == btClosePopupPrograme) {
			if (alertSelectPromotionProduct.isShowing()) {
				alertSelectPromotionProduct.dismiss();
			}
		} else if (v == btClosePopupProgrameChangeNum) {
			if (alertChangeNumPromotionProduct.isShowing()) {
				parent.hideKeyboardCustom();
				alertChangeNumPromotionProduct.dismiss();
			}
			// restore the previous quantities of the changed products
			for (OrderDetailViewDTO dto : listProductChange) {
				if (oldRealOrderMap.containsKey(dto.orderDetailDTO.productId)) {
					int oldRealQuantity = oldRealOrderMap.get(dto.orderDetailDTO.productId);
					dto.orderDetailDTO.quantity = oldRealQuantity;
				}
			}
			// The stock check is redone after the restore so that it reflects the restored
			// quantities.
			orderDTO.checkStockTotal();
		} else if (v == btOKPopupProgrameChangeNum) {
			if (alertChangeNumPromotionProduct.isShowing()) {
				parent.hideKeyboardCustom();
				alertChangeNumPromotionProduct.dismiss();
			}
			processChooseNewPromotion();
		} else if (v == cbOrder) {
			// Checked means orderType 0, with the presale block visible. Unchecked means orderType
			// 1, but only if the lock-date check passes. Otherwise the box is checked again and
			// nothing is recalculated.
			boolean isRecalculate = true;
			if (cbOrder.isChecked()) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
				PriUtils.getInstance().setStatus(btSave, 1);
				llOrderPresale.setVisibility(View.VISIBLE);
				orderType = 0;
			} else {
				if (!checkLockDateValsale()) {
					GlobalUtil
							.showDialogConfirm(
									parent,
									StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE),
									"OK",
									null, true);
					cbOrder.setChecked(true);
					isRecalculate = false;
				} else {
					if (isShowPrice)
						PriUtils.getInstance().setStatus(tvTotalAmountVansales, 2);
					PriUtils.getInstance().setStatus(btSave, 2);
					llOrderPresale.setVisibility(View.GONE);
					orderType = 1;
				}
			}
			if (isRecalculate) {
				// This suppresses the "choose product" error for this one recalculation.
				// processCalPromotion sets the flag back to true when it finishes.
				showPopupChooseProduct = false;
				processCalPromotion();
				realOrderMap = new HashMap<Integer, Integer>();
			}
		} else if (v == btClose) {
			if (alertProductDetail != null) {
				alertProductDetail.dismiss();
			}
			handleAfterCreateOrder(orderDTO.customer.getCustomerId());
		} else if (v == btPaidDebt) {
			// Both fields are formatted and calRemain runs before chietKhau and thanhToan are
			// compared. If neither is above zero, the validation dialog is shown instead of the
			// payment confirmation.
			formatSetextPayment(etThanhToan);
			formatSetextPayment(etChietKhau);
			calRemain();
			if (chietKhau <= 0 && thanhToan <= 0) {
				GlobalUtil.showDialogConfirm(
						this,
						parent,
						StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
						StringUtil.getString(R.string.TEXT_AGREE),
						25, null, true);
			} else {
				GlobalUtil.showDialogConfirm(
						this,
						parent,
						StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM),
						StringUtil.getString(R.string.TEXT_AGREE),
						23,
						StringUtil.getString(R.string.TEXT_DENY),
						24, null);
			}
		} else if (v == etChietKhau || v == etThanhToan) {
			// Clicking either field raises the same event, always with etChietKhau as the source.
			onEvent(447, etChietKhau, null);
		} else if (v == cbKeyShop) {
			orderDTO.isKeyShop = cbKeyShop.isChecked();
			processCalPromotion();
			realOrderMap = null;
		} else if (v == btnCalDelDisplay) {
			GlobalUtil
					.showDialogConfirm(
							this,
							"",
							"Bạn muốn xóa trưng bày đã đăng kí!",
							StringUtil.getString(R.string.TEXT_AGREE),
							49,
							StringUtil.getString(R.string.TEXT_DENY),
							50, null);
		} else if (v == btnCalRegisDisplay) {
			showDialogFilter();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The popup is 100 px narrower and 200 px shorter than the screen. On a 1080x1920 display it
	 * is 980x1720.
	 */
	private void showDialogFilter() {
		View popupView = parent.getLayoutInflater().inflate(R.layout.dialog_register_display, null);
		popupView.setBackgroundResource(R.color.GREY);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int high = size.y;
		popupWindow = new PopupWindow(popupView, width - 100, high - 200, true);
		linearLayout = (LinearLayout) popupView.findViewById(R.id.popupFilter);
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		linearLayout.addView(layout);
		// spBrandDisplay is used right after this call, so it has to be assigned by this point.
		initPopup(popupView);

		SpinnerAdapter dataAdapterDisplay = new SpinnerAdapter(
				parent, R.layout.simple_spinner_item, mArrayListDisplayName);
		spBrandDisplay.setAdapter(dataAdapterDisplay);
		spBrandDisplay.setSelection(indexListDisplayName);
		Button btSuccess = (Button) popupView.findViewById(R.id.btnSuccess);
		// set event for custom view
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the registration is read.
				popupWindow.dismiss();
				getRegisterDiplay();
			}
		};
		btSuccess.setOnClickListener(clickListener);
		popupWindow.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Promotion results are cleared first. Without bought products, type 0 promotion lines are
	 * removed. If nothing remains, the error appears only when showPopupChooseProduct is set, and
	 * otherwise the order is recalculated and saving is enabled. With bought products,
	 * recalculation happens only when validateOrder returns -1.
	 */
	private void processCalPromotion() {
		GlobalUtil.forceHideKeyboard(parent);
		btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE_SEND));
		resetValueBeforeCalculatePromotion();
		orderDTO.isCalculatePromotion = true;
		if (orderDTO.listBuyOrders.size() == 0) {
			ArrayList<OrderDetailViewDTO> listPromotionTemp = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
				if (dto.orderDetailDTO.programeType == 0) {
					listPromotionTemp.add(dto);
				}
			}
			orderDTO.listPromotionOrders.removeAll(listPromotionTemp);
			if (orderDTO.listPromotionOrders.size() == 0) {
				if (showPopupChooseProduct) {
					parent.showDialog(StringUtil
							.getString(R.string.ERROR_CHOOSE_PRODUCT));
				}

			} else {
				recalculateAmountOrder();
				calPromotion();
				enableButtonSave(true);
			}
		} else {
			if (validateOrder() == -1) {
				recalculateAmountOrder();
				calPromotion();
			}
		}
		showPopupChooseProduct = true;
	}

	/**
	 * Clears every derived promotion list so that each calculation starts from empty results.
	 */
	public void resetValueBeforeCalculatePromotion() {
		this.orderDTO.listPromotionChange.clear();
		this.orderDTO.productQuantityReceivedList.clear();
		this.orderDTO.orderQuantityReceivedList.clear();
		this.orderDTO.listPromotionOrder.clear();
		this.orderDTO.listPromotionAccumulation.clear();
		this.orderDTO.listPromotionAccumulationTemp.clear();
		this.orderDTO.listPromotionNewOpen.clear();
        this.orderDTO.listLackRemainAccumulationProduct.clear();
	}

	/**
	 * The order cannot be saved when there are no bought products and the promotion list is empty
	 * or holds a type 0 line, when the total is negative, or, with prices shown, when a quantity
	 * has no price. A presale order (orderType 0) also needs a valid delivery date.
	 */
	private void processSaveOrder() {
		boolean canSave = true;
		String customerName;

		if (orderDTO.listBuyOrders.size() == 0) {
			// no buy product: an empty promotion list or one holding a type 0 product cannot be saved
			boolean isNoneChooseProduct = true;
			if (orderDTO.listPromotionOrders.size() != 0) {
				isNoneChooseProduct = false;
				for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
					if (dto.orderDetailDTO.programeType == 0) {
						isNoneChooseProduct = true;
						break;
					}
				}
			}
			if (isNoneChooseProduct) {
				parent.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
				canSave = false;
			} else {
				canSave = true;
			}
		} else {
			canSave = true;
		}
		if (canSave) {
			if (orderDTO.orderInfo.getTotal() < 0) {
				if (isShowPrice) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
				} else {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
				}
				canSave = false;
			} else {
				if (isShowPrice) {
					boolean check = true;
					boolean isFirstError = true;
					String listStockError = "";
					// A product is listed when it has a retail quantity without a retail price, or
					// a package quantity without a package price. Entries are joined as "A1 -
					// Milk, B2 - Tea".
					for (OrderDetailViewDTO dto : orderDTO.listBuyOrders) {
						if ((dto.orderDetailDTO.quantityRetail > 0 && dto.orderDetailDTO.isPriceNull)
								|| (dto.orderDetailDTO.quantityPackage > 0 && dto.orderDetailDTO.isPackagePriceNull)) {
							listStockError += (isFirstError ? "" : ", ")
									+ dto.productCode + " - "
									+ dto.productName;
							check = false;
							isFirstError = false;
						}
					}
					if (!check) {
						parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_PRICE_ORDER, listStockError));
						canSave = false;
					}
				}
			}
		}
		if (canSave) {
			if (orderType == 0 && !validateDeliveryDate()) {
				if (parent != null) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
				}
			} else {
				if (orderType == 1) {
					// kiem tra han muc cong no
					String message = null;
					// A maxDebitAmount of -1 counts as having no amount limit. The date limit
					// counts only when maxDebitDate is not empty.
					if (orderDTO.customer.applyDebitLimited == 1) {
						int numberDay = 0;
						try {
							// numberDay stays 0 when maxDebitDate is not an integer. Only the
							// date-only message uses numberDay; the combined message inserts the
							// raw string.
							numberDay = Integer.parseInt(orderDTO.customer.maxDebitDate);
						} catch (Exception ex) {
						}
						if (orderDTO.customer.maxDebitAmount != -1 && !StringUtil.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							message = StringUtil.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM).replace("xxx", StringUtil.formatNumber(orderDTO.customer.
									maxDebitAmount)).replace("yyy", "" + orderDTO.customer.maxDebitDate);
						} else if (orderDTO.customer.maxDebitAmount != -1) {
							message = StringUtil.getStringAndReplace(R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM, StringUtil.formatNumber(orderDTO.customer.maxDebitAmount));
						} else if (!StringUtil.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							message = StringUtil.getStringAndReplace(R.string.TEXT_MAX_DEBIT_DATE_CONFIRM, "" + numberDay);
						}
					}
					// The debit-limit confirmation takes the place of the plain save confirmation
					// and uses the same button codes, 6 and 7.
					if (!StringUtil.isNullOrEmpty(message)) {
						GlobalUtil.showDialogConfirm(this, parent, message, StringUtil.getString(R.string.TEXT_AGREE), 6, StringUtil.getString(R.string.TEXT_DENY), 7, null);
						return;
					}
				}
				if (canSave) {
					customerName = "";
					if (orderDTO.customer != null
							&& !StringUtil.isNullOrEmpty(orderDTO.customer
							.getCustomerName())) {
						customerName = orderDTO.customer.getCustomerName().trim();
					}
					GlobalUtil
							.showDialogConfirm(
									this,
									parent,
									StringUtil
											.getStringAndReplace(
													R.string.TEXT_CONFIRM_SAVE_ORDER,
													customerName),
									StringUtil
											.getString(R.string.TEXT_AGREE),
									6,
									StringUtil
											.getString(R.string.TEXT_DENY),
									7,
									null);
				}
			}
		}
	}

	/**
	 * The action log is updated only while the visit is still open, meaning isOr is 1 and there is
	 * no end time.
	 */
	private void handleAgreeBack() {
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (actionLog != null && actionLog.isOr == 1 && StringUtil.isNullOrEmpty(actionLog.endTime)) {
			parent.requestUpdateActionLog("0", "0", null, this);
		}
		// The remain-product screen is notified before the back stack is popped. When neither flag
		// is set, the view stays where it is.
		if (orderDTO.isBackToRemainOrder) {
			RemainProductView fragment = (RemainProductView) findFragmentByTag(GlobalUtil.getTag(RemainProductView.class));
			if (fragment != null) {
				fragment.receiveBroadcast(141, null);
			}
			GlobalUtil.popBackStack(parent);
		} else if (orderDTO.isChangeData) {
			GlobalUtil.popBackStack(parent);
		}
	}

	/**
	 * The status is also stored on orderDTO, so the button state is kept with the order.
	 */
	private void enableButtonSave(boolean status) {
		orderDTO.isEnableButton = status;
		GlobalUtil.setEnableButton(btSave, status);
		GlobalUtil.setEnableButton(btSaveAndSend, status);
	}
}
