/*
 * Sends the user-related requests (position log, re-login, server time, shop-photo upload,
 * password change, app and shop parameters) to server procedures and answers asynchronously to
 * UserController. Values come from the event's Vector, Bundle or DTO and are sent as p1, p2 pairs.
 * Replies pass through parseModelData, which returns the model data or throws. Before throwing, it
 * may set a message or model data on the event, and onReceiveData keeps them on the error path.
 * Two actions need nothing from the server and return a ModelEvent at once.
 */
package com.seldatix.dmshyperion.dmscore.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffPositionLogDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPMessage;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPResponse;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Model cua nguoi dung: dang nhap lai, vi tri, anh dong cua, doi mat khau, cau hinh ung dung /
 * NPP, gio cham cong. Ket qua gui ve UserController.
 */
public class UserModel extends AbstractModelService {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static volatile UserModel instance;

	protected UserModel() {
	}

	public static UserModel getInstance() {
		if (instance == null) {
			instance = new UserModel();
		}
		return instance;
	}

	/**
	 * Gia tri cua khoa key trong vector xen ke ten / gia tri, null neu khong co.
	 */
	static Object valueOf(Vector vs, String key) {
		// Only even indexes are compared as keys, so a value never matches as a key, and i + 1 <
		// size skips a trailing name with no value. For ["userName","a","password","b"] and key
		// "password", the match is at i = 2, returning "b". The first match wins.
		for (int i = 0; i + 1 < vs.size(); i += 2) {
			if (key.equals(vs.get(i))) {
				return vs.get(i + 1);
			}
		}
		return null;
	}

	/**
	 * Copies the arguments in order: params("p1", x, "p2", y) gives ["p1", x, "p2", y].
	 */
	private static Vector<Object> params(Object... pairs) {
		Vector<Object> vs = new Vector<Object>();
		for (Object o : pairs) {
			vs.add(o);
		}
		return vs;
	}

