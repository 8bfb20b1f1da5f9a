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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopLockDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	
	//thong tin cua don hang khi ban
	public OrderViewDTO orderDTO = new OrderViewDTO();
	
	//dialog khi thay chuong trinh khuyen mai.
	private AlertDialog alertChangeNumPromotionProduct; // dialog thong bao
	private DMSTableView tbProductPromotionListChangeNum;
	private Button btClosePopupProgrameChangeNum;
	private Button btOKPopupProgrameChangeNum;
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();// danh sach sp khuyen mai de doi so luong
	
	/**
	 * When this is 1, processChooseNewPromotion runs its stock checks.
	 */
	private int orderType;
	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
	/**
	 * The value 5 selects the supervisor activity as the host for dialogs.
	 */
	private int stateOrder = 0;
	
	Window keyboardWindowCurrent = null;	
	/**
	 * This maps productId to the quantity entered for it in the change-promotion dialog. The
	 * capping and the redistribution read it.
	 */
	HashMap<Integer, Integer> realOrderMap;
	
	TextView tvCTKMCodeChangeNum = null;
	TextView tvCTKMNameChangeNum = null;
	
	// start doi chuong trinh KM
	/**
	 * dialog len so luong doi chuong trinh khuyen mai
	 **/
	private void showPopupSetNumPromotionProduct() {
		try {
			// An open dialog is closed first, so a repeated call never stacks two popups.
			if (alertChangeNumPromotionProduct != null && alertChangeNumPromotionProduct.isShowing()){
				alertChangeNumPromotionProduct.dismiss();
			}
			AlertDialog.Builder alertDialogBuilder ;
			LayoutInflater li ;
			// stateOrder 5 builds the dialog and its rows on the supervisor activity, and every
			// other state builds them on the salesperson activity.
			if (stateOrder == 5) {
				alertDialogBuilder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
				li = parentSup.getLayoutInflater();
			} else {
				alertDialogBuilder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
				li = parent.getLayoutInflater();
			}
			View view = li.inflate(R.layout.layout_change_num_product_promotion_view, null);
			tbProductPromotionListChangeNum = (DMSTableView) view.findViewById(R.id.tbProductPromotionList);
			tbProductPromotionListChangeNum.setListener(this);
			tvCTKMCodeChangeNum = (TextView)view.findViewById(R.id.tvCTKMCode);
			tvCTKMNameChangeNum = (TextView)view.findViewById(R.id.tvCTKMName);
			
			btClosePopupProgrameChangeNum = (Button) view.findViewById(R.id.btClosePopupPrograme);
			btClosePopupProgrameChangeNum.setOnClickListener(this);
			btOKPopupProgrameChangeNum = (Button) view.findViewById(R.id.btOKPopupProgrameChangeNum);
			btOKPopupProgrameChangeNum.setOnClickListener(this);

			// header table
			if (stateOrder == 5) {
				ChangeNumPromotionProductRow headerRow = new ChangeNumPromotionProductRow(parentSup, tbProductPromotionListChangeNum);
				tbProductPromotionListChangeNum.addHeader(headerRow);
			} else {
				ChangeNumPromotionProductRow headerRow = new ChangeNumPromotionProductRow(parent, tbProductPromotionListChangeNum);
				tbProductPromotionListChangeNum.addHeader(headerRow);
			}
			tbProductPromotionListChangeNum.getPagingControl().setVisibility(View.GONE);
			
			tbProductPromotionListChangeNum.getPagingControl().setVisibility(View.GONE);
			alertDialogBuilder.setView(view);
			alertChangeNumPromotionProduct = alertDialogBuilder.create();
			Window window = alertChangeNumPromotionProduct.getWindow();
			// The window background is made fully transparent so only the inflated layout shows.
			// The height is fixed at 600dp, converted to pixels.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(LayoutParams.WRAP_CONTENT,GlobalUtil.dip2Pixel(600));
			window.setGravity(Gravity.CENTER);
			if (tvCTKMCodeChangeNum != null) {
				tvCTKMCodeChangeNum.setText(productSelected.orderDetailDTO.programeCode);
			}
			if (tvCTKMNameChangeNum != null) {
				tvCTKMNameChangeNum.setText(productSelected.orderDetailDTO.programeName);
			}
			
			tbProductPromotionListChangeNum.clearAllData();

			// du lieu popup
			if (listProductChange.size() > 0) {
				int pos = 1;
				for (OrderDetailViewDTO itemProduct : listProductChange) {
					ChangeNumPromotionProductRow row;
					if (stateOrder == 5) {
						row = new ChangeNumPromotionProductRow(parentSup, tbProductPromotionListChangeNum);
					} else {
						row = new ChangeNumPromotionProductRow(parent, tbProductPromotionListChangeNum);
					}					
					row.setClickable(true);
					// Row tags are 1-based positions that match the numbers rendered in each row.
					row.setTag(pos);
					row.setOnEventControlListener(this);
					row.renderLayout(pos, itemProduct);
					tbProductPromotionListChangeNum.addRow(row);
					pos++;
				}
			} else {
				tbProductPromotionListChangeNum.showNoContentRow();
			}
			if (!alertChangeNumPromotionProduct.isShowing()) {
				// This remembers the dialog window as the current keyboard window before showing
				// it.
				keyboardWindowCurrent = window;
				alertChangeNumPromotionProduct.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * xet danh sach chuong trinh doi chuong trinh co cung so luong cho phep nhan
	 * 
	 * @param listProductChange
	 * @return boolean
	 */
	boolean isPromotionNAorNB(ArrayList<OrderDetailViewDTO> listProductChange) {
		boolean check = true;
		try {
			// A list with fewer than two items counts as uniform. The method also returns true if
			// an exception is thrown mid-scan.
			for(int i = 1; i < listProductChange.size(); i++){
				if(listProductChange.get(i).orderDetailDTO.maxQuantityFree != 
					listProductChange.get(i-1).orderDetailDTO.maxQuantityFree){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}
	
	/** 
     * verify the input of the control text box
     * assign the quantity quantity value
     */
	public GlobalUtil.QuantityInfo checkAndGetQuantity(EditText edNumberPromotion, OrderDetailViewDTO myData){
		GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();
		try{			
			//check current number can make in other view
			int quantityInOtherView = 0;
			// This sums the quantities already entered for the other products in the dialog.
			// realOrderMap must be set before this call; otherwise the iterator throws, and the
			// catch returns the fresh QuantityInfo.
			Iterator<Map.Entry<Integer, Integer>> it5 = realOrderMap.entrySet().iterator();
			while (it5.hasNext()) {
				Map.Entry<Integer, Integer> pair5 = it5.next();
				int productId5 = pair5.getKey();
				int quantity5 = pair5.getValue();
				if (productId5 != myData.orderDetailDTO.productId) {
					quantityInOtherView = quantityInOtherView + quantity5;
				}
			}
			if(edNumberPromotion.getText().toString().length() > 0){
				try  {					
					// A parse failure is ignored, so the box keeps its text while the fresh
					// QuantityInfo is used.
					quantityInfo = GlobalUtil.calQuantityFromOrderStr(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {					
					//nothing if e
				}
			} 
		
			// check in customersave
			if(quantityInfo.quantityTotal < 0){
				// A negative entry is reset to 0 in every part and shown as "0".
				quantityInfo.quantityTotal = 0;
				quantityInfo.quantitySingle = 0;
				quantityInfo.quantityPackage = 0;
				edNumberPromotion.setText("" + quantityInfo.quantityTotal);
			}
			else if(myData != null && myData.orderDetailDTO != null){
				// Xu ly dam bao : tong cac item da nhap chinh la tong gioi han nhan khuyen mai ~
				long maxQuantityFreeAcc = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// The cap is scaled by the share already received, dividing before multiplying
					// (long math). For example, maxQuantityFree 10, quantityReceivedMax 4 and
					// quantityReceived 3 give 10 / 4 = 2, then 2 * 3 = 6. A zero
					// quantityReceivedMax throws, and the catch returns the parsed value
					// unclamped, without a map update.
					long maxQuantityReceived = myData.orderDetailDTO.maxQuantityFree / myData.quantityReceived.quantityReceivedMax;
					maxQuantityFreeAcc = myData.quantityReceived.quantityReceived * maxQuantityReceived;
				}
				// Together with every other product's entry in realOrderMap, this one may not pass
				// the cap. Any excess is taken off this box, and the trimmed value is written back
				// into it.
				if (quantityInfo.quantityTotal + quantityInOtherView > maxQuantityFreeAcc) {
					long newQuantityTotalNumber = maxQuantityFreeAcc
							- quantityInOtherView;
					edNumberPromotion.setText(String.valueOf(newQuantityTotalNumber));
					// After trimming, the whole amount is counted as single units and the package
					// part is reset to 0.
					quantityInfo.quantityTotal = newQuantityTotalNumber;
					quantityInfo.quantitySingle = newQuantityTotalNumber;
					quantityInfo.quantityPackage = 0;
				}
				
			}
			
			if (realOrderMap != null && myData != null) {
				// This records the final total for this product so the next edit counts it as
				// "other view"; the long total is cast to int.
				realOrderMap.put(myData.orderDetailDTO.productId, (int) quantityInfo.quantityTotal);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return quantityInfo;
	}

	/** 
     * verify the input of the control text box
     * assign the quantity quantity value
     */
	public int checkAndGetQuantityAcumulation(EditText edNumberPromotion, OrderDetailViewDTO myData){
		int newQuantity = 0;
		boolean isUpdateQuantity = false;
		try{		
			
			//check current number can make in other view
			int quantityInOtherView = 0;
			Iterator<Map.Entry<Integer, Integer>> it5 = realOrderMap.entrySet().iterator();
			while (it5.hasNext()) {
				Map.Entry<Integer, Integer> pair5 = it5.next();
				int productId5 = pair5.getKey();
				int quantity5 = pair5.getValue();
				if (productId5 != myData.orderDetailDTO.productId) {
					quantityInOtherView = quantityInOtherView + quantity5;
				}
			}
			if(edNumberPromotion.getText().toString().length() > 0){
				try  {					
					newQuantity = GlobalUtil.calRealOrder(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {					
					//nothing if e
				}
			} 
		
			// check in customersave
			if(newQuantity < 0){
				newQuantity = 0;
				edNumberPromotion.setText("" + newQuantity);
			}
			else if(myData != null && myData.orderDetailDTO != null){
				// Xu ly dam bao : tong cac item da nhap chinh la tong gioi han nhan khuyen mai ~
				int maxQuantityFreeAcc = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// This multiplies before dividing, so it can differ from checkAndGetQuantity.
					// For example, maxQuantityFree 10, quantityReceivedMax 4 and quantityReceived
					// 3 give 30 / 4 = 7 here, against 6 there.
					maxQuantityFreeAcc = myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree
							/ myData.quantityReceived.quantityReceivedMax;
				}
				if (newQuantity + quantityInOtherView > maxQuantityFreeAcc) {
					newQuantity = maxQuantityFreeAcc
							- quantityInOtherView;
					isUpdateQuantity = true;
				}
				if (isUpdateQuantity) {
					edNumberPromotion.setText(String.valueOf(newQuantity));
				}
				
			}
			
			if (realOrderMap != null && myData != null) {
				realOrderMap.put(myData.orderDetailDTO.productId, newQuantity);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return newQuantity;
	}
			
	/**
	 * cap nhat lai so luong noi bo khi chon chuong trinh khuyen mai nao do
	 * 
	 * @return void
	 */
	void processChooseNewPromotion() {
		try {
			boolean isOrdered = false;
			Iterator<Map.Entry<Integer, Integer>> iteR = realOrderMap.entrySet().iterator();
			while (iteR.hasNext()) {
				Map.Entry<Integer, Integer> pair = iteR.next();
				if (pair.getValue() > 0) {
					isOrdered = true;
					break;
				}
			}	
			
			// Nothing changes unless at least one product in the dialog has a quantity above 0.
			if (isOrdered){
				if( realOrderMap != null) {
					int totalOrder = 0;
					// The first item sets the cap for the whole group. isPromotionNAorNB checks
					// that all items share the same maxQuantityFree.
					OrderDetailViewDTO paramItem = listProductChange.get(0);
					int totalGotNumberMaxPromotionProgramForThis = (int) paramItem.orderDetailDTO.maxQuantityFree;
					if (paramItem.quantityReceived != null) {
						totalGotNumberMaxPromotionProgramForThis = paramItem.quantityReceived.quantityReceived
								* paramItem.orderDetailDTO.maxQuantityFree / paramItem.quantityReceived.quantityReceivedMax;
					}
					int editText = 0;
					for (OrderDetailViewDTO item: listProductChange) {
						if(item.promotionType == 6) {
							item.isEdited = 0;
						}
						int itemValue = 0;
						if (realOrderMap.get(item.orderDetailDTO.productId)!=null) {
							itemValue = realOrderMap.get(item.orderDetailDTO.productId);
							item.orderDetailDTO.quantity = itemValue;
							// The line weight is grossWeight at three decimals times quantity,
							// rounded HALF_UP to three places; for example, 0.25 * 4 = 1.000.
							BigDecimal b = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", item.grossWeight));
							b = b.multiply(new BigDecimal(item.orderDetailDTO.quantity)).setScale(3, RoundingMode.HALF_UP);
							item.orderDetailDTO.totalWeight = b.doubleValue();
							totalOrder += itemValue;
							if (itemValue > 0) {
								paramItem = item;
							}
						} else {
							item.orderDetailDTO.quantity = 0;
						}
						if(orderType == 1) {
							// The stock test below reads item.totalOrderQuantity, so this call has
							// to come first.
							calculateTotalQuantityUsingWhenPressOK(item);	//ghi lai so luong tong de tinh dong thoi trong popup
							// An item is left unmarked only when it has stock and the running
							// total for its product does not pass that stock.
							if (item.stock > 0 && !(item.totalOrderQuantity.orderDetailDTO.quantity > item.stock)) {
								if (item.isHasQuantityReceived && item.quantityReceived != null 
											&& item.quantityReceived.quantityReceived == item.quantityReceived.quantityReceivedMax) {
									item.isEdited = item.oldIsEdited;
								}
								continue;	
							}
							
							if (item.promotionType != 6) {
								//vuot ton kho, danh dau lai trang thai sua
								if ( item.isHasQuantityReceived) {
									item.isEdited = 2;
								} else {
									item.isEdited = 1;
								}
							}
							// editText ends up as the isEdited value of the last item that reached
							// this point. If it is non-zero, it is copied to every item in the
							// group below.
							editText = item.isEdited;
						}
					}
					if (orderType == 1 && editText != 0) {
						for (OrderDetailViewDTO item : listProductChange) {
							item.isEdited = editText;
						}
					}
					// Whatever the cap leaves after the entered total goes to paramItem, which is
					// the last item with a positive quantity. For example, a cap of 10 with 3 and
					// 4 entered adds 3 to the second item.
					totalGotNumberMaxPromotionProgramForThis = totalGotNumberMaxPromotionProgramForThis - totalOrder;
					if (paramItem.isEdited == 0) {
						// When orderType is 1, a promotionType 6 item with isEdited 0 does not
						// receive the remaining quantity.
						if (!(orderType == 1 && paramItem.promotionType == 6)) {
							paramItem.orderDetailDTO.quantity += totalGotNumberMaxPromotionProgramForThis;	
						}
					} else if (paramItem.isEdited == 2) {
						paramItem.orderDetailDTO.quantity += totalGotNumberMaxPromotionProgramForThis;
					}					
				}
				
				// cap nhat lai danh sach khuyen mai trong don hang
				showPromotionProductAfterChange(listProductChange);
			} // end hasquantity in Map
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tinh tong so luong khi mua thi chua bam Ok
	 * @return void
	 */
	public void calculateTotalQuantityUsingPopupSelectPromotion(OrderDetailViewDTO item) {
		try {
			// There is one aggregate per productId, keyed as a long, and all items of that product
			// share it. An aggregate that already exists is reused as is and is not refreshed.
			OrderDetailViewDTO dtoTemp = orderDTO.listDistinctProduct.get((long)item.orderDetailDTO.productId);
			if (dtoTemp == null) {
				dtoTemp = new OrderDetailViewDTO();
				orderDTO.listDistinctProduct.put(
						(long)item.orderDetailDTO.productId, dtoTemp);
				SaleOrderDetailDTO saleOrderDetailDTO = new SaleOrderDetailDTO();
				saleOrderDetailDTO.quantity = item.orderDetailDTO.quantity;
				saleOrderDetailDTO.productId = item.orderDetailDTO.productId;
				dtoTemp.orderDetailDTO = saleOrderDetailDTO;
				dtoTemp.stock = item.stock;
			}
			item.totalOrderQuantity = dtoTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tính tổng số lượng thay đổi khi gán số lượng cho sản phẩm trong dialog PKH
	 * @return void
	 */
	public void calculateTotalQuantityUsingWhenChangeValueInPopup(OrderDetailViewDTO item) {
		try {
			OrderDetailViewDTO dtoTemp = orderDTO.listDistinctProduct.get((long)item.orderDetailDTO.productId);
			// This unboxes the map entry, so a product missing from realOrderMap throws here and
			// nothing is updated.
			int itemValue = realOrderMap.get(item.orderDetailDTO.productId);
			if (dtoTemp == null) {				
				dtoTemp = new OrderDetailViewDTO();
				orderDTO.listDistinctProduct.put((long)item.orderDetailDTO.productId, dtoTemp);
				SaleOrderDetailDTO dto = new SaleOrderDetailDTO();
				dto.quantity = itemValue;
				dto.productId = item.orderDetailDTO.productId;
				dtoTemp.orderDetailDTO = dto;
				dtoTemp.stock = item.stock;
				// promotionType 6 items do not reduce the tracked stock.
				if (item.promotionType != 6) {
					dtoTemp.stock = dtoTemp.stock - itemValue;
				}
			} else {
				// Only the change is applied: quantity rises and stock falls by the new value
				// minus the old one. For example, old 2, new 5 and stock 20 give +3 and 17.
				// item.orderDetailDTO.quantity must still hold the previous value when this runs.
				dtoTemp.orderDetailDTO.quantity = dtoTemp.orderDetailDTO.quantity + (-item.orderDetailDTO.quantity
						+ itemValue);

				if (item.promotionType != 6) {
					dtoTemp.stock = (long) (dtoTemp.stock + (item.orderDetailDTO.quantity - itemValue));
				}
			}
			item.totalOrderQuantity = dtoTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hien thi lai product trong gio hang sau khi thay doi chuong trinh khuyen mai
	 * 
	 * @return void
	 * @param listPromotion
	 */
	private void showPromotionProductAfterChange(ArrayList<OrderDetailViewDTO> listPromotion) {
		try {			
			//check old promotion 
			int indexOfOldPromotion = isContainOldProduct(productSelected, orderDTO.listPromotionOrders);
			int indexOfOldPromotion2 = isContainOldProduct(productSelected, orderDTO.listPromotionOrder);
			int indexOfOldPromotion3 = isContainOldProduct(productSelected, orderDTO.listPromotionAccumulation);
			int indexOfOldPromotion4 = isContainOldProduct(productSelected, orderDTO.listPromotionNewOpen);
			ArrayList<OrderDetailViewDTO> currentListPromotion = new ArrayList<OrderDetailViewDTO>();
			
			//select product is choose qty > 0
			for (OrderDetailViewDTO item : listPromotion) {
				if (item.orderDetailDTO.quantity > 0) {
					currentListPromotion.add(item);
				}
			}
					
			//replace old promotion in order list by currentListPromotion at old index position
			ArrayList<OrderDetailViewDTO> listReplace = new ArrayList<OrderDetailViewDTO>();
			//check in main promotion goes
			if(indexOfOldPromotion >= 0) {
				listReplace = orderDTO.listPromotionOrders;				
			} 	
			
			//check in old order
			if(indexOfOldPromotion2 >= 0) {
				listReplace = orderDTO.listPromotionOrder.get(indexOfOldPromotion2).listPromotionForPromo21;				
			}
			
			//check in accumlation					
			if(indexOfOldPromotion3 >= 0) {
				listReplace = orderDTO.listPromotionAccumulation.get(indexOfOldPromotion3).listPromotionForPromo21;				
			}
			
			//check in new open prom
			if(indexOfOldPromotion4 >= 0) {
				listReplace = orderDTO.listPromotionNewOpen.get(indexOfOldPromotion4).listPromotionForPromo21;
			}
			
			// When the product is found in no list, listReplace stays empty and only the
			// recalculation and redraw run.
			if(listReplace.size() > 0) {
				//tim vi tri nho nhat cua cac sp cu
				int oldIndex = -1;
				for (OrderDetailViewDTO item : listPromotion) {
					int index = listReplace.indexOf(item);
					// && binds tighter than ||, so the first item's index is taken even when it is
					// -1.
					if(index >= 0 && index < oldIndex || oldIndex == -1) {
						oldIndex = index;
					}
				}
				
				//shift old index add currentListPromotion
				listReplace.removeAll(listPromotion);
				listReplace.addAll(oldIndex, currentListPromotion);				
			}
			
			//tinh lai gia va ve lai don hang
			calPriceKeyShop();
			layoutOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * kiem tra xem co sp khuyen mai c1 chua
	 * 
	 * @param product
	 * @param listPromotion
	 * @return: int
	 */
	int isContainOldProduct(OrderDetailViewDTO product, ArrayList<OrderDetailViewDTO> listPromotion) {
		// This returns the product's index in the main list. Failing that, it returns the index of
		// the parent entry whose listPromotionForPromo21 holds the product, and -1 otherwise.
		// Matching uses equals, through indexOf.
		int indexToPosition = -1;
		
		try {
			// check ngay trong main
			indexToPosition = listPromotion.indexOf(product);
			//neu khong thi trong tang phu
			if(indexToPosition < 0) {
				for(OrderDetailViewDTO item : listPromotion) {
					if(item.listPromotionForPromo21.indexOf(product) >= 0) {
						indexToPosition = listPromotion.indexOf(item);
						break;
					}
				}
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
		return indexToPosition;
	}
	
	/**
	* kiem tra khoa ngay cua nhan vien trong tuyen
	* 
	* @return: boolean
	*/
	boolean checkLockDateValsale(){
		boolean ok = true;
		try {
			LockDateDTO lockDateValsale = GlobalInfo.getInstance().getLockDateValsale();
			// Only a vanLock of exactly 1 blocks; a missing lock record allows the sale.
			if (lockDateValsale != null && lockDateValsale.vanLock == 1) {
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	boolean checkLockDate() {
		boolean ok = true;
		try {
			// kiem tra khoa ngay o thong tin dang nhap
			ShopLockDTO shopLockDTO = GlobalInfo.getInstance().getShopLockDto();
			String nowStr = DateUtils.formatNow("yyyy-MM-dd");
			// This is true only when the lock date is today and shopLock is 1. If reading the lock
			// info throws, ok stays true.
			if (DateUtils.compare(nowStr, shopLockDTO.lockDate, "yyyy-MM-dd") == 0
					&& shopLockDTO.shopLock == 1) {
			} else {
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 
	 * lay no cua khach hang
	 * 
	 * @return void
	 */
	void getCustomerDebit() {
		try {
			String shopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
			Bundle b = new Bundle();
			b.putString("shopId",shopId);
			ActionEvent e = new ActionEvent();
			e.viewData = b;
			e.userData = orderDTO.customer;
			e.sender = this;
			e.action = 352;
			SaleController.getInstance().handleViewEvent(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
