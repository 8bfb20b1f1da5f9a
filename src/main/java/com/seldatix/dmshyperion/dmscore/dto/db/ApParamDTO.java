/*
 * Holds one system parameter row in private fields behind plain getters and setters, with no logic
 * of its own. Every value is stored as a String whatever the parameter type, so a caller that
 * needs a number or a flag must convert it.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Tham so he thong (bang AP_PARAM): loai, ma, ten, gia tri va trang thai (1: dang dung).
 */
public class ApParamDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A primitive long, so it reads 0 until set and can never be null.
     */
    private long apParamId;
    private String apParamCode;
    private String apParamName;
    private String apParamType;
    /**
     * Raw text of the parameter. It is null until set, so callers must check before parsing.
     */
    private String value;
    private int status;

    public long getApParamId() {
        return apParamId;
    }

    public void setApParamId(long apParamId) {
        this.apParamId = apParamId;
    }

    public String getApParamCode() {
        return apParamCode;
    }

    public void setApParamCode(String apParamCode) {
        this.apParamCode = apParamCode;
    }

    public String getApParamName() {
        return apParamName;
    }

    public void setApParamName(String apParamName) {
        this.apParamName = apParamName;
    }

    public String getApParamType() {
        return apParamType;
    }

    public void setApParamType(String apParamType) {
        this.apParamType = apParamType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
