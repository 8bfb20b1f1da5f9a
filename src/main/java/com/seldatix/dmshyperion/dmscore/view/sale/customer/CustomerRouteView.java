/*
 * Shows one sales staff member's customer route for a day on a map and in a report table.
 * onCreateView builds a hidden weekday spinner, then getCustomerInVisitPlan starts
 * CustomerVisitedTask, which POSTs a JSON request on a background thread and fills the shared
 * fields cusDto, shopInfo and dto. Its onPostExecute then draws markers coloured by visit status,
 * a polyline, visit-order labels, the staff and shop markers, and the detail table. Taps on
 * markers and popups come back through onEventMap and onEvent. From there visitCustomer and
 * processOrder check the open action log and move to the vote, photo, key-shop or order screens.
 * The search button reruns the task with the date typed into edDN.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.AnimationImageView;
import com.seldatix.dmshyperion.dmscore.view.control.AnimationLinearLayout;
import com.seldatix.dmshyperion.dmscore.view.control.ImageButtonOnMap;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.SpinerRoute;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.aso.ReportASORow;
import com.seldatix.map.BaseFragmentMapView;
import com.seldatix.map.CustomFragmentMapView;
import com.seldatix.map.OverlayViewOptions;
import com.seldatix.map.view.CustomerPopupView;
import com.seldatix.map.view.ShopPopupView;
import com.jalrolix.maps.base.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The fragment is its own listener for the spinner, map markers and popups, the date picker, edDN
 * touches and the search button, so every callback below runs against the same shared fields.
 */
