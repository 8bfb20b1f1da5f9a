/*
 * Holds one store record as eighteen String values, all set in a single constructor and each
 * reachable through its own getter and setter. Nothing is parsed: LAT, LNG, AMOUNT and the rest
 * keep whatever text was passed, so any conversion to numbers and any handling of null or empty
 * text falls to the reader. Serializable lets the record be written out and restored, since every
 * field is a String.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class StoreEntities implements Serializable {
    /**
     * Only the first eleven fields are declared here. NO_INLINE through IS_OR are declared further
     * down among the methods, which Java permits because a field's position in the class body does
     * not affect the constructor or accessors that use it.
     */
    private String CUSTOMER_ID;
    private String SHORT_CODE;
    private String CUSTOMER_NAME;
    private String CHANNEL_TYPE_CODE;
    private String ADDRESS;
    private String LAT;
    private String LNG;
    private String DISTRICT;
    private String DISTANCE_ORDER;
    private String AMOUNT;
    private String NUM_VISIT;

    /**
     * Takes eighteen Strings in a fixed order: the eleven fields declared above, then NO_INLINE,
     * NO_OUTLINE, NO_ORDER, MIN_NO_INLINE, MIN_NO_OUTLINE, MIN_NO_ORDER and IS_OR. Because every
     * type is the same, a caller that swaps LAT and LNG, or NO_ORDER and MIN_NO_ORDER, still
     * compiles and stores each value in the other's field.
     */
    public StoreEntities(String CUSTOMER_ID, String SHORT_CODE, String CUSTOMER_NAME, String CHANNEL_TYPE_CODE, String ADDRESS, String LAT, String LNG, String DISTRICT, String DISTANCE_ORDER, String AMOUNT, String NUM_VISIT,String NO_INLINE,String NO_OUTLINE,String NO_ORDER,String MIN_NO_INLINE,String MIN_NO_OUTLINE,String MIN_NO_ORDER, String IS_OR) {
        this.CUSTOMER_ID = CUSTOMER_ID;
        this.SHORT_CODE = SHORT_CODE;
        this.CUSTOMER_NAME = CUSTOMER_NAME;
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
        this.ADDRESS = ADDRESS;
        // LAT and LNG are stored as text, so no precision is lost or added here. Whatever digits
        // the caller supplied come back unchanged from the getters.
        this.LAT = LAT;
        this.LNG = LNG;
        this.DISTRICT = DISTRICT;
        this.DISTANCE_ORDER = DISTANCE_ORDER;
        this.AMOUNT = AMOUNT;
        this.NUM_VISIT = NUM_VISIT;
        this.NO_INLINE = NO_INLINE;
        this.NO_OUTLINE = NO_OUTLINE;
        this.NO_ORDER = NO_ORDER;
        this.MIN_NO_INLINE = MIN_NO_INLINE;
        this.MIN_NO_OUTLINE = MIN_NO_OUTLINE;
        this.MIN_NO_ORDER = MIN_NO_ORDER;
        this.IS_OR = IS_OR;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
    }

    public String getSHORT_CODE() {
        return SHORT_CODE;
    }

    public void setSHORT_CODE(String SHORT_CODE) {
        this.SHORT_CODE = SHORT_CODE;
    }

    public String getCUSTOMER_NAME() {
        return CUSTOMER_NAME;
    }

    public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
        this.CUSTOMER_NAME = CUSTOMER_NAME;
    }

    public String getCHANNEL_TYPE_CODE() {
        return CHANNEL_TYPE_CODE;
    }

    public void setCHANNEL_TYPE_CODE(String CHANNEL_TYPE_CODE) {
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getLAT() {
        return LAT;
    }

    public void setLAT(String LAT) {
        this.LAT = LAT;
    }

    public String getLNG() {
        return LNG;
    }

    public void setLNG(String LNG) {
        this.LNG = LNG;
    }

    public String getDISTRICT() {
        return DISTRICT;
    }

    public void setDISTRICT(String DISTRICT) {
        this.DISTRICT = DISTRICT;
    }

    public String getDISTANCE_ORDER() {
        return DISTANCE_ORDER;
    }

    public void setDISTANCE_ORDER(String DISTANCE_ORDER) {
        this.DISTANCE_ORDER = DISTANCE_ORDER;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getNUM_VISIT() {
        return NUM_VISIT;
    }

    public void setNUM_VISIT(String NUM_VISIT) {
        this.NUM_VISIT = NUM_VISIT;
    }

    /**
     * NO_INLINE is declared just above its accessors, while the remaining six later fields come
     * after some of the methods. Any of them can be moved without changing behavior.
     */
    private String NO_INLINE;

    public String getNO_INLINE() {
        return NO_INLINE;
    }

    public void setNO_INLINE(String NO_INLINE) {
        this.NO_INLINE = NO_INLINE;
    }

    public String getNO_OUTLINE() {
        return NO_OUTLINE;
    }

    public void setNO_OUTLINE(String NO_OUTLINE) {
        this.NO_OUTLINE = NO_OUTLINE;
    }

    public String getNO_ORDER() {
        return NO_ORDER;
    }

    public void setNO_ORDER(String NO_ORDER) {
        this.NO_ORDER = NO_ORDER;
    }

    public String getMIN_NO_INLINE() {
        return MIN_NO_INLINE;
    }

    public void setMIN_NO_INLINE(String MIN_NO_INLINE) {
        this.MIN_NO_INLINE = MIN_NO_INLINE;
    }

    public String getMIN_NO_OUTLINE() {
        return MIN_NO_OUTLINE;
    }

    public void setMIN_NO_OUTLINE(String MIN_NO_OUTLINE) {
        this.MIN_NO_OUTLINE = MIN_NO_OUTLINE;
    }

    public String getMIN_NO_ORDER() {
        return MIN_NO_ORDER;
    }

    public void setMIN_NO_ORDER(String MIN_NO_ORDER) {
        this.MIN_NO_ORDER = MIN_NO_ORDER;
    }

    /**
     * These three fields are already assigned by the constructor above. Using a field before its
     * declaration inside a constructor or method is legal Java, unlike in a field initializer.
     */
    private String NO_OUTLINE;
    private String NO_ORDER;
    private String MIN_NO_INLINE;

    public String getIS_OR() {
        return IS_OR;
    }

    public void setIS_OR(String IS_OR) {
        this.IS_OR = IS_OR;
    }

    /**
     * The last three fields complete the eighteen that the constructor fills. Adding another field
     * means adding a parameter and an assignment there too, or the new field stays null.
     */
    private String MIN_NO_OUTLINE;
    private String MIN_NO_ORDER;
    private String IS_OR;



}
