/*
 * Works the order screen of a KH003 visit: adding a product line, saving the order after a
 * confirmation dialog, and filling the product field from a barcode scan result. Each test waits
 * for the product adapter to hold its 4 products before touching the field, so choosing or
 * scanning has a loaded list to match against. The saved order is checked on the server through
 * MT_ORDER and MT_ORDER_DETAIL.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class OrderListVersion2ActivityTest {
    /** During the visit the rep orders 5 of a product and saves the order: the server holds it, saved. */
    @Test
    public void orderIsSaved() throws Exception {
        StubServer.start().load();
        StoreMainActivity store = StoreVisitStart.checkedInAtKH003();
        store.findViewById(R.id.llOrder).performClick();
        OrderListVersion2Activity order = StoreVisitStart.next(store, OrderListVersion2Activity.class);
        AutoCompleteTextView product = order.findViewById(R.id.actvProduct);
        StoreVisitStart.await(() -> product.getAdapter() != null && product.getAdapter().getCount() == 4);
        // The detail query below expects the first product to be PRODUCT_ID 1001.
        StoreVisitStart.choose(product, 0);
        ((EditText) order.findViewById(R.id.etAddQuantity)).setText("5");
        order.findViewById(R.id.btnAdd).performClick();
        // Adding a line already puts the order and its detail on the server before Save is
        // pressed; the quantity is polled until it reads 5.
        StoreVisitStart.await(() -> {
            try {
                return "5".equals(AppStart.query("SELECT d.QUANTITY FROM MT_ORDER o JOIN MT_ORDER_DETAIL d ON d.ORDER_ID = o.ORDER_ID"
                        + " WHERE o.CUSTOMER_ID = 103 AND d.PRODUCT_ID = 1001"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        order.findViewById(R.id.btnSaveOrder).performClick();
        StoreVisitStart.await(() -> "Bạn có đồng ý lưu đơn hàng?".equals(StoreVisitStart.lastDialogText()));
        ((AlertDialog) StoreVisitStart.dialogWithText()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoreVisitStart.await(() -> "Lưu đơn hàng thành công".equals(ShadowToast.getTextOfLatestToast()));
        // STATUS 1 is the value the confirmed save leaves on the order.
        assertEquals("1", AppStart.query("SELECT STATUS FROM MT_ORDER WHERE CUSTOMER_ID = 103"));
    }

    /** The rep scans a product's barcode: the product field shows that product. */
    @Test
    public void scannedProductIsFilledIn() throws Exception {
        StubServer.start().load();
        StoreMainActivity store = StoreVisitStart.checkedInAtKH003();
        store.findViewById(R.id.llOrder).performClick();
        OrderListVersion2Activity order = StoreVisitStart.next(store, OrderListVersion2Activity.class);
        AutoCompleteTextView product = order.findViewById(R.id.actvProduct);
        StoreVisitStart.await(() -> product.getAdapter() != null && product.getAdapter().getCount() == 4);
        // The scanner is started for a result; its intent is taken from the shadow and answered
        // directly with SCAN_RESULT, so no scanner app runs.
        order.findViewById(R.id.sellout_btn_barcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(order).getNextStartedActivityForResult();
        shadowOf(order).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SP003"));
        // Code SP003 is expected to resolve to the product named "Nước cam 330ml" shown in the
        // field.
        StoreVisitStart.await(() -> "Nước cam 330ml".equals(product.getText().toString()));
    }
}
