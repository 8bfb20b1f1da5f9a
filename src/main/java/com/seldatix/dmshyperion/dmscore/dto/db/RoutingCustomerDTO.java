package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;

/**
 * Khach hang trong tuyen (bang ROUTING_CUSTOMER).
 */
public class RoutingCustomerDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long routingCustomerId;
    public long routingId;
    public long customerId;

    /**
     * Cap nhat ngay dat hang cuoi cua khach hang trong tuyen
     */
    public JSONObject generateUpdateFromOrderSql() {
        return generateSql(UPDATE, "ROUTING_CUSTOMER",
                new Object[]{"LAST_ORDER", DateUtils.now()},
                new Object[]{"ROUTING_ID", routingId, "CUSTOMER_ID", customerId});
    }
}
