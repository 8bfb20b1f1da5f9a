package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Man hinh ban hang
 *
 */
public class OrderView extends BaseFragment
		implements View.OnClickListener, OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	TextView tvRemain;
	VNMEditTextClearable etChietKhau;
	VNMEditTextClearable etThanhToan;
	ListTBDTO listTBDTO;
	public OrderViewDTO orderDTO = new OrderViewDTO();
    private boolean isShowPrice;
	private boolean isDel = false;
	private LinearLayout llPromotionKeyShop;
	private boolean isCheckStockTotal = true;
	private int stateOrder = 0;
	private ListDisplay mListDisplay;
	private RegisterDisplay mRegisterDisplay;
	private DeleteDisplay mDeleteDisplay;
	private DisplayShop mDisplayShop;
	private ListDisplayLevel mListDisplayLevel;
	private String displayListId;
	private String displayListName;
	private String displayListLevelId;
	private String displayListLevelName;
	SalesPersonActivity parent;
	SupervisorActivity parentSup;

	private void getRegisterDiplay() {
		mRegisterDisplay = new RegisterDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId);
		mRegisterDisplay.execute((Void) null);

	}

	private void getListDisplay() {
		mListDisplay = new ListDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		mListDisplay.execute((Void) null);
	}

	private void getDiplayLevel() {
		mListDisplayLevel = new ListDisplayLevel(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		mListDisplayLevel.execute((Void) null);
	}

	private void getDiplayShop() {
		mDisplayShop = new DisplayShop(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId);
		mDisplayShop.execute((Void) null);
	}

	private void getDeleteDiplay(ListTBDTO item) {
		mDeleteDisplay = new DeleteDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId,
				item.displayId,
				item.displayLevelId);
		mDeleteDisplay.execute((Void) null);
	}

	private void showPopUpPayment() {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShowing = false;
	}

	boolean isShowing = false;
	double chietKhau = 0;
	double thanhToan = 0;

	/**
	 * The parsed values are kept in chietKhau and thanhToan, and calPayment reads those fields, so
	 * this must run first.
	 */
	void calRemain() {
		try {
			chietKhau = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etChietKhau.getText().toString()));
			thanhToan = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etThanhToan.getText().toString()));
			// The remaining amount shown is always 0.0.
			StringUtil.display(tvRemain, 0.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void calPayment() {
		try {
			orderDTO.paymentMoney = thanhToan;
			orderDTO.discount = chietKhau;
			ActionEvent event = new ActionEvent();
			event.viewData = orderDTO;
			event.sender = this;
			event.action = 342;
			SaleController.getInstance().handleViewEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			// On focus event 447 is raised. On leaving, the field that lost focus is rewritten as
			// a rounded, formatted number.
			if (v == etThanhToan || v == etChietKhau) {
				if (hasFocus) {
					onEvent(447,
							this.etChietKhau, null);
				} else {
					if (v == etThanhToan) {
						formatSetextPayment(etThanhToan);
					} else if (v == etChietKhau) {
						formatSetextPayment(etChietKhau);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void formatSetextPayment(EditText ed) {
		try {
			ed.setText(StringUtil.formatNumber(StringUtil
					.roundPromotion(StringUtil.parseDoubleStr(ed.getText()
							.toString()))));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// updateDate takes day, month, year, which is the reverse of the callback order. The month
		// from DatePicker is zero-based.
		updateDate(day, month, year);

	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		updateTime(hour, minute);

	}

	@Override
	public boolean process(int requestCode) {
		// True means the back press was not handled here.
		return !handleBackPressed(requestCode);
	}

	private void layoutPromotionForKeyShop(
			DMSTableView tbListPromotionOrder,
			OrderDetailViewDTO dtvm,
			int indexParent) {
		try {
			// Only promotionType 11 or 10 produces a row; any other line is ignored here.
			if (dtvm.promotionType == 11
					|| dtvm.promotionType == 10)
			{
				OrderPromotionKeyShopRow row;
				// The formatted stock texts are filled only when empty, so a value already set on
				// the line is kept across repeated layouts.
				if (StringUtil.isNullOrEmpty(dtvm.remaindStockFormat)) {
					dtvm.remaindStockFormat = GlobalUtil
							.formatNumberProductFlowConvfact(dtvm.stock,
									dtvm.convfact);
				}
				if (StringUtil.isNullOrEmpty(dtvm.remaindStockFormatActual)) {
					dtvm.remaindStockFormatActual = GlobalUtil
							.formatNumberProductFlowConvfact(
									dtvm.stockActual, dtvm.convfact);
				}
				// Rows are built on parentSup when stateOrder is 5 and on parent otherwise.
				if (stateOrder == 5) {
					row = new OrderPromotionKeyShopRow(parentSup, isShowPrice, this);
				} else {
					row = new OrderPromotionKeyShopRow(parent, isShowPrice, this);
				}				dtvm.indexParent = indexParent;
				// This adds to an order-level total, so each promotion line must be laid out only
				// once per pass or its quantity and weight are counted twice.
				orderDTO.numSKUPromotion += dtvm.orderDetailDTO.quantity;
				// The running weight goes through the "#.###" format and BigDecimal before the
				// line's weight is added, so the sum is done in decimal and not in double
				// arithmetic.
				BigDecimal pro = new BigDecimal(
						StringUtil.decimalFormatSymbols(
								"#.###",
								orderDTO.promotionTotalWeight
								)).add(
								new BigDecimal(
										dtvm.orderDetailDTO.totalWeight
										)
								);
				// Rounds to 3 decimals with HALF_UP, so a running total such as 0.1 + 0.2 is
				// stored as 0.300 and not with the trailing binary error of a plain double sum.
				pro = pro.setScale(3, RoundingMode.HALF_UP);
				orderDTO.promotionTotalWeight = pro.doubleValue();
				dtvm.orderType = orderDTO.orderInfo.orderType;
				dtvm.getQuantityReceived(orderDTO.productQuantityReceivedList);
				row.updatePromotionKeyShop(dtvm,
						isCheckStockTotal);
				tbListPromotionOrder.addRow(row);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void calPriceKeyShop() {
		try {
			boolean isPromotion = false;
			double subTotal = 0;
			double discountTotal = 0;
			// For every promotionType 11 program, this first takes its earlier share off each
			// bought line and drops the matching promo details. Without it, a second run would
			// stack the same discount again.
			for (OrderDetailViewDTO item : orderDTO.listPromotionKeyShop) {
				if (item.promotionType == 11) {
					for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
						ArrayList<SaleOrderPromoDetailDTO> listDel = new ArrayList<SaleOrderPromoDetailDTO>();
						for (SaleOrderPromoDetailDTO itemPromo : itemOrder.listPromoDetail) {
							if (itemPromo.programCode
									.equals(item.orderDetailDTO.programeCode)) {
								itemOrder.orderDetailDTO.subtractDiscountAmount(itemPromo.discountAmount);
								listDel.add(itemPromo);
							}
						}
						itemOrder.listPromoDetail.removeAll(listDel);
					}
				}
			}
			// Totals are taken after that removal, so discountTotal holds only discounts from
			// other programs.
			double totalAmountBuyOrder = 0;
			for (int i = 0, z = orderDTO.listBuyOrders.size(); i < z; i++) {
				OrderDetailViewDTO item = orderDTO.listBuyOrders.get(i);
				totalAmountBuyOrder += item.orderDetailDTO.getAmount();
				discountTotal += item.orderDetailDTO.getDiscountAmount();
			}

			// pay is the most the key shop discounts of type 2 may use up together.
			double pay = orderDTO.orderInfo.getAmount()
					- discountTotal;
			if (orderDTO.listPromotionKeyShop.size() == 0) {
				llPromotionKeyShop.setVisibility(View.GONE);
			} else {
				llPromotionKeyShop.setVisibility(View.VISIBLE);
			}
			// Each line restarts from oldDiscountAmount. Type 2 lines are granted in list order
			// until one would pass pay. That line gets what is left, or 0 if subTotal is already
			// above pay, and every later type 2 line gets 0. Lines of any other type get 0.
			// Example: pay 100 and discounts 60, 50, 30 give 60, 40, 0.
			for (int i = 0, size = orderDTO.listPromotionKeyShop.size(); i < size; i++) {
				OrderDetailViewDTO it = orderDTO.listPromotionKeyShop.get(i);
				it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
				if(it.type == 2) {
					if(isPromotion == false) {
						if (subTotal + it.orderDetailDTO.getDiscountAmount() > pay) {
							if(pay >= subTotal) {
								it.orderDetailDTO.setDiscountAmount(pay - subTotal);
							} else {
								it.orderDetailDTO.setDiscountAmount(0);
							}
							isPromotion = true;
						} else {
							it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
							subTotal += it.orderDetailDTO.getDiscountAmount();
						}
					} else {
						it.orderDetailDTO.setDiscountAmount(0);
					}
				} else {
					it.orderDetailDTO.setDiscountAmount(0);
				}
				BigDecimalRound bigRound = new BigDecimalRound(
						it.orderDetailDTO.getDiscountAmount());

				if (totalAmountBuyOrder > 0) {
					it.orderDetailDTO.discountPercentage = 0;
				} else {
					it.orderDetailDTO.discountPercentage = 0;
				}
				// The earlier share is removed again just before it is handed out, so each bought
				// line holds at most one promo detail per program.
				if (it.promotionType == 11) {
					for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
						ArrayList<SaleOrderPromoDetailDTO> listDel = new ArrayList<SaleOrderPromoDetailDTO>();
						for (SaleOrderPromoDetailDTO itemPromo : itemOrder.listPromoDetail) {
							if (itemPromo.programCode
									.equals(it.orderDetailDTO.programeCode)) {
								itemOrder.orderDetailDTO.subtractDiscountAmount(itemPromo.discountAmount);
								listDel.add(itemPromo);
							}
						}
						itemOrder.listPromoDetail.removeAll(listDel);
					}
				}
				if (it.promotionType == 11) {
					double discountTotal2 = 0;
					double promoDiscount = it.orderDetailDTO.getDiscountAmount();
					// Spreading is skipped when the discount is exactly zero, so no empty promo
					// details are added.
					if (BigDecimal.valueOf(promoDiscount).compareTo(BigDecimal.ZERO) != 0) {
						double disPercentNew = 0;
						int curPos = 0;
						// spread the key shop discount over the bought lines, the last one takes the remainder
						for (int j = orderDTO.listBuyOrders.size() - 1; j >= 0; j--) {
							OrderDetailViewDTO itemOrder = orderDTO.listBuyOrders
									.get(j);
							curPos++;
							BigDecimalRound disRound = new BigDecimalRound(
									StringUtil.decimalFormatSymbols("#.##",
											it.orderDetailDTO.discountPercentage));
							disPercentNew = 0;
							double discountAmount;
							if (disPercentNew > promoDiscount) {
								discountAmount = promoDiscount;
							} else {
								discountAmount = 0;
							}
							
							if (discountTotal2 + discountAmount > promoDiscount ||
									curPos == orderDTO.listBuyOrders.size()) {
								discountAmount = promoDiscount - discountTotal2;
							}
							
							discountTotal2 += discountAmount;
							itemOrder.orderDetailDTO
							.addDiscountAmount(discountAmount);
							SaleOrderPromoDetailDTO pomotionNewProduct = new SaleOrderPromoDetailDTO();
							pomotionNewProduct.updateData(it, discountAmount);
							pomotionNewProduct.isOwner = 2;
							itemOrder.listPromoDetail
									.add(pomotionNewProduct);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// This method intentionally left blank
	}

	public void checkKeyShopCustomer() {
		try {
			String shopId = GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId();
			Bundle bunde = new Bundle();
			bunde.putString("shopId", shopId);
			// The customer id is appended to an empty string, so the bundle carries it as a
			// string.
			bunde.putString("cusID", orderDTO.orderInfo.customerId+"");
			handleViewEvent(bunde, 504,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<OrderView> parseDisplayListFromMessage(
			MessageResult msg) {
		ArrayList<OrderView> lstDisplay = new ArrayList<OrderView>();
		List<DataResult> data = msg.getData();
		// Only the first DataResult is read. A null or empty response gives an empty list.
		if (data != null && (data == null || data.size() != 0)) {
			DataResult remainResult = data.get(0);
			List<List<Object>> dataList = remainResult.getResultData();
			if (dataList != null && (dataList == null || dataList.size() != 0)) {
				for (int i = 0; i < dataList.size(); i++) {
					// A new OrderView serves only as a holder for one id and name pair per row.
					OrderView item = new OrderView();
					item.displayListId = remainResult.getValByColName(i, "DISPLAY_ID");
					item.displayListName = remainResult.getValByColName(i, "DISPLAY_NAME");
					lstDisplay.add(item);
				}
			}
		}
		return lstDisplay;
	}

	public ArrayList<OrderView> parseDisplayLevelFromMessage(
			MessageResult msg) {
		ArrayList<OrderView> lstDisplay = new ArrayList<OrderView>();
		List<DataResult> data = msg.getData();
		if (data != null && (data == null || data.size() != 0)) {

			DataResult remainResult = data.get(0);
			List<List<Object>> dataList = remainResult.getResultData();
			if (dataList != null && (dataList == null || dataList.size() != 0)) {
				for (int i = 0; i < dataList.size(); i++) {
					OrderView item = new OrderView();
					item.displayListLevelId = remainResult.getValByColName(i, "DISPLAY_LEVEL_ID");
					item.displayListLevelName = remainResult.getValByColName(i, "DISPLAY_LEVEL_NAME");
					lstDisplay.add(item);
				}
			}
		}
		return lstDisplay;
	}

	public class DisplayShop extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final OrderView parent;
		private final long customerid;

		DisplayShop(
				OrderView _context,
				long _shopId,
				long _staffId,
				long _customerid
				) {
			shopId = _shopId;
			staffId = _staffId;
			parent = _context;
			customerid = _customerid;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// The read and connect timeouts both use TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient clearClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				// Shop, staff and customer ids are sent as quoted strings in p1, p2 and p3.
				String mes = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_display\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\","
						+ "\"p3\":\"" + customerid + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(mes.getBytes("UTF-8")));

				HttpResponse response = clearClient.execute(httpPost);

				StringBuilder sb = new StringBuilder();
				// Only a 200 reply is parsed. Any other status, or an exception, returns false.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					// obtain data objects
					InputStream is;
					is = response.getEntity().getContent();
					Scanner sc = new Scanner(is);
					while (sc.hasNext()) {
						// nextLine drops the line breaks, so the reply is joined into one line
						// before JSON parsing.
						sb.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult result = new Gson().fromJson(sb.toString(), MessageResult.class);
					if (result != null) {
						// The parsed list replaces the outer listTBDTO.
						listTBDTO = new ListTBDTO();
						listTBDTO.parseDisplayListFromMessage(result);
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// The list dialog opens only when the fetch succeeded and isDel is set.
				if (success && isDel) {
					showDialogListDisplay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		// This method intentionally left blank
	}

	public void calculateTotalQuantityUsingWhenPressOK(OrderDetailViewDTO item) {
		// This method intentionally left blank
	}
}
