/*
 * Shows a map screen where a shop position is loaded from the server, shown as a flag marker,
 * moved by map taps or the device's GPS fix, and posted back. onCreateView starts
 * ShopPositionTask, which stores its background result in latData and lngData. Its onPostExecute
 * then runs initData to parse them into cusLat and cusLng, builds the header once and draws the
 * flag. cusLat and cusLng hold the shared candidate position: taps, the use-my-position button and
 * location broadcasts write them, and UpdatePositionTask reads them when the update button is
 * pressed. A coordinate pair counts as known only when both values are above zero.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.GPSInfo;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerPositionLogDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.map.BaseFragmentMapView;
import com.seldatix.map.CustomFragmentMapView;
import com.seldatix.map.view.MarkerMapView;
import com.jalrolix.maps.base.LatLng;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SupervisorLocationUpdateView extends CustomFragmentMapView
		implements View.OnTouchListener {
	/**
	 * Replaced by setCustomerLocationHeader once the server load finishes; onClick and onTouch
	 * compare views against whichever instance is current.
	 */
	SupervisorLocationUpdateHeaderView header;
	/**
	 * True once a position is shown as fixed; while false, onSingleTap lets the user place the
	 * flag.
	 */
	boolean isViewPosition = false;
	/**
	 * Guards setCustomerLocationHeader so only one header container is added over the map;
	 * NOTIFY_REFRESH_VIEW resets it.
	 */
	boolean isFirstInitView = false;

	double staffLng;
	double staffLat;
	/**
	 * Candidate position that UpdatePositionTask sends; a value at or below zero means no
	 * position.
	 */
	double cusLat;
	double cusLng;

	MarkerMapView makerPositionStaff;

	public static final int MENU_LIST_FEEDBACKS = 11;
	public static final int MENU_MAP = 12;
	public static final int MENU_IMAGE = 13;
	public static final int MENU_INFO_DETAIL = 14;
	public static final int MENU_REVIEW = 15;
	Bundle savedInstanceState;
	private UpdatePositionTask mUpdatePositionTask;
	private ShopPositionTask shopPositionTask;
	/**
	 * Raw LAT and LNG strings from ShopPositionTask, written on its background thread and parsed
	 * later by initData; both are "-1" when the server returns no rows.
	 */
	private String latData;
	private String lngData;
	/**
	 * Read from the "supervisor" argument, forced to true in onCreateView for any user whose
	 * inherit type is not 1, and passed on to the screens this view opens.
	 */
	private boolean isFromGS;

	/**
	 * Sets the arguments bundle that onCreate reads without a null check, so instances should be
	 * created here rather than with the bare constructor.
	 */
	public static SupervisorLocationUpdateView newInstance(Bundle bundle) {
		SupervisorLocationUpdateView t = new SupervisorLocationUpdateView();
		t.setArguments(bundle);
		return t;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromGS = getArguments().getBoolean("supervisor", false);
	}

	/**
	 * Shows the loading dialog and sends the code under "cusID" to SaleController as
	 * GET_CUSTOMER_BY_ID without a background task.
	 */
	private void getCustomerByID(String customerCode) {
		parent.showLoadingDialog();
		Bundle bunde = new Bundle();
		bunde.putString("cusID", customerCode);

		handleViewEventWithOutAsyntask(
				bunde,
				ActionEventConstant.GET_CUSTOMER_BY_ID,
				SaleController.getInstance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		View v = super.onCreateView(inflater, container, savedInstanceState);
		try {
			// The server load starts before the title and header are set up; its result is applied
			// on the UI thread in onPostExecute, which builds the final header.
			shopPositionTask=new ShopPositionTask(this);
			shopPositionTask.execute((Void) null);
			hideHeaderview();

			// Inherit type 1 gets the sales staff title and permission form; every other type gets
			// the supervisor title and form and is treated as a supervisor.
			if (GlobalInfo.getInstance().getProfile().getUserData()
					.getInheritSpecificType() == 1) {
				parent.setTitleName(StringUtil
						.getString(R.string.TEXT_HEADER_TITLE_LOCATION_UPDATE));
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI);
			} else {
				parent.setTitleName(StringUtil
						.getString(R.string.TEXT_HEADER_TITLE_GSNPP_LOCATION_UPDATE));
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.GSNPP_VITRI);
				isFromGS = true;
			}
			header = new SupervisorLocationUpdateHeaderView(parent);
			header.setOnTouchListener(this);
			// Overrides the title set just above whenever isFromGS is true, including when the
			// flag came from the arguments.
			if(isFromGS){
				parent.setTitleName("Vị trí NPP");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	private void initMenuActionBar() {
		enableMenuBar(this);
		// Types 2 and 3 fill all three tabs too; for a type other than 1, 2 or 3 the array stays
		// empty and no menu is added.
		BaseFragment.MenuTab[] listMenuTab = new BaseFragment.MenuTab[3];
		if (GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritSpecificType() == 1) {
			listMenuTab[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION,
					R.drawable.icon_map, MENU_MAP,
					PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI);
			listMenuTab[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE,
					R.drawable.menu_picture_icon, MENU_IMAGE,
					PriHashMap.PriForm.NVBH_DSHINHANH_HINHANHKH);
			listMenuTab[2] = new BaseFragment.MenuTab(R.string.TEXT_INFO,
					R.drawable.icon_detail, MENU_INFO_DETAIL,
					PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH);
			this.addMenuItem(
					PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI, listMenuTab);
		} else {
			if (GlobalInfo.getInstance().getProfile().getUserData()
					.getInheritSpecificType() == 2
					|| GlobalInfo.getInstance().getProfile().getUserData()
							.getInheritSpecificType() == 3) {
				listMenuTab[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION,
						R.drawable.icon_map, MENU_MAP,
						PriHashMap.PriForm.GSNPP_VITRI);
				listMenuTab[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE,
						R.drawable.menu_picture_icon, MENU_IMAGE,
						PriHashMap.PriForm.GSNPP_HINHANH);
				listMenuTab[2] = new BaseFragment.MenuTab(R.string.TEXT_INFO,
						R.drawable.icon_detail, MENU_INFO_DETAIL,
						PriHashMap.PriForm.GSNPP_THONGTINKH);
				this.addMenuItem(PriHashMap.PriForm.GSNPP_VITRI, listMenuTab);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		initMenuActionBar();
		// Runs on every resume, so the own marker is redrawn, or the cannot-locate dialog shown,
		// each time the screen returns.
		showStaffPositionWithError();
	}

	/**
	 * Draws the device's own marker only when a GPS fix exists with both coordinates above zero.
	 */
	private void showStaffPositionWithError() {
		GPSInfo gpsInfo = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
		if (gpsInfo != null && gpsInfo.getLatitude() > 0
				&& gpsInfo.getLongtitude() > 0) {
			drawMarkerMyPosition();
		}else {
			parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
		}

	}

	/**
	 * With a positive pair such as "10.5" and "106.6" the map moves there and the position counts
	 * as fixed. With "-1" from an empty reply the position stays open for tapping and locating is
	 * restarted. The camera then goes to the current GPS fix with a flag there, or to a fixed
	 * default point when no fix is known.
	 */
	private void initData() {
		try {


			// If latData is still null or not a number, parseDouble throws and the catch below
			// skips the rest of the method.
			cusLat = Double.parseDouble(latData);
			cusLng = Double.parseDouble(lngData);

			if (cusLat > 0 && cusLng > 0) {
				//move camera to position
				moveTo(new LatLng(cusLat, cusLng));
				isViewPosition = true;
			} else {
				isViewPosition = false;
				parent.reStartLocatingWithWaiting();
				double lat = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLatitude();
				double longtit = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLongtitude();
				if (lat > 0 && longtit > 0) {
					//move camera
					moveTo(new LatLng(lat, longtit));

					// Adopting the GPS fix as the candidate lets the update button work without a
					// tap on the map.
					cusLat = lat;
					cusLng = longtit;
					// show marker at the current position
					addMarkerToMap(lat, longtit, R.drawable.icon_flag,
							BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "",
							"", 0, 0);
				} else {
					//move camera to the default position
					moveTo(new LatLng(10.729793, 106.724388));
				}
				// save gps info to profile
				GlobalInfo
						.getInstance()
						.getProfile()
						.getMyGPSInfo()
						.setLongtitude(longtit);
				// Together with the longitude setter above, writes the values just read back into
				// the profile and persists it before the progress dialog closes.
				GlobalInfo.getInstance().getProfile().getMyGPSInfo()
						.setLattitude(lat);
				GlobalInfo.getInstance().getProfile().save();
				parent.closeProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a full-size horizontal container with a new header pinned to the top centre and adds
	 * it over the map. The header is given cusLat and cusLng, so this should run after initData
	 * has set them.
	 */
	private void setCustomerLocationHeader() {
		if (!isFirstInitView) {
			LinearLayout linearLayout = new LinearLayout(parent);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			header = new SupervisorLocationUpdateHeaderView(parent);
			header.setLayoutParams(params);
			header.setOnTouchListener(this);
			header.setCustomerInfo(cusLat, cusLng);
			linearLayout.addView(header);
			linearLayout.setGravity(android.view.Gravity.TOP
					| android.view.Gravity.CENTER_HORIZONTAL);

			// Both buttons route back to this view's onClick; the second button may be absent from
			// the header layout.
			header.btUpdate.setOnClickListener(this);
			if (header.btUseMyPosition != null)
				header.btUseMyPosition.setOnClickListener(this);
			// update permission
			PriUtils.getInstance().setOnClickListener(header.btUpdate, this);
			rlMainMapView.addView(linearLayout);
			isFirstInitView = true;
		}
	}

	/**
	 * Draws the flag only for a fixed position; a candidate that is still being chosen is drawn
	 * through showFlagCustomerPositionInMap instead.
	 */
	private void showCustomerPositionMarker() {
		// show customer position
		if (cusLat > 0 && cusLng > 0 && isViewPosition) {
			addMarkerToMap(cusLat, cusLng, R.drawable.icon_flag,
					BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "", "", 0, 0);
		}
	}

	/**
	 * Clears every marker first so only one flag remains; callers redraw the device's own marker
	 * afterwards.
	 */
	private void showFlagCustomerPositionInMap(double lat, double lng) {
		// show customer position
		clearAllMarkerOnMap();

		addMarkerToMap(lat, lng, R.drawable.icon_flag,
				BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "", "", 0, 0);
	}

	/**
	 * Asks SaleController to switch to the feedback list, passing no customer object and the
	 * supervisor flag.
	 */
	private void gotoFeedBackList() {
		ActionEvent e = new ActionEvent();
		e.sender = this;

		Bundle data = new Bundle();
		data.putSerializable("customerDTO", null);
		data.putBoolean("supervisor", isFromGS);
		e.viewData = data;
		e.action = ActionEventConstant.GET_LIST_CUS_FEED_BACK;

		SaleController.getInstance().handleSwitchFragment(e);
	}

	public void gotoCustomerInfo(String customerCode) {
		ActionEvent e = new ActionEvent();
		e.sender = this;

		Bundle data = new Bundle();
		data.putString("cusID", customerCode);
		data.putBoolean("supervisor", isFromGS);
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_CUSTOMER_INFO;
		SaleController.getInstance().handleSwitchFragment(e);
	}

	/**
	 * Checks the candidate again, then shows a progress dialog that UpdatePositionTask's
	 * onPostExecute closes, and starts the upload of cusLat and cusLng.
	 */
	private void updateCustomerLocationToDB() {
		try {
			if (cusLat <= 0 || cusLng <= 0) {
				// show toast
				parent.showDialog(StringUtil
						.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
			} else {
				parent.showProgressDialog(StringUtil
						.getString(R.string.loading));
				// set data -> update
				CustomerPositionLogDTO cusPostionLog = new CustomerPositionLogDTO();
				cusPostionLog.createDate = DateUtils.now();
				cusPostionLog.staffId = GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId();
				cusPostionLog.lat = cusLat;
				cusPostionLog.lng = cusLng;

				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"customerPositionLog",
						cusPostionLog);
				mUpdatePositionTask = new UpdatePositionTask(this);
				mUpdatePositionTask.execute((Void)null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs after a successful upload. The position becomes fixed, so onSingleTap no longer moves
	 * it, the header shows the new values and a global flag marks the current customer as changed.
	 */
	public void refreshAfterUpdatePosition() {

		isViewPosition = true;
		header.setCustomerInfo(cusLat, cusLng);
		showCustomerPositionMarker();

		// update
		GlobalInfo.setChangeInfoCurrentCustomer(true);
	}

	/**
	 * Closes the progress dialog for every model event; only the location update event gets the
	 * success dialog and refresh, and every event then goes to the base class.
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		ActionEvent actionEvent = modelEvent.getActionEvent();
		if (actionEvent.action == ActionEventConstant.UPDATE_CUSTOMER_LOATION) {
			// update position successfully
			parent.showDialog(StringUtil
					.getString(R.string.TEXT_UPDATE_POSITION));

			isViewPosition = true;
			header.setCustomerInfo(cusLat, cusLng);
			showCustomerPositionMarker();

			// update
			GlobalInfo.setChangeInfoCurrentCustomer(true);
		}
		super.handleModelViewEvent(modelEvent);
	}

	/**
	 * Closes the progress dialog before the base class handles the error.
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	public void onClick(View v) {
		// The update button needs a known candidate, so a zero or negative pair shows the
		// cannot-update dialog instead of starting a request.
		if (header.btUpdate == v) {
			if (cusLat > 0 && cusLng > 0) {
				updateCustomerLocationToDB();
			} else {
				// show toast
				parent.showDialog(StringUtil
						.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
			}
		} else if (header.btUseMyPosition == v) {
			// update to my position
			double lat = GlobalInfo.getInstance().getProfile()
					.getMyGPSInfo().getLatitude();
			double longtit = GlobalInfo.getInstance().getProfile()
					.getMyGPSInfo().getLongtitude();
			// A positive GPS fix becomes the candidate, the camera centres on it and both markers
			// are redrawn, even when a server position was already fixed.
			if (lat > 0 && longtit > 0) {
				cusLat = lat;
				cusLng = longtit;

				// move
				moveTo(new LatLng(lat, longtit));
				//show marker
				showFlagCustomerPositionInMap(lat, longtit);
				drawMarkerMyPosition();
			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Each menu entry first pops the back stack; only the feedback and review entries then open a
	 * new screen. Other types, including MENU_MAP, go to the base class.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case MENU_LIST_FEEDBACKS:
				GlobalUtil.popBackStack(getActivity());
				this.gotoFeedBackList();
				break;
			case MENU_IMAGE:
				GlobalUtil.popBackStack(getActivity());
				break;
			case MENU_INFO_DETAIL:
				GlobalUtil.popBackStack(getActivity());
				break;
			case MENU_REVIEW:
				GlobalUtil.popBackStack(getActivity());
				gotoReviewsStaffView();
				break;
			default:
				super.onEvent(eventType, control, data);
				break;
		}
	}

	/**
	 * Opens the staff reviews screen through SupervisorController with an empty bundle.
	 */
	public void gotoReviewsStaffView() {
		Bundle b = new Bundle();
		ActionEvent action = new ActionEvent();
		action.action = ActionEventConstant.GO_TO_REVIEWS_STAFF_VIEW;
		action.sender = this;
		action.viewData = b;
		SupervisorController.getInstance().handleSwitchFragment(action);
	}


	/**
	 * Opens the album list for the given customer through SaleController with the supervisor flag.
	 */
	private void gotoListAlbumUser(CustomerDTO customerDTO) {
		Bundle data = new Bundle();
		data.putSerializable("customerDTO", customerDTO);
		data.putBoolean("supervisor", isFromGS);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_LIST_ALBUM_USER;
		SaleController.getInstance().handleSwitchFragment(e);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
			// location changed
			case ActionEventConstant.ACTION_UPDATE_POSITION:
				//hide toast
				parent.closeProgressDialog();

				//get lat-lng
				MyLog.i("Location", "Map: location changed: (lat-lng) "
						+ GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude() + " - "
						+ GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude());
				// Example: with cusLat and cusLng at -1 and a fix at 10.7 and 106.7, the fix
				// becomes the candidate and the flag moves there. With a positive candidate, only
				// the own marker is redrawn.
				double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
				double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();

				if (lat > 0 && lng > 0) {
					if (cusLat <= 0 && cusLng <=0) {
						//move
						cusLat = lat;
						cusLng = lng;
						moveTo(new LatLng(cusLat, cusLng));
						showFlagCustomerPositionInMap(lat, lng);
					}
					drawMarkerMyPosition();
				}
				break;
			// Does nothing while the view is hidden. Otherwise it resets the header flag so a
			// fresh header is added, and reparses the last server strings.
			case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
				if (isVisible()) {
					isFirstInitView = false;
					initData();
					setCustomerLocationHeader();
					showCustomerPositionMarker();
					showStaffPositionWithError();
				}
				break;
			}
			default:
				super.receiveBroadcast(action, extras);
				break;
		}
	}

	/**
	 * Consumes every touch on the header so it does not reach the map underneath; touches on other
	 * views pass through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == header) {
			return true;
		}

		return false;
	}

	/**
	 * Always returns true to consume the tap. Taps change the candidate only while no position is
	 * fixed, that is, before a load with positive coordinates or a successful upload.
	 */
	@Override
	public boolean onSingleTap(LatLng point, Point clickPoint) {
		// if there is no customer position, the user can set it by tapping the map
		if(!isViewPosition){
			cusLat = point.getLatitude();
			cusLng = point.getLongitude();
			showFlagCustomerPositionInMap(point.getLatitude(),
					point.getLongitude());
			drawMarkerMyPosition();
		}
		return true;
	}


	/**
	 * Loads the shop position from the server.
	 */
	public class ShopPositionTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Shadows the fragment's own parent field, so parent.parent inside this class reaches the
		 * fragment's hosting parent.
		 */
		private final SupervisorLocationUpdateView parent;

		ShopPositionTask(SupervisorLocationUpdateView activity) {
			this.parent = activity;
		}

		/**
		 * Posts a JSON body of the form {"MESSAGE": procedure, "PARAMS": [{"p1": shop id, "p2":
		 * inherit id}]}. Success needs HTTP 200 and a reply that Gson maps to a non-null
		 * MessageResult; any exception yields false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean res = false;
			try {
				String sUrl = ServerPath.API_URL;

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(sUrl);

				JSONObject data = new JSONObject();
				data.put("MESSAGE", "DMS.PKG_SYNC_YEN.shop_position");
				JSONArray params2 = new JSONArray();

				JSONObject param1 = new JSONObject();
				param1.put("p1", String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getShopManaged().shopId));
				param1.put("p2", String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId()));

				params2.put(param1);

				data.put("PARAMS", params2);

				HttpEntity entity = new ByteArrayEntity(data.toString()
						.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				InputStream inputStream = null;
				String result = null;
				StringBuilder sbresult = new StringBuilder();
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						inputStream = response.getEntity().getContent();
						// Lines are joined without separators; JSON needs no line breaks between
						// tokens, so parsing is unaffected.
						Scanner in = new Scanner(inputStream);
						while (in.hasNext()) {
							sbresult.append(in.nextLine());
						}
						inputStream.close();
						in.close();
						result = sbresult.toString();

						Gson gs = new Gson();
						MessageResult msgResult = gs.fromJson(result, MessageResult.class);
						if (msgResult != null) {
							// Takes LAT and LNG from row 0 of the first data set; an empty list
							// stores "-1" in both, which initData treats as no position.
							if (msgResult.getData().size() > 0) {
								DataResult data0 = (DataResult) msgResult.getData().get(0);
								latData = data0.getValByColName(0, "LAT");
								lngData = data0.getValByColName(0, "LNG");

							}else {
								latData = "-1";
								lngData = "-1";
							}
							res = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}



			return res;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				initData();
				setCustomerLocationHeader();
				showCustomerPositionMarker();
			} else {
				setCustomerLocationHeader();
				parent.parent.showDialog("Không tải được vị trí NPP");
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Sends the selected shop position to the server.
	 */
	public class UpdatePositionTask extends AsyncTask<Void, Void, Boolean> {

		private final SupervisorLocationUpdateView parent;

		UpdatePositionTask(SupervisorLocationUpdateView activity) {
			this.parent = activity;
		}

		/**
		 * Uses the same request and reply handling as ShopPositionTask, adding p3 and p4 as the
		 * string forms of cusLat and cusLng read at send time. Success needs only a non-null
		 * parsed reply, whose contents are not inspected.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean res = false;
			try {
				String sUrl = ServerPath.API_URL;

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(sUrl);

				JSONObject data = new JSONObject();
				data.put("MESSAGE", "DMS.PKG_SYNC_YEN.shop_update_position");
				JSONArray params2 = new JSONArray();

				JSONObject param1 = new JSONObject();
				param1.put("p1", String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getShopManaged().shopId));
				param1.put("p2", String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId()));
				param1.put("p3", String.valueOf(cusLat));
				param1.put("p4", String.valueOf(cusLng));

				params2.put(param1);

				data.put("PARAMS", params2);

				HttpEntity entity = new ByteArrayEntity(data.toString()
						.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				InputStream inputStream = null;
				String result = null;
				StringBuilder sbresult = new StringBuilder();
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						inputStream = response.getEntity().getContent();
						Scanner in = new Scanner(inputStream);
						while (in.hasNext()) {
							sbresult.append(in.nextLine());
						}
						inputStream.close();
						in.close();
						result = sbresult.toString();

						Gson gs = new Gson();
						MessageResult msgResult = gs.fromJson(result, MessageResult.class);
						if (msgResult != null) {
							res = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}



			return res;
		}

		/**
		 * Closes the dialog opened by updateCustomerLocationToDB on both branches; only success
		 * fixes the position through refreshAfterUpdatePosition.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {

				parent.parent.closeProgressDialog();
				parent.parent.showDialog("Cập nhật vị trí thành công");
				refreshAfterUpdatePosition();
			} else {
				parent.parent.closeProgressDialog();
				parent.parent.showDialog("Cập nhật vị trí thất bại");
			}
		}

		@Override
		protected void onCancelled() {
		}
	}


}
