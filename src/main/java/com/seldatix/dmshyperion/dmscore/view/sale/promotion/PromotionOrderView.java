/*
 * Lets a sales user pick replacement promotional products for one promotion group level and writes
 * the choice back into the order being edited. onCreate reads the order, the order detail and the
 * promotion values from the fragment arguments. It then starts a background request that loads the
 * group's promotional products. When that request finishes, the program name and group id are
 * filled in, and either a web page (state 48) or a product table (state 47) is shown, with the
 * allowed quantity reduced by required products already in the order. Row events and the choose
 * button, which asks the server for the product picked under a shared request id, both end in
 * goToOrderViewPromotion. That method checks quantities, rebuilds the order's promotion lines and
 * switches to the order view with the updated bundle.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.promotion;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.jaredrummler.android.device.DeviceName;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.PromotionOrderDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * Most fields come from the arguments read in onCreate or from the two server results.
 * promotionOrderDTO, requestID and urlVQMM are written on the load task's background thread and
 * read afterwards on the UI thread. promotionChooseOrderDTO is filled by the choose task.
 */
public class PromotionOrderView extends BaseFragment implements
		OnEventControlListener, View.OnClickListener,
		VinamilkTableListener, View.OnTouchListener {
	DMSTableView tbProductOrderList;
	Button btClose;
	Button btChoose;
	OrderViewDTO mOrderDTO;
	CustomerListItem customerListItem;
	SaleOrderDetailDTO orderDetailViewDTO;
	PromotionOrderDTO promotionOrderDTO;
	PromotionOrderDTO promotionChooseOrderDTO;

	/**
	 * The load task builds this id and the choose task sends it again, so both server calls carry
	 * the same value that the web page URL received. It stays empty until the load task gets a 200
	 * response.
	 */
	private String requestID = "";
	/**
	 * Used as the page size in row numbering: a row's number is (currentPage - 1) * pageItem + i +
	 * 1, so page 2, i = 0 gives 11.
	 */
	public static final int LIMIT_ROW_PER_PAGE = 10;
	public Bundle mBundle;
	TextView tvMaCT;
	TextView tvTenCT;
	public String productId;
	public String promotionCode;
	public String promotionName;
	/**
	 * The upper limit for the total promotional quantity, as a decimal string. renderLayout
	 * overwrites it with the amount left after required products, and the row checks read that
	 * reduced value.
	 */
	public String quantity;
	public String promotionSize;
	public String customChietKhau;
	public String customThueGTGT;
	public String customThanhToan;
	public String groupLevelId;
	/**
	 * Read from "state_promotion", so it is 0 when that key is absent, and then neither branch in
	 * onCreateView changes visibility.
	 */
	private int state;
	private int indexOrderType = 0;
	private int pageItem = LIMIT_ROW_PER_PAGE;
	public boolean isFirstLoad = false;
	private WebView webViewKM;
	private ProductPromotionTask productPromotionTask;
	private ProductPromotionChooseTask mProductPromotionChooseTask;

	private String urlVQMM;

	/**
	 * Stays 0 until the load task finds the product whose promotionCode matches this screen's
	 * code. It is appended to the web page URL and sent by the choose task.
	 */
	private int groupID;

	/**
	 * Passes the bundle through setArguments, the standard way to give a fragment its inputs so
	 * that Android can restore them when it recreates the fragment.
	 */
	public static PromotionOrderView getInstance(Bundle arguments) {
		PromotionOrderView f = new PromotionOrderView();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			mBundle = getArguments();
			if (mBundle != null) {
				// Each string field is assigned only when its key is present, so a missing key
				// leaves the field null.
				if (mBundle.getString("productId") != null)
					productId = mBundle.getString("productId");
				if (mBundle.getString("promotionCode") != null)
					promotionCode = mBundle.getString("promotionCode");
				if (mBundle.getString("promotionName") != null)
					promotionName = mBundle.getString("promotionName");
				if (mBundle.getString("customChietKhau") != null)
					customChietKhau = mBundle.getString("customChietKhau");
				if (mBundle.getString("customThueGTGT") != null)
					customThueGTGT = mBundle.getString("customThueGTGT");
				if (mBundle.getString("customThanhToan") != null)
					customThanhToan = mBundle.getString("customThanhToan");
				if (mBundle.getString("groupLevelId") != null)
					groupLevelId = mBundle.getString("groupLevelId");
				if (mBundle.getString("quantityOrder") != null)
					quantity = mBundle.getString("quantityOrder");
				if (mBundle.getString("promotionSize") != null)
					promotionSize = mBundle.getString("promotionSize");
				// getInt returns 0 for a missing key, so this check only filters out negative
				// values, which leave indexOrderType at 0.
				if (mBundle.getInt("indexOrderType") >= 0)
					indexOrderType = mBundle.getInt("indexOrderType");

				state = mBundle.getInt("state_promotion");
				// Callers must supply "order" and "orderDetail", because renderLayout and
				// getPromotionFromPopupAdd read mOrderDTO and orderDetailViewDTO directly.
				mOrderDTO = (OrderViewDTO) mBundle.getSerializable("order");
				orderDetailViewDTO = (SaleOrderDetailDTO) mBundle
						.getSerializable("orderDetail");
				customerListItem = (CustomerListItem) mBundle
						.getSerializable("CustomerListItem");
			}
			// Started before any view exists, so the request runs while the layout is built. Its
			// onPostExecute uses tvTenCT, webViewKM and tbProductOrderList, so those views must
			// exist by the time it runs.
			productPromotionTask = new ProductPromotionTask(this, groupLevelId);
			productPromotionTask.execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
			// The base class receives the inflated layout as its container argument, and its
			// return value is the root that initView searches.
			v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
					R.layout.layout_promotion_order_view, container, false),
					savedInstanceState);
			hideHeaderview();
			// Generated before initView, which looks up both buttons and attaches their listeners
			// through PriUtils with controls of this form.
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_THEMHANG);
			initView(v);
			parent.setTitleName("Chọn hàng khuyến mãi thay thế");
			
			// 48: lucky-wheel web view, 47: product table
			if(state == 48) {
				// Setting a WebViewClient keeps navigation inside this WebView instead of handing
				// links to another app. The page itself is loaded later by the load task once the
				// URL is complete.
				webViewKM.setWebViewClient(new WebViewClient()); 
				webViewKM.getSettings().setJavaScriptEnabled(true);
				tbProductOrderList.setVisibility(View.GONE);
			} else if(state == 47) {
				// In the table mode the choice is made through a row event, so the choose button
				// is hidden.
				btChoose.setVisibility(View.GONE);
				webViewKM.setVisibility(View.GONE);
				tbProductOrderList.setVisibility(View.VISIBLE);
			}
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return v;
	}

	public void initView(View v) {
		try {
			webViewKM = (WebView)v.findViewById(R.id.webViewKM);
			
			// This fragment registers as the table listener, so row actions and quantity edits
			// come back to handleVinamilkTableRowEvent.
			tbProductOrderList = (DMSTableView) v
					.findViewById(R.id.tbProductOrderList);
			tbProductOrderList.setListener(this);
			
			btClose = (Button) PriUtils.getInstance().findViewById(v,
					R.id.btClose,
					PriHashMap.PriControl.NVBH_BANHANG_DONHANG_CHONMATHANG_HUY);
			PriUtils.getInstance().setOnClickListener(btClose, this);

			btChoose = (Button) PriUtils.getInstance().findViewById(v,
					R.id.btChoose,
					PriHashMap.PriControl.NVBH_BANHANG_DONHANG_CHONMATHANG_HUY);
			PriUtils.getInstance().setOnClickListener(btChoose, this);

			tvMaCT = (TextView) v.findViewById(R.id.tvMaCT);
			// Only the code is known at this point; tvTenCT is filled with the program name when
			// the load task succeeds.
			tvMaCT.setText(promotionCode);

			tvTenCT = (TextView) v.findViewById(R.id.tvTenCT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final String MIN_QUANTITY_ERR = "MIN_QUANTITY_ERR";
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage builds the dialog there. "yes" commits the selection even though the quantity
	 * is below the minimum, and "No" leaves the screen as it is.
	 */
	Handler handleMsgConfirmMinQuantity = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			if (data != null) {
				String strMsg = data.getString(MIN_QUANTITY_ERR);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(strMsg);

				builder.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								GlobalUtil.getInstance()
										.forceHideKeyboardUseToggle(parent);
								// Only the order and the customer are put again here. The custom
								// strings and indexOrderType stay as they came in the arguments,
								// and the choosePromo key is not added.
								getPromotionFromPopupAdd();
								mBundle.putSerializable("order", mOrderDTO);
								mBundle.putSerializable("CustomerListItem",
										customerListItem);

								handleSwitchFragment(mBundle,
										ActionEventConstant.GO_TO_ORDER_VIEW,
										SaleController.getInstance());
							}
						});

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};

	/**
	 * The error text travels in the message bundle under MIN_QUANTITY_ERR, so the dialog is built
	 * in the handler rather than by the caller.
	 */
	private void showMessageConfirmMinQuantity(String messageError) {
		try {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString(MIN_QUANTITY_ERR, messageError);
			msg.setData(data);

			handleMsgConfirmMinQuantity.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Close hides the keyboard and pops back without touching the order. Choose starts the
		// server lookup of the picked product.
		if (v == btClose) {
			GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
			parent.onBackPressed();
		} else if (v == btChoose) {
			try {
				getApiOrderChooseProduct();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	 /**
	  * Action 1 carries a product id and selects that product. The quantity check carries the
	  * row's TextWatcher as data and clamps the edited field. Other actions are ignored.
	  */
	 @Override
	    public void handleVinamilkTableRowEvent(int action, View control,
	            Object data) {
		 int maxQuantity = 0;
		 int quan = 0;
	        switch (action) {
	        case 1: {
	            goToOrderViewPromotion(data);
	            break;
	        }
	        // quantity text changed: cap the entered value at the allowed quantity
	        case ActionEventConstant.CHECK_QUANTITY_PROMOTION_ORDER: {
	            try {
	                EditText editText = (EditText) control;
	                // Empty or non-numeric text throws here, and the catch ends the handling
	                // without changing anything.
	                quan = Integer.parseInt(editText.getText().toString());
	               
	                
	                
	                maxQuantity = Integer.parseInt(quantity);

	                // For example, with quantity "5" and an entry of 7, the field is reset to "5".
	                if (quan > maxQuantity) {
	                    // The watcher is detached before setText so that the programmatic change
	                    // does not fire this same check again. It is attached again at the end.
	                    editText.removeTextChangedListener((TextWatcher) data);
	                    editText.setText(quantity);
	                }


	                ArrayList<DMSTableRow> listRow = tbProductOrderList.getListChildRow();
	                int tempQuan = 0;
	                // Adds up the entries of every non-required row, including the one just
	                // edited.
	                for (int j = 0; j < listRow.size(); j++) {
	                	
	                    PromotionOrderRow row1 = (PromotionOrderRow) listRow.get(j);
	                    
	                    String strQuanity = "0";
	                    if(row1.myData.productId.equals(data)){                    	
	                    	strQuanity = row1.etNumber.getText().toString();
	                    }
	                    
	                    // Required rows are left out of the sum because renderLayout already
	                    // subtracted their quantity from the limit.
	                    if (row1.isRequired == null || (row1.isRequired != null && !row1.isRequired.equals("1"))) {
	                    	String strRowQuan = row1.etNumber.getText().toString();
	                    	tempQuan += !strRowQuan.equals("") ? Integer.parseInt(strRowQuan) : 0;
	                    }
	                    
	                }

	                // For example, with a limit of 5 and non-required rows holding 3 and 4, the
	                // total 7 exceeds 5, so the field just edited is set to 0.
	                if (tempQuan > maxQuantity) {
	                    editText.removeTextChangedListener((TextWatcher) data);
	                    editText.setText(String.valueOf(0));
	                }

	                // Reattached on every pass, whether or not it was detached above.
	                editText.addTextChangedListener((TextWatcher) data);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            break;
	        }
	        default:
	            break;
	        }

	    }

	/**
	 * data is a product id. The matching row gets the whole allowed quantity and every other row
	 * gets 0. The method then checks the result against the rules and, if they pass, commits it
	 * and leaves for the order view.
	 */
	public void goToOrderViewPromotion(Object data) {
		try {

			int maxQuantity = 0;
			// An empty quantity gives a limit of 0. Any other non-numeric text throws, and the
			// outer catch stops the selection.
			if (!quantity.equals("")) {
				maxQuantity = Integer.parseInt(quantity);
			}

			ArrayList<DMSTableRow> listRow = tbProductOrderList
					.getListChildRow();
			int tempQuan = 0;
			for (int j = 0; j < listRow.size(); j++) {
				PromotionOrderRow row1 = (PromotionOrderRow) listRow.get(j);

				if (row1.myData.productId.equals(data)) {
					// If no row's productId equals data, every row ends at "0".
					row1.etNumber.setText(String.valueOf(quantity));
				} else {
					row1.etNumber.setText("0");
				}

				String strQuanity = row1.etNumber.getText().toString();

				if (row1.isRequired == null || (row1.isRequired != null && !row1.isRequired.equals("1"))) {
					tempQuan += !strQuanity.equals("") ? Integer
							.parseInt(strQuanity) : 0;
				}

				// The single-product case is decided inside the loop. lstPromotion.get(j) lines up
				// with row j because renderLayout added the rows in list order. For example, with
				// minQuantity "3", a total of 2 asks for confirmation and a total of 3 commits
				// directly.
				if (listRow.size() == 1) {
					PromotionOrderDTO p = promotionOrderDTO.lstPromotion.get(j);
					String strMinQuantity = p.minQuantity;
					int minQuan = Integer.parseInt(strMinQuantity);

					if (tempQuan < minQuan) {
						showMessageConfirmMinQuantity("Bạn đang nhập số lượng nhỏ hơn 1 suất khuyến mại, số lượng nhỏ nhất là: "
								+ minQuan);
					} else {
						GlobalUtil.getInstance().forceHideKeyboardUseToggle(
								parent);
						// Commit step: rebuild the order's promotion lines from the rows, put the
						// order, the customer, the three custom strings, indexOrderType and a
						// choosePromo marker into mBundle, and switch to the order view through
						// SaleController.
						getPromotionFromPopupAdd();
						mBundle.putSerializable("order", mOrderDTO);
						mBundle.putSerializable("CustomerListItem",
								customerListItem);
						mBundle.putString("customChietKhau", customChietKhau);
						mBundle.putString("customThueGTGT", customThueGTGT);
						mBundle.putString("customThanhToan", customThanhToan);
						mBundle.putInt("indexOrderType", indexOrderType);

						mBundle.putString("choosePromo", "choosePromo");

						handleSwitchFragment(
								mBundle,
								ActionEventConstant.GO_TO_ORDER_VIEW,
								SaleController.getInstance());
					}
				}
			}

			// With several products, a total below the limit is refused only when the first
			// product's isEdited is "0". For example, with a limit of 5 and a total of 4, isEdited
			// "0" shows a dialog, while isEdited "1" commits the partial amount.
			if (listRow.size() > 1) {
				if (tempQuan < maxQuantity
						&& promotionOrderDTO.lstPromotion.get(0).isEdited
								.equals("0")) {
					parent.showDialog("Bạn chưa nhập đủ số lượng khuyến mãi, số lượng đủ là: "
							+ maxQuantity);
				} else {
					GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
					getPromotionFromPopupAdd();
					mBundle.putSerializable("order", mOrderDTO);
					mBundle.putSerializable("CustomerListItem",
							customerListItem);
					mBundle.putString("customChietKhau", customChietKhau);
					mBundle.putString("customThueGTGT", customThueGTGT);
					mBundle.putString("customThanhToan", customThanhToan);
					mBundle.putInt("indexOrderType", indexOrderType);

					mBundle.putString("choosePromo", "choosePromo");

					handleSwitchFragment(
							mBundle,
							ActionEventConstant.GO_TO_ORDER_VIEW,
							SaleController.getInstance());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads row i together with lstPromotion item i, the same order renderLayout used.
	 * mOrderDTO.listPromotionOrders is changed only after every row has been read, so a parse
	 * failure caught below leaves the order's promotion lines untouched.
	 */
	private void getPromotionFromPopupAdd() {
		try {
			ArrayList<OrderDetailViewDTO> lstOrderResOld = new ArrayList<OrderDetailViewDTO>();
			ArrayList<OrderDetailViewDTO> lstOrderRes = new ArrayList<OrderDetailViewDTO>();

			for (int i = 0; i < tbProductOrderList.getListChildRow().size(); i++) {
				String strQuanity = ((PromotionOrderRow) tbProductOrderList
						.getListChildRow().get(i)).etNumber.getText()
						.toString();
				// StringUtil converts the field text to a long, and only positive results become
				// order lines.
				long quantity = StringUtil.getQuantityEscapeSplash(strQuanity);
				
				PromotionOrderDTO p = promotionOrderDTO.lstPromotion.get(i);
				
				if (quantity > 0) {
					
					OrderDetailViewDTO orderRes = new OrderDetailViewDTO();
					orderRes.productCode = p.productCode;
					orderRes.productName = p.productName;
					orderRes.quantity = String.valueOf(quantity);
					orderRes.quantityEdit = quantity;
					orderRes.stock = Long.parseLong(p.stockQuantity);
					// Stock values are parsed as longs; non-numeric text throws before the order
					// list is changed.
					orderRes.stockActual = Long.parseLong(p.availableQuantity);
					
					// Each new line gets its own copy of the current detail, with productId,
					// quantity and maxQuantityFree replaced by the row's values.
					orderRes.orderDetailDTO = cloneOrderDetail(orderDetailViewDTO);
					orderRes.orderDetailDTO.productId = Integer
							.parseInt(p.productId);
					orderRes.orderDetailDTO.quantity = quantity;
					orderRes.orderDetailDTO.maxQuantityFree = (int) quantity;
					
					lstOrderRes.add(orderRes);
				
				}
			}
			// Existing lines whose group level fails the != check against the current detail are
			// kept. The others, from this group, are replaced by the new lines.
			for (int i = 0; i < mOrderDTO.listPromotionOrders.size(); i++) {
				OrderDetailViewDTO odv = mOrderDTO.listPromotionOrders.get(i);				
				if (orderDetailViewDTO.groupLevelId != odv.orderDetailDTO.groupLevelId) {
					lstOrderResOld.add(odv);
				}
			}
			// Resulting order: the newly chosen lines first, then the lines kept from other
			// groups.
			mOrderDTO.listPromotionOrders.clear();
			mOrderDTO.listPromotionOrders.addAll(lstOrderRes);
			mOrderDTO.listPromotionOrders.addAll(lstOrderResOld);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reduces the limit by the required products already in the order, rebuilds the header and one
	 * row per loaded product, and sets each row's limit to the reduced quantity.
	 */
	private void renderLayout() {
		try {
			isFirstLoad = true;

			// subtract the quantity already taken by required products
			int totalQuantity = StringUtil.parseInt(quantity);
			int currentQuantity = 0;
			for (int j = 0; j < promotionOrderDTO.lstPromotion.size(); j++) {
				PromotionOrderDTO p = promotionOrderDTO.lstPromotion.get(j);
				// With no existing promotion lines nothing is subtracted and the full quantity
				// stays.
				if (mOrderDTO.listPromotionOrders == null || mOrderDTO.listPromotionOrders.size() <= 0)
					break;
				
				int k = 0;
				for (k = 0; k < mOrderDTO.listPromotionOrders.size(); k++) {
					OrderDetailViewDTO od = mOrderDTO.listPromotionOrders.get(k);
					// Lines without a product code are skipped. For each product, only the first
					// line with the same code counts, and only when the product is required.
					if (od.productCode == null)
						continue;
					
					if (od.productCode.equals(p.productCode)) {
						if (p.isRequired != null && p.isRequired.equals("1")) {
							currentQuantity += StringUtil.parseInt(od.quantity);
						}
						break;
					}
				}
			}
			int available = totalQuantity - currentQuantity ;
			quantity = "" + available;
			
			if (isFirstLoad) {
				// The header is built from a template row created with the reduced limit.
				tbProductOrderList.clearAllDataAndHeader();
				PromotionOrderRow row = new PromotionOrderRow(parent,
						tbProductOrderList, Integer.parseInt(quantity), "0");
				initHeaderTable(tbProductOrderList, row);
			}

			// Existing rows are removed before the new rows are added, so a repeated call does not
			// duplicate rows.
			tbProductOrderList.clearAllData();

			if (promotionOrderDTO.lstPromotion.size() > 0) {

					promotionOrderDTO.lstPromotion.size();

					int size = promotionOrderDTO.lstPromotion.size();
					int k = 0;
				for (int i = 0; i < size; i++) {
					
					
					PromotionOrderDTO p = promotionOrderDTO.lstPromotion.get(i);
					
					// For a required product, dummyQuantity takes the quantity already on its
					// order line, using the same first-match rule as the subtraction above.
					if (mOrderDTO.listPromotionOrders != null && mOrderDTO.listPromotionOrders.size() > 0) {
						for (k = 0; k < mOrderDTO.listPromotionOrders.size(); k++) {
							OrderDetailViewDTO od = mOrderDTO.listPromotionOrders.get(k);
							if (od.productCode == null)
								continue;
							if (od.productCode.equals(p.productCode)) {
								if (p.isRequired != null && p.isRequired.equals("1")) {
									p.dummyQuantity = od.quantity;
								}
								break;
							}
						}
					}

					PromotionOrderRow row = new PromotionOrderRow(parent,
							tbProductOrderList, Integer.parseInt(quantity), p.isRequired);
					row.setClickable(true);
					// Tags are one-based: the first product gets 1.
					row.setTag(i + 1);

					// The third argument of renderLayout is true only when the list holds exactly
					// one product.
					if (size == 1) {
							row.renderLayout((tbProductOrderList
									.getPagingControl().getCurrentPage() - 1)
									* pageItem + (i + 1), p, true);
					} else {
							row.renderLayout((tbProductOrderList
									.getPagingControl().getCurrentPage() - 1)
									* pageItem + (i + 1), p, false);
					}
					row.setListener(this);
					tbProductOrderList.addRow(row);
				}

			} else {
				// An empty product list shows a single no-content row instead of product rows.
				tbProductOrderList
						.showNoContentRow(StringUtil
								.getString(R.string.TEXT_NOTIFY_PRODUCT_NULL));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies each listed field into a new detail object. Reference-typed fields point to the same
	 * objects as the source, and fields not listed keep the defaults of a new instance. Callers
	 * then overwrite productId, quantity and maxQuantityFree on the copy.
	 */
	public SaleOrderDetailDTO cloneOrderDetail(SaleOrderDetailDTO order) {
		SaleOrderDetailDTO result = new SaleOrderDetailDTO();
		result.programeId = order.programeId;
		result.productId = order.productId;
		result.programeCode = order.programeCode;
		result.maxQuantityFree = order.maxQuantityFree;
		result.quantity = order.quantity;
		result.quantityRetail = order.quantityRetail;
		result.programeName = order.programeName;
		result.groupLevelId = order.groupLevelId;
		result.amountBegin = order.amountBegin;
		result.amountUsed = order.amountUsed;
		result.catId = order.catId;
		result.convfact = order.convfact;
		result.createDate = order.createDate;
		result.createUser = order.createUser;
		result.discountPercentage = order.discountPercentage;
		result.hasPromotion = order.hasPromotion;
		result.isFreeItem = order.isFreeItem;
		result.isPackagePriceNull = order.isPackagePriceNull;
		result.isPriceNull = order.isPriceNull;
		result.maxAmountFree = order.maxAmountFree;
		result.maxQuantityFreeCK = order.maxQuantityFreeCK;
		result.maxQuantityFreeTemp = order.maxQuantityFreeTemp;
		result.orderDate = order.orderDate;
		result.packagePrice = order.packagePrice;
		result.packagePriceNotVat = order.packagePriceNotVat;
		result.payingOrder = order.payingOrder;
		result.poDetailId = order.poDetailId;
		result.poId = order.poId;
		result.price = order.price;
		result.priceBegin = order.priceBegin;
		result.priceId = order.priceId;
		result.priceNotVat = order.priceNotVat;
		result.productGroupId = order.productGroupId;
		result.programeIdBuyView = order.programeIdBuyView;
		result.programeType = order.programeType;
		result.programeTypeCode = order.programeTypeCode;
		result.promotionOrderNumber = order.promotionOrderNumber;
		result.quantityBegin = order.quantityBegin;
		result.quantityPackage = order.quantityPackage;
		result.quantityUsed = order.quantityUsed;
		result.salesOrderDetailId = order.salesOrderDetailId;
		result.salesOrderId = order.salesOrderId;
		result.shopId = order.shopId;
		result.staffId = order.staffId;
		result.synState = order.synState;
		result.totalWeight = order.totalWeight;
		result.updateDate = order.updateDate;
		result.updateUser = order.updateUser;
		result.vat = order.vat;

		return result;
	}

	/**
	 * Loads the promotional products of one group level. doInBackground runs the HTTP call off the
	 * UI thread and stores the parsed result in promotionOrderDTO. onPostExecute updates views on
	 * the UI thread and only when the call succeeded.
	 */
	public class ProductPromotionTask extends
			AsyncTask<Void, Void, Boolean> {

		private final String groupLevelId;
		private final PromotionOrderView parent;

		ProductPromotionTask(PromotionOrderView parent,
				String groupLevelId) {
			this.parent = parent;
			this.groupLevelId = groupLevelId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String urlRouting = ServerPath.API_URL;

				// Read and connect timeouts both use Constants.TIMEOUT_TIME, so a stalled server
				// ends in an exception, which is caught and gives false.
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				StringBuilder result = new StringBuilder();
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost postRequest = new HttpPost(urlRouting);

				// The request body is JSON built by string concatenation: p1 is the group level
				// from the arguments and p2 is the managed shop's id.
				String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.get_product_promo_by_level\", \"PARAMS\": [{\"p1\":\""
						+ groupLevelId
						+ "\",\"p2\":\""
						+ GlobalInfo.getInstance()
								.getProfile().getUserData().getShopManaged().shopId
						+ "\"}]}";

				postRequest.setEntity(new ByteArrayEntity(msg
						.getBytes(HTTP.UTF_8)));

				HttpResponse httpResponse = null;
				httpResponse = httpClient.execute(postRequest);

				if (httpResponse != null) {
					int status = httpResponse.getStatusLine().getStatusCode();

					if (status == HttpStatus.SC_OK) {
						InputStream inputStream = httpResponse.getEntity()
								.getContent();
						// Lines are concatenated without separators, which still leaves valid JSON
						// for Gson.
						Scanner in = new Scanner(inputStream);
						while (in.hasNext()) {// Read line by line
							String retVal = in.nextLine();
							result.append(retVal);
						}
						inputStream.close();
						in.close();

						Gson gSon = new Gson();
						MessageResult messageResult = gSon.fromJson(
								result.toString(), MessageResult.class);
						
						// The request id joins the date (dd/MM/yyyy) and time (HH:mm) in GMT+7,
						// the shop id, groupID and the device name. groupID holds whatever value
						// the field has when this runs; onPostExecute sets it afterwards.
						Calendar mCalender = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
						SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
				        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
				        mCalender.add(Calendar.DAY_OF_YEAR, 0);
				        // request id: date + time + shop + group + device
				        requestID = dateFormat2.format(mCalender.getTime()) + dateFormat1.format(mCalender.getTime())+ GlobalInfo.getInstance()
							.getProfile().getUserData().getShopManaged().shopId + groupID + getDeviceName();
				        // The grouplevelid parameter is left open here and completed in
				        // onPostExecute once groupID is known.
				        urlVQMM = "http://downloads.example/vongquayql/vongquay.php?requestid=" + requestID + "&shopid=" + GlobalInfo.getInstance()
										.getProfile().getUserData().getShopManaged().shopId + "&staffid=" + GlobalInfo.getInstance().getProfile().getUserData().getStaffId() +
								"&customerid=" + GlobalInfo.getInstance().getProfile().getUserData().getUserCode() + "&grouplevelid=";
				        
						// Gson returns null for an empty body, and the task then reports failure,
						// so nothing is rendered.
						if (messageResult == null)
							return false;
						
						promotionOrderDTO = new PromotionOrderDTO();
						promotionOrderDTO.parseFromMessage(messageResult);

						return true;

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				try {
					// The program name is taken from the first product. An empty list throws here
					// and the catch skips the rest.
					tvTenCT.setText(promotionOrderDTO.lstPromotion.get(0).programName);
					for(int i=0;i<promotionOrderDTO.lstPromotion.size();i++){
						// groupID is taken from the first product whose promotionCode equals this
						// screen's code. If none matches, groupID keeps its earlier value.
						if(promotionOrderDTO.lstPromotion.get(i).promotionCode.equals(parent.promotionCode)){
							groupID = promotionOrderDTO.lstPromotion.get(i).groupID;
							break;
						}
					}
					// Completes the URL; the page is loaded only in state 48, but the rows are
					// rendered in every state.
					urlVQMM = urlVQMM + String.valueOf(groupID);
					if(state == 48) {
						webViewKM.loadUrl(urlVQMM);
					}
					
					renderLayout();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Returning false lets touches continue to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		return false;
	}
	
	/**
	 * Sends the groupID that the load task found, together with the saved requestID.
	 */
	public void getApiOrderChooseProduct() {
		mProductPromotionChooseTask = new ProductPromotionChooseTask(this, groupID);
		mProductPromotionChooseTask.execute((Void) null);
	}

	/**
	 * Asks the server which product was chosen for the saved request id and group, stores the
	 * answer in promotionChooseOrderDTO, and passes the first product to goToOrderViewPromotion.
	 */
	public class ProductPromotionChooseTask extends
			AsyncTask<Void, Void, Boolean> {

		private final int groupLevelId;
		private final PromotionOrderView parent;

		ProductPromotionChooseTask(PromotionOrderView parent,
				int groupLevelId) {
			this.parent = parent;
			this.groupLevelId = groupLevelId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String urlRouting = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				StringBuilder result = new StringBuilder();
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost postRequest = new HttpPost(urlRouting);

				// p1 is the requestID built by the load task and p2 is the group id passed to the
				// constructor.
				String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_ORDER.product_promo_selected\", \"PARAMS\": [{\"p1\":\""
						+ requestID + "\",\"p2\":\""+ groupLevelId +"\"}]}";

				postRequest.setEntity(new ByteArrayEntity(msg
						.getBytes(HTTP.UTF_8)));

				HttpResponse httpResponse = null;
				httpResponse = httpClient.execute(postRequest);

				if (httpResponse != null) {
					int status = httpResponse.getStatusLine().getStatusCode();

					if (status == HttpStatus.SC_OK) {
						InputStream inputStream = httpResponse.getEntity()
								.getContent();
						Scanner in = new Scanner(inputStream);
						while (in.hasNext()) {// Read line by line
							String retVal = in.nextLine();
							result.append(retVal);
						}
						inputStream.close();
						in.close();

						Gson gSon = new Gson();
						MessageResult messageResult = gSon.fromJson(
								result.toString(), MessageResult.class);
						if (messageResult == null)
							return false;
						promotionChooseOrderDTO = new PromotionOrderDTO();
						// The reply is parsed with parseFromMessageCTKM, not the parser the load
						// task uses.
						promotionChooseOrderDTO.parseFromMessageCTKM(
								messageResult);

						return true;

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				// A successful call with an empty list shows a dialog through the fragment's
				// parent. A failed call does nothing.
				if(promotionChooseOrderDTO.lstPromotion.size()>0){
					goToOrderViewPromotion(promotionChooseOrderDTO.lstPromotion.get(0).productId);
				} else {
					parent.parent.showDialog("Vui lòng quay thưởng trước khi chấp nhận!");
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Builds manufacturer_model_AndroidRelease with spaces removed, so that it fits as one token
	 * in the request id. For example, manufacturer "Foo Co", model "Bar X" and release "12" give
	 * "FooCo_BarX_Android12". Any exception is swallowed, which leaves either "" or the part built
	 * so far.
	 */
	private String getDeviceName() {
	    String deviceVersion = "";
	    try {
	    	DeviceName.DeviceInfo deviceInfo = DeviceName.getDeviceInfo(getContext());    	
	    	deviceVersion = deviceInfo.manufacturer.replaceAll(" ", "") + "_" +  DeviceName.getDeviceName().replaceAll(" ", "");
	    	deviceVersion = deviceVersion + "_" + "Android" + android.os.Build.VERSION.RELEASE.replaceAll(" ", "");
	    } catch(Exception ex) {
	    	
	    }
	    return deviceVersion;
	}
}
