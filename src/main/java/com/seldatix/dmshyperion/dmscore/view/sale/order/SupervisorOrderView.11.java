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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopLockDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SupervisorOrderView extends BaseFragment implements
		View.OnClickListener, OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	SupervisorActivity parent;

	private AlertDialog alertChangeNumPromotionProduct;

	private DMSTableView tbProductPromotionListChangeNum;
	private Button btClosePopupProgrameChangeNum;
	private Button btOKPopupProgrameChangeNum;

	public OrderViewDTO orderDTO = new OrderViewDTO();
	private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
	private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();

	Window keyboardWindowCurrent = null;
	TextView tvCTKMCodeChangeNum = null;
	TextView tvCTKMNameChangeNum = null;
	
	boolean isShowing = false;
	double chietKhau = 0f;
	double thanhToan = 0f;
	TextView tvRemain = null;
	VNMEditTextClearable etChietKhau = null;
	VNMEditTextClearable etThanhToan = null;
	private int orderType;
	HashMap<Integer, Integer> realOrderMap;
	
	/**
	* Popup set so luong CTKM
	*/
	private void showPopupSetNumPromotionProduct() {
		// Closes any open popup before a new one is built, so only one is ever on screen.
		if (alertChangeNumPromotionProduct != null
				&& alertChangeNumPromotionProduct.isShowing()) {
			alertChangeNumPromotionProduct.dismiss();
		}
		AlertDialog.Builder build = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		final LayoutInflater inflater = parent.getLayoutInflater();
		View v = inflater.inflate(
				R.layout.layout_change_num_product_promotion_view, null);
		tbProductPromotionListChangeNum = (DMSTableView) v
				.findViewById(R.id.tbProductPromotionList);
		tbProductPromotionListChangeNum.setListener(this);
		tvCTKMCodeChangeNum = (TextView) v
				.findViewById(R.id.tvCTKMCode);
		tvCTKMNameChangeNum = (TextView) v
				.findViewById(R.id.tvCTKMName);
		btClosePopupProgrameChangeNum = (Button) v
				.findViewById(R.id.btClosePopupPrograme);
		btClosePopupProgrameChangeNum.setOnClickListener(this);
		btOKPopupProgrameChangeNum = (Button) v
				.findViewById(R.id.btOKPopupProgrameChangeNum);
		btOKPopupProgrameChangeNum.setOnClickListener(this);
		tbProductPromotionListChangeNum.addHeader(new ChangeNumPromotionProductRow(
				parent, tbProductPromotionListChangeNum));
		tbProductPromotionListChangeNum.getPagingControl().setVisibility(
				View.GONE);
		build.setView(v);

		alertChangeNumPromotionProduct = build.create();
		Window window = alertChangeNumPromotionProduct.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				GlobalUtil.dip2Pixel(600));
		window.setGravity(Gravity.CENTER);

		if (tvCTKMCodeChangeNum != null) {
			tvCTKMCodeChangeNum.setText(productSelected.orderDetailDTO.programeCode);
		}
		if (tvCTKMNameChangeNum != null) {
			tvCTKMNameChangeNum.setText(productSelected.orderDetailDTO.programeName);
		}
		if (listProductChange.size() > 0) {
			for (int i = 0, size = listProductChange.size(); i < size; i++) {
				OrderDetailViewDTO myData = listProductChange.get(i);
				ChangeNumPromotionProductRow row = new ChangeNumPromotionProductRow(
						parent, tbProductPromotionListChangeNum);
				row.setClickable(true);
				// Tags and row numbers start at 1. The header takes the first table slot.
				row.setTag(i + 1);
				row.setOnEventControlListener(this);
				row.renderLayout(i+1, myData);
				tbProductPromotionListChangeNum.addRow(row);
			}
		} else {
			tbProductPromotionListChangeNum.showNoContentRow();
		}

		if (!alertChangeNumPromotionProduct.isShowing()) {
			// Keeps the dialog window so that keyboard handling can target it.
			keyboardWindowCurrent = window;
			alertChangeNumPromotionProduct.show();
		}
	}
	
