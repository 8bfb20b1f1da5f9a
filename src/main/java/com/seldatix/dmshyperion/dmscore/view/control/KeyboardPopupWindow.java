/*
 * Shows an in-app numeric keypad as a popup at the bottom of the screen and types its keys into
 * whichever EditText has focus in the window passed to show. The constructor builds a three-column
 * grid of twelve key buttons plus a hide button on its own row, and this class is the click
 * listener for every key. show must be called before keys do anything, because onClick finds the
 * focused view through the window that show stores; until then key presses are ignored. onClick
 * inserts whatever label the button currently shows, so relabelling the decimal key changes what
 * it types.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

import com.seldatix.dmshyperion.R;

/**
 * Ban phim so rieng cua ung dung (0-9, dau thap phan, xoa, an) hien o day man hinh; phim bam
 * duoc gui vao o nhap dang co focus cua cua so dang hien ban phim
 */
public class KeyboardPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Label of the delete key. onClick compares the pressed button's text with it to send a
	 * backspace instead of inserting text.
	 */
	private static final String KEY_DELETE = "\u232B";
	private final GridLayout keys;
	/**
	 * Kept so that updateDecimalPointChar can relabel the separator key; it is set in the
	 * constructor loop when the label is ",".
	 */
	private Button btDecimalPoint;
	private Window window;

	public KeyboardPopupWindow(Context context) {
		super(context);
		keys = new GridLayout(context);
		keys.setColumnCount(3);
		keys.setBackgroundResource(R.color.KEYBOARD_BG);
		// Twelve labels fill four rows of three, filled row by row.
		String[] labels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", ",", "0", KEY_DELETE };
		for (String label : labels) {
			Button bt = new Button(context);
			bt.setText(label);
			bt.setOnClickListener(this);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			// Weight 1 with width 0 makes the three columns share the popup width equally.
			params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
			params.width = 0;
			keys.addView(bt, params);
			if (",".equals(label)) {
				btDecimalPoint = bt;
			}
		}
		Button btHide = new Button(context);
		btHide.setText(R.string.TEXT_KEYBOARD_HIDE);
		btHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		// Spanning all three columns puts the hide button alone on a fifth, full-width row.
		params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 3, 1f);
		params.width = 0;
		keys.addView(btHide, params);
		setContentView(keys);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void updateDecimalPointChar(String dotChar) {
		btDecimalPoint.setText(dotChar);
	}

	public void show(Window window, View rootView, int height, int duration) {
		this.window = window;
		setHeight(height);
		// Slides the keys up from height pixels below their resting place over duration
		// milliseconds.
		TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
		anim.setDuration(duration);
		keys.startAnimation(anim);
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// With no window stored yet, or no EditText focused, the key press is dropped.
		View focus = window != null ? window.getCurrentFocus() : null;
		if (!(focus instanceof EditText)) {
			return;
		}
		String label = ((Button) v).getText().toString();
		if (KEY_DELETE.equals(label)) {
			// A down/up pair is sent so that the EditText handles it as one normal delete key
			// press.
			focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		} else {
			EditText ed = (EditText) focus;
			// Selection offsets are clamped to 0 and ordered with min and max, so a selection made
			// in either direction is replaced. For example, start 5 and end 2 replace characters 2
			// to 5 with the label.
			int start = Math.max(ed.getSelectionStart(), 0);
			int end = Math.max(ed.getSelectionEnd(), 0);
			ed.getText().replace(Math.min(start, end), Math.max(start, end), label);
		}
	}
}