	/**
	 * Gui request; request duoc giu trong e.request de man hinh huy duoc, ket qua den sau qua
	 * onReceiveData / onReceiveError.
	 */
	@Override
	public Object requestHandleModelData(ActionEvent e) throws Exception {
		switch (e.action) {
			case ActionEventConstant.ACTION_UPDATE_POSITION: {
				// vi tri cua nhan vien
				StaffPositionLogDTO position = (StaffPositionLogDTO) e.userData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_IOS.log_position",
						params("p1", String.valueOf(position.staffId), "p2", String.valueOf(position.lat), "p3", String.valueOf(position.lng)), e);
				return null;
			}
			case ActionEventConstant.RE_LOGIN: {
				// dang nhap lai khi mat phien
				Vector vs = (Vector) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_IOS.user_login",
						params("p1", valueOf(vs, "userName"), "p2", valueOf(vs, "password")), e);
				return null;
			}
			case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER:
				e.request = sendHttpRequest("DMS.PKG_SYNC_COMMON.system_time", new Vector<Object>(), e);
				return null;
			case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER: {
				// anh dong cua: gui file anh kem thong tin
				Vector vs = (Vector) e.viewData;
				// String.valueOf turns a missing fileName into the text "null".
				String fileName = String.valueOf(valueOf(vs, "fileName"));
				// Appends to the caller's own Vector. A second upload with the same Vector adds
				// another name pair, but valueOf still returns the first one.
				vs.add("name");
				vs.add(fileName);
				// The file at taken_photo is sent as the "upfile" part with type image/jpeg,
				// alongside the Vector's fields.
				e.request = httpMultiPartRequestWithDeoceImageFromImagePath("upload", vs, String.valueOf(valueOf(vs, "taken_photo")), e,
						"upfile", fileName, "image/jpeg");
				return null;
			}
			case ActionEventConstant.ACTION_DELETE_OLD_LOG_TABLE:
			case ActionEventConstant.GET_DATA_FROM_ORG_ACCESS:
				// xoa bang log cu / tao du lieu to chuc tam: du lieu nay chi co tren may, ung dung
				// lam viec truc tuyen nen khong co gi de xu ly
				return new ModelEvent(e, null, 200, "");
			case ActionEventConstant.ACTION_UPDATE_DELETED_DB: {
				Vector vs = (Vector) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_CONFIG.update_delete_data",
						params("p1", valueOf(vs, "staffId"), "p2", valueOf(vs, "shopId")), e);
				return null;
			}
			case ActionEventConstant.CHANGE_PASS: {
				Vector vs = (Vector) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_CHECKER2.change_password",
						params("p1", valueOf(vs, "userName"), "p2", valueOf(vs, "newPassword")), e);
				return null;
			}
			case ActionEventConstant.GET_APPARAM:
				e.request = sendHttpRequest("DMS.PKG_SYNC_CONFIG.ap_param_list", new Vector<Object>(), e);
				return null;
			case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION: {
				Bundle b = (Bundle) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_CONFIG.allow_reset_location", params("p1", b.getString("shop_code")), e);
				return null;
			}
			case ActionEventConstant.GET_ATTENDANCE_TIME_DEFINE: {
				Bundle b = (Bundle) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_CONFIG.shop_param_list",
						params("p1", b.getString("shopId"), "p2", "CC_START_TIME,CC_END_TIME"), e);
				return null;
			}
			case ActionEventConstant.GET_SHOP_PARAMs: {
				Bundle b = (Bundle) e.viewData;
				e.request = sendHttpRequest("DMS.PKG_SYNC_CONFIG.shop_param_list",
						params("p1", b.getString("shopId"), "p2", TextUtils.join(",", b.getStringArray("params"))), e);
				return null;
			}
			default:
				return null;
		}
	}

	/**
	 * Du lieu cua ket qua theo action; nem loi khi ket qua khong dung.
	 */
	Object parseModelData(int action, String dataText, ModelEvent e) {
		if (action == ActionEventConstant.UPLOAD_PHOTO_TO_SERVER) {
			// The upload reply is plain JSON with status and data, not a MessageResult. Any status
			// other than 1 throws, and a missing status field fails the same way.
			JsonObject json = JsonParser.parseString(dataText).getAsJsonObject();
			if (json.get("status").getAsInt() != 1) {
				throw new IllegalStateException("upload fail " + dataText);
			}
			return json.get("data").getAsString();
		}
		MessageResult msg = new Gson().fromJson(dataText, MessageResult.class);
		DataResult data = msg.getData() == null || msg.getData().isEmpty() ? null : msg.getData().get(0);
		// Counts rows only in the first result set, and is 0 when there is none.
		int rows = data == null || data.getResultData() == null ? 0 : data.getResultData().size();
		switch (action) {
			case ActionEventConstant.RE_LOGIN: {
				UserDTO user = new UserDTO();
				user.parseFromMessage(msg);
				// Zero rows means the credentials were rejected. The wrong-password message is set
				// before throwing, so onReceiveData keeps it instead of the generic one.
				if (rows == 0) {
					e.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG));
					throw new IllegalStateException("login fail");
				}
				return user;
			}
			case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
				// 0: gio may dung voi gio server, 1: lech gio
				String serverTime = data.getValByColName(0, "SYSTEM_TIME");
				DateUtils.updateRightTime(serverTime);
				if (DateUtils.checkTimeClientAndServer(serverTime) == DateUtils.TIME_INVALID) {
					e.setModelData(1);
					throw new IllegalStateException("wrong time");
				}
				return 0;
			}
			case ActionEventConstant.GET_APPARAM: {
				ArrayList<ApParamDTO> list = new ArrayList<ApParamDTO>();
				for (int i = 0; i < rows; i++) {
					ApParamDTO dto = new ApParamDTO();
					dto.setApParamId(StringUtil.parseLong(data.getValByColName(i, "AP_PARAM_ID")));
					dto.setApParamCode(data.getValByColName(i, "AP_PARAM_CODE"));
					dto.setApParamName(data.getValByColName(i, "AP_PARAM_NAME"));
					dto.setApParamType(data.getValByColName(i, "TYPE"));
					dto.setValue(data.getValByColName(i, "VALUE"));
					dto.setStatus(StringUtil.parseInt(data.getValByColName(i, "STATUS")));
					list.add(dto);
				}
				return list;
			}
			case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION: {
				// No rows gives null model data, still with code 200.
				if (rows == 0) {
					return null;
				}
				ApParamDTO dto = new ApParamDTO();
				dto.setApParamCode(data.getValByColName(0, "AP_PARAM_CODE"));
				return dto;
			}
			case ActionEventConstant.GET_ATTENDANCE_TIME_DEFINE:
			case ActionEventConstant.GET_SHOP_PARAMs: {
				ArrayList<ShopParamDTO> list = new ArrayList<ShopParamDTO>();
				for (int i = 0; i < rows; i++) {
					ShopParamDTO dto = new ShopParamDTO();
					dto.code = data.getValByColName(i, "CODE");
					dto.value = data.getValByColName(i, "VALUE");
					dto.status = StringUtil.parseInt(data.getValByColName(i, "STATUS"));
					list.add(dto);
				}
				return list;
			}
			case ActionEventConstant.CHANGE_PASS:
				// server tra lai tai khoan da doi mat khau, khong co dong nao la khong doi duoc
				if (rows == 0) {
					throw new IllegalStateException("change password fail");
				}
				return null;
			default:
				return null;
		}
	}

	@Override
	public void onReceiveData(HTTPMessage mes) {
		ActionEvent actionEvent = (ActionEvent) mes.getUserData();
		ModelEvent e = new ModelEvent();
		e.setActionEvent(actionEvent);
		e.setCode(mes.getCode());
		e.setDataText(mes.getDataText());
		e.setParams(((HTTPResponse) mes).getRequest().getDataText());
		try {
			e.setModelData(parseModelData(mes.getAction(), mes.getDataText(), e));
			e.setModelCode(200);
			UserController.getInstance().handleModelEvent(e);
		} catch (Exception ex) {
			e.setModelCode(201);
			// A message set inside parseModelData is kept, and only an empty message is replaced
			// with the generic one.
			if (StringUtil.isNullOrEmpty(e.getModelMessage())) {
				e.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
			}
			UserController.getInstance().handleErrorModelEvent(e);
		}
	}

	@Override
	public void onReceiveError(HTTPResponse response) {
		ModelEvent e = new ModelEvent();
		e.setActionEvent((ActionEvent) response.getUserData());
		e.setCode(response.getCode());
		e.setDataText(response.getDataText());
		e.setParams(response.getRequest().getDataText());
		// Transport failures use code 404 with the network layer's error text.
		e.setModelCode(404);
		e.setModelMessage(response.getErrMessage());
		UserController.getInstance().handleErrorModelEvent(e);
	}
}
