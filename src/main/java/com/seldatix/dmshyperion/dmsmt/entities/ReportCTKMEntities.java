/*
 * Holds one report row of fourteen text fields, set in a single constructor call and then read or
 * replaced one by one through getters and setters. Every value is stored as the String the caller
 * passed, with no parsing, trimming or cross-field check, so any interpretation of these values
 * happens outside this class.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ReportCTKMEntities implements Serializable {
    private String HETHONG;
    private String SIEUTHI;
    private String TENCHUONGTRINH;
    private String NHANHANG;
    private String MASANPHAM;
    private String TENSANPHAM;
    /**
     * Stored as a String like every other field; nothing here parses it or checks its range.
     */
    private String PTGIAMGIA;
    /**
     * MASANPHAMKM and TENSANPHAMKM repeat the MASANPHAM and TENSANPHAM names with a KM suffix but
     * are separate fields, filled from their own eighth and ninth constructor parameters.
     */
    private String MASANPHAMKM;
    private String TENSANPHAMKM;
    /**
     * NGAYBDGH, NGAYBD and NGAYKT are plain Strings; no order between them is checked here, and
     * whatever format the caller passes is kept.
     */
    private String NGAYBDGH;
    private String NGAYBD;
    private String NGAYKT;
    private String TINHTRANG;
    private String HINHTHUC;

    /**
     * Fourteen positional String parameters, so a transposed pair compiles silently. The adjacent
     * NGAYBDGH, NGAYBD and NGAYKT and the MASANPHAM/MASANPHAMKM pair are the easiest to swap.
     * Example: passing NGAYKT's value second-to-last of the three stores it in NGAYBD.
     */
    public ReportCTKMEntities(String HETHONG, String SIEUTHI, String TENCHUONGTRINH, String NHANHANG, String MASANPHAM, String TENSANPHAM, String PTGIAMGIA, String MASANPHAMKM, String TENSANPHAMKM, String NGAYBDGH, String NGAYBD, String NGAYKT, String TINHTRANG, String HINHTHUC) {
        this.HETHONG = HETHONG;
        this.SIEUTHI = SIEUTHI;
        this.TENCHUONGTRINH = TENCHUONGTRINH;
        this.NHANHANG = NHANHANG;
        this.MASANPHAM = MASANPHAM;
        this.TENSANPHAM = TENSANPHAM;
        this.PTGIAMGIA = PTGIAMGIA;
        this.MASANPHAMKM = MASANPHAMKM;
        this.TENSANPHAMKM = TENSANPHAMKM;
        this.NGAYBDGH = NGAYBDGH;
        this.NGAYBD = NGAYBD;
        this.NGAYKT = NGAYKT;
        this.TINHTRANG = TINHTRANG;
        this.HINHTHUC = HINHTHUC;
    }

    public String getHETHONG() {
        return HETHONG;
    }

    /**
     * Each setter overwrites one field with no check, so null or empty strings are accepted and
     * later returned unchanged by the matching getter.
     */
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

    public String getTENSANPHAM() {
        return TENSANPHAM;
    }

    public void setTENSANPHAM(String TENSANPHAM) {
        this.TENSANPHAM = TENSANPHAM;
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

    public String getHINHTHUC() {
        return HINHTHUC;
    }

    public void setHINHTHUC(String HINHTHUC) {
        this.HINHTHUC = HINHTHUC;
    }
}
