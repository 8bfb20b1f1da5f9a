/*
 * Drives the stock-count screen of a checked-in visit at KH003 through its widgets, then checks
 * the outcome in the server database through AppStart.query. Each test starts and loads the
 * server, opens the store screen, then opens the count screen from its llReward entry. The product
 * list and the stock states arrive as separate answers, so the first test waits for both before
 * choosing a product.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CheckStockListVersion2ActivityTest {
    /** During the visit the rep counts a product: 0 of a normal product is refused, 12 is recorded. */
    @Test
    public void countIsRecorded() throws Exception {
        StubServer.start().load();
        StoreMainActivity store = StoreVisitStart.checkedInAtKH003();
        store.findViewById(R.id.llReward).performClick();
        CheckStockListVersion2Activity stock = StoreVisitStart.next(store, CheckStockListVersion2Activity.class);
        AutoCompleteTextView product = stock.findViewById(R.id.actvProduct);
        // Four is the size of the product list the loaded server returns; choosing before the
        // adapter is filled would have nothing to pick from.
        StoreVisitStart.await(() -> product.getAdapter() != null && product.getAdapter().getCount() == 4);
        StoreVisitStart.await(AppStart::answered); // the stock states come with another answer
        StoreVisitStart.choose(product, 0);

        EditText quantity = stock.findViewById(R.id.etAddQuantity);
        quantity.setText("0");
        stock.findViewById(R.id.btnAdd).performClick();
        // The leading space is part of the dialog text and the comparison is exact, so without it
        // the text would never match.
        StoreVisitStart.await(() -> " Số lượng kiểm tồn phải lớn hơn 0".equals(StoreVisitStart.lastDialogText()));

        quantity.setText("12");
        stock.findViewById(R.id.btnAdd).performClick();
        // The row appears only after the server answers, so the query is repeated inside the wait;
        // AppStart.query throws checked exceptions, which a lambda here can't, hence the unchecked
        // wrap.
        StoreVisitStart.await(() -> {
            try {
                return "12".equals(AppStart.query("SELECT SUM(QUANTITY) FROM MT_STOCK WHERE CUSTOMER_ID = 103 AND PRODUCT_ID = 1001 AND CHECK_DATE = CURRENT_DATE"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Mã hàng bình thường", AppStart.query("SELECT STATE FROM MT_STOCK WHERE CUSTOMER_ID = 103"));
    }

    /** Saving the loaded list tells the rep it was saved. */
    @Test
    public void saveIsConfirmed() throws Exception {
        StubServer.start().load();
        StoreMainActivity store = StoreVisitStart.checkedInAtKH003();
        store.findViewById(R.id.llReward).performClick();
        CheckStockListVersion2Activity stock = StoreVisitStart.next(store, CheckStockListVersion2Activity.class);
        // Waiting for the list rows makes sure there is a loaded list to save before the button is
        // pressed.
        StoreVisitStart.rows(stock.findViewById(R.id.lvCheckStock));
        stock.findViewById(R.id.btnSave).performClick();
        StoreVisitStart.await(() -> "Lưu thành công".equals(ShadowToast.getTextOfLatestToast()));
    }
}
