package com.seldatix.dmshyperion.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class, qualifiers = "vi")
public class StringUtilTest {
    /** Server cells come as text ("12.0", "1,234.5"); bad text reads as 0, not a crash. */
    @Test
    public void numbersFromServerText() {
        assertEquals(12, StringUtil.parseInt("12.0"));
        assertEquals(0, StringUtil.parseInt("abc"));
        assertEquals(0, StringUtil.parseLong(null));
        assertEquals(1234.5, StringUtil.parseDoubleClearNumberFormat("1,234.5"), 0);
        assertEquals(12, StringUtil.getQuantityEscapeSplash("1/2"));
    }

    /** Amounts show with thousands separators; promotion amounts round to whole dong, half up. */
    @Test
    public void numberFormats() {
        assertEquals("1,234,567", StringUtil.formatNumber(1234567L));
        assertEquals("1,234,567.5", StringUtil.formatNumber(1234567.5));
        assertEquals("1.01", StringUtil.decimalFormatSymbols("#.##", 1.005));
        assertEquals(1235.0, StringUtil.roundPromotion(1234.5), 0);
    }

    /** Dates typed as dd/MM/yyyy go to the server as yyyy-MM-dd; impossible dates are refused. */
    @Test
    public void datesTypedByTheUser() {
        assertEquals("2024-03-05", StringUtil.dateToString(StringUtil.stringToDate("05/03/2024", ""), "yyyy-MM-dd"));
        assertNull(StringUtil.stringToDate("31/02/2024", ""));
        assertEquals("", StringUtil.dateToString(null, "yyyy-MM-dd"));
    }

    /** Searches drop Vietnamese accents; the send md5 is the usual hex digest. */
    @Test
    public void textHelpers() {
        assertEquals("Duong Le Loi", StringUtil.getEngStringFromUnicodeString("Đường Lê Lợi"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.md5("123456"));
        assertEquals("Thứ 2", StringUtil.getString(com.seldatix.dmshyperion.R.string.TEXT_MONDAY));
    }
}
