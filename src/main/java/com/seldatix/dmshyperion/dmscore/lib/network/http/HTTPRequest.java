package com.seldatix.dmshyperion.dmscore.lib.network.http;

import com.seldatix.dmshyperion.dmscore.global.ServerPath;

import java.nio.charset.StandardCharsets;

/**
 * Mot request len server. methodName la ten thu tuc (MESSAGE), dataText la doi tuong tham so
 * (PARAMS); request multipart di toi UPLOAD_URL, con lai toi API_URL. Request bi huy (setAlive
 * false) thi khong bao ket qua cho observer nua.
 */
public class HTTPRequest extends HTTPMessage implements DataSupplier {
	private String methodName;
	private String dataTypeSend = "text";
	private volatile boolean isAlive = true;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setDataTypeSend(String dataTypeSend) {
		this.dataTypeSend = dataTypeSend;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	public String getUrl() {
		return MULTIPART_JSON.equals(contentType) ? ServerPath.UPLOAD_URL : ServerPath.API_URL;
	}

	/**
	 * Noi dung gui len: ca khoi du lieu trong mot phan.
	 */
	@Override
	public void getNextPart(DataSupplier.Data data) {
		data.buffer = dataText == null ? new byte[0] : dataText.getBytes(StandardCharsets.UTF_8);
		data.length = data.buffer.length;
		data.isFinish = true;
	}

	@Override
	public void releaseData() {
		dataText = null;
	}

	@Override
	public int overallDataSize() {
		return dataText == null ? 0 : dataText.getBytes(StandardCharsets.UTF_8).length;
	}

	@Override
	public void reset() {
	}
}
