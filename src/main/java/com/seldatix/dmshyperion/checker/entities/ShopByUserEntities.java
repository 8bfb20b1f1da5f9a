package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * NPP nhan vien phu trach
 */
public class ShopByUserEntities implements Serializable {
    /**
     * The shop id is text here, although CustomerEntities stores shopId as a long.
     */
    private String shopId;
    private String shopCode;
    private String shopName;
    private String lat;
    private String lng;

    public ShopByUserEntities(String shopId, String shopCode, String shopName, String lat, String lng) {
        this.shopId = shopId;
        this.shopCode = shopCode;
        this.shopName = shopName;
        this.lat = lat;
        this.lng = lng;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public String getShopName() {
        return shopName;
    }
}
