// Stand-in for cwac-thumbnail's ThumbnailAdapter (the library is not served on Maven Central): wraps an adapter and fills the image views named by imageIds with the image whose url is their tag.
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.SimpleWebImageCache;

public class ThumbnailAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
    private final int[] imageIds;

    public ThumbnailAdapter(Activity activity, ListAdapter wrapped, SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageIds) {
        this.wrapped = wrapped;
        this.cache = cache;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    /** The stand-in's cache holds its bitmaps by size and lets the garbage collector free them, so there is nothing to recycle here. */
    public void recycleAllBitmaps() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        for (int id : imageIds) {
            View image = view.findViewById(id);
            if (image instanceof ImageView && image.getTag() instanceof String) {
                cache.handleImageView((ImageView) image, (String) image.getTag());
            }
        }
        return view;
    }
}
