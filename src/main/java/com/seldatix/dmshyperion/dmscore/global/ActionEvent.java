package com.seldatix.dmshyperion.dmscore.global;

import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;

import java.util.Calendar;

/**
 * One request from a view: the action code, who sent it and its data, handed to a controller and
 * on to a model. The controller and the request are recorded on the way so the event can be
 * replayed (after a relogin) or cancelled.
 */
public class ActionEvent {
	// ma action (ActionEventConstant)
	public int action;
	// view gui yeu cau (activity hoac fragment)
	public Object sender;
	// du lieu view gui xuong (Bundle, Vector...)
	public Object viewData;
	// du lieu kem theo, tra lai nguyen ven trong ModelEvent
	public Object userData;
	// du lieu model tra ve
	public Object modelData;
	// controller xu ly action nay
	public AbstractController controller;
	// request dang gui len server
	public HTTPRequest request;
	// logId hoac LogDTO cua action can luu log
	public Object logData;
	public int tag;
	// 0: ket qua model tra ve ngay cho controller; khac 0: chi giu lai request da gui
	public int type;
	public boolean isUsingAsyntask = true;
	public boolean isBlockRequest = false;
	public boolean isNeedCheckTimeServer = false;
	public String createDate;
	// thoi diem bat dau tinh KPI
	public Calendar startTimeKPI;
	public long startTimeFromBoot;
	public long startTimeFromBootActive;

	public ActionEvent() {
		startTimeKPI = Calendar.getInstance();
		startTimeFromBoot = android.os.SystemClock.elapsedRealtime();
	}
}
