package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hien thi man hinh danh sach san pham ban order cho kh
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	// parent activity
	SupervisorActivity parent;

	// co kiem tra ton kho tong hay khong
	private boolean isCheckStockTotal = true;

	// Popup chon CT
	private DMSTableView tbPromotionListView;

	// hop thoai chon CTKM cho KM don hang
	AlertDialog alertOrderPromotionList;
	// hop thoai ds CTKM co chiet khau
	AlertDialog alertDiscountPromotionList;

	/**
	 * Row positions match indexes in orderDTO.listBuyOrders.
	 */
	private DMSTableView tbProducts;

	// tong ket tien
	private OrderProductRow productTotalRow;

	// du lieu don hang
	public OrderViewDTO orderDTO = new OrderViewDTO();

	// khi chon smart Product
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
	/**
	 * Maps productId to quantity for the product-change popup.
	 */
	HashMap<Integer, Integer> realOrderMap;
	HashMap<Integer, Integer> oldRealOrderMap;
	
	/**
	 * When false, the promotion popups open without rows.
	 */
	boolean isRefresh = true;

	// vi tri menu khi luu don nhap
	private int indexMenu = -1;
	boolean isShowing = false;

	// kiem tra san pham co trong CT tich luy
	private boolean existInAccumulationOrder(OrderDetailViewDTO orderDetailDto) {
		boolean isExist = false;
		for (OrderDetailViewDTO detailDTO : orderDTO.listPromotionAccumulation) {
			for (OrderDetailViewDTO detailDTOChild : detailDTO.listPromotionForPromo21) {
				if (orderDetailDto.orderDetailDTO.productId == detailDTOChild.orderDetailDTO.productId) {
					isExist = true;
					break;
				}
			}
			if (isExist) {
				break;
			}
		}
		return isExist;
	}


	/**
	 * Applies an edited unit price (isPriceTotal false) or package price (isPriceTotal true) to
	 * row indexRow of listBuyOrders. Returns indexRow, or -1 when the index is out of range, in
	 * which case nothing is changed.
	 */
	private int reCalPrice(int indexRow, double price, boolean isPriceTotal) {
		if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
			return -1;
		}
		OrderDetailViewDTO myData = orderDTO.listBuyOrders.get(indexRow);
		if (isPriceTotal) {
			// A price of exactly -1 means no price was entered. The matching null flag is set from
			// it before the value is turned into 0 below.
			myData.orderDetailDTO.isPackagePriceNull = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0;
		} else {
			myData.orderDetailDTO.isPriceNull = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0;
		}
		price = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0 ? 0 : price;

		// Any price edit clears the order discount, so a discount worked out on the old amounts is
		// never kept.
		orderDTO.orderInfo.setDiscount(0);
		if (myData != null) {
			// The old amount must be read before setAmount, because the order total is corrected
			// by the difference, not summed again from all rows.
			double currentAmount = myData.orderDetailDTO.getAmount();
			double newAmount;
			if (isPriceTotal) {
				myData.isModifyPackagePrice = true;
				myData.orderDetailDTO.packagePrice = price;

				newAmount = myData.orderDetailDTO.calculateAmountProduct();
			} else {
				myData.isModifyPrice = true;
				myData.orderDetailDTO.price = price;

				newAmount = myData.orderDetailDTO.calculateAmountProduct();
			}
			myData.orderDetailDTO.setAmount(newAmount);
			// set lai gia tri amount cua dtl
			orderDTO.orderInfo.subtractAmount(currentAmount);
			orderDTO.orderInfo.addAmount(newAmount);

			productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(),
					orderDTO.numSKU);
			// thanh tt
			OrderProductRow product = (OrderProductRow) tbProducts
					.getRowAt(indexRow);
			if (product != null) {
				product.updateAmount(newAmount);
			}
			initTotalPriveVAT();
			
			enableButtonSave(false);
			// danh dau don hang co thay doi
			orderDTO.isChangeData = true;
		}
		return indexRow;
	}

	/**
	 *
	 * luu don hang nhap
	 *
	 * @param action vi tri menu
	 */
	public void saveOrderDraft(int action) {
		indexMenu = action;
		// A draft save always sets approved to -1. Only stateOrder 3 (edit a saved order) or 0
		// (new order) sends a request. For any other state, only indexMenu and approved change.
		orderDTO.orderInfo.approved = -1;
		if (orderDTO.stateOrder == 3) {
			// sua don da luu
			requestEditOrder();
		} else if (orderDTO.stateOrder == 0) {
			// tao don moi
			requestCreateOrder();
		} 
	}


	public void showPopupChangePromotionForPromotionTypeOrder(
			OrderDetailViewDTO myOrderDetailViewDTO) {
		// Rows are numbered from 1.
		int idx = 1;
		LayoutInflater inflater = parent.getLayoutInflater();
		View popupPromotion = inflater.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);

		TextView tvTitlePopupPromotion = (TextView) popupPromotion.findViewById(R.id.tvHeaderTitle);
		tvTitlePopupPromotion.setText(StringUtil
				.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));

		tbPromotionListView = (DMSTableView) popupPromotion.findViewById(R.id.tbPromotionListView);
		tbPromotionListView.setVisibility(View.VISIBLE);
		// nut dong
		Button btClose = (Button) popupPromotion.findViewById(R.id.btClosePopupPromotion);
		// click dong popup
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dong view
				if (alertOrderPromotionList.isShowing()) {
					alertOrderPromotionList.dismiss();
				}
			}
		});
		// khoi tao header
		initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
		// The table shows 10 rows per page.
		tbPromotionListView.setNumItemsPage(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		
		
		builder.setView(popupPromotion);
		alertOrderPromotionList = builder.create();
		Window window = alertOrderPromotionList.getWindow();
		// The window background is fully transparent (alpha 0), so only the inflated layout's own
		// background shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		
		// set don kich thuoc
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// them dong vao table
		if (isRefresh) {
			// Used as a set keyed by program code, so each program is listed once. Only
			// promotionType 1 or 2 is shown.
			HashMap<String, String> listSelectedPromotions = new HashMap<String, String>();
			for (OrderDetailViewDTO detailDTO : orderDTO.listPromotionForOrderChange) {
				if (!StringUtil.isNullOrEmpty(listSelectedPromotions.get(detailDTO.orderDetailDTO.programeCode))
						|| (detailDTO.promotionType != 1)
						&& (detailDTO.promotionType != 2)) {
					continue;
				}
				listSelectedPromotions.put(detailDTO.orderDetailDTO.programeCode, detailDTO.orderDetailDTO.programeCode);
				
				SelectPromotionForPromotionTypeOrder rowPromotionForPromotionTypeOrder = new SelectPromotionForPromotionTypeOrder(
						parent, this);

				rowPromotionForPromotionTypeOrder.setClickable(true);
				rowPromotionForPromotionTypeOrder.setTag(detailDTO);
				rowPromotionForPromotionTypeOrder.renderLayout(idx++, detailDTO);
				// The row for the program already chosen on the given line is highlighted. That
				// line's programeCode must not be null.
				if (myOrderDetailViewDTO.orderDetailDTO.programeCode
						.equals(detailDTO.orderDetailDTO.programeCode)) {
					rowPromotionForPromotionTypeOrder.updateLayoutSelected();
				}
				tbPromotionListView.addRow(rowPromotionForPromotionTypeOrder);
			}
			if (orderDTO.listPromotionForOrderChange.size() == 0) {
				String message = StringUtil.getString(R.string.TEXT_NOTIFY_NOT_HAVE_PROGRAME);
				SelectProgrameForProduct programeText = new SelectProgrameForProduct(
						parent, tbPromotionListView);
				programeText.setClickable(true);
				tbPromotionListView.addRow(productTotalRow);
			}

		}
		
		if (!alertOrderPromotionList.isShowing()) {
			alertOrderPromotionList.show();
		}
	}

	/**
	 *
	 * hien thi danh sach CTKM co chiet khau
	 *
	 * @param myOrderDetailViewDTO
	 */
	public void showPopupPromotionHasDiscount(
			OrderDetailViewDTO myOrderDetailViewDTO) {
		// prepare
		HashMap<String, SaleOrderPromoDetailDTO> mapDTO = new HashMap<String, SaleOrderPromoDetailDTO>();
		//khai bao
		LayoutInflater inflater = parent.getLayoutInflater();
		View popupPromotion = inflater.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);

		TextView tvTitlePopupPromotion = (TextView) popupPromotion.findViewById(R.id.tvHeaderTitle);
		tvTitlePopupPromotion.setText(StringUtil.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));

		tbPromotionListView = (DMSTableView) popupPromotion.findViewById(R.id.tbPromotionListView);
		tbPromotionListView.setVisibility(View.VISIBLE);
		// nut dong
		Button btClose = (Button) popupPromotion.findViewById(R.id.btClosePopupPromotion);
		// click dong popup
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dong view
				if (alertDiscountPromotionList.isShowing()) {
					alertDiscountPromotionList.dismiss();
				}
			}
		});
		// khoi tao header
		initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
		tbPromotionListView.setNumItemsPage(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		
		
		builder.setView(popupPromotion);
		alertDiscountPromotionList = builder.create();
		Window window = alertDiscountPromotionList.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		
		// set don kich thuoc
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		
		// them dong vao table
		if (isRefresh) {
			// Discounts are merged per program code. For example, A:100 plus A:50 gives one row
			// A:150. HashMap iteration order decides the row order, not the input order.
			for (SaleOrderPromoDetailDTO dto : myOrderDetailViewDTO.listPromoDetail) {
				SaleOrderPromoDetailDTO aDto = mapDTO.get(dto.programCode);
				if (aDto != null) {
					aDto.discountAmount += dto.discountAmount;
				} else {
					aDto = new SaleOrderPromoDetailDTO();
					aDto.programCode = dto.programCode;
					aDto.programName = dto.programName;
					aDto.discountAmount = dto.discountAmount;
					mapDTO.put(dto.programCode, aDto);
				}
			}
			// Row numbers start at 1, following the order of the merged map.
			int idx = 1;
			for (SaleOrderPromoDetailDTO programDiscount : mapDTO.values()) {
				SelectPromotionForPromotionTypeOrder rowPromotionForPromotionTypeOrder = new SelectPromotionForPromotionTypeOrder(
						parent, this);
				rowPromotionForPromotionTypeOrder.renderLayout(idx++, programDiscount);
				tbPromotionListView.addRow(rowPromotionForPromotionTypeOrder);
			}
		}
		
		if (!alertDiscountPromotionList.isShowing()) {
			alertDiscountPromotionList.show();
		}
	}

	public void endVisitCustomer() {
		// cap nhat log action
		parent.requestUpdateActionLog("0", null, null, parent);

		// When the order was opened from the remaining-order screen, one extra level is popped.
		if (orderDTO.isBackToRemainOrder) {
			GlobalUtil.popBackStack(parent);
		}

		GlobalUtil.popBackStack(parent);
	}

	/**
	 * Pops one or two levels, marks CustomerListView as returning from the back stack, then
	 * switches screens with the customer id under "cusID".
	 */
	private void gotoCustomerInfo() {
		// pop 2 level ve cus info
		if (orderDTO.isBackToRemainOrder) {
			GlobalUtil.popBackStack(parent);
		}

		CustomerListView frag = (CustomerListView) parent
				.getFragmentManager().findFragmentByTag(
						GlobalUtil.getTag(CustomerListView.class));
		if (frag != null) {
			frag.isBackFromPopStack = true;
		}
		GlobalUtil.popBackStack(parent);

		ActionEvent e = new ActionEvent();
		e.sender = this;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", orderDTO.customer.getCustomerId());
		e.viewData = bundle;
		e.action = 38;
		SaleController.getInstance().handleSwitchFragment(e);
	}


	/**
	 * show popup chuong trinh dat hang
	 *
	 * @param arrLstChange ds san pham KM co the doi
	 * @param item san pham dang chon
	 */
	private void showPopupChangePromotionProduct(
			ArrayList<OrderDetailViewDTO> arrLstChange,
			OrderDetailViewDTO item) {
		listProductChange = arrLstChange;
		productSelected = item;

		// Products that are not NA/NB open the plain selection popup. The others go to the
		// quantity-entry popup with prefilled maps.
		if (!isPromotionNAorNB(arrLstChange)) {
			showPopupSelectPromotionProduct();
		} else {
			// Both maps start with the same productId to quantity entries, so a later change can
			// be found by comparing them. A repeated productId keeps the last entry.
			realOrderMap = new HashMap<Integer, Integer>();
			oldRealOrderMap = new HashMap<Integer, Integer>();
			for (OrderDetailViewDTO dto : arrLstChange) {
				// A result of 0 or more from any of the four promotion lists counts as the product
				// already being in the order.
				int type1 = isContainOldProduct(dto, orderDTO.listPromotionOrders);
				int type2 = isContainOldProduct(dto, orderDTO.listPromotionOrder);
				int type3 = isContainOldProduct(dto, orderDTO.listPromotionAccumulation);
				int type4 = isContainOldProduct(dto, orderDTO.listPromotionNewOpen);

				dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
				if (type1 >= 0 || type2 >= 0 || type3 >= 0 || type4 >= 0) {
					// Only the selected product takes its quantity from the typed text. Other
					// products already in the order keep their quantity, and products not in the
					// order are reset to 0.
					if (dto.orderDetailDTO.productId == item.orderDetailDTO.productId && (item.row.etTotal.getText().toString().length() > 0)) {
						// When the text can't be parsed, the quantity is left unchanged.
						try {
							int checkQuantity = GlobalUtil.calRealOrder(
									item.row.etTotal.getText().toString(), item.convfact);
							dto.orderDetailDTO.quantity = checkQuantity ;
						} catch (Exception ex) {
						}


					}
				} else {
					dto.orderDetailDTO.quantity = 0;
				}

				// The quantity is cut to int for the map.
				realOrderMap.put(dto.orderDetailDTO.productId,
						(int) dto.orderDetailDTO.quantity);
				oldRealOrderMap.put(dto.orderDetailDTO.productId, (int) dto.orderDetailDTO.quantity);
			}
			showPopupSetNumPromotionProduct();
		}
	}

	/**
	 * @param arrLstChange
	 * @param item
	 * @param row
	 * @return
	 */
	public GlobalUtil.QuantityInfo calculateQuantity(
			ArrayList<OrderDetailViewDTO> arrLstChange, OrderDetailViewDTO item,
			OrderPromotionRow row) {
		GlobalUtil.QuantityInfo realQuantity = new GlobalUtil.QuantityInfo();
		listProductChange = arrLstChange;
		productSelected = item;
		// Only realOrderMap is rebuilt here. oldRealOrderMap keeps whatever the last popup stored.
		realOrderMap = new HashMap<Integer, Integer>();
		for (OrderDetailViewDTO dto : arrLstChange) {
			int type1 = isContainOldProduct(dto, orderDTO.listPromotionOrders);
			int type2 = isContainOldProduct(dto, orderDTO.listPromotionOrder);
			int type3 = isContainOldProduct(dto, orderDTO.listPromotionAccumulation);
			int type4 = isContainOldProduct(dto, orderDTO.listPromotionNewOpen);

			if (type1 >= 0 || type2 >= 0 || type3 >= 0 || type4 >= 0) {
				// When parsing fails, the previous total, package and retail quantities stay as
				// they were.
				if (dto.orderDetailDTO.productId == item.orderDetailDTO.productId && (item.row.etTotal.getText().toString().length() > 0)) {
					try {
						GlobalUtil.QuantityInfo checkQuantity = GlobalUtil.calQuantityFromOrderStr(
								item.row.etTotal.getText().toString(), item.convfact);
						dto.orderDetailDTO.quantity = checkQuantity.quantityTotal;
						dto.orderDetailDTO.quantityPackage = checkQuantity.quantityPackage;
						dto.orderDetailDTO.quantityRetail = checkQuantity.quantitySingle;
					} catch (Exception e1) {
					}


				}
			} else {
				dto.orderDetailDTO.quantity = 0;
				dto.orderDetailDTO.quantityPackage = 0;
				dto.orderDetailDTO.quantityRetail = 0;
			}

			realOrderMap.put(dto.orderDetailDTO.productId,
					(int) dto.orderDetailDTO.quantity);
		}
		// The value returned comes from the row's own text field, not from the map built above.
		realQuantity = checkAndGetQuantity(row.etTotal, item);
		return realQuantity;
	}

	/**
	 * Cap nhat gia tri quantity tu edit text
	 *
	 * @param indexRow
	 * @param result
	 * @return: indexRow, -1 neu khong hop le
	 */
	private int reCalTotalPrice(int indexRow, GlobalUtil.QuantityInfo result) {
		// Returned when the index is out of range, so the caller can tell that no row was updated.
		int ERROR_CURRENT_FOCUS = -1;
		if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
			return ERROR_CURRENT_FOCUS;
		}
		// The order discount is cleared on every quantity change, as it is for price edits.
		orderDTO.orderInfo.setDiscount(0);
		OrderDetailViewDTO myData = orderDTO.listBuyOrders.get(indexRow);
		// mat hang dang select dieu chinh so luong
		if (myData != null) {
			double currentAmount = myData.orderDetailDTO.getAmount();
			double quantityBefore = myData.orderDetailDTO.quantity;
			double totalWeightBefore = myData.orderDetailDTO.totalWeight;
			
			myData.orderDetailDTO.quantity =  result.quantityTotal;
			myData.orderDetailDTO.quantityRetail = result.quantitySingle;
			myData.orderDetailDTO.quantityPackage = result.quantityPackage;

			// Line weight is grossWeight rounded through "#.###" times quantity, rounded HALF_UP
			// to 3 decimals. For example, 0.25 kg times 12 gives 3.000. BigDecimal avoids double
			// artifacts in the product.
			BigDecimal totalWeight = (new BigDecimal(StringUtil.decimalFormatSymbols(
					"#.###", myData.grossWeight)).multiply(
							new BigDecimal(myData.orderDetailDTO.quantity))).setScale(3,
									RoundingMode.HALF_UP);
			myData.orderDetailDTO.totalWeight = totalWeight.doubleValue();
					
			//Chenh lech q la dong tong
			BigDecimal quantityDifference =  new BigDecimal(myData.orderDetailDTO.quantity).subtract(
					new BigDecimal(quantityBefore));
			myData.totalOrderQuantity.orderDetailDTO.quantity +=  quantityDifference.doubleValue();
			
			myData.quantity = myData.quantityStr();

			double newAmount = (myData.orderDetailDTO.calculateAmountProduct());

			myData.orderDetailDTO.setAmount(newAmount);
			// set lai gia tri amount cua dtl
			orderDTO.orderInfo.subtractAmount(currentAmount);
			orderDTO.orderInfo.addAmount(newAmount);

			// tong SL
			orderDTO.numSKU = orderDTO.numSKU - (long) quantityBefore + (long) myData.orderDetailDTO.quantity;
			
			// cap nhat tong KL
			orderDTO.orderInfo.totalWeight = orderDTO.orderInfo.totalWeight -totalWeightBefore 
					+myData.orderDetailDTO.totalWeight;
			
			productTotalRow
					.updateTotalValue(orderDTO.orderInfo.getAmount(),
							orderDTO.numSKU);
			// thanh tt
			OrderProductRow product = (OrderProductRow) tbProducts
					.getRowAt(indexRow);
			if (product != null) {
				product.updateAmount(newAmount);
			}
			initTotalPriveVAT();

			enableButtonSave(false);
			// danh dau don hang co thay doi
			orderDTO.isChangeData = true;
			return indexRow;
		}
		return ERROR_CURRENT_FOCUS;
	}

	/**
	 *
	 * cap nhat so luong
	 *
	 * @param row
	 * @param indexParent
	 * @param result
	 */
	private void reCalQuantityPromotion(OrderPromotionRow row, int indexParent,
			GlobalUtil.QuantityInfo result) {
		// An out-of-range parent index is ignored without a message.
		if (indexParent < 0 || indexParent >= orderDTO.listPromotionOrders.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto;
		orderDetailDto = orderDTO.listPromotionOrders
				.get(indexParent);
		if (orderDetailDto != null) {
			updateQuantityForPromotionProduct(orderDetailDto, row, result);
		}
	}

	/**
	 *
	 * cap nhat so luong san pham KM
	 *
	 * @param orderDetailDto
	 * @param row
	 * @param result
	 */
	public void updateQuantityForPromotionProduct(OrderDetailViewDTO orderDetailDto, OrderPromotionRow row,
			GlobalUtil.QuantityInfo result) {
		int currentQuantity = (int) orderDetailDto.orderDetailDTO.quantity;
		double totalWeightbefore = orderDetailDto.orderDetailDTO.totalWeight;
		// The new quantities must be set before checkStockTotal and the weight calculation,
		// because both read them.
		orderDetailDto.orderDetailDTO.quantity = result.quantityTotal;
		orderDetailDto.orderDetailDTO.quantityPackage = result.quantityPackage;
		orderDetailDto.orderDetailDTO.quantityRetail = result.quantitySingle;
		
		this.orderDTO.checkStockTotal();
		
		// cap nhat KL
		BigDecimal totalWeight = (new BigDecimal(StringUtil.decimalFormatSymbols(
				"#.###", orderDetailDto.grossWeight)).multiply(
						new BigDecimal(orderDetailDto.orderDetailDTO.quantity))).setScale(3,
								RoundingMode.HALF_UP);
		orderDetailDto.orderDetailDTO.totalWeight = totalWeight.doubleValue();
		if (isCheckStockTotal && row != null) {
			
			row.checkStockTotal(orderDetailDto);
		}
		// The quantity layout is only refreshed when isEdited is not 1.
		if (orderDetailDto.isEdited != 1) {
				if (row != null)
				 {
					 row.updateQuantityLayout();
				}
		}
		
		/** Tinh toan lai KL dong */
		BigDecimal differenceTotalWeight = new BigDecimal(StringUtil.decimalFormatSymbols(
				"#.###", orderDTO.orderInfo.totalWeight)).subtract(
						new BigDecimal(StringUtil.decimalFormatSymbols(
								"#.###", totalWeightbefore))).add(
										new BigDecimal(StringUtil.decimalFormatSymbols(
												"#.###", orderDetailDto.orderDetailDTO.totalWeight)));
		orderDTO.orderInfo.totalWeight = differenceTotalWeight.doubleValue();
		
		//Chenh lech q la dong tong
		orderDTO.numSKUPromotion = orderDTO.numSKUPromotion - (long) currentQuantity + (long) result.quantityTotal;
		orderDetailDto.totalOrderQuantity.orderDetailDTO.quantity += (double) (result.quantityTotal - currentQuantity);
	}

	/**
	 *
	 * cap nhat row CT KM don hang
	 *
	 * @param row
	 * @param indexP
	 * @param indexC
	 * @param result
	 */
	private void reCalQuantityPromotionOrder(OrderPromotionRow row, int indexP,
			int indexC, GlobalUtil.QuantityInfo result) {
		if (indexP < 0 || indexP >= orderDTO.listPromotionOrder.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto = orderDTO.listPromotionOrder.get(indexP);
		// An out-of-range child index is ignored, like an out-of-range parent index.
		if (indexC >= 0 && indexC < orderDetailDto.listPromotionForPromo21.size()) {

			OrderDetailViewDTO orderDetailDtoProduct = orderDetailDto.listPromotionForPromo21
					.get(indexC);
			if (orderDetailDtoProduct != null) {
				updateQuantityForPromotionProduct(orderDetailDtoProduct, row, result);
			}
		}
	}

	/**
	 *
	 * cap nhat row CT tich luy
	 *
	 * @param row
	 * @param indexP
	 * @param indexC
	 * @param result
	 */
	private void reCalQuantityPromotionAccumulation(OrderPromotionRow row,
			int indexP, int indexC, GlobalUtil.QuantityInfo result) {
		if (indexP < 0 || indexP >= orderDTO.listPromotionAccumulation.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto = orderDTO.listPromotionAccumulation
				.get(indexP);
		if (indexC >= 0 && indexC < orderDetailDto.listPromotionForPromo21.size()) {
			OrderDetailViewDTO orderDetailDtoProduct = orderDetailDto.listPromotionForPromo21
					.get(indexC);
			if (orderDetailDtoProduct != null) {
				updateQuantityForPromotionProduct(orderDetailDtoProduct, row, result);
			}
		}
	}

}
