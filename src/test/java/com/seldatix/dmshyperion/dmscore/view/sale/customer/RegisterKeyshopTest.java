/*
 * Registers the customer Tạp hóa Minh Anh for a keyshop level through the visit screen, then
 * checks the stub server's database for the result. The test restores the server data, opens the
 * visit, picks the "Mức Vàng" row and saves. It then reads the level stored for customer 101 in
 * keyshop 2.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class RegisterKeyshopTest {
    /** The levels of the running keyshops; the customer registered for one is held by the server. */
    @Test
    public void registersTheCustomerForAKeyshopLevel() throws Exception {
        // Reloads the stub server's data first, so the final query reads what this save wrote and
        // not a state left by an earlier test.
        StubServer.start().load();
        QuickAccessView visit = SaleStart.visitMinhAnh();
        visit.getView().findViewById(R.id.btnRegisterKeyshop).performClick();
        RegisterKeyshop keyshop = SaleStart.shown(visit.getActivity(), RegisterKeyshop.class);
        awaitText(keyshop.getView(), "Mức Vàng");
        // inRow returns the choose icon only from the table row that shows "Mức Vàng", so the
        // other levels' icons are never tapped.
        SaleStart.inRow(keyshop.getView(), "Mức Vàng", R.id.ivChoose).performClick();
        keyshop.getView().findViewById(R.id.btnSave).performClick();
        SaleStart.awaitDialog("Đăng ký keyshop thành công");
        // Waits for the visit screen to be in front again, which happens only once the save has
        // finished.
        SaleStart.shown(visit.getActivity(), QuickAccessView.class);
        try (Connection c = StubServer.start().connect();
             ResultSet r = c.createStatement().executeQuery(
                     "SELECT KS_LEVEL_ID FROM CUSTOMER_KEYSHOP WHERE CUSTOMER_ID = 101 AND KS_ID = 2")) {
            r.next();
            // The saved row must hold level id 21.
            assertEquals(21, r.getInt(1));
        }
    }
}
