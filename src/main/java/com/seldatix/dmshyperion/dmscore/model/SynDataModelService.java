/*
 * Sends the three sync requests (data log page, database version with SQL file link, promotion
 * program) to server procedures and turns the first result row into a SynDataDTO or DBVersionDTO
 * for SynDataController. Request values are looked up by name in the caller's alternating
 * name/value Vector through UserModel.valueOf and sent as positional p1, p2 and so on. A
 * successful sync-data reply first stores its LAST_LOG_ID_UPDATE in private preferences, then
 * reaches the controller. A reply that cannot be parsed goes to the controller as model code 201,
 * and a transport error goes as 404.
 */
package com.seldatix.dmshyperion.dmscore.model;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SynDataController;
import com.seldatix.dmshyperion.dmscore.dto.DBVersionDTO;
import com.seldatix.dmshyperion.dmscore.dto.syndata.SynDataDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPMessage;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPResponse;
import com.seldatix.dmshyperion.dmscore.lib.network.http.NetworkTimeout;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.Vector;

/**
 * Dong bo du lieu voi server theo tung trang nhat ky thay doi (log id): moi lan server tra trang
 * thai (UPDATE_TO_DATE / CONTINUE / RESET) va log id cuoi cung da lay; log id nay duoc luu lai de
 * lan sau lay tiep. Ket qua gui ve SynDataController.
 */
public class SynDataModelService extends AbstractModelService {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static volatile SynDataModelService instance;

	protected SynDataModelService() {
	}

	public static SynDataModelService getInstance() {
		if (instance == null) {
			instance = new SynDataModelService();
		}
		return instance;
	}

	/**
	 * Turns named values into positional parameters: names (shopId, lastLogId) give ["p1", value
	 * of shopId, "p2", value of lastLogId]. The order of names is the order of the procedure's
	 * arguments, so reordering them changes what the server receives. A name absent from vs is
	 * sent as null.
	 */
	private static Vector<Object> toParams(Vector vs, String... names) {
		Vector<Object> params = new Vector<Object>();
		for (int i = 0; i < names.length; i++) {
			params.add("p" + (i + 1));
			params.add(UserModel.valueOf(vs, names[i]));
		}
		return params;
	}

	/**
	 * Gui request; request duoc giu trong e.request de man hinh huy duoc, ket qua den sau qua
	 * onReceiveData / onReceiveError.
	 */
	@Override
	public Object requestHandleModelData(ActionEvent e) throws Exception {
		// viewData must be a Vector for every action, because the cast happens before the switch,
		// including for the default case.
		Vector vs = (Vector) e.viewData;
		switch (e.action) {
			case ActionEventConstant.ACTION_SYN_SYNDATA:
				e.request = sendHttpRequestSyndata("DMS.PKG_SYNC_DATA.syn_data",
						toParams(vs, "shopId", "lastLogId", "inheritId", "roleId"), e);
				return null;
			case ActionEventConstant.ACTION_GET_LINK_SQL_FILE:
				// The version request passes the download-file connect and read timeouts from
				// NetworkTimeout.
				e.request = sendHttpRequest("DMS.PKG_SYNC_DATA.db_version",
						toParams(vs, "shopId", "inheritId", "roleId", "forceCreateFile"), e,
						NetworkTimeout.getCONNECT_TIME_OUT_DOWNLOAD_FILE(), NetworkTimeout.getREAD_TIME_OUT_DOWNLOAD_FILE());
				return null;
			case ActionEventConstant.ACTION_SYN_PROMOTION:
				e.request = sendHttpRequestSyndata("DMS.PKG_SYNC_DATA.syn_programe",
						toParams(vs, "promotionProgrameId", "shopId", "inheritId"), e);
				return null;
			default:
				return null;
		}
	}

