/*
 * Serves one zoomable image page for each URL in a list. instantiateItem creates the page, starts
 * loading its image and returns the view itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes that same object.
 */
package com.seldatix.universalimageloader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.image.zoom.ImageViewTouch;

import java.util.List;

/**
 * Mỗi trang là một ảnh phóng to được (ImageViewTouch) tải từ url.
 */
public class ImagePagerAdapter extends PagerAdapter {
	protected Context          mContext;
	protected List<String>     mImageUrls;
	private OnPagerListener    pagerListener;
	private View.OnTouchListener touchListener;

	public ImagePagerAdapter(Context context, OnPagerListener listener, List<String> imageUrls) {
		super();
		this.mContext = context;
		this.pagerListener = listener;
		this.mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mImageUrls != null ? mImageUrls.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewTouch imageView = new ImageViewTouch(mContext);
		// The touch listener is read when a page is created, so setOntouchListener affects only
		// pages created after it.
		imageView.setOnTouchListener(touchListener);
		ImageUtil.loadImage(mImageUrls.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setOntouchListener(View.OnTouchListener listener) {
		this.touchListener = listener;
	}

	public void setPagerListener(OnPagerListener listener) {
		this.pagerListener = listener;
	}

	/**
	 * Declares no methods.
	 */
	public interface OnPagerListener {
	}
}
