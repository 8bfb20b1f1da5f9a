/*
 * Lets a staff user record a sale of one product to a customer and browse that user's orders. On
 * create it fetches the product catalogue into the product spinner and the user's orders into the
 * list. Saving builds a one-line order JSON from the chosen product and quantity, sends it, and on
 * success reloads the order list. The search button turns the dd/MM/yyyy from/to texts into
 * Unix-second bounds covering whole days and reloads the orders for that range. Every network call
 * goes through APIUtils with an APICallBack. Its uiEnd hook reads state that success wrote, so the
 * code relies on success running before uiEnd.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListProduct;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListViewSellOut;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APICallBack;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.items.OrderClass;
import com.seldatix.dmshyperion.checker.items.ProductItem;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.MyListener;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnPointActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the orders from the latest successful order load; it is cleared and refilled in place,
	 * and the list view's adapter wraps this same list. Being static, it outlives any one activity
	 * instance.
	 */
	public static ArrayList<OrderClass> list_sell_out = new ArrayList<OrderClass>();
	private String[] str_purpose = { "Mua dùng", "Làm quà", "Bán lại" };
	private Spinner sp_product = null;
	private Spinner sp_purpose = null;
	private EditText edt_number = null;
	private Button btn_save = null;
	private Button btn_reset = null;
	private Button btn_image = null;
	private TextView txt_from_date = null;
	private TextView txt_to_date = null;
	private Button btn_search_history = null;

	private ListView lv_sell_out = null;

	private ImageButton btn_back = null;
	/**
	 * Set true only when the order endpoint answers status 1; uiEnd rebinds the list only then, so
	 * a failed load leaves the previous rows showing.
	 */
	private boolean bl_load_list_order_success = false;

	private ProgressDialog progressDialog = null;
	/**
	 * Filled in server order; spinner positions index straight into this list, which is why the
	 * save path can call get with the spinner's selected position.
	 */
	private ArrayList<ProductItem> listItemProduct = new ArrayList<>();

	private ArrayAdapterListViewSellOut adt_list_view = null;
	/**
	 * Reset to 0 before each create request and set from the response; uiEnd treats any value
	 * above 0 as a created order.
	 */
	private int id_order = 0;
	/**
	 * Staff id as text, sent as id_user when loading orders and as both id_user and update_user
	 * when creating one.
	 */
	private String user_id = "";
	private GlobalInfo globalInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_activity_sell_out);

		ArrayAdapter<String> adt = new ArrayAdapter<String>(
				EarnPointActivity.this, R.layout.checker_layout_sp_item,
				str_purpose);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_product = (Spinner) findViewById(R.id.sellout_sp_choose_product);
		sp_purpose = (Spinner) findViewById(R.id.sellout_sp_choose_purpose);
		sp_purpose.setAdapter(adt);

		edt_number = (EditText) findViewById(R.id.sellout_edt_munber);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.sellout_btn_save);
		btn_reset = (Button) findViewById(R.id.sellout_btn_reset);
		btn_image = (Button) findViewById(R.id.sellout_btn_image);
		btn_search_history = (Button) findViewById(R.id.sellout_btn_search_history);
		txt_from_date = (TextView) findViewById(R.id.sellout_txt_from_date);
		txt_to_date = (TextView) findViewById(R.id.sellout_txt_to_date);

		// Both range fields start on today's date, so a first search covers today only.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		txt_from_date.setText(sdf.format(c.getTime()));
		txt_to_date.setText(sdf.format(c.getTime()));

		// The application context is cast to GlobalInfo, so the app's Application class must be
		// GlobalInfo or this throws.
		globalInfo = (GlobalInfo) getApplicationContext();
		user_id = StringUtil.toString(globalInfo.getStaffId());
		progressDialog = new ProgressDialog(this);

		btn_search_history.setOnClickListener(this);
		txt_from_date.setOnClickListener(this);
		txt_to_date.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_image.setOnClickListener(this);

		lv_sell_out = (ListView) findViewById(R.id.sellout_lv_show_sell_out);
		// Both requests start here without waiting for each other; passing 0 for both bounds makes
		// the order load unfiltered.
		loadProductList();
		loadListOrderFromServer(user_id, 0, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.sellout_btn_save:
			__save_info_sell_out();
			break;
		case R.id.sellout_btn_reset:
			// Reset puts both spinners on their first entry and the quantity at "0", which the
			// save path rejects until a positive number is typed.
			sp_product.setSelection(0);
			sp_purpose.setSelection(0);
			edt_number.setText("0");
			break;
		case R.id.sellout_btn_image:
			Toast.makeText(EarnPointActivity.this, "Chon Image!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.sellout_btn_search_history:
			handleSearchHistoryChangeGift();
			break;
		case R.id.sellout_txt_from_date:
			// The picker always opens on today's date, not on the date already shown in the field.
			showDatePickerDialog(Calendar.getInstance(), true);
			break;
		case R.id.sellout_txt_to_date:
			showDatePickerDialog(Calendar.getInstance(), false);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the order list for the date range shown in the from/to fields.
	 */
	private void handleSearchHistoryChangeGift() {

		String from_date = txt_from_date.getText().toString();
		String to_date = txt_to_date.getText().toString();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date d_from_date = Calendar.getInstance().getTime();
		Date d_to_date = Calendar.getInstance().getTime();
		Calendar c1 = Calendar.getInstance();
		// If parsing throws, a toast is shown and any date not yet parsed keeps the current time.
		// For example, when the from text is unreadable, both bounds fall back to now.
		try {
			d_from_date = sdf.parse(from_date);
			d_to_date = sdf.parse(to_date);
		} catch (Exception e) {
			Toast.makeText(this, "Error Date!", Toast.LENGTH_LONG).show();

		}

		// The from bound is pulled back to 00:00:00 and the to bound pushed to 23:59:59 in the
		// device's zone, then both are divided by 1000 to get seconds. For a single day, to minus
		// from is 86399.
		c1.setTime(d_from_date);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		long time_from_date = c1.getTimeInMillis() / 1000;

		c1.setTime(d_to_date);
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 59);
		c1.set(Calendar.SECOND, 59);
		long time_to_date = c1.getTimeInMillis() / 1000;

		// When the from day is later than the to day, from is not below to, so the range is
		// dropped and the load is unfiltered.
		loadListOrderFromServer(StringUtil.toString(globalInfo.getStaffId()),
				time_from_date, time_to_date);

	}

	/**
	 * bl_check selects the field: true writes the from text, false writes the to text. Only the
	 * formatted day reaches the field, so the times set below are discarded, and the search
	 * handler applies the day bounds again.
	 */
	private void showDatePickerDialog(final Calendar c, final boolean bl_check) {

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar c1 = Calendar.getInstance();

				if (bl_check) {
					c1.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					txt_from_date.setText(sdf.format(c1.getTime()));
				} else {
					c1.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					txt_to_date.setText(sdf.format(c1.getTime()));
				}

			}
		};
		DatePickerDialog dateDialog = new DatePickerDialog(EarnPointActivity.this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	private void loadProductList() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("r", "api%2Fviewproductslist");

		String get_url = "http://dms.example:8680/thsams/web/index.php";
		APIUtils.LoadJSONGet(EarnPointActivity.this, params, null, get_url, new APICallBack() {

			@Override
			public void uiStart() {
				Common.showProgressDialog(progressDialog, "", "");

			}

			@Override
			public void success(String successString, int request_type) {

				// Only a status-1 response carrying data replaces the list; any other answer or a
				// parse exception leaves it as it was, which is empty on first load.
				try {
					JSONObject jsonObject = new JSONObject(successString);
					if (jsonObject.has("status")) {
						if (jsonObject.getInt("status") == 1 && jsonObject.has("data")) {
							listItemProduct.clear();
							JSONArray json_product_list = jsonObject.getJSONArray("data");

							for (int i = 0; i < json_product_list.length(); i++) {
								JSONObject json_product = json_product_list.getJSONObject(i);
								ProductItem pi = new ProductItem();
								pi.partJSON(json_product);
								listItemProduct.add(pi);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void fail(String failString) {
				Log.e("@@@@@@@@@@", failString);

			}

			@Override
			public void uiEnd() {
				// An empty list here means failure, a non-1 status or an empty data array. The
				// alert's positive action closes the activity, since saving needs a product.
				if (listItemProduct.size() <= 0) {
					Common.showAlertDialog(EarnPointActivity.this, "Can not get list product, Please Try Again!", "Fail", "", "", "Ok", new MyListener() {

						@Override
						public void functionPositive() {
							finish();

						}

						@Override
						public void functionNegative() {

						}

						@Override
						public void functionNeutral() {

						}
					});
				} else
					setValuesListProduct(listItemProduct);

				Common.FinishProgressDialog(progressDialog);

			}
		});

	}

	/**
	 * 
	 * @param listItemProduct
	 */
	private void setValuesListProduct(ArrayList<ProductItem> listItemProduct) {

		// The adapter receives the same list the save path indexes, keeping spinner positions and
		// list indexes aligned.
		ArrayAdapterListProduct adapter = new ArrayAdapterListProduct(EarnPointActivity.this, listItemProduct);
		sp_product.setAdapter(adapter);
	}

	private void __save_info_sell_out() {

		// An empty or non-positive quantity only shows a toast. A positive value such as "3"
		// reaches callAPICreateOrder as 3.
		if (!edt_number.getText().toString().equals("")) {
			if (Integer.parseInt(edt_number.getText().toString()) > 0) {

				Calendar c = Calendar.getInstance();
				@SuppressWarnings("unused")
				String date_order = c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);

				// The spinner position indexes listItemProduct directly; this holds because the
				// spinner's adapter was built from that list.
				callAPICreateOrder(listItemProduct.get(sp_product.getSelectedItemPosition()), Integer.parseInt(edt_number.getText().toString()));

			} else {
				Toast.makeText(EarnPointActivity.this, "Nhap so luong!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(EarnPointActivity.this, "Nhap so luong!", Toast.LENGTH_SHORT).show();
		}

	}

	private void callAPICreateOrder(ProductItem pi, int numberOf) {
		HashMap<String, String> params = new HashMap<String, String>();

		// The customer comes from the "Pid" intent extra with default 0; when it is not positive,
		// nothing is sent and no message is shown.
		int customerID = getIntent().getIntExtra("Pid", 0);
		id_order = 0;
		if (customerID > 0) {
			// The order JSON from getDataForCreateOrder goes in as the data argument, with an
			// empty params map and a URL ending in "&data=".
			APIUtils.LoadJSONGet(EarnPointActivity.this, getDataForCreateOrder(customerID, pi, numberOf), params, "http://dms.example:8680/thsams/web/index.php" + "?r=api/createpesorder" + "&data=", new APICallBack() {

				@Override
				public void uiStart() {
					Common.showProgressDialog(progressDialog, "", "");

				}

				@Override
				public void success(String successString, int request_type) {
					Log.e("Order created:", successString);
					// id_order is taken from data.id_order only on status 1; a parse exception is
					// swallowed, leaving id_order at 0, which uiEnd reports as failure.
					try {
						JSONObject jsonObject = new JSONObject(successString);
						if (jsonObject.has("status")) {
							if (jsonObject.getInt("status") == 1) {
								jsonObject = jsonObject.getJSONObject("data");
								if (jsonObject.has("id_order")) {
									id_order = jsonObject.getInt("id_order");
								}
							} else {
								id_order = 0;
							}
						}
					} catch (Exception e) {

					}

				}

				@Override
				public void fail(String failString) {
					Log.e("Error!", failString);
				}

				@Override
				public void uiEnd() {

					Common.FinishProgressDialog(progressDialog);
					// On success the order list is reloaded unfiltered so the new order appears;
					// in both dialogs the positive action closes the activity.
					if (id_order > 0) {
						loadListOrderFromServer(user_id, 0, 0);
						Common.showAlertDialog(EarnPointActivity.this, "Create success. Id order: " + id_order , "Success!", "", "Continue", "End", new MyListener() {

							@Override
							public void functionPositive() {
								finish();

							}

							@Override
							public void functionNegative() {

							}

							@Override
							public void functionNeutral() {

							}
						});

					} else {
						Common.showAlertDialog(EarnPointActivity.this, "Create oder Fail", "Fail!", "", "Try again", "End", new MyListener() {

							@Override
							public void functionPositive() {
								finish();

							}

							@Override
							public void functionNegative() {

							}

							@Override
							public void functionNeutral() {

							}
						});
					}

				}
			});
		}

	}

	private void loadListOrderFromServer(String id_user, long from_date, long to_date) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("r", "api%2Fvieworder");
		params.put("id_user", id_user);
		// The range is sent only when both bounds are non-zero and from is below to; otherwise
		// only id_user goes out, as with the (0, 0) call from onCreate.
		if (from_date != 0 && to_date != 0 && from_date < to_date) {
			params.put("from_date", from_date + "");
			params.put("to_date", to_date + "");
		}

		String get_url = "http://dms.example:8680/thsams/web/index.php";
		APIUtils.LoadJSONGet(EarnPointActivity.this, params, null, get_url, new APICallBack() {

			@Override
			public void uiStart() {
				// Cleared before each request so a true left over from an earlier load cannot
				// trigger a rebind after a failed one.
				bl_load_list_order_success = false;

			}

			@Override
			public void success(String successString, int request_type) {

				try {
					JSONObject jsonObject = new JSONObject(successString);
					if (jsonObject.has("status")) {
						if (jsonObject.getInt("status") == 1) {
							bl_load_list_order_success = true;
							if (jsonObject.has("data")) {
								// The shared list is cleared only when data is present, so an
								// empty data array yields an empty list and the rebind shows no
								// rows.
								list_sell_out.clear();
								JSONArray json_used_list = jsonObject.getJSONArray("data");

								if (json_used_list.length() > 0)
									for (int i = 0; i < json_used_list.length(); i++) {
										JSONObject json_used = json_used_list.getJSONObject(i);
										OrderClass oc = new OrderClass();
										oc.partJSON(json_used);
										list_sell_out.add(oc);
									}
							}
						} else {
							bl_load_list_order_success = false;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void uiEnd() {

				if (bl_load_list_order_success)
					setAdapterListSellOut();

			}

			@Override
			public void fail(String failString) {

			}
		});

	}

	private void setAdapterListSellOut() {
		// A new adapter is made on every successful load, always wrapping the static list.
		adt_list_view = new ArrayAdapterListViewSellOut(EarnPointActivity.this, list_sell_out);
		lv_sell_out.setAdapter(adt_list_view);
	}

	
	/**
	 * Builds the create-order payload: header fields, plus a one-item cart array keyed by
	 * "cart_list_" and the customer id, so customer 7 gives "cart_list_7".
	 */
	private JSONObject getDataForCreateOrder(int customerID, ProductItem pi, int numberOfProduct) {
		JSONObject jsonObject = new JSONObject();


		try {
			jsonObject.put("id_order_status", "1");
			jsonObject.put("update_user", user_id);
			jsonObject.put("store_id", "2115");
			jsonObject.put("id_store", "23");
			jsonObject.put("id_customer", customerID + "");
			jsonObject.put("id_order_type", "1");
			jsonObject.put("id_user", user_id);
			// The price times quantity goes through Double before becoming text, so a whole-number
			// total such as 48 is sent as "48.0"; total_price and grand_total get the same string.
			String totalPrice = Double.valueOf(pi.getBase_price() * numberOfProduct).toString();
			jsonObject.put("total_price", totalPrice);
			jsonObject.put("total_price_tax", "123");
			jsonObject.put("grand_total", totalPrice);

			JSONArray jsonArrayCartList = new JSONArray();
			JSONObject jsonCartList = new JSONObject();
			jsonCartList.put("id_product", pi.getId_product());
			jsonCartList.put("id_product_feature", "");
			jsonCartList.put("id", "p1");
			jsonCartList.put("id_customization_group", "");
			jsonCartList.put("id_customization", "");
			jsonCartList.put("customization_name", "");
			jsonCartList.put("name", pi.getName() + "");
			jsonCartList.put("quantity", numberOfProduct);
			jsonCartList.put("price_tax", pi.getBase_price());
			jsonCartList.put("price", pi.getBase_price());
			jsonCartList.put("tax", 0);
			jsonCartList.put("product_note", "");

			jsonArrayCartList.put(jsonCartList);

			jsonObject.put("cart_list_" + customerID, jsonArrayCartList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Nothing is reloaded here, so the product and order lists keep whatever the last requests
	 * left when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
