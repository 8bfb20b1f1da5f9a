package com.seldatix.dmshyperion.dmscore.lib.network.http;

/**
 * Ket qua cua mot request: ma HTTP, noi dung tra ve, hoac ma loi va thong bao loi.
 */
public class HTTPResponse extends HTTPMessage {
	public final HTTPRequest request;
	private int errCode;
	private String errMessage;
	private String errDetail;

	public HTTPResponse(HTTPRequest request) {
		this.request = request;
		this.action = request.getAction();
		this.userData = request.getUserData();
		this.observer = request.getObserver();
	}

	public HTTPRequest getRequest() {
		return request;
	}

	public void setError(int errCode, String errMessage) {
		setError(errCode, errMessage, "");
	}

	public void setError(int errCode, String errMessage, String errDetail) {
		this.errCode = errCode;
		this.errMessage = errMessage;
		this.errDetail = errDetail;
	}

	public String getErrMessage() {
		return errMessage;
	}
}
