/*
 * Lets the user add products to an order: lists products not yet in it, filters them by text,
 * collects typed quantities and returns the updated order to the order screen. onCreate takes the
 * order and a cached product list from the arguments; onCreateView either fetches the list with
 * ProductListTask or renders the cached one. renderLayout and chooseProducts share the rows list,
 * which holds the rows on screen. chooseProducts writes the order and product list back into the
 * same bundle before switching fragments, so the cached list comes back on the next visit.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

import java.util.ArrayList;

/**
 * Them hang vao don hang: danh sach san pham chua co trong don (loc theo ma/ten), nhap so luong
 * (thung/le) roi Chon de dua cac dong co so luong vao don va quay lai man hinh don hang.
 */
public class FindProductAddOrderListView extends BaseFragment implements VinamilkTableListener, View.OnClickListener {
	private Bundle mBundle;
	private OrderViewDTO orderDTO;
	private ListFindProductSaleOrderDetailViewDTO listProduct;
	private EditText etSearch;
	private Button btSearch;
	private Button btChoose;
	private DMSTableView tbProduct;
	/**
	 * Rows in display order; chooseProducts reads quantities only from these, so products hidden
	 * by the filter are not added.
	 */
	private final ArrayList<ProductListListRow> rows = new ArrayList<ProductListListRow>();

