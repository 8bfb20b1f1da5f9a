/*
 * Inflates each of five checker layouts without a parent, measures it at exactly 720×1280 px and
 * lays it out. It then walks every view that is not GONE and fails on the first one with zero
 * width, naming the layout's resource entry name.
 */
package com.seldatix.dmshyperion.checker;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At xhdpi one dp is two px, so the 360 dp wide screen is 720 px, the width that each layout is
 * measured at.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckerLayoutsTest {

    /** On a phone 720 px wide every control of the screens' rows shows, none is 0 px wide. */
    @Test
    public void everyControlHasAWidthOnA720pxPhone() {
        Context context = RuntimeEnvironment.getApplication();
        for (int layout : new int[]{R.layout.store_main_audit, R.layout.checker_display_list_confirm, R.layout.checker_display_camera,
                R.layout.checker_activity_change_gift, R.layout.checker_activity_sell_out}) {
            View root = LayoutInflater.from(context).inflate(layout, null);
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            assertWidths(context.getResources().getResourceEntryName(layout), root);
        }
    }

    private static void assertWidths(String layout, View view) {
        // GONE views take no space by design, so their subtrees are skipped; INVISIBLE views still
        // hold space and are checked.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        assertTrue(layout + ": " + view + " is 0 px wide", view.getWidth() > 0);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertWidths(layout, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
