package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {
	private DMSTableView tbListDisplay,headerPromotionProducts, tbPromotionProducts;

	private TextView tvTextPromotionProduct;

	private Spinner spDisplayLevel;
	private VNMEditTextClearable edLevelDisplay;

	PopupWindow popupWindowDisplay;
	private Spinner spBrandDisplay;

	private String[] mArrayListDisplayName;

	private int indexListDisplayId = 0;
	private int indexListDisplayName = 0;

	private int indexListDisplayLevelName = 0;
	private int indexListDisplayLevelId = 0;

	PopupWindow popupWindow;
	LinearLayout linearLayout;
	ListTBDTO listTBDTO;

	private boolean isRequesting = false, isCheckStockTotal = true;
	private int orderType;
	private int stateOrder = 0;
	private CalPromotionTask mCalPromotionTask;

	private LinearLayout layoutParent, llPromotionOrder,llPromotionKeyShop,
			llPromotionNewOpen, llPromotionAccumulation, llPromotionProducts;
	private DMSTableView tbListPromotionOrder,tbListPromotionKeyShop;
	private DMSTableView tbListPromotionNewOpen, tbListPromotionAccumulation;

	private boolean isShowPrice;
	TextView tvKeyShopPromotion;

	public OrderViewDTO orderDTO = new OrderViewDTO();
	SalesPersonActivity parent;
	SupervisorActivity parentSup;



	/**
	 *
	 * dialog filter ds Display
	 *
	 * */
	private void showDialogFilter() {
		LayoutInflater inflater = null;
		// State 5 takes its inflater and adapters from parentSup, and every other state uses
		// parent. Whichever activity matches stateOrder must be set before this runs.
		if(stateOrder == 5 ){
			inflater = parentSup.getLayoutInflater();
		}else{
			inflater = parent.getLayoutInflater();
		}
		View layout = (View) inflater.inflate(R.layout.dialog_register_display,
				null);
		layout.setBackgroundResource(R.color.GREY);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// The popup is 100 px narrower and 200 px shorter than the display (a 1280x800 screen
		// gives 1180x600). It is focusable, so touches outside it go to the popup and not to the
		// order screen.
		popupWindow = new PopupWindow(layout, width - 100, height - 200, true);
		linearLayout = (LinearLayout) layout.findViewById(R.id.popupFilter);
		LinearLayout linearLayoutChild = new LinearLayout(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setLayoutParams(param);
		linearLayout.addView(linearLayoutChild);
		initPopup(layout);
		SpinnerAdapter adapterDS = null;
		if (stateOrder == 5) {
			adapterDS = new SpinnerAdapter(parentSup, R.layout.simple_spinner_item,
					mArrayListDisplayName);
		} else {
			adapterDS = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					mArrayListDisplayName);
		}
		spBrandDisplay.setAdapter(adapterDS);
		// Restores the brand picked last time. indexListDisplayName must be a valid index into
		// mArrayListDisplayName.
		spBrandDisplay.setSelection(indexListDisplayName);

		Button cusOK = (Button) layout.findViewById(R.id.btnSuccess);
		cusOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup closes before the registration request runs, so the request's result
				// is not shown behind an open popup.
				popupWindow.dismiss();

				getRegisterDiplay();
			}
		});
		popupWindow.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	private void showDialogListDisplay() {
		LayoutInflater inflater = null;
		if(stateOrder == 5 ){
			inflater = parentSup.getLayoutInflater();
		}else{
			inflater = parent.getLayoutInflater();
		}
		View layout = (View) inflater.inflate(R.layout.layout_popup_list_register_keyshop,
				null);
		layout.setBackgroundResource(R.color.GREY);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		popupWindowDisplay = new PopupWindow(layout, width - 100, height - 200,
				true);
		linearLayout = (LinearLayout) layout.findViewById(R.id.popupFilter);
		LinearLayout linearLayoutChild = new LinearLayout(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setLayoutParams(param);
		linearLayout.addView(linearLayoutChild);
		initPopupListTB(layout);
		renderLayoutListTB();

		Button cusOK = (Button) layout.findViewById(R.id.btnClose);
		cusOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowDisplay.dismiss();
			}
		});

		popupWindowDisplay.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	

    private void renderLayoutListTB() {
        tbListDisplay.clearAllDataAndHeader();
        if (stateOrder == 5) {
            initHeaderTable(tbListDisplay, new ListTBRow(parentSup, this));
        } else {
            initHeaderTable(tbListDisplay, new ListTBRow(parent, this));
        }
        // With a null listTBDTO the table keeps only its header. With an empty list it shows the
        // no-content row.
        if (listTBDTO != null) {
            // Row numbering continues across pages of 10. Page 3 starts at pos 20.
            int pos = 10 * (tbListDisplay.getPagingControl().getCurrentPage() - 1);
            if (listTBDTO.listTBDTOS.size() > 0) {
                int size = listTBDTO.listTBDTOS.size();
                for (int i = 0; i < size; i++) {
                    ListTBRow row;
                    if (stateOrder == 5) {
                        row = new ListTBRow(parentSup, this);
                    } else {
                        row = new ListTBRow(parent, this);
                    }
                    // Every row gets the whole listTBDTO plus its own position.
                    row.renderLayout(pos, listTBDTO);
                    tbListDisplay.addRow(row);
                    pos++;
                }
            } else {
                tbListDisplay.showNoContentRow();
            }
        }
    }

    private void initPopup(View layout) {
		spBrandDisplay = (Spinner) layout
				.findViewById(R.id.spBrandDisplay);
		spBrandDisplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id index and the name index always follow the same spinner position, so both
				// arrays must be in the same order.
				indexListDisplayId = position;
				indexListDisplayName = position;
				spBrandDisplay.setSelection(indexListDisplayName);
				// The display levels are reloaded for the newly chosen brand.
				getDiplayLevel();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spDisplayLevel = (Spinner) layout
				.findViewById(R.id.spDisplayLevel);
		spDisplayLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// As with the brand spinner, the level name index and the level id index
						// share one position.
						indexListDisplayLevelName = position;
						indexListDisplayLevelId = position;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		edLevelDisplay = (VNMEditTextClearable) layout.findViewById(R.id.edLevelDisplay);
	}
	private void initPopupListTB(View layout) {
		tbListDisplay = (DMSTableView) layout.findViewById(R.id.tbListTB);
	}

	private void initData() {
		try {
			orderDTO.orderInfo.createUser = GlobalInfo.getInstance()
					.getProfile().getUserData().getUserCode();
			orderDTO.orderInfo.approved = 0;
			orderDTO.orderInfo.orderSource = 2;
			// parseInt throws on a non-numeric shop id. The catch then skips every later
			// assignment, so staffId and the dates stay unset.
			orderDTO.orderInfo.shopId = Integer.parseInt(GlobalInfo
					.getInstance().getProfile().getUserData()
					.getInheritShopId());
			orderDTO.orderInfo.shopCode = GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritShopCode();
			orderDTO.orderInfo.staffId = GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId();
			orderDTO.staffId = orderDTO.orderInfo.staffId;
			orderDTO.orderInfo.orderDate = DateUtils.now();
			// The create and delivery dates start equal to the order date.
			orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
			// The account date is the order date with its time part removed.
			orderDTO.orderInfo.accountDate = DateUtils.convertFormatDate(orderDTO.orderInfo.orderDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;
			if (GlobalInfo.getInstance().stateSaveAndSend) {
				enableButtonSave(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void calPromotion() {
		try {
			// While a calculation is running, a second call starts no new task. It only sends a
			// log line carrying the customer code.
			if (!isRequesting) {
				if (stateOrder == 5) {
					if (parentSup != null) {
						parentSup.showProgressDialog(StringUtil.getString(R.string.loading),
								true);
					}
				} else {
					if (parent != null) {
						parent.showProgressDialog(StringUtil.getString(R.string.loading),
								true);
					}
				}
				isRequesting = true;
				Bundle b = new Bundle();
				b.putSerializable("order", orderDTO);
				// The task gets the managed shop id and the inherited staff id, not
				// orderDTO.orderInfo.shopId.
				mCalPromotionTask = new CalPromotionTask(
						this,
						GlobalInfo.getInstance().getProfile().getUserData()
								.getShopManaged().shopId,
						GlobalInfo.getInstance().getProfile().getUserData()
								.getInheritId());
				mCalPromotionTask.execute();
			} else {
				ServerLogger.sendLog("calPromotion",
						"calPromotion lan 2, KH: "
								+ orderDTO.customer.getCustomerCode(),
						2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * tinh toan lai n tu mua trong ctkm sinh ra tu khi dat hang
	 *
	 * @param listAutoPromotion
	 */
	private void calculatePromotionProduct(
			ArrayList<OrderDetailViewDTO> listAutoPromotion) {
		try {
			ArrayList<OrderDetailViewDTO> listPromoOrderTmp = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO info : orderDTO.listPromotionOrders) {
				// Entries with programeType 0 are dropped and replaced by listAutoPromotion. All
				// other entries are kept and placed first, with the new automatic ones appended
				// after them.
				if (info.orderDetailDTO.programeType != 0) {
					listPromoOrderTmp.add(info);
					// For types 1, 3, 4 and 5 the received quota or portion count is recorded, so
					// it can be looked up again when the rows are laid out.
					if (info.orderDetailDTO.programeType == 1
							|| info.orderDetailDTO.programeType == 4
							|| info.orderDetailDTO.programeType == 3
							|| info.orderDetailDTO.programeType == 5) {
						// luu lai quota hoac so suat
						SaleOrderPromotionDTO promotionDTO =new SaleOrderPromotionDTO();
						promotionDTO
								.initHTTMQuantityReceived(info);
						orderDTO.productQuantityReceivedList
								.add(promotionDTO);
					}
				}
			}
			orderDTO.listPromotionOrders.clear();
			orderDTO.listPromotionOrders.addAll(listPromoOrderTmp);
			orderDTO.listPromotionOrders.addAll(listAutoPromotion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayPromotion() {
		try {
			// Both totals are reset here because layoutPromotionForProduct adds each row to them.
			// Laying rows out without this reset would count them twice.
			orderDTO.numSKUPromotion = 0;
			orderDTO.promotionTotalWeight = 0;
			headerPromotionProducts.clearAllDataAndHeader();
			// The header was just cleared, so this check always holds and the header is rebuilt on
			// every call.
			if (!headerPromotionProducts.isHeaderExists()) {
				OrderPromotionRow hr = null;
				if (stateOrder == 5) {
					hr = new OrderPromotionRow(parentSup, isShowPrice);
				} else {
					hr = new OrderPromotionRow(parent, isShowPrice);
				}
				headerPromotionProducts.addHeader(hr);
				hr.renderHeader();
			}

			tbPromotionProducts.clearAllData();
			tbListPromotionOrder.clearAllData();
			tbListPromotionAccumulation.clearAllData();
			tbListPromotionNewOpen.clearAllData();
			tbListPromotionKeyShop.clearAllData();

			// The isShowed flags are cleared before any row reads productQuantityReceivedList.
			for (SaleOrderPromotionDTO detailViewDTO : orderDTO.productQuantityReceivedList) {
				detailViewDTO.isShowed = false;
			}
			int sz = 0;
			
			sz = orderDTO.listPromotionOrders.size();
			if (sz > 0) {
				for (int i = 0; i < sz; i++) {
					layoutPromotionForProduct(tbPromotionProducts, i);
				}
			}
			sz = orderDTO.listPromotionOrder.size();
			if (sz > 0) {
				double total = 0;
				boolean isSetShow = false;
				for (int i = 0; i < sz; i++) {
					// Only the first order promotion can carry the "change promotion" option. It
					// is offered only when alternatives exist and the order does not have just one
					// order promotion.
					if (!isSetShow) {
						if (orderDTO.listPromotionForOrderChange.size() > 0) {
							orderDTO.listPromotionOrder.get(i).showChangePromotionOrder = !orderDTO.isHaveOneOrderPromotion;
						}
						isSetShow = true;
					}
					layoutPromotionForOrder(tbListPromotionOrder, orderDTO.listPromotionOrder.get(i), i);
					double amount = orderDTO.listPromotionOrder.get(i).orderDetailDTO.getDiscountAmount();
					total = total + amount;
				}
				// The order discount is the sum of the order-promotion discounts. For example,
				// 5000 + 3000 gives 8000.
				orderDTO.orderInfo.setDiscount(total);
				llPromotionOrder.setVisibility(View.VISIBLE);
			} else {
				llPromotionOrder.setVisibility(View.GONE);
			}

			sz = orderDTO.listPromotionNewOpen.size();
			if(sz>0){
				for (int i = 0; i < sz; i++) {
					layoutPromotionForOrder(tbListPromotionNewOpen, orderDTO.listPromotionNewOpen.get(i), i);
				}
				llPromotionNewOpen.setVisibility(View.VISIBLE);
			}else{
				llPromotionNewOpen.setVisibility(View.GONE);
			}

			sz = orderDTO.listPromotionAccumulation.size();
			if(sz>0){
				for (int i = 0; i < sz; i++) {
					OrderDetailViewDTO item1 = orderDTO.listPromotionAccumulation.get(i);
					// A type 5 accumulation can be deleted only for orderType 1 or when the order
					// is in state 3 or 4.
					if(item1.promotionType ==  5){
						if(orderType == 1 || orderDTO.stateOrder ==  3 || orderDTO.stateOrder ==  4
								){
							item1.allowDeleteAccumulation = true;
						}else{
							item1.allowDeleteAccumulation = false;
						}
					}
					layoutPromotionForOrder(tbListPromotionAccumulation, orderDTO.listPromotionAccumulation.get(i), i);
				}
				llPromotionAccumulation.setVisibility(View.VISIBLE);
			}else{
				llPromotionAccumulation.setVisibility(View.GONE);
			}

			//promation keyshop
			if (stateOrder == 5) {
				tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(parentSup, isShowPrice,this));
			} else {
				tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(parent, isShowPrice,this));
			}
			sz = orderDTO.listPromotionKeyShop.size();
			if (sz > 0) {
				boolean isKeyShopPromotion = false;
				for (int i = 0; i < sz; i++) {
					OrderDetailViewDTO detailViewPromotionKS = orderDTO.listPromotionKeyShop.get(i);
					// Key-shop rows are shown only if they give a positive discount or have
					// promotionType 10. If none qualify, the whole key-shop section is hidden.
					if(detailViewPromotionKS.orderDetailDTO.getDiscountAmount() > 0 || detailViewPromotionKS.promotionType == 10) {
						layoutPromotionForKeyShop(tbListPromotionKeyShop, detailViewPromotionKS, i);
						isKeyShopPromotion = true;
					}
				}
				if(isKeyShopPromotion) {
					tvKeyShopPromotion.setVisibility(View.VISIBLE);
					llPromotionKeyShop.setVisibility(View.VISIBLE);
				}else{
					tvKeyShopPromotion.setVisibility(View.GONE);
					llPromotionKeyShop.setVisibility(View.GONE);
				}
			} else {
				tvKeyShopPromotion.setVisibility(View.GONE);
				llPromotionKeyShop.setVisibility(View.GONE);
			}

			// Key-shop promotions do not count toward showing the promotion title.
			if (orderDTO.listPromotionOrders.size() == 0
					&& orderDTO.listPromotionOrder.size() == 0
					&& orderDTO.listPromotionAccumulation.size() == 0
					&& orderDTO.listPromotionNewOpen.size() == 0) {
				headerPromotionProducts.clearAllDataAndHeader();
				tvTextPromotionProduct.setVisibility(View.GONE);
			}else{
				llPromotionProducts.setVisibility(View.VISIBLE);
				tvTextPromotionProduct.setVisibility(View.VISIBLE);
			}
			// Total = amount − order discount − promotion discount. For example, 100000 − 8000 −
			// 2000 = 90000.
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                    - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void layoutPromotionForProduct(DMSTableView tbPromotionProducts,
			int indexParent) {
		try {
			OrderPromotionRow row = null;
			// Stock and actual stock are formatted using the product's convfact.
			orderDTO.listPromotionOrders.get(indexParent).remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(
					orderDTO.listPromotionOrders.get(indexParent).stock, orderDTO.listPromotionOrders.get(indexParent).convfact);
			orderDTO.listPromotionOrders.get(indexParent).remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(
					orderDTO.listPromotionOrders.get(indexParent).stockActual, orderDTO.listPromotionOrders.get(indexParent).convfact);

			if (stateOrder == 5) {
				row = new OrderPromotionRow(parentSup, isShowPrice);
			} else {
				row = new OrderPromotionRow(parent, isShowPrice);
			}
			row.setListner(this);
			OrderDetailViewDTO orderDetailViewDTO = orderDTO.listPromotionOrders.get(indexParent);
			// indexParent records the row's position in listPromotionOrders.
			orderDetailViewDTO.indexParent = indexParent;
			orderDTO.numSKUPromotion += orderDetailViewDTO.orderDetailDTO.quantity;
			double discountAmount = orderDetailViewDTO.orderDetailDTO.getDiscountAmount();
			// The discount is rounded to a whole amount. Math.round rounds 1234.5 up to 1235.
			orderDetailViewDTO.orderDetailDTO.setDiscountAmount(Math.round(discountAmount));
			// The running weight is formatted with "#.###", which keeps at most three decimals,
			// before this row's weight is added.
			BigDecimalRound tpw = new BigDecimalRound(StringUtil.decimalFormatSymbols("#.###", Double.valueOf(orderDTO.promotionTotalWeight)))
                    .add(new BigDecimal(orderDetailViewDTO.orderDetailDTO.totalWeight)).setScale();
			orderDTO.promotionTotalWeight = tpw.toDouble();

			orderDetailViewDTO.orderType = orderDTO.orderInfo.orderType;
			orderDetailViewDTO.getQuantityReceived(orderDTO.productQuantityReceivedList);
			// isEdited is recomputed only for orderType 1 while the order is still editable (state
			// 0, 3 or 4, or approved −1).
			if ((orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4
					|| orderDTO.stateOrder == 0
					|| orderDTO.orderInfo.approved == -1)
					&& orderType == 1) {

				// Stock is enough when it is positive and the total ordered quantity does not
				// exceed it. With stock 10, an order of 10 passes and 11 does not.
				if (orderDetailViewDTO.stock > 0
						&& !(orderDetailViewDTO.totalOrderQuantity.orderDetailDTO.quantity > orderDetailViewDTO.stock)) {
					// A quota that is fully received gets its earlier isEdited value back.
					if (orderDetailViewDTO.isHasQuantityReceived
							&& orderDetailViewDTO.quantityReceived != null
							&& orderDetailViewDTO.quantityReceived.quantityReceived ==
							orderDetailViewDTO.quantityReceived.quantityReceivedMax) {

						orderDetailViewDTO.isEdited = orderDetailViewDTO.oldIsEdited;
					}
				} else {

					// With too little stock, isEdited becomes 2 for quota-tracked items and 1 for
					// all others.
					if (orderDetailViewDTO.isHasQuantityReceived) {
						orderDetailViewDTO.isEdited = 2;
					} else {
						orderDetailViewDTO.isEdited = 1;
					}
				}

			}
			row.updateData(orderDetailViewDTO, isCheckStockTotal);
			// This is the opposite of the editable-state test above. Unlike that test it ignores
			// orderType, so the quantity field is locked in every other state.
			if (orderDTO.stateOrder != 0
					&& orderDTO.stateOrder != 3
					&& orderDTO.stateOrder != 4
					&& orderDTO.orderInfo.approved != -1) {
				row.etTotal.setEnabled(false);
			}
			tbPromotionProducts.addRow(row);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
