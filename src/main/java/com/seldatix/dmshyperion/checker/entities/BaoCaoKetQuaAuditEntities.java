/*
 * Carries six text values for one shop and checker: shopCode, checkerId and four count fields.
 * They are set through one six-argument constructor and then read or replaced through getters and
 * setters that pass values through unchanged.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class BaoCaoKetQuaAuditEntities implements Serializable {
    private String shopCode;
    private String checkerId;
    /**
     * The counts are Strings, so summing or comparing them numerically needs parsing; nothing ties
     * cnt to the other three counts.
     */
    private String cnt;
    private String cntDat;
    private String cntKhongDat;
    private String cntDongCua;

    /**
     * All six parameters are String, so argument order at the call site must match this list
     * exactly, because a swap still compiles.
     */
    public BaoCaoKetQuaAuditEntities(String shopCode, String checkerId, String cnt, String cntDat, String cntKhongDat, String cntDongCua) {
        this.shopCode = shopCode;
        this.checkerId = checkerId;
        this.cnt = cnt;
        this.cntDat = cntDat;
        this.cntKhongDat = cntKhongDat;
        this.cntDongCua = cntDongCua;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getCheckerId() {
        return checkerId;
    }

    public void setCheckerId(String checkerId) {
        this.checkerId = checkerId;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getCntDat() {
        return cntDat;
    }

    public void setCntDat(String cntDat) {
        this.cntDat = cntDat;
    }

    public String getCntKhongDat() {
        return cntKhongDat;
    }

    public void setCntKhongDat(String cntKhongDat) {
        this.cntKhongDat = cntKhongDat;
    }

    public String getCntDongCua() {
        return cntDongCua;
    }

    public void setCntDongCua(String cntDongCua) {
        this.cntDongCua = cntDongCua;
    }
}
