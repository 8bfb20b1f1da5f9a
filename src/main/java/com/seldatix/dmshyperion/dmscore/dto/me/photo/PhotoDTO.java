package com.seldatix.dmshyperion.dmscore.dto.me.photo;

import java.io.Serializable;

/**
 * Mot anh da chup: duong dan anh goc / anh nho (duong dan tren the nho hoac tren server), khach
 * hang, nguoi chup, thoi gian va vi tri chup.
 */
public class PhotoDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String fullUrl;
    public String thumbUrl;
    public String customerCode;
    public String customerName;
    public String staffCode;
    public String staffName;
    public String createUser;
    public String createdTime;
    public double lat;
    public double lng;
}
