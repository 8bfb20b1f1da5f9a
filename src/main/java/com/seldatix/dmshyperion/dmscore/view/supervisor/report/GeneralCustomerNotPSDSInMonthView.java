/*
 * Shows a supervisor report of customers with no sales in the current month. The report is loaded
 * by HTTP POST and drawn into a table whose columns come from the server's result definition.
 * Three spinners (shop, staff, weekday route) feed shopId, supervisorId, myStaffId and myRoute
 * into CustomerNotPSDSInMonthTask, whose onPostExecute calls renderLayoutCustom, while
 * CustomerFromShopTask fills the staff lists that loadCustomerFromShop binds to the staff spinner.
 * onCreateView builds the privilege map before initView, whose renderSpShop picks the first stored
 * shop and starts the first report request. Controller replies come back through
 * handleModelViewEvent, and a clicked customer row fetches that customer's visits into a second
 * table.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerNotPsdsInMonthReportDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.VisitDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The fragment is the listener for its own spinners, table rows, paging and menu items, so these
 * UI callbacks land in onItemSelected, handleVinamilkTableRowEvent, handleVinamilkTableloadMore or
 * onEvent.
 */
public class GeneralCustomerNotPSDSInMonthView extends BaseFragment implements AdapterView.OnItemSelectedListener, OnEventControlListener, View.OnClickListener, VinamilkTableListener{
    private DMSTableView tbCustomer;
    private TextView tvCacLanGheTham, tvMessageCacLanGheTham;
    private DMSTableView tbCacLanGheTham;
    /**
     * This event code is given to each report row so that a row click reaches
     * handleVinamilkTableRowEvent. The other ACTION_ constants are the event types onEvent
     * receives from menu items, each switching to a report screen.
     */
    private static final int ACTION_ROW_CLICK = 6;
    private static final int ACTION_ACC = 2;
    private static final int ACTION_DATE = 1;
    private static final int ACTION_MHTT = 3;
    private static final int ACTION_CTTB = 4;
    private static final int ACTION_MENU_DATE_TBHV = 7;
    private static final int ACTION_MENU_MONTH_TBHV = 8;
    private static final int ACTION_CAT_AMOUNT = 9;
    private static final int ACTION_CAT_QUANTITY = 10;
    private static final int ACTION_DATE_TBHV = 11;
    private static final int ACTION_MONTH_TBHV = 12;
    private static final int ACTION_CTTB_TBHV = 13;
    private static final int ACTION_MHTT_TBHV = 15;
    private static final int ACTION_CAT_AMOUNT_TBHV = 16;
    private static final int ACTION_CAT_QUANTITY_TBHV = 17;
    /**
     * Count of each weekday in the month, indexed with Sunday at 0 through Saturday at 6 as read
     * by countNumberSoThuInMonth; being static, it is shared by all instances.
     */
    private static volatile int [] weekDay;
    SpinnerAdapter adapterNVBH;
    SpinnerAdapter adapterNPP;
    private Spinner spNVBH;
    private Spinner spTuyen;
    private String staffId;
    /**
     * Route spinner labels. Their order matters because onItemSelected maps the chosen index to
     * the route code sent as p4, for example index 1 (Monday) to 2 and index 7 (Sunday) to 1.
     */
    private String[] arrLineChoose = {
            StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_MONDAY),
            StringUtil.getString(R.string.TEXT_TUESDAY),
            StringUtil.getString(R.string.TEXT_WEDNESDAY),
            StringUtil.getString(R.string.TEXT_THURSDAY),
            StringUtil.getString(R.string.TEXT_FRIDAY),
            StringUtil.getString(R.string.TEXT_SATURDAY),
            StringUtil.getString(R.string.TEXT_SUNDAY) };

    /**
     * Paged report model that renderLayout reads and initSpNPP empties when no shops are known;
     * renderLayoutCustom draws from dtoData instead.
     */
    private CustomerNotPsdsInMonthReportDTO dto = new CustomerNotPsdsInMonthReportDTO();
    private VisitDTO dtoVisit;
    /**
     * Starts at 0, the position initView selects, so the route spinner's first selection callback
     * matches it and sends no request.
     */
    private int indexSpTuyen = 0;
    /**
     * Last handled spinner positions. The value -1 means nothing has been handled yet, so the
     * first real selection counts as a change in onItemSelected.
     */
    private int indexSpNVBH = -1;
    private int indexSPShop = -1;
    /**
     * Sent as isRequestFirst with the combobox request. It is cleared when the user picks a shop
     * or loads another page, and set again on refresh.
     */
    private boolean isFirst = true;
    /**
     * Index on the current page of the highlighted customer row, or -1 for none; it matches the
     * tag renderLayout stores on each row.
     */
    private int indexItemCustomerSelected = -1;
    private CustomerNotPSDSInMonthTask mAuthTask;
    private boolean isUpdateData = true;
    /**
     * With -1, the next renderLayout rebuilds the header and paging from scratch; with any other
     * value it replaces only the rows and keeps the pager's page.
     */
    private int currentPage = -1;

    public static GeneralCustomerNotPSDSInMonthView getInstance(Bundle b) {
        GeneralCustomerNotPSDSInMonthView f = new GeneralCustomerNotPSDSInMonthView();
        f.setArguments(b);
        return f;
    }

    ListComboboxShopStaffDTO combobox = new ListComboboxShopStaffDTO();
    private String textShopId = "";
    private Spinner spShop;
    private String[] arrMaNPP;
    
    public String[] mArrShopId;
    public String[] mArrShopName;
    /**
     * Taken from the signed-in profile when the fragment is constructed. renderSpShop and a shop
     * selection overwrite it with an id from the stored shop list and reset supervisorId to 0.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    /**
     * Staff filter sent as p3. renderSpShop sets it to -1, and a staff selection sets it to the id
     * parsed at the chosen position.
     */
    public long myStaffId;
    /**
     * Route code sent as p4; it stays 0 (all routes) until the route spinner sets it.
     */
    private long myRoute;
    /**
     * Parallel lists filled by CustomerFromShopTask: position i of the staff spinner shows
     * lstStaffName[i] and selects lstStaffId[i].
     */
    List<String> lstStaffName = new ArrayList<String>();
    List<String> lstStaffId = new ArrayList<String>();
    /**
     * Latest report result. Each CustomerNotPSDSInMonthTask replaces it on its background thread,
     * and renderLayoutCustom renders it.
     */
    private ReportTableDTO dtoData;
    private CustomerFromShopTask mCustomerFromShopTask;
    /**
     * Position chosen in the shop spinner, used as an index into mArrShopId. indexStaffSelected
     * does the same for lstStaffId, and loadCustomerFromShop reuses it to restore the staff
     * selection after a reload.
     */
    public int indexSelected = -1;
    public int indexStaffSelected = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is passed to BaseFragment as the container, and the view
        // BaseFragment returns is the one initialized and returned here.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_general_customer_not_psds_in_month, container, false);

        View view = super.onCreateView(inflater, v, savedInstanceState);

        // The privilege map is built before initView, which passes PriControl keys to
        // findViewByIdGone. Specific type 2 gets the GSNPP form; any other value gets the TBHV
        // form.
        if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            PriUtils.getInstance().genPriHashMapForForm(
                    PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS);
        } else {
            PriUtils.getInstance().genPriHashMapForForm(
                    PriHashMap.PriForm.TBHV_BAOCAOCHUAPSDS);
        }
        hideHeaderview();
        parent.setTitleName("Tổng hợp khách hàng chưa phát sinh doanh số");
        // initView ends with renderSpShop, so the first report request starts here, before
        // textShopId is set below.
        initView(view);
        textShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        // Both requests are asynchronous: the combobox reply arrives in handleModelViewEvent, and
        // the staff list arrives in CustomerFromShopTask.onPostExecute.
        getListCombobox();
        initSpNVBH();
        return view;
    }

    private void getListCombobox() {
        // Avoids stacking a second loading dialog; renderLayoutCustom or the reply handlers close
        // it.
        if(!parent.isShowProgressDialog()){
            parent.showLoadingDialog();
        }
        Bundle data = new Bundle();
        // The current combobox DTO goes with the request, and handleModelViewEvent replaces the
        // field with the DTO the controller returns.
        data.putSerializable("data", combobox);
        data.putString("shopId", textShopId);
        data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
                .getProfile().getUserData().getInheritId()));
        data.putBoolean("order", true);
        data.putBoolean("isAll", true);
        data.putBoolean("isRequestFirst", isFirst);
        data.putBoolean("isStaffOwnerId", false);

        handleViewEvent(data, ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF, SupervisorController.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the menu bar listener, so menu taps reach onEvent.
        enableMenuBar(this);
    }

    private void initView(View v) {

        // Each spinner and its label go through findViewByIdGone with the same PriControl key, so
        // the pair is looked up under one privilege.
        spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
                R.id.spNVBH, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
        PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);

        spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
                R.id.spTuyen, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
        PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);

        PriUtils.getInstance().findViewByIdGone(v,
                R.id.tvNVBH, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
        PriUtils.getInstance().findViewByIdGone(v,
                R.id.tvTuyen, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);

        spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
                R.id.spShop, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP);
        PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
        PriUtils.getInstance().findViewByIdGone(v,
                R.id.tvShop, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP);

        // The route spinner is given the weekday labels and selects indexSpTuyen (0, All).
        SpinnerAdapter adapter1 = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
                arrLineChoose);

        spTuyen.setAdapter(adapter1);
        spTuyen.setSelection(indexSpTuyen);

        tvCacLanGheTham = (TextView) v.findViewById(R.id.tvCacLanGheTham);
        tvMessageCacLanGheTham = (TextView) v
                .findViewById(R.id.tvMessageCacLanGheTham);
        // The visit section stays hidden until a customer row is clicked.
        tvMessageCacLanGheTham.setVisibility(View.GONE);

        tbCustomer = (DMSTableView) v.findViewById(R.id.tbCustomer);
        tbCustomer.setListener(this);

        tbCacLanGheTham = (DMSTableView) v.findViewById(R.id.tbCacLanGheTham);
        // The visit table header is built once here; renderLayoutVisit clears only its data rows.
        initHeaderTable(tbCacLanGheTham, new VisitRow(parent));
        tbCacLanGheTham.setListener(this);
        tbCacLanGheTham.setVisibility(View.GONE);
        // Fills the shop spinner from preferences and requests the report for its first shop.
        renderSpShop();
    }

    private void updateData() {
        // Reloads the staff list for the current shopId and moves the route spinner back to All.
        initSpNVBH();
        spTuyen.setSelection(0);
    }

    private void initSpNPP() {

        // Builds one label per shop in combobox.listShop, so spinner positions index listShop.
        // Code and name are joined as "code - name", either one is used alone when the other is
        // empty, and the label is empty when both are.
        if (combobox.listShop != null && combobox.listShop.size() > 0) {
            int i = 0;
            String[] arrMaNPP = new String[combobox.listShop.size()];
            for (ShopDTO staff : combobox.listShop) {

                if (!StringUtil.isNullOrEmpty(staff.shopCode)
                        && !StringUtil.isNullOrEmpty(staff.shopName)) {
                    arrMaNPP[i] = staff.shopCode + " - " + staff.shopName;
                } else if (StringUtil.isNullOrEmpty(staff.shopCode)
                        && !StringUtil.isNullOrEmpty(staff.shopName)) {
                    arrMaNPP[i] = staff.shopName;
                } else if (!StringUtil.isNullOrEmpty(staff.shopCode)
                        && StringUtil.isNullOrEmpty(staff.shopName)) {
                    arrMaNPP[i] = staff.shopCode;
                } else {
                    arrMaNPP[i] = "";
                }

                i++;
            }
            adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
                    arrMaNPP);
            spShop.setAdapter(adapterNPP);
            // Restores the stored shop position and, when something is selected, takes that shop's
            // id as textShopId.
            spShop.setSelection(indexSPShop);
            if (spShop.getSelectedItemPosition() != -1) {
                textShopId = String.valueOf(combobox.listShop.get(spShop
                        .getSelectedItemPosition()).shopId);
            }
        } else {
            // With no shops, the spinner gets an empty adapter, the paged model is emptied, and
            // renderLayoutCustom redraws the table from dtoData.
            adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
                    new String[0]);
            spShop.setAdapter(adapterNPP);
            dto.totalList = 0;
            dto.arrList.clear();
            renderLayoutCustom();
        }
    }

    private void initSpNVBH() {
        // The staff spinner's entries come from CustomerFromShopTask, not from the combobox reply.
        getCustomerFromShop();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        isUpdateData = true;
        if (adapterView == spShop) {
            // Acts only when the position differs from indexSPShop. It then clears route, staff
            // and paging state, reads the new shopId from mArrShopId at the same position as the
            // label, drops the supervisor filter to 0, and requests both the report and that
            // shop's staff.
            if (indexSPShop != spShop.getSelectedItemPosition()) {
                indexSpTuyen = -1;
                currentPage = -1;
                indexSpNVBH = -1;
                spNVBH.setSelection(-1);
                spTuyen.setSelection(-1);
                isFirst = false;
                indexSelected = spShop.getSelectedItemPosition();
                // A non-numeric stored id makes parseLong throw here.
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                supervisorId = 0;
                getCustomerNotPSDSInMonth();
                getCustomerFromShop();
            }

        } else if (adapterView == spNVBH) {
            // A staff selection is handled only when the staff list is non-empty and the position
            // changed. The id at that position of lstStaffId becomes myStaffId (p3) before the
            // report is requested.
            parent.showLoadingDialog();
            String[] tmpChildChecked = new String[lstStaffId.size()];
            lstStaffId.toArray(tmpChildChecked);
            if (tmpChildChecked.length > 0) {
                if (indexSpNVBH != spNVBH.getSelectedItemPosition()){
                    staffId = null;
                    indexSpTuyen = spTuyen.getSelectedItemPosition();
                    spTuyen.setSelection(indexSpTuyen);

                    indexSpNVBH = spNVBH.getSelectedItemPosition();
                    currentPage = -1;
                    indexStaffSelected = spNVBH.getSelectedItemPosition();
                    myStaffId = Long.parseLong(lstStaffId.toArray(tmpChildChecked)[indexStaffSelected]);
                    getCustomerNotPSDSInMonth();
                    getReport(1);
                }
            }
        } else if (adapterView == spTuyen) {
            // The route spinner sends a request only on a real change, and the code sent as p4
            // follows the label order of arrLineChoose.
            if (adapterView.getSelectedItemPosition() != indexSpTuyen) {
                parent.showLoadingDialog();
                indexSpTuyen = spTuyen.getSelectedItemPosition();
                // Map the route spinner position to the route code sent to the server
                switch (indexSpTuyen) {
                    // Worked through: All (0) sends 0, Monday (1) through Saturday (6) send 2
                    // through 7, and Sunday (7) sends 1.
                    case 0:
                        myRoute = 0;
                        break;
                    case 1:
                        myRoute = 2;
                        break;
                    case 2:
                        myRoute = 3;
                        break;
                    case 3:
                        myRoute = 4;
                        break;
                    case 4:
                        myRoute = 5;
                        break;
                    case 5:
                        myRoute = 6;
                        break;
                    case 6:
                        myRoute = 7;
                        break;
                    case 7:
                        myRoute = 1;
                        break;
                }

                getCustomerNotPSDSInMonth();
            }

        }
    }

    /**
     * Each call starts a new task with a snapshot of shopId, supervisorId, myStaffId and myRoute.
     * Earlier tasks are not cancelled, so each still calls renderLayoutCustom when it finishes,
     * and the table shows whichever reply arrives last.
     */
    public void getCustomerNotPSDSInMonth(){
        try {
        mAuthTask = new CustomerNotPSDSInMonthTask(this, shopId, supervisorId,myStaffId, myRoute);
        mAuthTask.execute((Void) null);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Translates a weekday label from arrLineChoose into its alternative string resource; the All
     * label and any unknown text give an empty string. stringParam must not be null, since equals
     * is called on it.
     */
    private String getVisitPlan(String stringParam) {
        String str = "";
        if (stringParam.equals(StringUtil.getString(R.string.TEXT_MONDAY))) {
            str = StringUtil.getString(R.string.TEXT_MONDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
            str = StringUtil.getString(R.string.TEXT_TUESDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
            str = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
            str = StringUtil.getString(R.string.TEXT_THUSDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
            str = StringUtil.getString(R.string.TEXT_FRIDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
            str = StringUtil.getString(R.string.TEXT_SATURDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
            str = StringUtil.getString(R.string.TEXT_SUNDAY_);
        } else if (stringParam.equals(StringUtil.getString(R.string.TEXT_ALL))) {
        }
        return str;
    }

    private static void getCountNumberWeekDayInMonth(){
    }

    /**
     * Adds up the weekDay counts for each weekday label that soThu contains. For example, a text
     * holding the Monday and Wednesday labels gives weekDay[1] + weekDay[3], and a text with no
     * label gives 0.
     */
    public static int countNumberSoThuInMonth(String soThu) {
        int total = 0;
        if(weekDay == null) {
            getCountNumberWeekDayInMonth();
        }

        if(soThu.contains(StringUtil.getString(R.string.TEXT_SUNDAY)))
            total = total + weekDay[0];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_MONDAY)))
            total = total + weekDay[1];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_TUESDAY)))
            total = total + weekDay[2];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_WEDNESDAY)))
            total = total + weekDay[3];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_THURSDAY)))
            total = total + weekDay[4];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_FRIDAY)))
            total = total + weekDay[5];
        if(soThu.contains(StringUtil.getString(R.string.TEXT_SATURDAY)))
            total = total + weekDay[6];
        return total;
    }

    private void getReport(int page) {
    }

    private void renderLayout() {
        parent.closeProgressDialog();
        // On a later page, only the rows are cleared and the selection reset. On first load
        // (currentPage -1), the header and paging are rebuilt, four columns are hidden, and the
        // pager is sized from dto.totalList.
        if (currentPage != -1) {
            tbCustomer.clearAllData();
            indexItemCustomerSelected = -1;
            currentPage = tbCustomer.getPagingControl().getCurrentPage();
        } else {
            tbCustomer.clearAllDataAndHeader();
            CustomerNotPSDSInMonthRow headerRow = new CustomerNotPSDSInMonthRow(
                    parent, 0, 2);
            initHeaderTable(tbCustomer, headerRow);
            headerRow.tvNvbh.setVisibility(View.GONE);
            headerRow.tvTuyen.setVisibility(View.GONE);
            headerRow.tvSlgt.setVisibility(View.GONE);
            headerRow.tvDsThangTruoc.setVisibility(View.GONE);

            tbCustomer.setTotalSize(dto.totalList, 1);
            currentPage = tbCustomer.getPagingControl().getCurrentPage();
        }
        tvMessageCacLanGheTham.setVisibility(View.GONE);
        tbCacLanGheTham.setVisibility(View.GONE);
        tvCacLanGheTham.setVisibility(View.GONE);
        // Row numbers continue across pages at ten per page: on page 3 the first row is numbered 1
        // + 10 * 2 = 21.
        int pos = 1 + 10
                * (tbCustomer.getPagingControl().getCurrentPage() - 1);
        if (dto.arrList.size() > 0) {
            int lengSize = dto.arrList.size();
            for (int i = 0; i < lengSize; i++) {
                CustomerNotPSDSInMonthRow row = new CustomerNotPSDSInMonthRow(
                        parent, ACTION_ROW_CLICK, 2);
                row.setClickable(true);
                // The tag is the row's index on this page; a click reads it back into
                // indexItemCustomerSelected.
                row.setTag(i);
                if (indexItemCustomerSelected == i) {
                    row.render(pos, dto.arrList.get(i), true);
                } else {
                    row.render(pos, dto.arrList.get(i), false);
                }
                row.setListener(this);
                pos++;
                tbCustomer.addRow(row);
            }
        } else {
            tbCustomer
                    .showNoContentRow(StringUtil
                            .getString(R.string.TEXT_LABLE_TBHV_CAN_NOT_FIND_CUSTOMER));
        }
        // A negative totalPage means the pager was never sized, so it is sized now from
        // dto.totalList.
        if (tbCustomer.getPagingControl().totalPage < 0) {
            tbCustomer.setTotalSize(dto.totalList, 1);
        }


    }

    private void renderLayoutCustom(){
        // The loading dialog is closed first so that it also closes on the early returns below.
        // With no result, rows or column definition, the table is left empty with no placeholder
        // row.
        parent.closeProgressDialog();
        tbCustomer.clearAllDataAndHeader();
        if(dtoData == null || dtoData.dataResult == null
                || dtoData.dataResult.getResultData() == null){
            return;
        }
        if(dtoData.dataResult.getResultDefinition() == null){
            return;
        }
        List<List<Object>> resultData = dtoData.dataResult.getResultData();
        // The header and every data row are built from the same server column definition, so each
        // row's cells line up with the header.
        GeneralCustomerNotPSDSInMonthRow headerRow = new GeneralCustomerNotPSDSInMonthRow(
                parent, dtoData.dataResult.getResultDefinition());
        headerRow.renderHeader();
        initHeaderTable(tbCustomer, headerRow);
        for(int i = 0; i < resultData.size(); i++ ) {
            List<Object> rowDTO = resultData.get(i);
            GeneralCustomerNotPSDSInMonthRow row =
                    new GeneralCustomerNotPSDSInMonthRow(parent, dtoData.dataResult.getResultDefinition());
            row.render(rowDTO);
            // The last row holds the totals
            if(i == resultData.size() - 1){
                row.showTextBold();
            }
            tbCustomer.addRow(row);
        }
    }

    /**
     * Recolors the rows of the current page: the row at indexItemCustomerSelected gets the focus
     * background and the rest get white. A row's position in the child list matches the tag it was
     * given, because rows are added in order.
     */
    private void changeColorRow() {
        List listRow = tbCustomer.getListChildRow();
        int lengListRow = listRow.size();
        for (int i = 0; i < lengListRow; i++) {
            CustomerNotPSDSInMonthRow row = (CustomerNotPSDSInMonthRow) listRow.get(i);
            if (indexItemCustomerSelected == i) {
                row.setColor(R.drawable.bg_item_focus);
            } else {

                row.setColor(R.color.WHITE);
            }

        }

    }

    /**
     * Renders the list of visits of the selected customer.
     */
    private void renderLayoutVisit() {
        tvCacLanGheTham.setVisibility(View.VISIBLE);
        tvMessageCacLanGheTham.setVisibility(View.GONE);
        tbCacLanGheTham.setVisibility(View.VISIBLE);
        tbCacLanGheTham.clearAllData();
        // The numbering is written into each VisitItem's stt before rendering and restarts at 1 on
        // every reload. A null dtoVisit leaves the table visible but empty.
        if (dtoVisit != null) {
            int pos = 1;
            for (VisitDTO.VisitItem vSaleOrderItem : dtoVisit.arrList) {
                vSaleOrderItem.stt = "" + (pos++);
                VisitRow row = new VisitRow(parent);
                row.render(vSaleOrderItem);
                tbCacLanGheTham.addRow(row);
            }
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent actionEvent = modelEvent.getActionEvent();
        switch (actionEvent.action) {

            case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF: {
                // The reply replaces combobox. renderSpShop then resets the shop spinner to its
                // first entry and requests the report again.
                combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();

                renderSpShop();
                break;
            }
            case ActionEventConstant.GET_LIST_VISIT: {
                // Visit reply for the clicked customer; it closes the dialog shown by
                // getDanhSachCacLanGheTham.
                parent.closeProgressDialog();
                dtoVisit = (VisitDTO) modelEvent.getModelData();

                renderLayoutVisit();
                break;
            }
            case ActionEventConstant.GET_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH: {
                parent.closeProgressDialog();
                // Re-runs renderSpShop, which starts a fresh HTTP report request, and logs the KPI
                // entry for this report.
                renderSpShop();
                requestInsertLogKPI(HashMapKPI.GSNPP_BAOCAOKHCHUAPSDS, actionEvent);
                break;
            }
            default:
                // Other actions close the dialog and are passed on to BaseFragment.
                parent.closeProgressDialog();
                super.handleModelViewEvent(modelEvent);
                break;
        }

    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        super.handleErrorModelViewEvent(modelEvent);
        // Closes the dialog opened for the request, so it also closes on failure.
        parent.closeProgressDialog();
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {
        switch (action) {
            // Sets the visit heading from the item's code and name, highlights the row by its tag,
            // and fetches visits only when slgtThucTe is above 0. When it is 0, the heading and
            // the no-visit message show and the visit table is hidden without a request.
            case ACTION_ROW_CLICK:
                tvCacLanGheTham.setVisibility(View.VISIBLE);
                tvCacLanGheTham.setText(StringUtil
                        .getString(R.string.TEXT_OF_VISITS)
                        + ((CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem) data).maKh
                        + " - "
                        + ((CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem) data).tenKh + ")");
                CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem regionDTO = (CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem) data;
                indexItemCustomerSelected = (Integer) control.getTag();
                changeColorRow();
                if (regionDTO.slgtThucTe > 0) {
                    getDanhSachCacLanGheTham(regionDTO);
                } else {
                    tvCacLanGheTham.setVisibility(View.VISIBLE);
                    tbCacLanGheTham.setVisibility(View.GONE);
                    tvMessageCacLanGheTham.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        // Only the customer table pages. Recording the pager's current page makes the next
        // renderLayout keep the header and swap only the rows.
        if (control == tbCustomer) {
            isFirst = false;
            indexItemCustomerSelected = -1;
            currentPage = tbCustomer.getPagingControl().getCurrentPage();
            getReport(currentPage);
        }

    }

    @Override
    public void onEvent(int eventType, View control, Object data) {

        // Handles only MenuItem controls. Each event type switches to another report screen
        // through SupervisorController or, for the TBHV codes, TBHVController. ACTION_DATE_TBHV
        // and ACTION_MENU_DATE_TBHV lead to the same action, and ACTION_MENU_MONTH_TBHV differs
        // from ACTION_MONTH_TBHV only in passing an empty Bundle instead of null.
        if (control instanceof MenuItem) {
            switch (eventType) {
                case ACTION_ACC:
                    handleSwitchFragment(null, ActionEventConstant.ACC_SALE_PROG_REPORT, SupervisorController.getInstance());
                    break;
                case ACTION_MHTT:
                    handleSwitchFragment(null, ActionEventConstant.PROG_REPOST_SALE_FOCUS, SupervisorController.getInstance());
                    break;
                case ACTION_CTTB:
                    handleSwitchFragment(null, ActionEventConstant.DIS_PRO_COM_PROG_REPORT, SupervisorController.getInstance());
                    break;
                case ACTION_DATE:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_REPORT_PROGRESS_DATE, SupervisorController.getInstance());
                    break;
                case ACTION_CAT_AMOUNT:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_AMOUNT_REPORT,SupervisorController.getInstance());
                    break;
                case ACTION_CAT_AMOUNT_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_AMOUNT_REPORT,TBHVController.getInstance());
                    break;
                case ACTION_CAT_QUANTITY_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_QUANTITY_REPORT,TBHVController.getInstance());
                    break;
                case ACTION_CAT_QUANTITY:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_QUANTITY_REPORT,SupervisorController.getInstance());
                    break;

                case ACTION_CTTB_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.GET_TBHV_DIS_PRO_COM_PROG_REPORT,TBHVController.getInstance());
                    break;
                case ACTION_DATE_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE,TBHVController.getInstance());
                    break;
                case ACTION_MONTH_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH,TBHVController.getInstance());
                    break;
                case ACTION_MHTT_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_SALES_FORCUS,TBHVController.getInstance());
                    break;
                case ACTION_MENU_DATE_TBHV:
                    handleSwitchFragment(null, ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE,TBHVController.getInstance());
                    break;
                case ACTION_MENU_MONTH_TBHV:
                    handleSwitchFragment(new Bundle(),
                            ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH,
                            TBHVController.getInstance());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests one customer's visits by staff id and customer id; the reply arrives in
     * handleModelViewEvent as GET_LIST_VISIT.
     */
    private void getDanhSachCacLanGheTham(CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem regionDTO) {
        parent.showLoadingDialog();
        Bundle data = new Bundle();

        data.putString("staffId", regionDTO.staffId);
        data.putString("cusID", regionDTO.customerId);
        handleViewEvent(data, ActionEventConstant.GET_LIST_VISIT,
                SupervisorController.getInstance());
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
        case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
            // Refresh runs only while the fragment is visible. It resets the spinner, row and
            // paging indices and textShopId, then reloads the shop spinner (which requests the
            // report) and the combobox, whose reply calls renderSpShop once more.
            if (this.isVisible()) {
                parent.showLoadingDialog();
                isUpdateData = true;
                currentPage = -1;
                isFirst = true;
                indexSPShop = -1;
                indexSpTuyen = -1;
                indexSpNVBH = -1;
                textShopId = String.valueOf(GlobalInfo.getInstance().getProfile()
                        .getUserData().getInheritShopId());
                indexItemCustomerSelected = -1;
                renderSpShop();
                getListCombobox();
            }
            break;
        }

        default:
            super.receiveBroadcast(action, extras);
            break;
        }
    }



    public void getCustomerFromShop() {
        try {
            // The task copies shopId and supervisorId when it is built, so later changes do not
            // affect a request already in flight.
            mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, supervisorId);
            mCustomerFromShopTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void renderSpShop() {
        try {
            // Shop names and ids come from two preference lists read by position, so entry i of
            // each must describe the same shop. The first entry is selected, the supervisor and
            // staff filters are set to 0 and -1, and the report is requested. An empty id list or
            // a non-numeric id throws inside the try, so only a stack trace is printed and no
            // request starts.
            mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
            SpinnerAdapter adapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, mArrShopName);
            spShop.setAdapter(adapter);
            indexSelected = 0;
            spShop.setSelection(indexSelected);
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            supervisorId = 0;
            myStaffId = -1;
            getCustomerNotPSDSInMonth();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadCustomerFromShop() {
        String[] tmpChildChecked = new String[lstStaffName.size()];
        // The adapter is rebuilt from lstStaffName. A stored indexStaffSelected is reapplied;
        // otherwise the first staff entry is selected.
        spNVBH.setAdapter(null);
        SpinnerAdapter adapter = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item, lstStaffName.toArray(tmpChildChecked));
        spNVBH.setAdapter(adapter);
        if (indexStaffSelected < 0) {
            spNVBH.setSelection(0);
        }else{
            spNVBH.setSelection(indexStaffSelected);
        }
    }

    /**
     * Loads a shop's staff over HTTP on a background thread and writes them into the fragment's
     * lstStaffName and lstStaffId; onPostExecute then binds them to the staff spinner.
     */
    public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long supervisorId;
        private final GeneralCustomerNotPSDSInMonthView parent;

        CustomerFromShopTask(GeneralCustomerNotPSDSInMonthView parent, long shopId,
                             long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Socket and connection timeouts both use Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The body names the server procedure and passes shopId as p1 and supervisorId as
                // p2. Both are numbers, so plain concatenation yields valid JSON.
                String param = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + supervisorId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                // Only an HTTP 200 reply is read; any other status, or any exception, ends in
                // false.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner s = new Scanner(in);
                    // Lines are concatenated without separators before Gson parses the whole body.
                    while (s.hasNext()) {
                        String str = s.nextLine();
                        builder.append(str);
                    }
                    in.close();
                    s.close();

                    MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
                    // A null parse result is a failure. A reply with no result set counts as
                    // success and leaves the earlier staff lists as they were.
                    if(messageResult == null) return false;
                    List<DataResult> listDataResults = messageResult.getData();
                    if (listDataResults == null ||
                            (listDataResults != null && listDataResults.size() == 0)) {
                        return true;
                    }

                    // Only the first result set is read, and the lists are cleared first so they
                    // hold just this shop's staff.
                    List listStaff = listDataResults.get(0).getResultData();
                    lstStaffName.clear();
                    lstStaffId.clear();
                    // Column 3 holds the staff name, column 0 the staff id
                    for (int i = 0;  i < listStaff.size(); i++) {

                        lstStaffName.add(((List) listStaff.get(i)).get(3).toString()
                        );
                        lstStaffId.add(((List) listStaff.get(i)).get(0).toString()
                        );
                    }
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // On success the staff spinner is rebound; on failure only a console message is
                // printed and the spinner keeps its old entries.
                if (success) {
                    parent.loadCustomerFromShop();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Fetches the monthly no-sales report for the filters captured at construction, stores the
     * first result set in the fragment's dtoData, and renders it on the UI thread.
     */
    public class CustomerNotPSDSInMonthTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long supervisorId;
        private final long staffId;
        private final long myRoute;
        /**
         * This field holds the fragment itself; onPostExecute reaches the fragment's own parent
         * through GeneralCustomerNotPSDSInMonthView.this.parent.
         */
        private GeneralCustomerNotPSDSInMonthView parent;

        CustomerNotPSDSInMonthTask(GeneralCustomerNotPSDSInMonthView parent, long shopId,
                              long supervisorId, long staffId, long myRoute) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.staffId = staffId;
            this.myRoute = myRoute;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                SimpleDateFormat dateFormatForDatabase = new SimpleDateFormat(
                        "dd/mm/yyyy");
                String dateNow = dateFormatForDatabase.format(new Date());

                String sysDateFormat = GlobalInfo.getInstance().getSysDateFormat();
                Date currentDate = new Date();
                // p5 is today's date formatted with the system date format from GlobalInfo.
                // dateNow is used only when StringUtil.isNullOrEmpty reports currentDate as empty.
                String date_now = !StringUtil.isNullOrEmpty(currentDate)
                        ? DateUtils.formatDate(currentDate, sysDateFormat) : dateNow;

                // p1 to p5 are the shop, supervisor, staff, route code and date. For example, shop
                // 5, supervisor 0, staff -1 and route 0 send "p1":"5","p2":"0","p3":"-1","p4":"0".
                String param = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.rpt_sup_not_order\", \"PARAMS\": [{\"p1\":\"" + shopId
                + "\",\"p2\":\"" + supervisorId
                        + "\",\"p3\":\"" + staffId
                        + "\",\"p4\":\"" + myRoute
                        + "\",\"p5\":\"" + date_now + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner s = new Scanner(in);
                    while (s.hasNext()){
                        String str = s.nextLine();
                        builder.append(str);
                    }
                    in.close();
                    s.close();

                    MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
                    if(messageResult == null) return false;
                    // dtoData is replaced before the result is checked, so a reply with no result
                    // set leaves dataResult null and renderLayoutCustom shows an empty table.
                    dtoData = new ReportTableDTO();
                    List<DataResult> listDataResults = messageResult.getData();
                    if (listDataResults == null ||
                            (listDataResults != null && listDataResults.size() == 0)) {
                        return true;
                    }
                    dtoData.dataResult = listDataResults.get(0);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // On success, renderLayoutCustom closes the dialog. The failure path closes it
                // here and shows a short toast.
                if (success) {
                    parent.renderLayoutCustom();

                } else {
                    System.out.println("Có lỗi xảy ra");
                    GeneralCustomerNotPSDSInMonthView.this.parent.closeProgressDialog();
                    Toast.makeText(getActivity(), "Có lỗi xảy ra", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


}
