package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.Jobs;
import com.seldatix.dmshyperion.dmsmt.activity.ChangeGiftActivity;
import com.seldatix.dmshyperion.dmsmt.activity.EarnPointActivity;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class)
public class SaleOrderFragmentTest {
    /** A new consumer is created on the server and goes on to earn points. */
    @Test
    public void newConsumerIsCreated() throws Exception {
        StubServer.start().load();
        MainActivity main = Jobs.start("1", "10", "nvbh", "NVBH");
        Jobs.rows(main.findViewById(R.id.lvListStore));
        Jobs.menu(main, 5);
        ((EditText) main.findViewById(R.id.sellout_edt_phone_number)).setText("0977000111");
        ((EditText) main.findViewById(R.id.sellout_edt_customer_name)).setText("Phạm Thị Mai");
        ((EditText) main.findViewById(R.id.sellout_edt_address)).setText("3 Nguyễn Trãi, Quận 5");
        main.findViewById(R.id.sellout_imgbtn_save).performClick();
        Jobs.await(() -> "Create Success.".equals(Jobs.lastDialogText()));
        assertEquals("Mai", Jobs.query("SELECT LAST_NAME FROM PES_CUSTOMER WHERE PHONE = '0977000111'"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EarnPointActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Jobs.query("SELECT PID FROM PES_CUSTOMER WHERE PHONE = '0977000111'"), String.valueOf(next.getIntExtra("Pid", 0)));
    }

    /** A known consumer is found by phone and goes on to change a gift. */
    @Test
    public void knownConsumerIsFoundForAGift() throws Exception {
        StubServer.start().load();
        MainActivity main = Jobs.start("1", "10", "nvbh", "NVBH");
        Jobs.rows(main.findViewById(R.id.lvListStore));
        Jobs.menu(main, 6);
        EditText phone = main.findViewById(R.id.checkdisplay_edt_phone_number);
        phone.requestFocus();
        phone.setText("0912345678");
        main.findViewById(R.id.checkdisplay_edt_email).requestFocus();
        EditText name = main.findViewById(R.id.checkdisplay_edt_customer_name);
        Jobs.await(() -> name.getText().length() > 0);
        assertEquals("Nguyễn ThịLan", name.getText().toString());

        main.findViewById(R.id.checkdisplay_btn_change_gift).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeGiftActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Pid", 0));
    }
}