	public static FindProductAddOrderListView getInstance(Bundle data) {
		FindProductAddOrderListView f = new FindProductAddOrderListView();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must exist and hold "order", since they are read with no null check; a missing
		// "LIST_PRODUCT" leads to a fetch.
		mBundle = getArguments();
		orderDTO = (OrderViewDTO) mBundle.getSerializable("order");
		listProduct = (ListFindProductSaleOrderDetailViewDTO) mBundle.getSerializable("LIST_PRODUCT");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_find_product_add_order, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_ADD_PRODUCT_TO_ORDER));
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		btSearch = (Button) view.findViewById(R.id.btSearch);
		btChoose = (Button) view.findViewById(R.id.btChoose);
		tbProduct = (DMSTableView) view.findViewById(R.id.tbProduct);
		btSearch.setOnClickListener(this);
		btChoose.setOnClickListener(this);
		// The header row is built with the same price setting, so its columns line up with the
		// data rows.
		tbProduct.addHeader(new ProductListListRow(parent, tbProduct, GlobalInfo.getInstance().isSysShowPrice(), false));
		// An empty cached list is fetched again as well.
		if (listProduct == null || listProduct.listObject.isEmpty()) {
			parent.showLoadingDialog();
			new ProductListTask().execute();
		} else {
			renderLayout();
		}
		return view;
	}

	private void renderLayout() {
		tbProduct.clearAllData();
		rows.clear();
		// The filter is trimmed and lowercased, and an empty filter keeps every product not in the
		// order. A product matches when "code name" contains the text: for code "ABC01" and name
		// "Milk", both "abc" and "01 milk" match.
		String search = etSearch.getText().toString().trim().toLowerCase();
		int pos = 1;
		for (FindProductSaleOrderDetailViewDTO item : listProduct.listObject) {
			// Products already in listBuyOrders are left out, whatever the filter.
			if (isInOrder(item.productId) || (search.length() > 0
					&& !(item.productCode + " " + item.productName).toLowerCase().contains(search))) {
				continue;
			}
			ProductListListRow row = new ProductListListRow(parent, tbProduct, GlobalInfo.getInstance().isSysShowPrice(), false);
			row.setListener(this);
			row.renderLayout(pos++, item, false);
			// The quantity box is enabled here, and the row itself watches its text.
			row.etNumber.setEnabled(true);
			row.etNumber.addTextChangedListener(row);
			tbProduct.addRow(row);
			rows.add(row);
		}
		if (rows.isEmpty()) {
			tbProduct.showNoContentRow();
		}
	}

	private boolean isInOrder(long productId) {
		// Linear scan over the order's lines for each product, compared by productId.
		for (OrderDetailViewDTO dto : orderDTO.listBuyOrders) {
			if (dto.orderDetailDTO.productId == productId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == btSearch) {
			GlobalUtil.forceHideKeyboard(parent);
			// Search re-renders from the list in memory without a new request; the rows are
			// rebuilt, so quantities typed earlier are not carried over.
			renderLayout();
		} else if (v == btChoose) {
			chooseProducts();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Dua san pham co so luong hop le vao don; co o so luong sai thi bao loi va dung lai
	 */
	private void chooseProducts() {
		ArrayList<OrderDetailViewDTO> listAdd = new ArrayList<OrderDetailViewDTO>();
		for (ProductListListRow row : rows) {
			String text = row.etNumber.getText().toString().trim();
			// Blank boxes are skipped; one invalid entry stops the whole choice with an error, and
			// nothing is added.
			if (text.length() == 0) {
				continue;
			}
			if (!GlobalUtil.isValidQuantity(text)) {
				parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
				return;
			}
			FindProductSaleOrderDetailViewDTO item = row.myData;
			// The text is converted with the product's convfact into packages, single units and a
			// total; a total of 0 or less is skipped.
			GlobalUtil.QuantityInfo quantity = GlobalUtil.calQuantityFromOrderStr(text, item.convfact);
			if (quantity.quantityTotal <= 0) {
				continue;
			}
			OrderDetailViewDTO dto = new OrderDetailViewDTO();
			dto.orderDetailDTO.productId = (int) item.productId;
			dto.orderDetailDTO.convfact = item.convfact;
			dto.orderDetailDTO.priceId = item.saleOrderDetail.priceId;
			dto.orderDetailDTO.price = item.saleOrderDetail.price;
			dto.orderDetailDTO.packagePrice = item.saleOrderDetail.packagePrice;
			// Both null flags follow priceId, so a priceId of 0 or less marks the line as having
			// no price.
			dto.orderDetailDTO.isPriceNull = item.saleOrderDetail.priceId <= 0;
			dto.orderDetailDTO.isPackagePriceNull = item.saleOrderDetail.priceId <= 0;
			dto.orderDetailDTO.quantity = quantity.quantityTotal;
			dto.orderDetailDTO.quantityPackage = quantity.quantityPackage;
			dto.orderDetailDTO.quantityRetail = quantity.quantitySingle;
			// The amount is computed after prices and quantities are set, because
			// calculateAmountProduct reads them.
			dto.orderDetailDTO.setAmount(dto.orderDetailDTO.calculateAmountProduct());
			dto.productCode = item.productCode;
			dto.productName = item.productName;
			dto.convfact = item.convfact;
			dto.grossWeight = item.grossWeight;
			dto.stock = item.available_quantity;
			dto.stockActual = item.quantity;
			dto.quantityEdit = quantity.quantityTotal;
			dto.quantity = text;
			listAdd.add(dto);
		}
		// The error shows only when nothing was added and the order has no lines, so an order that
		// already has lines can be returned with no new product.
		if (listAdd.isEmpty() && orderDTO.listBuyOrders.isEmpty()) {
			parent.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
			return;
		}
		orderDTO.listBuyOrders.addAll(listAdd);
		// isChangeData stays true once set, and becomes true when at least one line was added.
		orderDTO.isChangeData = orderDTO.isChangeData || !listAdd.isEmpty();
		mBundle.putSerializable("order", orderDTO);
		mBundle.putSerializable("LIST_PRODUCT", listProduct);
		GlobalUtil.forceHideKeyboard(parent);
		// stateOrder 5 goes to the supervisor order screen; any other value, including a missing
		// key read as 0, goes to the sale order screen.
		if (mBundle.getInt("stateOrder") == 5) {
			handleSwitchFragment(mBundle, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW, SupervisorController.getInstance());
		} else {
			handleSwitchFragment(mBundle, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Danh sach san pham cua NPP kem gia va ton kho theo khach hang cua don
	 */
	private class ProductListTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			// Sends the shop id, the inherit id and the order's customer id, followed by three
			// empty strings.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.product_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
					orderDTO.customer.getCustomerId(), "", "", "");
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			// A null result still replaces the list with an empty one, so the no-content row
			// shows.
			listProduct = new ListFindProductSaleOrderDetailViewDTO();
			if (result != null) {
				listProduct.parseFromMessage(result);
			}
			renderLayout();
		}
	}
}
