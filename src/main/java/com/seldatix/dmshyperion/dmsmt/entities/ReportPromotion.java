/*
 * Holds one row of a promotion report as nineteen String values, filled once through the
 * constructor and then read or replaced through paired getters and setters. No value is parsed,
 * checked or derived. Whatever text the caller passes, including null or empty, is kept as given
 * and handed back unchanged. Implementing Serializable lets a whole row be written out and
 * restored, which works because every field is a String.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

/**
 * There is no logic here, so any rule about the format or meaning of these values must be kept by
 * callers. Nothing in this class enforces one.
 */
public class ReportPromotion implements Serializable {
    /**
     * Fields are declared in the same order the constructor takes its arguments, which makes it
     * easier to check a caller's argument list against them.
     */
    private String HETHONG;
    private String SIEUTHI;
    private String TENCHUONGTRINH;
    private String NHANHANG;
    private String MASANPHAM;
    private String TENSAPHAM;
    private String PTGIAMGIA;
    private String MASANPHAMKM;
    private String TENSANPHAMKM;
    private String NGAYBDGH;
    private String NGAYBD;
    private String NGAYKT;
    private String TINHTRANG;
    private String PROID;
    private String XEMGHICHU;
    private String THEMGHICHU;
    private String XOAGHICHU;
    private String HINHTHUC;
    private String NGAYGHICHU;

    /**
     * All nineteen parameters are Strings, so the compiler cannot catch two arguments passed in
     * swapped positions. A call that lists NGAYBD and NGAYKT the wrong way round still compiles
     * and stores each in the other's field. Arguments are assigned one-to-one by position, with no
     * trimming or conversion.
     */
    public ReportPromotion(String HETHONG, String SIEUTHI, String TENCHUONGTRINH, String NHANHANG, String MASANPHAM, String TENSAPHAM,
                           String PTGIAMGIA, String MASANPHAMKM, String TENSANPHAMKM, String NGAYBDGH,
                           String NGAYBD, String NGAYKT, String TINHTRANG, String PROID, String XEMGHICHU, String THEMGHICHU,
                           String XOAGHICHU, String HINHTHUC, String NGAYGHICHU) {
        // Each assignment needs "this." because the parameters share the field names and shadow
        // them. A bare HETHONG = HETHONG would assign the parameter to itself and leave the field
        // null.
        this.HETHONG = HETHONG;
        this.SIEUTHI = SIEUTHI;
        this.TENCHUONGTRINH = TENCHUONGTRINH;
        this.NHANHANG = NHANHANG;
        this.MASANPHAM = MASANPHAM;
        this.TENSAPHAM = TENSAPHAM;
        this.PTGIAMGIA = PTGIAMGIA;
        this.MASANPHAMKM = MASANPHAMKM;
        this.TENSANPHAMKM = TENSANPHAMKM;
        this.NGAYBDGH = NGAYBDGH;
        this.NGAYBD = NGAYBD;
        this.NGAYKT = NGAYKT;
        this.TINHTRANG = TINHTRANG;
        this.PROID = PROID;
        this.XEMGHICHU = XEMGHICHU;
        this.THEMGHICHU = THEMGHICHU;
        this.XOAGHICHU = XOAGHICHU;
        this.HINHTHUC = HINHTHUC;
        this.NGAYGHICHU = NGAYGHICHU;
    }

    /**
     * The NGAYGHICHU getter and setter come first, while the field is declared last. Java ties no
     * behavior to member order, so moving them changes nothing.
     */
    public String getNGAYGHICHU() {
        return NGAYGHICHU;
    }

    /**
     * Setters replace the value outright with no validation, so a null passed here is exactly what
     * the matching getter returns later.
     */
    public void setNGAYGHICHU(String NGAYGHICHU) {
        this.NGAYGHICHU = NGAYGHICHU;
    }

    public String getHETHONG() {
        return HETHONG;
    }

    public void setHETHONG(String HETHONG) {
        this.HETHONG = HETHONG;
    }

    public String getSIEUTHI() {
        return SIEUTHI;
    }

    public void setSIEUTHI(String SIEUTHI) {
        this.SIEUTHI = SIEUTHI;
    }

    public String getTENCHUONGTRINH() {
        return TENCHUONGTRINH;
    }

    public void setTENCHUONGTRINH(String TENCHUONGTRINH) {
        this.TENCHUONGTRINH = TENCHUONGTRINH;
    }

    public String getNHANHANG() {
        return NHANHANG;
    }

    public void setNHANHANG(String NHANHANG) {
        this.NHANHANG = NHANHANG;
    }

    public String getMASANPHAM() {
        return MASANPHAM;
    }

    public void setMASANPHAM(String MASANPHAM) {
        this.MASANPHAM = MASANPHAM;
    }

    public String getTENSAPHAM() {
        return TENSAPHAM;
    }

    public void setTENSAPHAM(String TENSAPHAM) {
        this.TENSAPHAM = TENSAPHAM;
    }

    public String getPTGIAMGIA() {
        return PTGIAMGIA;
    }

    public void setPTGIAMGIA(String PTGIAMGIA) {
        this.PTGIAMGIA = PTGIAMGIA;
    }

    public String getMASANPHAMKM() {
        return MASANPHAMKM;
    }

    public void setMASANPHAMKM(String MASANPHAMKM) {
        this.MASANPHAMKM = MASANPHAMKM;
    }

    public String getTENSANPHAMKM() {
        return TENSANPHAMKM;
    }

    public void setTENSANPHAMKM(String TENSANPHAMKM) {
        this.TENSANPHAMKM = TENSANPHAMKM;
    }

    public String getNGAYBDGH() {
        return NGAYBDGH;
    }

    public void setNGAYBDGH(String NGAYBDGH) {
        this.NGAYBDGH = NGAYBDGH;
    }

    public String getNGAYBD() {
        return NGAYBD;
    }

    public void setNGAYBD(String NGAYBD) {
        this.NGAYBD = NGAYBD;
    }

    public String getNGAYKT() {
        return NGAYKT;
    }

    public void setNGAYKT(String NGAYKT) {
        this.NGAYKT = NGAYKT;
    }

    public String getTINHTRANG() {
        return TINHTRANG;
    }

    public void setTINHTRANG(String TINHTRANG) {
        this.TINHTRANG = TINHTRANG;
    }

    /**
     * PROID is held as a String like every other field, so any numeric comparison or ordering of
     * it is left to the caller.
     */
    public String getPROID() {
        return PROID;
    }

    public void setPROID(String PROID) {
        this.PROID = PROID;
    }

    public String getXEMGHICHU() {
        return XEMGHICHU;
    }

    public void setXEMGHICHU(String XEMGHICHU) {
        this.XEMGHICHU = XEMGHICHU;
    }

    public String getTHEMGHICHU() {
        return THEMGHICHU;
    }

    public void setTHEMGHICHU(String THEMGHICHU) {
        this.THEMGHICHU = THEMGHICHU;
    }

    public String getXOAGHICHU() {
        return XOAGHICHU;
    }

    public void setXOAGHICHU(String XOAGHICHU) {
        this.XOAGHICHU = XOAGHICHU;
    }

    public String getHINHTHUC() {
        return HINHTHUC;
    }

    public void setHINHTHUC(String HINHTHUC) {
        this.HINHTHUC = HINHTHUC;
    }
}
