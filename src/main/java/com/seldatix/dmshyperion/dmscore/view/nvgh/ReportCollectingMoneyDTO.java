/*
 * Holds one report row as six display strings and converts a server MessageResult into a list of
 * these rows. Only the first DataResult is read. Each of its result rows becomes one DTO, with the
 * values looked up by column name.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportCollectingMoneyDTO implements Serializable {

    /**SPX*/
    public String spx = "";

    /**Ngày giao*/
    public String ngay_giao = "";

    /**Tuyến*/
    public String tuyen = "";

    /**Mã khách hàng*/
    public String ma_khach_hang = "";

    /**Khách hàng*/
    public String khach_hang = "";

    /**Thành tiền*/
    public String thanh_tien = "";

    /**
     * Uses no state of the instance it is called on. It returns an empty list, never null, when
     * there is no data or no result rows.
     */
    public ArrayList<ReportCollectingMoneyDTO> parseFromMessage(MessageResult obj) {
        ArrayList<ReportCollectingMoneyDTO> lstData = new ArrayList<>();
        List<DataResult> lstDataFromServer = obj.getData();
        if (lstDataFromServer == null || (lstDataFromServer != null && lstDataFromServer.size() == 0)) {
            return lstData;
        }

        // Any DataResult after the first is ignored.
        DataResult data = lstDataFromServer.get(0);

        List<List<Object>> resultData = data.getResultData();

        if (resultData == null || (resultData != null && resultData.size() == 0)) {
            return lstData;
        }
        // Loop index i is both the position in resultData and the row index given to
        // getValByColName. Three result rows yield three DTOs in the same order.
        for (int i=0;i<resultData.size();i++) {
            ReportCollectingMoneyDTO dto = new ReportCollectingMoneyDTO();

            dto.spx = data.getValByColName(i, "SOPHIEUXUAT");
            dto.ngay_giao = data.getValByColName(i, "NGAYGIAO");
            dto.tuyen = data.getValByColName(i, "TUYEN");
            dto.ma_khach_hang = data.getValByColName(i, "MAKH");
            dto.khach_hang = data.getValByColName(i, "KHACHHANG");
            dto.thanh_tien = data.getValByColName(i, "THANHTIEN");

            lstData.add(dto);
        }

        return lstData;
    }
}
