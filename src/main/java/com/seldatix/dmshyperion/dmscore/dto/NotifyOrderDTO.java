package com.seldatix.dmshyperion.dmscore.dto;

import com.seldatix.dmshyperion.dmscore.dto.db.LogDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Don hang chua gui thanh cong: cac log don hang (state, tableId = id don hang) va so don NPP tra
 * ve.
 */
public class NotifyOrderDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<LogDTO> listOrderInLog = new ArrayList<LogDTO>();
    public int numOrderReturnNPP;
}
