package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Order entry screen: it checks an order before saving, shows the confirm dialogs, creates the
 * order and enables or locks the controls. When stateOrder is 5, dialogs go through parentSup
 * (supervisor activity); otherwise they go through parent.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	private EditText tvDescription;
	private TextView tvDeliveryDate, tvDeliveryTime;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	private Button btnCalPromotion, btSaveAndSend, btAddBill, btSave;
	private Spinner spinnerPriority;
	private CheckBox cbOrder, cbKeyShop;
	private boolean isShowPrice;
	/**
	 * Holds the delivery date and time first shown on screen. requestCreateOrder compares the
	 * fields against it to tell whether the user changed them.
	 */
	public OrderViewDTO orderDTO1 = new OrderViewDTO();

	private CreateOrderTask mCreateOrderTask;
	private int orderType;
	private CustomerListItem customerItem;

	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	private boolean isClickingPromotionOrder = false;
	private boolean isCheckStockTotal = true;
	/**
	 * Priority written on orders that are not orderType 0 (see checkOrderBeforeSave).
	 */
	private long PRIORITY_NOW_VALUE = 0;
	private int stateOrder = 0;

	/**
	 * Runs three checks in order and stops at the first failure: lines chosen, manual promotions
	 * filled in, then total and prices. If all pass, it shows a confirm dialog using actions 6
	 * (agree) and 7 (deny).
	 */
	private void processSaveOrder() {
		boolean isSave = true;
		try {
			// With no bought lines, the order still passes if it has promotion lines and none of
			// them has programeType 0. An empty promotion list also fails.
			if (orderDTO.listBuyOrders.size() == 0) {
				boolean isChoosePromotionProductWrong = true;
				if (orderDTO.listPromotionOrders.size() != 0) {
					isChoosePromotionProductWrong = false;
					for (int i = 0, n = orderDTO.listPromotionOrders.size(); i < n; i++) {
						if (orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeType == 0) {
							isChoosePromotionProductWrong = true;
							break;
						}
					}
				}
				if (isChoosePromotionProductWrong) {
					isSave = false;
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_PRODUCT));
					} else {
						parent.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_PRODUCT));
					}
				}				
			}
			if (isSave) {
				StringBuilder mStrBuilPromotionProductForOrderWrong = new StringBuilder();
				boolean isChoosePromotionProductWrong = false;
				boolean isChoosePromotionProductForOrder = false;
				for (int i = 0, n = orderDTO.listPromotionOrders.size(); i < n; i++) {
					OrderDetailViewDTO orderDetailViewDTO = orderDTO.listPromotionOrders
							.get(i);
					// kiem tra neu co SP KM hoac CTHT thi bat chon tay
					if (orderDetailViewDTO.orderDetailDTO.programeType == 1
							|| orderDetailViewDTO.orderDetailDTO.programeType == 2
							|| orderDetailViewDTO.orderDetailDTO.programeType == 4
							|| orderDetailViewDTO.orderDetailDTO.programeType == 3
							|| orderDetailViewDTO.orderDetailDTO.programeType == 5) {
						isChoosePromotionProductForOrder = true;
						// neu chua nhap so luong
						if (orderDetailViewDTO.orderDetailDTO.quantity == 0) {
							isChoosePromotionProductWrong = true;
							// them ma KM
							if ((!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode))
								&& mStrBuilPromotionProductForOrderWrong
									.indexOf(orderDetailViewDTO.orderDetailDTO.programeCode) < 0) {
								mStrBuilPromotionProductForOrderWrong
										.append(orderDetailViewDTO.orderDetailDTO.programeCode)
										.append(", ");
							}
						}
					}
				}
				if (isChoosePromotionProductForOrder
						&& isChoosePromotionProductWrong) {
					isSave = false;
					// xoa ký tu cuoi
					if (mStrBuilPromotionProductForOrderWrong.length() > 0)
						mStrBuilPromotionProductForOrderWrong.delete(
								mStrBuilPromotionProductForOrderWrong.length() - 2,
								mStrBuilPromotionProductForOrderWrong.length() - 1);
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_MANUAL_PROMOTION)
								+ " " + mStrBuilPromotionProductForOrderWrong.toString());
					} else {
						parent.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_MANUAL_PROMOTION)
								+ " " + mStrBuilPromotionProductForOrderWrong.toString());
					}
				} else {
					// A negative total blocks saving. The message depends on whether prices are
					// shown.
					if (orderDTO.orderInfo.getTotal() < 0) {
						isSave = false;
						if (isShowPrice) {
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
							} else {
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
							}
						} else {
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
							} else {
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
							}
						}
					} else if (isShowPrice) {
						OrderDetailViewDTO orderDetailDTO;
						boolean isShow = true;
						boolean isFirst = true;
						String productCodeNameList = "";
						for (int i = 0, size = orderDTO.listBuyOrders.size(); i < size; i++) {
							orderDetailDTO = orderDTO.listBuyOrders.get(i);
							// san pham co so luong nhung chua co gia
							if (orderDetailDTO.orderDetailDTO.quantityRetail > 0
									&& orderDetailDTO.orderDetailDTO.isPriceNull
									|| orderDetailDTO.orderDetailDTO.quantityPackage > 0
									&& orderDetailDTO.orderDetailDTO.isPackagePriceNull) {
								productCodeNameList += (!isFirst ? ", " : "")
										+ orderDetailDTO.productCode 
										+ " - " + orderDetailDTO.productName; 
								isFirst = false;
								isShow = false;
							}
						}
						if (!isShow) {
							isSave = false;
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(
														R.string.TEXT_VALIDATE_PRICE_ORDER,
														productCodeNameList));
							} else {
								parent
										.showDialog(StringUtil
												.getString(
														R.string.TEXT_VALIDATE_PRICE_ORDER,
														productCodeNameList));
							}
						}
					}
				}
			}
			if (isSave) {

				// Only orderType 0 carries a delivery date to check.
				if (orderType == 0 && !validateDeliveryDate()) {
					if (parent != null) {
						if (stateOrder == 5) {
							if (parentSup != null)
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
						} else {
							if (parent != null)
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
						}
					}
				} else {
					String str = null;
					// Debit-limit confirmation applies only to orderType 1 customers with
					// applyDebitLimited 1. A maxDebitAmount of -1 means no amount limit.
					if (orderType == 1
							&& orderDTO.customer.applyDebitLimited == 1) {
						int maxDebitDate = 0;
						try {
							maxDebitDate = Integer
									.parseInt(orderDTO.customer.maxDebitDate);
						} catch (Exception e) {
							// ngay no khong hop le thi de 0
						}
						if (orderDTO.customer.maxDebitAmount != -1
								&& !StringUtil
										.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							// "xxx" is replaced by the formatted amount and "yyy" by the raw
							// maxDebitDate text.
							str = StringUtil
									.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM)
									.replace(
											"xxx",
											StringUtil
													.formatNumber(orderDTO.customer.maxDebitAmount))
									.replace("yyy", ""
											+ orderDTO.customer.maxDebitDate);
						} else {
							if (orderDTO.customer.maxDebitAmount != -1) {
								str = StringUtil
										.getStringAndReplace(
												R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM,
												StringUtil
														.formatNumber(orderDTO.customer.maxDebitAmount));
							} else {
								if (!StringUtil
										.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
									str = StringUtil
											.getStringAndReplace(
													R.string.TEXT_MAX_DEBIT_DATE_CONFIRM,
													""
															+ maxDebitDate);
								}
							}
						}
					}
					if (!StringUtil.isNullOrEmpty(str)) {
						Dialog dialog;
						if (stateOrder == 5) {
							dialog = GlobalUtil.showDialogConfirm(OrderView.this,
									parentSup, str, StringUtil
											.getString(R.string.TEXT_AGREE),
									6, StringUtil
											.getString(R.string.TEXT_DENY),
									7, null);
						} else {
							dialog = GlobalUtil.showDialogConfirm(OrderView.this,
									parent, str, StringUtil
											.getString(R.string.TEXT_AGREE),
									6, StringUtil
											.getString(R.string.TEXT_DENY),
									7, null);
						}
						// Dismissing the dialog clears isClickingPromotionOrder.
						if (dialog != null) {
							dialog
									.setOnDismissListener(dismissDialogPromotionListener);
						}
					} else {
						String cusName = "";
						if (orderDTO.customer != null
								&& !StringUtil.isNullOrEmpty(orderDTO.customer
										.getCustomerName())) {
							cusName = orderDTO.customer.getCustomerName()
									.trim();
						}
						Dialog dialog;
						if (stateOrder == 5) {
							dialog = GlobalUtil
									.showDialogConfirm(
											OrderView.this,
											parentSup,
											StringUtil
													.getStringAndReplace(
															R.string.TEXT_CONFIRM_SAVE_ORDER,
															cusName),
											StringUtil
													.getString(R.string.TEXT_AGREE),
											6,
											StringUtil
													.getString(R.string.TEXT_DENY),
											7, null);
						} else {
							dialog = GlobalUtil
									.showDialogConfirm(
											OrderView.this,
											parent,
											StringUtil
													.getStringAndReplace(
															R.string.TEXT_CONFIRM_SAVE_ORDER,
															cusName),
											StringUtil
													.getString(R.string.TEXT_AGREE),
											6,
											StringUtil
													.getString(R.string.TEXT_DENY),
											7, null);
						}
						if (dialog != null) {
							dialog
									.setOnDismissListener(dismissDialogPromotionListener);
						}
					}
				}
			} else {
				// Cleared on a failed check so the next tap runs the checks again.
				isClickingPromotionOrder = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * xử lý khi chấp nhân quay lại màn hình đã lưu đơn hàng
	 */
	private void handleAgreeBack() {
		try {
			ActionLogDTO lastCus = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			// Ends the visit action log only while the last visit is still open (isOr 1 and no
			// endTime).
			if (lastCus != null && lastCus.isOr == 1
					&& StringUtil.isNullOrEmpty(lastCus.endTime)) {
				if (stateOrder == 5) {
					parentSup.requestUpdateActionLog("0", "0", null, OrderView.this);
				} else {
					parent.requestUpdateActionLog("0", "0", null, OrderView.this);
				}
			}
			// Returning to the remaining-product screen notifies that fragment before popping the
			// back stack.
			if (orderDTO.isBackToRemainOrder) {
				RemainProductView remainView = (RemainProductView) findFragmentByTag(GlobalUtil
						.getTag(RemainProductView.class));
				if (remainView != null) {
					remainView.receiveBroadcast(141, null);
				}
				if (stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			} else if (orderDTO.isChangeData) {
				if (stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// Runs in every case, after any pop.
			gotoQuickAccessView(customerItem, "");

			for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
			   String nameBf = getFragmentManager().getBackStackEntryAt(i).getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Huy dong dialog
	 */
	private DialogInterface.OnDismissListener dismissDialogPromotionListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isClickingPromotionOrder = false;
		}
	};

	/**
	 * enable/disable button save
	 * 
	 * @param isEnable
	 */
	private void enableButtonSave(boolean isEnable) {
		try {
			orderDTO.isEnableButton = isEnable;
			GlobalUtil.setEnableButton(btSave, isEnable);
			GlobalUtil.setEnableButton(btSaveAndSend, isEnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * enable/disable all button
	 * 
	 * @param isEnable
	 */
	private void enableAllButton(boolean isEnable) {
		try {

			GlobalUtil.setEnableButton(btnCalPromotion, isEnable);
			GlobalUtil.setEnableButton(btAddBill, isEnable);
			// When disabled, the click listeners on the delivery date and time are removed, so the
			// pickers cannot open.
			if (isEnable) {
				PriUtils.getInstance().setOnClickListener(tvDeliveryDate,
						OrderView.this);
				PriUtils.getInstance().setOnClickListener(tvDeliveryTime,
						OrderView.this);
				PriUtils.getInstance().setStatus(spinnerPriority,
						2);
			} else {
				PriUtils.getInstance().setStatus(spinnerPriority,
						3);
				tvDeliveryDate.setOnClickListener(null);
				tvDeliveryTime.setOnClickListener(null);
			}
			enableButtonSave(isEnable);

			// Mirrors the enable state into GlobalInfo.stateSaveAndSend for use outside this
			// fragment.
			GlobalInfo.getInstance().stateSaveAndSend = isEnable;
			if (orderDTO.stateOrder != 0) {
				if (isEnable) {
					PriUtils.getInstance().setStatus(cbOrder,
							2);				
					cbKeyShop.setEnabled(true);
				} else {
					PriUtils.getInstance().setStatus(cbOrder,
							3);				
					cbKeyShop.setEnabled(false);
				}
				// For orderType 0 the checkbox is always checked. It stays locked once approved is
				// anything other than -1.
				if (orderType == 0) {
					cbOrder.setChecked(true);
					if (orderDTO.orderInfo.approved != -1) {
						PriUtils.getInstance().setStatus(cbOrder,
								3);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra enable btn
	 * 
	 */
	private void checkEnableButton() {
		try {
			if (orderDTO.stateOrder == 2) {
				enableAllButton(false);
				if(orderDTO.orderInfo.approved == 1) {
					isCheckStockTotal = false;
				}
			} else if (orderDTO.stateOrder == 0
					|| orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4
					|| (orderDTO.orderInfo.approved == -1
							&& DateUtils.compareWithNow(
									orderDTO.orderInfo.createDate, "yyyy-MM-dd") == 0)) {
				if (!orderDTO.isEnableButton) {
					enableButtonSave(false);
					GlobalInfo.getInstance().stateSaveAndSend = false;
				} else {
					enableAllButton(true);
				}
			} else {
				enableAllButton(false);
				if(orderDTO.orderInfo.approved == 1) {
					isCheckStockTotal = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tao don hang
	 */
	private void requestCreateOrder() {
		try {
			if (tvDescription.getText() != null
					&& tvDescription.getText().toString().trim().length() > 0) {
				// Strips quotes, commas and apostrophes, turns newlines into ". - " and drops
				// carriage returns. Example: "a,b\nc" becomes "ab. - c".
				orderDTO.description = tvDescription.getText().toString()
					.trim().replace("\"", "").replace("\n", ". - ").replace("\r", "")
					.replace(",", "").replace("'", "");
			} else {
				orderDTO.description = "";
			}
			if (tvDeliveryDate.getText() != null
					&& tvDeliveryTime.getText() != null
					&& tvDeliveryDate.getText().toString().trim().length() > 0) {
				// If the user left the date and time as first shown, the current date and time are
				// used instead.
				if (tvDeliveryTime.getText().toString().trim().equals(
						orderDTO1.deliveryTime)
						&& tvDeliveryDate.getText().toString().trim().equals(
								orderDTO1.deliveryDate)) {
					Calendar dateNow = Calendar.getInstance(TimeZone
							.getTimeZone("GMT+7"));
					SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
					SimpleDateFormat format2 = new SimpleDateFormat(
							"dd/MM/yyyy");
					dateNow.add(Calendar.DAY_OF_YEAR, 0);
					orderDTO.deliveryTime = format1.format(dateNow.getTime());
					orderDTO.deliveryDate = format2.format(dateNow.getTime());
				} else {
					orderDTO.deliveryTime = tvDeliveryTime.getText().toString()
							.trim();
					orderDTO.deliveryDate = tvDeliveryDate.getText().toString()
							.trim();
				}
			} else {
				// With no delivery date entered, delivery defaults to 08:00 tomorrow. Example: on
				// 14/03/2024 it becomes 15/03/2024 08:00.
				Calendar dateNow = Calendar.getInstance(TimeZone
						.getTimeZone("GMT+7"));
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
				SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
				dateNow.add(Calendar.DAY_OF_YEAR, 1);
				orderDTO.deliveryTime = "08:00";
				orderDTO.deliveryDate = format2.format(dateNow.getTime());
			}
			// The progress dialog is not cancelable while CreateOrderTask runs.
			if (stateOrder == 5) {
				parentSup.showProgressDialog(StringUtil.getString(R.string.loading), false);
			} else {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);	
			}
			
			mCreateOrderTask = new CreateOrderTask(OrderView.this,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getShopManaged().shopId, GlobalInfo.getInstance()
							.getProfile().getUserData().getInheritId());
			mCreateOrderTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra du lieu truoc khi goi sent
	 * 
	 */
	private void checkOrderBeforeSave() {
		try {
			// orderType 0 stores date and time combined. Other types clear the delivery date and
			// use PRIORITY_NOW_VALUE.
			if (orderType == 0) {
				String deliveryDate = DateUtils
						.getDateTimeStringFromDateAndTime(orderDTO.deliveryDate, orderDTO.deliveryTime);
				orderDTO.orderInfo.deliveryDate = deliveryDate;
			} else {
				orderDTO.orderInfo.deliveryDate = "";
				orderDTO.orderInfo.priority = PRIORITY_NOW_VALUE;
			}
			// The order quantity is the SKU count, not the sum of units.
			orderDTO.orderInfo.quantity = orderDTO.numSKU;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tính tổng tiền
	 * 
	 */
	private void recalculateAmountOrder() {
		try {
			// Totals are rebuilt from scratch each time, and the promotion discount is reset to 0
			// before use. So total = sum of buy line amounts minus sum of discount amounts.
			// Example: 100000 - 15000 gives 85000. A negative result blocks saving in
			// processSaveOrder.
			orderDTO.orderInfo.setAmount(0);
			orderDTO.orderInfo.setTotal(0);
			double amount = 0.0;
			double total = 0.0;
			orderDTO.orderInfo.setDiscount(0);
			orderDTO.setPromotionDiscount(0);
			if (orderDTO != null && orderDTO.listBuyOrders != null
					&& orderDTO.listBuyOrders.size() > 0) {
				OrderDetailViewDTO odv;
				int size = orderDTO.listBuyOrders.size();
				for (int j = 0; j < size; j++) {
					odv = orderDTO.listBuyOrders.get(j);
					amount += odv.orderDetailDTO.getAmount();
				}
			}
			// Discounts come from listPromotionOrder, which is a different list from
			// listPromotionOrders used in the save checks.
			if (orderDTO != null && orderDTO.listPromotionOrder != null
					&& orderDTO.listPromotionOrder.size() > 0) {
				for (int j = 0, szP = orderDTO.listPromotionOrder.size(); j < szP; j++) {
					total += orderDTO.listPromotionOrder.get(j).orderDetailDTO
							.getDiscountAmount();
				}
			}
			orderDTO.orderInfo.setDiscount(total);
			orderDTO.orderInfo.setAmount(amount);
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hardcode du lieu
	 * 
	 */
	private void hardcode() {
		try {
			ApParamDTO dto;
			int n = orderDTO.listPriority.size();
			for (int i = 0; i < n; i++) {
				dto = orderDTO.listPriority.get(i);
				// Takes the first priority whose value is "A". If none matches, the priority is
				// left unchanged.
				if ("A".equals(dto.getValue())) {
					orderDTO.orderInfo.priority = dto.getApParamId();
					break;
				}
			}
			// The delivery date is set to the creation date.
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
