/*
 * Pairs a shop code and a checker id with three count values, all held as text, set by one
 * five-argument constructor and exposed through pass-through getters and setters. Unlike
 * BaoCaoKetQuaAuditEntities it has no cnt field, only the three separately named counts.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class BaoCaoTrungBayTheoNPPEntities implements Serializable {
    private String shopCode;
    private String checkerId;
    /**
     * The counts are Strings, so a total across all three needs each one parsed first.
     */
    private String cntTrucTiep;
    private String cntAudit;
    private String cntChamBu;

    /**
     * Argument order must follow this list exactly, since every parameter is a String.
     */
    public BaoCaoTrungBayTheoNPPEntities(String shopCode, String checkerId, String cntTrucTiep, String cntAudit, String cntChamBu) {
        this.shopCode = shopCode;
        this.checkerId = checkerId;
        this.cntTrucTiep = cntTrucTiep;
        this.cntAudit = cntAudit;
        this.cntChamBu = cntChamBu;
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

    public String getCntTrucTiep() {
        return cntTrucTiep;
    }

    public void setCntTrucTiep(String cntTrucTiep) {
        this.cntTrucTiep = cntTrucTiep;
    }

    public String getCntAudit() {
        return cntAudit;
    }

    public void setCntAudit(String cntAudit) {
        this.cntAudit = cntAudit;
    }

    public String getCntChamBu() {
        return cntChamBu;
    }

    public void setCntChamBu(String cntChamBu) {
        this.cntChamBu = cntChamBu;
    }
}
