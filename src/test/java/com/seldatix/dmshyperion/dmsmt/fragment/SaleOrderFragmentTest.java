/*
 * Walks the consumer point screens against the stub server. To earn points, the rep saves a new
 * consumer from menu item 5, confirms the success dialog, and in EarnPointActivity saves a
 * purchase once a quantity is given. To change a gift, menu item 6 looks up a consumer when focus
 * leaves the phone field, then ChangeGiftActivity takes a gift picked in ListGiftForChangeActivity
 * and saves it. Each server write is confirmed by polling the database through the is helper.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.ChangeGiftActivity;
import com.seldatix.dmshyperion.dmsmt.activity.EarnPointActivity;
import com.seldatix.dmshyperion.dmsmt.activity.ListGiftForChangeActivity;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class SaleOrderFragmentTest {
    /**
     * Compares the text result of sql with value and rethrows checked exceptions unchecked, so the
     * helper can run inside await lambdas that poll until the server's writes arrive.
     */
    private static boolean is(String value, String sql) {
        try {
            return value.equals(AppStart.query(sql));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** "Tích điểm": a new consumer is created on the server, then buys 2 of a product (a quantity is needed) and earns its points. */
    @Test
    public void newConsumerEarnsPoints() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 5);
        ((EditText) main.findViewById(R.id.sellout_edt_phone_number)).setText("0977000111");
        ((EditText) main.findViewById(R.id.sellout_edt_customer_name)).setText("Phạm Thị Mai");
        ((EditText) main.findViewById(R.id.sellout_edt_address)).setText("3 Nguyễn Trãi, Quận 5");
        // Saving creates the consumer on the server; the test then waits for the success dialog
        // text.
        main.findViewById(R.id.sellout_imgbtn_save).performClick();
        StoreVisitStart.await(() -> "Create Success.".equals(StoreVisitStart.lastDialogText()));
        // The row is matched on the phone and on the last word of the entered name, which is what
        // LAST_NAME holds.
        String pid = AppStart.query("SELECT PID FROM PES_CUSTOMER WHERE PHONE = '0977000111' AND LAST_NAME = 'Mai'");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button, which leads on to
        // EarnPointActivity.
        shadowOf(Looper.getMainLooper()).idle();

        EarnPointActivity earn = StoreVisitStart.next(main, EarnPointActivity.class);
        Spinner products = earn.findViewById(R.id.sellout_sp_choose_product);
        // Saving is tried only once the product spinner has its three entries.
        StoreVisitStart.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
        earn.findViewById(R.id.sellout_btn_save).performClick();
        // A save without a quantity is refused with this toast.
        assertEquals("Nhap so luong!", ShadowToast.getTextOfLatestToast());
        ((EditText) earn.findViewById(R.id.sellout_edt_munber)).setText("2");
        earn.findViewById(R.id.sellout_btn_save).performClick();
        // The test waits for one order row for the new PID with product 701 and quantity 2.
        StoreVisitStart.await(() -> is("1", "SELECT COUNT(*) FROM PES_ORDER WHERE PID = " + pid + " AND ID_PRODUCT = 701 AND QUANTITY = 2"));
        // The point total is compared as text with two decimals and must reach 10.00 after this
        // purchase.
        StoreVisitStart.await(() -> is("10.00", "SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = " + pid));
    }

    /** "Đổi quà": a consumer found by phone (120 points) changes them for a gift chosen from those they can buy. */
    @Test
    public void knownConsumerChangesAGift() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 6);
        EditText phone = main.findViewById(R.id.checkdisplay_edt_phone_number);
        // Focus goes to the phone field, is then moved to the email field, and the test waits for
        // the name; leaving the phone field is what the lookup follows.
        phone.requestFocus();
        phone.setText("0912345678");
        main.findViewById(R.id.checkdisplay_edt_email).requestFocus();
        EditText name = main.findViewById(R.id.checkdisplay_edt_customer_name);
        // A non-empty name shows that the consumer was found.
        StoreVisitStart.await(() -> name.getText().length() > 0);
        main.findViewById(R.id.checkdisplay_btn_change_gift).performClick();

        ChangeGiftActivity change = StoreVisitStart.next(main, ChangeGiftActivity.class);
        TextView gift = change.findViewById(R.id.changegift_txt_gift);
        // The change screen first shows one gift; the test waits for it before opening the list.
        StoreVisitStart.await(() -> "Áo thun".contentEquals(gift.getText()));
        gift.performClick();
        ListGiftForChangeActivity gifts = StoreVisitStart.next(change, ListGiftForChangeActivity.class);
        ListView list = gifts.findViewById(R.id.listgift_lv_changegift);
        // The list holds two gifts, and position 1 picks the second.
        StoreVisitStart.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // Passes the list activity's result code and intent into the change screen's
        // onActivityResult, since the two activities are driven separately here.
        shadowOf(change).receiveResult(gifts.getIntent(), shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        // The picked gift replaces the one shown first.
        assertEquals("Bình giữ nhiệt", gift.getText().toString());
        ((EditText) change.findViewById(R.id.changegift_edt_number)).setText("1");
        change.findViewById(R.id.changegift_btn_save).performClick();
        StoreVisitStart.await(() -> is("1", "SELECT COUNT(*) FROM PES_GIFT_SENT WHERE PID = 1 AND USER_ID = 1"));
        // The consumer had 120 points and has 20.00 after the change, so the single gift cost 100
        // points.
        StoreVisitStart.await(() -> is("20.00", "SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = 1"));
    }

    /** "Đổi quà": after a known consumer, a phone with no consumer leaves none chosen, so no gift is changed for the first. */
    @Test
    public void unknownPhoneAfterAKnownOneChoosesNoConsumer() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 6);
        EditText phone = main.findViewById(R.id.checkdisplay_edt_phone_number);
        EditText name = main.findViewById(R.id.checkdisplay_edt_customer_name);
        phone.requestFocus();
        phone.setText("0912345678");
        main.findViewById(R.id.checkdisplay_edt_email).requestFocus();
        StoreVisitStart.await(() -> name.getText().length() > 0);
        phone.requestFocus();
        // A phone with no consumer is looked up the same way, by moving focus away.
        phone.setText("0900000000");
        main.findViewById(R.id.checkdisplay_edt_email).requestFocus();
        // The cleared name shows that the earlier consumer is no longer chosen.
        StoreVisitStart.await(() -> name.getText().length() == 0);

        main.findViewById(R.id.checkdisplay_btn_change_gift).performClick();
        // With no consumer chosen, the click ends in this toast.
        assertEquals("Nhap Thong Tin Khach Hang", ShadowToast.getTextOfLatestToast());
    }
}
