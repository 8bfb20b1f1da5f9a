/*
 * Holds one display image, with its URL and creation date kept as text. Both values are fixed at
 * construction and are read through the getters.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * Mot hinh trung bay: duong dan va ngay chup
 */
public class DanhSachHinhAnhTrungBayEntities implements Serializable {
    private String imageUrl;
    private String createDate;

    public DanhSachHinhAnhTrungBayEntities(String imageUrl, String createDate) {
        this.imageUrl = imageUrl;
        this.createDate = createDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreateDate() {
        return createDate;
    }
}
