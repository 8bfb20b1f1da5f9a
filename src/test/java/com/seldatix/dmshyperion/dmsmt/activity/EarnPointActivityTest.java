package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.Jobs;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class)
public class EarnPointActivityTest {
    /** Selling 2 of the first product to consumer 2 (40 points) records the order and adds 2 x 5 points. */
    @Test
    public void orderEarnsPointsOnTheServer() throws Exception {
        StubServer.start().load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarnPointActivity.class).putExtra("Pid", 2);
        EarnPointActivity activity = Robolectric.buildActivity(EarnPointActivity.class, intent).setup().get();
        Spinner products = activity.findViewById(R.id.sellout_sp_choose_product);
        Jobs.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);

        ((EditText) activity.findViewById(R.id.sellout_edt_munber)).setText("2");
        activity.findViewById(R.id.sellout_btn_save).performClick();
        Jobs.await(() -> {
            try {
                return "1".equals(Jobs.query("SELECT COUNT(*) FROM PES_ORDER WHERE PID = 2 AND ID_PRODUCT = 701 AND QUANTITY = 2"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Jobs.await(() -> {
            try {
                return "50.00".equals(Jobs.query("SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = 2"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** No quantity: nothing is sent. */
    @Test
    public void emptyQuantityIsRefused() throws Exception {
        StubServer.start().load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarnPointActivity.class).putExtra("Pid", 2);
        EarnPointActivity activity = Robolectric.buildActivity(EarnPointActivity.class, intent).setup().get();
        Spinner products = activity.findViewById(R.id.sellout_sp_choose_product);
        Jobs.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.sellout_edt_munber)).setText("");
        activity.findViewById(R.id.sellout_btn_save).performClick();
        Jobs.await(() -> true);
        assertEquals("Nhap so luong!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("0", Jobs.query("SELECT COUNT(*) FROM PES_ORDER"));
    }
}
