/*
 * Hides the soft keyboard when the user touches any view that is not a text field. It works by
 * walking a view tree once and attaching a touch listener to each such view.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HidenKeyboard {

    /**
     * Chạm vào chỗ không phải ô nhập thì ẩn bàn phím.
     */
    public static void setupUI(View view, final Activity activity) {
        // Text fields are skipped, so touching them still opens the keyboard. For every other
        // view, this replaces any touch listener it already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursion reaches every descendant present now; views added later are covered
                // only if setupUI runs again.
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
