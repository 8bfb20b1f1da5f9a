package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * San pham mua trong mot muc khuyen mai: usedAmount la phan tien cua san pham dung de tinh
 * khuyen mai.
 */
public class GroupLevelDetailDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int productId;
    public double usedAmount;
}
