/*
 * Shows a report table on a screen with cascading filters. Each request is a JSON message POSTed
 * to ServerPath.API_URL from an AsyncTask. FilterGlobalTask fills the area, domain and NPP
 * spinners in a chain driven by the shared typeSearch field, and each choice there changes shopId.
 * An NPP choice reloads the staff list through CustomerFromShopTask, which refills spNVBH. Picking
 * a staff sets myStaffId and starts ReportKPITask, whose result lands in dto and is drawn by
 * renderLayout on the UI thread. The tasks read the fragment's fields (shopId, myRoute, myStaffId,
 * spinners), so initView has to run before any task completes.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.FilterGlobalDTO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Thong ke bao cao NVBH
 *
 *
 */
public class SupervisorReportVipshop extends BaseFragment implements AdapterView.OnItemSelectedListener, OnEventControlListener,
        VinamilkTableListener {
    public TextView tvProgress;
    /**
     * Saves the picked year, month and day and formats strDate as dd/MM/yyyy. The label shows only
     * month/year, with month plus one because Calendar months start at zero: month index 2 is
     * shown as "3/" followed by the year. The parent's date dialog is then moved to the same day
     * so it reopens there, and the report is reloaded.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            strDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
            tvRptDate.setText((month + 1) + "/" + year + " ");
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            getReportKPI();

        }

    };

    /**
     * Builds the fragment with its arguments bundle; onCreate reads the "params" entry from it.
     */
    public static SupervisorReportVipshop getInstance(Bundle data) {
        SupervisorReportVipshop instance = new SupervisorReportVipshop();
        instance.setArguments(data);
        return instance;
    }

    /**
     * Parallel arrays read from preferences: the name at index i belongs to the id at index i, and
     * renderSpShop parses the id at the selected index.
     */
    public String[] mArrShopName;
    public String[] mArrShopId;
    public TextView tvRptDate;
    public TextView tvShop;
    public TextView tvSoldDate;
    public TextView tvPlanDate;
    private Spinner spShop;
    private Spinner spNPP;
    private Spinner spDomain;
    private Spinner spArea;
    public DMSTableView tbReportKPI;
    public ReportTableDTO dto;
    /**
     * Holds only the most recently started report task; each getReportKPI call replaces it.
     */
    private ReportKPITask mAuthTask;
    /**
     * Starts as the managed shop's id. renderSpShop, the area, domain and NPP selections and the
     * params bundle overwrite it. Each task copies it when it is built, so a running request keeps
     * the value it started with.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * renderSpShop sets this to 0; the report request itself passes the inherit id, not this
     * field.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    /**
     * Position chosen in the shop spinner; renderSpShop always resets it to 0.
     */
    public int indexSelected = -1;
    public int year;
    public int month;
    public int day;
    public String strDate;
    /**
     * Values passed in through the "params" argument; when present, initView takes the date, shop
     * and staff from it instead of the current month.
     */
    public ReportBaseRow.ReportBaseParam p;
    private Spinner spTuyen;
    /**
     * Last route position handled; -1 means none yet, so the first selection counts as a change.
     */
    private int indexSpTuyen = -1;
    /**
     * Route code sent as p4 of the report request; 0 for the first "all" entry, otherwise set from
     * the position mapping in onItemSelected.
     */
    public long myRoute = 0;
    /**
     * Parallel to lstStaffId: the name at index i is shown in spNVBH and the id at index i is
     * parsed when that row is selected. Both lists are replaced only in
     * CustomerFromShopTask.onPostExecute, on the UI thread.
     */
    List<String> lstStaffName = new ArrayList<String>();
    List<String> lstStaffId = new ArrayList<String>();
    private CustomerFromShopTask mCustomerFromShopTask;
    private Spinner spNVBH;
    public int indexStaffSelected = -1;
    /**
     * Last staff position acted on; compared with the current selection so that re-selecting the
     * same row does not reload.
     */
    private int indexSpNVBH = 0;
    /**
     * Staff id sent as p5 of the report request; stays 0 until a staff row is selected.
     */
    public long myStaffId = 0;
    public boolean isFirstLoad = false;
    /**
     * Position 0 is "all" and positions 1 to 7 are Monday to Sunday; onItemSelected turns these
     * positions into route codes.
     */
    private String arrLineChoose[] = {StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_MONDAY), StringUtil.getString(R.string.TEXT_TUESDAY),
            StringUtil.getString(R.string.TEXT_WEDNESDAY), StringUtil.getString(R.string.TEXT_THURSDAY),
            StringUtil.getString(R.string.TEXT_FRIDAY), StringUtil.getString(R.string.TEXT_SATURDAY),
            StringUtil.getString(R.string.TEXT_SUNDAY)};

    // auto get data
    private String arrNameArea[];
    /**
     * Area, domain and NPP each keep parallel name/id arrays. They are null until the first
     * non-empty response for that level, and the matching index field points into them.
     */
    private int arrIdArea[];
    private String arrNameDomain[];
    private int arrIdDomain[];
    private String arrNameNPP[];
    private int arrIdNPP[];
    private int indexArea = 0;
    private int indexDomain = 0;
    private int indexNPP = 0;
    /**
     * Tells FilterGlobalTask.onPostExecute which level a response fills. It is one shared field,
     * not stored in the task, so a response is read using the value at the time it completes.
     */
    private int typeSearch = 1;
    private FilterGlobalTask filterGlobalTask;
    /**
     * Written by FilterGlobalTask.doInBackground on the worker thread and read in onPostExecute
     * after it.
     */
    FilterGlobalDTO filterGlobalDTOS;
    private static final int TYPE_SEARCH_FILTER_AREA = 1;
    private static final int TYPE_SEARCH_FILTER_DOMAIN = 2;
    private static final int TYPE_SEARCH_FILTER_ANPP = 3;
    /**
     * Sent as p2 of the staff list request.
     */
    public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    /**
     * Leaves p null when there are no arguments or no "params" entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            if (b.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) b.getSerializable("params");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here and handed to the base class, whose returned view is the one
        // set up below.
        View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.report_gs_vipshop, container, false), savedInstanceState);
        parent.setTitleName("Báo cáo keyshop");
        // initView must come first: the staff task started by initSpNVBH fills spNVBH when it
        // completes.
        initView(v); // khoi tạo
        initSpNVBH();// load du liệu vao sp nvbh

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentSpinner, View view, int position, long id) {
        // Shop spinner changes are ignored here; the shop is set only by renderSpShop.
        if (parentSpinner != spShop) {
            if (parentSpinner == spTuyen) {
                if (parentSpinner.getSelectedItemPosition() != indexSpTuyen) {
                    // Maps spinner positions to route codes: 0 (all) gives 0, 1 (Monday) gives 2,
                    // through 6 (Saturday) gives 7, and 7 (Sunday) gives 1. A route change does
                    // not reload the report by itself; the new myRoute is sent with the next
                    // report request.
                    switch (spTuyen.getSelectedItemPosition()) {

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

                        default:
                            break;
                    }

                }

                // Stored even when unchanged, so the next comparison uses the latest position.
                indexSpTuyen = spTuyen.getSelectedItemPosition();

            } else if (parentSpinner == spNVBH) {

                // Copied to an array so the selected position can index the ids directly.
                String[] staffIds = new String[lstStaffId.size()];
                lstStaffId.toArray(staffIds);
                if (staffIds.length > 0) {
                    // loadCustomerFromShop resets indexSpNVBH to -1 and selects position 0, so
                    // the first staff in a fresh list always triggers a reload.
                    if (indexSpNVBH != spNVBH.getSelectedItemPosition()) {

                        // Keeps the route spinner on its current position while the staff changes.
                        indexSpTuyen = spTuyen.getSelectedItemPosition();
                        spTuyen.setSelection(indexSpTuyen);

                        indexSpNVBH = spNVBH.getSelectedItemPosition();
                        indexStaffSelected = spNVBH.getSelectedItemPosition();
                        // The id is read at the same index as the chosen name: selecting position
                        // 2 parses staffIds[2] into myStaffId.
                        myStaffId = Long.parseLong(staffIds[indexStaffSelected]);
                        getReportKPI();

                    }
                }
            } else if (spNPP == parentSpinner) {
                // Changes shopId only for a new NPP position, but reloads the staff list on every
                // selection.
                int indexSelectNPP = spNPP.getSelectedItemPosition();
                if (indexNPP != indexSelectNPP) {
                    indexNPP = indexSelectNPP;
                    shopId = arrIdNPP[indexSelectNPP];
                }
                initSpNVBH();
            } else if (spArea == parentSpinner) {
                int indexSelectArea = spArea.getSelectedItemPosition();
                if (indexArea != indexSelectArea) {
                    // A new area resets the domain and NPP indexes so their new lists open at the
                    // first entry.
                    indexNPP = 0;
                    indexDomain = 0;
                    indexArea = indexSelectArea;
                    shopId = arrIdArea[indexSelectArea];
                    typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
                    // Asks for the domain list under the chosen area.
                    getApiFilterGlobal(shopId, 1145);
                }
            } else if (spDomain == parentSpinner) {
                int indexSelectorDomain = spDomain.getSelectedItemPosition();
                if (indexDomain != indexSelectorDomain) {
                    indexDomain = indexSelectorDomain;
                    // Puts the NPP spinner back on its first entry before the NPP list for the new
                    // domain arrives.
                    spNPP.setSelection(0);
                    shopId = arrIdDomain[indexDomain];
                    typeSearch = TYPE_SEARCH_FILTER_ANPP;
                    getApiFilterGlobal(shopId, 1146);
                }

            }
        }
    }

    /**
     * Finds the views and wires their listeners. It also starts the area request, sets the report
     * date and loads the shop list, which starts the first report. Any exception is logged and the
     * rest of the setup is skipped, so later views can stay null.
     */
    public void initView(View v) {
        try {
            tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
            parent.setDatePopupListener(datePickerListener);
            tvShop = (TextView) v.findViewById(R.id.tvShop);
            spShop = (Spinner) v.findViewById(R.id.spShop);
            // The route spinner is looked up through PriUtils with a PriControl key, and its
            // listener is attached the same way.
            spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spTuyen,
                    PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
            PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);
            SpinnerAdapter tuyenAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrLineChoose);
            spTuyen.setAdapter(tuyenAdapter);
            spTuyen.setSelection(indexSpTuyen);
            spArea = (Spinner) v.findViewById(R.id.spArea);
            // Reacts to a new area only: it resets the lower levels, moves shopId to the area's id
            // and asks for that area's domains.
            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (indexArea != position) {
                        indexNPP = 0;
                        indexDomain = 0;
                        indexArea = position;
                        shopId = arrIdArea[indexArea];
                        typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
                        getApiFilterGlobal(shopId, 1145);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spDomain = (Spinner) v.findViewById(R.id.spDomain);
            spDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reacts to a new domain only: it resets NPP to the first entry, moves shopId
                    // to the domain's id and asks for that domain's NPP list.
                    if (indexDomain != position) {
                        indexDomain = position;
                        indexNPP = 0;
                        spNPP.setSelection(0);
                        shopId = arrIdDomain[indexDomain];
                        typeSearch = TYPE_SEARCH_FILTER_ANPP;
                        getApiFilterGlobal(shopId, 1146);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spNPP = (Spinner) v.findViewById(R.id.spNPP);
            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // shopId changes only for a new position, but the staff list is reloaded even
                    // when the same NPP is reported again.
                    if (indexNPP != position) {
                        indexNPP = position;
                        shopId = arrIdNPP[indexNPP];
                    }
                    initSpNVBH();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Starts the filter chain with the area request; its onPostExecute chains the domain
            // and NPP requests.
            getApiFilterGlobal(shopId, 1144);
            tvRptDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parent.showDialog(0);
                }
            });

            // With no params the period defaults to the current month: day is 1 and strDate is the
            // first of the month.
            if (p == null) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);

                c.set(Calendar.DATE, 1);
                strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
                day = 1;
            } else {
                year = p.year;
                month = p.month;
                day = p.day;
                strDate = p.strDate;
                shopId = p.shopId;
                staffId = p.staffId;
            }

            tvRptDate.setText((month + 1) + "/" + year + " ");
            // Keeps the shared date dialog on the same day the label shows.
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            // Loads the shop spinner and starts the first report request.
            renderSpShop();
            // spNVBH is assigned last; loadCustomerFromShop needs it by the time the staff task
            // finishes.
            spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spNVBH,
                    PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
            PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the loading dialog and starts ReportKPITask with the current shopId, the inherit id,
     * today's date, myRoute and myStaffId. ReportKPITask closes the dialog when it completes.
     */
    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            Bundle b = new Bundle();
            String inheritStaffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            String inheritShopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
            b.putString("staffId", inheritStaffId);
            b.putString("shopId", inheritShopId);
            // Today's date, not strDate, goes to the task as p3 in dd/MM/yyyy form.
            String currentDate = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy");
            if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 1) {
                mAuthTask = new ReportKPITask(this, shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
                        currentDate, myRoute, myStaffId);
                mAuthTask.execute((Void) null);
            } else {
                mAuthTask = new ReportKPITask(this, shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
                        currentDate, myRoute, myStaffId);
                mAuthTask.execute((Void) null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty list leaves the spinner's current adapter in place. Otherwise the adapter is
     * replaced and the saved indexArea is selected again.
     */
    private void initSpArea() {
        if (arrNameArea.length == 0) {
            return;
        }
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameArea);
        spArea.setAdapter(adapter);
        spArea.setSelection(indexArea);
    }

    /**
     * Same as initSpArea for domains, selecting indexDomain again.
     */
    private void initSpDomain() {
        if (arrNameDomain.length == 0) {
            return;
        }
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameDomain);
        spDomain.setAdapter(adapter);
        spDomain.setSelection(indexDomain);
    }

    /**
     * Same as initSpArea for NPPs, selecting indexNPP again.
     */
    private void initSpNPP() {
        if (arrNameNPP.length == 0) {
            return;
        }
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameNPP);
        spNPP.setAdapter(adapter);
        spNPP.setSelection(indexNPP);
    }

    /**
     * Lay danh sach shop
     *
     */
    public void renderSpShop() {
        // Picks the first shop from preferences, sets shopId from its id, clears staffId and loads
        // the report. With an empty list the index 0 access throws; the exception is logged and no
        // report is requested.
        try {

            mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());

            SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
            spShop.setAdapter(adapter);
            indexSelected = 0;
            spShop.setSelection(indexSelected);
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            staffId = 0;
            getReportKPI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);

    }

    /**
     * Clears the table first, so an empty or missing result leaves a blank table rather than old
     * rows. It stops if dto, its dataResult, the row data or the column definition is null.
     * Otherwise it adds one header built from the definition and then one row per data list, in
     * response order.
     */
    public void renderLayout() {
        tbReportKPI.clearAllDataAndHeader();

        if (dto == null || dto != null && dto.dataResult == null) {
            return;
        } else if (dto.dataResult.getResultData() == null) {
            return;
        }
        if (dto.dataResult.getResultDefinition() == null) {
            return;
        }
        List<List<Object>> data = dto.dataResult.getResultData();

        SupervisorReportVipshopRow headerRow = new SupervisorReportVipshopRow(this, dto.dataResult.getResultDefinition());
        headerRow.renderHeader();
        initHeaderTable(tbReportKPI, headerRow);

        for (int i = 0, size = data.size(); i < size; i++) {
            List<Object> item = data.get(i);
            SupervisorReportVipshopRow row = new SupervisorReportVipshopRow(this, dto.dataResult.getResultDefinition());
            row.render(item);

            tbReportKPI.addRow(row);
        }

    }

    /**
     * Puts the row parameters under "params" and switches screens through SaleController with the
     * GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS action.
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
        try {
            Bundle b = new Bundle();
            b.putSerializable("params", p);
            handleSwitchFragment(b, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS, SaleController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // The progress dialog is closed before the base class handles the error.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);

    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    /**
     * A refresh broadcast only acts while the fragment is visible. It resets the route index to -1
     * and reloads the shop list, which starts a new report.
     */
    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (isVisible()) {
                    indexSpTuyen = -1;
                    renderSpShop();
                }
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    /**
     * The staff spinner is filled only when the staff list request completes.
     */
    private void initSpNVBH() {
        getCustomerFromShop();
    }

    /**
     * lay danh sach nhan vien trong shop
     *
     */
    public void getCustomerFromShop() {
        try {
            mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, supervisorId);
            mCustomerFromShopTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * do danh sach nhan vien vao spinner NVBH
     *
     */
    public void loadCustomerFromShop() {
        String arrName[] = new String[lstStaffName.size()];
        spNVBH.setAdapter(null);
        SpinnerAdapter customerShopAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
                lstStaffName.toArray(arrName));
        spNVBH.setAdapter(customerShopAdapter);
        // indexSpNVBH is reset to -1 here, so the selection of position 0 always reaches
        // onItemSelected as a change and the report follows the first staff of the new list.
        indexSpNVBH = -1;
        indexStaffSelected = 0;
        spNVBH.setSelection(indexStaffSelected);
    }

    /**
     * Sets typeSearch from shopTypeId: 1144 gives area, 1145 domain and 1146 NPP. Any other value
     * leaves typeSearch unchanged. It then starts a filter request for the given shop.
     */
    private void getApiFilterGlobal(long shopId, int shopTypeId) {
        if (shopTypeId == 1145) {
            typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
        }
        if (shopTypeId == 1144) {
            typeSearch = TYPE_SEARCH_FILTER_AREA;
        }
        if (shopTypeId == 1146) {
            typeSearch = TYPE_SEARCH_FILTER_ANPP;
        }

        filterGlobalTask = new FilterGlobalTask(this,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), shopId, shopTypeId);
        filterGlobalTask.execute((Void) null);
    }

    /**
     * Fetches one level of the filter list and fills the matching spinner. Its own shopId field
     * hides the fragment's, so the chained requests use the shop this request was made for.
     */
    public class FilterGlobalTask extends AsyncTask<Void, Void, Boolean> {
        private final SupervisorReportVipshop parent;
        private final long shopId;
        private final int staffId;
        private final int shopTypeId;

        FilterGlobalTask(SupervisorReportVipshop parent, int staffId, long shopId, int shopTypeId) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
            this.shopTypeId = shopTypeId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                // With staffId 7, shopId 12 and shopTypeId 1144 the body is
                // {"MESSAGE":"DMS.PKG_SYNC_COMMON.shop_list_by_type2", "PARAMS":
                // [{"p1":"7","p2":"12","p3":"1144"}]}; every value is sent as a JSON string.
                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId
                        + "\",\"p2\":\"" + shopId + "\",\"p3\":\"" + shopTypeId + "\"}]}";
                post.setEntity(new ByteArrayEntity(msg.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner scan = new Scanner(is);
                    // nextLine drops the line breaks, so the body is joined into one string before
                    // Gson parses it.
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    is.close();
                    scan.close();
                    Gson gSon = new Gson();
                    MessageResult messageProcess = gSon.fromJson(builder.toString(), MessageResult.class);
                    filterGlobalDTOS = new FilterGlobalDTO();
                    filterGlobalDTOS.parseFromMessage(messageProcess);
                    if (messageProcess == null) {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (filterGlobalDTOS.lsFG.size() <= 0) {
                    return;
                }
                if (typeSearch == TYPE_SEARCH_FILTER_AREA) {
                    arrNameArea = new String[filterGlobalDTOS.lsFG.size()];
                    arrIdArea = new int[filterGlobalDTOS.lsFG.size()];
                    for (int i = 0, s = filterGlobalDTOS.lsFG.size(); i < s; i++) {
                        arrNameArea[i] = filterGlobalDTOS.lsFG.get(i).name;
                        arrIdArea[i] = filterGlobalDTOS.lsFG.get(i).id;
                    }
                    initSpArea();
                } else if (typeSearch == TYPE_SEARCH_FILTER_DOMAIN) {
                    arrNameDomain = new String[filterGlobalDTOS.lsFG.size()];
                    arrIdDomain = new int[filterGlobalDTOS.lsFG.size()];
                    for (int i = 0, s = filterGlobalDTOS.lsFG.size(); i < s; i++) {
                        arrNameDomain[i] = filterGlobalDTOS.lsFG.get(i).name;
                        arrIdDomain[i] = filterGlobalDTOS.lsFG.get(i).id;
                    }
                    initSpDomain();
                } else if (typeSearch == TYPE_SEARCH_FILTER_ANPP) {
                    arrNameNPP = new String[filterGlobalDTOS.lsFG.size()];
                    arrIdNPP = new int[filterGlobalDTOS.lsFG.size()];
                    for (int i = 0, s = filterGlobalDTOS.lsFG.size(); i < s; i++) {
                        arrNameNPP[i] = filterGlobalDTOS.lsFG.get(i).name;
                        arrIdNPP[i] = filterGlobalDTOS.lsFG.get(i).id;
                    }
                    initSpNPP();
                }
                // After domains arrive, the NPP list is requested for the same shop. The call sets
                // typeSearch to NPP.
                if (typeSearch == TYPE_SEARCH_FILTER_DOMAIN) {
                    getApiFilterGlobal(shopId, 1146);
                }
                // Only before any domain list exists does an area response go on to request
                // domains. The first run therefore goes 1144 area, 1145 domain, then 1146 NPP, all
                // for the starting shopId.
                if (arrNameDomain == null) {
                    if (typeSearch == TYPE_SEARCH_FILTER_AREA) {
                        getApiFilterGlobal(shopId, 1145);
                    }

                }

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads the staff of one shop for the supervisor and refills spNVBH. New lists are built on
     * the worker thread and swapped into the fragment's lists only on the UI thread.
     */
    public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long supervisorId;
        private final SupervisorReportVipshop parent;
        private List<String> newStaffName;
        private List<String> newStaffId;

        CustomerFromShopTask(SupervisorReportVipshop parent, long shopId, long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + supervisorId + "\"}]}";
                post.setEntity(new ByteArrayEntity(msg.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner scan = new Scanner(is);
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    is.close();
                    scan.close();
                    Gson gSon = new Gson();
                    MessageResult messageProcess = gSon.fromJson(builder.toString(), MessageResult.class);
                    if (messageProcess == null) {
                        return false;
                    }
                    List<DataResult> lstResponeData = messageProcess.getData();
                    if (lstResponeData != null && lstResponeData.size() != 0) {
                        DataResult data = lstResponeData.get(0);
                        List<List<Object>> lstResult = data.getResultData();
                        // New lists are built only when the response has data, and onPostExecute
                        // puts them in place. An empty result keeps the previous staff names and
                        // ids, and loadCustomerFromShop shows them again.
                        List<String> names = new ArrayList<String>();
                        List<String> ids = new ArrayList<String>();

                        for (int i = 0; i < lstResult.size(); i++) {

                            // Column 3 of each row is the name and column 0 the id: a row ["15",
                            // a, b, "N"] adds name "N" and id "15".
                            names.add(lstResult.get(i).get(3).toString());
                            ids.add(lstResult.get(i).get(0).toString());
                        }
                        newStaffName = names;
                        newStaffId = ids;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // newStaffName stays null when the response had no data; loadCustomerFromShop
                    // then runs with the lists as they were.
                    if (newStaffName != null) {
                        lstStaffName.clear();
                        lstStaffName.addAll(newStaffName);
                        lstStaffId.clear();
                        lstStaffId.addAll(newStaffId);
                    }
                    parent.loadCustomerFromShop();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the report for one shop, staff, date, route and staff filter, and hands the result
     * to renderLayout.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String currentDate;
        private final long myRoute;
        private final SupervisorReportVipshop parent;
        private final long myStaffid;

        ReportKPITask(SupervisorReportVipshop parent, long shopId, long staffid, String currentDate, long myRoute,
                      long myStaffid) {
            this.shopId = shopId;
            this.staffId = staffid;
            this.currentDate = currentDate;
            this.myRoute = myRoute;
            this.parent = parent;
            this.myStaffid = myStaffid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_staff_keyshop\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + currentDate + "\",\"p4\":\"" + myRoute
                        + "\",\"p5\":\"" + myStaffid + "\"}]}";
                post.setEntity(new ByteArrayEntity(msg.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner scan = new Scanner(is);
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    is.close();
                    scan.close();
                    Gson gSon = new Gson();
                    MessageResult messageProcess = gSon.fromJson(builder.toString(), MessageResult.class);
                    if (messageProcess == null) {
                        return false;
                    }
                    // dto is replaced before the data check. An empty data list leaves dataResult
                    // null, so renderLayout clears the table and draws nothing.
                    dto = new ReportTableDTO();
                    List<DataResult> lstResponeData = messageProcess.getData();
                    if (lstResponeData == null || (lstResponeData != null && lstResponeData.size() == 0)) {
                        return true;
                    }
                    dto.dataResult = lstResponeData.get(0);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // parent is the fragment; parent.parent is the fragment's own parent field, which
                // owns the progress dialog.
                parent.renderLayout();
            }
            // the loading dialog is shown before every request, so it must be closed on failure too
            parent.parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }

}
