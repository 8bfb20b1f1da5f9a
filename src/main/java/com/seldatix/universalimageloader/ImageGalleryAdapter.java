/*
 * Adapts a list of image URL strings to thumbnail views for a gallery. Each row view is inflated
 * once and then reused, with its ImageView kept in the view's tag, and each image is loaded
 * through ImageUtil.loadImage. Binding the position three before the end fires
 * OnGalleryListener.onLoadMore, so the owner can fetch and append more URLs to the same list.
 */
package com.seldatix.universalimageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;

import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {
	protected Context          mContext;
	protected List<String>     mImageUrls;
	/**
	 * Offset from the end at which more items are requested. With 20 URLs, onLoadMore fires when
	 * position 17 is bound, and again each time that position is rebound. With fewer than 3 URLs
	 * the target position is negative and it never fires.
	 */
	public final int           LAST_ITEM_LOAD_MORE = 3;
	private OnGalleryListener  listener;

	public ImageGalleryAdapter(Context context, List<String> imageUrls) {
		super();
		this.mContext = context;
		this.mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		return mImageUrls != null ? mImageUrls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mImageUrls != null && position >= 0 && position < getCount()) ? mImageUrls
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ImageView imageView;
		if (rowView == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// from the parent.
			rowView = getLayoutInflater().inflate(R.layout.layout_thumbnail_item_view, null);
			imageView = (ImageView) rowView.findViewById(R.id.thumbnail_item);
			// The tag keeps the ImageView so recycled rows skip findViewById.
			rowView.setTag(imageView);
		} else {
			imageView = (ImageView) rowView.getTag();
		}
		String url = (String) getItem(position);
		ImageUtil.loadImage(url, imageView);
		if (position == (getCount()-LAST_ITEM_LOAD_MORE)) {
			if (listener != null) {
				listener.onLoadMore();
			}
		}
		return rowView;
	}
	
	public void setGalleryListener(OnGalleryListener listener) {
		this.listener = listener;
	}
	
	public interface OnGalleryListener {
		public void onLoadMore();
	}
	
	private LayoutInflater getLayoutInflater() {
		return (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
