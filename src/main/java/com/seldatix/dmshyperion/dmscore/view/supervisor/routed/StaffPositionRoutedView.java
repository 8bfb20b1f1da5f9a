/*
 * Shows a supervisor a map of where the sales staff of a chosen shop are. Shop choices are first
 * read from stored preferences at layout time and are then replaced by the GET_LIST_COMBOBOX
 * response. Either path starts ReportKPITask, which posts the shop id to the server off the UI
 * thread and hands the parsed GsnppRouteSupervisionDTO back to renderLayout. renderLayout fills
 * the staff spinner, where entry 0 means all staff and entry i+1 means list item i, and
 * drawStaffPosition places one marker per located staff and fits the camera. Spinner picks, marker
 * clicks and popup events share the flags isRefreshView, isBack, isShowPopUp and isStaffSelected,
 * which decide whether a reload pans, fits bounds or reopens a popup.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.SpinnerItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ComboboxDisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.GsnppRouteSupervisionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.GsnppRouteSupervisionItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinerRoute;
import com.seldatix.dmshyperion.dmscore.view.control.VNMSpinnerTextAdapter;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.map.BaseFragmentMapView;
import com.seldatix.map.CustomFragmentMapView;
import com.seldatix.map.OverlayViewLayer;
import com.seldatix.map.OverlayViewOptions;
import com.seldatix.map.view.MarkerMapView;
import com.seldatix.map.view.ShopPopupView;
import com.jalrolix.maps.base.LatLng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * View xem bản đồ bởi TBHV
 */
