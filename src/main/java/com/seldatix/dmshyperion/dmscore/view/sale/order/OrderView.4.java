package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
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
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Fragment that shows one order: the bought products table, promotion rows and the amount totals.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	private DMSTableView tbProducts;
	private TextView tvTextPromotionProduct;
	private TextView tvTextTitleListProduct;
	private boolean isCheckStockTotal = true;
	/**
	 * Kept as strings and parsed with Double.parseDouble in initTotalPriveVAT. A non-numeric value
	 * throws there.
	 */
	private String khuyenMaiValue = "0";
	private String thueGiaTriGiaTangValue = "0";
	private TextView tvTotalAmountBeforeDiscount;
	private TextView tvTotalDiscountAmount;
	private TextView tvThueGiaTriGiaTang;
	private TextView tvTotalAmount;
	private TextView tvTotalAmount1;
	private int orderType;

	private TextView tvDeliveryTime;
	private TextView tvDeliveryDate;

	// infomation order
	private HeaderOrderInfo infoOrder;

	// product total
	private OrderProductRow productTotalRow;
	private LinearLayout llPromotionProducts;
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	private LinearLayout llTT;
	private ViewOrderTask mViewOrderTask;
	private boolean isEditPrice;
	private boolean isShowPrice;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	private boolean isRevoke = false;
	private boolean isCalPromotion = false;
	private boolean isEditing = false;
	boolean isViewOrder = false;
	private int stateOrder = 0;
	
	private void layoutPromotionForOrder(DMSTableView tbListPromotionOrder,
			OrderDetailViewDTO ds, int parentPos) {
		try {
			// Types 1, 2, 4, 5, 7 and 8 get a row for the promotion itself. Types 2, 5 and 8 also
			// get one row per child below, so they produce both.
			if (ds.promotionType == 1 || ds.promotionType == 2
					|| ds.promotionType == 4 || ds.promotionType == 5
					|| ds.promotionType == 7 || ds.promotionType == 8) {
				if (StringUtil.isNullOrEmpty(ds.remaindStockFormat)) {
					ds.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(ds.stock, ds.convfact);
				}
				if (StringUtil.isNullOrEmpty(ds.remaindStockFormatActual)) {
					ds.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(ds.stockActual, ds.convfact);
				}
				OrderPromotionRow row;
				// The field stateOrder 5 builds rows on the supervisor activity. Any other value
				// uses the sales person activity. This field is separate from orderDTO.stateOrder.
				if(stateOrder == 5){
					row = new OrderPromotionRow(parentSup, isShowPrice);
				}else{
					row = new OrderPromotionRow(parent, isShowPrice);
				}

				row.setListner(this);
				ds.indexParent = parentPos;

				orderDTO.numSKUPromotion += ds.orderDetailDTO.quantity;

				// Both weights go through BigDecimal and are cut to 3 decimals with HALF_UP, so
				// binary noise from double does not build up. For example, 1.5 plus the double 0.1
				// (exactly 0.1000000000000000055...) becomes 1.600.
				BigDecimal value = (new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight))).add(new BigDecimal(ds.orderDetailDTO.totalWeight));
				BigDecimal temp = value.setScale(3, RoundingMode.HALF_UP);
				orderDTO.promotionTotalWeight = temp.doubleValue();

				ds.orderType = orderDTO.orderInfo.orderType;
				ds.getQuantityReceived(orderDTO.productQuantityReceivedList);

				// This also runs for types 1, 4 and 7, so listPromotionForPromo21 must not be
				// null. Otherwise size() throws, the catch below logs it, and the remaining rows
				// are skipped.
				int sizeChild = ds.listPromotionForPromo21.size();
				// Local flag that records that some child forced ds.isEdited to 2. It blocks the
				// restore below.
				int isEdited = 0;
				for (int i = 0; i < sizeChild; i++) {
					OrderDetailViewDTO dsChild = ds.listPromotionForPromo21
							.get(i);
					// The order counts as editable in states 0, 3 and 4, or when approved is -1.
					// The negated test below disables the total field for every other order.
					if ((orderDTO.stateOrder == 0
							|| orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4)
							|| orderDTO.orderInfo.approved == -1) {
						if (orderType == 1) {
							if (dsChild.stock <= 0
									|| (dsChild.totalOrderQuantity.orderDetailDTO.quantity > dsChild.stock)) {
								if ((ds.promotionType == 2 || ds.promotionType == 8)
										&& ds.isHasQuantityReceived) {
									isEdited = 1;
									ds.isEdited = 2;
								}
							}
						}
					}
				}
				// Restores the saved edit state only when no child was flagged above and the
				// received quantity has reached its maximum. Otherwise the flag set in the loop
				// stays.
				if (isEdited == 0 && ds.isHasQuantityReceived
						&& ds.quantityReceived != null
						&& ds.quantityReceived.quantityReceived == ds.quantityReceived.quantityReceivedMax){
					ds.isEdited = ds.oldIsEdited;
				}

				row.updateData(ds, isCheckStockTotal);

				if ((orderDTO.stateOrder != 0
						&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
						&& orderDTO.orderInfo.approved != -1) {
					row.etTotal.setEnabled(false);
				}
				tbListPromotionOrder.addRow(row);
			}
			if (ds.promotionType == 2 || ds.promotionType == 5
					|| ds.promotionType == 8) {
				int sizeChild = ds.listPromotionForPromo21.size();
				for (int i = 0; i < sizeChild; i++) {
					OrderDetailViewDTO dsChild = ds.listPromotionForPromo21
							.get(i);
					
					if (StringUtil.isNullOrEmpty(dsChild.remaindStockFormat)) {
						dsChild.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(dsChild.stock, dsChild.convfact);
					}
					if (StringUtil.isNullOrEmpty(dsChild.remaindStockFormatActual)) {
						dsChild.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(dsChild.stockActual, dsChild.convfact);
					}
					
					OrderPromotionRow row;
					if(stateOrder == 5){
						row = new OrderPromotionRow(parentSup, isShowPrice);
					}else{
						row = new OrderPromotionRow(parent, isShowPrice);
					}
					row.setListner(this);
					dsChild.indexParent = parentPos;
					dsChild.indexChild = i;

					orderDTO.numSKUPromotion += dsChild.orderDetailDTO.quantity;
					// Child weights are added as plain doubles, without the BigDecimal rounding
					// used for the parent row.
					orderDTO.promotionTotalWeight += dsChild.orderDetailDTO.totalWeight;

					dsChild.orderType = orderDTO.orderInfo.orderType;

					if (((orderDTO.stateOrder == 0
							|| orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) || orderDTO.orderInfo.approved == -1)
							&& orderType == 1) {
						if (dsChild.stock <= 0
								|| (dsChild.totalOrderQuantity.orderDetailDTO.quantity > dsChild.stock)) {
							if (dsChild.isHasQuantityReceived) {
								dsChild.isEdited = 2;
							} else {
								dsChild.isEdited = 1;
							}
						} else {
							if (dsChild.isHasQuantityReceived
									&& dsChild.quantityReceived != null && dsChild.quantityReceived.quantityReceived 
									== dsChild.quantityReceived.quantityReceivedMax){
								dsChild.isEdited = dsChild.oldIsEdited;
							}
						}
					}
					// Children of type 6 are always left with edit state 0, even after the stock
					// check above.
					if (dsChild.promotionType == 6) {
						dsChild.isEdited = 0;
					}
					// Runs after the stock checks above, so those checks see the received-quantity
					// state from before this call. The parent row makes the same call before its
					// checks.
					dsChild.getQuantityReceived(orderDTO.productQuantityReceivedList);

				
					row.updateData(dsChild, isCheckStockTotal);
					if ((orderDTO.stateOrder != 0
							&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
							&& orderDTO.orderInfo.approved != -1) {
						row.etTotal.setEnabled(false);
					}
					tbListPromotionOrder.addRow(row);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay don hang de sua
	 */
	private void getOrderForEdit(String orderNumber) {
		try {
			if (stateOrder == 5) {
				if (parentSup != null) {
					parentSup.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			} else {
				if (parent != null) {
					parent.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			}

			boolean isPreOrder = false;
			// States 3 and 4 request regenerated prices through isNeedGenPrice.
			if (orderDTO.stateOrder == 4
					|| orderDTO.stateOrder == 3) {
				isPreOrder = true;
			} else {
				isPreOrder = false;
			}

			Bundle data = new Bundle();
			data.putString("order", orderNumber);
			data.putLong("cusID", orderDTO.customer.customerId);
			data.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			data.putString("staffId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()
					+ "");
			data.putBoolean("isNeedGenPrice", isPreOrder);
			data.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());

			// When editing, no task is started and the progress dialog opened above is closed at
			// once.
			if (isEditing) {
				parent.closeProgressDialog();
			} else {
				mViewOrderTask = new ViewOrderTask(this, GlobalInfo
						.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance()
						.getProfile().getUserData().getInheritId());
				mViewOrderTask.execute((Void) null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay du lieu PO
	 *
	 */
	private void getPO(String order) {
		try {
			if (stateOrder == 5) {
				if (parentSup != null) {
					parentSup.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			} else {
				if (parent != null) {
					parent.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			}
			Bundle data = new Bundle();
			data.putString("order", order);
			data.putLong("cusID", orderDTO.customer.customerId);
			data.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			data.putString("staffId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()
					+ "");
			handleViewEvent(data,
					341,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load thamm so chung len
	 *
	 */
	private void getCommonData(String priority, long cusID) {
		try {
			Bundle data = new Bundle();
			// cusID is sent as a String here but as a long in getPO. Each receiver must read it
			// with the matching type.
			data.putString("cusID", String.valueOf(cusID));
			data.putString("priorityCode", priority);
			handleViewEvent(data, 102,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ham hien thi len man hinh
	 *
	 */
	private void showInfoOnView() {
		try {
			orderDTO.checkStockTotal();
			infoOrder.updateData(orderDTO);
			tbProducts.clearAllData();
			OrderProductRow row;
			if (!tbProducts.isHeaderExists()) {
				if (stateOrder == 5) {
					tbProducts
							.addHeader(new OrderProductRow(parentSup,
									isShowPrice, isEditPrice, isRevoke));
				} else {
					tbProducts
							.addHeader(new OrderProductRow(parent,
									isShowPrice, isEditPrice, isRevoke));
				}
			}

			// Quantities, weights and amounts are added onto the current values. They are not
			// reset here, so each call accumulates onto what the order already holds.
			int size = orderDTO.listBuyOrders.size();
			for (int i = 0; i < size; i++) {
				if (StringUtil.isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormat)) {
					orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(orderDTO.listBuyOrders.get(i).stock, orderDTO.listBuyOrders.get(i).convfact);
				}
				if (StringUtil.isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormatActual)) {
					orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(orderDTO.listBuyOrders.get(i).stockActual, orderDTO.listBuyOrders.get(i).convfact);
				}
				if (stateOrder == 5) {
					row = new OrderProductRow(parentSup, isShowPrice,
							isEditPrice, isRevoke);
				} else {
					row = new OrderProductRow(parent, isShowPrice,
							isEditPrice, isRevoke);
				}

				OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
				dto.indexParent = i;
				row.setListner(this);

				orderDTO.numSKU += dto.orderDetailDTO.quantity;
				// Both operands are first formatted with "#.###", so the running weight keeps at
				// most three decimals.
				BigDecimal value = (new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight))).add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###",dto.orderDetailDTO.totalWeight)));
				orderDTO.orderInfo.totalWeight = value.doubleValue();

				// Each row's amount is recalculated before it is added to the order amount. The
				// total row below depends on every row having been added first.
				dto.orderDetailDTO
						.setAmount(dto.orderDetailDTO
								.calculateAmountProduct());
				orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
				
				dto.quantity = dto.quantityProductStr();
				row.updateData(dto, isCheckStockTotal, isRevoke);
				tbProducts.addRow(row);
			}

			if (stateOrder == 5) {
				productTotalRow = new OrderProductRow(parentSup, isShowPrice,
						isEditPrice, isRevoke);
			} else {
				productTotalRow = new OrderProductRow(parent, isShowPrice,
						isEditPrice, isRevoke);
			}
			// Added after every product row, so the total row is always last in the table.
			productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(),
					orderDTO.numSKU);
			tbProducts.addRow(productTotalRow);

			initTotalPriveVAT();

			// This path hides the promotion section and shows only the bought products.
			llPromotionProducts.setVisibility(View.GONE);
			tvTextPromotionProduct.setVisibility(View.GONE);
			tvTextTitleListProduct.setVisibility(View.VISIBLE);

			setPriority(orderDTO.orderInfo.priority);
			tvDeliveryDate.setText(orderDTO.deliveryDate);
			tvDeliveryTime.setText(orderDTO.deliveryTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout lai san pham da mua
	 *
	 */
	private void reLayoutBuyProducts(boolean isRevoke) {
		try {
			// The header is removed as well, so the header check below always adds a new one.
			tbProducts.clearAllDataAndHeader();

			// Reset because the loop adds every row's quantity and weight again.
			orderDTO.numSKU = 0;
			orderDTO.orderInfo.totalWeight = 0;
			infoOrder.updateData(orderDTO);

			if (!tbProducts.isHeaderExists()) {
				if (stateOrder == 5) {
					tbProducts
							.addHeader(new OrderProductRow(parentSup,
									isShowPrice, isEditPrice, isRevoke));
				} else {
					tbProducts
							.addHeader(new OrderProductRow(parent,
									isShowPrice, isEditPrice, isRevoke));
				}
			}

			OrderProductRow row;
			for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
				OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);

				// Stock texts are always recomputed here. showInfoOnView fills them only when
				// empty.
				orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
						.formatNumberProductFlowConvfact(
								orderDTO.listBuyOrders.get(i).stock,
								orderDTO.listBuyOrders.get(i).convfact);
				orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
						.formatNumberProductFlowConvfact(
								orderDTO.listBuyOrders.get(i).stockActual,
								orderDTO.listBuyOrders.get(i).convfact);

				if (stateOrder == 5) {
					row = new OrderProductRow(parentSup, isShowPrice,
							isEditPrice, isRevoke);
				} else {
					row = new OrderProductRow(parent, isShowPrice,
							isEditPrice, isRevoke);
				}
				
				dto.indexParent = i;
				
				orderDTO.numSKU += dto.orderDetailDTO.quantity;
				
				BigDecimal value = (new BigDecimal(StringUtil
						.decimalFormatSymbols("#.###",
								orderDTO.orderInfo.totalWeight)))
						.add(new BigDecimal(StringUtil.decimalFormatSymbols(
								"#.###", dto.orderDetailDTO.totalWeight)));
				orderDTO.orderInfo.totalWeight = value.doubleValue();
				
				// In states 3 and 4 the row keeps its current quantity text instead of rebuilding
				// it from the detail.
				if (orderDTO.stateOrder != 3
						&& orderDTO.stateOrder != 4) {
					dto.quantity = dto.quantityProductStr();
				}

				row.setListner(this);

				row.updateData(dto, isCheckStockTotal, isRevoke);
				// Rows are made read-only when the order is not editable, using the same test as
				// the promotion rows.
				if ((orderDTO.stateOrder != 0
						&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
						&& orderDTO.orderInfo.approved != -1) {
					row.setIsEdit(false);
				}
				tbProducts.addRow(row);
			}

			for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
				OrderDetailViewDTO orderDetail = orderDTO.listBuyOrders.get(i);

			}

			tvTextTitleListProduct.setVisibility(View.VISIBLE);

			setPriority(orderDTO.orderInfo.priority);

			tvDeliveryDate.setText(orderDTO.deliveryDate);
			tvDeliveryTime.setText(orderDTO.deliveryTime);
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Khoi tao tong gia tri don hang va don hang thuc
	 *
	 */
	private void initTotalPriveVAT() {
		try {
			// Total is amount minus order discount minus promotion discount. For example,
			// 1,000,000 - 50,000 - 20,000 = 930,000.
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
			tvTotalAmount.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getTotal()));

			tvTotalAmount1.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getTotal()));

			tvTotalAmountBeforeDiscount.setText(StringUtil
					.formatNumber(orderDTO.orderInfo.getAmount()));
			tvTotalDiscountAmount.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getDiscount() + orderDTO.getPromotionDiscount()));

			// If either string is not a number, the catch skips the visibility updates and
			// recalculateAmountOrder.
			Double vatDouble = Double.parseDouble(khuyenMaiValue);
			Double giaTriGiaTang = Double.parseDouble(thueGiaTriGiaTangValue);

			if (isCalPromotion) {
				tvTotalDiscountAmount.setVisibility(View.VISIBLE);
				tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
				tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
				tvTotalAmount1.setVisibility(View.VISIBLE);
			} else {
				tvTotalAmountBeforeDiscount.setVisibility(View.GONE);
				tvTotalDiscountAmount.setVisibility(View.GONE);
			}

			// Applied after the isCalPromotion branch, so viewing an order always shows every
			// total field.
			if (isViewOrder) {
				tvTotalDiscountAmount.setVisibility(View.VISIBLE);
				tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
				tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
				tvTotalAmount.setVisibility(View.VISIBLE);
				tvTotalAmount1.setVisibility(View.VISIBLE);
				llTT.setVisibility(View.VISIBLE);
			}

			recalculateAmountOrder();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void layoutOrder() {
		try {
			// Stock totals are checked before any rows are built. Promotions are laid out after
			// the bought products, and totals last, because the total subtracts the promotion
			// discount.
			orderDTO.checkStockTotal();

			reLayoutBuyProducts(isRevoke);

			displayPromotion();

			initTotalPriveVAT();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void layoutOrderCustom() {
		try {
			// Same order as layoutOrder, but the bought product rows already in the table are
			// kept.
			orderDTO.checkStockTotal();

			displayPromotion();

			initTotalPriveVAT();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
