package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;

/**
 * Mot lan ghe tham khach hang (bang ACTION_LOG). objectType "0": ghe tham; endTime rong nghia la
 * dang ghe tham. isOr 1: khach hang ngoai tuyen.
 */
public class ActionLogDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long id;
    public int staffId;
    public long shopId;
    public CustomerDTO aCustomer = new CustomerDTO();
    public String objectType;
    public String objectId;
    public String startTime;
    public String endTime;
    public double lat;
    public double lng;
    public double distance;
    public int isOr;
    public long routingId;
    public String createUser;

    /**
     * Da ket thuc ghe tham (co thoi gian ket thuc)
     */
    public boolean isVisited() {
        return !StringUtil.isNullOrEmpty(endTime);
    }
}
