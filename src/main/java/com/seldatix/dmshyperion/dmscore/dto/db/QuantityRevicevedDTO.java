/*
 * Tracks, for one promotion program and one kind of target, how much has been received so far
 * against its limits, counted as quantity, number of times and money. Only the received counters
 * leave the object. generateInsertPromotionMapDelta appends one INSERT for PROMOTION_MAP_DELTA to
 * a list the caller owns. proCode and the max and min fields are not sent. The rest of the class
 * is getters and setters.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;

import java.io.Serializable;

/**
 * So suat / so luong / so tien khuyen mai da nhan va gioi han cua mot chuong trinh theo doi tuong
 * (promotionCheck 2: nhan vien, 3: khach hang, con lai: NPP). promotionType 1: theo so luong, 2:
 * theo so suat, 3: theo so tien.
 */
public class QuantityRevicevedDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private long proId;
    private String proCode;
    /**
     * Selects whose counter this is. The same value goes out as PROMOTION_CHECK next to the
     * received figures, so rows for different target kinds of one program stay apart.
     */
    private int promotionCheck;
    private int promotionType;
    private int quantityReviceved;
    private int quantityRevicevedMax;
    private int quantityRevicevedMin;
    private int numReceived;
    private int numRevicevedMin;
    /**
     * A double, unlike the int counters, because it holds money rather than a count.
     */
    private double amountReceived;
    private double amountRevicevedMin;

    /**
     * Them vao listSql cau lenh cong so da nhan vao PROMOTION_MAP_DELTA
     */
    public void generateInsertPromotionMapDelta(JSONArray listSql) {
        // Every value in the pair list is a primitive, so nothing is dropped and each statement
        // carries all five columns, zeros included. For example, proId 7, promotionCheck 3,
        // quantity 0, num 1 and amount 0.0 send five params. The statement is appended, not
        // merged, so calling this twice queues two rows. A null listSql throws
        // NullPointerException. If generateSql catches an error, the partly built object is still
        // appended.
        listSql.put(AbstractTableDTO.generateSql(AbstractTableDTO.INSERT, "PROMOTION_MAP_DELTA",
                new Object[]{"PROMOTION_PROGRAM_ID", proId, "PROMOTION_CHECK", promotionCheck,
                        "QUANTITY_RECEIVED", quantityReviceved, "NUM_RECEIVED", numReceived,
                        "AMOUNT_RECEIVED", amountReceived}, null));
    }

    public long getProId() {
        return proId;
    }

    public void setProId(long proId) {
        this.proId = proId;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public int getPromotionCheck() {
        return promotionCheck;
    }

    public void setPromotionCheck(int promotionCheck) {
        this.promotionCheck = promotionCheck;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public int getQuantityReviceved() {
        return quantityReviceved;
    }

    public void setQuantityReviceved(int quantityReviceved) {
        this.quantityReviceved = quantityReviceved;
    }

    public int getQuantityRevicevedMax() {
        return quantityRevicevedMax;
    }

    public void setQuantityRevicevedMax(int quantityRevicevedMax) {
        this.quantityRevicevedMax = quantityRevicevedMax;
    }

    public int getQuantityRevicevedMin() {
        return quantityRevicevedMin;
    }

    public void setQuantityRevicevedMin(int quantityRevicevedMin) {
        this.quantityRevicevedMin = quantityRevicevedMin;
    }

    public int getNumReceived() {
        return numReceived;
    }

    public void setNumReceived(int numReceived) {
        this.numReceived = numReceived;
    }

    public int getNumRevicevedMin() {
        return numRevicevedMin;
    }

    public void setNumRevicevedMin(int numRevicevedMin) {
        this.numRevicevedMin = numRevicevedMin;
    }

    public double getAmountReceived() {
        return amountReceived;
    }

    public void setAmountReceived(double amountReceived) {
        this.amountReceived = amountReceived;
    }

    public double getAmountRevicevedMin() {
        return amountRevicevedMin;
    }

    public void setAmountRevicevedMin(double amountRevicevedMin) {
        this.amountRevicevedMin = amountRevicevedMin;
    }
}
