/*
 * Built empty and filled by partJSON from one JSON object, using keys held in Constants. Missing
 * or non-numeric values become 0, and missing text becomes "". It holds both the point cost of one
 * gift and the customer's total points. It is Serializable, so it can be passed in an Intent
 * extra.
 */
package com.seldatix.dmshyperion.checker.items;

import com.seldatix.dmshyperion.checker.utils.Constants;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Qua khach hang (Pid) du diem de doi, tu api viewlistproductspromo
 */
public class GiftItem implements Serializable {
	/**
	 * The product id and i_Pid are ints read with optInt. A missing or non-numeric value gives 0,
	 * which a caller cannot tell apart from a real id 0.
	 */
	private int i_product_id;
	private String str_gift_name;
	private String str_customer_name;
	private int i_Pid;
	private double dou_point_to_product;
	private double dou_totalpoint;

	public void partJSON(JSONObject json) {
		i_product_id = json.optInt(Constants.RESULTAPI_LIST_GIFT_PRODUCT_ID);
		str_gift_name = json.optString(Constants.RESULTAPI_LIST_GIFT_NAME);
		str_customer_name = json.optString(Constants.RESULTAPI_LIST_GIFT_CUSTOMER_NAME);
		i_Pid = json.optInt(Constants.RESULTAPI_LIST_GIF_PID);
		// Defaults to 0 points. ArrayAdapterListGiftCanGet shows this value directly, for example
		// "Điểm: 50.0".
		dou_point_to_product = json.optDouble(Constants.RESULTAPI_LIST_GIFT_POINT_TO_PRODUCT, 0);
		dou_totalpoint = json.optDouble(Constants.RESULTAPI_LIST_GIFT_TOTALPOINT, 0);
	}

	public int getI_product_id() {
		return i_product_id;
	}

	public String getStr_gift_name() {
		return str_gift_name;
	}

	public String getStr_customer_name() {
		return str_customer_name;
	}

	public int getI_Pid() {
		return i_Pid;
	}

	public double getDou_point_to_product() {
		return dou_point_to_product;
	}

	public double getDou_totalpoint() {
		return dou_totalpoint;
	}
}
