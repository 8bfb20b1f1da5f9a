/*
 * Walks a view tree recursively and puts a touch listener on every view that is not an EditText.
 * Touching any such view hides the soft keyboard. The listener returns false, so the view still
 * handles the touch as usual.
 */
package com.seldatix.dmshyperion.checker.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An ban phim khi cham vao vung ngoai o nhap
 */
public class HidenKeyboard {

	/**
	 * Call this after the layout is in place. Views added later get no listener unless setupUI
	 * runs on them again.
	 */
	public static void setupUI(View view, final Activity activity) {
		if (view == null) {
			return;
		}
		// Text fields are skipped so tapping into one does not close the keyboard. Note that
		// setOnTouchListener replaces any touch listener the view already had.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}

	private static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// When nothing has focus, there is no window token to hide the keyboard from, so nothing
		// is done.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
