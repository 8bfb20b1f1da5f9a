/*
 * Shows a monthly KPI report in a table for a shop chosen through three cascading spinners (area,
 * domain, NPP) and a month picker. Each level's list comes from a FilterGlobalTask that posts a
 * shop_list_by_type2 message for shop type 1144, 1145 or 1146. Its onPostExecute fills that
 * level's name and id arrays and rebinds the spinner. An area response chains a domain request
 * only while no domain list exists, and every domain response chains an NPP request. Picking a
 * spinner row writes its id into the shared shopId field, and picking a date rewrites strDate.
 * ReportKPITask then posts rpt_gs_kpi_month with those values, stores the parsed table in dto and
 * calls renderLayout on the UI thread.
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
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Spinner listeners and task onPostExecute callbacks run on the UI thread and share the fields
 * below. ReportKPITask.doInBackground writes dto from a worker thread.
 */
public class ReportGSKPIMonthView extends BaseFragment implements AdapterView.OnItemSelectedListener,
        OnEventControlListener, VinamilkTableListener {
    public DMSTableView tbReportKPI;

    public TextView tvPlanDate, tvSoldDate, tvProgress, tvRptDate;
    /**
     * Latest report response, replaced by each ReportKPITask.doInBackground and read by
     * renderLayout. Its dataResult stays null when the response carries no data entries.
     */
    public ReportTableDTO dto;
    // data
    private ReportKPITask mAuthTask = null;
    // du lieu gui len server
    public String strDate;
    /**
     * Selected report date. month is zero-based as in Calendar, so 0 is January and the label
     * shows month + 1.
     */
    public int year, month, day;
    /**
     * Sent as p1 of the report request. It starts as the profile's managed shop and is overwritten
     * by params in initView, by the area, domain and NPP spinners, and by renderSpShop, so the
     * next report uses whichever of these ran last.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Sent as p2 of the report request. It is replaced by params.staffId when present and set to 0
     * by renderSpShop; filter requests do not use it.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    // flag to load data first time
    public int indexSelected = -1;
    // param nhan tu form chuc nang khac
    public ReportBaseRow.ReportBaseParam p;
    /**
     * Most recent filter request. Earlier tasks are not cancelled when a new one starts, and each
     * applies its own response when it finishes.
     */
    private FilterGlobalTask filterGlobalTask;

    private Spinner spShop, spArea, spDomain, spNPP;
    /**
     * Positions last acted on for each spinner. Android reports a selection whenever an adapter is
     * set or setSelection is called, and comparing against these keeps those repeat callbacks from
     * starting new requests.
     */
    private int indexArea = 0, indexDomain = 0, indexNPP = 0;
    FilterGlobalDTO filterGlobalDTOS;
    /**
     * Parallel arrays per level: the name at index i is shown in the spinner, and the id at index
     * i becomes shopId when that row is picked. They stay null until the first response for their
     * level arrives.
     */
    private String[] arrNameArea, arrNameDomain, arrNameNPP;
    private int[] arrIdArea, arrIdDomain, arrIdNPP;
    /**
     * Parallel shop id and name lists read from preferences by renderSpShop. Ids are stored as
     * strings and parsed to long on selection.
     */
    public String[] mArrShopId, mArrShopName;
    /**
     * This is a shared field and not tied to a request. FilterGlobalTask.onPostExecute does not
     * read it; each response is stored under the level its own task requested.
     */
    private int typeSearch = TYPE_SEARCH_FILTER_AREA;

    /**
     * Filter levels. getApiFilterGlobal and FilterGlobalTask.onPostExecute map shop type 1144 to
     * AREA, 1145 to DOMAIN and 1146 to ANPP; onPostExecute maps any other type to 0 and fills no
     * spinner.
     */
    private static final int TYPE_SEARCH_FILTER_AREA = 1;
    private static final int TYPE_SEARCH_FILTER_DOMAIN = 2;
    private static final int TYPE_SEARCH_FILTER_ANPP = 3;

    /**
     * Factory. A bundle holding a ReportBaseParam under "params" makes onCreate load that shop,
     * staff and date instead of the current month.
     */
    public static ReportGSKPIMonthView getInstance(Bundle data) {
        ReportGSKPIMonthView f = new ReportGSKPIMonthView();
        f.setArguments(data);
        return f;
    }

    /**
     * Reads the optional "params" entry set by getInstance or gotoDetailReport. p stays null if it
     * is absent, which initView treats as a request for the current month.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            if (argument.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) argument
                        .getSerializable("params");
            }
        }
    }

    /**
     * Inflates the report layout, lets BaseFragment wrap it, sets the title, builds the filters,
     * then starts the first report. getReportKPI follows initView because the task reads strDate,
     * which initView sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.report_asm_kpi_month, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("B\u00e1o c\u00e1o KPI th\u00e1ng");
        initView(view);
        getReportKPI();
        return view;
    }

    /**
     * Reacts only to spShop, and only when the position differs from indexSelected. The id string
     * at that index in mArrShopId is parsed into shopId before reloading; a non-numeric id throws
     * NumberFormatException, which is not caught here.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        if (arg0 == this.spShop) {
            if (indexSelected != this.spShop.getSelectedItemPosition()) {
                indexSelected = this.spShop.getSelectedItemPosition();
                this.spShop.setSelection(indexSelected);
                this.shopId = Long.parseLong(mArrShopId[indexSelected]);
                getReportKPI();
            }
        }
    }

    /**
     * Wires the table, the date label and the three filter spinners, starts the area list request,
     * then sets the report date. Any exception is printed and swallowed, which leaves the
     * remaining widgets unbound.
     */
    public void initView(View v) {
        try {
            tbReportKPI = (DMSTableView) v
                    .findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
            // Registers the date listener with the hosting screen. The dialog with id 3, opened
            // below, delivers its result to datePickerListener.
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 3: date picker dialog
                    parent.showDialog(3);
                }
            });

            spArea = (Spinner) v.findViewById(R.id.spArea);
            PriUtils.getInstance().setOnItemSelectedListener(spArea, this);
            // Changing the area clears the domain and NPP positions, makes the area id the current
            // shopId and requests that area's domains. The domain response then requests NPPs in
            // turn. Example: with area ids [10, 20] and indexArea 0, picking position 1 sets
            // shopId to 20 and sends shop type 1145 with 20.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spDomain = (Spinner) v.findViewById(R.id.spDomain);
            PriUtils.getInstance().setOnItemSelectedListener(spDomain, this);
            // Changing the domain resets the NPP spinner to its first row, makes the domain id the
            // shopId and requests the NPPs under it with shop type 1146.
            spDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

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
            PriUtils.getInstance().setOnItemSelectedListener(spNPP, this);
            // Picking an NPP only changes shopId and reloads the report. NPP is the last level, so
            // no further filter request is made.
            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
            // Runs before params are applied below, so the area list is requested with the
            // profile's managed shop even when p carries another shopId.
            getApiFilterGlobal(shopId, 1144);
            // Without params the report starts at day 1 of the current month. With params, every
            // date field and both ids come from p, and strDate is used as given.
            if (this.p == null) {
                Calendar c = Calendar.getInstance();
                this.year = c.get(Calendar.YEAR);
                this.month = c.get(Calendar.MONTH);
                c.set(Calendar.DAY_OF_MONTH, 1);
                this.strDate = DateUtils.formatDate(c.getTime(),
                        "dd/MM/yyyy");
                this.day = 1;
            } else {
                this.year = p.year;
                this.month = p.month;
                this.day = p.day;
                this.strDate = p.strDate;
                this.shopId = p.shopId;
                this.staffId = p.staffId;
            }
            // Calendar months start at 0, so month 4 is shown as "5/" followed by the year and a
            // trailing space.
            tvRptDate.setText(new StringBuilder().append(month + 1)
                    .append("/").append(year).append(" "));
            // Keeps the picker dialog, if it already exists, in step with the chosen date so that
            // it opens on that date.
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog and starts the report request. The dialog is closed by
     * ReportKPITask.onPostExecute, or by handleErrorModelViewEvent.
     */
    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            Bundle data = new Bundle();
            data.putString("staffId",
                    String.valueOf(GlobalInfo.getInstance().getProfile()
                            .getUserData().getInheritId()));
            data.putString("shopId", GlobalInfo
                    .getInstance().getProfile().getUserData()
                    .getInheritShopId());
            // The task copies shopId and staffId now but reads strDate only when it runs. A task
            // already running is not cancelled; each finishing task renders from dto, so the table
            // shows the response written last.
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads shop names and ids from preferences into spNPP, selects the first entry, makes its id
     * the shopId with staffId 0, and reloads the report. An empty id list throws at index 0; the
     * exception is printed and no request is sent.
     */
    public void renderSpShop() {
        try {
            mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
            SpinnerAdapter shopChangedAdapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, mArrShopName);
            spNPP.setAdapter(shopChangedAdapter);
            indexSelected = 0;
            spNPP.setSelection(indexSelected);
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            staffId = 0;
            getReportKPI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the area names and reselects indexArea. Because the position equals indexArea, the
     * selection callback that follows starts no request. An empty array leaves the old adapter in
     * place.
     */
    private void initSpArea() {
        if (this.arrNameArea.length != 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, this.arrNameArea);
            spArea.setAdapter(adapter);
            spArea.setSelection(indexArea);
        }
    }

    /**
     * Same for domains. After an area change indexDomain is 0, so the first domain is shown
     * without a second NPP request, since FilterGlobalTask already chains that one.
     */
    private void initSpDomain() {
        if (this.arrNameDomain.length != 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, this.arrNameDomain);
            spDomain.setAdapter(adapter);
            spDomain.setSelection(indexDomain);
        }
    }

    /**
     * Same for NPPs. The report is not reloaded when a new NPP list arrives, only when the user
     * picks a different row.
     */
    private void initSpNPP() {
        if (this.arrNameNPP.length != 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, this.arrNameNPP);
            spNPP.setAdapter(adapter);
            spNPP.setSelection(indexNPP);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Unlike the default, which uses day 1, the picked day is kept in strDate. The label shows
     * only month and year, and the report is reloaded for the new date with the current shopId.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            tvRptDate.setText(new StringBuilder().append(month + 1)
                    .append("/").append(year).append(" "));
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            getReportKPI();
        }
    };

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * Clears the table first, so a missing result, data list or column definition leaves it empty.
     * Each data row is rendered against the same definition. The last row is bold, and every other
     * row has columns 0 and 1 in blue and clickable. Example: three rows give two clickable rows
     * and one bold row; a single row is only bold.
     */
    public void renderLayout() {
        tbReportKPI.clearAllDataAndHeader();
        if (this.dto == null || (this.dto != null && this.dto.dataResult == null)) {
            return;
        } else if (this.dto.dataResult.getResultData() == null) {
            return;
        } else if (this.dto.dataResult.getResultDefinition() == null) {
            return;
        }
        final List<List<Object>> results = this.dto.dataResult.getResultData();
        ReportGSKPIMonthRow header = new ReportGSKPIMonthRow(this,
                this.dto.dataResult.getResultDefinition());
        header.renderHeader();
        initHeaderTable(tbReportKPI, header);
        for (int i = 0; i < results.size(); i++) {
            List<Object> dr = results.get(i);
            ReportGSKPIMonthRow row = new ReportGSKPIMonthRow(this,
                    this.dto.dataResult.getResultDefinition());
            row.render(dr);
            if (i == results.size() - 1) {
                row.showTextBold();
            }
            if (i < results.size() - 1) {
                row.setTextBlue(0);
                row.setTextBlue(1);
                row.setOnclickEvent(0);
                row.setOnclickEvent(1);
            }
            tbReportKPI.addRow(row);
        }
    }

    /**
     * Passes param under "params", the key onCreate reads, and asks BaseFragment to switch screens
     * through SaleController. Errors are printed and the switch is skipped.
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam param) {
        try {
            Bundle data = new Bundle();
            data.putSerializable("params", param);
            handleSwitchFragment(data, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS,
                    SaleController.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the dialog opened by getReportKPI before the base class handles the error.
     */
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        // NOTIFY_REFRESH_VIEW is consumed here and not passed to BaseFragment; every other action
        // goes to super.
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (this.isVisible()) {
                }
                break;

            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
    }

    /**
     * Posts the report request off the UI thread and hands the result back to the fragment. It
     * keeps the ids given at construction, but reads strDate from the fragment at run time and
     * writes the fragment's dto field.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ReportGSKPIMonthView parent;

        ReportKPITask(ReportGSKPIMonthView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        /**
         * Posts the JSON body as UTF-8 and joins the response lines without separators before Gson
         * parses them. Returns false on a null response, any status other than 200, a null parse
         * result or any exception. Otherwise it returns true even when the data list is empty;
         * dto.dataResult then stays null and renderLayout shows an empty table.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpPar = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpPar, Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpPar, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpPar);
                HttpPost httPost = new HttpPost(url);
                // All three parameters are sent as JSON strings, so shopId 20 becomes "p1":"20".
                // strDate is inserted as is, in dd/MM/yyyy form.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_gs_kpi_month\", \"PARAMS\": [{";
                json += "\"p1\":\"" + shopId + "\",";
                json += "\"p2\":\"" + staffId + "\",";
                json += "\"p3\":\"" + this.parent.strDate + "\"";
                json += "}]}";
                HttpEntity httpEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httPost.setEntity(httpEntity);
                HttpResponse response = httpClient.execute(httPost);
                StringBuilder sBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        Scanner in = null;
                        InputStream is = entity.getContent();
                        in = new Scanner(is);
                        while (in.hasNext()) {
                            String str = in.nextLine();
                            sBuilder.append(str);
                        }
                        is.close();
                        in.close();
                        // parse json to object
                        Gson gSon = new Gson();
                        MessageResult msg = gSon.fromJson(sBuilder.toString(), MessageResult.class);
                        if (msg == null) {
                            return false;
                        }
                        dto = new ReportTableDTO();
                        List<DataResult> result = msg.getData();
                        if (result != null) {
                            // Only the first DataResult is kept; any further entries are ignored.
                            if (result.size() != 0) {
                                dto.dataResult = result.get(0);
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure nothing is rendered; the loading dialog is closed either way.
            if (success) {
                parent.renderLayout();
            }
            ((ReportGSKPIMonthView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Sets typeSearch to the requested level, then requests the shop list of that type.
     */
    private void getApiFilterGlobal(long shopId, int shopTypeId) {

        // Any type other than these three leaves typeSearch unchanged.
        if (shopTypeId == 1145) {
            typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
        }
        if (shopTypeId == 1144) {
            typeSearch = TYPE_SEARCH_FILTER_AREA;
        }
        if (shopTypeId == 1146) {
            typeSearch = TYPE_SEARCH_FILTER_ANPP;
        }
        // This local staffId shadows the field, so filter requests always carry the profile's
        // inherit id, not p.staffId or the 0 set by renderSpShop.
        int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        filterGlobalTask = new FilterGlobalTask(this, staffId, shopId, shopTypeId);
        filterGlobalTask.execute();

    }

    /**
     * Posts one shop-list request for a given parent shop and shop type, then applies the result
     * to the matching spinner on the UI thread. Each instance keeps its own shopTypeId and result,
     * so overlapping requests for different levels do not overwrite each other's data.
     */
    public class FilterGlobalTask extends AsyncTask<Void, Void, Boolean> {
        private final ReportGSKPIMonthView parent;
        private final long shopId;
        private final int staffId;
        private final int shopTypeId;
        private FilterGlobalDTO result;

        FilterGlobalTask(ReportGSKPIMonthView parent, int staffId, long shopId, int shopTypeId) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
            this.shopTypeId = shopTypeId;

        }

        /**
         * Follows the same request and read path as ReportKPITask, with p1 as the staff, p2 as the
         * parent shop and p3 as the shop type. result is built before the null check, so a true
         * return always comes with a non-null result.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpPar = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpPar, Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpPar, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpPar);
                HttpPost httPost = new HttpPost(url);
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [";
                json += "{";
                json += "\"p1\":\"" + staffId + "\",";
                json += "\"p2\":\"" + shopId + "\",";
                json += "\"p3\":\"" + shopTypeId + "\"";
                json += "}";
                json += "]}";
                HttpEntity httpEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httPost.setEntity(httpEntity);
                HttpResponse response = httpClient.execute(httPost);
                StringBuilder sBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        Scanner in = null;
                        InputStream is = entity.getContent();
                        in = new Scanner(is);
                        while (in.hasNext()) {
                            String str = in.nextLine();
                            sBuilder.append(str);
                        }
                        is.close();
                        in.close();
                        // parse json to object
                        Gson gSon = new Gson();
                        MessageResult msg = gSon.fromJson(sBuilder.toString(), MessageResult.class);
                        // This task keeps its own result, which onPostExecute reads.
                        result = new FilterGlobalDTO();
                        result.parseFromMessage(msg);
                        if (msg == null) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * The level is derived from this task's shopTypeId rather than the shared typeSearch
         * field; this local and filterGlobalDTOS shadow the fields of the same names. Nothing
         * happens on failure or on an empty list, so the spinner keeps its previous entries.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            final FilterGlobalDTO filterGlobalDTOS = result;
            final int typeSearch = shopTypeId == 1144 ? TYPE_SEARCH_FILTER_AREA
                    : shopTypeId == 1145 ? TYPE_SEARCH_FILTER_DOMAIN
                    : shopTypeId == 1146 ? TYPE_SEARCH_FILTER_ANPP : 0;
            if (success && filterGlobalDTOS.lsFG.size() > 0) {
                if (typeSearch == TYPE_SEARCH_FILTER_AREA) {
                    arrNameArea = new String[filterGlobalDTOS.lsFG.size()];
                    arrIdArea = new int[filterGlobalDTOS.lsFG.size()];
                    // Ids are ints here and are widened to long when a listener assigns them to
                    // shopId.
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

                // A domain response always chains an NPP request, passing this task's own shopId,
                // the same parent id the domain request used. An area response chains a domain
                // request only while no domain list has been received, which is the case on the
                // first load.
                if (typeSearch == TYPE_SEARCH_FILTER_DOMAIN) {
                    getApiFilterGlobal(shopId, 1146);
                }
                if (arrNameDomain == null) {
                    if (typeSearch == TYPE_SEARCH_FILTER_AREA)
                        getApiFilterGlobal(shopId, 1145);
                }

            }
        }

        @Override
        protected void onCancelled() {

        }
    }


}
