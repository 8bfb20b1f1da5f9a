package com.seldatix.map;

import com.jalrolix.maps.base.LatLng;

/**
 * Vị trí đặt một view trên bản đồ. drawMode: 0 điểm giữa cạnh dưới của view nằm tại toạ độ, 1 tâm
 * view nằm tại toạ độ, 2 góc dưới trái nằm tại toạ độ. offsetWidth, offsetHeight (px) dời view
 * sang phải, xuống dưới.
 */
public class OverlayViewOptions {
	LatLng position;
	int drawMode;
	int offsetWidth;
	int offsetHeight;

	public OverlayViewOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public OverlayViewOptions drawMode(int drawMode) {
		this.drawMode = drawMode;
		return this;
	}

	public OverlayViewOptions offsetWidth(int offsetWidth) {
		this.offsetWidth = offsetWidth;
		return this;
	}

	public OverlayViewOptions offsetHeight(int offsetHeight) {
		this.offsetHeight = offsetHeight;
		return this;
	}
}
