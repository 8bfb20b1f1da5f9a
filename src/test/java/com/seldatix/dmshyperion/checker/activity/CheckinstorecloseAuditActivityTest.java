/*
 * Drives the closed-store path of an audit visit: a store opened from the home list leads through
 * its closed-store button to a camera screen, and one photo records a CHECKER_IMAGE row and
 * finishes that screen with a customer entity in its result. The test then backs out through the
 * store to the home list and waits for row 1 to show its checked mark.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.at;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinstorecloseAuditActivityTest {

    @Test
    public void closedStorePhotoEndsTheStoresAudit() throws Exception {
        StubServer.start().load();
        CustomerMainActivity home = CheckerApp.start();
        StoreMainAuditActivity store = StoreMainAuditActivityTest.openStore(home, 1);
        at(10.7790, 106.7010);
        store.findViewById(R.id.store_main_btn_storeclosed).performClick();
        CheckinstorecloseAuditActivity closed = CheckerApp.nextUnderCamera(store);
        CheckerApp.takePhoto(closed);
        waitUntil(closed::isFinishing);
        assertEquals("38", query("SELECT DISPLAY_ID FROM CHECKER_IMAGE WHERE STAFF_ID = 701 AND CUSTOMER_ID = 102"));
        // This is polled, not asserted once: the test only needs some STUB_FILE row with a
        // positive size to appear at some point after the photo.
        waitUntil(() -> !"0".equals(query("SELECT COUNT(*) FROM STUB_FILE WHERE FILE_SIZE > 0")));
        // The result intent is read from the finished screen's shadow before returnTo is called.
        CustomerAuditByUserEntities customer = (CustomerAuditByUserEntities) shadowOf(closed).getResultIntent()
                .getSerializableExtra(StoreMainAuditActivity.CUSTOMER_ENTITY);
        assertEquals("2", customer.getCheckStatus());

        // Back closes the store; the home shows it checked
        CheckerApp.returnTo(store, closed);
        store.onBackPressed();
        assertTrue(store.isFinishing());
        CheckerApp.returnTo(home, store);
        waitUntil(() -> StoreMainAuditActivityTest.showsChecked(home, 1));
    }
}
