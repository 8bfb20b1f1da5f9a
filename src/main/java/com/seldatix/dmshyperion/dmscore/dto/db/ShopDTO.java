package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Nha phan phoi / don vi (bang SHOP). distanceOrder: khoang cach toi da (m) tu nhan vien toi khach
 * hang de duoc dat hang.
 */
public class ShopDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int shopId;
    public String shopCode;
    public String shopName;
    public String street;
    public double shopLat;
    public double shopLng;
    public double distanceOrder;
}
