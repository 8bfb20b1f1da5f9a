package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.seldatix.dmshyperion.R;

/**
 * O nhap (co goi y) co nut xoa noi dung ben phai khi co chu. Cham vao nut xoa thi xoa noi dung.
 * Voi setIsHandleDefault(false) (vd: o chon ngay), cham vao phan con lai khong xu ly mac dinh va
 * onTouchEvent tra ve false khi nha tay de man hinh tu xu ly (mo popup chon ngay...).
 */
public class VNMEditTextClearable extends AutoCompleteTextView implements TextWatcher {
	private Drawable imgClear;
	private boolean isImageClearVisible = true;
	private boolean isHandleDefault = true;

	public VNMEditTextClearable(Context context) {
		super(context);
		init();
	}

	public VNMEditTextClearable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		imgClear = getContext().getResources().getDrawable(R.drawable.icon_clear_text);
		imgClear.setBounds(0, 0, imgClear.getIntrinsicWidth(), imgClear.getIntrinsicHeight());
		addTextChangedListener(this);
		updateImageClear();
	}

	public void setImageClearVisibile(boolean isVisible) {
		isImageClearVisible = isVisible;
		updateImageClear();
	}

	public void setIsHandleDefault(boolean isHandleDefault) {
		this.isHandleDefault = isHandleDefault;
	}

	private void updateImageClear() {
		Drawable[] d = getCompoundDrawables();
		boolean show = isImageClearVisible && isEnabled() && getText().length() > 0;
		setCompoundDrawables(d[0], d[1], show ? imgClear : null, d[3]);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (imgClear != null) {
			updateImageClear();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgClear.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			return true;
		}
		if (isHandleDefault) {
			return super.onTouchEvent(event);
		}
		return event.getAction() != MotionEvent.ACTION_UP;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateImageClear();
	}
}
