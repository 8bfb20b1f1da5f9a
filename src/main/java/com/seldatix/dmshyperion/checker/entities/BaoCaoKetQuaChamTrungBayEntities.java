/*
 * Holds a shop code, a checker id and four count values, all as text, with the same field list,
 * constructor and accessors as BaoCaoKetQuaAuditEntities. The two are unrelated types, so one
 * cannot be assigned or cast to the other even when their data matches, and converting between
 * them takes field-by-field calls.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class BaoCaoKetQuaChamTrungBayEntities implements Serializable {
    private String shopCode;
    private String checkerId;
    /**
     * The four counts are plain Strings with no relation enforced between them; numeric use
     * requires parsing by the caller.
     */
    private String cnt;
    private String cntDat;
    private String cntKhongDat;
    private String cntDongCua;

    /**
     * Positional String arguments, so a swapped pair compiles without any warning.
     */
    public BaoCaoKetQuaChamTrungBayEntities(String shopCode, String checkerId, String cnt, String cntDat, String cntKhongDat, String cntDongCua) {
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
