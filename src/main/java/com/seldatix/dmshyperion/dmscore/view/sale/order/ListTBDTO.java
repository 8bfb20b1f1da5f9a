/*
 * Parses a server message into a list of ListTBDTO rows, each with seven string columns read by
 * column name. The list is created fresh on every call, so earlier rows are dropped. Null or empty
 * data leaves it empty.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListTBDTO implements Serializable {
	public String typeTB;
	public String target;
	public String thucdat;
	public String phantram;
	public String sosuat;
	public String displayId;
	public String displayLevelId;
	/**
	 * Stays null until parseDisplayListFromMessage runs.
	 */
	public ArrayList<ListTBDTO> listTBDTOS = null;
	
	/*
	 * parse data tu message
	 */
	public void parseDisplayListFromMessage(MessageResult messageResult) {
		this.listTBDTOS = new ArrayList<>();
		List<DataResult> datas = messageResult.getData();
		// Continues only when the data list is non-null and non-empty. Only the first result set
		// is read.
		if (datas != null && (datas == null || datas.size() != 0)) {
			DataResult data = datas.get(0);
			List<List<Object>> tmpListDynamic = data.getResultData();
			if (tmpListDynamic != null && (tmpListDynamic == null || tmpListDynamic.size() != 0)) {
				// Each result row index i becomes one DTO, with each field looked up by its column
				// name.
				for (int i = 0; i < tmpListDynamic.size(); i++) {
					ListTBDTO dto = new ListTBDTO();
					dto.typeTB = data.getValByColName(i, "LOAITB");
					dto.target = data.getValByColName(i, "CHI_TIEU");
					dto.thucdat = data.getValByColName(i, "THUC_DAT");
					dto.phantram = data.getValByColName(i, "PHAN_TRAM");
					dto.sosuat = data.getValByColName(i, "SOSUAT");
					dto.displayId = data.getValByColName(i, "DISPLAY_ID");
					dto.displayLevelId = data.getValByColName(i, "DISPLAY_LEVEL_ID");
					listTBDTOS.add(dto);
				}
			}
		}
	}
}
