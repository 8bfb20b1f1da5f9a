/*
 * Shows a map screen where a user views a customer's coordinates, picks new ones and sends them to
 * the server. The arguments given to newInstance carry the customer and a supervisor flag.
 * onCreateView sets the title and permission form by user type, initData centres the map on the
 * stored customer point or the device GPS fix, and setCustomerLocationHeader lays the header and
 * its buttons over the map. Map taps, the use-my-position button and location broadcasts fill
 * cusLat/cusLng, then the update button runs UpdatePositionTask, whose success path calls
 * refreshAfterUpdatePosition.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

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
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.map.BaseFragmentMapView;
import com.seldatix.map.CustomFragmentMapView;
import com.seldatix.map.view.MarkerMapView;
import com.jalrolix.maps.base.LatLng;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Cap nhat vi tri cua khach hang
 *
 */
public class CustomerLocationUpdateView extends CustomFragmentMapView
        implements View.OnTouchListener, VinamilkTableListener {
    /** con tro toi CustomerLocationUpdateHeaderView */
    CustomerLocationUpdateHeaderView header;
    /** thong tin khach hang */
    CustomerDTO customerInfo;
    /** kinh do vi do */
    double cusLat, cusLng, staffLat, staffLng;
    /** vi tri khach hang da duoc cap nhat hay chua */
    boolean isViewPosition = false;
    MarkerMapView makerPositionStaff;
    /**
     * Menu event ids that onEvent compares against; the tabs built in initMenuActionBar use
     * MENU_MAP, MENU_IMAGE and MENU_INFO_DETAIL, and MENU_MAP has no case of its own in onEvent,
     * so it goes to super.onEvent.
     */
    static public final int MENU_LIST_FEEDBACKS = 11;
    static public final int MENU_MAP = 12;
    static public final int MENU_IMAGE = 13;
    static public final int MENU_INFO_DETAIL = 14;
    static public final int MENU_REVIEW = 15;

    // Use for direting
    public LocationManager mLocationManager;
    /**
     * These two are written only by the directions branch of onClick, which copies the saved
     * customer coordinates into them before building the maps URL.
     */
    double latLocation = 0; // Toa do latitude
    double lngLocation = 0; // Toa do longtitude
    private Location currentBestLocation = null; // Vi tri hien tai cua user
    Bundle savedInstanceState;
    /**
     * Read from the "supervisor" argument in onCreate and forced true in onCreateView for any user
     * type other than 1; when true, map taps do not move the flag, and the value is passed on to
     * every screen opened from this one.
     */
    private boolean isFromGS;
    /** header da duoc khoi tao tren ban do hay chua */
    boolean isFirstInitView = false;

    /**
     * The bundle should hold a CustomerDTO under "customerDTO" and may hold a boolean under
     * "supervisor"; onCreate reads both, so a fragment created without arguments fails there.
     */
    public static CustomerLocationUpdateView newInstance(Bundle data) {
        CustomerLocationUpdateView f = new CustomerLocationUpdateView();
        f.setArguments(data);
        return f;
    }

    /**
     * request data for customer
     */
    private void getCustomerByID(String customerCode) {
        // The result comes back in handleModelViewEvent under GET_CUSTOMER_BY_ID, which replaces
        // customerInfo with the returned object.
        parent.showLoadingDialog();
        Bundle bunble = new Bundle();
        bunble.putString("cusID", customerCode);
        handleViewEventWithOutAsyntask(bunble, ActionEventConstant.GET_CUSTOMER_BY_ID, SaleController.getInstance());
    }

    /*
     * #1.New instance for the View
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "customerDTO" leaves customerInfo null; initData accepts that, but the update,
        // directions and menu paths call methods on it.
        Object data = this.getArguments().getSerializable("customerDTO");
        customerInfo = (CustomerDTO) data;
        isFromGS = this.getArguments().getBoolean("supervisor", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // The view returned by the superclass is what this method returns; any exception in the
        // setup below is only printed, so the map is still shown even if the header or data setup
        // fails part way.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            hideHeaderview();

            // User type 1 selects the staff title and permission form; any other value selects the
            // supervisor ones and also sets isFromGS, overriding the argument.
            if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 1) {
                parent.setTitleName(StringUtil.getString(R.string.TEXT_HEADER_TITLE_LOCATION_UPDATE));
                PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI);
            } else {
                parent.setTitleName(StringUtil.getString(R.string.TEXT_HEADER_TITLE_GSNPP_LOCATION_UPDATE)) ;
                PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_VITRI);
                isFromGS = true;
            }

            // While isFirstInitView is false, setCustomerLocationHeader builds a fresh header and
            // replaces this one, so this instance remains only when that flag is already true.
            header = new CustomerLocationUpdateHeaderView(parent);
            header.setOnTouchListener(this);

            // Whenever isFromGS is true, the location title replaces the title set above,
            // including when a type-1 user opened the screen with the supervisor argument.
            if (isFromGS) {
                parent.setTitleName(StringUtil.getString(R.string.TEXT_LOCATION_CUSTOMER));
            }
            // The map position and cusLat/cusLng are set first, then the header is laid over the
            // map.
            initData();
            setCustomerLocationHeader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    /**
     * action menu cho staff
     */
    private void initMenuActionBar() {
        // Builds three tabs: user type 1 gets staff permission forms, types 2 and 3 get supervisor
        // forms, and any other type fills no tabs and adds no menu item, although enableMenuBar
        // still runs.
        enableMenuBar(this);
        BaseFragment.MenuTab[] tabs = new BaseFragment.MenuTab[3];
        // add action ds ct
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 1) {
            tabs[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION, R.drawable.icon_map, MENU_MAP, PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI);
            tabs[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon, MENU_IMAGE, PriHashMap.PriForm.NVBH_DSHINHANH_HINHANHKH);
            tabs[2] = new BaseFragment.MenuTab(R.string.TEXT_INFO, R.drawable.icon_detail, MENU_INFO_DETAIL, PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH);
            addMenuItem(PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI, tabs);
        } else if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2
                || GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 3){
            tabs[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION, R.drawable.icon_map, MENU_MAP, PriHashMap.PriForm.GSNPP_VITRI);
            tabs[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon, MENU_IMAGE, PriHashMap.PriForm.GSNPP_HINHANH);
            tabs[2] = new BaseFragment.MenuTab(R.string.TEXT_INFO, R.drawable.icon_detail, MENU_INFO_DETAIL, PriHashMap.PriForm.GSNPP_THONGTINKH);
            addMenuItem(PriHashMap.PriForm.GSNPP_VITRI, tabs);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt on each resume, and the staff marker is then redrawn, or a
        // cannot-locate dialog is shown.
        initMenuActionBar();
        showStaffPositionWithError();
    }

    private void showStaffPositionWithError() {
        GPSInfo gpsInfo = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
        // A fix counts as missing when it is null or either coordinate is zero or negative; the
        // same positive-only rule appears throughout, so any point with a non-positive coordinate
        // is treated as absent.
        if (gpsInfo == null || gpsInfo.getLatitude() <= 0 || gpsInfo.getLongtitude() <= 0) {
            parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
        } else {
            drawMarkerMyPosition();
        }
    }

    /**
     * Khoi tao thong tin ban dau, marker
     */
    private void initData() {
        try {
            // With a null customer, cusLat/cusLng keep their current values, which are 0 on the
            // first call.
            if (customerInfo != null) {
                cusLat = customerInfo.getLat();
                cusLng = customerInfo.getLng();
            }

            // When both stored coordinates are positive, the map centres on them and
            // isViewPosition becomes true, which stops later map taps from moving the flag.
            if (cusLat > 0 && cusLng > 0) {
                moveTo(new LatLng(cusLat, cusLng));
                isViewPosition = true;
            } else {
                isViewPosition = false;
                parent.reStartLocatingWithWaiting();
                double lattitude = GlobalInfo.getInstance().getProfile()
                        .getMyGPSInfo().getLatitude();
                double longtitude = GlobalInfo.getInstance().getProfile()
                        .getMyGPSInfo().getLongtitude();
                // A positive fix becomes the candidate customer point and gets a flag; e.g. a fix
                // of (1.5, 2.5) sets cusLat=1.5, cusLng=2.5, so the update button can send it
                // without a tap.
                if (lattitude > 0 && longtitude > 0) {
                    moveTo(new LatLng(lattitude, longtitude));
                    cusLat = lattitude;
                    cusLng = longtitude;
                    addMarkerToMap(lattitude, longtitude,
                            R.drawable.icon_flag,
                            BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "", "", 0, 0);
                } else {
                    // Without any fix, the map centres on fixed default coordinates and
                    // cusLat/cusLng stay at their prior values, so with a new customer the update
                    // button refuses until a tap or a location broadcast supplies a point.
                    moveTo(new LatLng(10.729793, 106.724388));
                }
                // The values just read are written back into the profile's GPS info and the
                // profile is saved before the progress dialog is closed.
                GlobalInfo.getInstance().getProfile().getMyGPSInfo()
                        .setLongtitude(longtitude);
                GlobalInfo.getInstance().getProfile().getMyGPSInfo()
                        .setLattitude(lattitude);
                GlobalInfo.getInstance().getProfile().save();
                parent.closeProgressDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * khoi tao CustomerLocationUpdateHeaderView
     *
     */
    private void setCustomerLocationHeader() {
        // The flag stops the overlay being added more than once; the NOTIFY_REFRESH_VIEW broadcast
        // resets it so the header is rebuilt with the current customer data.
        if (!isFirstInitView) {
            LinearLayout wrapper = new LinearLayout(parent);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the wrapper fills the map container,
            // and the header spans its width at its own height.
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            header = new CustomerLocationUpdateHeaderView(parent);
            header.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // With this listener, onTouch consumes touches on the header so they do not reach the
            // map underneath.
            header.setOnTouchListener(this);
            header.setCustomerInfo(customerInfo);
            wrapper.addView(header);
            wrapper.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // add event cho button
            header.btUpdate.setOnClickListener(this);
            if(header.btUseMyPosition != null) {
                header.btUseMyPosition.setOnClickListener(this);
            }

            header.chiduong.setOnClickListener(this);
            if(header.btUseMyPosition != null) {
                header.btUseMyPosition.setOnClickListener(this);
            }
            PriUtils.getInstance().setOnClickListener(header.btUpdate, this);
            // add view header
            rlMainMapView.addView(wrapper);
            isFirstInitView = true;
        }
    }

    /**
     * Hien thi Marker vi tri cua khach hang
     */
    private void showCustomerPositionMarker() {
        // Check Invalid Geolocation
        if (cusLat > 0 && cusLng > 0 && isViewPosition) {
            // Draws the flag only for positive coordinates once the position is confirmed; it adds
            // to the existing markers, unlike showFlagCustomerPositionInMap, which clears them
            // first.
            addMarkerToMap(cusLat, cusLng, R.drawable.icon_flag,
                    BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "", "", 0, 0);
        }
    }

    private void showFlagCustomerPositionInMap(double lat ,double lng) {
        // Clearing first keeps a single flag on the map; callers draw the staff marker again
        // afterwards with drawMarkerMyPosition.
        clearAllMarkerOnMap();
        addMarkerToMap(lat, lng, R.drawable.icon_flag,
                BaseFragmentMapView.MarkerAnchor.BOTTOM_LEFT, "", "", 0, 0);
    }
    /**
     * Di chuyen den man hinh danh sach feedback
     */
    private void gotoFeedBackList() {
        // Passes the same "customerDTO" and "supervisor" keys that onCreate reads; this is reached
        // only through the MENU_LIST_FEEDBACKS case in onEvent.
        ActionEvent e = new ActionEvent();
        e.sender = this;
        Bundle bunble = new Bundle();
        bunble.putSerializable("customerDTO", customerInfo);
        bunble.putBoolean("supervisor", isFromGS);
        e.viewData = bunble;
        e.action = ActionEventConstant.GET_LIST_CUS_FEED_BACK;
        SaleController.getInstance().handleSwitchFragment(e);
    }

    /**
     * Di chuyen toi man hinh thong tin chi tiet khach hang
     */
    public void gotoCustomerInfo(String customerCode) {
        // The target screen receives the customer id under "cusID" together with the supervisor
        // flag.
        ActionEvent e = new ActionEvent();
        e.sender = this;
        Bundle bunble = new Bundle();
        bunble.putString("cusID", customerCode);
        bunble.putBoolean("supervisor", isFromGS);
        e.viewData = bunble;
        e.action = ActionEventConstant.GO_TO_CUSTOMER_INFO;
        SaleController.getInstance().handleSwitchFragment(e);
    }

    // post data update khach hang
    private UpdatePositionTask mUpdatePositionTask;

    /**
     * Cap nhat lai toa do cho khach hang
     *
     */
    private void updateCustomerLocationToDB() {
        try {
            // Repeats the positive-coordinate check done in onClick, so any other caller also gets
            // the refusal dialog instead of a request.
            if (cusLat <= 0 || cusLng <= 0) {
                parent.showDialog(StringUtil.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
            } else {
                parent.showProgressDialog(StringUtil.getString(R.string.loading));
                // Code cap nhat toa do khach hang
                customerInfo.setLng(cusLng);
                // The chosen point is copied into customerInfo before the task starts, because
                // UpdatePositionTask reads the coordinates from customerInfo, not from
                // cusLat/cusLng.
                customerInfo.setLat(cusLat);
                CustomerPositionLogDTO customerPosition = new CustomerPositionLogDTO();
                customerPosition.createDate = DateUtils.now();
                customerPosition.customerId = customerInfo.customerId;
                customerPosition.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                customerPosition.lat = customerInfo.getLat();
                customerPosition.lng = customerInfo.getLng();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cusID", customerInfo);
                bundle.putSerializable("customerPositionLog", customerPosition);
                // The task keeps a reference to this fragment and the customer id, runs the
                // request off the UI thread, and reports in onPostExecute on the UI thread.
                mUpdatePositionTask = new UpdatePositionTask(this, customerInfo.customerId);
                mUpdatePositionTask.execute((Void) null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refresh lai header va ban do sau khi cap nhat xong
     */
    public void refreshAfterUpdatePosition() {
        // Setting isViewPosition true means later map taps no longer move the flag; the header
        // then shows the saved coordinates, the flag is drawn, and the global flag marks the
        // current customer's info as changed.
        isViewPosition = true;
        header.setCustomerInfo(customerInfo);
        showCustomerPositionMarker();
        GlobalInfo.setChangeInfoCurrentCustomer(true);
    }

    /*
     * #3.Have data from view
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        // The progress dialog is closed for every model response before the action is handled, and
        // the superclass still receives the event afterwards.
        parent.closeProgressDialog();
        ActionEvent e = modelEvent.getActionEvent();
        switch (e.action) {
            case ActionEventConstant.GET_CUSTOMER_BY_ID: {
                // Only customerInfo is replaced here; the header and coordinates are not
                // refreshed, so the NOTIFY_REFRESH_VIEW path, which calls initData right after the
                // request, uses whichever object is held when initData runs.
                customerInfo = (CustomerDTO) modelEvent.getModelData();
                break;
            }
            // Mirrors refreshAfterUpdatePosition with a success dialog added, copying
            // cusLat/cusLng into customerInfo before the header and flag are refreshed.
            case ActionEventConstant.UPDATE_CUSTOMER_LOATION: {
                parent.showDialog(StringUtil.getString(R.string.TEXT_UPDATE_POSITION));
                isViewPosition = true;
                customerInfo.setLat(cusLat);
                customerInfo.setLng(cusLng);
                header.setCustomerInfo(customerInfo);
                showCustomerPositionMarker();
                GlobalInfo.setChangeInfoCurrentCustomer(true);
                break;
            }
            default:
                break;
        }
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * Xu ly loi tra ve tu model
     */
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Errors also close the progress dialog before the default error handling runs.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    /*
     * #2.Handle event click from view
     */
    @Override
    public void onClick(View view) {
        // Views are compared with equals; when btUseMyPosition is null that comparison is false,
        // and other views fall through to the later branches or to super.onClick.
        if (view.equals(header.btUpdate)) {
            if (cusLat <= 0 || cusLng <= 0) {
                parent.showDialog(StringUtil.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
            } else {
                updateCustomerLocationToDB();
            }
        } else if (view.equals(header.btUseMyPosition)) {
            // Replaces the candidate point with the current GPS fix whatever isViewPosition holds,
            // so it also works for a customer that already has coordinates; the point is saved
            // only when the update button is pressed.
            double lattitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
            double longtitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
            if (lattitude <= 0 || longtitude <= 0) {
                parent.showDialog(StringUtil.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
            } else {
                cusLat = lattitude;
                cusLng = longtitude;
                moveTo(new LatLng(lattitude, longtitude));
                showFlagCustomerPositionInMap(lattitude, longtitude);
                drawMarkerMyPosition();
            }
        } else if (view == header.chiduong) {
            // Directions use the saved customer coordinates, not cusLat/cusLng, so a tapped point
            // that has not been saved is ignored; a latitude of -9999 or a longitude of -1 shows a
            // message, otherwise e.g. (1.5, 2.5) opens a maps URL with daddr=1.5,2.5 through an
            // ACTION_VIEW intent.
            latLocation = customerInfo.getLat();
            lngLocation = customerInfo.getLng();
            if (latLocation == -9999 || lngLocation == -1) {
                showMessage("Không có vị trí để chỉ đường!");
            } else {
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse( "http://maps.google.com/maps?daddr="+ latLocation + ","+ lngLocation));
                startActivity(intent);
            }
        } else {
            super.onClick(view);
        }
    }


    /*
     * #6.Xu ly chon cac muc tren action bar
     */
    @Override
    public void onEvent(int eventType, View control, Object data) {
        // Each handled menu item pops the back stack before switching screens; unhandled ids,
        // MENU_MAP among them, go to the superclass.
        switch (eventType) {
            case MENU_LIST_FEEDBACKS:
                GlobalUtil.popBackStack(getActivity());
                gotoFeedBackList();
                break;
            case MENU_IMAGE:
                GlobalUtil.popBackStack(getActivity());
                gotoListAlbumUser(customerInfo);
                break;
            case MENU_INFO_DETAIL:
                GlobalUtil.popBackStack(getActivity());
                // The customer id goes through gotoCustomerInfo as the "cusID" value.
                gotoCustomerInfo(customerInfo.getCustomerId());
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
     * Switches through SupervisorController with an empty bundle, so the target screen gets no
     * customer data.
     */
    public void gotoReviewsStaffView() {
        Bundle bundle = new Bundle();
        ActionEvent e = new ActionEvent();
        e.action = ActionEventConstant.GO_TO_REVIEWS_STAFF_VIEW;
        e.sender = this;
        e.viewData = bundle;
        SupervisorController.getInstance().handleSwitchFragment(e);
    }

    /**
     * Toi man hinh album cua NVBH
     */
    private void gotoListAlbumUser(CustomerDTO customer) {
        // The album screen receives the full customer object plus the supervisor flag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerDTO", customer);
        bundle.putBoolean("supervisor", isFromGS);

        ActionEvent action = new ActionEvent();
        action.sender = this;
        action.viewData = bundle;
        action.action = ActionEventConstant.GO_TO_LIST_ALBUM_USER;

        SaleController.getInstance().handleSwitchFragment(action);
    }

    /**
     * receive broadcast from system
     */
    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.ACTION_UPDATE_POSITION:
                // Each location update closes the progress dialog before the new fix is used.
                parent.closeProgressDialog();

                MyLog.i(
                        "Location",
                        "Map: location changed: (lat-lng) "
                                + GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude()
                                + " - "
                                + GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude());

               // chi lay vi tri nhan vien khi khach hang chua co toa do
               double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
               double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();

               // A positive fix becomes the customer point only when both cusLat and cusLng are
               // non-positive; e.g. a point of (0, 0) takes the fix, while (1.5, 2.5), a tapped
               // point, or (0, 2.5) is kept; the staff marker is redrawn for every positive fix.
               if(lat > 0 && lng > 0) {
                    if (cusLat <= 0 && cusLng <= 0) {
                        cusLat = lat;
                        cusLng = lng;
                        moveTo(new LatLng(lat, lng));
                        showFlagCustomerPositionInMap(lat, lng);
                    }

                   drawMarkerMyPosition();
               }

               break;
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // Runs only while the fragment is visible: it resets the header flag, requests the
                // customer again, then reruns the map, header, flag and staff-marker setup in that
                // order.
                if (isVisible()) {
                    isFirstInitView = false;
                    getCustomerByID(customerInfo.getCustomerId());
                    initData();
                    setCustomerLocationHeader();
                    showCustomerPositionMarker();
                    showStaffPositionWithError();
                }
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes header touches so the map below does not react; every other view
        // returns false and keeps its normal touch handling.
        if (v == header) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTap(LatLng point, Point scrPoint) {
        // A tap places a candidate flag only while the position is unconfirmed and the user is not
        // a supervisor; returning true marks each tap as handled either way.
        if (!isViewPosition){
            if (!isFromGS) {
                cusLat = point.getLatitude();
                cusLng = point.getLongitude();
                showFlagCustomerPositionInMap(point.getLatitude(), point.getLongitude());
                drawMarkerMyPosition();
            }
        }
        return true;
    }

    // Update vi tri cua khach hang
    public class UpdatePositionTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the fragment explicitly; parent.parent in onPostExecute reaches the fragment's own
         * parent field to show and close dialogs.
         */
        private final CustomerLocationUpdateView parent;
        private final long customerId;

        UpdatePositionTask(CustomerLocationUpdateView aParent, long customerId) {
            this.customerId = customerId;
            this.parent = aParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Posts to API_URL with the same timeout for connecting and for reading.
                String baseUrl = ServerPath.API_URL;
                // BasicHttpParams
                BasicHttpParams httpParameters = new BasicHttpParams();

                // timeout
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                // DefaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost request = new HttpPost(baseUrl);

                // A non-positive coordinate is sent as the string "-1"; e.g. lat 0 gives p4 "-1",
                // while lat 1.5 gives p4 "1.5"; the JSON body is built by string concatenation
                // with shop id, inherit id, customer id, latitude and longitude as p1 to p5.
                double lat = parent.customerInfo.getLat();
                String customerLat = "-1";
                if (lat > 0) {
                    customerLat = "" + parent.customerInfo.getLat();
                }

                double lng = parent.customerInfo.getLng();
                String customerLng = "-1";
                if (lng > 0) {
                    customerLng = "" + parent.customerInfo.getLng();
                }

                String ss = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.customer_save_position\", \"PARAMS\": [{\"p1\":\"" + GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId
                        + "\",\"p2\":\"" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId() + "\""
                        + ",\"p3\":\"" + customerId + "\""
                        + ",\"p4\":\"" + customerLat + "\""
                        + ",\"p5\":\"" + customerLng + "\"" + "}]}";

                String mystring = ss;
                // The request body is the JSON text encoded as UTF-8 bytes.
                request.setEntity(new ByteArrayEntity(mystring.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(request);

              // Process Result
                StringBuilder builder = new StringBuilder();
                // Only a 200 status is read; any other status or any exception returns false, and
                // a body that parses to any non-null MessageResult counts as success without its
                // fields being checked.
                if (response != null
                        && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner in = new Scanner(is);
                    while (in.hasNext()) {
                        builder.append(in.nextLine());
                    }
                    // Both the stream and the scanner are closed here; lines were appended without
                    // separators before parsing.
                    is.close();
                    in.close();

                    MessageResult result = new Gson().fromJson(builder.toString(), MessageResult.class);
                    if (result != null) {
                        return true;
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The progress dialog is always closed; the success message and the header/marker
            // refresh happen only when doInBackground returned true.
            parent.parent.closeProgressDialog();
            if (success) {
                parent.parent.showDialog("Cập nhật vị trí thành công");

                parent.refreshAfterUpdatePosition();
            } else {
                parent.parent.showDialog(StringUtil.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object vinQueryDTO) {
        // Action 1 opens directions with the same -9999 / -1 check as onClick, but the coordinates
        // pass through Float parsing, which rounds them to float precision; a parse failure leaves
        // them at 0, and any exception is silently ignored.
        if(action == 1){
            double globeLatitude = 0;
            double globeLongitude = 0;
            try {
                globeLatitude = Float.parseFloat(String.valueOf(customerInfo.getLat()));
                globeLongitude = Float.parseFloat(String.valueOf(customerInfo.getLng()));
            } catch (Exception e) {
            }
            try {
                if (globeLatitude == -9999 || globeLongitude == -1) {
                    showMessage("Không có vị trí để chỉ đường!");
                } else {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr="+ globeLatitude + ","+ globeLongitude));
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Load-more events are ignored, as this screen has no paged table data.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Any message that carries a bundle shows an AlertDialog whose text is the
     * "LOCATION_DISTANT_ERR" string and whose OK button only dismisses it.
     */
    Handler handleMsgSingle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String string = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(string);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Messages go through handleMsgSingle instead of showing a dialog directly; the callers here
     * are the directions paths in onClick and handleVinamilkTableRowEvent.
     */
    public void showMessage(String message) {
        try {
            Message msgError = new Message();
            Bundle b = new Bundle();
            b.putString("LOCATION_DISTANT_ERR", message);
            msgError.setData(b);
            handleMsgSingle.sendMessage(msgError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
