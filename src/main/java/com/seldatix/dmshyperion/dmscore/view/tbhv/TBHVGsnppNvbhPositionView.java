/*
 * Shows a map centred on the user's own GPS fix, asks the controller for staff positions and shop
 * info for the inherited shop and today's date, and draws shop markers once shop data arrives.
 * onCreateView builds the overlay layers and the spinner container and sends the first request.
 * Results come back through handleModelViewEvent, and taps on shop markers reach onClick. The
 * boolean flags are shared by onEvent, onItemSelected, receiveBroadcast and onBackPressed to track
 * which popup is open and whether the all-staff or single-staff mode is shown.
 */
package com.seldatix.dmshyperion.dmscore.view.tbhv;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinerRoute;
import com.seldatix.dmshyperion.dmscore.view.control.VNMSpinnerTextAdapter;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.map.FragmentMapView;
import com.seldatix.map.OverlayViewLayer;
import com.seldatix.map.OverlayViewOptions;
import com.seldatix.map.view.MarkerMapView;
import com.seldatix.map.view.ShopPopupView;
import com.seldatix.map.view.TextMarkerMapView;
import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;

public class TBHVGsnppNvbhPositionView extends FragmentMapView implements OnEventControlListener,
		AdapterView.OnItemSelectedListener {
	private SpinerRoute spiner;
	private LinearLayout llSpiner;
	/**
	 * -1 means nothing selected yet, so the first selection (even index 0) differs from it and
	 * triggers a reload in onItemSelected; handleModelViewEvent draws shops only while this is 0
	 * or below.
	 */
	private int selectedSpinnerIndex = -1;
	private GlobalBaseActivity parent;
	private VNMSpinnerTextAdapter adapterGsnpp;
	private OverlayViewLayer markerLayer;
	private OverlayViewLayer myShopPosLayer;
	private OverlayViewLayer popupLayer;
	private ArrayList<ShopDTO> listShopInfo;
	private ArrayList<MarkerMapView> listMaker;
	private OverlayViewLayer shopInfoLayer;
	private double lngDefault, latDefault;
	private double latImHere, lngImHere;
	/**
	 * Set true by drawGsnppPosition and false by drawNvbhPosition; onBackPressed reads it to
	 * decide whether a back press is handled here.
	 */
	private boolean isViewingGSNPP = true; // Cờ xem thời điểm NVBH hay GSNPP
	/**
	 * Set true by the NOTIFY_REFRESH_VIEW broadcast so the next spinner callback is treated as
	 * part of a refresh rather than a user choice.
	 */
	private boolean isRefreshView = false;
	// co popup GS
	private boolean isShowingPopUpGS = false;
	// co popup NV
	private boolean isShowingPopUpNV = false;

	// co dang xem NVBH
	private boolean isShowingNVBH = false;

	/**
	 * Menu codes and marker action codes all arrive at onEvent as eventType, so their values (0,
	 * 1, 3, 7 and 4, 5, 6) must stay distinct from each other and from the literal codes 1001,
	 * 1002 and 2001 handled there.
	 */
	private static final int MENU_STAFF_TAB = 0;
	private static final int MENU_STAFF_POSITION = 1;
	private static final int MENU_PLAN_PROCESS = 3;
	private static final int MENU_ATTENDANCE = 7;
	private static final int ACTION_CLICK_MARKER_GSNPP = 4;
	private static final int ACTION_CLICK_MARKER_NVBH = 5;
	private static final int ACTION_CLICK_MARKER_GSNPP_NO_ROUTING = 6;

	/**
	 * Factory that attaches the given bundle as fragment arguments.
	 */
	public static TBHVGsnppNvbhPositionView getInstance(Bundle b) {
		TBHVGsnppNvbhPositionView instance = new TBHVGsnppNvbhPositionView();
		instance.setArguments(b);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		// Cast before super.onAttach so parent is ready for onCreateView; the hosting activity
		// must be a GlobalBaseActivity or this throws ClassCastException.
		parent = (GlobalBaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		hideHeaderview();
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_TBHV_SUPERVISE_GSNPP_VIEW));
		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_THEODOIVITRIGSNPP);

		// Own position is drawn only when both latitude and longitude are positive; for example a
		// lat of 0 (no fix) falls through to moving the map to a fixed coordinate.
		latDefault = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
		lngDefault = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
		latImHere = latDefault;
		lngImHere = lngDefault;
		if (latDefault > 0 && lngDefault > 0) {
			// Vẽ vị trí bản thân
			drawMarkerMyPosition();
			// Di chuyen den vi tri hien tai
			moveToCenterMyPosition();
		} else {
			// khong xac dinh duoc vi tri ban than
			mapView.moveTo(new LatLng(10.729793, 106.724388));
		}

		// Khởi tạo layer.
		markerLayer = new OverlayViewLayer();
		// The layers must exist before getGsnppPosition runs, because results, marker clicks and
		// popups are drawn into them.
		mapView.addLayer(markerLayer);
		popupLayer = new OverlayViewLayer();
		mapView.addLayer(popupLayer);
		shopInfoLayer = new OverlayViewLayer();
		mapView.addLayer(shopInfoLayer);
		// Only the container is added to the map here; spiner is created and sized but its
		// selection is driven through onItemSelected and spiner.setSelection.
		layoutStaffPos();
		// send request get staff position
		getGsnppPosition();
		// Cleared after the initial request so the first spinner callbacks are handled as ordinary
		// selections rather than a refresh.
		isRefreshView = false;
		return v;
	}

	/**
	 * action bar menu
	 */
	private void initMenuActionBar() {
		// Each tab carries its own permission form key besides the screen's form, and its event
		// code is what onEvent receives when the tab is tapped.
		addMenuItem(PriHashMap.PriForm.TBHV_THEODOIVITRIGSNPP,
				new BaseFragment.MenuTab[] {
						new BaseFragment.MenuTab(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task, MENU_PLAN_PROCESS,
								PriHashMap.PriForm.TBHV_DITUYEN),
						new BaseFragment.MenuTab(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock, MENU_ATTENDANCE,
								PriHashMap.PriForm.TBHV_CHAMCONG),
						new BaseFragment.MenuTab(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map, MENU_STAFF_POSITION,
								PriHashMap.PriForm.TBHV_THEODOIVITRIGSNPP),
						new BaseFragment.MenuTab(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon, MENU_STAFF_TAB,
								PriHashMap.PriForm.TBHV_GIAMSAT_LOTRINH_HUANLUYEN) });
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case MENU_STAFF_TAB: {
				ActionEvent act = new ActionEvent();
				act.action = ActionEventConstant.TBHV_ROUTE_SUPERVISION;
				act.sender = this;
				TBHVController.getInstance().handleSwitchFragment(act);
				break;
			}
			case MENU_PLAN_PROCESS: {
				// chuyen sang man hinh lo trinh
				Bundle bPlanprocess = new Bundle();
				ActionEvent act = new ActionEvent();
				act.action = ActionEventConstant.TBHV_VISIT_CUS_NOTIFICATION;
				act.sender = this;
				act.viewData = bPlanprocess;
				TBHVController.getInstance().handleSwitchFragment(act);
				break;
			}
			// MENU_STAFF_POSITION has no case here, so tapping the current screen's tab falls
			// through to super.onEvent.
			case MENU_ATTENDANCE:
				showTBHVAttendance();
				break;
			// Opening the staff popup closes the GS popup flag first so only one popup kind is
			// marked as showing.
			case ACTION_CLICK_MARKER_NVBH:
				isShowingPopUpGS = false;
				String staffId = (String) data;
				showNVBHInfoPopup(-1);
				break;
			case ACTION_CLICK_MARKER_GSNPP_NO_ROUTING:
				isShowingPopUpNV = false;
				String customerId_NoRoute_SPF = (String) data;
				showGsnppInfoPopup(-1, false);
				break;
			// A routed supervisor marker resets all three flags, leaving staff mode before the
			// popup is shown.
			case ACTION_CLICK_MARKER_GSNPP:
				isShowingNVBH = false;
				isShowingPopUpNV = false;
				isShowingPopUpGS = false;
				String customerId = (String) data;
				showGsnppInfoPopup(-1, true);
				break;
			// Closing a popup resets both popup flags and empties only the popup layer; markers
			// stay.
			case 1001:
				// xoa popup
				isShowingPopUpGS = false;
				isShowingPopUpNV = false;
				clearMapLayer(popupLayer);
				break;
			// Marks staff mode and reapplies the current spinner index, which makes onItemSelected
			// run again with the same index.
			case 1002:
				// xem NVBH
				isShowingNVBH = true;
				isShowingPopUpGS = false;
				int id = (Integer) data;
				spiner.setSelection(selectedSpinnerIndex);
				break;
			// Removes the shop info popup opened by showShopInfo.
			case 2001:
				// PopUpShopInfo
				clearMapLayer(shopInfoLayer);
				break;
			default:
				super.onEvent(eventType, control, data);
				break;
		}
	}

	public void showTBHVAttendance() {
		Bundle b = new Bundle();
		ActionEvent act = new ActionEvent();
		act.action = ActionEventConstant.TBHV_ATTENDANCE;
		act.sender = this;
		act.viewData = b;
		TBHVController.getInstance().handleSwitchFragment(act);
	}

	/**
	 * get staff position
	 */
	private void getGsnppPosition() {
		ActionEvent act = new ActionEvent();
		Bundle b = new Bundle();
		// The request is scoped to the inherited shop id from the profile and today's date string;
		// the controller delivers the answer to handleModelViewEvent.
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
		b.putString("shopId", shopId);
		b.putString("day", DateUtils.getToday());
		act.action = ActionEventConstant.TBHV_SUPERVISE_GSNPP_POSITION;
		act.sender = this;
		act.viewData = b;
		TBHVController.getInstance().handleViewEvent(act);
	}

	/**
	 * Layout va vi tri nhan vien
	 */
	private void layoutStaffPos() {
		// Minimum width is in pixels; the container fills the map area and aligns its content to
		// the top right.
		spiner = new SpinerRoute(parent, 2);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		spiner.setLayoutParams(params);
		spiner.setMinimumWidth(245);
		llSpiner = new LinearLayout(parent);
		ViewGroup.LayoutParams llSpinerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		llSpiner.setLayoutParams(llSpinerParams);
		llSpiner.setOrientation(LinearLayout.HORIZONTAL);
		llSpiner.setGravity(Gravity.RIGHT | Gravity.TOP);

		rlMainMapView.addView(llSpiner);
		mapView.invalidate();
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		// Only GET_SHOP_INFO responses are acted on; any other action, including the position
		// request, ends in the default branch.
		switch (e.action) {
			case ActionEventConstant.GET_SHOP_INFO:
				// Each response replaces the whole list; drawing happens only in the all mode
				// (index 0) or before any selection, so a chosen single staff keeps its map.
				listShopInfo = (ArrayList<ShopDTO>) modelEvent.getModelData();
				if (selectedSpinnerIndex <= 0) {
					drawShopPosition();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only callbacks whose view argument is null are processed. During a refresh the flag is
		// cleared unless staff mode is active. Otherwise a changed index closes popups; index 0
		// switches to all mode and reloads, any other index enters staff mode. Example: index -1
		// then arg2 0 reloads; a second arg2 0 does nothing.
		if (arg1 == null) {
			if (isRefreshView) {
				if (!isShowingNVBH) {
					isRefreshView = false;
				}
			} else {
				if (selectedSpinnerIndex != arg2) {
					// xoa popup
					isShowingPopUpGS = false;
					isShowingPopUpNV = false;
					selectedSpinnerIndex = arg2;
					if (selectedSpinnerIndex == 0) {
						isShowingNVBH = false;
						adapterGsnpp.setHint(StringUtil.getString(R.string.TEXT_ALL));
						adapterGsnpp.notifyDataSetChanged();
						getGsnppPosition();
					} else {
						isShowingNVBH = true;
					}
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Ve marker nhan vien
	 */
	private void drawGsnppPosition() {
		isViewingGSNPP = true;

	}

	/**
	 * Draw shop position.
	 */
	private void drawShopPosition() {
		// Xoa layer vi tri NPP
		clearMapLayer(myShopPosLayer);
		// Xoa layer thong tin NPP
		clearMapLayer(shopInfoLayer);
		if (listMaker != null) {
			listMaker.clear();
		} else {
			listMaker = new ArrayList<MarkerMapView>();
		}

		myShopPosLayer = new OverlayViewLayer();
		// listShopInfo is set by handleModelViewEvent before this runs; a shop with a zero or
		// negative coordinate, e.g. shopLat 0, gets no marker.
		for (ShopDTO shop : listShopInfo) {
			if (shop.shopLat > 0 && shop.shopLng > 0) {
				MarkerMapView view = new MarkerMapView(parent, R.drawable.icon_shop2);
				view.setOnClickListener(this);
				// The ShopDTO tag is what onClick reads back to fill the popup.
				view.setTag(shop);
				listMaker.add(view);
				OverlayViewOptions overlayOptions = new OverlayViewOptions();
				overlayOptions.position(new LatLng(shop.shopLat, shop.shopLng));
				overlayOptions.drawMode(1);
				mapView.addLayer(myShopPosLayer);
				myShopPosLayer.addItemObj(view, overlayOptions);
			}
		}
	}

	/**
	 * Draw shop position in shop.
	 *
	 * @param shopId
	 */
	private void drawShopPosition(int shopId) {
		// Xoa layer vi tri NPP
		clearMapLayer(myShopPosLayer);
		// Xoa layer thong tin NPP
		clearMapLayer(shopInfoLayer);
		ShopDTO shop = null;
		// Takes the first shop whose id matches; no match leaves shop null and leads to the alert
		// dialog below.
		for (ShopDTO temp : listShopInfo) {
			if (temp.shopId == shopId) {
				shop = temp;
				break;
			}
		}
		// listMaker is emptied even when the shop cannot be drawn, so previously drawn markers
		// stop responding in onClick.
		if (listMaker != null) {
			listMaker.clear();
		} else {
			listMaker = new ArrayList<MarkerMapView>();
		}
		if (shop != null && shop.shopLat > 0 && shop.shopLng > 0) {
			MarkerMapView view = new MarkerMapView(parent, R.drawable.icon_shop2);
			view.setOnClickListener(this);
			view.setTag(shop);
			// position overlay item
			OverlayViewOptions overlayOptions = new OverlayViewOptions();
			overlayOptions.position(new LatLng(shop.shopLat, shop.shopLng));
			overlayOptions.drawMode(1);
			myShopPosLayer = new OverlayViewLayer();
			mapView.addLayer(myShopPosLayer);
			listMaker.add(view);
			myShopPosLayer.addItemObj(view, overlayOptions);
		} else {
			parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
		}
	}

	private void showGsnppInfoPopup(Integer index, boolean isReplace) {

	}

	private void showNVBHInfoPopup(Integer index) {

	}

	/**
	 * Show shop info popup
	 *
	 * @param shopDTO
	 */
	private void showShopInfo(ShopDTO shopDTO) {
		// Null input does nothing; the popup is anchored at the shop's position shifted by -15 in
		// height, and the layer is cleared first so only one shop popup shows at a time.
		if (shopDTO != null) {
			OverlayViewOptions options = new OverlayViewOptions();
			options.position(new LatLng(shopDTO.shopLat, shopDTO.shopLng));
			options.offsetHeight(-15);
			options.drawMode(0);
			// Marker ShopAvatar
			ShopPopupView view = new ShopPopupView(parent, this);
			if (shopDTO != null) {
				view.setInfo(shopDTO.shopName, shopDTO.shopCode, shopDTO.street);
			}
			clearMapLayer(shopInfoLayer);
			shopInfoLayer.addItemObj(view, options);
		}
	}

	/**
	 * Request shop info
	 *
	 * @param shopId
	 */
	private void getShopInfo(String shopId) {
		// The single id is sent under the "listShopId" key; the reply arrives as GET_SHOP_INFO and
		// replaces listShopInfo.
		ActionEvent e = new ActionEvent();
		Bundle b = new Bundle();
		b.putString("listShopId", shopId);
		e.viewData = b;
		e.action = ActionEventConstant.GET_SHOP_INFO;
		e.sender = this;
		TBHVController.getInstance().handleViewEvent(e);
	}

	/**
	 * clear all markers on map
	 */
	private void clearCustomerMarkerOnMap() {
		// Clears staff markers, popups and the shop popup but leaves myShopPosLayer and the
		// own-position marker in place.
		clearMapLayer(markerLayer);
		clearMapLayer(popupLayer);
		clearMapLayer(shopInfoLayer);
	}

	private void drawNvbhPosition() {
		isViewingGSNPP = false;

	}

	private void showMarkerInMap(double lat, double lng, int index, String name, String objectId,
								 int drawable, int actionCode) {
		// Skipped when the fragment is detached, since the views need a live context.
		if (getActivity() != null) {
			TextMarkerMapView staffMapView = new TextMarkerMapView(parent, drawable, "");
			// A tap on the icon reaches onEvent with actionCode as eventType and objectId as data.
			staffMapView.setListener(this, actionCode, objectId);
			OverlayViewOptions options = new OverlayViewOptions();
			options.position(new LatLng(lat, lng));
			options.drawMode(0);
			markerLayer.addItemObj(staffMapView, options);

			// Do chieu rong ten de co dinh chieu rong nhan
			Rect bounds = new Rect();
			TextView text = new TextView(parent);
			Paint textPaint = text.getPaint();
			// The label width is taken from the pixel bounds of name drawn with a default TextView
			// paint, and the subclass passes that width to measurement; name must not be null.
			textPaint.getTextBounds(name, 0, name.length(), bounds);
			final int width = bounds.width();
			TextView widget = new TextView(parent) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(width, heightMeasureSpec);
				}
			};
			widget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			widget.setText(name);
			// Red labels mark NVBH markers, blue labels every other action code.
			if (actionCode == ACTION_CLICK_MARKER_NVBH) {
				widget.setTextColor(ImageUtil.getColor(R.color.RED));
			} else {
				widget.setTextColor(ImageUtil.getColor(R.color.BLUE));
			}
			OverlayViewOptions textOption = new OverlayViewOptions();
			textOption.position(new LatLng(lat, lng));
			textOption.drawMode(1);
			textOption.offsetHeight(10);
			markerLayer.addItemObj(widget, textOption);
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		super.handleErrorModelViewEvent(modelEvent);
	}

	/**
	 * Receive broadcast
	 *
	 * @param action
	 * @param userData
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle userData) {
		switch (action) {
			case 5:
				// Cap nhat vi tri ban than
				double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
				double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
				// The update is skipped only when both coordinates are negative; for example lat
				// -1 with lng 5 still moves the marker.
				if (lat < 0 && lng < 0) {
					break;
				}
				latImHere = lat;
				lngImHere = lng;
				// Ve my marker.
				drawMarkerMyPosition();
				break;
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				// A hidden fragment ignores refresh broadcasts, so it reloads only while on
				// screen.
				if (isVisible()) {
					isRefreshView = true;
					getGsnppPosition();
				}
				break;
			default:
				super.receiveBroadcast(action, userData);
				break;
		}
	}

	/**
	 * @Functin: onBackPressed
	 * @return: int
	 * @Description: function action back
	 */
	public int onBackPressed() {
		// Returns 0 when back was consumed here by returning from staff mode to the all mode
		// (index 0), or -1 to let the caller handle it.
		int hasAction = -1;
		if (!isViewingGSNPP) {
			drawGsnppPosition();
			spiner.setSelection(0);
			hasAction = 0;
		}
		return hasAction;
	}

	public void showStaffPopUp() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar is re-enabled and its items added on every resume.
		enableMenuBar(this);
		initMenuActionBar();
	}

	@Override
	public void onClick(View v) {
		// Only views held in listMaker (shop markers) open the shop popup; super.onClick runs for
		// every click.
		if (listMaker.contains(v)) {
			ShopDTO shopDTO = (ShopDTO) v.getTag();
			showShopInfo(shopDTO);
		}
		super.onClick(v);
	}
}
