package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * This is the supervisor's order screen. Results from the model layer arrive by numeric action
 * code and are dispatched in handleModelViewEvent and handleErrorModelViewEvent.
 */
public class SupervisorOrderView extends BaseFragment implements
		View.OnClickListener, OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	private Spinner spinnerPriority;
	private Button btSave;
	private TextView tvTotalAmountVansales;
	private LinearLayout llOrderPresale;
	private CheckBox cbOrder;
	private CheckBox cbKeyShop;
	SupervisorActivity parent;

	private boolean isShowPrice = false;

	public OrderViewDTO orderDTO = new OrderViewDTO();
	private int orderType;// 0 tao don hang, 1 sua don hang
	/**
	 * -1 means no position yet. Any value at or below 0 triggers relocating when priorities load.
	 */
	private double lat = -1;
	private double lng = -1;
	/**
	 * Cleared on every success or error response of actions 12, 30 and 79.
	 */
	private boolean isRequesting = false;
	private boolean isDraftOrder = false;
	private boolean isWrongPromotionOrder = false;

	boolean firstTimeGetOrder;
	private boolean showBackPopup;

	private int indexMenu = -1;

	private long PRIORITY_NOW_VALUE = 0;

	/**
	 * tinh lai gio giao hang va ngay giao hang
	 */
	private void recalculateDeliveryDateAndTime() {
		if (orderDTO.orderInfo.deliveryDate != null) {
			// The stored value is split as "yyyy-MM-dd HH:mm:ss". The date becomes "dd/MM/yyyy"
			// and the time becomes "HH:mm" with the seconds dropped. A time without seconds leaves
			// deliveryTime unchanged. A value with no space sets the time to "00:00". A null
			// deliveryDate leaves both fields as they were.
			String[] deliveryDate = orderDTO.orderInfo.deliveryDate.split(" ");
			if (deliveryDate.length >= 1) {
				String[] temp = deliveryDate[0].trim().split("-");
				if (temp.length >= 3) {
					StringBuilder dateTemp = new StringBuilder();
					// day
					dateTemp.append(temp[2]);
					dateTemp.append("/");
					// month
					dateTemp.append(temp[1]);
					dateTemp.append("/");
					// year
					dateTemp.append(temp[0]);
					orderDTO.deliveryDate = dateTemp.toString();
				}
			}
			if (deliveryDate.length >= 2) {
				String[] tempTime = deliveryDate[1].trim().split(":");
				if (tempTime.length >= 3) {
					StringBuilder time = new StringBuilder();
					time.append(tempTime[0]);
					time.append(":");
					time.append(tempTime[1]);
					orderDTO.deliveryTime = time.toString();
				}
			} else {
				orderDTO.deliveryTime = "00:00";
			}
		}
	}

	private boolean isHaveKeyShop = false;

	boolean isRefreshView = false;

	/**
	 * hien thi danh sach muc do uu tien
	 */
	private void displayListPriority() {
		if (orderDTO.listPriority != null) {
			// The names array matches listPriority index for index. The priority is selected only
			// after the adapter is set.
			String[] data = new String[orderDTO.listPriority.size()];
			int length = orderDTO.listPriority.size();
			for (int i = 0; i < length; i++) {
				data[i] = orderDTO.listPriority.get(i).getApParamName();
			}

			SpinnerAdapter adapter = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, data);
			spinnerPriority.setAdapter(adapter);

			setPriority(orderDTO.orderInfo.priority);
		}
	}
	
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		switch (modelEvent.getActionEvent().action) {
		case 27:
		case 341: {
			OrderViewDTO order = (OrderViewDTO) modelEvent.getModelData();


			// When stateOrder is 2 during a refresh, the loaded orderInfo is ignored and the one
			// already in memory is kept. In every other case it is replaced, but only when the
			// loaded one is non-null.
			if (order.orderInfo != null
					&& !(orderDTO.stateOrder == 2 && isRefreshView)) {
				orderDTO.orderInfo = order.orderInfo;
			}
			orderDTO.productQuantityReceivedList = order.productQuantityReceivedList;

			if (order.listBuyOrders != null)
				orderDTO.listBuyOrders = order.listBuyOrders;
			firstTimeGetOrder = true;
			orderDTO.isChangeData = false;
			orderDTO.isEnableButton = false;
			// cap nhat ngay giao hang
			recalculateDeliveryDateAndTime();

			orderType = 0;
			PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
			PriUtils.getInstance().setStatus(btSave, 1);
			llOrderPresale.setVisibility(View.VISIBLE);
			if (orderDTO.stateOrder != 0) {
				cbOrder.setChecked(true);
				// The checkbox gets status 3 for saved orders and status 2 for drafts (approved ==
				// -1).
				if (orderDTO.orderInfo.approved != -1) {
					PriUtils.getInstance().setStatus(cbOrder, 3);
				} else if (orderDTO.orderInfo.approved == -1) {
					PriUtils.getInstance()
							.setStatus(
									cbOrder,
									2);
				}

			}

			checkEnableButton();
			if (orderDTO.orderInfo.isRewardKS) {
				cbKeyShop.setChecked(orderDTO.orderInfo.isRewardKS);
				cbKeyShop.setVisibility(View.VISIBLE);
			} else {
				cbKeyShop.setVisibility(View.GONE);
			}

			// Only listPromotionOrders is emptied before recalculation. The other promotion lists
			// are replaced by reference from the loaded order.
			orderDTO.listPromotionOrders.clear();
			calculatePromotionProduct(order.listPromotionOrders);
			orderDTO.listPromotionOrder = order.listPromotionOrder;
			orderDTO.listPromotionAccumulation = order.listPromotionAccumulation;
			orderDTO.listPromotionNewOpen = order.listPromotionNewOpen;
			orderDTO.listPromotionKeyShop = order.listPromotionKeyShop;
			layoutOrder();

			if (parent != null) {
				parent.closeProgressDialog();

			}
			break;
		}
		case 12: {
			requestInsertLogKPI(
					HashMapKPI.NVBH_LUUDONHANG,
					modelEvent.getActionEvent());


			// approved == -1 marks a draft. The draft path reloads the draft and then finishes a
			// pending back action or menu switch. Any other value goes on to the post-save flow.
			if (orderDTO.orderInfo.approved != -1) {
				isRequesting = false;
				if (parent != null) {
					parent.closeProgressDialog();

					if (!GlobalUtil.checkNetworkAccess())
						parent.showToastMessage(StringUtil
								.getString(R.string.TEXT_NETWORK_DISABLE));
				}

				if (orderType == 0) {
					handleAfterCreateOrder(orderDTO.customer.getCustomerId());
				} else {
					if (parent != null)
						parent.closeProgressDialog();
					if (orderDTO.orderInfo.getTotal() > 0
							&& orderDTO.orderInfo.approved != 2 && isShowPrice) {
						showPopUpPayment();
					} else {
						handleAfterCreateOrder(orderDTO.customer
								.getCustomerId());
					}
				}
			} else {
				if (parent != null) {
					parent.getOrderDraft(orderDTO.customer.getCustomerId());
					parent.closeProgressDialog();
				}

				if (showBackPopup) {
					showBackPopup = false;
					handleAgreeBack();
				} else if (indexMenu >= 0) {
					parent.switchMenuLastSaveAction();
				}

			}
			break;
		}
		case 30: {
			requestInsertLogKPI(
					HashMapKPI.NVBH_SUADONHANG,
					modelEvent.getActionEvent());



			if (orderDTO.orderInfo.approved != -1) {
				String orderId = String.valueOf(orderDTO.orderInfo.saleOrderId);
				// The id is added only once, so repeated edits of the same order leave no
				// duplicates.
				if (!GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId
						.contains(orderId)) {
					GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId
							.add(orderId);
				}
				isRequesting = false;
				Bundle bundle = new Bundle();
				bundle.putSerializable("editOrder",
						orderDTO);
				ListOrderView fragmentListOrder = (ListOrderView) parent
						.getFragmentManager().findFragmentByTag(
								GlobalUtil.getTag(ListOrderView.class));
				if (fragmentListOrder != null) {
					fragmentListOrder
							.receiveBroadcast(
									114,
									bundle);
				}
				if (parent != null) {
					parent.closeProgressDialog();
					if (!GlobalUtil.checkNetworkAccess())
						parent.showToastMessage(StringUtil
								.getString(R.string.TEXT_NETWORK_DISABLE));
					parent.getOrderInLogForNotify();
				}

				if (isDraftOrder) {
					parent.draftOrderId = "";
					parent.setStatusVisible(
							StringUtil.getString(R.string.TEXT_VISITING) + " : "
									+ orderDTO.customer.customerName + " - "
									+ orderDTO.customer.customerCode + " ",
							View.VISIBLE);
					// orderType is set to 0 on every order load, so this branch runs after any
					// load. The payment popup needs orderType other than 0, a positive total,
					// approved not equal to 2, and prices shown.
					if (orderType == 0) {
						handleAfterCreateOrder(orderDTO.customer
								.getCustomerId());
					} else {
						if (orderDTO.orderInfo.getTotal() > 0
								&& orderDTO.orderInfo.approved != 2
								&& isShowPrice) {
							showPopUpPayment();
						} else {
							handleAfterCreateOrder(orderDTO.customer
									.getCustomerId());
						}
					}

				} else {
					if (orderType == 1) {
						if (orderDTO.orderInfo.getTotal() > 0
								&& orderDTO.orderInfo.approved != 2
								&& isShowPrice) {
							showPopUpPayment();
						} else {
							GlobalUtil.popBackStack(parent);
						}

					} else {
						GlobalUtil.popBackStack(parent);
					}
				}


			} else {
				if (parent != null) {
					parent.closeProgressDialog();

				}
				if (showBackPopup) {
					showBackPopup = false;
					handleAgreeBack();
				} else if (indexMenu >= 0) {
					parent.switchMenuLastSaveAction();
				}

			}
			break;
		}

		case 79: {
			if (parent != null)
				parent.closeProgressDialog();
			isRequesting = false;
			SortedMap<Long, Object> data = (SortedMap<Long, Object>) modelEvent
					.getModelData();

			orderDTO.numSKUPromotion = 0;

			if (data != null) {
				calculatePromotionProduct((ArrayList<OrderDetailViewDTO>) data
						.get((long) 1));

				orderDTO.listPromotionOrder = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 2);
				orderDTO.listPromotionAccumulationTemp = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 3);
				orderDTO.listPromotionNewOpen = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 4);
				orderDTO.listPromotionKeyShop = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 5);
				// Keys come back in ascending order from the SortedMap. The first seven keys are
				// skipped and every later key is copied into listPromotionChange under the same
				// key. For example, keys 1 to 9 copy only 8 and 9. Keys 1 to 5 are read explicitly
				// above.
				if (data.size() > 7) {
					ArrayList<OrderDetailViewDTO> lstOrder;
					long temp;
					Iterator<Long> keys = data.keySet().iterator();
					for (int i = 0; i < 7; i++) {
						// bo qua 7 phan tu trong map data
						keys.next();
					}
					while (keys.hasNext()) {
						temp = keys.next();
						lstOrder = (ArrayList<OrderDetailViewDTO>) data
								.get(temp);
						orderDTO.listPromotionChange.put(temp, lstOrder);
					}
				}

				calPriceKeyShop();
				layoutOrder();
			}
			getListPromotionProductMissingPrice();
			// show hop thoai tra thuong luy ke
			showAcumulationDiscountRemain();
			// if enable save button because promotion product
			if (orderDTO.listBuyOrders.size() > 0) {
				enableButtonSave(true);
			} else {
				boolean isHaveZMPromoNotYet = false;
				boolean isHaveZMPromo = false;
				for (OrderDetailViewDTO orderViewDTO : orderDTO.listPromotionOrders) {
					if (orderViewDTO.orderDetailDTO.programeType == 0) {
						isHaveZMPromoNotYet = true;
						break;
					}

					isHaveZMPromo = true;
				}

				if (isHaveZMPromoNotYet == false && isHaveZMPromo == true) {
					enableButtonSave(true);
				}
			}
			parent.hideKeyboardCustom();
			break;
		}

		case 352:
			break;

		case 342: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			// When the order was marked as having wrong promotions, this returns to the previous
			// screen instead of the post-create handling.
			if (isWrongPromotionOrder) {
				GlobalUtil.popBackStack(parent);
			} else {
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			}
		}
			break;

		case 102: {
			ArrayList<Object> data = (ArrayList<Object>) modelEvent
					.getModelData();

			if (data != null) {
				orderDTO.listPriority = (ArrayList<ApParamDTO>) data.get(0);

				// PRIORITY_NOW_VALUE takes the id of the first entry whose value is "A". If there
				// is none, it keeps its previous value, which starts at 0.
				for (ApParamDTO priorityDTO : orderDTO.listPriority) {
					if ("A".equals(priorityDTO.getValue())) {
						PRIORITY_NOW_VALUE = priorityDTO.getApParamId();
						break;
					}
				}

				// A new order (stateOrder 0) defaults to the second entry only when the list holds
				// at least two entries. Existing orders keep their priority.
				if (orderDTO.listPriority.size() > 1) {
					if (orderDTO.stateOrder == 0) {
						orderDTO.orderInfo.priority = orderDTO.listPriority
								.get(1).getApParamId();// set gia tri mac dinh -
														// khong gap
					}
				}

				// bind listPriority
				this.displayListPriority();

				// chua co vi tri hop le thi dinh vi lai
				if ((lat <= 0 || lng <= 0) && orderDTO.isFirstInit
						&& orderDTO.orderInfo.isVisitPlan == 1) {
					// start service locating
					if (GlobalInfo.getInstance().getStateConnectionMode() == 1) {
						parent.reStartLocatingWithWaiting();
					} else {
						parent.reStartLocating();
					}
				}
			}
			break;
		}

		case 504: {
			// modelData must be a non-null Boolean, because unboxing null throws.
			isHaveKeyShop = (Boolean) modelEvent.getModelData();
			if (isHaveKeyShop) {
				cbKeyShop.setVisibility(View.VISIBLE);
			} else {
				cbKeyShop.setVisibility(View.GONE);
			}
			break;
		}

		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Lay danh sach SP khuyen mai ma chua co gia
	 */
	private String getListPromotionProductMissingPrice() {
		StringBuilder builder = new StringBuilder();
		if (isShowPrice) {
			HashMap<String, String> mapListProductCode = new HashMap<String, String>();
			ArrayList<OrderDetailViewDTO> productOrderViews = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionOrders) {
				// Lines with programeType 1 to 5 are not checked here. Nested
				// listPromotionForPromo21 entries are added without that filter.
				if (productOrderViewDTO.orderDetailDTO.programeType != 1
						&& productOrderViewDTO.orderDetailDTO.programeType != 2
						&& productOrderViewDTO.orderDetailDTO.programeType != 4
						&& productOrderViewDTO.orderDetailDTO.programeType != 3
						&& productOrderViewDTO.orderDetailDTO.programeType != 5) {
					productOrderViews.add(productOrderViewDTO);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionOrder) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionAccumulation) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionNewOpen) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			// luu map list san pham ma gia bang 0
			for (OrderDetailViewDTO productOrderViewDTO : productOrderViews) {
				if (productOrderViewDTO.orderDetailDTO.productId > 0) {
					// A product counts as missing a price only when its productId is positive and
					// both its price and priceId are zero or below.
					if ((productOrderViewDTO.orderDetailDTO.price <= 0)
							&& productOrderViewDTO.orderDetailDTO.priceId <= 0) {
						// The map is keyed by product code, so each code is listed once. HashMap
						// iteration gives no fixed order for the codes.
						if (!mapListProductCode.containsValue(productOrderViewDTO.productCode)) {
							mapListProductCode.put(
									productOrderViewDTO.productCode,
									productOrderViewDTO.productCode);
						}
					}
				}
			}
			Iterator<String> iter = mapListProductCode.values().iterator();
			while (iter.hasNext()) {
				builder.append(iter.next() + ", ");
			}
			// This removes only the last comma, so "A, B, " becomes "A, B ". When isShowPrice is
			// false the result is always empty.
			if (builder.length() >= 2) {
				builder.replace(builder.length() - 2, builder.length() - 1, "");
			}
		}
		return builder.toString();
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		switch (modelEvent.getActionEvent().action) {
		case 12: {
			if (parent != null)
				parent.closeProgressDialog();
			// A failed save of a draft puts approved back to -1, so the next success response
			// takes the draft branch again. Save is re-enabled so the user can retry.
			if (isDraftOrder) {
				orderDTO.orderInfo.approved = -1;
			}

			isRequesting = false;
			enableButtonSave(true);
			parent.showDialog(modelEvent.getModelMessage());
			break;
		}
		case 30: {
			if (parent != null)
				parent.closeProgressDialog();
			if (isDraftOrder) {
				orderDTO.orderInfo.approved = -1;
			}

			isRequesting = false;
			enableButtonSave(true);
			parent.showDialog(modelEvent.getModelMessage());
			break;
		}
		case 79: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			isRequesting = false;
			break;
		}
		case 129: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			enableButtonSave(true);
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
		case 352:
			break;
		case 504: {
			this.parent.closeProgressDialog();
			break;
		}
		case 342: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			GlobalUtil.showDialogConfirm(this, parent,
					modelEvent.getModelMessage(),
					StringUtil.getString(R.string.TEXT_AGREE), 28, null, true);
			break;
		}

		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

}
