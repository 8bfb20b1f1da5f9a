/*
 * Holds one slip line as strings and turns a server MessageResult into a list of such lines.
 * parseFromMessage reads only the first DataResult and copies named columns of each row into a new
 * instance.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportRepositoryDetailDTO implements Serializable{

    public String spx;
    public String ngay_giao;
    public String tuyen;
    public String product_code;
	public String ten_khach_hang;
    public String address;
	public String product_name;
    public String thanh_tien;
	public String tong_thanh_tien;
	public String qui_cach;
	public String dvt;
	public String so_kien;
	public String so_le;
	public String quantity;
	public String amount;

    /**
     * Every field starts as an empty string, so a placeholder instance never holds null.
     * tong_thanh_tien is never filled by parseFromMessage and stays empty.
     */
    public ReportRepositoryDetailDTO(){
		spx = "";
		ngay_giao = "";
		tuyen = "";
		product_code = "";
		ten_khach_hang = "";
		address = "";
		product_name = "";
		thanh_tien = "";
		tong_thanh_tien = "";
		qui_cach ="";
		dvt ="";
		so_kien = "";
		so_le = "";
		quantity = "";
		amount = "";

	}
    /**
     * Uses nothing from this instance. msg must not be null. Missing or empty data, or a first
     * result with no rows, yields an empty list rather than null.
     */
    public ArrayList<ReportRepositoryDetailDTO> parseFromMessage(MessageResult msg){
        ArrayList<ReportRepositoryDetailDTO> list = new ArrayList<>();

        List<DataResult> dtResult = msg.getData();
        DataResult dr = null;
        if (null != dtResult && dtResult.size() != 0) {
            dr = dtResult.get(0);
            List<List<Object>> contractData = dr.getResultData();

            if (null != contractData && contractData.size() != 0) {
                // Builds one DTO per result row, in server order. THANHTIEN goes into thanh_tien
                // and DONGIA goes into amount.
                for (int i = 0, n = contractData.size(); i < n; i++) {
                    ReportRepositoryDetailDTO srcRepositoryDTO =  new ReportRepositoryDetailDTO();
                    srcRepositoryDTO.spx = dr.getValByColName(i, "SOPHIEUXUAT");
                    srcRepositoryDTO.ngay_giao = dr.getValByColName(i, "NGAYGIAO");
                    srcRepositoryDTO.tuyen = dr.getValByColName(i, "TUYEN");
					srcRepositoryDTO.product_code = dr.getValByColName(i, "MASP");
					srcRepositoryDTO.ten_khach_hang = dr.getValByColName(i, "CUSTOMER_NAME");
                    srcRepositoryDTO.address = dr.getValByColName(i, "ADDRESS");
                    srcRepositoryDTO.thanh_tien = dr.getValByColName(i, "THANHTIEN");
					srcRepositoryDTO.product_name = dr.getValByColName(i, "TENSP");
					srcRepositoryDTO.qui_cach = dr.getValByColName(i, "QUYCACH");
					srcRepositoryDTO.dvt = dr.getValByColName(i, "DVT");
					srcRepositoryDTO.so_kien = dr.getValByColName(i, "SOKIEN");
					srcRepositoryDTO.so_le = dr.getValByColName(i, "SOLE");
					srcRepositoryDTO.quantity = dr.getValByColName(i, "SOLUONG");
					srcRepositoryDTO.amount = dr.getValByColName(i, "DONGIA");

                    list.add(srcRepositoryDTO);
                }
            }
        }
        return list;
    }
}
