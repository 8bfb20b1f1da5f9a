package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	private Button btnOrderAgain;
	private HeaderOrderInfo infoOrder;
	private Button btAddBill, btnChoseKM, btnCalPromotion, btnCalRegisDisplay, btnCalViewDisplay, btSave, btSaveAndSend;
	private EditText tvDescription;
	LinearLayout llAllLayout;
	private LinearLayout llButton, llTT, llPromotionProducts, llPromotionOrder, llPromotionAccumulation, llPromotionNewOpen;
	private LinearLayout layoutParent;
	private DMSTableView tbProducts, tbPromotionProducts, headerPromotionProducts, tbListPromotionOrder, tbListPromotionAccumulation, tbListPromotionNewOpen, tbListPromotionKeyShop;
	private TextView tvTextTitleListProduct, tvTextPromotionProduct, tvThueGiaTriGiaTang, tvTotalAmount, tvTotalAmount1, tvTotalAmountBeforeDiscount,
					 tvTotalAmountVansales, tvMessageCheckQuantityReceive, tvTextTime, tvDeliveryDate;
	private TextView tvTotalDiscountAmount, tvDeliveryTime;
	private Spinner spinnerPriority;
	private LinearLayout llOrderPresale,llPromotionKeyShop;
	private CheckBox cbOrder, cbKeyShop;
	private boolean isEditPrice;
	private boolean isShowPrice;
	private int orderType;
	public OrderViewDTO orderDTO = new OrderViewDTO();
	public OrderViewDTO orderDTO1 = new OrderViewDTO();
	private boolean isRevoke = false;
	private double lat = -1, lng = -1;
	private Spinner spOrderType;
	private int indexOrderType = 0;
	private boolean isFirst = true;
	/**
	 * indexOrderType is a position in this array, so the order of the entries decides which type
	 * each saved index means.
	 */
	private String[] mArrayOrderType = {"Bán hàng", "Đổi trả", StringUtil.getString(R.string.don_thu_hoi)};
	private boolean isHaveKeyShop = false;
	boolean isRefreshView = false;
	TextView tvKeyShopPromotion;
	private boolean isChoosePromo = false;
	private int stateOrder = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
			ViewGroup root = (ViewGroup) inflater.inflate(
					R.layout.layout_order_view, null);
			isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
			isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
			v = super.onCreateView(inflater, root, savedInstanceState);
			layoutParent = (LinearLayout) root.findViewById(R.id.llAllLayout);
			lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			// Inherit type 2 builds the supervisor form's permission map and every other type
			// builds the salesperson form's map. This must run before initView, whose control
			// lookups go through PriUtils.
			if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.GSNPP_DSDONHANG_TAODONHANG);
			} else {
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.NVBH_BANHANG_TAODONHANG);
			}
			initView(v);
			// This must come after initView, because spOrderType is only assigned there.
			if (orderDTO.stateOrder == 1) {
				spOrderType.setVisibility(View.GONE);
			}
			hideHeaderview();
			getListDisplay();
			getDiplayShop();
			// stateOrder 5 means the host is parentSup and any other value means parent. The same
			// split is used in initView and onDestroy, so only the matching field needs to be set.
			if(stateOrder == 5){
				parentSup.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_ORDER));
			}else{
				parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_ORDER));
			}
			// stateOrder 0 starts from fresh data. States 1, 3 and 4 show the existing order and
			// load it for editing only while its delivery date is still empty. State 2 loads from
			// the PO id instead.
			if(orderDTO.stateOrder == 0){
				initData();
				showInfoOnView();
			} else{
				isRefreshView = false;
				if (orderDTO.stateOrder == 1 ||
						orderDTO.stateOrder == 3 ||
						orderDTO.stateOrder == 4) {
					showInfoOnView();
					if ("".equals(orderDTO.deliveryDate)) {
						getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
					}
				} else if (orderDTO.stateOrder == 2) {
					getPO(orderDTO.orderInfo.fromPOCustomerId + "");
				}
			}
			
			// Rows whose quantity is the text "0" are dropped from both the list and the products
			// table at the same index, so the two stay aligned. The i-- undoes the i++ so the item
			// that slides into index i is checked too. For example, quantities "2","0","0","5"
			// leave "2","5" and the second "0" is not skipped.
			if (orderDTO.listBuyOrders.size() != 0) {
				int i = 0;
				while (i < orderDTO.listBuyOrders.size()) {
					if (orderDTO.listBuyOrders.get(i).quantity.equals("0")) {
						orderDTO.listBuyOrders.remove(i);
						tbProducts.removeRowAt(i);
						i--;
					}
					i++;
				}
			}
			// The first view of a state-4 order locks the promotion, add and calculate buttons and
			// shows only the order-again button. Any other case hides order-again by making it
			// invisible and one pixel wide.
			if (orderDTO.stateOrder == 4
					&& isFirst) {
				btnChoseKM.setEnabled(false);
				btnChoseKM.setAlpha(0.5f);
				btSaveAndSend.setVisibility(View.GONE);
				btnOrderAgain.setWidth(700);
				btAddBill.setEnabled(false);
				btAddBill.setAlpha(0.5f);
				btnCalPromotion.setEnabled(false);
				btnCalPromotion.setAlpha(0.5f);
			} else {
				btnOrderAgain.setVisibility(View.INVISIBLE);
				btnOrderAgain.setWidth(1);
				btnChoseKM.setEnabled(false);
				btnChoseKM.setAlpha(0.5f);
				btSaveAndSend.setVisibility(View.GONE);
			}
			// Delivery date and time are copied into orderDTO1 only when both are empty, so values
			// already held there are never overwritten.
			if (orderDTO1.deliveryDate.equals("")
					&& orderDTO1.deliveryTime.equals("")) {
				orderDTO1.deliveryTime = orderDTO.deliveryTime;
				orderDTO1.deliveryDate = orderDTO.deliveryDate;
			}
			checkKeyShopCustomer();
			getCustomerDebit();
			getCommonData("ORDER_PIRITY", orderDTO.orderInfo.customerId);
			layoutOrder();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}
	
	
	/**
	 *  Khi resume
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			enableMenuBar(this);
			// isFirstInit is set to true inside this block, so the unlock and refresh below run at
			// most once until something resets the flag.
			if (orderDTO.isFirstInit == false) {
				layoutOrder();
				btnChoseKM.setEnabled(true);
				btnChoseKM.setAlpha(1.0f);
				btSaveAndSend.setVisibility(View.INVISIBLE);
				btnOrderAgain.setWidth(1);
				btnOrderAgain.setVisibility(View.GONE);
				btAddBill.setEnabled(true);
				btAddBill.setAlpha(1.0f);
				btnCalPromotion.setEnabled(true);
				btnCalPromotion.setAlpha(1.0f);

				tvDeliveryDate.setText(orderDTO.deliveryDate);
				tvDeliveryTime.setText(orderDTO.deliveryTime);
				orderDTO.isFirstInit = true;
				checkEnableButton();
				openButtonSaveAndVisibleAmount();
				displayListPriority();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 *  Hien thi nut luu va tong tien khi da chon khuyen mai
	 */
	private void openButtonSaveAndVisibleAmount() {
		// The totals and the save-and-send button appear only after a promotion has been chosen.
		// Otherwise their visibility is left as it was.
		if (isChoosePromo) {
			btSaveAndSend.setVisibility(View.VISIBLE);
			tvTotalDiscountAmount.setVisibility(View.VISIBLE);
			tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
			tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
			tvTotalAmount.setVisibility(View.VISIBLE);
			tvTotalAmount1.setVisibility(View.VISIBLE);
			llTT.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 *  Khi destroy view
	 */
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			if(stateOrder == 5){
				// Both hosts are null-checked, so destroying the fragment before a host is set
				// does nothing beyond super.onDestroy.
				if (parentSup != null) {
					parentSup.showTitleDraftOrder();
					parentSup.removePreProcessSwitchMenu(this);
				}
			} else {
				if(parent != null){
					parent.showTitleDraftOrder();
					parent.removePreProcessSwitchMenu(this);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This undoes the lock applied to a state-4 order, enabling the buttons and collapsing
	 * order-again to one pixel.
	 */
	public void setVisibleButtonOrderAgain() {
		btnChoseKM.setEnabled(true);
		btnChoseKM.setAlpha(1.0f);
		btSaveAndSend.setVisibility(View.VISIBLE);
		btnOrderAgain.setWidth(1);
		btnOrderAgain.setVisibility(View.GONE);
		btAddBill.setEnabled(true);
		btAddBill.setAlpha(1.0f);
		btnCalPromotion.setEnabled(true);
		btnCalPromotion.setAlpha(1.0f);
	}

	/**
	 *  Khai bao control
	 */
	@SuppressWarnings("unused")
	private void initView(View v) {
		try {
			btnOrderAgain = (Button) PriUtils.getInstance().findViewById(v, R.id.btnOrderAgain, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATLAI);
			PriUtils.getInstance().setOnClickListener(btnOrderAgain, this);
			llButton = (LinearLayout) PriUtils.getInstance().findViewById(v, R.id.llButton, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LAYOUT);
			infoOrder = (HeaderOrderInfo) v.findViewById(R.id.headerOrderInfo);
			btAddBill = (Button) PriUtils.getInstance().findViewById(v, R.id.btAddBill, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THEMHANG);
			PriUtils.getInstance().setOnClickListener(btAddBill, this);
			btnChoseKM = (Button) PriUtils.getInstance().findViewById(v, R.id.btnChoseKM, PriHashMap.PriControl.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);
			PriUtils.getInstance().setOnClickListener(btnChoseKM, this);
			btnCalPromotion = (Button) PriUtils.getInstance().findViewById(v, R.id.btnCalPromotion, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
			PriUtils.getInstance().setOnClickListener(btnCalPromotion, this);
			btnCalRegisDisplay = (Button) PriUtils.getInstance().findViewById(v, R.id.btnCalRegisterDisplay, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
			PriUtils.getInstance().setOnClickListener(btnCalRegisDisplay, this);
			spOrderType = (Spinner) v.findViewById(R.id.spOrderType);
			SpinnerAdapter spinnerAdapter;
			if(stateOrder == 5){
				spinnerAdapter = new SpinnerAdapter(parentSup, R.layout.simple_spinner_item, mArrayOrderType);
			} else{
				spinnerAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrayOrderType);
			}
			spOrderType.setAdapter(spinnerAdapter);
			// This restores the last chosen position. The listener below then sets isRevoke and
			// relays out the products.
			spOrderType.setSelection(indexOrderType);
			spOrderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View v,
										   int pos, long id) {
					indexOrderType = pos;
					// Revoke mode is detected by comparing the selected label with the revoke
					// string resource, not by position.
					if (mArrayOrderType[indexOrderType].equals(StringUtil.getString(R.string.don_thu_hoi))) {
						isRevoke = true;
					} else {
						isRevoke = false;
					}
					reLayoutBuyProducts(isRevoke);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			btnCalViewDisplay = (Button)  PriUtils.getInstance().findViewById(v, R.id.btnCalViewDisplay, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
			PriUtils.getInstance().setOnClickListener(btnCalViewDisplay, this);
			llTT = (LinearLayout) v.findViewById(R.id.llTT);
			tvThueGiaTriGiaTang = (TextView) v.findViewById(R.id.tvThueGiaTriGiaTang);
			tvTextTitleListProduct = (TextView) v.findViewById(R.id.tvTextTitleListProduct);
			llAllLayout = (LinearLayout) v.findViewById(R.id.llAllLayout);
			tbProducts = (DMSTableView) v.findViewById(R.id.tbProducts);
			tvTextPromotionProduct = (TextView) v.findViewById(R.id.tvTextPromotionProduct);
			llPromotionProducts = (LinearLayout) v.findViewById(R.id.llPromotionProducts);
			headerPromotionProducts = (DMSTableView) v.findViewById(R.id.headerPromotionProducts);
			headerPromotionProducts.setShowNoContent(false);
			tbPromotionProducts = (DMSTableView) v.findViewById(R.id.tbPromotionProducts);
			tbPromotionProducts.setShowNoContent(false);
			tvTotalAmount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalAmount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			tvTotalAmount1 = (TextView) v.findViewById(R.id.tvTotalAmount1);
			tvTotalAmountBeforeDiscount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalAmountBeforeDiscount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			tvTotalDiscountAmount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalDiscountAmount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			btSaveAndSend = (Button)  PriUtils.getInstance().findViewById(v, R.id.btSaveAndSend, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
			tvDescription = (EditText) v.findViewById(R.id.tvDescription);
			PriUtils.getInstance().setOnClickListener(btSaveAndSend, this);
			PriUtils.getInstance().findViewById(v, R.id.tvTpriority, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
			spinnerPriority = (Spinner) PriUtils.getInstance().findViewById(v, R.id.spinnerPriority, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
			PriUtils.getInstance().setOnItemSelectedListener(spinnerPriority,this );
			tvTextTime = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTextTime, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
			tvDeliveryDate = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvDeliveryDate, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
			PriUtils.getInstance().setOnClickListener(tvDeliveryDate, this);
			tvDeliveryTime = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvDeliveryTime, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);;
			PriUtils.getInstance().setOnClickListener(tvDeliveryTime, this);
			tvMessageCheckQuantityReceive = (TextView) v.findViewById(R.id.tvMessageCheckQuantityReceive);
			tvTotalAmountVansales = (TextView) PriUtils.getInstance().findViewByIdGone(v, R.id.tvTotalAmountVansales, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
			btSave = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSave, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUU);
			PriUtils.getInstance().setOnClickListener(btSave, this);
			cbOrder = (CheckBox) PriUtils.getInstance().findViewById(v, R.id.cbOrder, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATHANG);
			PriUtils.getInstance().setOnClickListener(cbOrder, this);
			cbKeyShop = (CheckBox) PriUtils.getInstance().findViewById(v, R.id.cbKeyShop, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_KEYSHOP);
			PriUtils.getInstance().setOnClickListener(cbKeyShop, this);
			// isHaveKeyShop is false unless it was set before initView ran, in which case the
			// checkbox stays hidden here.
			cbKeyShop.setChecked(orderDTO.isKeyShop);
			cbKeyShop.setVisibility(isHaveKeyShop ? View.VISIBLE : View.GONE);

			llOrderPresale = (LinearLayout) v.findViewById(R.id.llOrderPresale);
			// When prices are hidden, the total fields are removed regardless of the order type
			// below.
			if (isShowPrice == false) {
				tvTotalAmount.setVisibility(View.GONE);
				tvTotalAmount1.setVisibility(View.GONE);
				tvTotalAmountVansales.setVisibility(View.GONE);
			}

			/**
			 * Moi tao don hang ban hang, thi luon hien thi dat hang cho TPBH
			 * duyet
			 */
			if(orderDTO.isFirstInit) {
				orderType = 0;
			}
			if (orderType == 0) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
				PriUtils.getInstance().setStatus(btSave, 1);
				llOrderPresale.setVisibility(View.VISIBLE);
				cbOrder.setChecked(true);
				// For an existing order whose approved value is not -1, cbOrder is given status 3
				// through PriUtils.
				if(orderDTO.stateOrder != 0 && orderDTO.orderInfo.approved != -1)
					PriUtils.getInstance().setStatus(cbOrder, 3);
			} else {
				if (isShowPrice) {
					PriUtils.getInstance().setStatus(tvTotalAmountVansales, 2);
				}
				PriUtils.getInstance().setStatus(btSave, 2);
				llOrderPresale.setVisibility(View.GONE);
			}
			llPromotionOrder = (LinearLayout) v.findViewById(R.id.llPromotionOrder);
			tbListPromotionOrder = (DMSTableView) v.findViewById(R.id.tbListPromotionOrder);
			tbListPromotionOrder.setShowNoContent(false);
			llPromotionAccumulation = (LinearLayout) v.findViewById(R.id.llPromotionAccumulation);
			tbListPromotionAccumulation = (DMSTableView) v.findViewById(R.id.tbListPromotionAccumulation);
			tbListPromotionAccumulation.setShowNoContent(false);
			llPromotionNewOpen = (LinearLayout) v.findViewById(R.id.llPromotionNewOpen);
			tbListPromotionNewOpen = (DMSTableView) v.findViewById(R.id.tbListPromotionNewOpen);
			tbListPromotionNewOpen.setShowNoContent(false);
			llPromotionKeyShop = (LinearLayout) v.findViewById(R.id.llPromotionKeyShop);
			tbListPromotionKeyShop = (DMSTableView) v.findViewById(R.id.tbListPromotionKeyShop);
			tbListPromotionKeyShop.setShowNoContent(false);
			tvKeyShopPromotion = (TextView) v.findViewById(R.id.tvKeyShopPromotion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int stateOrder = orderDTO.stateOrder;
		int stateOrder1 = orderDTO.stateOrder;
	}

}
