/*
 * Built empty and filled by partJSON. It holds the id, the name that the product spinner shows,
 * and a base price.
 */
package com.seldatix.dmshyperion.checker.items;

import com.seldatix.dmshyperion.checker.utils.Constants;

import org.json.JSONObject;

/**
 * San pham tich diem, tu api viewproductslist
 */
public class ProductItem {
	private int id_product;
	private String name;
	private double base_price;

	public void partJSON(JSONObject json) {
		id_product = json.optInt(Constants.RESULTAPI_LIST_PRODUCT_ID);
		name = json.optString(Constants.RESULTAPI_LIST_PRODUCT_NAME);
		// The base price is 0 when the key is absent or not numeric.
		base_price = json.optDouble(Constants.RESULTAPI_LIST_PRODUCT_BASE_PRICE, 0);
	}

	public int getId_product() {
		return id_product;
	}

	public String getName() {
		return name;
	}

	public double getBase_price() {
		return base_price;
	}
}
