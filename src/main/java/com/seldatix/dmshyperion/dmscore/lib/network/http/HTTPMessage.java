/*
 * Holds the fields that requests and responses share: action code, HTTP code, text or binary body,
 * caller data, the listener to notify, content type and method, which defaults to POST.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

/**
 * Phan chung cua request va response: ma action, noi dung, du lieu cua nguoi gui va observer.
 */
public class HTTPMessage {
	/**
	 * A body sent with MULTIPART_JSON as its content type must separate its parts with this same
	 * BOUNDARY, because the header names it.
	 */
	public static final String BOUNDARY = "----DMSHyperionBoundary7MA4YWxkTrZu0gW";
	public static final String MULTIPART_JSON = "multipart/form-data; boundary=" + BOUNDARY;

	protected int action;
	protected int code;
	protected String dataText;
	/**
	 * Has a getter but no setter here, so only subclasses or this package can fill it.
	 */
	protected byte[] dataBinary;
	protected Object userData;
	protected HTTPListenner observer;
	protected String contentType;
	protected String method = "POST";

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDataText() {
		return dataText;
	}

	public void setDataText(String dataText) {
		this.dataText = dataText;
	}

	public byte[] getDataBinary() {
		return dataBinary;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public HTTPListenner getObserver() {
		return observer;
	}

	public void setObserver(HTTPListenner observer) {
		this.observer = observer;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