public class StaffPositionRoutedView extends CustomFragmentMapView
		implements AdapterView.OnItemSelectedListener, OnEventMapControlListener, View.OnTouchListener {

	/**
	 * Menu tags: each value is the tag given to a menu tab in initMenuActionBar and comes back as
	 * eventType in onEvent, so the values must not collide with each other or with
	 * ACTION_CLICK_MARKER_STAFF.
	 */
	private static final int MENU_STAFF_TAB = 0;
	private static final int MENU_STAFF_POSITION = 1;
	private static final int MENU_STAFF_GOING_ONLINE = 3;
	private static final int MENU_STAFF_TIMEKEEPING = 7;

	/**
	 * Event id attached to every staff marker in showMarkerInMap; the marker's data is the 0-based
	 * index of the staff in saleRoadMapDto.itemList.
	 */
	private static final int ACTION_CLICK_MARKER_STAFF = 4;

	private SpinerRoute spiner;

	// tac vu lay danh sach vi tri nhan vien
	private ReportKPITask mAuthTask;

	/**
	 * When empty, every menu action takes the supervisor branch through SupervisorController; when
	 * set, the TBHV branch is taken instead. getStaffPosition also parses it as the staff id.
	 */
	private String currentSupervisorId;
	/**
	 * Parallel arrays read from preferences in renderSpShop: entry i of the id array belongs to
	 * entry i of the name array, and onItemSelected indexes both with the same spinner position.
	 */
	public String[] mArrShopId;
	public String[] mArrShopName;
	/**
	 * Read from the profile when the fragment object is constructed, so it reflects the managed
	 * shop at that moment until renderSpShop overwrites it.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public int indexSelected = -1;

	/**
	 * Factory that attaches the bundle as fragment arguments; onCreate checks whether those
	 * arguments are null.
	 */
	public static StaffPositionRoutedView getInstance(Bundle data) {
		StaffPositionRoutedView view =  new StaffPositionRoutedView();
		view.setArguments(data);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments no supervisor id is set, so the menu stays on the supervisor branch.
		if (getArguments() == null) {
			currentSupervisorId = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Any failure during setup is only printed, and the view is still returned even if part of
		// the setup did not run.
		try {
			//PriUtils for GSNPP
			if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2){
				PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_VITRINHANVIEN);
			}else{
				PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_VITRINHANVIENBANHANG);
			}
			hideHeaderview();
			parent.setTitleName(StringUtil
					.getString(R.string.TITLE_GSNPP_STAFF_POSITION));
			// The device's own position is stored twice: lat/lng acts as the current map centre,
			// which drawStaffPosition may later replace, while latNVGS/lngNVGS stays the
			// supervisor's marker and bounds point.
			lat =  latNVGS = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			lng = lngNVGS = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			// Only a strictly positive latitude and longitude count as a GPS fix; otherwise the
			// map opens on a fixed default point.
			if (lat > 0 && lng > 0) {
				super.moveTo(lat, lng);
			} else {
				super.moveTo(10.729793, 106.724388);
			}
			// initLayout already starts a staff request from the preference shop list;
			// requestGetListCombobox then asks for the server shop list, whose handler starts a
			// second request for its first shop.
			initLayout();
			requestGetListCombobox();
			drawMarkerMyPosition();
			// Cleared so the first drawStaffPosition after opening may pan and fit bounds; a
			// refresh broadcast sets it again.
			isRefreshView = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Starts a new background fetch and keeps its reference in mAuthTask. Only the shop id reaches
	 * the server request; the response replaces saleRoadMapDto and redraws through renderLayout.
	 */
	public void getStaffPositionList(long shopId, long staffId) {
		try {
			mAuthTask = new ReportKPITask(this, shopId
					, staffId, 0, "");
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LinearLayout llSpiner;

	// Spiner
	private VNMSpinnerTextAdapter adapterStaff;
	/**
	 * The supervisor's own position, updated by the GPS broadcast; zero or negative means there is
	 * no fix.
	 */
	private double latNVGS, lngNVGS;
	/**
	 * Map centre; drawStaffPosition and onItemSelected set it from the first located staff only
	 * while it is still zero or negative.
	 */
	private double lat, lng;
	/**
	 * Current staff spinner position: -1 means none chosen, 0 means all staff, and n means
	 * itemList index n-1.
	 */
	private int selectedSpinnerIndex = -1;
	private OverlayViewLayer nvbh_gsOverlay;
	private OverlayViewLayer popUpLayer;
	/**
	 * Set when the route-info screen is opened from a popup, so that the next reload keeps the
	 * selection and the next spinner callback reopens that staff's popup instead of resetting.
	 */
	private boolean isBack = false;
	private GsnppRouteSupervisionDTO saleRoadMapDto;
	/**
	 * True while a reload triggered by a refresh is being drawn; it suppresses panning to the
	 * first staff and, with a staff selected, the bounds fit. The next onItemSelected call clears
	 * it.
	 */
	private boolean isRefreshView = false;
	/**
	 * Remembers that a staff popup was open, so renderLayout reopens it for the same staff after a
	 * reload.
	 */
	private boolean isShowPopUp = false;
	private boolean isStaffSelected = false;
	
	// Overviewlayer
	private OverlayViewLayer shopLayer;
	private VNMSpinnerTextAdapter adapterShop;
	private SpinerRoute spinerShop;
	/**
	 * Filled only when the map type is 2, keyed by the staff's 0-based item index.
	 */
	HashMap<Integer, Marker> listMarker = new HashMap<Integer, Marker>();
	MarkerMapView maker;
	/**
	 * Shop id string used by getStaffPosition ahead of any other source; an empty value lets it
	 * fall back to the current staff's shop or the profile shop.
	 */
	String currentShopId = ""; 
	/**
	 * When null, shop spinner picks index the preference arrays; once the server list arrives,
	 * picks index its listShop instead.
	 */
	private ComboboxDisplayProgrameDTO comboboxData;
	/**
	 * Last handled shop spinner position; repeated callbacks for the same position are ignored.
	 */
	private int selectedShopIndex = -1;

	/**
	 * Builds the shop spinner from preferences, selects the first entry and requests staff for
	 * that shop. If the arrays are empty or the id does not parse as a long, the exception is
	 * caught and no request is sent.
	 */
	public void renderSpShop() {
		try {

			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
			Vector<SpinnerItemDTO> vector = new Vector<SpinnerItemDTO>();
			for (int i = 0, size = mArrShopName.length; i < size; i++) {
				SpinnerItemDTO item = new SpinnerItemDTO();
				item.name = mArrShopName[i];
				vector.add(item);
			}

			adapterShop = new VNMSpinnerTextAdapter(parent, R.layout.simple_spinner_item,
					vector);
			// Dropping the server list makes onItemSelected use the preference arrays until
			// GET_LIST_COMBOBOX answers again.
			comboboxData = null;
			spinerShop.setOnTouchListener(this);
			spinerShop.getSpiner().setOnTouchListener(this);
			spinerShop.setAdapter(adapterShop);
			indexSelected = 0;
			spinerShop.setSelection(indexSelected);
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			
			getStaffPositionList(shopId, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both spinners sit in one horizontal row pinned to the top right over the map. Only the shop
	 * spinner gets its item listener here; the staff spinner gets one in renderLayout once it has
	 * an adapter.
	 */
	private void initLayout() {
		spinerShop = new SpinerRoute(this.parent, 4);
		spinerShop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		spinerShop.setMinimumWidth(250);
		spinerShop.setOnTouchListener(this);
		spinerShop.setOnItemSelectedListener(this);

		spiner = new SpinerRoute(this.parent, 4);
		spiner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		spiner.setMinimumWidth(180);

		llSpiner = new LinearLayout(rlMainMapView.getContext());
		llSpiner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		llSpiner.setOrientation(LinearLayout.HORIZONTAL);
		llSpiner.setGravity(Gravity.TOP | Gravity.RIGHT);
		llSpiner.addView(spinerShop);
		llSpiner.addView(spiner);
		rlMainMapView.addView(llSpiner);

		// Map control view
		mapHelper.invalidate();

		// Must run after spinerShop exists, because renderSpShop sets its adapter and selection.
		renderSpShop();
	}

	/**
	 * Builds four menu tabs from parallel arrays. Entry i of the texts, icons, tags and privilege
	 * forms describes the same tab, so the four arrays must stay the same length and order.
	 */
	private void initMenuActionBar() {
		this.enableMenuBar(this);
		String[] texts = { StringUtil.getString(R.string.TEXT_MENU_ON_ROUTE),
				StringUtil.getString(R.string.TEXT_MENU_TIMEKEEPING),
				StringUtil.getString(R.string.TEXT_MENU_VIEW_POSITION),
				StringUtil.getString(R.string.TEXT_MENU_MONITORING) };

		int[] icons = { R.drawable.icon_task,
				R.drawable.icon_clock, R.drawable.icon_map,
				R.drawable.menu_customer_icon };

		int[] tags = { MENU_STAFF_GOING_ONLINE,
				MENU_STAFF_TIMEKEEPING, MENU_STAFF_POSITION, MENU_STAFF_TAB };

		PriHashMap.PriForm[] forms = { PriHashMap.PriForm.GSNPP_DITUYEN,
				PriHashMap.PriForm.GSNPP_CHAMCONG, PriHashMap.PriForm.GSNPP_VITRINHANVIEN,
				PriHashMap.PriForm.GSNPP_GSLOTRINH};

		BaseFragment.MenuTab[] tab = new BaseFragment.MenuTab[texts.length];
		for (int i = 0, size = tab.length; i < size; i++) {
			tab[i] = new BaseFragment.MenuTab(texts[i], icons[i], tags[i], forms[i]);
		}

		// The current position form is passed as the key, presumably so this tab is shown as
		// active.
		this.addMenuItem(PriHashMap.PriForm.GSNPP_VITRINHANVIEN, tab);
	}

	
	/**
	 * Asks the supervisor controller for the shop list of the inherited shop; the answer arrives
	 * in handleModelViewEvent under GET_LIST_COMBOBOX.
	 */
	private void requestGetListCombobox() {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEvent(bundle, ActionEventConstant.GET_LIST_COMBOBOX, SupervisorController.getInstance()); 
	}
	
	/**
	 * xu ly su kien tu menu, marker va popup
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		// Marker data is a 0-based item index, while showStaffInfoPopup expects a 1-based spinner
		// position. For example, a click on item 2 passes 3, which the method turns back into
		// index 2.
		case ACTION_CLICK_MARKER_STAFF:
			isShowPopUp = true;
			isStaffSelected = true;
			Integer index = (Integer) data;
			showStaffInfoPopup(index + 1, true);
			break;
		case MENU_STAFF_GOING_ONLINE:
			// Each menu case branches on currentSupervisorId: empty uses the supervisor screens,
			// set uses the TBHV screens.
			if (StringUtil.isNullOrEmpty(currentSupervisorId)) {
				gotoReportVisitCustomerOnPlan();
			} else {
				handleSwitchFragment(null,
						ActionEventConstant.TBHV_VISIT_CUS_NOTIFICATION,
						TBHVController.getInstance());
			}
			break;
		case MENU_STAFF_TAB:
			if (StringUtil.isNullOrEmpty(currentSupervisorId)) {
				handleSwitchFragment(null,
						ActionEventConstant.GET_GSNPP_ROUTE_SUPERVISION,
						SupervisorController.getInstance());
			} else {
				handleSwitchFragment(null,
						ActionEventConstant.TBHV_ROUTE_SUPERVISION,
						TBHVController.getInstance());
			}
			break;
		case MENU_STAFF_POSITION:
			// With no supervisor id this tab does nothing, because the current screen already
			// serves that case.
			if (!StringUtil.isNullOrEmpty(currentSupervisorId)) {
				handleSwitchFragment(null,
						ActionEventConstant.TBHV_SUPERVISE_GSNPP_POSITION,
						TBHVController.getInstance());
			}
			break;
		case MENU_STAFF_TIMEKEEPING:
			if (StringUtil.isNullOrEmpty(currentSupervisorId)) {
				handleSwitchFragment(null,
						ActionEventConstant.GSNPP_GET_LIST_SALE_FOR_ATTENDANCE,
						SupervisorController.getInstance());
			} else {
				handleSwitchFragment(null,
						ActionEventConstant.TBHV_ATTENDANCE,
						TBHVController.getInstance());
			}
			break;
		// The data for this case is a 0-based item index. isBack is set before leaving so the
		// reload on return keeps the selected staff.
		case 1002: {
			int viewedIndex = (Integer) data;
			isBack = true;
			gotoSaleRouteInfo(saleRoadMapDto.itemList.get(viewedIndex));
		}
			break;
		// Closes the popup and forgets that one was open, so a later reload does not reopen it.
		case 1001:
			isShowPopUp = false;
			clearPopup();
			break;
		case 2001:
			clearPopup();
			break;
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	/**
	 * Hien thi popup cho NVBH
	 * 
	 * @param index
	 * @param selectStaff
	 */
	private void showStaffInfoPopup(int index, boolean selectStaff) {
		// Converts the 1-based spinner position to an item index; positions outside the list are
		// ignored without any message.
		index--;
		if (index >= 0 && index < saleRoadMapDto.itemList.size()) {
			// Also records the staff as currentStaff, which renderLayout uses to find the same
			// person again after a reload.
			selectedSpinnerIndex = index + 1;
			GsnppRouteSupervisionItem info = saleRoadMapDto.itemList
					.get(index);
			currentStaff = saleRoadMapDto.itemList.get(index);
			if (info.lat > 0 && info.lng > 0) {
				OverlayViewOptions options = new OverlayViewOptions();
				options.position(new LatLng(info.lat, info.lng));
				options.drawMode(0);
				options.offsetHeight(-25);
				StaffPositionPopUp view = new StaffPositionPopUp(this.parent,
						PriHashMap.PriControl.GSNPP_XEMVITRI_THONGTINNHANVIEN_XEMLOTRINH);
				view.setListener(this);
				// Missing mobile and customer name are written back into the list item, so the
				// defaults persist for later popups on the same data.
				if (info.aStaff.mobile == null) {
					info.aStaff.mobile = "0";
				}
				if (info.visitingCusName == null) {
					info.visitingCusName = "KH";
				}
				view.updateInfo(false, true, info.aStaff.name,
						info.aStaff.mobile, info.updateTime,
						info.visitingCusName, index);
				showPopupWhenClickMarker(view, options);
				// Moves the camera when no staff was selected by a marker click before, or when
				// the caller asks for it.
				if (!isStaffSelected || selectStaff) {
					moveToPositionStaff(index + 1);
				}
			} else {
				// ko co toa do
				parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
			}
			// The staff spinner hint shows the staff's name even when there is no position, so the
			// spinner reflects the last staff asked for.
			adapterStaff.setHint(info.aStaff.name);
			adapterStaff.notifyDataSetChanged();
		}
	}

	/**
	 * gui request lay danh sach khach hang tren tuyen cua nvbh
	 */
	private void getStaffPosition() {
		// Picks the shop in this order: currentShopId, then the shop of currentStaff, then the
		// profile's inherited shop. A non-empty currentSupervisorId replaces the profile id as
		// staffId, and Integer.parseInt throws if it is not numeric.
		Bundle bundle = new Bundle();
		int gstbhvId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
		if (!StringUtil.isNullOrEmpty(currentSupervisorId)) {
			gstbhvId = Integer.parseInt(currentSupervisorId);
		}
		if (!StringUtil.isNullOrEmpty(currentShopId)) {
			bundle.putString("shopId", currentShopId);
		}else if (currentStaff != null) {
			bundle.putString("shopId", currentStaff.aStaff.shopId+"");
		} else {
			bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		}
		bundle.putInt("staffId", gstbhvId);
		bundle.putString("day", DateUtils.getToday());
		handleViewEvent(bundle, ActionEventConstant.GET_LIST_POSITION_SALE_PERSONS,
				SupervisorController.getInstance());
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		case ActionEventConstant.GET_LIST_POSITION_SALE_PERSONS:
			// Only stores the result; nothing is redrawn here, because the map is drawn from
			// ReportKPITask's result through renderLayout.
			saleRoadMapDto = (GsnppRouteSupervisionDTO) modelEvent.getModelData();
			break;
		case ActionEventConstant.GET_LIST_COMBOBOX:
			comboboxData = (ComboboxDisplayProgrameDTO) modelEvent.getModelData();
			Vector<SpinnerItemDTO> vector = new Vector<SpinnerItemDTO>();
			// Each shop is shown as "code-name", in the same order as listShop, so spinner
			// position n is listShop index n.
			int rsize = comboboxData.listShop.size();
			for (int i = 0; i < rsize; i++) {
				ShopDTO item = comboboxData.listShop.get(i);
				SpinnerItemDTO items = new SpinnerItemDTO();
				items.name = item.shopCode + "-" + item.shopName;
				vector.add(items);
			}
			adapterShop = new VNMSpinnerTextAdapter(parent,
					R.layout.simple_spinner_item, vector);
			spinerShop.setOnTouchListener(this);
			spinerShop.getSpiner().setOnTouchListener(this);
			spinerShop.setAdapter(adapterShop);
			// With at least one shop the first shop becomes current and its staff are requested;
			// with none, both spinners are hidden.
			if (comboboxData.listShop.size() > 0) {
				spinerShop.setVisibility(View.VISIBLE);
				adapterShop.setHint(comboboxData.listShop.get(0).shopCode+"-"+comboboxData.listShop.get(0).shopName);

				currentShopId = comboboxData.listShop.get(0).shopId + "";
				getStaffPositionList(comboboxData.listShop.get(0).shopId, 0);
			}else{
				spinerShop.setVisibility(View.GONE);
				spiner.setVisibility(View.GONE);
			}
			break;
		case ActionEventConstant.GET_SHOP_INFO:
			ShopDTO info = (ShopDTO) modelEvent.getModelData();
			this.shopInfo = info;
			if (shopInfo != null) {
				drawShopPosition(shopInfo.shopLat, shopInfo.shopLng);
			}
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Rebuilds the staff spinner and markers from saleRoadMapDto and returns early when the data
	 * or its list is null. Entry 0 is "Tất cả" and entry i+1 is item i; for example, three staff
	 * give four entries, and position 2 is item 1. Staff without coordinates get a note as the
	 * entry content.
	 */
	public void renderLayout() {
		try {
			if (saleRoadMapDto == null) {
				return;
			}
			if (saleRoadMapDto.itemList == null) {
				return;
			}
			Vector<SpinnerItemDTO> vector = new Vector<SpinnerItemDTO>();
			adapterStaff = new VNMSpinnerTextAdapter(this.parent,
					R.layout.simple_spinner_item, vector);
			SpinnerItemDTO item = new SpinnerItemDTO();
			item.name = "Tất cả";
			vector.add(item);
			if (this.saleRoadMapDto.itemList.size() > 0) {
				for (int i = 0, size = this.saleRoadMapDto.itemList.size(); i < size; i++) {
					GsnppRouteSupervisionItem itm = this.saleRoadMapDto.itemList.get(i);
					SpinnerItemDTO citem = new SpinnerItemDTO();
					citem.name = itm.aStaff.name;
					if (itm.lat <= 0 || itm.lng <= 0) {
						citem.content = StringUtil.getString(R.string.TEXT_CANT_LOCATE_YOUR_POSITION);
					}
					vector.add(citem);
				}
				adapterStaff.setHint("Tất cả");
				// A fresh load resets the selection and marks the draw as a refresh. After
				// returning from route info the old selection is kept so it can be restored.
				if (!isBack) {
					selectedSpinnerIndex = -1;
					isRefreshView = true;
				}
			} else {
				adapterStaff.setHint("");
			}
			adapterStaff.notifyDataSetChanged();
			spiner.setOnItemSelectedListener(this);
			spiner.setAdapter(adapterStaff);
			// draw tren ban do
			drawStaffPosition();
			
			// Staff are matched by staffId rather than by position, because the reloaded list may
			// be in a different order.
			if(currentStaff != null){
				for (int i = 0, size = this.saleRoadMapDto.itemList
						.size(); i < size; i++) {
					if (this.saleRoadMapDto.itemList.get(i).aStaff.staffId == currentStaff.aStaff.staffId) {
						if(isShowPopUp){
								// This reopens the popup through the single-argument overload,
								// which always moves the camera to that staff.
								showStaffInfoPopup(i+1);
						}else{
							selectedSpinnerIndex = i + 1;
							spiner.setSelection(selectedSpinnerIndex);
							adapterStaff.setHint(currentStaff.aStaff.name);
							adapterStaff.notifyDataSetChanged();
							if(!isStaffSelected){
								moveToPositionStaff(selectedSpinnerIndex);
							}
						}
						break;
					}
				}
			}
			
			// Clears the flag set when the shop spinner is touched, after the reload it led to has
			// been drawn.
			isSelectShop = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		// Errors from the position request are dropped here without any message to the user.
		case ActionEventConstant.GET_LIST_POSITION_SALE_PERSONS:
			break;
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}
	
	boolean isSelectShop = false;

	/**
	 * ve vi tri gs va nvbh tren ban do
	 */
	private void drawStaffPosition() {
		if (saleRoadMapDto== null) {
			return;
		}
		// Every marker and the popup are removed first, so each call redraws from the list alone.
		clearCustomerMarkerOnMap();
		super.clearAllMarkerOnMap();
		super.clearPopup();
		ArrayList<LatLng> other = new ArrayList<LatLng>();
		// The supervisor's position is the first bound once it has a GPS fix.
		if (latNVGS > 0 && lngNVGS > 0) {
			other.add(new LatLng(latNVGS, lngNVGS));
		}
		GsnppRouteSupervisionItem info;
		for (int i = 0, size = saleRoadMapDto.itemList.size(); i < size; i++) {
			info = saleRoadMapDto.itemList.get(i);
			// Staff without positive coordinates get no marker and no bounds point.
			if (info.lat > 0 && info.lng > 0) {
				
				if (lat <= 0 || lng <= 0) {
					lat = info.lat;
	                lng = info.lng;
	                if(!isRefreshView){
	                	super.moveTo(lat, lng);
	                }
				}
				// Only the staff types "GS" and "NV" get a marker, each with its own icon; other
				// types are still added to the bounds.
				if (info.aStaff.staffType.equals("GS")) {
					showMarkerInMap(info.lat, info.lng, i, info.aStaff.name,
							R.drawable.staff_position,
							BaseFragmentMapView.MarkerAnchor.BOTTOM_CENTER);
				} else if (info.aStaff.staffType.equals("NV")) {
					showMarkerInMap(info.lat, info.lng, i, info.aStaff.name,
							R.drawable.icon_map_position_yellow,
							BaseFragmentMapView.MarkerAnchor.BOTTOM_CENTER);
				}
				
				if (info.lat > 0 && info.lng > 0) {
					other.add(new LatLng(info.lat, info.lng));
				}
			}
		}
		// Outside a refresh the supervisor point is added again; during a refresh the selected
		// staff, if any, is centred instead.
		if (!isRefreshView) {
			if (latNVGS > 0 && lngNVGS > 0) {
				other.add(new LatLng(latNVGS, lngNVGS));
			}
		} else {
			if (selectedSpinnerIndex != -1) {
				moveToPositionStaff(selectedSpinnerIndex);
			}
		}
		// Fitting the bounds is skipped for a refresh with a staff already selected, so that
		// staff stays in view, and when there is no point to fit.
		if ((!isRefreshView || !isStaffSelected) && !other.isEmpty()) {
			MyLog.i("vnm", "fitBounds + isRefreshView "+isRefreshView+" : isStaffSelected "+isStaffSelected);
			super.fitBounds(other);
		}
		// Redrawn last because clearAllMarkerOnMap above also removed the supervisor's own marker.
		drawMarkerMyPosition();
	}

	/**
	 * Returns the popup view for the map event callback even when the position is out of range, in
	 * which case nothing is shown. Unlike the two-argument overload, it always moves to the staff,
	 * adds a horizontal offset and passes no privilege control.
	 */
	private View showStaffInfoPopup(Integer position) {
		StaffPositionPopUp view = new StaffPositionPopUp(this.parent, null);
		view.setListener(this);
		GsnppRouteSupervisionItem item;
		position--;
		if (position >= 0 && position < saleRoadMapDto.itemList.size()) {
			item = saleRoadMapDto.itemList.get(position);
			if (item.lat > 0 && item.lng > 0) {
				OverlayViewOptions options = new OverlayViewOptions();
				options.position(new LatLng(item.lat, item.lng));
				options.drawMode(0);
				options.offsetHeight(-25);
				options.offsetWidth(-8);
				view.updateInfo(false, true, item.aStaff.name,
						item.aStaff.mobile, item.updateTime,
						item.visitingCusName, position);
				moveToPositionStaff(position + 1);
				showPopupWhenClickMarker(view, options);
			} else {
				// ko co toa do
				clearPopup();
				parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_STAFF_POSITION));
			}
			adapterStaff.setHint(item.aStaff.name);
			adapterStaff.notifyDataSetChanged();
		}
		return view;
	}

	/**
	 * show thong tin marker nvbh tren ban do
	 * 
	 * @param lat
	 * @param lng
	 * @param index
	 */
	private void showMarkerInMap(double lat, double lng, int index,
			String name, int iconId, BaseFragmentMapView.MarkerAnchor anchor) {
		 // The returned marker is kept in the field marker and typed as Object; it is cast to the
		 // Google Marker class only when the map type is 2.
		 marker = super.addMarkerToMap(lat, lng, iconId, anchor, "", name, 0, 0);
		if (GlobalInfo.getInstance().getMapTypeIsUse() == 2L) {
			listMarker.put(index, (Marker)marker);
		}
		// The click callback receives index, the 0-based position in itemList, as its data.
		super.setMarkerOnClickListener(marker, this, ACTION_CLICK_MARKER_STAFF, index);
	}

	GsnppRouteSupervisionItem currentStaff;

	/**
	 * click vao NVBH tren ban do, goto thong tin chi tiet
	 * 
	 * @param item
	 */
	private void gotoSaleRouteInfo(GsnppRouteSupervisionItem item) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("staffDTO", item);
		handleSwitchFragment(bundle, ActionEventConstant.GSNPP_ROUTE_SUPERVISION_MAP_VIEW,
				SupervisorController.getInstance());
	}

	@Override
	public void onItemSelected(AdapterView<?> adapView, View view, int pos,
			long id) {
		
		// Shop spinner: a new position clears the staff selection and requests the staff of the
		// chosen shop, using the server shop list if it has arrived and the preference arrays
		// otherwise.
		if (adapView == spinerShop.getSpiner()) {
			if (selectedShopIndex != pos) {
				selectedShopIndex = pos;
				this.selectedSpinnerIndex = -1;
				// goi den api get list
				if (comboboxData != null) {
					// Positions beyond listShop, such as those from an older adapter, are ignored.
					if (selectedShopIndex < comboboxData.listShop.size()) {
						ShopDTO shop = comboboxData.listShop.get(selectedShopIndex);
						currentShopId = "" + shop.shopId;
						adapterShop.setHint(shop.shopCode + "-" + shop.shopName);
						getStaffPositionList(shop.shopId, 0);
					}
				} else if (mArrShopName.length >0) {
					currentShopId = ""+mArrShopId[selectedShopIndex];
					adapterShop.setHint(""+mArrShopName[selectedShopIndex]);
					getStaffPositionList((Long.parseLong(mArrShopId[selectedShopIndex])), 0);
				}
			}
			
		} else if (adapView == spiner.getSpiner()) {  //lay danh sach nhan vien khi da biet shop
			// Position 0 means all staff, so every marker is redrawn and no further handling is
			// done; the refresh flag is left unchanged on this path.
			if (pos == 0) {// open all
				drawStaffPosition();
				selectedSpinnerIndex = pos;
				adapterStaff.setHint("Tất cả");
				return;
			}
			if (selectedSpinnerIndex != pos) {
				// After returning from route info, the popup of the previously selected staff is
				// reopened instead of handling the new position.
				if(isBack){
					isBack = false;
					showStaffInfoPopup(selectedSpinnerIndex);
				}else if(!isRefreshView) {
					isShowPopUp = false;
				ArrayList<String> name = new ArrayList<String>();
				name.add("Tất cả");
				// draw tren ban do
				ArrayList<LatLng> other = new ArrayList<LatLng>();
				other.add(new LatLng(latNVGS, lngNVGS));
				GsnppRouteSupervisionItem info;
				
				for (int i = 0, size = saleRoadMapDto.itemList.size(); i < size; i++) {
					info = saleRoadMapDto.itemList.get(i);
					String n = saleRoadMapDto.itemList.get(i).aStaff.name;
					
					if (info.lat > 0 && info.lng > 0) {
						
						if (lat <= 0 || lng <= 0) {
							lat = info.lat;
			                lng = info.lng;
			                if(!isRefreshView){
			                	super.moveTo(lat, lng);
			                }
						}
					
						if (info.lat > 0 && info.lng > 0) {
							other.add(new LatLng(info.lat, info.lng));
							name.add(n);
						}
						
					}
				}
				
				// pos is a spinner position, so pos-1 is the item index; for example, pos 3
				// selects itemList.get(2).
				GsnppRouteSupervisionItem selected = saleRoadMapDto.itemList.get(pos - 1);
				adapterStaff.setHint(selected.aStaff.name);
				adapterStaff.notifyDataSetChanged();
				if (selected.lat > 0 && selected.lng > 0) {
					super.moveTo(new LatLng(selected.lat, selected.lng));
				}
				}
			}
		}
		// The first selection callback after a refresh uses up the flag, so later user picks
		// behave normally.
		if (isRefreshView) {
			isRefreshView = false;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// Device position update: the stored supervisor point and its marker are updated unless
		// both coordinates are negative.
		case 5: {
			double tempLat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			double tempLng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			if (tempLat < 0 && tempLng < 0) {
				return;
			}
			latNVGS = tempLat;
			lngNVGS = tempLng;
			mapHelper.drawMarkerMyPosition(latNVGS, lngNVGS);
			break;
		}
		// A refresh is reloaded only while the view is visible. It starts from the shop list
		// again, which in turn refetches staff positions for the first shop.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (isVisible()) {
				isRefreshView = true;
				requestGetListCombobox();
			}
			break;

		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 * Lay danh sach vi tri nhan vien cua shop
	 * 
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerId;
		private final StaffPositionRoutedView parent;
		private String brandCode;
		private GsnppRouteSupervisionDTO loadedDto;

		ReportKPITask(StaffPositionRoutedView parent, long shopId, long staffId
				, long customerId, String brandCode) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
			this.brandCode = brandCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Posts a JSON message with the procedure name and parameters p1 = shop id and p2
				// = -1. Socket and connect timeouts both use Constants.TIMEOUT_TIME.
				String urlString = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost httppost = new HttpPost(urlString);
				String nameSpace = "DMS.PKG_SYNC_IOS.staff_position_list";
				String totalRequest = "{\"MESSAGE\":\""
						+ nameSpace
						+ "\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"-1\"}]}";
				httppost.setEntity(new ByteArrayEntity(totalRequest
						.getBytes("UTF-8")));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				InputStream input = null;
				StringBuilder result = new StringBuilder();
				String line = "";
				if (response != null) {
					// Only an HTTP 200 response is read; any other status, a null result from
					// Gson, or any exception leads to false.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						input = response.getEntity().getContent();
						// Lines are joined without separators, which is fine for JSON because line
						// breaks there are only whitespace.
						Scanner sc = new Scanner(input);
						while (sc.hasNext()) {
							line = sc.nextLine();
							result.append(line);
						}
						input.close();
						sc.close();
						line = result.toString();
						Gson gson = new Gson();
						MessageResult rawData = gson.fromJson(line,
								MessageResult.class);
						if (rawData == null) {
							return false;
						}
						
						// Parsed on the worker thread into a new list; onPostExecute hands it to
						// the view on the UI thread.
						GsnppRouteSupervisionDTO dto = new GsnppRouteSupervisionDTO();
						dto.parseFromMessage(rawData);
						loadedDto = dto;

						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On failure nothing is updated and the progress dialog is not closed here.
			if (success) {
				// goi framgent de xuat du lieu
				parent.saleRoadMapDto = loadedDto;
				parent.renderLayout();

				parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	public void gotoReportVisitCustomerOnPlan(){
		handleSwitchFragment(null,
				ActionEventConstant.GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN,
				SupervisorController.getInstance());
	}
	
	//request API để lấy các thông tin của shop
	void getShopInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleSwitchFragment(bundle, ActionEventConstant.GET_SHOP_INFO, SaleController.getInstance());
	}
	
	ShopDTO shopInfo;
	private Object marker;
	@Override
	public void onClick(View v) {
		// Tapping the shop marker view opens the shop popup; the click is then passed on to the
		// base class either way.
		if(v == maker){
			showShopInfo(shopInfo);
		}
		super.onClick(v);

	}

	/**
	 * Requires a shop with positive coordinates; otherwise the user gets a dialog and no popup is
	 * drawn.
	 */
	private void showShopInfo(ShopDTO shopInfo) {
		if (shopInfo == null || shopInfo.shopLat <= 0 || shopInfo.shopLng <= 0) {
			// k co toa do
			parent.showDialog(StringUtil
					.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
			return;
		}
		OverlayViewOptions options = new OverlayViewOptions();
		options.position(new LatLng(shopInfo.shopLat, shopInfo.shopLng));
		options.offsetHeight(-15);
		options.drawMode(0);
		ShopPopupView view = new ShopPopupView(this.parent, this);
		if (shopInfo != null) {
			view.setInfo(shopInfo.shopName, shopInfo.shopCode,shopInfo.street);
		}
		shopLayer.addItemObj(view, options);
	}

	/**
	 * The menu is rebuilt on every resume, so the tabs reflect the current privileges.
	 */
	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
		initMenuActionBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public View onEventMap(int eventType, View control, Object data) {
		switch (eventType) {
		case ACTION_CLICK_MARKER_STAFF:
			Integer index = (Integer) data;
			
			// The 0-based marker index is turned into the 1-based position that showStaffInfoPopup
			// expects, and the created popup view is returned to the map.
			return showStaffInfoPopup(index + 1);
		}
		return null;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the shop spinner marks the selection as user-driven. Returning false lets the
		// spinner handle the touch normally.
		if (spinerShop == v) {
			isSelectShop = true;
		}
		return false;
	}
	
	private void drawShopPosition(double lat, double lng) {
	}
	
	private void moveToPositionStaff(int position) {

	}
	
	private void clearCustomerMarkerOnMap() {
		
	}
}
