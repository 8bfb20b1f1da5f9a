/*
 * Pairs a stored image's short URL with its full URL. Only the full URL has a getter.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * Duong dan hinh da luu tren server
 */
public class UrlEntities implements Serializable {
    private String url;
    private String fullUrl;

    public UrlEntities(String url, String fullUrl) {
        this.url = url;
        this.fullUrl = fullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
