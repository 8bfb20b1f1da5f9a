package com.seldatix.dmshyperion.dmscore.dto;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigDecimal;

@RunWith(AppTestRunner.class)
public class BigDecimalRoundTest {
    /** Order weights add up without double drift and round half up to 3 decimals. */
    @Test
    public void weightTotalRoundsToThreeDecimals() {
        assertEquals(0.3, new BigDecimalRound("0.1").add(new BigDecimal("0.2")).setScale().toDouble(), 0);
        assertEquals(1.235, new BigDecimalRound(1.2345).setScale().toDouble(), 0);
    }
}
