package com.seldatix.dmshyperion.dmscore.global;

/**
 * Result of a model for one ActionEvent: the model code (200 success, 201 common error, 215
 * session lost, 404 no connection...), its data and message, and the raw server answer.
 */
public class ModelEvent {
	private ActionEvent actionEvent;
	private Object modelData;
	private int modelCode;
	private String modelMessage = "";
	// http code and text of the server answer
	private int code;
	private String dataText;
	// params sent with the request
	private String params;
	private boolean isSendLog = true;

	public ModelEvent() {
	}

	public ModelEvent(ActionEvent actionEvent, Object modelData, int modelCode, String modelMessage) {
		this.actionEvent = actionEvent;
		this.modelData = modelData;
		this.modelCode = modelCode;
		this.modelMessage = modelMessage;
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public void setActionEvent(ActionEvent actionEvent) {
		this.actionEvent = actionEvent;
	}

	public Object getModelData() {
		return modelData;
	}

	public void setModelData(Object modelData) {
		this.modelData = modelData;
	}

	public int getModelCode() {
		return modelCode;
	}

	public void setModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelMessage() {
		return modelMessage;
	}

	public void setModelMessage(String modelMessage) {
		this.modelMessage = modelMessage;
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

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public boolean isSendLog() {
		return isSendLog;
	}

	public void setIsSendLog(boolean isSendLog) {
		this.isSendLog = isSendLog;
	}
}