boolean isPromotionNAorNB(ArrayList<OrderDetailViewDTO> listProductChange){
		
		
		
		// Returns true when every row has the same maxQuantityFree. An empty or one-row list also
		// returns true.
		for (int i = 1; i < listProductChange.size(); i++) {
			if(listProductChange.get(i).orderDetailDTO.maxQuantityFree != listProductChange.get(i-1).orderDetailDTO.maxQuantityFree)
				return false;
		}
		
		return true;
	}

	/**
	 * Kiem tra so luong dat cua sp CTKM
	 *
	 */
	public GlobalUtil.QuantityInfo checkAndGetQuantity(EditText edNumberPromotion, OrderDetailViewDTO myData) {
		GlobalUtil.QuantityInfo info = new GlobalUtil.QuantityInfo();
		int realOrder = 0;
			// realOrder is the free quantity already taken by the other products of this
			// promotion. The map must be non-null here.
			for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
				int prdId = e.getKey();
				int qty = e.getValue();
				if (prdId != myData.orderDetailDTO.productId)
					realOrder += qty;
			}
			if (edNumberPromotion.getText().toString().length() > 0)
				try {
					info = GlobalUtil.calQuantityFromOrderStr(edNumberPromotion.getText().toString(), myData.convfact); 
				} catch (Exception e) {
				}
			if (info.quantityTotal < 0) {
				info.quantityTotal = 0;
				info.quantityPackage = 0;
				info.quantitySingle = 0;
				edNumberPromotion.setText("" + info.quantityTotal);
			} else if (myData != null && myData.orderDetailDTO != null) {
				long maxQuantityFree = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// Whole-number division runs before the multiply, so the cap drops to a
					// multiple of the per-step share. With max 10, received 2 and receivedMax 4,
					// this gives 2*(10/4) = 4. It throws if quantityReceivedMax is 0.
					maxQuantityFree = (myData.quantityReceived.quantityReceived * (myData.orderDetailDTO.maxQuantityFree / myData.quantityReceived.quantityReceivedMax));
				}

				// Caps the entry at what is left of the shared free quota. With max 10 and 7
				// already taken by others, an entry of 5 is cut to 3.
				if (info.quantityTotal + realOrder > maxQuantityFree) {
					info.quantityTotal = maxQuantityFree - realOrder;
					edNumberPromotion.setText(String.valueOf(info.quantityTotal));
					info.quantityPackage = 0;
					// A capped amount is always kept as single units with no packages.
					info.quantitySingle = info.quantityTotal;
				}
			}
			if (realOrderMap != null && myData != null) {
				// Stores this row's final amount so that the next row's check counts it.
				realOrderMap.put(myData.orderDetailDTO.productId, (int) info.quantityTotal);
			}
		return info;
	}
	
	/**
	 * Kiem tra so luong dat cua sp CTKM
	 */
	public int checkAndGetQuantityAcumulation(EditText edNumberPromotion, OrderDetailViewDTO myData) {
		int realOrder = 0;
		int total = 0;
		boolean isExceedMaxQuantityFree = false;
		
			for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
				int prdId = e.getKey();
				int qty = e.getValue();
				if (prdId != myData.orderDetailDTO.productId)
					realOrder += qty;
			}
			if (edNumberPromotion.getText().toString().length() > 0)
				try {
					total = GlobalUtil.calRealOrder(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {

				}
			if (total < 0) {
				total = 0;
				edNumberPromotion.setText(""+ total);
			} else if (myData != null && myData.orderDetailDTO != null) {
				int maxQuantityFree = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// The multiply runs first, so the same inputs give (2*10)/4 = 5. It throws if
					// quantityReceivedMax is 0.
					maxQuantityFree = (myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree) 
							/ myData.quantityReceived.quantityReceivedMax;
				}

				if (total + realOrder > maxQuantityFree) {
					isExceedMaxQuantityFree = true;
					total = maxQuantityFree - realOrder;
				}
				if (isExceedMaxQuantityFree) {
					edNumberPromotion.setText(String.valueOf(total));
				}
			}
			if (realOrderMap != null && myData != null) {
				realOrderMap.put(myData.orderDetailDTO.productId, total);
			}
		
		return total;
	}
	
	
	/**
	 * TU DONG CHON KM NEW, ZV21
	 */
	void processChooseNewPromotion() {

		boolean allZero = true;
		for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
			int qty = e.getValue();
			if (qty > 0) {
				allZero = false;
				break;
			}
		}
		// Nothing is redistributed or redrawn when every entered amount is zero.
		if (allZero == false) {
			if (realOrderMap != null) {
				int res = 0;
				OrderDetailViewDTO od1 = listProductChange.get(0);
				int maxQuantityFree = od1.orderDetailDTO.maxQuantityFree;
				if (od1.quantityReceived != null) {
					maxQuantityFree = (od1.quantityReceived.quantityReceived
							* od1.orderDetailDTO.maxQuantityFree / od1.quantityReceived.quantityReceivedMax);
				}
				for (OrderDetailViewDTO o : listProductChange) {
					if (o.promotionType == 6)
						o.isEdited = 0;
					if (realOrderMap.get(o.orderDetailDTO.productId) != null) {
						int quantity = realOrderMap
								.get(o.orderDetailDTO.productId);
						o.orderDetailDTO.quantity = quantity;
						// Line weight is gross weight times quantity, rounded half-up to 3 places,
						// e.g. 0.125 * 3 = 0.375.
						BigDecimal grossWeight = (new BigDecimal(
								StringUtil.decimalFormatSymbols(
										"#.###",
										o.grossWeight))).multiply(new BigDecimal(
								o.orderDetailDTO.quantity)).setScale(3,
								RoundingMode.HALF_UP);
						o.orderDetailDTO.totalWeight = grossWeight.doubleValue();
						// What remains of the quota after each row's entered amount is given to
						// od1 below. od1 ends up as the last row with a positive amount, or the
						// first row if none.
						maxQuantityFree -= quantity;
						if (quantity > 0)
							od1 = o;
					} else
						o.orderDetailDTO.quantity = 0;
					if(orderType == 1){
						calculateTotalQuantityUsingWhenPressOK(o);
						// When stock is short, the row is marked 2 if it has a received quantity
						// and 1 otherwise. Type 6 rows keep 0, so res becomes 0 for them.
						if (o.stock <= 0 || o.totalOrderQuantity.orderDetailDTO.quantity > o.stock) {
							if (o.promotionType != 6)
								if (o.isHasQuantityReceived)
									o.isEdited = 2;
								else
									o.isEdited = 1;
							res = o.isEdited;
						} else {
							if (o.isHasQuantityReceived && o.quantityReceived != null && o.quantityReceived.quantityReceived == o.quantityReceived.quantityReceivedMax) {
								o.isEdited = o.oldIsEdited;
							}
						}
					}
				}
				// The last shortage flag found is copied onto every row of the promotion.
				if(orderType == 1){
					if (res != 0) {
						for (OrderDetailViewDTO m : listProductChange)
							m.isEdited = res;
					}
				}
				// The leftover quota is added only while od1 is unflagged or marked 2. Type 6 rows
				// are left out when orderType is 1.
				if (od1.isEdited == 0) {
					if(orderType != 1 || od1.promotionType != 6){
						od1.orderDetailDTO.quantity += maxQuantityFree;
					}

				} else if (od1.isEdited == 2) {
					od1.orderDetailDTO.quantity += maxQuantityFree;
				}
			}

			showPromotionProductAfterChange(listProductChange);
		}

	}

	/**
	 * Tinh total quantity
	 *
	 */
	public void calculateTotalQuantityUsingPopupSelectPromotion(OrderDetailViewDTO od) {

		// All rows of one product share a single total keyed by product id. Stock is copied only
		// when that total is first created, so later rows see the running figure.
		OrderDetailViewDTO total = orderDTO.listDistinctProduct.get((long)od.orderDetailDTO.productId);
		if (total == null) {
			total = new OrderDetailViewDTO();
			orderDTO.listDistinctProduct.put((long)od.orderDetailDTO.productId, total);

			total.orderDetailDTO = new SaleOrderDetailDTO();

			total.orderDetailDTO.quantity = od.orderDetailDTO.quantity;
			total.orderDetailDTO.productId = od.orderDetailDTO.productId;
			// Chi gan 1 lan khi khoi tao GOC
			total.stock = od.stock;
		} 

		od.totalOrderQuantity = total;
	}

	/**
	 * Tinh total quantity
	 *
	 */
	public void calculateTotalQuantityUsingWhenChangeValueInPopup(
			OrderDetailViewDTO od) {
		OrderDetailViewDTO total = orderDTO.listDistinctProduct.get((long)od.orderDetailDTO.productId);
		// Unboxing throws unless realOrderMap already holds this product.
		int currentRealOrder = realOrderMap.get(od.orderDetailDTO.productId);
		if (total == null) {
			total = new OrderDetailViewDTO();
			orderDTO.listDistinctProduct.put((long)od.orderDetailDTO.productId, total);

			total.orderDetailDTO = new SaleOrderDetailDTO();

			total.orderDetailDTO.quantity = currentRealOrder;
			total.orderDetailDTO.productId = od.orderDetailDTO.productId;
			// Chi gan 1 lan khi khoi tao GOC
			total.stock = od.stock;
			if(od.promotionType != 6){
				total.stock -= currentRealOrder;
			}

		} 
		else {
			// replace the previous quantity of this row with the newly entered one
			total.orderDetailDTO.quantity += -od.orderDetailDTO.quantity
					+ currentRealOrder;
			if(od.promotionType != 6){
				total.stock += od.orderDetailDTO.quantity - currentRealOrder;
			}

		}

		od.totalOrderQuantity = total;
	}

	private void showPromotionProductAfterChange(
			ArrayList<OrderDetailViewDTO> listSelected) {
		int posZV01 = isContainOldProduct(productSelected,
				orderDTO.listPromotionOrders);
		int posZV21 = isContainOldProduct(productSelected,
				orderDTO.listPromotionOrder);
		int posAccumulation = isContainOldProduct(productSelected,
				orderDTO.listPromotionAccumulation);
		int posNewOpen = isContainOldProduct(productSelected,
				orderDTO.listPromotionNewOpen);
		ArrayList<OrderDetailViewDTO> listZeroSelected=new ArrayList<OrderDetailViewDTO>();

		for (OrderDetailViewDTO o:listSelected) {
			if(o.orderDetailDTO.quantity>0)
			listZeroSelected.add(o);
		}
		// When productSelected appears in several lists, the last match below decides which list
		// is used.
		ArrayList<OrderDetailViewDTO> listSize = new ArrayList<OrderDetailViewDTO>();
		if (posZV01 >= 0) {
			listSize = orderDTO.listPromotionOrders;
		}
		if (posZV21 >= 0) {
			listSize = orderDTO.listPromotionOrder.get(posZV21).listPromotionForPromo21;
		}
		if (posAccumulation >= 0) {
			listSize = orderDTO.listPromotionAccumulation.get(posAccumulation).listPromotionForPromo21;
		}
		if (posNewOpen >= 0) {
			listSize = orderDTO.listPromotionNewOpen.get(posNewOpen).listPromotionForPromo21;
		}
		if (listSize.size() > 0) {
			int insertPos = -1;
			for (OrderDetailViewDTO k : listSelected) {
				int pos = listSize.indexOf(k);
				// insertPos becomes the smallest index that any selected row has in the list. A
				// row that is not found only sets it while nothing has been set yet.
				if (pos >= 0 && pos < insertPos || insertPos == -1) {
					insertPos = pos;
				}
			}
			// All selected rows are removed, then only those with a quantity above zero are put
			// back at the first position. Rows with zero quantity drop out of the list.
			listSize.removeAll(listSelected);
			listSize.addAll(insertPos, listZeroSelected);
		}

		layoutOrder();
	}

	int isContainOldProduct(OrderDetailViewDTO od,
			ArrayList<OrderDetailViewDTO> listOld) {
		// Returns od's own index, or else the index of the entry whose listPromotionForPromo21
		// holds od, or -1. Matching uses equals.
		int i = listOld.indexOf(od);
		if (i < 0) {
			for (OrderDetailViewDTO k : listOld) {
				if (k.listPromotionForPromo21.indexOf(od) >= 0) {
					return listOld.indexOf(k);
				}
			}
		}
		return i;
	}
	/**
	 * ham kiem tra lock date valsale
	 * 
	 * @return false when van lock = 1
	 */
	boolean checkLockDateValsale() {
		LockDateDTO lockDto = GlobalInfo.getInstance().getLockDateValsale();
		// A missing lock record counts as not locked.
		if (lockDto != null && lockDto.vanLock == 1) {
			return false;
		}
		return true;
	}
	/**
	 * Ham kiem tra lock date
	 * 
	 * @return true when the lock date is today and shop lock = 1
	 */
	boolean checkLockDate() {
		ShopLockDTO lockDto = GlobalInfo.getInstance()
				.getShopLockDto();
		String mDay = DateUtils
				.formatNow("yyyy-MM-dd");

		int delta = DateUtils.compare(mDay, lockDto.lockDate,
				"yyyy-MM-dd");
		// True only when the lock date is today in yyyy-MM-dd form and shopLock is 1.
		// getShopLockDto must not be null.
		if (delta != 0 || lockDto.shopLock != 1) {
			return false;
		}
		return true;
	}

	void getCustomerDebit() {
		String shopId = GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritShopId();
		Bundle data = new Bundle();
		data.putString("shopId", shopId);

		ActionEvent e = new ActionEvent();
		e.viewData = data;

		e.userData = orderDTO.customer;
		e.sender = this;
		e.action = 352;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShowing = false;
	}

	void calRemain() {
		// Stores the rounded values that calPayment later writes to orderDTO.
		chietKhau = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etChietKhau
				.getText().toString()));
		thanhToan = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etThanhToan
				.getText().toString()));
		StringUtil.display(tvRemain, 0.0);
	}

	void calPayment() {
		orderDTO.paymentMoney = thanhToan;
		orderDTO.discount = chietKhau;
		ActionEvent e = new ActionEvent();
		e.viewData = orderDTO;
		e.sender = this;
		e.action = 342;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == etThanhToan || v == etChietKhau) {
			if (hasFocus) {
				// Focus on either field fires event 447 with etChietKhau as the sender.
				onEvent(447, etChietKhau, null);
			} else {
				// On losing focus, the field is reformatted as a rounded number.
				if (v == etThanhToan) {
					formatSetextPayment(etThanhToan);
				} else {
					formatSetextPayment(etChietKhau);
				}
			}
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		updateTime(hourOfDay, minute);
	}
	
	void formatSetextPayment(EditText ed) {
		ed.setText(StringUtil.formatNumber(StringUtil.roundPromotion(StringUtil
				.parseDoubleStr(ed.getText().toString()))));
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		updateDate(dayOfMonth, monthOfYear, year);
	}

	@Override
	public boolean process(int currentTab) {
		// Returns true only when the back press was not consumed.
		return !handleBackPressed(currentTab);
	}

	/**
	 * kiem tra o khoang cach order
	 */
	private boolean checkDistance() {
		ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (action != null) {
			if (action.isOr == 0) {
				double distance = GlobalUtil.getDistanceBetween(
						new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo()
								.getLatitude(), GlobalInfo.getInstance().getProfile()
								.getMyGPSInfo().getLongtitude()), new LatLng(
								action.aCustomer.lat, action.aCustomer.lng));
				// Ordering is allowed when isOr is 1 at any distance, or when isOr is 0 and the
				// device is within the shop's order distance. It is refused when there is no visit
				// log.
				if (distance <= action.aCustomer.shopDTO.distanceOrder) {
					return true;
				}
			} else if (action.isOr == 1) {
				return true;
			}
		}
		return false;
	}

}
