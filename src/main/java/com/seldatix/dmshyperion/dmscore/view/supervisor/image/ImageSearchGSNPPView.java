/*
 * Searches a supervisor's photos by shop, staff member, display program, photo type, route day,
 * customer code and date range, and shows them in a paged thumbnail grid. On creation it builds
 * the filter controls through PriUtils permission lookups and requests combobox data. The combobox
 * reply fills the spinners, resets paging and starts the first photo query. Photo queries ask for
 * pages of 20: tag 0 marks a fresh search that replaces the list, and tag 1 marks a "more" request
 * that appends to it and forwards the grown album to an open SupervisorFullImageView. The grid
 * adapter shares the photo list held in imageSearchDTO and asks for the next page when the last
 * loaded cell is drawn, guarded by isAbleGetMore and numTopLoaded.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayProgrameItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageSearchViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.VNMStableGridView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Module Anh
 */
public class ImageSearchGSNPPView extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    /**
     * Event codes that menu tabs pass to onEvent. ACTION_PRODUCT_LIST has no case of its own
     * there, so it reaches super.onEvent.
     */
    public static final int ACTION_PROMOTION = 0;
    public static final int ACTION_DISPLAY = 1;
    public static final int ACTION_PRODUCT_LIST = 2;
    public static final int ACTION_DOCUMENT = 3;
    /**
     * Further menu event codes, each mapped to a screen switch in onEvent.
     */
    private final static int MENU_CUSTOMER = 15;
    private final static int MENU_SEARCH_IMAGE = 18;
    private static final int ACTION_IMAGE = 17;
    /**
     * Values stored in currentCalender so that updateDate knows which date field a picker result
     * belongs to.
     */
    private static final int DATE_FROM_CONTROL = 1;
    private static final int DATE_TO_CONTROL = 2;
    protected final static int[] IMAGE_IDS = {R.id.imgAlbumImage};
    /**
     * Spinner labels for shops, staff and display programs. The staff and program arrays are one
     * longer than the lists received, because an "all" entry is put in front.
     */
    private String[] arrSPNPP;
    private String[] arrSPNVBH;
    private String[] arrSPDisplayPro;
    SpinnerAdapter adapterNPP, adapterNVBH, adapterPrograme, adapterImage, adapterType, adapterLine;
    private Spinner spShop, spStaffSale, spPrograme, spTypeImage, spLine;
    StaffListView staffListView;
    /**
     * Id of the logged-in user as a string, sent as staffOwnerId with both the combobox request
     * and the photo requests.
     */
    private String staffOwnerid;
    private String programeId;
    TextView tvNoDataResult;
    private String staffId;
    /**
     * Photo-type choices for spTypeImage, built once by updateDataSpImage; each spinner position
     * equals the index in this list.
     */
    private List<DisplayProgrameItemDTO> listImage = null;
    View viewLayout;
    ImageSearchViewDTO imageSearchDTO = new ImageSearchViewDTO();
    private GridView gvUserImageView;
    /**
     * Grid adapter, created once and bound to the same photo list that handleModelViewEvent clears
     * and fills.
     */
    private ImageAdapter thumbs = null;
    /**
     * Number of photos currently in the grid. The next request asks for page numTopLoaded / 20, so
     * 40 loaded photos give page 2. The adapter treats position numTopLoaded - 1 as the cell that
     * triggers loading more.
     */
    private int numTopLoaded = 0;
    /**
     * Cleared once a reply brings fewer than 20 photos, which stops getMorePhoto from sending
     * further page requests.
     */
    private boolean isAbleGetMore = true;
    /**
     * True until the first combobox reply has built the shop spinner. onCreateView uses it to
     * choose between fetching data and restoring saved adapters.
     */
    private boolean isFirst = true;
    // combobox search
    ListComboboxShopStaffDTO combobox = new ListComboboxShopStaffDTO();
    /**
     * Saved spinner positions, restored when the view is recreated; -1 means nothing has been
     * chosen yet.
     */
    private int indexSpShop = -1, indexSpStaff = -1, indexSpPrograme = -1, indexSpLine = 0, indexSpImage = -1;
    private String textShopId = "", customerCode = "";
    private VNMEditTextClearable edFromDate, edToDate;
    /**
     * Holds DATE_FROM_CONTROL or DATE_TO_CONTROL for the picker that is currently open.
     */
    private int currentCalender;
    /**
     * Raw dd/MM/yyyy text last read by checkDateValue; the pre* fields keep the values from the
     * call before.
     */
    private String fromDate;
    private String toDate;
    /**
     * The same dates in yyyy-MM-dd form, sent as FROM_DATE and TO_DATE, or empty when the field is
     * blank.
     */
    private String fromDateForRequest = "";
    private String toDateForRequest = "";
    private String preFromDate;
    private String preToDate;
    private Button btSearch, btReInput;
    private VNMEditTextClearable edCusCode;
    /**
     * Value of the chosen photo type; initValueSearch sets it to null when the "all" entry
     * (position 0) is chosen.
     */
    public String objectTypeImage = "";
    /**
     * Route-day labels: index 0 is "all", followed by Monday to Sunday. getVisitPlan turns the
     * chosen label into the value sent as "line".
     */
    private String[] arrLineChoose = new String[]{
            StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_MONDAY),
            StringUtil.getString(R.string.TEXT_TUESDAY),
            StringUtil.getString(R.string.TEXT_WEDNESDAY),
            StringUtil.getString(R.string.TEXT_THURSDAY),
            StringUtil.getString(R.string.TEXT_FRIDAY),
            StringUtil.getString(R.string.TEXT_SATURDAY),
            StringUtil.getString(R.string.TEXT_SUNDAY)
    };

    /**
     * getInstance
     *
     * @param bundle
     * @return ImageSearchGSNPPView
     */
    public static ImageSearchGSNPPView getInstance(Bundle bundle) {
        // Creates the fragment and attaches the caller's bundle as its arguments.
        ImageSearchGSNPPView f = new ImageSearchGSNPPView();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first and then passed to BaseFragment.onCreateView, which returns
        // the root that all later findViewById calls search.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_image_search_gsnpp_view, container, false);
        viewLayout = super.onCreateView(inflater, v, savedInstanceState);
        // Picks the permission form by inheritSpecificType: 2 selects the GSNPP form and any other
        // value the TBHV form. This runs before init(), whose findViewByIdGone calls look controls
        // up by permission keys.
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_TIMKIEMHINHANH);
        } else {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_TIMKIEMHINHANH);
        }
        hideHeaderview();
        parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_SUPERVISOR_IMAGE_LIST_SEARCH));
        // Stored as a string because every request bundle passes it with putString.
        staffOwnerid = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        init();
        // On the first creation the combobox data is fetched and the adapter is created. When the
        // view is recreated later, the spinners get back their previous adapters and positions,
        // and no new request is sent.
        if (isFirst) {
            textShopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
            getListCombobox();
            // Created only once and bound to the list inside imageSearchDTO, so later clear/addAll
            // calls on that list show up through notifyDataSetChanged without binding again.
            if (thumbs == null) {
                thumbs = new ImageAdapter(parent, imageSearchDTO.albumInfo.getListPhoto());
            }
            gvUserImageView.setAdapter(thumbs);
        } else {
            // Restore path. It depends on adapters built during an earlier pass; the route spinner
            // and the date fields have already been reset by init().
            spShop.setAdapter(adapterNPP);
            spShop.setSelection(indexSpShop);
            spStaffSale.setAdapter(adapterNVBH);
            spStaffSale.setSelection(indexSpStaff);
            spPrograme.setAdapter(adapterPrograme);
            spPrograme.setSelection(indexSpPrograme);
            spTypeImage.setAdapter(adapterType);
            spTypeImage.setSelection(indexSpImage);
            gvUserImageView.setAdapter(thumbs);
            thumbs.notifyDataSetChanged();
        }
        return viewLayout;
    }

    /**
     * Looks each filter control up through PriUtils.findViewByIdGone together with its label under
     * the same permission key, so a control and its caption share one visibility rule. Listeners
     * are also attached through PriUtils. The date fields have their default handling turned off
     * and open a date picker from onTouch instead.
     */
    public void init() {
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.lnSearch, PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_TIMKIEM);
        spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spShop,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_DSDONVI);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvShop,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_DSDONVI);
        PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
        spStaffSale = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spStaffSale,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGUOICHUP);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvStaffSale,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGUOICHUP);
        PriUtils.getInstance().setOnItemSelectedListener(spStaffSale, this);
        spPrograme = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spProgram,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_CHUONGTRINH);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvProgram,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_CHUONGTRINH);
        PriUtils.getInstance().setOnItemSelectedListener(spPrograme, this);
        spTypeImage = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spTypeImage,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_LOAI);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvTypeImage, PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_LOAI);
        // Must run after spTypeImage is assigned just above, since it sets that spinner's adapter
        // and selection.
        updateDataSpImage();
        PriUtils.getInstance().setOnItemSelectedListener(spTypeImage, this);
        spLine = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spLine,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_TUYEN);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvLine, PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_TUYEN);
        // The route spinner always gets the fixed arrLineChoose labels, so its positions match
        // getVisitPlan's cases.
        adapterLine = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrLineChoose);
        spLine.setAdapter(adapterLine);
        spLine.setSelection(indexSpLine);
        PriUtils.getInstance().setOnItemSelectedListener(spLine, this);
        edCusCode = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edCusCode,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_MATENKH);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvCusCode, PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_MATENKH);

        edFromDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edFromDate,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGAYCHUP, 0);
        PriUtils.getInstance().setOnTouchListener(edFromDate, this);
        // Turns off the clearable field's own touch handling so that onTouch can open the picker.
        edFromDate.setIsHandleDefault(false);
        edToDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edToDate,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGAYCHUP, 0);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvFromDate,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGAYCHUP);
        PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvCrossLine,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NGAYCHUP);
        PriUtils.getInstance().setOnTouchListener(edToDate, this);
        edToDate.setIsHandleDefault(false);
        // Default range runs from the first day of the month two months back to the start of
        // today, matching the window that updateDate enforces.
        edFromDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getFirstDateOfOffsetMonth(-2),
                DateUtils.defaultDateFormat.toPattern()));
        edToDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()),
                DateUtils.defaultDateFormat.toPattern()));
        btSearch = (Button) viewLayout.findViewById(R.id.btSearch);
        btSearch.setOnClickListener(this);
        btReInput = (Button) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.btReInput,
                PriHashMap.PriControl.GSNPP_TIMKIEMHINHANH_NHAPLAI);
        PriUtils.getInstance().setOnClickListener(btReInput, this);
        // Cast to VNMStableGridView, but stored and used only through the GridView interface.
        gvUserImageView = (VNMStableGridView) viewLayout.findViewById(R.id.gvImageUserAlbumView);
        gvUserImageView.setOnItemClickListener(this);
        tvNoDataResult = (TextView) viewLayout.findViewById(R.id.tvNoDataResult);
        // Stays hidden until a fresh search comes back empty.
        tvNoDataResult.setVisibility(View.GONE);
    }

    /**
     * Lay danh sach NPP, NVBH dung chung listCOmbobox
     */
    private void getListCombobox() {
        // The loading dialog opened here is closed in handleModelViewEvent or
        // handleErrorModelViewEvent. The bundle carries the current combobox DTO, shop id and
        // owner id, and isRequestFirst carries isFirst. The reply arrives as
        // GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR.
        parent.showLoadingDialog();
        Bundle data = new Bundle();
        data.putSerializable("data", combobox);
        data.putString("shopId", textShopId);
        data.putString("staffOwnerId", staffOwnerid);
        data.putBoolean("order", true);
        data.putBoolean("isAll", true);
        data.putBoolean("isRequestFirst", isFirst);
        data.putBoolean("isStaffOwnerId", true);
        handleViewEvent(data, ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR, SupervisorController.getInstance());
    }

    /**
     * reset combo box
     */
    private void resetLayout() {
        // Restores the default filters but leaves the shop spinner alone, and does not reload
        // photos. The route spinner goes back to indexSpLine: resetAllValue sets that to 0 first,
        // while the re-input button keeps the route used by the last search.
        edFromDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getFirstDateOfOffsetMonth(-2),
                DateUtils.defaultDateFormat.toPattern()));
        edToDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()),
                DateUtils.defaultDateFormat.toPattern()));
        spLine.setSelection(indexSpLine);
        spStaffSale.setSelection(0);
        spPrograme.setSelection(0);
        spTypeImage.setSelection(0);
        edCusCode.setText("");
    }

    /**
     * Lay tuyen cho request tim kiem
     *
     * @param select
     * @return String
     */
    private String getVisitPlan(String select) {
        // Maps a route-day label to its request value by comparing it with each day string. The
        // "all" label, or any label that matches no case, gives "", so arrLineChoose[0] sends an
        // empty line filter.
        String visitPlan = "";

        if (select.equals(StringUtil.getString(R.string.TEXT_MONDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_MONDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_TUESDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_THUSDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_FRIDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_SATURDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
            visitPlan = StringUtil.getString(R.string.TEXT_SUNDAY_);
        } else if (select.equals(StringUtil.getString(R.string.TEXT_ALL))) {

        }
        return visitPlan;
    }

    /**
     * cap nhat spinner image
     */
    private void updateDataSpImage() {
        // Builds the list only on the first call, so values stay fixed across view recreation. ""
        // stands for all types and "2", "0", "1", "4" for the others. Only "" and "4" allow a
        // display-program filter, as getListAlbum and onItemSelected check.
        if (listImage == null) {
            listImage = new ArrayList<>();
            DisplayProgrameItemDTO item = new DisplayProgrameItemDTO();
            item.name = StringUtil.getString(R.string.TEXT_ALL);
            item.value = "";
            listImage.add(item);

            item = new DisplayProgrameItemDTO();
            item.name = StringUtil.getString(R.string.TEXT_SALE);
            item.value = String.valueOf(2);
            listImage.add(item);

            item = new DisplayProgrameItemDTO();
            item.name = StringUtil.getString(R.string.TEXT_CLOSE);
            item.value = String.valueOf(0);
            listImage.add(item);

            item = new DisplayProgrameItemDTO();
            item.name = StringUtil.getString(R.string.TEXT_TB_GENERATE);
            item.value = String.valueOf(1);
            listImage.add(item);

            item = new DisplayProgrameItemDTO();
            item.name = StringUtil.getString(R.string.TEXT_LABLE_KEY_SHOP);
            item.value = String.valueOf(4);
            listImage.add(item);
        }

        // Labels are copied in list order, so spinner position i maps to listImage.get(i).
        String[] arr = new String[listImage.size()];
        for (int i = 0, size = arr.length; i < size; i++) {
            arr[i] = listImage.get(i).name;
        }
        adapterType = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arr);
        spTypeImage.setAdapter(adapterType);
        // On the first build indexSpImage is still -1.
        spTypeImage.setSelection(indexSpImage);
    }

    /**
     * DatePicker months are 0-based, hence month + 1. Day and month are zero-padded, so day 5 and
     * month 1 become "05" and "02".
     */
    public void updateDate(int day, int month, int year) {
        String strDay = String.valueOf(day);
        String strMonth = String.valueOf(month + 1);
        if (day < 10) {
            strDay = "0" + strDay;
        }
        if (month + 1 < 10) {
            strMonth = "0" + strMonth;
        }

        // ngay chon phai nam trong khoang 2 thang gan nhat
        if (!DateUtils.checkDateInOffsetMonth(strDay, strMonth, year, -2)) {
            GlobalUtil.showDialogConfirm(this, parent,
                    StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID),
                    StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            return;
        }

        StringBuilder date = new StringBuilder();
        // The text ends with a space; checkDateValue and refreshData trim it before matching the
        // pattern.
        date.append(strDay).append("/").append(strMonth).append("/").append(year).append(" ");
        if (currentCalender == DATE_FROM_CONTROL) {
            edFromDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edFromDate.setText(date);
        } else if (currentCalender == DATE_TO_CONTROL) {
            edToDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edToDate.setText(date);
        }
        // Refreshes fromDateForRequest and toDateForRequest from the new text. Its result is not
        // used here, but it shows a dialog if the text does not parse.
        checkDateValue();
    }

    /**
     * lay danh sach anh
     */
    private void getListAlbum() {
        // Fresh search, tagged 0 so that the reply replaces the grid contents. It is sent only
        // when both date fields pass checkDateValue. initValueSearch then reads the current
        // spinner and text values into the fields used below.
        if (checkDateValue()) {
            parent.showLoadingDialog();
            initValueSearch();
            Bundle data = new Bundle();
            data.putBoolean("isAll", true);
            data.putString("staffId", staffId);
            data.putString("staffOwnerId", staffOwnerid);
            data.putString("lstStaffId", "" + combobox.listStaffId);
            data.putString("shopId", textShopId);
            data.putString("cusCode", customerCode);
            data.putString("objectType", objectTypeImage);
            // Guards the array access with a bounds check; out-of-range positions send an empty
            // line filter.
            if (arrLineChoose != null && indexSpLine < arrLineChoose.length) {
                data.putString("line", getVisitPlan(arrLineChoose[indexSpLine]));
            } else {
                data.putString("line", "");
            }
            // displayProgramId is added only when the photo type is "all" or "4"; for other types
            // the key is left out of the bundle.
            if (StringUtil.isNullOrEmpty(objectTypeImage) || objectTypeImage.equals(String.valueOf(4))) {
                data.putString("displayProgramId", programeId);
            }
            data.putString("FROM_DATE", fromDateForRequest);
            data.putString("TO_DATE", toDateForRequest);
            data.putInt("max_image_per_page", 20);
            // Right after refreshData numTopLoaded is 0, so a new search always asks for page 0.
            data.putInt("page", this.numTopLoaded / 20);
            handleViewEventWithTag(data, ActionEventConstant.GET_IMAGE_LIST_SEARCH, SupervisorController.getInstance(), 0);
        }
    }

    /**
     * lay them thong tin Album ve
     */
    private void getMorePhoto() {

        // Same request as getListAlbum, but it also needs isAbleGetMore and uses tag 1 so the
        // reply is appended. Filters are read again from the controls. With 20 photos loaded it
        // asks for page 20 / 20 = 1.
        if (checkDateValue() && isAbleGetMore) {
            parent.showLoadingDialog();
            initValueSearch();
            Bundle data = new Bundle();
            data.putBoolean("isAll", true);
            data.putString("staffId", staffId);
            data.putString("staffOwnerId", staffOwnerid);
            data.putString("lstStaffId", "" + combobox.listStaffId);
            data.putString("shopId", textShopId);
            data.putString("cusCode", customerCode);
            data.putString("objectType", objectTypeImage);
            if (arrLineChoose != null && indexSpLine < arrLineChoose.length) {
                data.putString("line", getVisitPlan(arrLineChoose[indexSpLine]));
            } else {
                data.putString("line", "");
            }
            if (StringUtil.isNullOrEmpty(objectTypeImage) || objectTypeImage.equals(String.valueOf(4))) {
                data.putString("displayProgramId", programeId);
            }
            data.putString("FROM_DATE", fromDateForRequest);
            data.putString("TO_DATE", toDateForRequest);
            data.putInt("max_image_per_page", 20);
            data.putInt("page", this.numTopLoaded / 20);
            handleViewEventWithTag(data, ActionEventConstant.GET_IMAGE_LIST_SEARCH, SupervisorController.getInstance(), 1);
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        // A single dispatcher for replies to both requests; the progress dialog is closed after
        // any of them, including those passed to super.
        switch (modelEvent.getActionEvent().action) {
            case ActionEventConstant.GET_IMAGE_LIST_SEARCH: {
                ImageSearchViewDTO dto = (ImageSearchViewDTO) modelEvent.getModelData();
                if (modelEvent.getActionEvent().tag == 0) {
                    // The list is emptied and refilled in place, not replaced, because thumbs
                    // holds a reference to this same list.
                    imageSearchDTO.albumInfo.getListPhoto().clear();
                    imageSearchDTO.albumInfo.getListPhoto().addAll(dto.albumInfo.getListPhoto());
                    if (imageSearchDTO.albumInfo.getListPhoto().size() == 0) {
                        tvNoDataResult.setVisibility(View.VISIBLE);
                        gvUserImageView.setVisibility(View.GONE);
                    } else {
                        tvNoDataResult.setVisibility(View.GONE);
                        gvUserImageView.setVisibility(View.VISIBLE);
                    }
                    thumbs.notifyDataSetChanged();
                    // The count becomes the paging base. A first page with fewer than 20 photos
                    // means there are no more pages.
                    this.numTopLoaded = imageSearchDTO.albumInfo.getListPhoto().size();
                    if (numTopLoaded < 20) {
                        isAbleGetMore = false;
                    }
                } else {
                    // Append path. A short page ends paging; numTopLoaded grows by the number
                    // received, so 20 + 7 gives 27.
                    if (dto.albumInfo.getListPhoto().size() < 20) {
                        isAbleGetMore = false;
                    }
                    int sizeImages = dto.albumInfo.getListPhoto().size();
                    numTopLoaded = numTopLoaded + sizeImages;
                    imageSearchDTO.albumInfo.getListPhoto().addAll(dto.albumInfo.getListPhoto());
                    Bundle data = new Bundle();
                    // The enlarged album is forwarded to an open full-image view so that its pages
                    // include the new photos; nothing is sent if that fragment is not found.
                    data.putSerializable("album_info", imageSearchDTO.albumInfo);
                    SupervisorFullImageView fragment = (SupervisorFullImageView) findFragmentByTag(
                            GlobalUtil.getTag(SupervisorFullImageView.class));
                    if (fragment != null) {
                        fragment.receiveBroadcast(ActionEventConstant.GET_RESULT_MORE_PHOTOS, data);
                    }
                    thumbs.notifyDataSetChanged();
                }
                break;
            }
            case ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR: {
                // The new combobox data replaces the old object before the spinners are rebuilt
                // from it.
                combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
                if (imageSearchDTO == null) {
                    imageSearchDTO = new ImageSearchViewDTO();
                }
                initSpinner();
                break;
            }
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
        parent.closeProgressDialog();
    }

    /**
     * Khoi tao spinner
     */
    private void initSpinner() {
        // The shop spinner is built only on the first reply. Replies after a shop change keep the
        // shop adapter and rebuild only the staff and program spinners. refreshData then resets
        // paging, and getListAlbum runs the search.
        if (isFirst) {
            initSpNPP();
            isFirst = false;
        }
        initSpNVBH();
        initSpDisplayProgram();
        refreshData();
        getListAlbum();
    }

    /**
     * Khoi tao spinner NPP
     */
    private void initSpNPP() {
        // Each label is "code - name" when both parts are present, otherwise whichever part
        // exists, otherwise "". Array positions follow combobox.listShop order.
        if (combobox.listShop != null && combobox.listShop.size() > 0) {
            arrSPNPP = new String[combobox.listShop.size()];
            int i = 0;
            for (ShopDTO shopItem : combobox.listShop) {
                if (!StringUtil.isNullOrEmpty(shopItem.shopCode) && !StringUtil.isNullOrEmpty(shopItem.shopName)) {
                    arrSPNPP[i] = shopItem.shopCode + " - " + shopItem.shopName;
                } else if (StringUtil.isNullOrEmpty(shopItem.shopCode) && !StringUtil.isNullOrEmpty(shopItem.shopName)) {
                    arrSPNPP[i] = shopItem.shopName;
                } else if (!StringUtil.isNullOrEmpty(shopItem.shopCode) && StringUtil.isNullOrEmpty(shopItem.shopName)) {
                    arrSPNPP[i] = shopItem.shopCode;
                } else {
                    arrSPNPP[i] = "";
                }
                i++;
            }
            adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrSPNPP);
            spShop.setAdapter(adapterNPP);
            // Reads the selected position after setting the adapter and takes textShopId from the
            // shop at that position, if one is selected.
            indexSpShop = spShop.getSelectedItemPosition();
            if (spShop.getSelectedItemPosition() >= 0) {
                textShopId = String.valueOf(combobox.listShop.get(spShop.getSelectedItemPosition()).shopId);
            }
            spShop.setSelection(indexSpShop);

        } else {
            // An empty list still gets an empty adapter, which replaces any labels left from
            // earlier data.
            adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item, new String[]{});
            spShop.setAdapter(adapterNPP);
        }
    }

    /**
     * Khoi tao spinner NVBH
     */
    private void initSpNVBH() {
        if (combobox.listStaff != null && combobox.listStaff.size() > 0) {
            // An "all" item with id -1 is inserted at index 0 of combobox.listStaff itself, and
            // the array has one extra slot for it. This keeps spinner positions equal to list
            // indices.
            arrSPNVBH = new String[combobox.listStaff.size() + 1];
            ListComboboxShopStaffDTO.StaffItemDTO staffItem = new ListComboboxShopStaffDTO().newStaffItem();
            staffItem.addAll(-1L, StringUtil.getString(R.string.TEXT_ALL), "");
            combobox.listStaff.add(0, staffItem);
            int i = 0;
            for (ListComboboxShopStaffDTO.StaffItemDTO staff : combobox.listStaff) {
                if (!StringUtil.isNullOrEmpty(staff.staffCode) && !StringUtil.isNullOrEmpty(staff.staffName)) {
                    arrSPNVBH[i] = staff.staffCode + " - " + staff.staffName;
                } else if (StringUtil.isNullOrEmpty(staff.staffCode) && !StringUtil.isNullOrEmpty(staff.staffName)) {
                    arrSPNVBH[i] = staff.staffName;
                } else if (!StringUtil.isNullOrEmpty(staff.staffCode) && StringUtil.isNullOrEmpty(staff.staffName)) {
                    arrSPNVBH[i] = staff.staffCode;
                } else {
                    arrSPNVBH[i] = "";
                }
                i++;
            }
            adapterNVBH = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrSPNVBH);
            spStaffSale.setAdapter(adapterNVBH);
            indexSpStaff = spStaffSale.getSelectedItemPosition();
            // Position 0 is the "all" item, so staffId is only set for a real staff member.
            if (spStaffSale.getSelectedItemPosition() > 0) {
                staffId = String.valueOf(combobox.listStaff.get(spStaffSale.getSelectedItemPosition()).staffId);
            }
            spStaffSale.setSelection(indexSpStaff);

        } else {
            adapterNVBH = new SpinnerAdapter(parent, R.layout.simple_spinner_item, new String[]{});
            spStaffSale.setAdapter(adapterNVBH);
        }
    }

    /**
     * Khoi tao spinner chuong trinh trung bay
     */
    private void initSpDisplayProgram() {
        if (combobox.listDisplayProgram != null && combobox.listDisplayProgram.size() > 0) {
            // Same layout as the staff spinner: an "all" item with id -1 is put at index 0 of the
            // program list, so position 0 means no program filter.
            arrSPDisplayPro = new String[combobox.listDisplayProgram.size() + 1];
            DisplayProgrameDTO programeItemAl = new DisplayProgrameDTO();
            programeItemAl.addAll(-1L, StringUtil.getString(R.string.TEXT_ALL), "");
            combobox.listDisplayProgram.add(0, programeItemAl);
            int i = 0;
            for (DisplayProgrameDTO programeItem : combobox.listDisplayProgram) {
                if (!StringUtil.isNullOrEmpty(programeItem.displayProgrameCode)
                        && !StringUtil.isNullOrEmpty(programeItem.displayProgrameName)) {
                    arrSPDisplayPro[i] = programeItem.displayProgrameCode
                            + " - " + programeItem.displayProgrameName;
                } else if (StringUtil.isNullOrEmpty(programeItem.displayProgrameCode)
                        && !StringUtil.isNullOrEmpty(programeItem.displayProgrameName)) {
                    arrSPDisplayPro[i] = programeItem.displayProgrameName;
                } else if (!StringUtil.isNullOrEmpty(programeItem.displayProgrameCode)
                        && StringUtil.isNullOrEmpty(programeItem.displayProgrameName)) {
                    arrSPDisplayPro[i] = programeItem.displayProgrameCode;
                } else {
                    arrSPDisplayPro[i] = "";
                }
                i++;
            }
            adapterPrograme = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrSPDisplayPro);
            spPrograme.setAdapter(adapterPrograme);
            indexSpPrograme = spPrograme.getSelectedItemPosition();
            if (spPrograme.getSelectedItemPosition() > 0) {
                programeId = String
                        .valueOf(combobox.listDisplayProgram.get(spPrograme.getSelectedItemPosition()).displayProgrameId);
            }
            spPrograme.setSelection(indexSpPrograme);
        } else {
            adapterPrograme = new SpinnerAdapter(parent, R.layout.simple_spinner_item, new String[]{});
            spPrograme.setAdapter(adapterPrograme);
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the dialog on failure as well, since only the success path in
        // handleModelViewEvent closes it otherwise.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            // Refreshes only while the fragment is visible. It resets all state, with isFirst set
            // to true, and fetches the combobox again, so the shop spinner is rebuilt as well.
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (isVisible()) {
                    resetAllValue();
                    getListCombobox();
                }
                break;
            // Request for the next page, handled through the same isAbleGetMore and date checks as
            // scrolling.
            case ActionEventConstant.GET_MORE_PHOTOS:
                // xu ly load them hinh anh
                getMorePhoto();
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A shop change counts only when the position differs from the stored one, so setSelection
        // calls that restore the same index do not trigger a fetch. The staff and program lists
        // and their positions are cleared, then fetched again for the new shop; the reply rebuilds
        // those spinners and runs a search.
        if (parent == spShop && this.indexSpShop != spShop.getSelectedItemPosition()) {
            indexSpShop = spShop.getSelectedItemPosition();
            this.indexSpStaff = -1;
            this.indexSpPrograme = -1;
            textShopId = String.valueOf(combobox.listShop.get(indexSpShop).shopId);
            this.combobox.listStaff = null;
            this.combobox.listDisplayProgram = null;
            getListCombobox();
        } else if (parent == spTypeImage && parent.getSelectedItemPosition() != indexSpPrograme) {
            DisplayProgrameItemDTO base = listImage.get(position);
            if (base.value.equals(String.valueOf(4)) || StringUtil.isNullOrEmpty(base.value)) {
                spPrograme.setEnabled(true);
                spPrograme.setSelection(0);
            } else {
                spPrograme.setEnabled(false);
                spPrograme.setSelection(0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Opens the full-image screen with the whole loaded album and the index of the tapped
        // photo; FROM tells that screen which fragment opened it.
        Bundle b = new Bundle();
        b.putSerializable("album_info", imageSearchDTO.albumInfo);
        b.putInt("album_index_image", position);
        b.putString("FROM", getTAG());
        handleSwitchFragment(b, ActionEventConstant.ACTION_LOAD_IMAGE_FULL, SupervisorController.getInstance());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The field handles the touch itself first. Only when it does not consume the event is the
        // picker opened, with the field's current text, and currentCalender records which field it
        // belongs to.
        if (v == edFromDate && !v.onTouchEvent(event)) {
            currentCalender = DATE_FROM_CONTROL;
            this.parent.showDatePickerDialog(edFromDate.getText().toString(), true, this);
        }
        if (v == edToDate && !v.onTouchEvent(event)) {
            currentCalender = DATE_TO_CONTROL;
            this.parent.showDatePickerDialog(edToDate.getText().toString(), true, this);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Search runs only when compareDate accepts the range. refreshData resets paging to 0
        // before getListAlbum reads the filters and sends page 0.
        if (v == btSearch) {
            if (compareDate()) {
                GlobalUtil.forceHideKeyboard(parent);
                refreshData();
                getListAlbum();
            }
        } else if (v == btReInput) {
            resetLayout();
        }
        // Also called for the two buttons handled above.
        super.onClick(v);
    }

    public void refreshData() {
        // Resets paging so the next request asks for page 0 and loading more is allowed again.
        isAbleGetMore = true;
        numTopLoaded = 0;
        GlobalUtil.forceHideKeyboard(parent);

        // The pattern text comes from a string resource, so the accepted format is defined there.
        Pattern DATE_PATTERN = Pattern.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));

        if (!StringUtil.isNullOrEmpty(edFromDate.getText().toString())) {
            final String startDate = edFromDate.getText().toString().trim();
            // Stores the raw and yyyy-MM-dd dates on imageSearchDTO. The request bundles take
            // their dates from fields that checkDateValue fills. A bad value shows a dialog and
            // returns early, after paging has already been reset.
            imageSearchDTO.fromDate = startDate;
            if (!DATE_PATTERN.matcher(startDate).matches()) {
                parent.showDialog(StringUtil
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date newStartDate = StringUtil.stringToDate(startDate, "");
                String fromDate = StringUtil
                        .dateToString(newStartDate, "yyyy-MM-dd");
                imageSearchDTO.fromDateForRequest = fromDate;
            } catch (Exception e) {
                parent.showDialog(StringUtil
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            imageSearchDTO.fromDate = "";
            imageSearchDTO.fromDateForRequest = "";
        }

        // Same checks for the end date; an empty field clears both of the DTO's end-date values.
        if (!StringUtil.isNullOrEmpty(edToDate.getText().toString())) {
            final String endDate = edToDate.getText().toString().trim();
            imageSearchDTO.toDate = endDate;
            if (!DATE_PATTERN.matcher(endDate).matches()) {
                parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date newEndDate = StringUtil.stringToDate(endDate, "");
                String toDate = StringUtil.dateToString(newEndDate, "yyyy-MM-dd");
                imageSearchDTO.toDateForRequest = toDate;
            } catch (Exception e) {
                parent.showDialog(StringUtil
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            imageSearchDTO.toDate = "";
            imageSearchDTO.toDateForRequest = "";
        }
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        // Maps a menu event code to the matching screen switch; other codes go to BaseFragment.
        switch (eventType) {
            case ACTION_PROMOTION:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_PROMOTION_PROGRAM,
                        SupervisorController.getInstance());
                break;
            case ACTION_DISPLAY:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_DISPLAY_PROGRAM,
                        SupervisorController.getInstance());
                break;
            case ACTION_DOCUMENT:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_DOCUMENT,
                        SupervisorController.getInstance());
                break;
            case MENU_SEARCH_IMAGE:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_SEARCH_IMAGE,
                        SupervisorController.getInstance());
                break;
            case MENU_CUSTOMER:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_CUSTOMER_SALE_LIST,
                        SupervisorController.getInstance());
                break;
            case ACTION_IMAGE:
                handleSwitchFragment(null, ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST,
                        SupervisorController.getInstance());
                break;
            default:
                super.onEvent(eventType, control, data);
                break;

        }
    }

    /**
     * So sanh tu ngay va den ngay
     *
     * @return false neu den ngay truoc tu ngay
     */
    public boolean compareDate() {
        boolean isCorrectFormat = true;
        // Both fields are parsed as dd/MM/yyyy. If a parse fails, the exception is logged and that
        // Date keeps the current time it was created with.
        SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = dfDate.parse(edFromDate.getText().toString());
            d2 = dfDate.parse(edToDate.getText().toString());
        } catch (ParseException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }

        // Date.compareTo gives -1 when d2 is earlier. For example, from 10/03 and to 05/03 gives
        // -1, so a dialog is shown and false is returned. Equal dates pass.
        int diff = d2.compareTo(d1);
        if (diff == -1) {
            parent.showDialog(StringUtil.getString(R.string.TEXT_REMIND_SEARCH_IMAGE));
            isCorrectFormat = false;
        }
        return isCorrectFormat;
    }

    @Override
    public void onResume() {
        // Adds the menu tabs on each resume. Each tab carries its own permission form, and each
        // code is one that onEvent handles or passes to super.
        super.onResume();
        enableMenuBar(this);
        addMenuItem(
                PriHashMap.PriForm.GSNPP_TIMKIEMHINHANH,
                new MenuTab[]{
                new MenuTab(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, MENU_SEARCH_IMAGE,
                        PriHashMap.PriForm.GSNPP_TIMKIEMHINHANH),
                new MenuTab(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, ACTION_DISPLAY,
                        PriHashMap.PriForm.GSNPP_CTTB),
                new MenuTab(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, ACTION_PROMOTION,
                        PriHashMap.PriForm.GSNPP_CTKM),
                new MenuTab(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, ImageSearchGSNPPView.ACTION_PRODUCT_LIST,
                        PriHashMap.PriForm.GSNPP_DSSANPHAM)});
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's 0-based month is passed through as it is; updateDate adds one.
        updateDate(dayOfMonth, monthOfYear, year);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    private void initValueSearch() {
        // The customer code is trimmed and converted with getEngStringFromUnicodeString before it
        // is sent as cusCode.
        customerCode = StringUtil.getEngStringFromUnicodeString(edCusCode.getText().toString().trim());
        // The ids are cleared first, so choosing "all" (position 0) or making no choice sends null
        // for that filter.
        programeId = null;
        staffId = null;
        objectTypeImage = null;
        indexSpStaff = spStaffSale.getSelectedItemPosition();
        indexSpPrograme = spPrograme.getSelectedItemPosition();
        indexSpLine = spLine.getSelectedItemPosition();
        indexSpImage = spTypeImage.getSelectedItemPosition();
        // The shop id is read again from the shop spinner's current position whenever the shop
        // list has entries.
        if (combobox.listShop != null && combobox.listShop.size() > 0) {
            ShopDTO shopItem = combobox.listShop.get(spShop.getSelectedItemPosition());
            textShopId = String.valueOf(shopItem.shopId);
        }
        // A check of > 0 skips the "all" entry at index 0 of the program, staff and type lists.
        if (indexSpPrograme > 0) {
            programeId = String
                    .valueOf(combobox.listDisplayProgram.get(indexSpPrograme).displayProgrameId);
        }
        if (indexSpStaff > 0) {
            staffId = String.valueOf(combobox.listStaff.get(indexSpStaff).staffId);
        }
        if (indexSpImage > 0) {
            objectTypeImage = listImage.get(indexSpImage).value;
        }
    }

    private void resetAllValue() {
        // With isFirst set to true, the next combobox reply rebuilds the shop spinner.
        isFirst = true;
        isAbleGetMore = true;
        // A new DTO brings a new photo list, so thumbs.list is pointed at it. This keeps the
        // adapter and handleModelViewEvent working on the same list.
        imageSearchDTO = new ImageSearchViewDTO();
        thumbs.list = imageSearchDTO.albumInfo.getListPhoto();
        this.numTopLoaded = 0;
        indexSpLine = 0;
        indexSpPrograme = 0;
        indexSpImage = 0;
        imageSearchDTO.customerName = "";
        imageSearchDTO.customerCode = "";
        imageSearchDTO.programeId = "";
        objectTypeImage = "";
        programeId = "";
        // The shop goes back to the user's own shop before the layout is reset.
        textShopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
        resetLayout();
    }

    /**
     * Kiem tra ngay
     *
     * @return true neu ngay hop le
     */
    public boolean checkDateValue() {
        // Validates both date fields against the resource pattern and converts each to yyyy-MM-dd
        // for the request fields. Both fields are checked even when the first one fails, so two
        // dialogs can appear. A blank field is valid and sends an empty date.
        boolean ret = true;
        preFromDate = fromDate;
        preToDate = toDate;
        Date newStartDate = new Date();
        Date newEndDate = new Date();

        Pattern DATE_PATTERN = Pattern.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));

        if (!StringUtil.isNullOrEmpty(edFromDate.getText().toString())) {
            final String startDate = edFromDate.getText().toString().trim();
            fromDate = startDate;
            if (!DATE_PATTERN.matcher(startDate).matches()) {
                ret = false;
                parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
            } else {
                try {
                    newStartDate = StringUtil.stringToDate(startDate, "");
                    // This local variable hides the field of the same name, so the field keeps the
                    // raw text while fromDateForRequest gets the converted value.
                    String fromDate = StringUtil.dateToString(newStartDate, "yyyy-MM-dd");
                    fromDateForRequest = fromDate;
                } catch (Exception e) {
                    parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    ret = false;
                }
            }
        } else {
            fromDate = "";
            fromDateForRequest = "";
        }

        if (!StringUtil.isNullOrEmpty(edToDate.getText().toString())) {
            final String endDate = edToDate.getText().toString().trim();
            toDate = endDate;
            if (!DATE_PATTERN.matcher(endDate).matches()) {
                ret = false;
                parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
            } else {
                try {
                    newEndDate = StringUtil.stringToDate(endDate, "");
                    // The local toDate likewise hides the field, which keeps the trimmed raw text.
                    String toDate = StringUtil.dateToString(newEndDate, "yyyy-MM-dd");
                    toDateForRequest = toDate;
                } catch (Exception e) {
                    ret = false;
                    parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                }
            }
        } else {
            toDate = "";
            toDateForRequest = "";
        }
        return ret;
    }

    /**
     * Giu cac view cua mot o anh trong luoi
     */
    public static class ViewHolder {
        public ImageView imageView;
        public ImageView imageViewBg;
        public TextView titleAlbum;
        public TextView staffName;
    }

    /**
     * Grid adapter over the shared photo list; getItem returns only the position, so callers read
     * data from the list itself.
     */
    public class ImageAdapter extends BaseAdapter {
        private ArrayList<PhotoDTO> list = new ArrayList<PhotoDTO>();

        public ImageAdapter(Context c, ArrayList<PhotoDTO> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            if (list != null) {
                return list.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in the view's tag, so the views are
            // looked up only when a cell is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ImageSearchGSNPPView.this.parent
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_album_detail_user, parent,
                        false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imgAlbumImage);
                holder.staffName = (TextView) convertView.findViewById(R.id.tvStaffName);
                holder.staffName.setVisibility(View.VISIBLE);
                holder.titleAlbum = (TextView) convertView.findViewById(R.id.tvAlbumName);
                holder.titleAlbum.setTextColor(getResources().getColor(R.color.BLACK));
                holder.titleAlbum.setTypeface(null, Typeface.NORMAL);
                holder.titleAlbum.setTextSize(GlobalUtil.dip2Pixel(16));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The placeholder is set first so a recycled cell does not show the previous photo
            // while the new one loads or when there is no thumbnail.
            holder.imageView.setImageResource(R.drawable.album_default);
            if (!StringUtil.isNullOrEmpty(list.get(position).thumbUrl)) {
                // A thumbUrl containing the SD card path is loaded as a local file; any other
                // value is appended to a fixed base URL.
                if (list.get(position).thumbUrl.contains(ExternalStorage.SDCARD_PATH)) {
                    ImageUtil.loadImage(list.get(position).thumbUrl,
                            holder.imageView);
                } 
                else {
                	ImageUtil
					.loadImage(
							"http://media.example/photos"
									+ list.get(position).thumbUrl,
							holder.imageView);
                }
            }
            // Customer names longer than 15 characters are cut to 14 and "..." is added, so a
            // 20-character name shows its first 14 characters.
            if (list.get(position).customerName.length() > 15) {
                holder.staffName.setText(list.get(position).customerCode + " - "
                        + list.get(position).customerName.substring(0, 14) + "...");
            } else {
                holder.staffName.setText(list.get(position).customerCode + " - " +
                        list.get(position).customerName);
            }
            holder.titleAlbum.setText(list.get(position).createdTime);
            // Drawing the last loaded cell asks for the next page. With 20 loaded, position 19
            // triggers a request for page 1; once a short page has cleared isAbleGetMore, nothing
            // more is sent.
            if (position == (numTopLoaded - 1)) {
                ImageSearchGSNPPView.this.getMorePhoto();
            }
            return convertView;
        }
    }
}
