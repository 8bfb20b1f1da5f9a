/*
 * Holds one row of the delivery report as string fields and turns a server MessageResult into a
 * list of these rows. ReportRepositoryCard calls parseFromMessage from its background task and
 * renders the result.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportRepositoryCardDTO implements Serializable {

	public String spx = "";
	public String ngay_giao = "";
	public String tuyen = "";
	public String short_code = "";
	public String ten_khach_hang = "";
	public String address = "";
	public String order_type = "";
	public String thanh_tien = "";
	public String tong_thanh_tien = "";
	public String note = "";
	public String status = "";
	public String thucthu="";

	/**
	 * Reads only the first DataResult and creates one DTO per row of its result data, looking each
	 * field up by column name. The method returns an empty list when data or result rows are null
	 * or empty. tong_thanh_tien is not filled here, so it stays "".
	 */
	public ArrayList<ReportRepositoryCardDTO> parseFromMessage(MessageResult msg) {
		ArrayList<ReportRepositoryCardDTO> list = new ArrayList<ReportRepositoryCardDTO>();
		List<DataResult> data = msg.getData();
		// Taken together, the checks mean the list must be non-null and non-empty before element 0
		// is read.
		if (data != null && (data == null || data.size() != 0)) {
			DataResult dr = data.get(0);

			List<List<Object>> resultData = dr.getResultData();
			if (resultData != null && (resultData == null || resultData.size() != 0)) {
				for (int i = 0; i < resultData.size(); i++) {
					ReportRepositoryCardDTO dto = new ReportRepositoryCardDTO();
					dto.spx = dr.getValByColName(i, "SOPHIEUXUAT");
					dto.ngay_giao = dr.getValByColName(i, "NGAYGIAO");
					dto.tuyen = dr.getValByColName(i, "TUYEN");
					dto.short_code = dr.getValByColName(i, "SHORT_CODE");
					dto.ten_khach_hang = dr.getValByColName(i, "CUSTOMER_NAME");
					dto.address = dr.getValByColName(i, "ADDRESS");
					dto.thanh_tien = dr.getValByColName(i, "THANHTIEN");
					dto.order_type = dr.getValByColName(i, "ORDERTYPE");
					dto.note = dr.getValByColName(i, "GHICHU");
					dto.status = dr.getValByColName(i, "STATUS");
					dto.thucthu=dr.getValByColName(i, "THUCTHU");
					list.add(dto);
				}
			}
		}
		return list;
	}

}
