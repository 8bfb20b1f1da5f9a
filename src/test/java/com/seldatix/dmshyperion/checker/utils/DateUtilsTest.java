package com.seldatix.dmshyperion.checker.utils;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(AppTestRunner.class)
public class DateUtilsTest {
    /**
     * A quarter runs from the 1st of its first month to the last day of its third: 15 May is in April to June, and
     * the quarter before it starts on 1 January (the dmscore and dmsmt copies count the same).
     */
    @Test
    public void quarterBounds() {
        Date midMay = new GregorianCalendar(2024, Calendar.MAY, 15).getTime();
        assertEquals("01/04/2024", DateUtils.getFirstDateOfQuarter("dd/MM/yyyy", midMay, 0));
        assertEquals("30/06/2024", DateUtils.getLastDateOfQuarter("dd/MM/yyyy", midMay));
        assertEquals("01/01/2024", DateUtils.getFirstDateOfQuarter("dd/MM/yyyy", midMay, -1));
        assertEquals("01/01/2024", com.seldatix.dmshyperion.dmscore.util.DateUtils.getFirstDateOfQuarter("dd/MM/yyyy", midMay, -1));
        assertEquals("01/01/2024", com.seldatix.dmshyperion.dmsmt.utils.DateUtils.getFirstDateOfQuarter("dd/MM/yyyy", midMay, -1));
    }
}
