package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import java.util.ArrayList;

public class SupervisorOrderView extends BaseFragment implements
		View.OnClickListener, OnEventControlListener,
		AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, 
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	private boolean isShowPrice;
	private boolean isEditPrice;

	public OrderViewDTO orderDTO = new OrderViewDTO();
	boolean isRefreshView = false;
	
	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
			// Reloads only while the fragment is visible, with fresh price flags first. States 1
			// and 3 reload by sale order id, state 2 by the source PO id, and state 0 reloads
			// nothing.
			case 169:{
				if (isVisible()) {
					isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
					isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
					if (orderDTO.stateOrder != 0) {
						// Set before the reload starts so the reload result is treated as a
						// refresh.
						isRefreshView = true;
						if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 1) {
							getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
						} else if (orderDTO.stateOrder == 2) {
							getPO("" + orderDTO.orderInfo.fromPOCustomerId);
						}
					}
					getCustomerDebit();
					// Save stays off after a reload until the order is edited again.
					enableButtonSave(false);
				}
			}
			break;
			case 84: {
				// This action expects a non-null bundle carrying the picked products.
				Object sv = bundle.getSerializable("productAddOrderList");
				if (sv != null) {
					ListFindProductSaleOrderDetailViewDTO listDTO = (ListFindProductSaleOrderDetailViewDTO) sv;
					if (listDTO != null) {
						ArrayList<FindProductSaleOrderDetailViewDTO> listObject = listDTO.listObject;
						if (listObject != null && listObject.size() > 0) {
							//tach ra de tao ra 1 sp buy 1 order view tuong ung
							int size = listObject.size();
							int postion = -1;
							boolean isNewProduct = false;
							OrderDetailViewDTO orderDetailViewDTO;
							// Walks the picked list from last to first while each new row is
							// inserted at index 0, so the picked products end up above the
							// existing rows in their original order. For example, picks A, B, C
							// are handled as C, B, A and end as A, B, C at the top.
							for (int i = size - 1; i >= 0; i--) {
								orderDetailViewDTO = new OrderDetailViewDTO();
								FindProductSaleOrderDetailViewDTO productOrderInfoDTO = listObject.get(i);
								// neu hasSelectPrograme = false thi la sp ko nam
								// trong cttt
								if (!productOrderInfoDTO.hasSelectPrograme) {
									// A product outside any program matches an existing buy row by
									// product id alone, so picking it again replaces that row
									// rather than adding a second one.
									postion = checkExistProducts(productOrderInfoDTO.saleOrderDetail.productId);
									isNewProduct = postion < 0;
								} else {
									//check xem co sp ban voi khuyen mai cua no ko
									postion = checkExistPromotions(
											productOrderInfoDTO.saleOrderDetail.productId,
											productOrderInfoDTO.saleOrderDetail.programeType,
											productOrderInfoDTO.saleOrderDetail.programeCode);
									isNewProduct = postion < 0;
								}
								if (!isNewProduct) {
									if (!productOrderInfoDTO.hasSelectPrograme) {
										// check xem co sp ban trong cttt thi lay ra
										// roi thay vao
										orderDetailViewDTO = orderDTO.listBuyOrders.get(postion);
										// cap nhat so sku bang so sku cu tru di so sku
										// vua dat
										orderDTO.numSKU -= orderDetailViewDTO.orderDetailDTO.quantity;
										// truong hop co sp ban trong dsach sp ban
										// sua lai amount tang dang order
										orderDTO.orderInfo
												.subtractAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										// This must come after the two subtractions above, because
										// it replaces the row's orderDetailDTO with the incoming
										// detail and the old quantity and amount would be lost.
										updateChoosenProductInfo(orderDetailViewDTO, productOrderInfoDTO.saleOrderDetail,
												productOrderInfoDTO);
										// cap nhat lai so sku tu so san pham vua dat
										orderDTO.numSKU += orderDetailViewDTO.orderDetailDTO.quantity;
										// tinh lai cau tien thanh tien
										orderDetailViewDTO.orderDetailDTO.setAmount(orderDetailViewDTO.orderDetailDTO.calculateAmountProduct());
										orderDTO.orderInfo.addAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										orderDetailViewDTO.orderDetailDTO.programeCode = productOrderInfoDTO.promotionProgrameCode;
										orderDetailViewDTO.orderDetailDTO.programeTypeCode = productOrderInfoDTO.programTypeCode;
										orderDetailViewDTO.orderDetailDTO.programeIdBuyView = productOrderInfoDTO.promotionProgrameId;
										if (!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode)) {
											// Once a program code is attached to a bought line,
											// its program type is reset to 0.
											orderDetailViewDTO.orderDetailDTO.programeType = 0;
										}
									} else {
										// check xem co sp TT trong dslist thi lay
										// ra san pham do de sua lai se nhan duoc
										// bao nhieu KM
										OrderDetailViewDTO buyProductComplementary = orderDTO.listPromotionOrders
												.get(postion);
										// update san pham KM cho them so luong
										updateChoosenProductInfo(buyProductComplementary, productOrderInfoDTO.saleOrderDetail,
												productOrderInfoDTO);
										// Promotion rows never change the order amount or numSKU;
										// only the line is refreshed and kept marked as free.
										buyProductComplementary.orderDetailDTO.isFreeItem = 1;
									}
								}
								if (isNewProduct) {
									// truong hop ko co sp ban trong ds sp mua va
									// ds khuyen mai
									updateChoosenProductInfo(orderDetailViewDTO, productOrderInfoDTO.saleOrderDetail,
											productOrderInfoDTO);
									if (productOrderInfoDTO.hasSelectPrograme) {
										// add san pham khuyen mai
										orderDetailViewDTO.orderDetailDTO.isFreeItem = 1;
										orderDetailViewDTO.type = 1;
										orderDTO.listPromotionOrders.add(0, orderDetailViewDTO);
										// voi cac loai CTKM 1, 4, 3, 5 thi them
										// thong tin so luong nhan
										if (orderDetailViewDTO.orderDetailDTO.programeType == 1
												|| orderDetailViewDTO.orderDetailDTO.programeType == 4
												|| orderDetailViewDTO.orderDetailDTO.programeType == 3
												|| orderDetailViewDTO.orderDetailDTO.programeType == 5) {
											SaleOrderPromotionDTO htttSimple = new SaleOrderPromotionDTO();
											htttSimple.initHTTMQuantityReceived(orderDetailViewDTO);
											orderDTO.productQuantityReceivedList.add(htttSimple);
										}
									} else {
										orderDetailViewDTO.orderDetailDTO.programeCode = productOrderInfoDTO.promotionProgrameCode;
										orderDetailViewDTO.orderDetailDTO.programeTypeCode = productOrderInfoDTO.programTypeCode;
										orderDetailViewDTO.orderDetailDTO.programeIdBuyView = productOrderInfoDTO.promotionProgrameId;
										orderDetailViewDTO.orderDetailDTO.isFreeItem = 0;
										if (!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode)) {
											orderDetailViewDTO.orderDetailDTO.programeType = 0;
										}
										orderDetailViewDTO.orderDetailDTO.setAmount(orderDetailViewDTO.orderDetailDTO.calculateAmountProduct());
										orderDTO.orderInfo.addAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										orderDTO.listBuyOrders.add(0, orderDetailViewDTO);
									}
								}
							}
							// Save is turned off after products change, as after a reload.
							enableButtonSave(false);
							// Flags the order as edited so the change is not silently dropped.
							orderDTO.isChangeData = true;
						}
					}
				}
				break;
			}
		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	public void updateChoosenProductInfo(OrderDetailViewDTO productOrderDetail,
			SaleOrderDetailDTO orderDTO, FindProductSaleOrderDetailViewDTO productOrderInfoDTO) {
		// The incoming detail object is attached as is, not copied, so later edits to this row
		// change that same object. The parameter shadows the field, hence this.orderDTO for the
		// users.
		productOrderDetail.orderDetailDTO = orderDTO;
		// A priceId of zero or below marks both the unit price and the package price as missing.
		boolean isPriceNull = productOrderDetail.orderDetailDTO.priceId <= 0;
		productOrderDetail.orderDetailDTO.isPriceNull = isPriceNull;
		productOrderDetail.orderDetailDTO.isPackagePriceNull = isPriceNull;
		productOrderDetail.orderDetailDTO.updateUser = this.orderDTO.orderInfo.updateUser;
		productOrderDetail.orderDetailDTO.createUser = this.orderDTO.orderInfo.createUser;
		productOrderDetail.quantity = productOrderInfoDTO.numProduct;
		productOrderDetail.convfact = productOrderInfoDTO.convfact;
		productOrderDetail.orderDetailDTO.convfact = productOrderInfoDTO.convfact;
		// SL Thung va SL Le se thanh tong so luong
		GlobalUtil.QuantityInfo q = GlobalUtil.calQuantityFromOrderStr(
                productOrderDetail.quantity, productOrderDetail.convfact);
		productOrderDetail.orderDetailDTO.quantity = q.quantityTotal;
		productOrderDetail.orderDetailDTO.quantityRetail = q.quantitySingle;
		productOrderDetail.orderDetailDTO.quantityPackage = q.quantityPackage;
		productOrderDetail.productCode = productOrderInfoDTO.productCode;
		productOrderDetail.productName = productOrderInfoDTO.productName;
		productOrderDetail.isFocus = productOrderInfoDTO.mhTT;
		productOrderDetail.stock = productOrderInfoDTO.available_quantity;
		productOrderDetail.stockActual = productOrderInfoDTO.quantity;
		productOrderDetail.grossWeight = productOrderInfoDTO.grossWeight;
		productOrderDetail.remaindStockFormat = GlobalUtil
				.formatNumberProductFlowConvfact(productOrderDetail.stock, productOrderDetail.convfact);
		productOrderDetail.remaindStockFormatActual = GlobalUtil
				.formatNumberProductFlowConvfact(productOrderDetail.stockActual, productOrderDetail.convfact);
	}
	
	/**
	 * Returns the index of the first buy row with this product id, or -1 if there is none.
	 */
	private int checkExistProducts(int productId) {
		int po = -1;
		int size = orderDTO.listBuyOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO orderDTO = this.orderDTO.listBuyOrders.get(i);
			if (orderDTO.orderDetailDTO.productId == productId) {
				po = i;
				break;
			}
		}
		return po;
	}
	
	private int checkExistPromotions(int productId, int programeType, String programeCode) {
		int po = -1;
		int size = orderDTO.listPromotionOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO orderDTO = this.orderDTO.listPromotionOrders
					.get(i);
			// Every stored promotion row needs a non-null programeCode, since equals is called on
			// it.
			if (orderDTO.orderDetailDTO.productId == productId
					&& orderDTO.orderDetailDTO.programeType == programeType
					&& orderDTO.orderDetailDTO.programeCode.equals(programeCode)) {
				po = i;
				break;
			}
		}
		return po;
	}
	
	public void gotoNoteListView() {
		Bundle dataTmp = new Bundle();
		handleSwitchFragment(dataTmp, 56, SaleController.getInstance());
	}
}
