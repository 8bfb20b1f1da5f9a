/*
 * Builds a fragment whose content is a map made by a map helper, and passes the helper's map
 * operations (moving, markers, popups, bounds, clearing) on to subclasses as plain methods.
 * onCreateView must run first. It creates mapHelper, registers this fragment as the helper's event
 * listener, and adds a hidden routing-info strip to the map layout. The lifecycle callbacks
 * forward to the helper, and the helper calls back into onClickMarkerMyPositionEvent and the three
 * tap methods.
 */
package com.seldatix.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.control.AnimationImageView;
import com.seldatix.dmshyperion.dmscore.view.control.AnimationLinearLayout;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.util.ArrayList;

/**
 * Màn hình có bản đồ: nội dung của fragment là bản đồ do mapHelper tạo (rlMainMapView), các màn
 * hình con thêm view của mình vào rlMainMapView và vẽ qua các hàm bên dưới.
 */
public class CustomFragmentMapView extends BaseFragment implements BaseFragmentMapView.OnMapEventListener {
	protected BaseFragmentMapView mapHelper;
	protected RelativeLayout rlMainMapView;
	/** Khung thông tin lộ trình ở giữa đáy bản đồ, ẩn khi chưa có nội dung */
	protected AnimationLinearLayout llRoutingInfo;
	/** Nút ẩn/hiện thông tin lộ trình */
	protected AnimationImageView ivShowRoutingInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mapHelper is created only here, so every method below that uses it depends on
		// onCreateView having run; the listener is assigned before initMap builds the map.
		mapHelper = new ViettelFragmentMapView(parent);
		mapHelper.listener = this;
		// initMap returns the map's root view; it is cast to RelativeLayout because the strip
		// below is placed with RelativeLayout rules.
		rlMainMapView = (RelativeLayout) mapHelper.initMap(savedInstanceState);
		llRoutingInfo = new AnimationLinearLayout(parent);
		// Wrap-content, centred horizontally and pinned to the bottom with a 5 dp margin, so the
		// strip sits at the bottom middle of the map whatever its content width.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = GlobalUtil.dip2Pixel(5);
		llRoutingInfo.setLayoutParams(lp);
		llRoutingInfo.setOrientation(LinearLayout.HORIZONTAL);
		llRoutingInfo.setVisibility(View.GONE);
		rlMainMapView.addView(llRoutingInfo);
		// The map layout goes to BaseFragment as the container, and what BaseFragment returns
		// becomes this fragment's view.
		return super.onCreateView(inflater, rlMainMapView, savedInstanceState);
	}

	/**
	 * Hiện khung thông tin lộ trình
	 */
	public void showRoutingInfoLayout() {
		llRoutingInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapHelper.onResume();
	}

	@Override
	public void onPause() {
		// The helper pauses before the fragment itself, the reverse of onResume, where the
		// fragment resumes first.
		mapHelper.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Checked because a fragment can be destroyed without onCreateView ever having run, which
		// leaves mapHelper null.
		if (mapHelper != null) {
			mapHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapHelper.onLowMemory();
	}

	public void moveTo(LatLng latlng) {
		mapHelper.moveMapTo(latlng.getLatitude(), latlng.getLongitude());
	}

	public void moveTo(double lat, double lng) {
		mapHelper.moveMapTo(lat, lng);
	}

	public void drawMarkerMyPosition() {
		mapHelper.drawMarkerMyPosition();
	}

	public void drawMarkerMyPosition(double lat, double lng) {
		mapHelper.drawMarkerMyPosition(lat, lng);
	}

	/**
	 * Returns the helper's marker as a plain Object; pass it back to setMarkerOnClickListener to
	 * make that marker report clicks.
	 */
	public Object addMarkerToMap(double lat, double lng, int drawableId, BaseFragmentMapView.MarkerAnchor anchor,
			String text1, String text2, int brushColorText1, int brushColorText2) {
		return mapHelper.addMarker(lat, lng, drawableId, anchor, text1, text2, brushColorText1, brushColorText2);
	}

	public void setMarkerOnClickListener(Object marker, OnEventMapControlListener listener, int action, Object data) {
		mapHelper.setMarkerOnClickListener(marker, listener, action, data);
	}

	public void fitBounds(ArrayList<LatLng> arrayPosition) {
		mapHelper.fitBounds(arrayPosition);
	}

	public void clearAllMarkerOnMap() {
		mapHelper.clearAllMarkerOnMap();
	}

	public void clearPopup() {
		mapHelper.clearPopup();
	}

	public View showPopupWhenClickMarker(View view, OverlayViewOptions opts) {
		return mapHelper.showPopupWhenClickMarker(view, opts);
	}

	/**
	 * Places the given view on the map at the position and anchor in opts, through the helper's
	 * view overload of addMarker.
	 */
	public void addTextMarker(View view, OverlayViewOptions opts) {
		mapHelper.addMarker(view, opts);
	}

	/**
	 * Nút vị trí của tôi: vẽ và đưa bản đồ tới vị trí GPS hiện tại
	 */
	@Override
	public void onClickMarkerMyPositionEvent() {
		// The stored GPS position counts only when both coordinates are above zero; a position
		// such as 0, 0, or any negative coordinate, draws no marker and leaves the map where it
		// is.
		double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
		double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
		if (lat > 0 && lng > 0) {
			drawMarkerMyPosition();
			moveTo(lat, lng);
		}
	}

	@Override
	public boolean onSingleTap(LatLng latlng, Point point) {
		// Each of the three tap callbacks only returns false; subclasses override the ones they
		// need.
		return false;
	}

	@Override
	public boolean onLongTap(LatLng latlng, Point point) {
		return false;
	}

	@Override
	public boolean onDoubleTap(LatLng latlng, Point point) {
		return false;
	}
}