	/**
	 * Du lieu cua ket qua theo action; nem loi khi server khong tra dong nao.
	 */
	Object parseModelData(int action, String dataText) {
		// Only the first DataResult and its row 0 are read. An empty answer or zero rows throws,
		// and onReceiveData turns that into model code 201. A null parse result also fails here
		// and is caught the same way.
		MessageResult msg = new Gson().fromJson(dataText, MessageResult.class);
		DataResult data = msg.getData() == null || msg.getData().isEmpty() ? null : msg.getData().get(0);
		if (data == null || data.getResultData() == null || data.getResultData().isEmpty()) {
			throw new IllegalStateException("no data");
		}
		// The version columns are copied as raw strings from row 0, with no numeric parsing.
		if (action == ActionEventConstant.ACTION_GET_LINK_SQL_FILE) {
			DBVersionDTO dto = new DBVersionDTO();
			dto.setVersion(data.getValByColName(0, "VERSION"));
			dto.setLastLogId(data.getValByColName(0, "LAST_LOG_ID"));
			dto.setMaxDBLogId(data.getValByColName(0, "MAX_DB_LOG_ID"));
			dto.setUrlDB(data.getValByColName(0, "URL_DB"));
			dto.setScript(data.getValByColName(0, "SCRIPT"));
			dto.setAction(data.getValByColName(0, "ACTION"));
			return dto;
		}
		SynDataDTO dto = new SynDataDTO();
		dto.setState(data.getValByColName(0, "STATE"));
		// The log ids are parsed to long here, so the controller receives numbers and not text.
		dto.setMaxDBLogId(StringUtil.parseLong(data.getValByColName(0, "MAX_DB_LOG_ID")));
		dto.setLastLogId_update(StringUtil.parseLong(data.getValByColName(0, "LAST_LOG_ID_UPDATE")));
		return dto;
	}

	@Override
	public void onReceiveData(HTTPMessage mes) {
		ActionEvent actionEvent = (ActionEvent) mes.getUserData();
		ModelEvent e = new ModelEvent();
		e.setActionEvent(actionEvent);
		e.setCode(mes.getCode());
		e.setDataText(mes.getDataText());
		// Records the request body that was sent, so the controller can see which parameters
		// produced this answer.
		e.setParams(((HTTPResponse) mes).getRequest().getDataText());
		try {
			Object data = parseModelData(mes.getAction(), mes.getDataText());
			if (mes.getAction() == ActionEventConstant.ACTION_SYN_SYNDATA) {
				// luu log id da lay de lan dong bo sau lay tiep tu do
				String addRole = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
				// The key is the add-role value followed by LAST_LOG_ID, so each role/shop keeps
				// its own position. commit() writes synchronously, so the id is saved before the
				// controller reacts. If parsing threw, nothing is stored and the next sync
				// restarts from the old id.
				GlobalInfo.getInstance().getDmsPrivateSharePreference().edit()
						.putString(addRole + GlobalBaseActivity.LAST_LOG_ID, String.valueOf(((SynDataDTO) data).getLastLogId_update()))
						.commit();
			}
			e.setModelData(data);
			e.setModelCode(200);
			SynDataController.getInstance().handleModelEvent(e);
		} catch (Exception ex) {
			// Any failure while parsing or saving becomes code 201 with the generic message, and
			// the exception text is dropped.
			e.setModelCode(201);
			e.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
			SynDataController.getInstance().handleErrorModelEvent(e);
		}
	}

	@Override
	public void onReceiveError(HTTPResponse response) {
		ModelEvent e = new ModelEvent();
		e.setActionEvent((ActionEvent) response.getUserData());
		e.setCode(response.getCode());
		e.setDataText(response.getDataText());
		e.setParams(response.getRequest().getDataText());
		// Transport failures use code 404 and carry the network layer's own error message, not a
		// localized one.
		e.setModelCode(404);
		e.setModelMessage(response.getErrMessage());
		SynDataController.getInstance().handleErrorModelEvent(e);
	}
}