@SuppressWarnings("deprecation")
public class CustomerRouteView extends CustomFragmentMapView implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, OnEventMapControlListener,
		DatePickerDialog.OnDateSetListener, View.OnTouchListener {
	/**
	 * Action codes handed to setMarkerOnClickListener and read back in onEventMap and onEvent; the
	 * marker code anchors the popup at the customer's coordinates and the flag code at the visited
	 * coordinates.
	 */
	private final int ACTION_CLICK_MARKER_CUSTOMER = 101;
	private final int ACTION_CLICK_FLAG_CUSTOMER = 102;
	/**
	 * Codes for screen switches and dialog buttons; ACTION_OK serves both as the agree button of
	 * the end-visit dialog and as the switch code in gotoListOrder.
	 */
	private static final int ACTION_CREATE_CUSTOMER = 10;
	private static final int ACTION_ORDER_LIST = 11;
	private static final int ACTION_PATH = 12;
	private static final int ACTION_CUS_LIST = 13;
	private static final int ACTION_OK = 14;
	private static final int ACTION_CANCEL = 15;

	/**
	 * Handled in onEvent by closing the old visit log and then calling processOrder straight away,
	 * without waiting for the log update to return.
	 */
	private static final int ACTION_END_VISIT_OK = 16;
	private static final int ACTION_CLICK_MARKER_SHOP = 17;
	public static final int ACTION_IMAGE = 18;
	private static final int ACTION_LOCK_DATE = 19;
	/**
	 * Weekday labels, Monday first, used as the spinner items; the same spinner position indexes
	 * Constants.getDayLine() in getCustomerInVisitPlan, so both arrays must keep the same day
	 * order.
	 */
	private String[] arrLineChoose = new String[] { StringUtil.getString(R.string.TEXT_MONDAY),
			StringUtil.getString(R.string.TEXT_TUESDAY), StringUtil.getString(R.string.TEXT_WEDNESDAY),
			StringUtil.getString(R.string.TEXT_THURSDAY), StringUtil.getString(R.string.TEXT_FRIDAY),
			StringUtil.getString(R.string.TEXT_SATURDAY), StringUtil.getString(R.string.TEXT_SUNDAY) };
	/**
	 * Built in setCustomerRoute and kept GONE, yet its selected position still drives which day
	 * line is requested.
	 */
	SpinerRoute spiner;
	ShopDTO shopInfo;
	/**
	 * Starts at the list size and loses one for each drawn customer with isOr == 1; for example 10
	 * customers with 2 such items gives 8, which is passed to each customer popup.
	 */
	int totalCustomerInVisitPlan = 0;
	boolean isRequestingGetListCustomer = false;
	ArrayAdapter adapterLine;
	/**
	 * Stays -1 until setCustomerRoute records the spinner position; onItemSelected only reloads
	 * when the new position differs from a recorded one.
	 */
	int selectingItem = -1;
	/**
	 * Running number for the visit labels in drawVisitedInfo; reset to 0 before each request and
	 * each redraw so numbering starts at 1 again.
	 */
	private int realVisiting = 0; // luu số thứ tự GH thực tế
	private LinearLayout llSpiner;
	/**
	 * Holds the latest task; each new request replaces the reference and does not cancel the
	 * earlier task.
	 */
	private CustomerVisitedTask mAuthTask;
	boolean isFirstView = true;
	/**
	 * Read once at construction and refreshed on NOTIFY_REFRESH_VIEW; handed to every customer
	 * popup.
	 */
	private GlobalInfo.VistConfig visitConfig = GlobalInfo.getInstance().getVisitConfig();
	/**
	 * Filled in showRoutingInfoLayout from the profile or from myparam, and sent by the search
	 * button's request.
	 */
	public int staffId;
	private DMSTableView tbCustRouteDetail;
	/**
	 * Search date in dd/MM/yyyy. The request body takes its date from this field, and the task
	 * fills it with today's date when it is still null.
	 */
	String to_date;
	public String strDate;
	private Button btSearch;
	private DatePicker edittextime;
	/**
	 * Report data for tbCustRouteDetail, replaced by each successful task run.
	 */
	public ReportTableDTO dto;
	VNMEditTextClearable edDN;
	/**
	 * Tag stored in currentCalender so updateDate knows the picked date belongs to edDN.
	 */
	private static final int DATE_FROM_CONTROL = 1;
	/**
	 * Last picked date; the month is zero-based as DatePicker delivers it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int currentCalender;

	/**
	 * Toggled by the menu icon; true hides the detail table and false shows it.
	 */
	private Boolean ischeck = true;
	/**
	 * Optional argument; when present, its staffId and strDate replace the logged-in user's id and
	 * today's date.
	 */
	ReportBaseRow.ReportBaseParam myparam;
	ImageButtonOnMap direction;

	/**
	 * Current map centre; a value of 0 or below makes drawCustomerLocation recentre on the first
	 * customer that has coordinates.
	 */
	double lat;
	double lng;
	/**
	 * Coordinates of the customer whose id came in as "cusID", captured while drawing so the
	 * camera can move there.
	 */
	double latData;
	double lngData;
	int[] moveToData;
	/**
	 * 0 means no customer to focus. A non-zero id makes drawCustomerLocation move to that customer
	 * and open its info window.
	 */
	long customerIdData = 0;
	String sttData = "";

	/**
	 * Factory that stores the bundle as fragment arguments; onCreate reads "params" as a
	 * serializable ReportBaseParam, "cusID" as a long and "order" as a string.
	 */
	public static CustomerRouteView getInstance(Bundle data) {
		CustomerRouteView instance = new CustomerRouteView();
		instance.setArguments(data);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bad type under "params" throws here, and the exception is printed and swallowed, so
		// myparam stays null and the defaults apply.
		try {
			Bundle bundle = this.getArguments();

			if (bundle != null) {
				myparam = (ReportBaseRow.ReportBaseParam) bundle.getSerializable("params");
				// Bundle.getLong yields 0 for a missing key, which matches the "no customer to
				// focus" value.
				customerIdData = bundle.getLong("cusID");

				sttData = bundle.getString("order");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Builds the privilege map for this form before initRoutingInfoLayout1 looks up edDN and
		// btSearch through PriUtils.
		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_LOTRINH);

		// Seeds both the map centre and the staff position from the current GPS fix.
		lat = latNVBH = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
		lng = lngNVBH = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
		final ViewGroup vg2 = (ViewGroup) inflater.inflate(R.layout.layout_cust_route_detail, container, false);

		hideHeaderview();
		// setCustomerRoute must run before getCustomerInVisitPlan, because the request reads
		// spiner and selectingItem; with selectingItem still -1 the day-line lookup would throw.
		if (isFirstView) {
			setCustomerRoute(DateUtils.getCurrentDay());
			getCustomerInVisitPlan();
			getShopInfo();
		}
		// showRoutingInfoLayout ends by pointing llRoutingInfo at a fresh empty container, so the
		// empty-child check in initRoutingInfoLayout1 still passes and edDN and btSearch are found
		// under v.
		showRoutingInfoLayout();
		initRoutingInfoLayout1(v);
		return v;
	}

	/**
	 * Staff position taken from GPS when the view is created; drawn after the customer markers
	 * whenever both values are positive.
	 */
	private double latNVBH, lngNVBH;

	/**
	 * Trimming matters because updateDate writes the date with a trailing space; for example
	 * "05/01/2020 " becomes "05/01/2020".
	 */
	private void updateSearchValue() {
		to_date = edDN.getText().toString().trim();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resets the label counter, then picks the staff id (the profile's inherit id, or
	 * myparam.staffId) and the visit date (today as dd/MM/yyyy, or myparam.strDate) before
	 * starting the background task.
	 */
	private void getCustomerInVisitPlan() {
		try {
			// Any exception while building the request, such as an out-of-range selectingItem, is
			// printed and no task is started.
			realVisiting = 0;
			isRequestingGetListCustomer = true;
			Bundle data = new Bundle();
			int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			if(myparam != null){
				staffId = (int)myparam.staffId;
			}
			data.putString("staffId", String.valueOf(staffId));
			data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			data.putString("line", Constants.getDayLine()[this.selectingItem]);
			data.putBoolean("isFromRouteView", true);
			// getWrongPlan is "1" only when the plan code of the spinner's day equals the code of
			// the current day in Constants.getDayLine(); any other day gives "0".
			String strNameLine = getVisitPlan(arrLineChoose[spiner.getSelectedItemPosition()]);
			if (strNameLine.equals(Constants.getDayLine()[DateUtils.getCurrentDay()])) {
				data.putString("getWrongPlan", "1");
			} else {
				data.putString("getWrongPlan", "0");
			}
			String visitDate = DateUtils.formatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy");
			if(myparam!= null){
				visitDate = myparam.strDate;
			}

			mAuthTask = new CustomerVisitedTask(this,GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,staffId, visitDate);
			// The HTTP call runs off the UI thread; drawing and table rendering happen in
			// onPostExecute on the UI thread.
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Besides storing the new centre, draws the own-position marker at that point;
	 * drawCustomerLocation later redraws it at the GPS position when that position is known.
	 */
	private void setMapViewLocation(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		super.drawMarkerMyPosition(lat, lng);
	}

	/**
	 * Maps a localized weekday label to the matching plan string; a label that matches none of the
	 * seven returns "".
	 */
	private String getVisitPlan(String visitDay) {
		String visitPlan = "";
		if (visitDay.equals(StringUtil.getString(R.string.TEXT_MONDAY)))
			visitPlan = StringUtil.getString(R.string.TEXT_MONDAY_);
		else if (visitDay.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_TUESDAY_);
		} else if (visitDay.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
		} else if (visitDay.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_THUSDAY_);
		} else if (visitDay.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_FRIDAY_);
		} else if (visitDay.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SATURDAY_);
		} else if (visitDay.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SUNDAY_);
		}
		return visitPlan;
	}

	/**
	 * values[0] is the index in cusDto's list and values[1] goes to the popup as its sequence
	 * argument; the markers drawn here put isOr in that slot. A negative index shows nothing and
	 * returns null.
	 */
	private View showCustomerInfoPopup(int[] values, boolean isFromMarkerClick) {
		int i = values[0];
		int seqInPlan = values[1];
		if (i < 0) {
			return null;
		}
		OverlayViewOptions markerOption = new OverlayViewOptions();

		// A marker tap anchors the popup 15 px above the customer's stored position, while a flag
		// tap anchors it 23 px above the visited position.
		if (isFromMarkerClick) {
			markerOption.position(
					new LatLng(cusDto.getCusList().get(i).aCustomer.getLat(),
							cusDto.getCusList().get(i).aCustomer.getLng()));
			markerOption.offsetHeight(-15);
		} else {
			markerOption
					.position(new LatLng(cusDto.getCusList().get(i).visitedLat,
							cusDto.getCusList().get(i).visitedLng));
			markerOption.offsetHeight(-23);
		}
		markerOption.drawMode(0);
		CustomerPopupView popupCustomerInfo = new CustomerPopupView(parent, "",
				false);
		// Popup actions come back to this view, whose onEvent handles codes 1001 to 1003 and 2001.
		popupCustomerInfo.setListener(this);
		popupCustomerInfo.updateInfo(cusDto.getCusList().get(i), i, seqInPlan,
				totalCustomerInVisitPlan, visitConfig);
		showPopupWhenClickMarker(popupCustomerInfo, markerOption);

		return popupCustomerInfo;
	}

	/**
	 * Rebuilds the spinner on each call and removes the earlier llSpiner first, so repeated calls
	 * do not stack containers on the map.
	 */
	private void setCustomerRoute(int selection) {
		spiner = new SpinerRoute(parent, 0);
		spiner.setVisibility(View.GONE);
		spiner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		spiner.setMinimumWidth(100);
		spiner.setGravity(Gravity.CENTER_HORIZONTAL);
		adapterLine = new ArrayAdapter<String>(parent,
				R.layout.simple_spinner_item, arrLineChoose);
		// The listener is attached before setSelection, so onItemSelected may see the initial
		// position; selectingItem is set right after from the spinner itself.
		spiner.setOnItemSelectedListener(this);
		spiner.setAdapter(adapterLine);
		spiner.setSelection(selection);
		selectingItem = spiner.getSelectedItemPosition();
		if (llSpiner != null)
			rlMainMapView.removeView(llSpiner);
		llSpiner = new LinearLayout(rlMainMapView.getContext());
		llSpiner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		llSpiner.setOrientation(LinearLayout.HORIZONTAL);
		llSpiner.addView(spiner);
		llSpiner.setGravity(Gravity.TOP | Gravity.RIGHT);
		rlMainMapView.addView(llSpiner);
	}

	/**
	 * Shared between the background task, which replaces it, and the UI thread, which draws from
	 * it; it is null until the first response arrives.
	 */
	public CustomerListDTO cusDto;
	/**
	 * Marker of the customer named by customerIdData, used to open its info window after drawing.
	 */
	Marker markerData;

	/**
	 * Clears the map, then draws each customer that has positive latitude and longitude. isOr == 1
	 * gives yellow; visited-closed or visited-finished gives blue if ordered today and red if not;
	 * visiting gives orange; any other status gives green. For example, an isOr 0 customer that is
	 * VISITED_FINISHED without a same-day order is drawn red.
	 */
	private void drawCustomerLocation() {
		try {
			if (cusDto == null) {
				return;
			}
			realVisiting = 0;
			// This also removes the staff and shop markers, which is why both are redrawn after
			// the loop.
			clearCustomerMarkerOnMap();
			totalCustomerInVisitPlan = cusDto.getCusList().size();

			int length = cusDto.getCusList().size();

			ArrayList<com.jalrolix.maps.base.LatLng> listPoint = new ArrayList<LatLng>();
			// draw markers
			for (int i = 0; i < length; i++) {
				CustomerListItem aItem = cusDto.getCusList().get(i);

				// The focus check comes before the coordinate check, so latData and lngData are
				// captured even for a customer that is not drawn.
				if (customerIdData == aItem.aCustomer.customerId) {
					latData = aItem.aCustomer.getLat();
					lngData = aItem.aCustomer.getLng();
					moveToData = new int[] { 3, -1 };
				}

				if (aItem.aCustomer.getLat() > 0
						&& aItem.aCustomer.getLng() > 0) {
					// Only recentres when no centre is known yet; the first customer with
					// coordinates becomes the centre.
					if (this.lat <= 0 || this.lng <= 0) {
						lat = aItem.aCustomer.getLat();
						lng = aItem.aCustomer.getLng();
						setMapViewLocation(lat, lng);
					}
					if (aItem.isOr == 1) {
						totalCustomerInVisitPlan--;
						if (customerIdData == aItem.aCustomer.customerId) {
							markerData = (Marker) showMarkerInMapCustom(
									aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_yellow,
									BaseFragmentMapView.MarkerAnchor.CENTER);

						} else {
							showMarkerInMapCustom(aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_yellow,
									BaseFragmentMapView.MarkerAnchor.CENTER);
						}
					} else if (aItem.visitStatus == CustomerListItem.VISIT_STATUS.VISITED_CLOSED
							|| aItem.visitStatus == CustomerListItem.VISIT_STATUS.VISITED_FINISHED) {
						if (aItem.isTodayOrdered) {
							if (customerIdData == aItem.aCustomer.customerId) {
								markerData = (Marker) showMarkerInMapCustom(
										aItem.aCustomer.getLat(),
										aItem.aCustomer.getLng(), i, aItem.isOr,
										aItem.sttGheTham, R.drawable.icon_circle_blue,
										BaseFragmentMapView.MarkerAnchor.CENTER);
							} else {
								showMarkerInMapCustom(aItem.aCustomer.getLat(),
										aItem.aCustomer.getLng(), i, aItem.isOr,
										aItem.sttGheTham, R.drawable.icon_circle_blue,
										BaseFragmentMapView.MarkerAnchor.CENTER);
							}
						} else {
							if (customerIdData == aItem.aCustomer.customerId) {
								markerData = (Marker) showMarkerInMapCustom(
										aItem.aCustomer.getLat(),
										aItem.aCustomer.getLng(), i, aItem.isOr,
										aItem.sttGheTham, R.drawable.icon_circle_red,
										BaseFragmentMapView.MarkerAnchor.CENTER);
							} else {
								showMarkerInMapCustom(aItem.aCustomer.getLat(),
										aItem.aCustomer.getLng(), i, aItem.isOr,
										aItem.sttGheTham, R.drawable.icon_circle_red,
										BaseFragmentMapView.MarkerAnchor.CENTER);

							}

						}
					} else if (aItem.visitStatus == CustomerListItem.VISIT_STATUS.VISITING) {
						if (customerIdData == aItem.aCustomer.customerId) {
							markerData = (Marker) showMarkerInMapCustom(
									aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_orange,
									BaseFragmentMapView.MarkerAnchor.CENTER);
						} else {
							showMarkerInMapCustom(aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_orange,
									BaseFragmentMapView.MarkerAnchor.CENTER);
						}
					} else {
						if (customerIdData == aItem.aCustomer.customerId) {
							markerData = (Marker) showMarkerInMapCustom(
									aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_green,
									BaseFragmentMapView.MarkerAnchor.CENTER);
						} else {
							showMarkerInMapCustom(aItem.aCustomer.getLat(),
									aItem.aCustomer.getLng(), i, aItem.isOr,
									aItem.sttGheTham, R.drawable.icon_circle_green,
									BaseFragmentMapView.MarkerAnchor.CENTER);

						}
					}
					// Called in list order, so visit labels are numbered by each customer's
					// position in the list, not by visit time.
					drawVisitedInfo(aItem, cusDto.getDistance(), i, aItem.isOr);
					listPoint
							.add(new com.jalrolix.maps.base.LatLng(aItem.aCustomer
									.getLat(), aItem.aCustomer.getLng()));
				}
			}
			if (this.latNVBH > 0 && this.lngNVBH > 0) {
				drawMarkerMyPosition(this.latNVBH, this.lngNVBH);
			}

			// addPolyline reads cusDto again with the same positive-coordinate filter, so the line
			// joins the same points in list order.
			addPolyline(listPoint);
			if (this.shopInfo != null && this.shopInfo.shopLat > 0
					&& this.shopInfo.shopLng > 0) {
				drawShopPosition();
			}
			// The camera first fits all drawn customers, and the focus step below then moves it to
			// the requested customer.
			fitBounds(listPoint);
			// Requires markerData to have been set during the loop; a failure here is printed by
			// the catch below, after the markers have been drawn.
			if (customerIdData != 0) {

				moveTo(latData, lngData);
				markerData.showInfoWindow();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects, in list order, the coordinates of every customer whose latitude and longitude are
	 * both positive, and hands them to mapHelper.addPolygon.
	 */
	private void addPolyline(ArrayList<LatLng> listPoint) {
		ArrayList<com.google.android.gms.maps.model.LatLng> listPoly = new ArrayList<com.google.android.gms.maps.model.LatLng>();
		for (int i = 0; i < cusDto.getCusList().size(); i++) {
			if (cusDto.getCusList().get(i).aCustomer.getLat() > 0
					&& cusDto.getCusList().get(i).aCustomer.getLng() > 0) {
				listPoly.add(new com.google.android.gms.maps.model.LatLng(
						cusDto.getCusList().get(i).aCustomer.getLat(),
						cusDto.getCusList().get(i).aCustomer.getLng()));
			}
		}
		mapHelper.addPolygon(listPoly);
	}

	/**
	 * Draws a red bold label only for customers with a non-empty visit start time. The text is the
	 * running number, the customer code and the short start time; for example, the third such
	 * customer with code C01 and time 08:15 gets "3.(C01): 08:15".
	 */
	private void drawVisitedInfo(CustomerListItem aItem, double radiusWarning,
		 int indexInList,int isOrWithSelectedDay) {
		if (!StringUtil.isNullOrEmpty(aItem.visitStartTime)) {
			OverlayViewOptions markerOption = new OverlayViewOptions();
			// Both branches increase the counter by one; 0 becomes 1 and 2 becomes 3.
			if (realVisiting == 0) {
				realVisiting = 1;
			} else
				realVisiting = realVisiting + 1;
			String sVisitTime = realVisiting + ".(" + aItem.aCustomer.customerCode + "): "
					+ aItem.visitStartTimeShort;
			// The text width is measured with a plain TextView's paint, then passed as the width
			// spec in onMeasure of the label view.
			Rect bounds = new Rect();
			TextView myTextView = new TextView(parent);
			Paint textPaint = myTextView.getPaint();
			textPaint.getTextBounds(sVisitTime.toString(), 0,
					sVisitTime.toString().length(), bounds);
			final int txtWidth = bounds.width();
			TextView txt = new TextView(parent) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(txtWidth, heightMeasureSpec);
				}
			};
			txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txt.setText(sVisitTime);
			Typeface tf = Typeface.create("Helvetica",
                    Typeface.BOLD);
			txt.setTextColor(ImageUtil.getColor(R.color.RED));
			txt.setTypeface(tf);
			txt.setTextSize(16);
			markerOption.position(new LatLng(aItem.aCustomer.getLat(),
					aItem.aCustomer.getLng()));
            // drawMode 1 with an offset of 22 places the label relative to the customer point,
            // while the popups use drawMode 0.
            markerOption.drawMode(1);
            markerOption.offsetHeight(15 + 7);
            // Closes any open popup before each label is added.
            clearPopup();
            addTextMarker(txt, markerOption);
		}
	}

	private void clearCustomerMarkerOnMap() {
		clearPopup();
		clearAllMarkerOnMap();
	}

	/**
	 * 
	 * @param lat
	 * @param lng
	 * @param indexInList
	 *            : index of Customer in list
	 * @param contentDescription
	 *            : sequence in plan
	 * @param icon
	 * @param anchorConfig
	 */
	private void showMarkerInMap(double lat, double lng, int indexInList,int isOrWithSelectedDay,
			String contentDescription, int icon, BaseFragmentMapView.MarkerAnchor anchorConfig) {
		if (parent != null) {
			Object customerMarker = addMarkerToMap(lat, lng, icon, anchorConfig,
					contentDescription, "", 0, 0);
			super.setMarkerOnClickListener(customerMarker, this,
					ACTION_CLICK_MARKER_CUSTOMER, new int[] { indexInList,isOrWithSelectedDay });
		}
	}

	/**
	 * 
	 * @param lat
	 * @param lng
	 * @param indexInList
	 *            : index of Customer in list
	 * @param contentDescription
	 *            : sequence in plan
	 * @param icon
	 * @param anchorConfig
	 */
	private Object showMarkerInMapCustom(double lat, double lng,
			int indexInList,int isOrWithSelectedDay, String contentDescription, int icon, BaseFragmentMapView.MarkerAnchor anchorConfig) {
		Object customerMarker = null;
		if (parent != null) {
			customerMarker = addMarkerToMap(lat, lng, icon, anchorConfig,
					contentDescription, "", 0, 0);
			super.setMarkerOnClickListener(customerMarker, this,
					ACTION_CLICK_MARKER_CUSTOMER, new int[] { indexInList,isOrWithSelectedDay });
		}
		return customerMarker;
	}

	private void gotoListOrder() {
		// Switches with the ACTION_OK code through UserController.
		handleSwitchFragment(null, ACTION_OK, UserController.getInstance());
	}

	private void gotoCustomerList() {
		// Switches with the ACTION_ORDER_LIST code through SaleController.
		handleSwitchFragment(null, ACTION_ORDER_LIST, SaleController.getInstance());
	}

	/**
	 * The customer id travels as a string under "cusID".
	 */
	private void gotoCustomerInfo(String customerId) {
		Bundle data = new Bundle();
		data.putString("cusID", customerId);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_CUSTOMER_INFO,
				SaleController.getInstance());
	}

	/**
	 * Picks one of three paths. If the previous customer still has an unvoted display program and
	 * is not closed or finished, a warning dialog shows and nothing else happens. If today's visit
	 * log for another customer has no end time, that visit is ended first. Otherwise the code
	 * opens the draft order, or calls processOrder when there is none.
	 */
	private void visitCustomer(CustomerListItem aItem) {
		ActionLogDTO lastVisitLog = GlobalInfo.getInstance().getProfile()
				.getActionLogVisitCustomer();
		CustomerListItem lastCustomer = GlobalInfo.getInstance().getProfile()
				.getLastVisitCustomer();
		if ((lastCustomer != null)
				&& (lastVisitLog != null)
				&& (lastCustomer.aCustomer.customerId != aItem.aCustomer.customerId)
				&& lastCustomer.isHaveDisplayProgramNotYetVote
				&& (lastCustomer.visitStatus != CustomerListItem.VISIT_STATUS.VISITED_CLOSED)
				&& (lastCustomer.visitStatus != CustomerListItem.VISIT_STATUS.VISITED_FINISHED)) {
			SpannableObject span = new SpannableObject();
			span.addSpan(StringUtil
					.getString(R.string.TEXT_REQUIRE_VOTE_DISPLAY_OLD_CUSTOMER));
			if (!StringUtil.isNullOrEmpty(lastVisitLog.aCustomer.customerCode))
				span.addSpan(
						" " + lastVisitLog.aCustomer.customerCode,
						ImageUtil.getColor(R.color.WHITE),
						1);
			span.addSpan(" - ", ImageUtil.getColor(R.color.WHITE),
                    1);
			if (!StringUtil.isNullOrEmpty(lastVisitLog.aCustomer.customerName))
				span.addSpan(lastVisitLog.aCustomer.customerName,
						ImageUtil.getColor(R.color.WHITE),
						1);
			parent.showDialog(span.getSpan());
		} else if ((lastVisitLog != null)
				&& (lastVisitLog.aCustomer.customerId != aItem.aCustomer.customerId)
				&& (DateUtils.compareDate(lastVisitLog.startTime,
						DateUtils.now()) == 0)
				&& StringUtil.isNullOrEmpty(lastVisitLog.endTime)) {
			// neu ton tai 1 item trong action log => se update end time cho
			// log cu)

			if (lastVisitLog.isOr == 1)
				parent.requestUpdateActionLog("0", "0", aItem, this);
			else {
				// The visit length runs from the log's start time to the end time derived from its
				// customer, and is shown in the confirmation text.
				String endTime = DateUtils.getVisitEndTime(lastVisitLog.aCustomer);
				String time = DateUtils.getVisitTime(lastVisitLog.startTime,
						endTime);
				SpannableObject spanObject = new SpannableObject();
				spanObject
						.addSpan(
								StringUtil
										.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER),
								ImageUtil.getColor(R.color.WHITE),
								0);
				if (!StringUtil
						.isNullOrEmpty(lastVisitLog.aCustomer.customerCode))
					spanObject
							.addSpan(
									" " + lastVisitLog.aCustomer.customerCode,
									ImageUtil.getColor(R.color.WHITE),
									1);
				spanObject.addSpan(" - ", ImageUtil.getColor(R.color.WHITE),
                        1);
				if (!StringUtil
						.isNullOrEmpty(lastVisitLog.aCustomer.customerName))
					spanObject
							.addSpan(
									lastVisitLog.aCustomer.customerName,
									ImageUtil.getColor(R.color.WHITE),
									1);
				spanObject
						.addSpan(
								" "
										+ StringUtil.getString(R.string.TEXT_IN)
										+ " ",
								ImageUtil.getColor(R.color.WHITE),
								0);
				spanObject.addSpan(time, ImageUtil.getColor(R.color.WHITE),
                        1);
				spanObject.addSpan(
						StringUtil
								.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),
						ImageUtil.getColor(R.color.WHITE),
						0);
				// Agree returns ACTION_OK with aItem to onEvent, which requests the log update;
				// Close returns ACTION_CANCEL, which onEvent passes to the superclass.
				GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this,
						parent, spanObject.getSpan(),
						StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
						ACTION_OK,
						StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
						ACTION_CANCEL, aItem, false, false);
			}
		} else {
			// A draft sale order takes priority over the normal visit flow.
			if (!StringUtil.isNullOrEmpty(aItem.draftSaleOrderId))
				gotoViewOrder(aItem.draftSaleOrderId, aItem.aCustomer);
			else
				processOrder(aItem);

		}
	}

	/**
	 * Opens an existing order; keys such as "customer add", with its space, must match what the
	 * order screen reads.
	 */
	private void gotoViewOrder(String orderId, CustomerDTO customer) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putString("cusID", String.valueOf(customer.customerId));
		bundle.putString("cusCode", customer.customerCode);
		bundle.putString("customer add", customer.getStreet());
		bundle.putString("deliveryId", customer.deliverID);
		bundle.putString("cashierStaffId", customer.cashierStaffID);
		bundle.putString("cusName", customer.getCustomerName());
		bundle.putInt("cusTypeID", customer.getCustomerTypeId());
		// viewstate = 3,add or edit order opts
		bundle.putInt("state", 3);
		handleSwitchFragment(bundle,
				ActionEventConstant.GO_TO_ORDER_VIEW,
				SaleController.getInstance());
	}
    /**
     * Passes the customer fields plus the whole list item; isOr travels as a string.
     */
    private void gotoRemainProductView(CustomerListItem item) {
		String customerId = item.aCustomer.getCustomerId();
		String cusCode = item.aCustomer.getCustomerCode();
		String cusName = item.aCustomer.getCustomerName();
		String cusAdd = item.aCustomer.getStreet();
		int cusTypeId = item.aCustomer.getCustomerTypeId();
		int isOr = item.isOr;
        String casherStaffId = item.aCustomer.cashierStaffID;
        String deliveryId = item.aCustomer.deliverID;
		
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		bundle.putString("cusCode", cusCode);
        bundle.putString("deliveryId", deliveryId);
        bundle.putString("cashierStaffId", casherStaffId);
		bundle.putString("cusName", cusName);
		bundle.putString("customer add", cusAdd);
		bundle.putString("isOr", String.valueOf(isOr));
		bundle.putInt("cusTypeID", cusTypeId);
		bundle.putSerializable("CustomerListItem", item);
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW,
            SaleController.getInstance());
	}

    /**
     * Passes only the serialized list item to the display-program voting screen.
     */
    private void gotoVoteDisplayPresentProduct(CustomerListItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem", item);
        handleSwitchFragment(bundle, ActionEventConstant.GOTO_VOTE_DISPLAY_PRESENT_PRODUCT,
            SaleController.getInstance());
    }

    /**
     * Starts a new order. orderId "0" and state 0 mark creation, and routingId goes as a long.
     */
    private void gotoCreateOrder(CustomerListItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("cusID", item.aCustomer.getCustomerId());
        bundle.putString("cusName", item.aCustomer.getCustomerName());
        bundle.putString("customer add", item.aCustomer.getStreet());
        bundle.putString("cusCode", item.aCustomer.getCustomerCode());
        bundle.putString("deliveryId", item.aCustomer.deliverID);
        bundle.putString("cashierStaffId", item.aCustomer.cashierStaffID);
        bundle.putString("orderId", "0");
        bundle.putInt("cusTypeID", item.aCustomer.getCustomerTypeId());
        bundle.putSerializable("suggestListOrder", null);
        bundle.putString("isOr", String.valueOf(item.isOr));
        bundle.putInt("state", 0);
        bundle.putLong("routingId", item.routingId);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_VIEW,
            SaleController.getInstance());
    }

	/**
	 * Dispatches popup, dialog and menu actions. Popup codes 1002 and 1003 carry an Integer index
	 * into cusDto's list, and 1001 and 2001 close the popup. Any code not listed, ACTION_CANCEL
	 * included, goes to the superclass.
	 */
	@Override
	public void onEvent(final int action, View control, Object data) {

		switch (action) {
		case ACTION_END_VISIT_OK:
			CustomerListItem item = (CustomerListItem) data;
			parent.requestUpdateActionLog("0", "0", item,
					this);
			processOrder(item);
			break;
		// Only requests the log update here; navigation follows when UPDATE_ACTION_LOG comes back
		// in handleModelViewEvent.
		case ACTION_OK:
			CustomerListItem item3 = (CustomerListItem) data;
			parent.requestUpdateActionLog("0", null, item3,
					this);
			break;
		case ACTION_ORDER_LIST:
			gotoListOrder();
			break;
		case ACTION_CREATE_CUSTOMER:
			gotoListCustomerCreated();
			break;

		case ACTION_CUS_LIST:
			gotoCustomerList();
			break;
		case ACTION_CLICK_MARKER_CUSTOMER:
			showCustomerInfoPopup((int[]) data, true);
			break;

		case ACTION_CLICK_FLAG_CUSTOMER:
			showCustomerInfoPopup((int[]) data, false);
			break;

		case ACTION_CLICK_MARKER_SHOP:
			showShopInfo();
			break;
		case 1002:
			int customerIndex = (Integer) data;
			gotoCustomerInfo(cusDto.getCusList().get(customerIndex).aCustomer
					.getCustomerId());
			break;
		case 1003:
			int index = (Integer) data;
			visitCustomer(cusDto.getCusList().get(index));
			break;

		case 1001:
		case 2001:
			clearPopup();
			break;
		case ACTION_IMAGE:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_IMAGE_LIST,
					SaleController.getInstance());
			break;
		case ACTION_LOCK_DATE:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW,
					SaleController.getInstance());
			break;

		default:
			super.onEvent(action, control, data);
			break;
		}

	}

	private void gotoListCustomerCreated() {
		handleSwitchFragment(null,
				ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED,
				SaleController.getInstance());
	}

	/**
	 * UPDATE_ACTION_LOG stores the returned log as the current visit log, then continues the visit
	 * through processOrder.
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (modelEvent.getActionEvent().action) {
		case ActionEventConstant.UPDATE_ACTION_LOG:
			GlobalInfo.getInstance()
					.getProfile()
					.setActionLogVisitCustomer(((ActionLogDTO) e.viewData));
			processOrder((CustomerListItem) e.userData);
			break;
		// Uses the first list element and redraws.
		case ActionEventConstant.GET_CUSTOMER_LIST_FOR_ROUTE:
			cusDto = ((ArrayList<CustomerListDTO>) modelEvent.getModelData())
					.get(0);
			drawCustomerLocation();
			break;
		// Redraws from the shopInfo field, which the route task fills; the event's own data is not
		// read here.
		case ActionEventConstant.GET_SHOP_INFO:
			drawShopPosition();
			break;
		default:
			break;
		}
		// Every event, handled or not, is also passed to the superclass.
		super.handleModelViewEvent(modelEvent);
	}

	/**
	 * check review customer or start new visiting
	 * @param item
	 */
	private void processOrder(CustomerListItem item) {
		if (item.isOr == 1) {
				item.isHaveDisplayProgramNotYetVote = false;
		}

		GlobalInfo.getInstance().getProfile().setLastVisitCustomer(item);
		// For on-route visits the first match wins: display voting, then equipment photos (both
		// only within distance), then key-shop voting, then remaining products if a sale order
		// exists, else a new order. For example, unvoted display but too far, no equipment, no key
		// shop and an existing order goes to the remaining-products view.
		if (item.isOr == 0) {
			if (item.isHaveDisplayProgramNotYetVote
					&& isValidDistanceToVoteDisplayProgAndCheckRemain(item)) {
                gotoVoteDisplayPresentProduct(item);
            } else if (item.isHaveEquip && isValidDistanceToVoteDisplayProgAndCheckRemain(item)) {
                gotoTakePhotoEquipment(item);
            } else if (item.isExistKeyShop) {
                goToVoteKeyShop(item);
            } else {
                if (item.isHaveSaleOrder) {
                    gotoRemainProductView(item);
                } else {
                    gotoCreateOrder(item);
                }
            }
			parent.initCustomerNameOnMenuVisit(item.aCustomer.customerCode,
					item.aCustomer.customerName);
			// The first visit to a customer inserts a start log and marks the item VISITING in
			// memory; a repeat visit rebuilds the profile log from the item.
			if (item.visitStatus == CustomerListItem.VISIT_STATUS.NONE_VISIT) {
				//Insert action log
				parent.requestStartInsertVisitActionLog(item);
				item.visitStatus = CustomerListItem.VISIT_STATUS.VISITING;
			}else{
				//gan action log cho customer do
				saveLastVisitToActionLogProfile(item);
			}

			// Only on-route visits with an exception order date send the update request.
			if (!StringUtil.isNullOrEmpty(item.exceptionOrderDate)) {
				requestUpdateExceptionOrderDate(item);
			}
		} else {
            if (item.isHaveSaleOrder) {
                gotoRemainProductView(item);
            } else {
                gotoCreateOrder(item);
            }
			parent.initCustomerNameOnMenuVisit(item.aCustomer.customerCode,
					item.aCustomer.customerName);
			if (item.visitStatus == CustomerListItem.VISIT_STATUS.NONE_VISIT) {
				//Insert action log khong ghe tham khach hang or
				parent.requestStartInsertVisitActionLog(item);
				item.visitStatus = CustomerListItem.VISIT_STATUS.VISITING;
			}else{
				//gan action log cho customer do
				saveLastVisitToActionLogProfile(item);
			}
		}
	}

	/**
	 * Request update ngay ngoai le (neu co)
	 * @param item
	 */
	private void requestUpdateExceptionOrderDate(CustomerListItem item) {
		StaffCustomerDTO staffCus = new StaffCustomerDTO();
		staffCus.staffCustomerId = item.staffCustomerId;
		Bundle data = new Bundle();
		data.putSerializable("staffDTO", staffCus);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.action = ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE;
		e.viewData = data;
		e.isNeedCheckTimeServer = false;
		SaleController.getInstance().handleViewEvent(e);
	}

	/**
	 * gan action log cho customer do
	 * @param item
	 */
	private void saveLastVisitToActionLogProfile(CustomerListItem item) {
		ActionLogDTO actionLogDTO = new ActionLogDTO();
		actionLogDTO.id = item.visitActLogId;
		actionLogDTO.aCustomer.customerId = item.aCustomer.customerId;
		actionLogDTO.aCustomer.customerName = item.aCustomer.customerName;
		actionLogDTO.aCustomer.customerCode = item.aCustomer.customerCode;
		actionLogDTO.aCustomer.lat = item.aCustomer.lat;
		actionLogDTO.aCustomer.lng = item.aCustomer.lng;
		actionLogDTO.aCustomer.shopDTO.distanceOrder = item.distanceOrder;
		actionLogDTO.startTime = item.visitStartTime;
		actionLogDTO.endTime = item.visitEndTime;
		actionLogDTO.isOr = item.isOr;
		actionLogDTO.createUser = GlobalInfo.getInstance().getProfile()
				.getUserData().getUserCode();
		actionLogDTO.staffId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId();
		actionLogDTO.lat = GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLastLatitude();
		actionLogDTO.lng = GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLastLongtitude();
		actionLogDTO.objectType = "0";
		actionLogDTO.routingId = item.routingId;
		GlobalInfo.getInstance().getProfile()
				.setActionLogVisitCustomer(actionLogDTO);
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case ActionEventConstant.ACTION_UPDATE_POSITION:
			MyLog.i("Location",
					DateUtils.now()
							+ " Map: location changed: (lat-lng) "
							+ GlobalInfo.getInstance().getProfile()
									.getMyGPSInfo().getLatitude() + " - "
							+ GlobalInfo.getInstance().getProfile()
									.getMyGPSInfo().getLongtitude());
			double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
					.getLatitude();
			double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
					.getLongtitude();
			// Skips only when both values are negative; for example, latitude -1 with longitude
			// 105 still redraws.
			if (lat < 0 && lng < 0)
				return;
			drawMarkerMyPosition();
			break;

		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (isVisible()) {
				visitConfig = GlobalInfo.getInstance().getVisitConfig();
				spiner.setSelection(DateUtils.getCurrentDay());
				getCustomerInVisitPlan();

			}
			break;
		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	/**
	 * Reacts only when the callback's view is null. A different position after one has been
	 * recorded reloads the route; the first or an unchanged position is just recorded.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (view == null)
			if (this.selectingItem != -1 && this.selectingItem != position) {
				this.selectingItem = position;
				getCustomerInVisitPlan();
			} else
				this.selectingItem = position;

	}

	/**
	 * The answer comes back as GET_SHOP_INFO in handleModelViewEvent, which draws the shop marker.
	 */
	void getShopInfo() {
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		handleViewEvent(data, ActionEventConstant.GET_SHOP_INFO,
				SaleController.getInstance());
	}

	/**
	 * When shopInfo is missing or lacks positive coordinates, for instance before the route task
	 * has finished, an alert dialog is shown instead of a marker.
	 */
	private void drawShopPosition() {
		if (this.shopInfo != null && this.shopInfo.shopLat > 0
				&& this.shopInfo.shopLng > 0) {
			Object shopMarker = addMarkerToMap(this.shopInfo.shopLat,
					this.shopInfo.shopLng, R.drawable.icon_shop2,
					BaseFragmentMapView.MarkerAnchor.CENTER, "", "", 0, 0);
			super.setMarkerOnClickListener(shopMarker, this,
					ACTION_CLICK_MARKER_SHOP, this.shopInfo);
		} else {
			parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
		}
	}

	/**
	 * The search button takes the date from edDN and starts a new task with the staffId field;
	 * every click, the search button included, also goes to the superclass.
	 */
	@Override
	public void onClick(View v) {

		if(v==btSearch){
			updateSearchValue();

			mAuthTask = new CustomerVisitedTask(this,GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,staffId, to_date);
			mAuthTask.execute((Void) null);
		}
		
		super.onClick(v);
	}

	/**
	 * Anchors the shop popup 15 px above the shop and fills it with its name, code and street.
	 */
	private View showShopInfo() {
		OverlayViewOptions markerOption = new OverlayViewOptions();
		markerOption.position(new LatLng(shopInfo.shopLat, shopInfo.shopLng));
		markerOption.offsetHeight(-15);
		markerOption.drawMode(0);
		ShopPopupView customerPopup = new ShopPopupView(parent,this);

		if (shopInfo != null) {
			customerPopup.setInfo(shopInfo.shopName, shopInfo.shopCode,
					shopInfo.street);
		}
		showPopupWhenClickMarker(customerPopup, markerOption);
		return customerPopup;
	}

	/**
	 * Returns the popup view for marker taps so the map can show it. Here ACTION_IMAGE switches
	 * with the ACTION_ORDER_LIST code, while onEvent sends ACTION_IMAGE to the image list.
	 */
	@Override
	public View onEventMap(int action, View control, Object data) {
		switch (action) {
		case ACTION_CLICK_MARKER_CUSTOMER:
			return showCustomerInfoPopup((int[]) data, true);
		case ACTION_CLICK_FLAG_CUSTOMER:
			return showCustomerInfoPopup((int[]) data, false);
		case ACTION_CLICK_MARKER_SHOP:
			return showShopInfo();
		case ACTION_IMAGE:
			handleSwitchFragment(null, ACTION_ORDER_LIST,
					SaleController.getInstance());
			break;
		 case ACTION_LOCK_DATE:
			 handleSwitchFragment(null, ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW,
		          SaleController.getInstance());
		 break;
		default:
			break;
		}
		return null;
	}

    /**
     * Uses the same bundle keys as the remaining-products screen, with the list item attached.
     */
    private void goToVoteKeyShop(CustomerListItem item){
        String customerId = item.aCustomer.getCustomerId();
        String cusCode = item.aCustomer.getCustomerCode();
        String cusName = item.aCustomer.getCustomerName();
        String cusAdd = item.aCustomer.getStreet();
        int cusTypeId = item.aCustomer.getCustomerTypeId();
        int isOr = item.isOr;
        String cashierStaffId = item.aCustomer.cashierStaffID;
        String deliveryId = item.aCustomer.deliverID;
        
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerId);
        bundle.putString("cusCode", cusCode);
        bundle.putString("cusName", cusName);
        bundle.putString("customer add", cusAdd);
        bundle.putString("cashierStaffId", cashierStaffId);
        bundle.putString("deliveryId", deliveryId);
        bundle.putString("isOr", String.valueOf(isOr));
        bundle.putInt("cusTypeID", cusTypeId);
        bundle.putSerializable("CustomerListItem", item);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_VOTE_KEY_SHOP, SaleController.getInstance());
    }
    /**
     * Passes only the serialized list item to the equipment photo screen.
     */
    private void gotoTakePhotoEquipment(CustomerListItem item){
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("CustomerListItem", item);
    	handleSwitchFragment(bundle, ActionEventConstant.GO_TO_TAKE_PHOTO_EQUIPMENT,
    			SaleController.getInstance());
    }

    /**
     * Updates the item's distance fields against cusDto's distance before reading isTooFarShop;
     * processOrder may call this twice for one item.
     */
    private boolean isValidDistanceToVoteDisplayProgAndCheckRemain(CustomerListItem item){
        item.updateCustomerDistance(cusDto.getDistance());
        return !item.isTooFarShop;
    }

    @Override
    public void showRoutingInfoLayout() {
        try {
            // Runs only once per container, while llRoutingInfo exists and has no children.
            if (llRoutingInfo != null && llRoutingInfo.getChildCount() == 0) {
                llRoutingInfo.initAnimationFade();
                LayoutInflater vi = (LayoutInflater) parent
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewGroup routingInfo2 = (ViewGroup) vi.inflate(R.layout.layout_help_routing, llRoutingInfo, false);
                // The detail layout holding tbCustRouteDetail goes into the current container; its
                // visibility is later toggled by the menu icon.
                final ViewGroup vg2 = (ViewGroup) vi.inflate(R.layout.layout_cust_route_detail, llRoutingInfo, false);
                
                tbCustRouteDetail = (DMSTableView) vg2.findViewById(R.id.tbCustRouteDetail);
                staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                if(myparam != null){
                	staffId = (int) myparam.staffId;
                }
                strDate = DateUtils.formatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy");
                if(myparam!= null ){
                	strDate = myparam.strDate;
                }
                llRoutingInfo.addView(vg2);
                llRoutingInfo.setVisibility(View.VISIBLE);
                // From here on llRoutingInfo is a new bottom-centred, hidden container, not the
                // one holding vg2.
                llRoutingInfo = new AnimationLinearLayout(parent);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                lp.bottomMargin = GlobalUtil.dip2Pixel(5);
                llRoutingInfo.setLayoutParams(lp);
                llRoutingInfo.setOrientation(LinearLayout.HORIZONTAL);
                llRoutingInfo.setVisibility(View.GONE);
                this.rlMainMapView.addView(llRoutingInfo);
                // A 48 dp menu icon at the top right toggles vg2. Starting with ischeck true, the
                // first tap sets it to false (shown) and the second hides the table.
                ivShowRoutingInfo = new AnimationImageView(parent);
                ivShowRoutingInfo.setVisibility(View.VISIBLE);
                ivShowRoutingInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.width = GlobalUtil.dip2Pixel(48);
                lp.height = GlobalUtil.dip2Pixel(48);
                lp.leftMargin = GlobalUtil.dip2Pixel(65);
                lp.bottomMargin = GlobalUtil.dip2Pixel(5);
                ivShowRoutingInfo.setLayoutParams(lp);
                ivShowRoutingInfo.setPadding(GlobalUtil.dip2Pixel(5),
                        GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5),
                        GlobalUtil.dip2Pixel(5));
                ivShowRoutingInfo.setImageResource(R.mipmap.menu);
                ivShowRoutingInfo.initAnimationFade();
                this.rlMainMapView.addView(ivShowRoutingInfo);
                ivShowRoutingInfo.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        ischeck = !ischeck;
                        vg2.setVisibility(ischeck ? View.GONE : View.VISIBLE);
                    }

                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Clears the table first, so old rows vanish even when the new data is missing. It returns
     * early unless dto, its result, its rows and its definition all exist. The header is built
     * from the definition, one row from each data entry, and the last row is made bold; with 5
     * rows, index 4 is bold, and a single row is bold itself.
     */
    private void renderTbCustRouteDetail() {
		try {
            tbCustRouteDetail.clearAllDataAndHeader();
            if (this.dto == null || (this.dto != null && this.dto.dataResult == null)) {
                return;
            }

            if (this.dto.dataResult.getResultData() == null)  {
                return;
            }

            if (this.dto.dataResult.getResultDefinition() == null) {
                return;
            }

            List<List<Object>> listData = this.dto.dataResult.getResultData();

            // Add header
            ReportASORow headerRow = new ReportASORow(this.parent,this.dto.dataResult.getResultDefinition());
            headerRow.renderHeader();
            initHeaderTable(tbCustRouteDetail, headerRow);

            // Add data rows, the last one in bold
            for (int i = 0, length = listData.size(); i < length; i++) {
                List<Object> obj0 = listData.get(i);
                ReportASORow newDRow = new ReportASORow(this.parent, this.dto.dataResult.getResultDefinition());
                newDRow.render(obj0);
                if(i == length-1){
                	newDRow.showTextBold();
                }
                tbCustRouteDetail.addRow(newDRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
     * OnDateChanged time.
     *
     * @param picker
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    @Override
    public void onDateSet(DatePicker picker,
                          int year, int monthOfYear, int dayOfMonth) {

        updateDate(dayOfMonth, monthOfYear, year);
    }

    /**
     * @param day
     * @param month
     * @param year
     */
    public void updateDate(int day, int month, int year) {
        String strDay, strMonth;
        mDay = day;
        mMonth = month;
        mYear = year;
        strDay = String.valueOf(day);
        strMonth = String.valueOf(mMonth + 1);
        if (mDay < 10) {
            strDay = "0" + strDay;
        }
        if ((mMonth + 1) < 10) {
            strMonth = "0" + strMonth;
        }
        if (currentCalender == DATE_FROM_CONTROL) {
        	edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(strDay + "/" + strMonth + "/"
                    + mYear + " ");
        }

    }

    /**
     * OnTouch dialog.
     *
     * @param arg0
     * @param arg1
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        if (arg0 == edDN) {
            if (!edDN.onTouchEvent(arg1)) {
                currentCalender = DATE_FROM_CONTROL;
                parent.showDatePickerDialog(edDN.getText().toString(), true,
                        this);
            }

        }
        return true;
    }


    /**
     * Looks up the date field and search button through PriUtils with their privilege controls,
     * starts edDN at the current date, and wires both to this view.
     */
    protected void initRoutingInfoLayout1(View v) {
        if (llRoutingInfo != null
                && llRoutingInfo.getChildCount() == 0) {
            llRoutingInfo.initAnimationFade();

            edDN = (VNMEditTextClearable) PriUtils.getInstance()
                    .findViewByIdGone(v,
                            R.id.edDN,
                            PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY,
                            0);
            PriUtils.getInstance().setOnTouchListener(edDN, this);

            // Turns off the field's default handling so onTouch decides when the picker opens.
            edDN.setIsHandleDefault(false);
            edDN.setText(DateUtils.getCurrentDate());

            btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v,
                    R.id.btSearch,
                    PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
            PriUtils.getInstance().setOnClickListener(btSearch, this);
        }
    }

    /**
     * No action when the spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
    
    /**
     * Non-static inner task, so doInBackground writes the enclosing fragment's cusDto, shopInfo,
     * dto and to_date directly from the background thread.
     */
    @SuppressWarnings("deprecation")
	public class CustomerVisitedTask extends AsyncTask<Void, Void, Boolean> {
		private final CustomerRouteView parent;

		private final long shopId;
		private final long staffId;
		private final String date;

		CustomerVisitedTask(CustomerRouteView parent,long shopId, long staffId, String date) {

			this.shopId = shopId;
			this.staffId = staffId;
			this.date = date;

			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				// The same timeout applies to both the socket read and the connection.
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams
						.setSoTimeout(httpParams, timeoutSocket);

				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParams,
						timeoutConnection);
				DefaultHttpClient client = new DefaultHttpClient(
						httpParams);

				HttpPost httppost;

				String url = ServerPath.API_URL;
				httppost = new HttpPost(url);
				
				// Fills the shared date with today in GMT+7 as dd/MM/yyyy when no search date is
				// set; adding 0 days leaves the date unchanged.
				if(to_date == null){
					
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
					SimpleDateFormat sf = new SimpleDateFormat ("dd/MM/yyyy");

					c.add(Calendar.DAY_OF_YEAR, 0);
					to_date = sf.format(c.getTime());
				}

				// the date is written as an escaped JSON string
				String jsonParamString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_visited_by_user\", \"PARAMS\": [{\"p1\":\""+staffId+"\",\"p2\":"+new Gson().toJson(to_date)+"}]}";

				ByteArrayEntity entity = new ByteArrayEntity(
						jsonParamString.getBytes("UTF-8"));

				httppost.setEntity(entity);

				HttpResponse response;
				try {
					response = client.execute(httppost);
					StringBuilder xmlResult = new StringBuilder();

					if (response != null) {

						StatusLine statusLine = response.getStatusLine();
						int statusCode = statusLine.getStatusCode();
						// Only a 200 response is parsed; any other status, or a null response,
						// ends with false.
						if (statusCode == 200) {

							HttpEntity messageEntity = response.getEntity();
							InputStream is = messageEntity.getContent();
							Scanner scanner = new Scanner(is);

							// Lines are joined without separators, which is enough for the JSON
							// parse below.
							while (scanner.hasNext()) {
								xmlResult.append(scanner.nextLine());
							}

							is.close();
							scanner.close();

							MessageResult result = new Gson().fromJson(xmlResult.toString(), MessageResult.class);

							// Gson gives null for an empty body, which counts as a failure.
							if (result == null) {
								return false;
							}

							// The shop info falls back to a new ShopDTO unless the first customer
							// carries its own shop record.
							cusDto = new CustomerListDTO();
							cusDto.parseFromMessage(result);
							shopInfo = new ShopDTO(); 
							if (cusDto.getCusList() != null
									&& cusDto.getCusList().size() > 0) {
								CustomerListItem cusItem = cusDto.getCusList()
										.get(0);
								if (cusItem != null && cusItem.aCustomer != null) {
									shopInfo = cusItem.aCustomer.shopDTO;
								}
							}
							
							// Only the first DataResult feeds the table; with none, dataResult
							// stays unset and the table renders empty.
							dto = new ReportTableDTO();

							List<DataResult> listDataResult = result.getData();

							if (listDataResult != null && listDataResult.size() != 0) {
								dto.dataResult = listDataResult.get(0);
							}

							return true;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(final Boolean success) {

			// On success the map is redrawn and the table rendered on the UI thread; on failure
			// nothing is redrawn and this method does not close the progress dialog.
			if (success) {
				parent.drawCustomerLocation();
				parent.renderTbCustRouteDetail();
 				((CustomerRouteView) parent).parent.closeProgressDialog();

			}
		}

		@Override
		protected void onCancelled() {

		}
	}

}
