package com.seldatix.dmshyperion.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class)
public class GlobalUtilTest {
    /** Order quantities are typed as "cases/units" or plain units; convfact turns cases into units. */
    @Test
    public void orderQuantities() {
        GlobalUtil.QuantityInfo q = GlobalUtil.calQuantityFromOrderStr("2/5", 12);
        assertEquals(29, q.quantityTotal);
        assertEquals(2, q.quantityPackage);
        assertEquals(5, q.quantitySingle);
        assertEquals(7, GlobalUtil.calQuantityFromOrderStr("7", 12).quantityTotal);
        assertEquals(-1, GlobalUtil.calRealOrder("2x", 12));
        assertEquals(0, GlobalUtil.calRealOrder("", 12));
        assertFalse(GlobalUtil.isValidQuantity("1/2/3"));
        assertEquals("2/5", GlobalUtil.getTextQuantity("02/05"));
        assertEquals("2/5", GlobalUtil.formatNumberProductFlowConvfact(29, 12));
    }

    /** The route codes and the line choices line up day by day, "all" last. */
    @Test
    public void routeDays() {
        assertEquals(8, Constants.getArrayLineChoose().length);
        assertEquals("T2", DateUtils.getVisitPlan(Constants.getArrayLineChoose()[0]));
        assertEquals("CN", DateUtils.getVisitPlan(Constants.getArrayLineChoose()[6]));
        assertEquals("", DateUtils.getVisitPlan(Constants.getArrayLineChoose()[7]));
    }

    /** A visit far from the customer is refused only where the server asks for a distance check. */
    @Test
    public void visitDistanceRules() {
        GlobalInfo info = GlobalInfo.getInstance();
        info.setCheckDisVisitFirstInRoute(1, 1);
        info.setCheckDisVisitFirstOutRoute(0, 1);
        info.setCheckDisOrderSecondInRoute(1, 1);
        GlobalInfo.VistConfig config = info.getVisitConfig();
        assertFalse(config.isAllowVisit(true, 0, false, true));
        assertTrue(config.isAllowVisit(false, 0, false, true));
        assertTrue(config.isAllowVisit(true, 1, false, true));
        assertFalse(config.isAllowProcessAfterVisit(true, 0, true));
        // status 0 restores the default (check)
        info.setCheckDisVisitFirstOutRoute(0, 0);
        assertFalse(info.getVisitConfig().isAllowVisit(true, 1, false, true));
    }
}
