package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Lich su cap nhat vi tri khach hang (bang CUSTOMER_POSITION_LOG).
 */
public class CustomerPositionLogDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public int staffId;
    public double lat;
    public double lng;
    public String createDate;
}
