package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for an order screen. It handles table row events for choosing promotions and confirms
 * before leaving with changes.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener, 
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	PopupWindow popupWindowDisplay;
	
	/**
	 * 5 routes dialogs and the action log to parentSup; every other value uses parent.
	 */
	private int stateOrder = 0;
	
	public OrderViewDTO orderDTO = new OrderViewDTO();
	private boolean isDel = false;

	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	/**
	 * Holds the promotion item that the popup selection replaces.
	 */
	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
	private int orderType;

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		try {
			if (action == 82) {
				updatePromotionProductAfterSelectInPopup((OrderDetailViewDTO) data, productSelected);
				if (alertSelectPromotionProduct.isShowing()) {
					alertSelectPromotionProduct.dismiss();
				}
			} else if (action == 296) {
				if(orderDTO.listPromotionOrder.size() > 0){
					OrderDetailViewDTO dataClick = (OrderDetailViewDTO) data;
					// The first entry of listPromotionOrder is taken as the current order program.
					// It is replaced wholesale below, so this still holds after a switch.
					OrderDetailViewDTO oldChoise = orderDTO.listPromotionOrder.get(0);
					if (!oldChoise.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
						// Only type 1 programs leave per-line discount records on the bought
						// products. They are backed out before the new program is applied, so
						// amounts do not stack.
						if (oldChoise.promotionType == 1) {
							for (OrderDetailViewDTO orderDetailItemDTO : orderDTO.listBuyOrders) {
								List<SaleOrderPromoDetailDTO> lstDel = new ArrayList<SaleOrderPromoDetailDTO>();
								for (SaleOrderPromoDetailDTO promoDetailDTO : orderDetailItemDTO.listPromoDetail) {
									if(promoDetailDTO.programCode.equals(oldChoise.orderDetailDTO.programeCode)){
										orderDetailItemDTO.orderDetailDTO.subtractDiscountAmount(promoDetailDTO.discountAmount);
										lstDel.add(promoDetailDTO);
									}
								}
								orderDetailItemDTO.listPromoDetail.removeAll(lstDel);
							}
							
						}	
						
						if(dataClick.promotionType == 1){
						// spread the new program's discount over the bought products, last one takes the remainder
						for (OrderDetailViewDTO promo : orderDTO.listPromotionForOrderChange) {
							if (promo.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
								double amountPromoPerProduct = promo.orderDetailDTO.getDiscountAmount();
								double total = 0;
								// Walks listBuyOrders from the end. j counts the rows visited, so
								// j equals the size only at index 0.
								int i = orderDTO.listBuyOrders.size();
								double deltaPromotion = 0;
								int j = 0;
								while (i > 0) {
									OrderDetailViewDTO orderBuy = orderDTO.listBuyOrders.get(i -1);
									j++;
									new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##", promo.orderDetailDTO.discountPercentage));
									deltaPromotion = 0;
									if (0 > amountPromoPerProduct) {
										deltaPromotion = amountPromoPerProduct;
									}
									// For a positive discount no row passes the first test, so
									// every row but the last one visited gets 0 and index 0 of
									// listBuyOrders gets the whole amount. For example, 3 rows and
									// 30000 give 0, 0 and 30000. Each row still receives a promo
									// detail, even one of 0.
									if ((total + deltaPromotion > amountPromoPerProduct)
											|| (j == orderDTO.listBuyOrders.size())) {
										deltaPromotion = amountPromoPerProduct - total;
									}
									
									total += deltaPromotion;
									orderBuy.orderDetailDTO.addDiscountAmount(deltaPromotion);
									SaleOrderPromoDetailDTO promoDetail = new SaleOrderPromoDetailDTO();
									promoDetail.updateData(promo,
											deltaPromotion);
									promoDetail.isOwner = 2;
									orderBuy.listPromoDetail.add(promoDetail);
									
									i--;
								}
							}
						}
						}
						List<SaleOrderPromotionDTO> saleOrderPromotionList = new ArrayList<SaleOrderPromotionDTO>();
						// Quantity-received entries of the old program are dropped whatever its
						// type. Those of the new program are copied from
						// orderQuantityReceivedList.
						for (SaleOrderPromotionDTO saleOrderPromotionDTO : orderDTO.productQuantityReceivedList) {
							if (oldChoise.orderDetailDTO.programeCode.equals(saleOrderPromotionDTO.promotionProgramCode)) {
								saleOrderPromotionList.add(saleOrderPromotionDTO);
							}
						}
						orderDTO.productQuantityReceivedList.removeAll(saleOrderPromotionList);
						
						for (SaleOrderPromotionDTO saleOrderPromotionDTO : orderDTO.orderQuantityReceivedList) {
							if (dataClick.orderDetailDTO.programeCode.equals(saleOrderPromotionDTO.promotionProgramCode)) {
								orderDTO.productQuantityReceivedList.add(saleOrderPromotionDTO);
							}
						}
						List<OrderDetailViewDTO> saleOrderPromotionOrderList = new ArrayList<OrderDetailViewDTO>();
						for (OrderDetailViewDTO promo : orderDTO.listPromotionForOrderChange) {
							if (promo.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
								saleOrderPromotionOrderList.add(promo);
							}
						}
						
						orderDTO.listPromotionOrder.clear();
						orderDTO.listPromotionOrder.addAll(saleOrderPromotionOrderList);
						// Set before validation and the price calculation, which both run on the
						// swapped lists before layoutOrder redraws.
						orderDTO.isCalculatePromotion = true;
						validatePromotionQuantityReceived();
						calPriceKeyShop();
						
						layoutOrder();
						

					}
				}
				// Dismissed also when the same program was clicked or no program was chosen.
				if (alertOrderPromotionList.isShowing()) {
					alertOrderPromotionList.dismiss();
				}
				
				showAcumulationDiscountRemain();
			} else if (action == 499) {
				requestGetPromotionDetailKeyShop("" + ((Long) data).longValue());
			}
			
			// This is a separate chain, but the action codes differ, so at most one branch runs
			// per event.
			if (action == 0) {
				OrderDetailViewDTO item = (OrderDetailViewDTO) data;
				if (item != null) {
					requestGetProductInfoDetail(String.valueOf(item.orderDetailDTO.productId));
				}
			} else if (action == 739) {
				ListTBDTO item = (ListTBDTO) data;
				popupWindowDisplay.dismiss();
				isDel = true;
				getDeleteDiplay(item);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	AlertDialog alertOrderPromotionList;
	
	/**
	 * Shows up to two dialogs. The first gives the discount still available (max minus used, only
	 * when positive). The second, for orderType 1 only, lists the products lacking remaining
	 * accumulation.
	 */
	public void showAcumulationDiscountRemain() {
		try {
			if (orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount() > 0) {
				if (stateOrder == 5) {
					parentSup.showDialog(StringUtil.getStringAndReplace(R.string.MESSAGE_ACUMULATION_REMAIN,
							StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
				} else {
					parent.showDialog(StringUtil.getStringAndReplace(R.string.MESSAGE_ACUMULATION_REMAIN,
							StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
				}
			}
			if (orderType == 1) {
				if (!orderDTO.listLackRemainAccumulationProduct.values().isEmpty()) {
					List<String> listCode = new ArrayList<String>();
					for (OrderDetailViewDTO saleOrderDetailDTO : orderDTO.listLackRemainAccumulationProduct.values()) {
						// Codes are joined with commas, e.g. "A1,B2".
						listCode.add(saleOrderDetailDTO.productCode);
					}
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil.getStringAndReplace(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
								TextUtils.join(",", listCode)));
					} else {
						parent.showDialog(StringUtil.getStringAndReplace(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
								TextUtils.join(",", listCode)));
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updatePromotionProductAfterSelectInPopup(
			OrderDetailViewDTO newPromotionOrderDetailDTO,
			OrderDetailViewDTO oldPromotionOrderDetailDTO) {
		try {
			// Picking the product already selected changes nothing and skips the relayout.
			if (newPromotionOrderDetailDTO.orderDetailDTO.productId != oldPromotionOrderDetailDTO.orderDetailDTO.productId) {
				if (newPromotionOrderDetailDTO.promotionType == 0) {
					// indexOf relies on equals. If the old item is not in the list nothing is
					// replaced, but the received totals below are still adjusted.
					int offSetPosition = orderDTO.listPromotionOrders.indexOf(oldPromotionOrderDetailDTO);
					if(offSetPosition >=0){
						if (oldPromotionOrderDetailDTO.quantityReceived != null) {
							// Scales the free quantity by how much of the old item was taken,
							// multiplying before dividing. For example, 2 received of a max of 4,
							// with a new maxQuantityFree of 6, gives 2 * 6 / 4 = 3. With no
							// received data the full maxQuantityFree is given.
							newPromotionOrderDetailDTO.orderDetailDTO.quantity = 
									oldPromotionOrderDetailDTO.quantityReceived.quantityReceived 
										* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree 
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
						} else {
							newPromotionOrderDetailDTO.orderDetailDTO.quantity = 1 * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
						}
	
						orderDTO.listPromotionOrders.set(offSetPosition, newPromotionOrderDetailDTO);
					}					
				} else if (newPromotionOrderDetailDTO.promotionType == 3
						|| newPromotionOrderDetailDTO.promotionType == 6 
						|| newPromotionOrderDetailDTO.promotionType == 9) {
					boolean isSubFind = false;
					List<OrderDetailViewDTO> lstPromoSubCompiler = new ArrayList<OrderDetailViewDTO>();
					if(newPromotionOrderDetailDTO.promotionType == 3){
						// These are the order DTO's own lists, so the set below changes the order
						// in place.
						lstPromoSubCompiler = orderDTO.listPromotionOrder;
					}else if(newPromotionOrderDetailDTO.promotionType == 6){
						lstPromoSubCompiler = orderDTO.listPromotionAccumulation;
					}else if(newPromotionOrderDetailDTO.promotionType == 9){
						lstPromoSubCompiler = orderDTO.listPromotionNewOpen;
					}
					for (OrderDetailViewDTO promotionOrderDetailDTO : lstPromoSubCompiler) {
						int offSetPosition = promotionOrderDetailDTO.listPromotionForPromo21.indexOf(oldPromotionOrderDetailDTO);
						if (offSetPosition >= 0) {
							if(oldPromotionOrderDetailDTO.quantityReceived != null){
								newPromotionOrderDetailDTO.orderDetailDTO.quantity = 
										oldPromotionOrderDetailDTO.quantityReceived.quantityReceived 
										* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
							} else {
								newPromotionOrderDetailDTO.orderDetailDTO.quantity = 1 * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
							}
							promotionOrderDetailDTO.listPromotionForPromo21.set(offSetPosition, newPromotionOrderDetailDTO);
							isSubFind = true;
						}
						// Stops at the first group holding the old item, so later groups are not
						// searched.
						if (isSubFind) {
							break;
						}
					}
				}
				checkEnableButton();

				
				for (SaleOrderPromotionDTO itemSaleOrderPromotion : orderDTO.productQuantityReceivedList) {
					if (newPromotionOrderDetailDTO.orderDetailDTO.programeCode != null
							&& newPromotionOrderDetailDTO.orderDetailDTO.programeCode
									.equals(itemSaleOrderPromotion.promotionProgramCode)
							&& newPromotionOrderDetailDTO.orderDetailDTO.productGroupId == itemSaleOrderPromotion.productGroupId
							&& newPromotionOrderDetailDTO.orderDetailDTO.groupLevelId == itemSaleOrderPromotion.groupLevelId) {
						// Only the first matching entry is adjusted. For example, numReceivedMax
						// 10 with an old max free of 4 and a new one of 6 becomes 12.
						itemSaleOrderPromotion.numReceivedMax -= oldPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
						itemSaleOrderPromotion.numReceivedMax += newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
						break;
					}
				}
				
				if (newPromotionOrderDetailDTO.promotionType == 0) {
					for (OrderDetailViewDTO promotionOrderDetailDTO : orderDTO.listPromotionOrders) {
						if (newPromotionOrderDetailDTO.orderDetailDTO.programeCode != null
								&& newPromotionOrderDetailDTO.orderDetailDTO.programeCode
										.equals(promotionOrderDetailDTO.orderDetailDTO.programeCode)
								&& newPromotionOrderDetailDTO.orderDetailDTO.productGroupId == promotionOrderDetailDTO.orderDetailDTO.productGroupId
								&& newPromotionOrderDetailDTO.orderDetailDTO.groupLevelId == promotionOrderDetailDTO.orderDetailDTO.groupLevelId) {
							if (promotionOrderDetailDTO.quantityReceived != null) {
								// Every line of the same program, product group and level is reset
								// to fully received. Its quantity then equals the new
								// maxQuantityFree, e.g. 4 * 6 / 4 = 6.
								promotionOrderDetailDTO.quantityReceived.quantityReceived = oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
								promotionOrderDetailDTO.orderDetailDTO.quantity = 
										promotionOrderDetailDTO.quantityReceived.quantityReceived * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
							} else {
								promotionOrderDetailDTO.orderDetailDTO.quantity = 1 * promotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
							}
						}
					}
				}else if (newPromotionOrderDetailDTO.promotionType == 3
						|| newPromotionOrderDetailDTO.promotionType == 6 
						|| newPromotionOrderDetailDTO.promotionType == 9) {
					List<OrderDetailViewDTO> lstPromoSubCompiler = new ArrayList<OrderDetailViewDTO>();
					if(newPromotionOrderDetailDTO.promotionType == 3){
						lstPromoSubCompiler = orderDTO.listPromotionOrder;
					}else if(newPromotionOrderDetailDTO.promotionType == 6){
						lstPromoSubCompiler = orderDTO.listPromotionAccumulation;
					}else if(newPromotionOrderDetailDTO.promotionType == 9){
						lstPromoSubCompiler = orderDTO.listPromotionNewOpen;
					}
					
					for (OrderDetailViewDTO promotionOrderDetailDTO : lstPromoSubCompiler) {
						// Looks up the new item placed by the loop above to find its group. Every
						// sibling in that group is reset, not only the new item.
						int offSetPosition = promotionOrderDetailDTO.listPromotionForPromo21.indexOf(newPromotionOrderDetailDTO);
						if (offSetPosition >= 0) {
							for (OrderDetailViewDTO promotionSubOrderDetailDTO : promotionOrderDetailDTO.listPromotionForPromo21) {
								if (promotionSubOrderDetailDTO.quantityReceived != null) {
									promotionSubOrderDetailDTO.quantityReceived.quantityReceived = oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
									promotionSubOrderDetailDTO.orderDetailDTO.quantity = promotionSubOrderDetailDTO.quantityReceived.quantityReceived 
											* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
											/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
								} else {
									promotionSubOrderDetailDTO.orderDetailDTO.quantity = 1 * promotionSubOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
								}
							}
							break;
						}
					}
				}
				
				validatePromotionQuantityReceived();
				calPriceKeyShop();

				layoutOrder();
			
				showAcumulationDiscountRemain();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AlertDialog alertSelectPromotionProduct;
	
	/**
	 * Returns true when a confirm dialog was shown, so the caller waits for the user's answer
	 * instead of leaving.
	 */
	private boolean handleBackPressed(int action) {
		boolean isNotify = false;
		try {
			int dataCheck = checkChangeData();
			if (dataCheck == 0) {
				// With no changes, if the visit log has isOr 1 and no end time, the action log is
				// updated before leaving. The method then returns false.
				ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
				if (actionLogDTO != null) {
					if (actionLogDTO.isOr == 1) {
						if (StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
							if (stateOrder == 5) {
								parentSup.requestUpdateActionLog("0", "0", null, this);
							} else {
								parent.requestUpdateActionLog("0", "0", null, this);
							}
						}
					}
				}
				return false;
			} else if (dataCheck == 1) {
				// With unsaved changes, quantities are adjusted by config first. The exit
				// confirmation then posts 22 or 43, passing the action through.
				changeQuantityProductByConfig();
				SpannableObject obj = new SpannableObject();
				obj
						.addSpan(
								StringUtil
										.getString(R.string.TEXT_CONFIRM_EXIT_ORDER),
								ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				obj.addSpan("\n");
				obj.addSpan(
						StringUtil
								.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
						ImageUtil.getColor(R.color.RED), Typeface.BOLD, 20);
				if (stateOrder == 5) {
					GlobalUtil.showDialogConfirm(this, parentSup, obj.getSpan(), StringUtil
							.getString(R.string.TEXT_AGREE),
							22, StringUtil
									.getString(R.string.TEXT_DENY),
							43, action);
				} else {
					GlobalUtil.showDialogConfirm(this, parent, obj.getSpan(), StringUtil
							.getString(R.string.TEXT_AGREE),
							22, StringUtil
									.getString(R.string.TEXT_DENY),
							43, action);
				}
				isNotify = true;
				
			} else if (dataCheck == 2) {
				// Only for action -1 and when this fragment holds the current tag. Otherwise no
				// dialog is shown and false is returned.
				if (action == -1 && GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
					if (stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup,
								StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
								StringUtil.getString(R.string.TEXT_AGREE), 21,
								StringUtil.getString(R.string.TEXT_CANCEL), 19, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent,
								StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
								StringUtil.getString(R.string.TEXT_AGREE), 21,
								StringUtil.getString(R.string.TEXT_CANCEL), 19, null);
					}
					isNotify = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNotify;
	}

}
