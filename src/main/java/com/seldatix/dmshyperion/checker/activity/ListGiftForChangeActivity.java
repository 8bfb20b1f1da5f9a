/*
 * Shows the promotional gifts available to one customer and hands the one tapped back to the
 * caller. It sends the "customer_id" intent extra as "id" to the promo-product endpoint and parses
 * the data array into GiftItem objects bound to the list. A row tap returns the matching GiftItem
 * as the "gift_item" extra of a RESULT_OK intent and finishes.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListGiftCanGet;
import com.seldatix.dmshyperion.checker.httpUtils.APICallBack;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.items.GiftItem;
import com.seldatix.dmshyperion.checker.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListGiftForChangeActivity extends Activity implements View.OnClickListener {
	private TextView txt_header = null;
	private ImageButton btn_back = null;
	private ImageView btn_search = null;
	private ListView lv_gift_for_change = null;

	private ProgressDialog progressDialog = null;

	/**
	 * List rows index straight into this list. It is replaced only when a status-1 response with
	 * data arrives.
	 */
	private ArrayList<GiftItem> listGiftItems = new ArrayList<GiftItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_activity_list_gift_for_change);
		init();

	}

	@Override
	public void onClick(View v) {
		// Only the back button has a case; clicks on the search image reach this method but match
		// nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}

	}

	private void init() {
		btn_search = (ImageView) findViewById(R.id.listgift_img_search);
		txt_header = (TextView) findViewById(R.id.txt_title_header);
		txt_header.setText(R.string.changegift_changegift);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lv_gift_for_change = (ListView) findViewById(R.id.listgift_lv_changegift);
		progressDialog = new ProgressDialog(ListGiftForChangeActivity.this);

		callAPIGetListGiftForChange();

		btn_back.setOnClickListener(ListGiftForChangeActivity.this);
		btn_search.setOnClickListener(ListGiftForChangeActivity.this);
		lv_gift_for_change.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The tapped position indexes this list because the adapter was built over it. The
				// cast requires GiftItem to be Serializable, or it throws at tap time.
				intent.putExtra("gift_item", (Serializable) listGiftItems.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
	}

	/**
	 * Call API get list product promo
	 */
	private void callAPIGetListGiftForChange() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A missing extra yields 0, which is still sent as the id.
		int i_customer_id = getIntent().getIntExtra("customer_id", 0);
		Log.e("i_customer_id", i_customer_id + "");

		params.put("id", i_customer_id + "");
		Log.e("url", "http://dms.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo");
		APIUtils.LoadJSON(ListGiftForChangeActivity.this, params, "http://dms.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo", new APICallBack() {

			@Override
			public void uiStart() {
				Common.showProgressDialog(progressDialog, "Please wait!", "Loading...");

			}

			@Override
			public void success(String successString, int request_type) {

				try {
					JSONObject jsonObject = new JSONObject(successString);
					if (jsonObject.has("status")) {
						if (jsonObject.getInt("status") == 1 && jsonObject.has("data")) {
							JSONArray jArray = jsonObject.getJSONArray("data");
							listGiftItems.clear();

							for (int i = 0; i < jArray.length(); i++) {
								JSONObject item = jArray.getJSONObject(i);
								GiftItem gift = new GiftItem();
								gift.partJSON(item);

								listGiftItems.add(gift);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void uiEnd() {
				// The list is rebound whether or not the call succeeded, so a failed first load
				// shows an empty list.
				loadListGift();
				Common.FinishProgressDialog(progressDialog);

			}

			@Override
			public void fail(String failString) {

			}
		});
	}

	private void loadListGift() {
		// A new adapter is built over the shared list on every call.
		ArrayAdapterListGiftCanGet adt = new ArrayAdapterListGiftCanGet(ListGiftForChangeActivity.this, listGiftItems);
		lv_gift_for_change.setAdapter(adt);

	}
}
