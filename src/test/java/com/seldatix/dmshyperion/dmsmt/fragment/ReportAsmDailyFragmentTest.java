package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportAsmDailyFragmentTest {
    /** The manager's daily report lists today's visits in all NPPs of his area. */
    @Test
    public void managerSeesTheVisitsOfHisArea() throws Exception {
        StubServer.start().load();
        StoreVisitStart.visited(6, 105);
        MainActivity main = StoreVisitStart.start("3", "3", "tbhv", "ASM");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 1);
        ListView report = main.findViewById(R.id.lvReport);
        // Today's visits of both NPPs, the one in NPP002 (KH005) among them.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE VISIT_DATE = CURRENT_DATE"), String.valueOf(StoreVisitStart.rows(report)));
        StoreVisitStart.row(report, "KH005");
    }
}
