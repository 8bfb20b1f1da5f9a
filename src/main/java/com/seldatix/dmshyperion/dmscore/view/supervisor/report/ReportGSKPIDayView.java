/*
 * Shows a supervisor's daily KPI report as a table for one date and one shop, with the data
 * fetched from the API server by background tasks. Three cascading spinners (area, domain, NPP)
 * are filled by FilterGlobalTask: choosing an area requests its domains, choosing a domain
 * requests its NPP list, and choosing an NPP reloads the report, as does picking a new date.
 * ReportKPITask posts shopId, staffId and strDate, keeps the first result set in dto, and
 * renderLayout rebuilds the table from it on the main thread. The shared typeSearch field tells a
 * finishing FilterGlobalTask which spinner its result fills, so getApiFilterGlobal sets it before
 * starting each request. A separate shop-spinner path (renderSpShop, ShopListDataTask) builds
 * parallel shop name and id arrays from preferences or from the server.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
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
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReportGSKPIDayView extends BaseFragment implements OnItemSelectedListener, OnEventControlListener, VinamilkTableListener {
    /**
     * Parallel arrays for the shop spinner: the name at index i belongs to the id at the same
     * index, and onItemSelected parses the id as a long.
     */
    public String[] mArrShopName;
    public String[] mArrShopId;
    /**
     * Starts at -1 so that the first real selection, position 0, still counts as a change in
     * onItemSelected.
     */
    public int indexSelected = -1;
    private Spinner spShop;
    public ArrayList<String> mListShopSellin;
    public DMSTableView tbReportKPI;
    /**
     * Written by ReportKPITask on its background thread and read by renderLayout once the task's
     * onPostExecute runs on the main thread.
     */
    public ReportTableDTO dto;
    public ReportBaseRow.ReportBaseParam p;
    public TextView tvSoldDate, tvPlanDate, tvProgress;
    /**
     * Each call to getReportKPI replaces these with a new task, and earlier tasks are not
     * cancelled.
     */
    private ReportKPITask mAuthTask;
    private ShopListDataTask shopListDataTask;
    /**
     * Starts as the managed shop and is reassigned by the shop, area, domain and NPP selections;
     * getReportKPI passes its value at call time to the report request as p1.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Sent as p2 of the report request; replaced by params.staffId in initView when the fragment
     * was opened with params.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    public TextView tvRptDate;
    /**
     * month is zero-based as in Calendar, so the label adds 1 while updateDate receives it
     * unchanged.
     */
    public int year, month, day;
    /**
     * Date in dd/MM/yyyy form, read by ReportKPITask while it builds the request body and sent as
     * p3.
     */
    public String strDate;

    /**
     * lọc chọn miền, nhóm, nhân viên
     */
    private Spinner spArea, spDomain, spNPP;
    /**
     * Name and id arrays for each filter level are kept index-aligned, because FilterGlobalTask
     * fills both from the same entry of lsFG.
     */
    private String[] arrNameArea, arrNameNPP, arrNameDomain;
    private int[] arrIdDomain, arrIdArea, arrIdNPP;

    private FilterGlobalTask filterGlobalTask;
    /**
     * Holds the latest filter response; it is overwritten by every FilterGlobalTask, and
     * onPostExecute reads it after the background step has replaced it.
     */
    FilterGlobalDTO filterGlobalDTOS;
    /**
     * Current positions of the three filter spinners; the listeners compare against them so that a
     * programmatic setSelection at the same index does not start another request.
     */
    private int indexArea = 0, indexDomain = 0, indexNPP = 0;
    /**
     * filter mien = 1, nhom = 2, nhan vien = 3
     */
    private int typeSearch = ReportGSKPIDayView.TYPE_SEARCH_FILTER_AREA;
    /**
     * Values of typeSearch, read when a FilterGlobalTask finishes to decide whether its list fills
     * the area, domain or NPP spinner.
     */
    private static final int TYPE_SEARCH_FILTER_AREA = 1;
    private static final int TYPE_SEARCH_FILTER_DOMAIN = 2;
    private static final int TYPE_SEARCH_FILTER_ANPP = 3;

    /**
     * The Bundle may carry a ReportBaseParam under the key "params"; onCreate reads it back into
     * p.
     */
    public static ReportGSKPIDayView getInstance(Bundle data) {
        ReportGSKPIDayView f = new ReportGSKPIDayView();
        f.setArguments(data);
        return f;
    }

    /**
     * p stays null when there are no arguments or no "params" entry; later code uses that null to
     * choose its defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) bundle.getSerializable("params");
            }
        }
    }

    /**
     * initView must run before getReportKPI because it sets strDate and staffId, which the report
     * request reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_gs_kpi_day, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Báo cáo KPI ngày");
        initView(view);
        getReportKPI();

        return view;
    }

    /**
     * Only reacts to the shop spinner and only when the position actually changes; the new id is
     * parsed from mArrShopId at that position, and the report is then reloaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long mID) {
        if (parent == spShop) {
            if (this.indexSelected != spShop.getSelectedItemPosition()) {
                this.indexSelected = spShop.getSelectedItemPosition();
                spShop.setSelection(this.indexSelected);
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                getReportKPI();
            }
        }
    }

    /**
     * Registered with the host through setDatePopupListener in initView; each date chosen updates
     * the stored fields and reloads the report.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar aCal = Calendar.getInstance();
            aCal.set(year, month, day);
            // strDate is what the server receives, while the label below is built separately in
            // d/M/yyyy form without zero padding.
            strDate = DateUtils.formatDate(aCal.getTime(), "dd/MM/yyyy");
            tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");

            // Keeps the host's dialog on the chosen date so it opens there next time.
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            getReportKPI();
        }
    };

    /**
     * Wires the table, date label and filter spinners, starts loading the area list, and sets the
     * report date to today; any exception is printed and the rest of the setup is skipped.
     */
    public void initView(View v) {
        try {
            tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the host's date dialog, whose result comes back through
                    // datePickerListener.
                    parent.showDialog(0);
                }
            });
            spArea = (Spinner) v.findViewById(R.id.spArea);
            PriUtils.getInstance().setOnItemSelectedListener(this.spArea, this);
            spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a new area resets the lower levels to position 0 and uses the area
                    // id as shopId for the domain request.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spDomain = (Spinner) v.findViewById(R.id.spDomain);
            PriUtils.getInstance().setOnItemSelectedListener(this.spDomain, this);
            spDomain.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new domain resets the NPP spinner to its first entry before the NPP list
                    // for this domain id is requested.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spNPP = (Spinner) v.findViewById(R.id.spNPP);
            PriUtils.getInstance().setOnItemSelectedListener(this.spNPP, this);
            spNPP.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the NPP level reloads the report; area and domain changes just refresh
                    // the lists below them.
                    if (indexNPP != position) {
                        indexNPP = position;
                        shopId = arrIdNPP[indexNPP];
                        getReportKPI();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Starts the cascade at the area level for the managed shop; the area, domain and NPP
            // lists fill in asynchronously after this returns.
            getApiFilterGlobal(shopId, 1144);
            // Both branches set the date to today; the branch with params also takes its staffId.
            if (p == null) {
                Calendar aCal = Calendar.getInstance();
                year = aCal.get(Calendar.YEAR);
                month = aCal.get(Calendar.MONTH);
                day = aCal.get(Calendar.DATE);
                strDate = DateUtils.formatDate(aCal.getTime(), "dd/MM/yyyy");

            } else {
                Calendar aCal = Calendar.getInstance();
                year = aCal.get(Calendar.YEAR);
                month = aCal.get(Calendar.MONTH);
                day = aCal.get(Calendar.DATE);
                strDate = DateUtils.formatDate(aCal.getTime(), "dd/MM/yyyy");
                staffId = p.staffId;
            }

            // Calendar.MONTH is zero-based, so a month value of 2 is shown as 3.
            tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list leaves the previous adapter in place; the stored index is reselected so the
     * listener sees no change.
     */
    private void initSpArea() {
        if (arrNameArea.length != 0) {
            SpinnerAdapter adapterNoww = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameArea);
            spArea.setAdapter(adapterNoww);
            spArea.setSelection(indexArea);
        }
    }

    private void initSpDomain() {
        if (arrNameDomain.length != 0) {
            SpinnerAdapter adapterNoww = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameDomain);
            spDomain.setAdapter(adapterNoww);
            spDomain.setSelection(indexDomain);
        }
    }

    private void initSpNPP() {
        if (arrNameNPP.length != 0) {
            SpinnerAdapter adapterNoww = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameNPP);
            spNPP.setAdapter(adapterNoww);
            spNPP.setSelection(indexNPP);
        }
    }

    /**
     * Shows the loading dialog that ReportKPITask closes in onPostExecute, whether or not the
     * request succeeds.
     */
    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            Bundle extras = new Bundle();
            extras.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
            extras.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
            // shopId and staffId are copied into the task now, so later selections do not change a
            // request already started.
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without params the shop list comes from preferences and the report loads right away; with
     * params it comes from the server through ShopListDataTask, which loads the report when it
     * finishes.
     */
    public void renderSpShop() {
        try {
            if (p == null) {
                mArrShopName = GlobalInfo.getPreferencesListShopName(this.getActivity());
                mArrShopId = GlobalInfo.getPreferencesListShopId(this.getActivity());
                SpinnerAdapter adapterNoww = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
                spShop.setAdapter(adapterNoww);
                indexSelected = 0;
                spShop.setSelection(indexSelected);
                // The first entry's id becomes shopId, so the first report always uses the shop at
                // index 0.
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                if (p == null) {
                    staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                }
                getReportKPI();
            } else {
                shopListDataTask = new ShopListDataTask(this, shopId, p.staffId);
                shopListDataTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * Render màn hình kpi
     */
    public void renderLayout() {
        // The table is cleared first, so a response without data or without a definition leaves it
        // empty.
        tbReportKPI.clearAllDataAndHeader();
        if (dto != null && !(dto != null && dto.dataResult == null)) {
            if (dto.dataResult.getResultData() == null)
                return;
            if (dto.dataResult.getResultDefinition() == null)
                return;

            List<List<Object>> lstData = dto.dataResult.getResultData();
            // The header and every data row are built from the same result definition, so their
            // columns line up.
            ReportGSKPIDayRow header = new ReportGSKPIDayRow(this, dto.dataResult.getResultDefinition());
            header.renderHeader();
            initHeaderTable(tbReportKPI, header);

            for (int i = 0; i < lstData.size(); i++) {
                ReportGSKPIDayRow row = new ReportGSKPIDayRow(this, dto.dataResult.getResultDefinition());
                List<Object> dataViewRow = lstData.get(i);
                row.render(dataViewRow);

                // The last row of the result set is shown in bold and is not clickable; with a
                // single row, that row gets only the bold style.
                if (i == lstData.size() - 1) {
                    row.showTextBold();
                }
                // The first two columns of every other row are shown in blue and respond to
                // clicks.
                if (i < lstData.size() - 1) {
                    row.setTextBlue(0);
                    row.setTextBlue(1);
                    row.setOnclickEvent(0);
                    row.setOnclickEvent(1);
                }
                tbReportKPI.addRow(row);
            }
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    /**
     * Puts the row's parameters under "params", the same key onCreate reads, before switching
     * fragments through SaleController.
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
        try {
            Bundle b = new Bundle();
            b.putSerializable("params", p);
            handleSwitchFragment(b, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_DAY_QUICK_ACCESS, SaleController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // The progress dialog is closed before the base class handles the error, so the error is
        // not shown behind it.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                isVisible();
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    /**
     * Chuyển kết quả thành danh sách shop dạng id;mã;tên
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult result) {
        // Reads only the first DataResult and writes each row as id;code;name, using TC when the
        // code is empty; for example id 12 with an empty code and name X gives 12;TC;X. An
        // exception stops the loop, and the rows parsed so far are returned.
        ArrayList<String> arr = new ArrayList<>();
        try {
            List<DataResult> lstData = result.getData();
            if (lstData == null || (lstData != null && lstData.size() == 0)) {
                return arr;
            }
            DataResult dataResult = lstData.get(0);
            List<List<Object>> resultData = dataResult.getResultData();
            if (resultData == null || (resultData != null && resultData.size() == 0)) {
                return arr;
            }
            for (int i = 0; i < resultData.size(); i++) {
                String shopId = dataResult.getValByColName(i, "SHOP_ID");
                String shopCode = dataResult.getValByColName(i, "SHOP_CODE");
                String shopName = dataResult.getValByColName(i, "SHOP_NAME");
                if (shopCode.equals("")) {
                    arr.add(shopId + ";TC;" + shopName);
                } else {
                    arr.add(shopId + ";" + shopCode + ";" + shopName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Lây danh sách tên shop
     */
    private static Set<String> setShop;

    public static String[] getListShopName() {
        String[] arr = new String[]{};
        try {
            // setShop is a HashSet, so duplicate entries are already gone and the order is the
            // set's iteration order, not the server's.
            ArrayList<String> feeds = new ArrayList<String>(setShop);
            String[] arrShop = feeds.toArray(new String[feeds.size()]);
            arr = new String[arrShop.length];
            int j = 0;
            for (String str : arrShop) {
                String[] name = str.split(";");
                // Slot 0 is kept for the TC entry, whose label is a fixed text rather than its
                // stored name.
                if (name[1].equals("TC")) {
                    arr[0] = "TC - Tất cả-";
                }
            }
            // Non-TC entries fill the array from slot 1 onward in iteration order; for a set of
            // 5;TC;All and 7;A1;North the result is TC - Tất cả- then A1 - North. An exception is
            // printed and the array built so far is returned.
            for (int i = 0, size = arrShop.length; i < size; i++) {
                String[] name = arrShop[i].split(";");
                if (!name[1].equals("TC")) {
                    arr[j + 1] = name[1] + " - " + name[2];
                    j++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Lấy danh sách shopId
     */
    public static String[] getListShopId() {
        // Mirrors getListShopName over the same unchanged setShop, so the iteration order matches
        // and the id at each index belongs to the name at that index; in the example above the ids
        // are 5 then 7.
        String[] arr = new String[]{};
        try {
            ArrayList<String> feeds = new ArrayList<String>(setShop);
            String[] arrShop = feeds.toArray(new String[feeds.size()]);
            arr = new String[arrShop.length];
            int j = 0;
            for (String str : arrShop) {
                String[] name = str.split(";");
                if (name[1].equals("TC")) {
                    arr[0] = "" + name[0];
                }
            }
            for (int i = 0, size = arrShop.length; i < size; i++) {
                String[] name = arrShop[i].split(";");
                if (!name[1].equals("TC")) {
                    arr[j + 1] = "" + name[0];
                    j++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Lấy danh sách shop theo nhân viên
     */
    public class ShopListDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The task keeps its own fragment reference, so inside it parent.parent is the fragment's
         * host, as used for the spinner adapter.
         */
        private final ReportGSKPIDayView parent;
        private final long myShopId;
        private final long myStaffId;

        ShopListDataTask(ReportGSKPIDayView parent, long shopId, long staffId) {
            this.myShopId = shopId;
            this.myStaffId = staffId;
            this.parent = parent;
        }

        /**
         * Runs off the main thread; returns true only when the server answers 200 and the body
         * parses into a non-null MessageResult, and false on any other status or exception.
         */
        protected Boolean doInBackground(final Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeout = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);
                // Only the staff id is sent, as p1, to the shop_list_by_asm message.
                String js = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
                        + myStaffId
                        + "\"}]}";
                byte[] plainTextStringbytes = js.getBytes("UTF-8");
                ByteArrayEntity baEntity = new ByteArrayEntity(plainTextStringbytes);
                httppost.setEntity(baEntity);
                //Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators, which still leaves one JSON document for
                // Gson to parse.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner s = new Scanner(is);
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    is.close();
                    s.close();
                    Gson gson = new Gson();
                    final MessageResult result = gson
                            .fromJson(builder.toString(),
                                    MessageResult.class);
                    if (result == null)
                        return false;
                    // Fills mListShopSellin on the background thread; onPostExecute reads it only
                    // after this returns true.
                    mListShopSellin = parseShopListFromMessage(result);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Rebuilding setShop here before the two static getters read it keeps their
                    // name and id arrays in the same order.
                    setShop = new HashSet<String>(mListShopSellin);
                    mArrShopName = getListShopName();
                    mArrShopId = getListShopId();
                    SpinnerAdapter adapterNoww = new SpinnerAdapter(parent.parent, R.layout.simple_spinner_item, mArrShopName);
                    spShop.setAdapter(adapterNoww);
                    indexSelected = 0;
                    spShop.setSelection(indexSelected);
                    // The id at index 0 (the TC entry when the list has one) becomes shopId before
                    // the report is requested.
                    shopId = Long.parseLong(mArrShopId[indexSelected]);
                    if (p == null) {
                        staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                    }
                    getReportKPI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Lấy dữ liệu báo cáo KPI ngày
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        /**
         * shopId and staffId are captured at construction, while the date is read from the
         * fragment during the background step.
         */
        private final ReportGSKPIDayView parent;
        private final long shopId;
        private final long staffId;

        ReportKPITask(ReportGSKPIDayView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        protected Boolean doInBackground(final Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeout = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);
                // Sends shop as p1, staff as p2 and the dd/MM/yyyy date as p3 to the
                // rpt_gs_kpi_day message.
                String js = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_gs_kpi_day\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + parent.strDate
                        + "\"}]}";
                byte[] plainTextStringbytes = js.getBytes("UTF-8");
                ByteArrayEntity baEntity = new ByteArrayEntity(plainTextStringbytes);
                httppost.setEntity(baEntity);
                //Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner s = new Scanner(is);
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    is.close();
                    s.close();
                    Gson gson = new Gson();
                    final MessageResult result = gson
                            .fromJson(builder.toString(),
                                    MessageResult.class);
                    if (result == null)
                        return false;
                    // dto is replaced even when no data comes back, so an empty response leaves
                    // dataResult null and renderLayout shows an empty table.
                    dto = new ReportTableDTO();
                    List<DataResult> lstData = result.getData();
                    if (lstData == null || (lstData != null && lstData.size() == 0)) {
                        return true;
                    }
                    // Only the first result set is shown; any further ones in the response are
                    // ignored.
                    dto.dataResult = lstData.get(0);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The table is rebuilt only on success, but the progress dialog is closed in every case so
         * it does not stay open after a failure.
         */
        protected void onPostExecute(final Boolean success) {
            if (success) {
                parent.renderLayout();
            }
            parent.parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {

        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //ham call api filter
    public class FilterGlobalTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Has its own shopId field, so inside this task shopId means the id the request was made
         * for, not the fragment's current shopId.
         */
        private final ReportGSKPIDayView parent;
        private final long shopId;
        private final int staffId;
        private final int shopTypeId;

        FilterGlobalTask(ReportGSKPIDayView parent, int staffId, long shopId, int shopTypeId) {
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
                int timeout = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);
                // Sends the staff id as p1, the parent shop id as p2 and the requested level's
                // type id as p3 to shop_list_by_type2.
                String js = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\""
                        + shopId + "\",\"p3\":\"" + shopTypeId + "\"}]}";
                byte[] plainTextStringbytes = js.getBytes("UTF-8");
                ByteArrayEntity baEntity = new ByteArrayEntity(plainTextStringbytes);
                httppost.setEntity(baEntity);
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {

                    InputStream is = response.getEntity().getContent();
                    Scanner s = new Scanner(is);
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    is.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(builder.toString(), MessageResult.class);
                    // The DTO is rebuilt from the parsed response before its null check, so every
                    // finished request replaces filterGlobalDTOS.
                    filterGlobalDTOS = new FilterGlobalDTO();
                    filterGlobalDTOS.parseFromMessage(msg);
                    if (msg == null)
                        return false;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The spinner to fill is chosen by typeSearch as it stands when this task finishes,
            // not when it started, so overlapping filter requests fill whichever level was set
            // last.
            if (success) {
                // An empty list leaves every spinner unchanged and starts no follow-up request, so
                // the cascade stops at that level.
                if (filterGlobalDTOS.lsFG.size() > 0) {
                    if (typeSearch == TYPE_SEARCH_FILTER_AREA) {
                        arrNameArea = new String[filterGlobalDTOS.lsFG.size()];
                        arrIdArea = new int[filterGlobalDTOS.lsFG.size()];
                        for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
                            arrNameArea[i] = filterGlobalDTOS.lsFG.get(i).name;
                            arrIdArea[i] = filterGlobalDTOS.lsFG.get(i).id;
                        }
                        initSpArea();
                    } else if (typeSearch == TYPE_SEARCH_FILTER_DOMAIN) {
                        arrNameDomain = new String[filterGlobalDTOS.lsFG.size()];
                        arrIdDomain = new int[filterGlobalDTOS.lsFG.size()];
                        for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
                            arrNameDomain[i] = filterGlobalDTOS.lsFG.get(i).name;
                            arrIdDomain[i] = filterGlobalDTOS.lsFG.get(i).id;
                        }
                        initSpDomain();
                    } else if (typeSearch == TYPE_SEARCH_FILTER_ANPP) {

                        arrNameNPP = new String[filterGlobalDTOS.lsFG.size()];
                        arrIdNPP = new int[filterGlobalDTOS.lsFG.size()];
                        for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
                            arrNameNPP[i] = filterGlobalDTOS.lsFG.get(i).name;
                            arrIdNPP[i] = filterGlobalDTOS.lsFG.get(i).id;
                        }
                        initSpNPP();
                    }

                    // After the domains load, the NPP list is requested with this task's shopId,
                    // the id used for the domain request, so the NPP spinner fills without waiting
                    // for a domain pick.
                    if (typeSearch == TYPE_SEARCH_FILTER_DOMAIN) {
                        getApiFilterGlobal(shopId, 1146);
                    }
                    // On the first area load no domain list exists yet, so domains are requested
                    // for this task's shopId to continue the cascade.
                    if (arrNameDomain == null &&
                            typeSearch == TYPE_SEARCH_FILTER_AREA) {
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
     * Maps the type id to the level whose spinner the result fills (1144 to area, 1145 to domain,
     * 1146 to NPP); any other id leaves typeSearch unchanged.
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
        // The staff id sent is always the profile's inherited id, not the fragment's staffId
        // field.
        filterGlobalTask = new FilterGlobalTask(this, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), shopId, shopTypeId);
        filterGlobalTask.execute();
    }
}
