/*
 * Loads the stub server's data, opens the report from home menu item 5 and waits for its list to
 * get an adapter. It then checks the row count and the first five cells of the second data row.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.row;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class BaoCaoKetQuaChamTrungBayActivityTest {

    @Test
    public void reportCountsTheCheckersResultsByNpp() throws Exception {
        StubServer.start().load();
        BaoCaoKetQuaChamTrungBayActivity report = CheckerApp.menu(CheckerApp.start(), 5);
        ListView rows = report.findViewById(R.id.lvListStore);
        waitUntil(() -> rows.getAdapter() != null);
        // The adapter count includes the list's header, while row() indexes the wrapped adapter,
        // so index 1 is the second data row.
        assertEquals(2 + 1, rows.getAdapter().getCount());
        ViewGroup npp2 = (ViewGroup) row(rows, 1);
        String[] cells = new String[5];
        for (int i = 0; i < 5; i++) {
            cells[i] = ((TextView) npp2.getChildAt(i)).getText().toString();
        }
        assertEquals("NPP002,1,1,0,0", String.join(",", cells));
    }
}
