/*
 * Tests the display-check form opened from the home menu for a consumer looked up by phone number.
 * The cases are changing a gift for points, refusing a gift when no consumer is found, and an
 * earn-point order. setUp leaves every test with the form filled for phone 0912345678, and the
 * tests read point totals and USER_ID values from the PES tables.
 */
package com.seldatix.dmshyperion.checker.fragment;

import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;
import com.seldatix.dmshyperion.checker.activity.ChangeGiftActivity;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.checker.activity.EarnPointActivity;
import com.seldatix.dmshyperion.checker.activity.ListGiftForChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CheckDisplayFragmentTest {
    private CustomerMainActivity home;

    /** Home, menu "Kiểm tra trưng bày", the consumer found by phone. */
    @Before
    public void setUp() throws Exception {
        StubServer.start().load();
        home = CheckerApp.start();
        home.onOptionsItemSelected(new RoboMenuItem(2));
        waitUntil(() -> home.findViewById(R.id.checkdisplay_edt_phone_number) != null);
        EditText phone = home.findViewById(R.id.checkdisplay_edt_phone_number);
        phone.setText("0912345678");
        // Calls the focus listener directly with hasFocus false, because setText alone does not
        // fire it; the lookup counts as done once the address field has text.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        waitUntil(() -> ((EditText) home.findViewById(R.id.checkdisplay_edt_address)).getText().length() > 0);
    }

    @Test
    public void giftIsChangedForTheConsumersPoints() throws Exception {
        home.findViewById(R.id.checkdisplay_btn_change_gift).performClick();
        ChangeGiftActivity change = next(home);
        TextView gift = change.findViewById(R.id.changegift_txt_gift);
        waitUntil(() -> "Áo thun".equals(gift.getText().toString()));

        gift.performClick();
        ListGiftForChangeActivity gifts = next(change);
        ListView list = gifts.findViewById(R.id.listgift_lv_changegift);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 1 with id 1 and a null view, so the list's item listener must not need
        // the row view.
        list.performItemClick(null, 1, 1);
        CheckerApp.returnTo(change, gifts);
        // Read straight after returnTo with no wait, so the chosen gift must already be on the
        // change screen when it resumes.
        assertEquals("Bình giữ nhiệt", gift.getText().toString());

        ((EditText) change.findViewById(R.id.changegift_edt_number)).setText("1");
        change.findViewById(R.id.changegift_btn_save).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Success change gift!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Points and the sender are read only after the success message has shown.
        assertEquals("20.00", query("SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = 1"));
        assertEquals("701", query("SELECT USER_ID FROM PES_GIFT_SENT WHERE PID = 1"));
    }

    @Test
    public void unknownPhoneLeavesNoConsumerForAGift() throws Exception {
        EditText phone = home.findViewById(R.id.checkdisplay_edt_phone_number);
        phone.setText("0900000000");
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        // Waits for the address to empty, so the earlier consumer's data is gone before the gift
        // button is tried.
        waitUntil(() -> ((EditText) home.findViewById(R.id.checkdisplay_edt_address)).getText().length() == 0);

        home.findViewById(R.id.checkdisplay_btn_change_gift).performClick();
        // Checked with no wait: the click must refuse at once, starting no activity and showing
        // the toast instead.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("Nhap Thong Tin Khach Hang", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earnPointOrderNeedsAQuantityAndAddsPoints() throws Exception {
        home.findViewById(R.id.checkdisplay_btn_earn_point).performClick();
        EarnPointActivity earn = next(home);
        Spinner products = earn.findViewById(R.id.sellout_sp_choose_product);
        waitUntil(() -> products.getAdapter() != null);

        earn.findViewById(R.id.sellout_btn_save).performClick();
        // The save without a quantity is refused with a toast before any quantity is set.
        assertEquals("Nhap so luong!", ShadowToast.getTextOfLatestToast());
        ((EditText) earn.findViewById(R.id.sellout_edt_munber)).setText("2");
        earn.findViewById(R.id.sellout_btn_save).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Create success."));
        assertEquals("130.00", query("SELECT TOTAL_POINT FROM PES_CUSTOMER WHERE PID = 1"));
        assertEquals("701", query("SELECT USER_ID FROM PES_ORDER WHERE PID = 1"));
    }
}
