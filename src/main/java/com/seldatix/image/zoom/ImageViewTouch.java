package com.seldatix.image.zoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Ảnh phóng to/thu nhỏ bằng cử chỉ: dùng ImageViewTouch của thư viện imagezoom.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context) {
		super(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
