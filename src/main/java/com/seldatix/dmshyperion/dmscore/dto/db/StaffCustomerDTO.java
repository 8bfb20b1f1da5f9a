package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;

/**
 * Khach hang cua nhan vien (bang STAFF_CUSTOMER). exceptionOrderDate: ngay duoc phep dat hang ngoai
 * le (null: khong cho phep).
 */
public class StaffCustomerDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long staffCustomerId;
    public int staffId;
    public String shopId;
    public long customerId;
    public String exceptionOrderDate;

    /**
     * Ghi nhan ngay dat hang cuoi cua nhan vien voi khach hang
     */
    public JSONObject generateInsertOrUpdateFromOrderSql() {
        return generateSql(INSERT_OR_UPDATE, "STAFF_CUSTOMER",
                new Object[]{"STAFF_ID", staffId, "SHOP_ID", shopId, "CUSTOMER_ID", customerId,
                        "LAST_ORDER", DateUtils.now()},
                new Object[]{"STAFF_ID", staffId, "CUSTOMER_ID", customerId});
    }
}
