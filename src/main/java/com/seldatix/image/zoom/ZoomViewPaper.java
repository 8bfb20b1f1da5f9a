/*
 * A ViewPager subclass with a nested page-change listener interface whose scroll offset is a
 * double. Only the constructor taking Context and AttributeSet is provided, which is the one
 * layout inflation uses.
 */
package com.seldatix.image.zoom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager chứa các ảnh ImageViewTouch.
 */
public class ZoomViewPaper extends ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, double positionOffset, int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	public ZoomViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
