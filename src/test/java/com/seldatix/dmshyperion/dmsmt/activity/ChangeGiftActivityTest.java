package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
public class ChangeGiftActivityTest {
    /** A consumer with 120 points takes the cheapest gift they can (60 points): the server takes the points. */
    @Test
    public void changeGiftTakesThePointsOnTheServer() throws Exception {
        StubServer.start().load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeGiftActivity.class)
                .putExtra("Pid", 1).putExtra("DTDD", "0912345678");
        ChangeGiftActivity activity = Robolectric.buildActivity(ChangeGiftActivity.class, intent).setup().get();
        TextView gift = activity.findViewById(R.id.changegift_txt_gift);
        Jobs.await(() -> "Áo thun".contentEquals(gift.getText()));
        assertEquals("120.0", ((TextView) activity.findViewById(R.id.changegift_txt_point_accumulation)).getText().toString());

        ((EditText) activity.findViewById(R.id.changegift_edt_number)).setText("1");
        activity.findViewById(R.id.changegift_btn_save).performClick();
        Jobs.await(() -> {
            try {
                return "1".equals(Jobs.query("SELECT COUNT(*) FROM PES_GIFT_SENT WHERE PID = 1 AND PRODUCT_ID = 502"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Jobs.await(() -> {
            try {
                return "60.00".equals(Jobs.query("SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = 1"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
