package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;

import java.io.Serializable;

/**
 * Lan xem video / anh gioi thieu san pham (bang MEDIA_LOG). customerId, isVisitPlan, visitStatus,
 * distance la -1 khi khong chon khach hang.
 */
public class MediaLogDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public long mediaId;
    public long productId;
    public int staffId;
    public long customerId;
    public int isVisitPlan;
    public int visitStatus;
    public double distance;
    public double lat;
    public double lng;
    public String startTime;
    public String endTime;
    public String createDate;
    public String createUser;

    /**
     * @return 1 neu khach hang da / dang duoc ghe tham, 0 neu chua
     */
    public static int isVisited(CustomerListItem.VISIT_STATUS status) {
        return status != null && status != CustomerListItem.VISIT_STATUS.NONE_VISIT ? 1 : 0;
    }
}
