package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Order screen shared by the sales and supervisor flows. stateOrder 5 selects parentSup, and any
 * other value selects parent.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	// Promotion Order List view
	private DMSTableView tbProducts, tbPromotionListView;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	/**
	 * Maps productId to its int quantity while promotion products are being edited.
	 */
	HashMap<Integer, Integer> realOrderMap;
	// Map SL goc de backup lai
	HashMap<Integer, Integer> oldRealOrderMap;

	AlertDialog alertOrderPromotionList;
	AlertDialog alertDiscountPromotionList;

	// cell so luong tong
	private OrderProductRow productTotalRow;

	private CustomerListItem customerItem;

	// Supervisor

	SupervisorActivity parentSup;
	SalesPersonActivity parent;
	
	private boolean isOrderSuccess = false;
	boolean isRefresh = true;
	/**
	 * Stays -1 until saveOrderDraft stores the menu index.
	 */
	private int indexMenu = -1;
	/**
	 * Holds 5 in supervisor mode. Every branch on it picks between parentSup and parent.
	 */
	private int stateOrder = 0;
	boolean isShowing = false;

	/**
	 * Kiem tra san pham co nam trong danh sach KM tich luy hay khong
	 * 
	 * @param orderDetailDto
	 * @return
	 */
	private boolean existInAccumulationOrder(OrderDetailViewDTO orderDetailDto) {
		boolean isExist = false;
		try {
			// Looks for the product id in the promo-21 products of every accumulation promotion.
			// Returns true on the first match, and false when the list is empty or an exception is
			// thrown.
			for (OrderDetailViewDTO promotion : orderDTO.listPromotionAccumulation) {
				for (OrderDetailViewDTO product : promotion.listPromotionForPromo21) {
					if (orderDetailDto.orderDetailDTO.productId == product.orderDetailDTO.productId) {
						isExist = true;
						break;
					}
				}
				if (isExist) {
					return isExist;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Tinh lai thanh tien cua dong san pham khi thay doi gia
	 * 
	 * @param indexRow
	 * @param newPrice gia moi, -1 la gia rong
	 * @param isPackagePrice
	 * @return chi so dong, -1 neu dong khong hop le
	 */
	private int reCalPrice(int indexRow, double newPrice, boolean isPackagePrice) {
		OrderDetailViewDTO dto;
		try {
			// An index outside listBuyOrders returns -1 and changes nothing.
			if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
				return -1;
			}
			dto = orderDTO.listBuyOrders.get(indexRow);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		try {
			// The -1 sentinel is compared through BigDecimal so that -1.0 matches exactly. A match
			// records "no price" in the flag for the edited field, and the price is then stored
			// and priced as 0.
			boolean isPriceNull = BigDecimal.valueOf(newPrice).compareTo(
					BigDecimal.valueOf(-1.0)) == 0;
			if (isPackagePrice) {
				dto.orderDetailDTO.isPackagePriceNull = isPriceNull;
			} else {
				dto.orderDetailDTO.isPriceNull = isPriceNull;
			}
			if (isPriceNull) {
				newPrice = 0.0;
			}
			// Any price edit clears the order discount, so the discount must be computed again
			// after the change.
			orderDTO.orderInfo.setDiscount(0.0);
			if (dto != null) {
				double oldAmount = dto.orderDetailDTO.getAmount();
				if (isPackagePrice) {
					dto.isModifyPackagePrice = true;
					dto.orderDetailDTO.packagePrice = newPrice;
				} else {
					dto.isModifyPrice = true;
					dto.orderDetailDTO.price = newPrice;
				}
				double newAmount = dto.orderDetailDTO.calculateAmountProduct();
				dto.orderDetailDTO.setAmount(newAmount);
				// The old line amount is taken off the order total before the new one is added, so
				// the total stays the sum of the lines. For example, a total of 500 with a line
				// going from 200 to 300 gives 500 - 200 + 300 = 600.
				orderDTO.orderInfo.subtractAmount(oldAmount);
				orderDTO.orderInfo.addAmount(newAmount);
				productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
				OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(indexRow);
				// If the table has no row at this index, only the totals are refreshed.
				if (row != null) {
					row.updateAmount(newAmount);
				}
				initTotalPriveVAT();
				// After any price change, saving is disabled and the save-and-send state is reset.
				// The order is also marked as changed.
				enableButtonSave(false);
				GlobalInfo.getInstance().stateSaveAndSend = false;
				orderDTO.isChangeData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once the row is found, indexRow is returned even if a later step threw.
		return indexRow;
	}

	/**
	 * Luu nhap don hang
	 * 
	 * @param index
	 */
	public void saveOrderDraft(int index) {
		try {
			indexMenu = index;
			// Sets approved to -1 before the request so the order is stored as a draft.
			orderDTO.orderInfo.approved = -1;
			// A request is sent only when orderDTO.stateOrder is 0, 3 or 4. In other states,
			// approved and indexMenu are still updated.
			if (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4) {
				requestCreateOrder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hien thi popup chon chuong trinh KM cho KM loai don hang
	 * 
	 * @param currentData
	 */
	public void showPopupChangePromotionForPromotionTypeOrder(OrderDetailViewDTO currentData) {
		try {
			View view = (stateOrder == 5 ? parentSup.getLayoutInflater() : parent.getLayoutInflater())
					.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);
			((TextView) view.findViewById(R.id.tvHeaderTitle))
					.setText(StringUtil.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));
			tbPromotionListView = (DMSTableView) view.findViewById(R.id.tbPromotionListView);
			tbPromotionListView.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btClosePopupPromotion)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertOrderPromotionList.isShowing()) {
						alertOrderPromotionList.dismiss();
					}
				}
			});
			if (stateOrder == 5) {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parentSup, this));
			} else {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
			}
			tbPromotionListView.setNumItemsPage(10);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
			builder.setView(view);
			alertOrderPromotionList = builder.create();
			Window window = alertOrderPromotionList.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			// When isRefresh is false, the dialog is shown with only its header and no rows.
			if (isRefresh) {
				// moi chuong trinh chi hien thi mot dong
				HashMap<String, String> programeMap = new HashMap<String, String>();
				Iterator<OrderDetailViewDTO> iterator = orderDTO.listPromotionForOrderChange.iterator();
				int index = 1;
				while (iterator.hasNext()) {
					OrderDetailViewDTO dto = iterator.next();
					// Only promotion types 1 and 2 are listed, and only the first entry for each
					// program code is shown.
					if (StringUtil.isNullOrEmpty(programeMap.get(dto.orderDetailDTO.programeCode))
							&& (dto.promotionType == 1 || dto.promotionType == 2)) {
						programeMap.put(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeCode);
						SelectPromotionForPromotionTypeOrder row;
						if (stateOrder == 5) {
							row = new SelectPromotionForPromotionTypeOrder(parentSup, this);
						} else {
							row = new SelectPromotionForPromotionTypeOrder(parent, this);
						}
						row.setClickable(true);
						row.setTag(dto);
						row.renderLayout(index, dto);
						// The row whose program code matches currentData is shown as selected.
						if (currentData.orderDetailDTO.programeCode.equals(dto.orderDetailDTO.programeCode)) {
							row.updateLayoutSelected();
						}
						// The index grows only for rows that were added, so numbering stays 1..n
						// with no gaps.
						index++;
						tbPromotionListView.addRow(row);
					}
				}
				if (orderDTO.listPromotionForOrderChange.size() == 0) {
					StringUtil.getString(R.string.TEXT_NOTIFY_NOT_HAVE_PROGRAME);
					SelectProgrameForProduct emptyRow;
					if (stateOrder == 5) {
						emptyRow = new SelectProgrameForProduct(parentSup, tbPromotionListView);
					} else {
						emptyRow = new SelectProgrameForProduct(parent, tbPromotionListView);
					}
					emptyRow.setClickable(true);
					tbPromotionListView.addRow(productTotalRow);
				}
			}
			if (!alertOrderPromotionList.isShowing()) {
				alertOrderPromotionList.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hien thi popup danh sach chuong trinh KM duoc chiet khau
	 * 
	 * @param currentData
	 */
	public void showPopupPromotionHasDiscount(OrderDetailViewDTO currentData) {
		try {
			View view = (stateOrder == 5 ? parentSup.getLayoutInflater() : parent.getLayoutInflater())
					.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);
			((TextView) view.findViewById(R.id.tvHeaderTitle))
					.setText(StringUtil.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));
			tbPromotionListView = (DMSTableView) view.findViewById(R.id.tbPromotionListView);
			tbPromotionListView.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btClosePopupPromotion)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDiscountPromotionList.isShowing()) {
						alertDiscountPromotionList.dismiss();
					}
				}
			});
			if (stateOrder == 5) {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parentSup, this));
			} else {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
			}
			tbPromotionListView.setNumItemsPage(10);
			AlertDialog.Builder builder;
			if (stateOrder == 5) {
				builder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
			} else {
				builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
			}
			builder.setView(view);
			alertDiscountPromotionList = builder.create();
			Window window = alertDiscountPromotionList.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			if (isRefresh) {
				// cong don tien chiet khau theo tung chuong trinh
				HashMap<String, SaleOrderPromoDetailDTO> programeMap = new HashMap<String, SaleOrderPromoDetailDTO>();
				// Sums discounts per program code into new copies, so the entries in
				// listPromoDetail are never changed. For example, two details for one code with
				// 1000 and 500 give a single row showing 1500.
				for (SaleOrderPromoDetailDTO promoDetail : currentData.listPromoDetail) {
					SaleOrderPromoDetailDTO existing = programeMap.get(promoDetail.programCode);
					if (existing != null) {
						existing.discountAmount += promoDetail.discountAmount;
						continue;
					}
					SaleOrderPromoDetailDTO newDetail = new SaleOrderPromoDetailDTO();
					newDetail.programCode = promoDetail.programCode;
					newDetail.programName = promoDetail.programName;
					newDetail.discountAmount = promoDetail.discountAmount;
					programeMap.put(promoDetail.programCode, newDetail);
				}
				// Rows follow HashMap iteration order, not the order of listPromoDetail.
				Iterator<SaleOrderPromoDetailDTO> iterator = programeMap.values().iterator();
				int index = 1;
				while (iterator.hasNext()) {
					SaleOrderPromoDetailDTO promoDetail = iterator.next();
					SelectPromotionForPromotionTypeOrder row;
					if (stateOrder == 5) {
						row = new SelectPromotionForPromotionTypeOrder(parentSup, this);
					} else {
						row = new SelectPromotionForPromotionTypeOrder(parent, this);
					}
					row.renderLayout(index, promoDetail);
					index++;
					tbPromotionListView.addRow(row);
				}
			}
			if (!alertDiscountPromotionList.isShowing()) {
				alertDiscountPromotionList.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void endVisitCustomer() {
		try {
			if (this.stateOrder == 5) {
				parentSup.requestUpdateActionLog("0", null, null, parentSup);
			} else {
				parent.requestUpdateActionLog("0", null, null, parent);
			}
			// When isBackToRemainOrder is set, the back stack is popped twice. Otherwise it is
			// popped once.
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}
			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void gotoCustomerInfo() {
		try {
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// De ve tu Disposition OK
			CustomerListView cusListView = null;
			CustomerSaleList cusSaleListView = null;
			if (this.stateOrder != 5) {
				cusListView = (CustomerListView) parent.getFragmentManager()
						.findFragmentByTag(
								GlobalUtil.getTag(CustomerListView.class));
			} else {
				cusSaleListView = (CustomerSaleList) parentSup
						.getFragmentManager().findFragmentByTag(
								GlobalUtil.getTag(CustomerSaleList.class));
			}
			// The list view is flagged before the pop so it can tell it was reached by popping
			// back.
			if (cusListView != null) {
				cusListView.isBackFromPopStack = true;
			}
			if (cusSaleListView != null) {
				cusSaleListView.isBackFromPopStack = true;
			}
			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

			ActionEvent e = new ActionEvent();
			e.sender = this;
			Bundle b = new Bundle();

			b.putString("cusID",
					orderDTO.customer.getCustomerId());
			b.putBoolean("isordersuccess",
					isOrderSuccess);
			e.viewData = b;
			e.action = 38;

			// Supervisor mode (stateOrder 5) goes to the customer sale list. Any other state goes
			// to the quick-access view.
			if (this.stateOrder == 5) {
				gotoCustomerSaleList();
			} else {
				// In sales mode customerItem must be set. The customer is marked as having an
				// order before the quick-access screen opens.
				customerItem.isHaveSaleOrder = true;
				gotoQuickAccessView(customerItem, "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void gotoCustomerSaleList() {
		// Opens screen 667 through the supervisor controller with no arguments.
		handleSwitchFragment(null,
				667,
				SupervisorController.getInstance());
	}

	private void gotoListOrderView() {
		try {
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// Disposition
			CustomerListView cusListView = (CustomerListView) parent
					.getFragmentManager().findFragmentByTag(
							GlobalUtil.getTag(CustomerListView.class));
			if (cusListView != null) {
				cusListView.isBackFromPopStack = true;
			}

			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

			ActionEvent e = new ActionEvent();
			e.sender = this;
			Bundle b = new Bundle();
			b.putString("cusID",
					orderDTO.customer.getCustomerId());
			e.viewData = b;
			// Opens screen 14 with the customer id. The controller used depends on stateOrder.
			e.action = 14;

			if (this.stateOrder == 5) {
				SupervisorController.getInstance().handleSwitchFragment(e);
			} else {
				SaleController.getInstance().handleSwitchFragment(e);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void gotoQuickAccessView(CustomerListItem customerItem, String msg) {
		try {
			Bundle b = new Bundle();
			b.putString("message", msg);
			b.putSerializable("CustomerListItem", customerItem);
			// Opens screen 613 with the message and the customer item in the bundle.
			this.handleSwitchFragment(b,613,SaleController.getInstance());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();

	// Danh sach san pham NA va NB
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();

	/**
	 * 
	 * kiem tra va thay doi san pham khi la NA va NB
	 * 
	 * @return: void
	 */
	private void showPopupChangePromotionProduct(
			ArrayList<OrderDetailViewDTO> listProductChange,
			OrderDetailViewDTO productSelected) {
		try {
			// Kept in fields so the popups opened next can use the same list and selection.
			this.listProductChange = listProductChange;
			this.productSelected = productSelected;
			// Non-NA/NB products open the plain selection popup. NA/NB products first build the
			// quantity maps and then open the quantity popup.
			if (!isPromotionNAorNB(listProductChange)) {// Khong phai la NA va
															// NB
				showPopupSelectPromotionProduct();
			} else {
				// copy sl goc
				realOrderMap = new HashMap<Integer, Integer>();
				oldRealOrderMap = new HashMap<Integer, Integer>();
				for (OrderDetailViewDTO myData : listProductChange) {
					int haveInSaleOrderPromotionDetail = isContainOldProduct(
							myData, orderDTO.listPromotionOrders);
					int haveInPromotionOrder = isContainOldProduct(myData,
							orderDTO.listPromotionOrder);
					int haveInPromotionAccumulation = isContainOldProduct(
							myData, orderDTO.listPromotionAccumulation);
					int haveInPromotionNewOpen = isContainOldProduct(myData,
							orderDTO.listPromotionNewOpen);

					myData.getQuantityReceived(orderDTO.productQuantityReceivedList);
					
					// check san pham nhan khong nam trong cac list => sl = 0
					if (haveInSaleOrderPromotionDetail < 0
							&& haveInPromotionOrder < 0
							&& haveInPromotionAccumulation < 0
							&& haveInPromotionNewOpen < 0) {
						myData.orderDetailDTO.quantity = 0.0;
					} else if (myData.orderDetailDTO.productId == productSelected.orderDetailDTO.productId 
							&& productSelected.row.etTotal.getText().toString().length() > 0) {
						// lay sl khi chon san pham co sl >
						try {
							// Only the selected product with a non-empty total field takes the
							// typed value, converted with convfact. If conversion throws, the
							// previous quantity is kept.
							int total = GlobalUtil.calRealOrder(
									productSelected.row.etTotal.getText()
											.toString(),
									productSelected.convfact);
							myData.orderDetailDTO.quantity = total;
						} catch (Exception ex) {}
					}

					// Quantities are cast to int, so any fraction is dropped. The map is keyed by
					// productId, so a duplicate product in the list overwrites the earlier entry
					// and the last one wins.
					realOrderMap.put(myData.orderDetailDTO.productId,
							(int) myData.orderDetailDTO.quantity);
					// Starts with the same values as realOrderMap so the original quantities can
					// be restored if the edited ones are thrown away.
					oldRealOrderMap.put(myData.orderDetailDTO.productId,
							(int) myData.orderDetailDTO.quantity);
				}
				showPopupSetNumPromotionProduct();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * calculateQuantity
	 * @param listProductChange
	 * @param productSelected
	 * @param row
	 * @return
	 * @return: GlobalUtil.QuantityInfo
	 */
	public GlobalUtil.QuantityInfo calculateQuantity(
			ArrayList<OrderDetailViewDTO> listProductChange,
			OrderDetailViewDTO productSelected, OrderPromotionRow row) {
		// return list
		GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();

		try {
			this.listProductChange = listProductChange;
			this.productSelected = productSelected;
			// copy sl goc
			realOrderMap = new HashMap<Integer, Integer>();
			// Rebuilds realOrderMap but leaves oldRealOrderMap as it is, so the earlier backup
			// survives.
			for (OrderDetailViewDTO myData : listProductChange) {
				int haveInSaleOrderPromotionDetail = isContainOldProduct(myData,
						orderDTO.listPromotionOrders);
				int haveInPromotionOrder = isContainOldProduct(myData,
						orderDTO.listPromotionOrder);
				int haveInPromotionAccumulation = isContainOldProduct(myData,
						orderDTO.listPromotionAccumulation);
				int haveInPromotionNewOpen = isContainOldProduct(myData,
						orderDTO.listPromotionNewOpen);

				// lay sl khi chon san pham co sl >
				if (haveInSaleOrderPromotionDetail < 0
						&& haveInPromotionOrder < 0
						&& haveInPromotionAccumulation < 0
						&& haveInPromotionNewOpen < 0) {
					myData.orderDetailDTO.quantity = 0.0;
					// Package and retail counts are cleared along with the total, so all three
					// stay consistent.
					myData.orderDetailDTO.quantityPackage = 0L;
					myData.orderDetailDTO.quantityRetail = 0L;
				} else if (myData.orderDetailDTO.productId == productSelected.orderDetailDTO.productId
						&& productSelected.row.etTotal.getText().toString().length() > 0) {
					try {
						GlobalUtil.QuantityInfo quantity = GlobalUtil
								.calQuantityFromOrderStr(
										productSelected.row.etTotal.getText()
												.toString(),
										productSelected.convfact);
						// The typed text is split into package and single counts using convfact.
						// If this throws, the old values are kept.
						myData.orderDetailDTO.quantity = quantity.quantityTotal;
						myData.orderDetailDTO.quantityPackage = quantity.quantityPackage;
						myData.orderDetailDTO.quantityRetail = quantity.quantitySingle;
					} catch (Exception ex) {
					}
				}
				realOrderMap.put(myData.orderDetailDTO.productId,
						(int) myData.orderDetailDTO.quantity);
			}
			
			// return 
			quantityInfo = checkAndGetQuantity(row.etTotal, productSelected);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns an empty QuantityInfo if any step throws.
		return quantityInfo;
	}
}
