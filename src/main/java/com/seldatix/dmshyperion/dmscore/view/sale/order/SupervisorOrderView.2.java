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
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;

/**
 * Order screen fragment for a supervisor: it builds the order form, starts promotion calculation
 * and draws every promotion section from orderDTO.
 */
public class SupervisorOrderView extends BaseFragment implements
		View.OnClickListener, OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	// thong tin don hang
	public OrderViewDTO orderDTO = new OrderViewDTO();

	/**
	 * 0 is the new-order layout, which initView forces when orderDTO.isFirstInit is set; 1 also
	 * lets type 5 accumulation rows be deleted.
	 */
	private int orderType = 0;

	TextView tvKeyShopPromotion;
	private CheckBox cbKeyShop;
	private TextView tvTextPromotionProduct; // text title khuyen mai cua san
												// pham

	SupervisorActivity parent;

	private CalPromotionTask mCalPromotionTask;

	private boolean isShowPrice;

	// dung de chong 2 request (+_+)
	private boolean isRequesting = false;

	// buttons
	private Button btAddBill;
	private Button btnCalPromotion;
	private Button btnOrderAgain;
	private Button btnChoseKM;
	private Button btSaveAndSend;
	private Spinner spinnerPriority;
	private Button btnCalRegisDisplay;
	private Button btnCalDelDisplay;
	private Spinner spBrandDisplay;
	private Spinner spDisplayLevel;
	private VNMEditTextClearable edLevelDisplay;

	private Button btSave;

	private CheckBox cbOrder;

	private int indexListDisplayName = 0;
	private int indexListDisplayId = 0;
	private int indexListDisplayLevelName = 0;
	private int indexListDisplayLevelId = 0;

	// views
	private TextView tvDeliveryTime; // label gio giao hang
	private TextView tvDeliveryDate;
	private TextView tvTextTime;

	// ds san pham
	private TextView tvTextTitleListProduct; // text title ds san pham
	private DMSTableView tbProducts; // table listproducts

	private DMSTableView headerPromotionProducts; // danh sach san pham duoc
													// nhan km (header)

	private DMSTableView tbPromotionProducts; // danh sach san pham duoc
												// nhan
												// KM
												// (layout)
	private HeaderOrderInfo infoOrder; // header order info
	private TextView tvTotalAmount; // tong tien
	private TextView tvTotalAmountVansales;
	private TextView tvMessageCheckQuantityReceive; // message cho so
													// san
													// pham
													// moi
													// duoc
													// nhan

	private LinearLayout llPromotionProducts;

	private LinearLayout llOrderPresale;

	private boolean isHaveKeyShop = false; // don duoc khai bao se la Key Shop

	private DMSTableView tbListPromotionOrder; // list promotion cho order
	private LinearLayout llPromotionOrder; // header khuyen mai don hang
											// (quay hang)

	private DMSTableView tbListPromotionAccumulation;
	private LinearLayout llPromotionAccumulation;

	private DMSTableView tbListPromotionNewOpen;
	private LinearLayout llPromotionNewOpen;

	private DMSTableView tbListPromotionKeyShop;
	private LinearLayout llPromotionKeyShop;

	private TextView tvTotalAmountBeforeDiscount;
	// tong so tien khuyen mai
	private TextView tvTotalDiscountAmount;

	private void initView(View v) {

		// header order info
		infoOrder = (HeaderOrderInfo) v.findViewById(R.id.headerOrderInfo);

		btAddBill = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btAddBill,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THEMHANG);
		PriUtils.getInstance().setOnClickListener(btAddBill, this);

		btnCalPromotion = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalPromotion,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
		PriUtils.getInstance().setOnClickListener(btnCalPromotion, this);


		// danh sach san pham
		tvTextTitleListProduct = (TextView) v
				.findViewById(R.id.tvTextTitleListProduct);
		tbProducts = (DMSTableView) v.findViewById(R.id.tbProducts);

		tvTextPromotionProduct = (TextView) v
				.findViewById(R.id.tvTextPromotionProduct);
		llPromotionProducts = (LinearLayout) v
				.findViewById(R.id.llPromotionProducts);
		headerPromotionProducts = (DMSTableView) v
				.findViewById(R.id.headerPromotionProducts);
		headerPromotionProducts.setShowNoContent(false);
		tbPromotionProducts = (DMSTableView) v
				.findViewById(R.id.tbPromotionProducts);
		tbPromotionProducts.setShowNoContent(false);

		// tong tien
		tvTotalAmount = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvTotalAmount,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);

		btnOrderAgain = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnOrderAgain,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATLAI);

		btnChoseKM = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnChoseKM,
				PriHashMap.PriControl.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);

		btSaveAndSend = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btSaveAndSend,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
		PriUtils.getInstance()
				.setOnClickListener(btSaveAndSend, SupervisorOrderView.this);

		PriUtils.getInstance().findViewById(
				v, R.id.tvTpriority,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);

		spinnerPriority = (Spinner) PriUtils.getInstance().findViewById(v,
				R.id.spinnerPriority,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
		PriUtils.getInstance().setOnItemSelectedListener(spinnerPriority,
				SupervisorOrderView.this);

		tvTextTime = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvTextTime,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		tvDeliveryDate = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvDeliveryDate,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		PriUtils.getInstance().setOnClickListener(tvDeliveryDate,
				SupervisorOrderView.this);
		tvDeliveryTime = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvDeliveryTime,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		PriUtils.getInstance().setOnClickListener(tvDeliveryTime,
				SupervisorOrderView.this);

		btnCalRegisDisplay = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalRegisterDisplay,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
		PriUtils.getInstance().setOnClickListener(btnCalRegisDisplay,
				SupervisorOrderView.this);

		btnCalDelDisplay = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalViewDisplay,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
		PriUtils.getInstance().setOnClickListener(btnCalDelDisplay,
				SupervisorOrderView.this);

		// disable gian trung bay
		btnCalRegisDisplay.setAlpha(0.5f);
		btnCalRegisDisplay.setEnabled(false);
		btnCalDelDisplay.setEnabled(false);
		btnCalDelDisplay.setAlpha(0.5F);

		if (orderDTO.stateOrder == 1) {
			btnCalDelDisplay.setAlpha(0.5F);
			btnCalDelDisplay.setEnabled(false);
			btnCalRegisDisplay.setAlpha(0.5f);
			btnCalRegisDisplay.setEnabled(false);
		}

		tvTotalAmountVansales = (TextView) PriUtils.getInstance()
				.findViewByIdGone(v, R.id.tvTotalAmountVansales,
						PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);

		btSave = (Button) PriUtils.getInstance().findViewByIdGone(v,
				R.id.btSave, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUU);
		PriUtils.getInstance().setOnClickListener(btSave,
				SupervisorOrderView.this);

		cbOrder = (CheckBox) PriUtils.getInstance().findViewById(v,
				R.id.cbOrder, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATHANG);
		PriUtils.getInstance().setOnClickListener(cbOrder,
				SupervisorOrderView.this);

		cbKeyShop = (CheckBox) PriUtils.getInstance().findViewById(v,
				R.id.cbKeyShop,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_KEYSHOP);
		PriUtils.getInstance().setOnClickListener(cbKeyShop,
				SupervisorOrderView.this);

		// The key shop box mirrors the order's flag but only shows when isHaveKeyShop is set.
		cbKeyShop.setChecked(orderDTO.isKeyShop);
		cbKeyShop.setVisibility(isHaveKeyShop ? View.VISIBLE : View.GONE);

		llOrderPresale = (LinearLayout) v.findViewById(R.id.llOrderPresale);

		// hide gia tri cua don hang neu khong xem dc gia
		if (!isShowPrice) {
			tvTotalAmount.setVisibility(View.GONE);
			tvTotalAmountVansales.setVisibility(View.GONE);
		}

		// set status view
		if (orderDTO.isFirstInit) {
			// don hang moi
			orderType = 0;
		}

		if (orderType == 0) {
			PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);

			PriUtils.getInstance().setStatus(btSave, 1);
			llOrderPresale.setVisibility(View.VISIBLE);
			cbOrder.setChecked(true);
			

			// cbOrder gets status 3 only for an order whose stateOrder is not 0 and whose approved
			// value is not -1.
			if((orderDTO.stateOrder != 0 && orderDTO.orderInfo.approved != -1)){
				PriUtils.getInstance().setStatus(cbOrder, 3);
			}
		} else {
			// Guarded so the vansales total keeps the hidden state from above when prices are not
			// shown.
			if (isShowPrice) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, 2);
			}
			PriUtils.getInstance().setStatus(btSave, 2);
			
			llOrderPresale.setVisibility(View.GONE);
		}

		// promotion custommer
		llPromotionOrder = (LinearLayout) v.findViewById(R.id.llPromotionOrder);
		tbListPromotionOrder = (DMSTableView) v
				.findViewById(R.id.tbListPromotionOrder);
		tbListPromotionOrder.setShowNoContent(false);

		llPromotionAccumulation = (LinearLayout) v
				.findViewById(R.id.llPromotionAccumulation);
		tbListPromotionAccumulation = (DMSTableView) v
				.findViewById(R.id.tbListPromotionAccumulation);
		tbListPromotionAccumulation.setShowNoContent(false);
		llPromotionNewOpen = (LinearLayout) v
				.findViewById(R.id.llPromotionNewOpen);
		tbListPromotionNewOpen = (DMSTableView) v
				.findViewById(R.id.tbListPromotionNewOpen);
		tbListPromotionNewOpen.setShowNoContent(false);

		llPromotionKeyShop = (LinearLayout) v
				.findViewById(R.id.llPromotionKeyShop);
		tbListPromotionKeyShop = (DMSTableView) v
				.findViewById(R.id.tbListPromotionKeyShop);
		tbListPromotionKeyShop.setShowNoContent(false);
		tvKeyShopPromotion = (TextView) v.findViewById(R.id.tvKeyShopPromotion);

		// them luong hien thi khuyen mai tat ca
		tvTotalAmountBeforeDiscount = (TextView) PriUtils.getInstance()
				.findViewById(v, R.id.tvTotalAmountBeforeDiscount,
						PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
		tvTotalDiscountAmount = (TextView) PriUtils.getInstance().findViewById(
				v, R.id.tvTotalDiscountAmount,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);

		tvMessageCheckQuantityReceive = (TextView) v
				.findViewById(R.id.tvMessageCheckQuantityReceive);
	}

	/**
	 * Fills a new order from the logged-in profile. getInheritShopId must hold a decimal integer,
	 * or parseInt throws NumberFormatException.
	 */
	private void initData() {
		orderDTO.orderInfo.createUser = GlobalInfo.getInstance().getProfile()
				.getUserData().getUserCode();
		orderDTO.orderInfo.approved = 0;
		orderDTO.orderInfo.orderSource = 2;
		orderDTO.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance()
				.getProfile().getUserData().getInheritShopId());
		orderDTO.orderInfo.shopCode = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopCode();
		orderDTO.orderInfo.staffId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId();
		orderDTO.staffId = orderDTO.orderInfo.staffId;
		orderDTO.orderInfo.orderDate = DateUtils.now();
		// Create and delivery dates start equal to the order date.
		orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
		// Keeps only the "yyyy-MM-dd" part of the "yyyy-MM-dd HH:mm:ss" order date.
		orderDTO.orderInfo.accountDate = DateUtils.convertFormatDate(
				orderDTO.orderInfo.orderDate, "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd");
		orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;

		// Save starts disabled.
		enableButtonSave(false);
	}

	private void initPopup(View v) {
		spBrandDisplay = (Spinner) v.findViewById(R.id.spBrandDisplay);
		spBrandDisplay
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Brand names and ids are read by the same position, so both indexes take
						// it; the display levels are then reloaded for that brand.
						indexListDisplayName = position;
						indexListDisplayId = position;
						spBrandDisplay.setSelection(indexListDisplayName);
						getDiplayLevel();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spDisplayLevel = (Spinner) v.findViewById(R.id.spDisplayLevel);
		spDisplayLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Level names and ids are likewise read by the same position.
						indexListDisplayLevelName = position;
						indexListDisplayLevelId = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		edLevelDisplay = (VNMEditTextClearable) v
				.findViewById(R.id.edLevelDisplay);
	}

	/**
	 * tinh toan khuyen mai cho don hang
	 */
	private void calPromotion() {
		// isRequesting blocks a second promotion request; it is not cleared here, and while it is
		// set a new call only logs to the server with the customer code.
		if (!isRequesting) {
			if (parent != null) {
				// The progress dialog is shown only while the fragment has a parent activity.
				parent.showProgressDialog(StringUtil.getString(R.string.loading), true);
			}

			isRequesting = true;
			Bundle data = new Bundle();
			data.putSerializable("order", orderDTO);

			// The task gets the managed shop id and the inherit staff id from the profile, not the
			// ids stored on the order.
			mCalPromotionTask = new CalPromotionTask(SupervisorOrderView.this,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getShopManaged().shopId, GlobalInfo.getInstance()
							.getProfile().getUserData().getInheritId());
			mCalPromotionTask.execute((Void) null);
		} else {
			ServerLogger.sendLog("calPromotion",
					"calPromotion lan 2, KH: " + orderDTO.customer.getCustomerCode(),
					2);
		}
	}
	
	/**
	 * tinh khuyen mai khi co chung trinh tu dong tinh toan cho sp
	 */
	private void calculatePromotionProduct(ArrayList<OrderDetailViewDTO> autoPromotionProduct) {
		// Rebuilds listPromotionOrders. Manual rows (programeType not 0) are kept in their order
		// and the new automatic rows follow; old programeType 0 rows are dropped.
		ArrayList<OrderDetailViewDTO> promotionNotAutomatic = new ArrayList<OrderDetailViewDTO>();
		for (OrderDetailViewDTO detail : orderDTO.listPromotionOrders) {
			if (detail.orderDetailDTO.programeType != 0) {
				promotionNotAutomatic.add(detail);
				// Types 1, 3, 4 and 5 also add an entry to productQuantityReceivedList. That list
				// is never cleared here, so calling this again adds further entries.
				if (detail.orderDetailDTO.programeType == 1
						|| detail.orderDetailDTO.programeType == 4
						|| detail.orderDetailDTO.programeType == 3 || detail.orderDetailDTO.programeType == 5) {
					{
						SaleOrderPromotionDTO productQuantityReceived = new SaleOrderPromotionDTO();
						productQuantityReceived.initHTTMQuantityReceived(detail);
						orderDTO.productQuantityReceivedList.add(productQuantityReceived);
					}
				}
			}
		}
		
		// Clear before refilling, because promotionNotAutomatic holds the same objects that are
		// being kept.
		orderDTO.listPromotionOrders.clear();
		orderDTO.listPromotionOrders.addAll(promotionNotAutomatic);
		orderDTO.listPromotionOrders.addAll(autoPromotionProduct);
	}

	/**
	 * hien thi cac khuyen mai cua don hang va cap nhat tong tien
	 */
	private void displayPromotion() {
		// The SKU count and weight are zeroed so each redraw starts from nothing.
		orderDTO.numSKUPromotion = 0;
		orderDTO.promotionTotalWeight = 0;
		// The product promotion header is rebuilt after clearing.
		headerPromotionProducts.clearAllDataAndHeader();
		if (!headerPromotionProducts.isHeaderExists()) {
			OrderPromotionRow promotionProductRow = new OrderPromotionRow(
					parent, isShowPrice);
			promotionProductRow.renderHeader();
			headerPromotionProducts.addHeader(promotionProductRow);
		}
		tbPromotionProducts.clearAllData();
		tbListPromotionOrder.clearAllData();
		tbListPromotionAccumulation.clearAllData();
		tbListPromotionNewOpen.clearAllData();
		tbListPromotionKeyShop.clearAllData();
		// Every received-quantity entry is marked not shown before the tables are laid out again.
		for (SaleOrderPromotionDTO productQuantityReceived : orderDTO.productQuantityReceivedList) {
			productQuantityReceived.isShowed = false;
		}

		// khuyen mai cho san pham
		if (orderDTO.listPromotionOrders.size() > 0) {
			int size = orderDTO.listPromotionOrders.size();
			for (int i = 0; i < size; i++) {
				layoutPromotionForProduct(tbPromotionProducts, i);
			}
		}

		// khuyen mai cho don hang
		if (orderDTO.listPromotionOrder.size() > 0) {
			int size = orderDTO.listPromotionOrder.size();
			double totalDiscount = 0;
			for (int i = 0; i < size; i++) {
				// chi dong dau tien cho phep doi khuyen mai don hang
				if (i == 0 && orderDTO.listPromotionForOrderChange.size() > 0) {
					orderDTO.listPromotionOrder.get(i).showChangePromotionOrder = !orderDTO.isHaveOneOrderPromotion;
				}
				layoutPromotionForOrder(tbListPromotionOrder,
						orderDTO.listPromotionOrder.get(i), i);
				// The order discount is the sum of the rows' discount amounts, e.g. 20,000 +
				// 30,000 = 50,000. It is set only when order promotions exist.
				totalDiscount += orderDTO.listPromotionOrder.get(i).orderDetailDTO
						.getDiscountAmount();
			}
			orderDTO.orderInfo.setDiscount(totalDiscount);
			llPromotionOrder.setVisibility(View.VISIBLE);
		} else {
			llPromotionOrder.setVisibility(View.GONE);
		}

		// khuyen mai mo moi
		if (orderDTO.listPromotionNewOpen.size() > 0) {
			int size = orderDTO.listPromotionNewOpen.size();
			for (int i = 0; i < size; i++) {
				layoutPromotionForOrder(tbListPromotionNewOpen,
						orderDTO.listPromotionNewOpen.get(i), i);
			}
			llPromotionNewOpen.setVisibility(View.VISIBLE);
		} else {
			llPromotionNewOpen.setVisibility(View.GONE);
		}

		// khuyen mai tich luy
		if (orderDTO.listPromotionAccumulation.size() > 0) {
			int size = orderDTO.listPromotionAccumulation.size();
			for (int i = 0; i < size; i++) {
				OrderDetailViewDTO detail = orderDTO.listPromotionAccumulation.get(i);
				// A type 5 accumulation row can be deleted only when orderType is 1 or stateOrder
				// is 3.
				if (detail.promotionType == 5) {
					detail.allowDeleteAccumulation = orderType == 1
							|| orderDTO.stateOrder == 3;
				}
				layoutPromotionForOrder(tbListPromotionAccumulation,
						orderDTO.listPromotionAccumulation.get(i), i);
			}
			llPromotionAccumulation.setVisibility(View.VISIBLE);
		} else {
			llPromotionAccumulation.setVisibility(View.GONE);
		}

		// khuyen mai key shop
		if (!tbListPromotionKeyShop.isHeaderExists()) {
			tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(
					parent, isShowPrice, this));
		}
		if (orderDTO.listPromotionKeyShop.size() > 0) {
			int size = orderDTO.listPromotionKeyShop.size();
			boolean hasKeyShopPromotion = false;
			for (int i = 0; i < size; i++) {
				OrderDetailViewDTO detail = orderDTO.listPromotionKeyShop.get(i);
				// Only key shop rows with a positive discount, or of promotionType 10, are shown.
				// If none qualify, the section stays hidden even though the list is not empty.
				if (detail.orderDetailDTO.getDiscountAmount() > 0
						|| detail.promotionType == 10) {
					layoutPromotionForKeyShop(tbListPromotionKeyShop, detail, i);
					hasKeyShopPromotion = true;
				}
			}
			if (hasKeyShopPromotion) {
				tvKeyShopPromotion.setVisibility(View.VISIBLE);
				llPromotionKeyShop.setVisibility(View.VISIBLE);
			} else {
				tvKeyShopPromotion.setVisibility(View.GONE);
				llPromotionKeyShop.setVisibility(View.GONE);
			}
		} else {
			tvKeyShopPromotion.setVisibility(View.GONE);
			llPromotionKeyShop.setVisibility(View.GONE);
		}

		// Key shop promotions do not count here. When the other four lists are empty the header
		// and title go, but llPromotionProducts keeps its visibility.
		if (orderDTO.listPromotionOrders.size() == 0
				&& orderDTO.listPromotionOrder.size() == 0
				&& orderDTO.listPromotionAccumulation.size() == 0
				&& orderDTO.listPromotionNewOpen.size() == 0) {
			headerPromotionProducts.clearAllDataAndHeader();
			tvTextPromotionProduct.setVisibility(View.GONE);
		} else {
			llPromotionProducts.setVisibility(View.VISIBLE);
			tvTextPromotionProduct.setVisibility(View.VISIBLE);
		}

		// Total = amount - order discount - promotion discount, e.g. 1,000,000 - 50,000 - 30,000 =
		// 920,000. It is recomputed on every redraw.
		orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
				- orderDTO.orderInfo.getDiscount()
				- orderDTO.getPromotionDiscount());
	}
}
