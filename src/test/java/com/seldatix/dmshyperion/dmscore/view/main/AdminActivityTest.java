/*
 * Walks the warehouse admin thukho from the order list through an order's packages to one
 * package's products. Releasing the package is then checked by its dialog, the return to the
 * package list, and the STATUS stored in DELIVERY_PO.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.admin.ListOrderDriverAdmin;
import com.seldatix.dmshyperion.dmscore.view.admin.ListPOChangeAdmin;
import com.seldatix.dmshyperion.dmscore.view.admin.ListPOChangeDetailAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

/**
 * The warehouse admin (thukho): menu Kho with the order list.
 */
@RunWith(AppTestRunner.class)
public class AdminActivityTest {

    /** A checked package of an order is released to the driver. */
    @Test
    public void releasePackage() throws Exception {
        StubServer.start().load();
        AdminActivity admin = (AdminActivity) AppStart.loginAs("thukho", "123456");
        ListOrderDriverAdmin orders = Delivery.awaitScreen(admin, ListOrderDriverAdmin.class);
        // Only a tap on the order-code cell of the row opens the order's packages.
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8002").findViewById(R.id.tvDH).performClick();
        ListPOChangeAdmin packages = Delivery.awaitScreen(admin, ListPOChangeAdmin.class);
        // The products left to pack show in one table and the packages in another; both must be
        // loaded before a package is tapped.
        Delivery.awaitRow(packages, R.id.tbListPOChange, "Bánh quy bơ 200g");
        Delivery.awaitRow(packages, R.id.tbListPo, "PO000003").findViewById(R.id.tvPOCode).performClick();
        ListPOChangeDetailAdmin detail = Delivery.awaitScreen(admin, ListPOChangeDetailAdmin.class);
        Delivery.awaitRow(detail, R.id.tbListPoDetail, "Sữa chua ăn 100g");
        detail.getView().findViewById(R.id.btnSuccess).performClick();
        Delivery.awaitDialog("Đã xuất kho kiện hàng PO000003");
        Delivery.awaitScreen(admin, ListPOChangeAdmin.class);
        // After release the package's server status is 5.
        assertEquals("5", AppStart.query("SELECT STATUS FROM DELIVERY_PO WHERE PO_BARCODE = 'PO000003'"));
    }
}
