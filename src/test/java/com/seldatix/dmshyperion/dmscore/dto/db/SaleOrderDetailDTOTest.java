package com.seldatix.dmshyperion.dmscore.dto.db;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SaleOrderDetailDTOTest {
    /** A line's amount is cases at the case price plus units at the unit price. */
    @Test
    public void amountIsCasesAndUnits() {
        SaleOrderDetailDTO line = new SaleOrderDetailDTO();
        line.quantityPackage = 2;
        line.packagePrice = 240000;
        line.quantityRetail = 5;
        line.price = 10000;
        assertEquals(530000, line.calculateAmountProduct(), 0);
    }
}
