package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * So thap phan dung de cong don va lam tron (khoi luong, chiet khau) ma khong bi sai so cua double.
 * setScale() lam tron 3 chu so le, nua len tren: 1.2345 thanh 1.235.
 */
public class BigDecimalRound implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int SCALE = 3;
    private final BigDecimal value;

    public BigDecimalRound(double value) {
        this.value = BigDecimal.valueOf(value);
    }

    /**
     * @param value so dang chuoi, vi du ket qua cua StringUtil.decimalFormatSymbols("#.###", x)
     */
    public BigDecimalRound(String value) {
        this.value = new BigDecimal(value);
    }

    private BigDecimalRound(BigDecimal value) {
        this.value = value;
    }

    public BigDecimalRound add(BigDecimal augend) {
        return new BigDecimalRound(value.add(augend));
    }

    public BigDecimalRound setScale() {
        return new BigDecimalRound(value.setScale(SCALE, RoundingMode.HALF_UP));
    }

    public double toDouble() {
        return value.doubleValue();
    }
}
