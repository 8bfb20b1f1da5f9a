package com.seldatix.dmshyperion.dmscore.view.main;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The reward report from the supervisor's menu (Báo cáo, Báo cáo thưởng): the month's programmes
 * and, for each sales person under him, plan, result and percent.
 */
@RunWith(AppTestRunner.class)
public class ReportRewardFragmentTest {

    @Test
    public void rewardsOfTheMonth() throws Exception {
        RoleActivity gs = (RoleActivity) AppStart.loginAs("gsnpp", "123456");
        Delivery.tapMenu(gs, 3, 2);
        ReportRewardFragment report = Delivery.awaitScreen(gs, ReportRewardFragment.class);
        Delivery.awaitText(report, "Thưởng doanh số");
        Delivery.awaitRow(report, R.id.tbEmployee, "NVBH02");
        Delivery.awaitRow(report, R.id.tbProtitle1, "104.0");
    }
}
