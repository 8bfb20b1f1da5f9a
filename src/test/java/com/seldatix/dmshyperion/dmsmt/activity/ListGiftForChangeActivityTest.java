package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.Jobs;
import com.seldatix.dmshyperion.dmsmt.items.GiftItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ListGiftForChangeActivityTest {
    /** The gifts consumer 1's 120 points buy are listed; choosing one hands it back. */
    @Test
    public void listsTheAffordableGiftsAndReturnsTheChosenOne() throws Exception {
        StubServer.start().load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListGiftForChangeActivity.class).putExtra("customer_id", 1);
        ListGiftForChangeActivity activity = Robolectric.buildActivity(ListGiftForChangeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listgift_lv_changegift);
        Jobs.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GiftItem gift = (GiftItem) shadowOf(activity).getResultIntent().getSerializableExtra("gift_item");
        assertEquals("Bình giữ nhiệt", gift.getStr_gift_name());
        assertEquals(100.0, gift.getDou_point_to_product(), 0);
    }
}
