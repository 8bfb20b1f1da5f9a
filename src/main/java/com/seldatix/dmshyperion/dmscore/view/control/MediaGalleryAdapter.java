/*
 * Binds MediaItemDTO items to gallery cells inflated from the given layout, reusing convertView
 * when one is offered. Video items (mediaType 1) get a fixed video drawable and a null tag. Other
 * items get no image here, only a tag made of the server image base plus thumbUrl. The border view
 * is shown only for selected items, and only when selection display is enabled.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

import java.util.List;

/**
 * Adapter gallery anh / video: anh nho lay tu tag url (de bo tai anh nho tai), vien danh dau
 * phan tu dang chon
 */
public class MediaGalleryAdapter extends ArrayAdapter<MediaItemDTO> {
	private final int layoutId;
	/**
	 * When false, the border stays hidden for every item, whatever isSelected says.
	 */
	private final boolean isShowSelected;

	public MediaGalleryAdapter(Context context, int layoutId, List<MediaItemDTO> items, boolean isShowSelected) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.isShowSelected = isShowSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		MediaItemDTO item = getItem(position);
		ImageView imgMedia = (ImageView) v.findViewById(R.id.imgViewMedia);
		ImageView imgBorder = (ImageView) v.findViewById(R.id.imgViewBoder);
		if (item.mediaType == 1) {
			// The tag is cleared so that a reused cell does not keep the URL of the item it showed
			// before.
			imgMedia.setTag(null);
			imgMedia.setImageResource(R.drawable.videofull);
		} else {
			imgMedia.setTag(GlobalInfo.getInstance().getServerImageProductVNM() + item.thumbUrl);
		}
		imgBorder.setVisibility(isShowSelected && item.isSelected ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
