/*
 * Built empty and filled by partJSON. The customer's name arrives in two fields, str_HoLot and
 * str_Ten, and a caller wanting one full name must join them.
 */
package com.seldatix.dmshyperion.checker.items;

import com.seldatix.dmshyperion.checker.utils.Constants;

import org.json.JSONObject;

/**
 * Khach hang tim theo so dien thoai, tu api searchcustomer
 */
public class InformationCustomer {
	private int i_Pid;
	private String str_HoLot;
	private String str_Ten;
	private String str_DiaChi;
	private String str_DTDD;

	public void partJSON(JSONObject json) {
		// optInt gives 0 when the Pid key is missing or not numeric, so 0 can mean "no id
		// received".
		i_Pid = json.optInt(Constants.RESULT_INFO_CUSTOMER_PID);
		str_HoLot = json.optString(Constants.RESULT_INFO_CUSTOMER_FIRSTNAME);
		str_Ten = json.optString(Constants.RESULT_INFO_CUSTOMER_LASTNAME);
		str_DiaChi = json.optString(Constants.RESULT_INFO_CUSTOMER_ADDRESS);
		str_DTDD = json.optString(Constants.RESULT_INFO_CUSTOMER_PHONE);
	}

	public int getI_Pid() {
		return i_Pid;
	}

	public String getStr_HoLot() {
		return str_HoLot;
	}

	public String getStr_Ten() {
		return str_Ten;
	}

	public String getStr_DiaChi() {
		return str_DiaChi;
	}

	public String getStr_DTDD() {
		return str_DTDD;
	}
}
