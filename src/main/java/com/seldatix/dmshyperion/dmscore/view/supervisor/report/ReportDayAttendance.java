/*
 * Displays a day-attendance report in a table, filtered by shop, staff and a from/to date range,
 * and fills three cascading filter spinners from the server. Every server call runs in an
 * AsyncTask that POSTs a JSON message to ServerPath.API_URL, parses the reply with Gson into a
 * MessageResult, and on completion updates fields of the enclosing fragment. The report task reads
 * the shopId and staffId fields and the two date edit texts, stores its result in dto, and
 * renderLayout draws it. The filter task fills the area, domain or NPP spinner, chosen by the
 * shared typeSearch field, and chains further filter requests. Spinner selections change shopId
 * and then either request the next filter level or reload the report.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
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

public class ReportDayAttendance extends BaseFragment implements AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {
    public DMSTableView tbReportKPI;
    public TextView tvRptDate, tvPlanDate, tvSoldDate, tvProgress;
    public ReportTableDTO dto;
    public ReportBaseRow.ReportBaseParam p;
    /**
     * Shop sent as p1 of the report request; it starts as the profile's managed shop and is
     * replaced whenever an area, domain, NPP or shop spinner selection changes.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Staff sent as p2 of the report request; it defaults to the profile's inherit id and is
     * overwritten in initView by the staffId of the params passed to the fragment, if any.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    /**
     * Starts at -1 so the first shop spinner callback, at position 0, still differs from it and
     * triggers a report load.
     */
    public int indexSelected = -1;
    public ArrayList<String> mListShopSellin;
    public int day, month, year;
    public String strDate;
    private Button btSearch;
    private ReportDayAttendanceTask mAuthTask;
    /**
     * Values of typeSearch; onPostExecute of FilterGlobalTask compares against them to decide
     * which spinner receives the filter list.
     */
    private static final int TYPE_SEARCH_FILTER_AREA = 1;
    private static final int TYPE_SEARCH_FILTER_DOMAIN = 2;
    private static final int TYPE_SEARCH_FILTER_ANPP = 3;
    private Spinner spArea, spDomain, spNPP, spShop;
    private FilterGlobalTask filterGlobalTask;
    /**
     * Ids parallel to the name arrays below: position i of a spinner maps to arrId...[i], which
     * becomes the new shopId.
     */
    private int[] arrIdArea, arrIdDomain, arrIdNPP;
    private String[] arrNameArea, arrNameDomain, arrNameNPP;
    /**
     * Last handled position of each filter spinner; all start at 0, so the callback Android fires
     * for position 0 when an adapter is first set is ignored.
     */
    private int indexArea = 0, indexDomain = 0, indexNPP = 0;
    /**
     * Shared with FilterGlobalTask: set by getApiFilterGlobal before a request starts and read
     * only when a result arrives, so the latest call decides which spinner a result fills.
     */
    private int typeSearch = 1;
    /**
     * Records which date field opened the picker, so updateDate writes the chosen date into that
     * field only.
     */
    private int currentCalender;
    private final static int DATE_FROM_CONTROL = 1;
    private final static int DATE_TO_CONTROL = 2;
    VNMEditTextClearable edTN, edDN;
    String from_date;
    String to_date;

    String mkh;
    String tkh = "";
    /**
     * Static, so it is shared by every instance of this fragment; ShopListDataTask replaces it,
     * and getListShopName and getListShopId both read it.
     */
    private static Set<String> setShop;
    /**
     * Written on the background thread by FilterGlobalTask and read in its onPostExecute; each
     * filter request replaces it with a new object.
     */
    FilterGlobalDTO filterGlobalDTOS;
    private ShopListDataTask shopListDataTask;
    public String[] mArrShopName;
    public String[] mArrShopId;
    private int mDay, mMonth, mYear;

    /**
     * Stores the picked date in day, month and year, keeps strDate as dd/MM/yyyy, mirrors the date
     * into the parent's date picker dialog if one exists, and reloads the report.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            strDate = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
            // DatePicker months are zero-based, hence month + 1; day and month are not zero-padded
            // here, unlike updateDate.
            tvRptDate.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/")
                    .append(year).append(" "));
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            getReportAttendance();
        }
    };

    /**
     * Factory for the fragment; onCreate reads the optional "params" entry of this bundle.
     */
    public static ReportDayAttendance getInstance(Bundle data) {
        ReportDayAttendance f = new ReportDayAttendance();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When present, the ReportBaseParam supplies the staff whose report is shown; initView
            // copies its staffId over the profile default.
            if (getArguments().getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) getArguments().getSerializable("params");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.report_day_attendance_view,
                container, false);
        // The base class wraps the inflated layout and returns the view whose controls initView
        // looks up.
        View v = super.onCreateView(inflater, mView, savedInstanceState);
        parent.setTitleName("Báo cáo ngày công");
        initView(v);
        // First load runs with the default shop and staff and with both date fields set to the
        // current date in initView.
        getReportAttendance();
        return v;
    }

    /**
     * @see AdapterView.OnItemSelectedListener#onItemSelected(AdapterView, View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == spShop) {
            // Repeated callbacks for the position already handled do not start another report
            // request.
            if (indexSelected != spShop.getSelectedItemPosition()) {
                indexSelected = spShop.getSelectedItemPosition();
                spShop.setSelection(indexSelected);
                // mArrShopId is index-aligned with the shop spinner's names, so the selected
                // position gives the shop id, parsed from its string form.
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                getReportAttendance();
            }
        }
    }

    /**
     * @see AdapterView.OnItemSelectedListener#onNothingSelected(AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * khoi tao gui tri mac dinh cho cac control
     *
     * @param view
     * @return: void
     */
    public void initView(View view) {
        try {

            tbReportKPI = (DMSTableView) view.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            spArea = (Spinner) view.findViewById(R.id.spArea);
            PriUtils.getInstance().setOnItemSelectedListener(spArea, this);
            // Android keeps a single item-selected listener per view, so this anonymous listener,
            // set after the PriUtils call, is the one that receives area selections.
            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting a new area resets domain and NPP positions to 0, makes the area id
                    // the current shop, and asks for the domain list under it with code 1145.
                    if (indexArea != i) {
                        indexNPP = 0;
                        indexDomain = 0;
                        indexArea = i;
                        shopId = arrIdArea[indexArea];
                        typeSearch = 2;
                        getApiFilterGlobal(shopId, 1145);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spDomain = (Spinner) view.findViewById(R.id.spDomain);
            PriUtils.getInstance().setOnItemSelectedListener(spDomain, this);
            spDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (indexDomain != i) {
                        indexDomain = i;
                        indexNPP = 0;
                        // Resetting the NPP spinner to 0 while indexNPP is already 0 means the NPP
                        // listener ignores the resulting callback.
                        spNPP.setSelection(0);
                        shopId = arrIdDomain[indexDomain];
                        typeSearch = 3;
                        // Code 1146 makes getApiFilterGlobal set typeSearch to 3, so the returned
                        // list fills the NPP spinner.
                        getApiFilterGlobal(shopId, 1146);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spNPP = (Spinner) view.findViewById(R.id.spNPP);
            PriUtils.getInstance().setOnItemSelectedListener(spNPP, this);
            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (indexNPP != i) {
                        indexNPP = i;
                        // The lowest filter level: a new NPP choice becomes the shop and reloads
                        // the report directly instead of requesting another filter list.
                        shopId = arrIdNPP[indexNPP];
                        getReportAttendance();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Starts the filter cascade: code 1144 sets typeSearch to 1 so the result fills the
            // area spinner, and FilterGlobalTask then chains to the domain and NPP lists.
            getApiFilterGlobal(shopId, 1144);

            btSearch = (Button) view.findViewById(R.id.btSearch);
            btSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReportAttendance();
                }
            });

            edTN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(view,
                    R.id.edTN,
                    PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY,
                    0);
            edDN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(view,
                    R.id.edDN,
                    PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY,
                    0);
            PriUtils.getInstance().setOnTouchListener(edTN, this);
            edTN.setIsHandleDefault(false);
            // Both dates default to today, so the first report request covers a single day.
            edTN.setText(DateUtils.getCurrentDate());
            PriUtils.getInstance().setOnTouchListener(edDN, this);
            edDN.setIsHandleDefault(false);
            edDN.setText(DateUtils.getCurrentDate());

            if (p != null) {
                staffId = p.staffId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Khoi tao sp_area
     */
    private void initSpArea() {
        // An empty list leaves the spinner with its previous adapter and selection.
        if (arrNameArea.length != 0) {
            final SpinnerAdapter adapterNVBH = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, arrNameArea);
            spArea.setAdapter(adapterNVBH);
            spArea.setSelection(indexArea);
        }
    }

    /**
     * Khoi tao sp_domain
     */
    private void initSpDomain() {
        if (arrNameDomain.length != 0) {
            final SpinnerAdapter adapterCus = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, arrNameDomain);
            spDomain.setAdapter(adapterCus);
            spDomain.setSelection(indexDomain);
        }
    }

    /**
     * Khoi tao sp_npp
     */
    private void initSpNPP() {
        if (arrNameNPP.length != 0) {
            final SpinnerAdapter adapterCus = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, arrNameNPP);
            spNPP.setAdapter(adapterCus);
            spNPP.setSelection(indexNPP);
        }
    }

    /**
     * lay bao cao ngay cong
     *
     * @return: void
     */
    public void getReportAttendance() {
        try {

            // The dialog is closed in onPostExecute of the report task on both success and
            // failure, or in handleErrorModelViewEvent.
            parent.showLoadingDialog();

            Bundle bundle = new Bundle();
            bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance()
                    .getProfile()
                    .getUserData().getInheritId()));
            bundle.putString(
                    "shopId",
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
            // The task copies shopId and staffId when constructed, so spinner changes made while
            // the request is running do not alter it.
            mAuthTask = new ReportDayAttendanceTask(this, shopId, staffId);
            mAuthTask.execute((Void[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderSpShop() {
        try {
            // Without params the shop list comes from stored preferences; with params it is
            // fetched from the server for the given staff and the report loads when that fetch
            // finishes.
            if (p == null) {
                mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
                mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
                SpinnerAdapter adapterSpShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
                spShop.setAdapter(adapterSpShop);
                indexSelected = 0;
                spShop.setSelection(indexSelected);
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                if (p == null) {
                    staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                }
                getReportAttendance();
            } else {
                // The report request is issued from this task's onPostExecute once the shop
                // spinner has been filled.
                shopListDataTask = new ShopListDataTask(this, shopId, p.staffId);
                shopListDataTask.execute((Void[]) null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * Fetches the report rows for one shop, staff and date range; on success dto holds the first
     * DataResult of the reply, and onPostExecute renders it.
     */
    public class ReportDayAttendanceTask extends AsyncTask<Void, Void, Boolean> {
        private final ReportDayAttendance parent;
        private final long staffId;
        private final long shopId;

        ReportDayAttendanceTask(ReportDayAttendance parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final String API_LINK = ServerPath.API_URL;
                BasicHttpParams my_httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(my_httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(my_httpParams, Constants.TIMEOUT_TIME);
                DefaultHttpClient my_httpClient = new DefaultHttpClient(my_httpParams);
                final HttpPost post = new HttpPost(API_LINK);
                final String tn = edTN.getText().toString().trim();
                final String dn = edDN.getText().toString().trim();

                // Message parameters: p1 shop, p2 staff, p3 from date, p4 to date; dates are the
                // trimmed field texts, so the trailing space that updateDate appends is removed.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_PG.rpt_pg\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + tn
                        + "\",\"p4\":\""
                        + dn
                        + "\"}]}";

                post.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = my_httpClient.execute(post);
                StringBuilder builder = new StringBuilder();
                // Any status other than 200, or a null response, falls through to the final return
                // false and leaves dto unchanged.
                if (response != null
                        && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner s = new Scanner(in);
                    // Lines are appended without separators, so the JSON is parsed as one joined
                    // string.
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    in.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(builder.toString(),
                            MessageResult.class);
                    // A null result means Gson found no content to parse; the report is not
                    // redrawn.
                    if (messageResult == null) {
                        return false;
                    }
                    // A new dto is made before the data check, so an empty reply still succeeds
                    // but leaves dataResult null, and renderLayout then shows an empty table.
                    dto = new ReportTableDTO();
                    List<DataResult> dataResults = messageResult.getData();
                    if (dataResults == null ||  dataResults.size() == 0) {
                        return true;
                    }
                    // Only the first result set of the reply is used for the table.
                    dto.dataResult = dataResults.get(0);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure the table keeps its previous contents; the progress dialog is closed in
            // both cases.
            if (success) {
                parent.renderLayout();
            }
            ((ReportDayAttendance) parent).parent
                    .closeProgressDialog();
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * render layout cho view
     */
    public void renderLayout() {
        // Clearing first means a reply without data, definition or rows leaves an empty table
        // instead of stale rows.
        tbReportKPI.clearAllDataAndHeader();
        // The condition reduces to dto and dto.dataResult both being non-null.
        if (dto != null && !(dto != null && dto.dataResult == null)) {
            if (dto.dataResult.getResultData() == null) {
                return;
            }
            if (dto.dataResult.getResultDefinition() == null) {
                return;
            }
            List<List<Object>> d = dto.dataResult.getResultData();
            // The result definition describes the columns; one row object renders the header and
            // initHeaderTable installs it before any data row is added.
            ReportDayAttendanceRow headerRow = new ReportDayAttendanceRow(this, dto.dataResult.getResultDefinition());
            headerRow.renderHeader();
            initHeaderTable(tbReportKPI, headerRow);
            for (int i = 0; i < d.size(); i++) {
                List<Object> row = d.get(i);
                // Each data row gets its own row object built from the same definition, so cells
                // line up with the header columns.
                ReportDayAttendanceRow r = new ReportDayAttendanceRow(this, dto.dataResult.getResultDefinition());
                r.render(row);
                tbReportKPI.addRow(r);
            }
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {


    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The edit text handles the touch first; only when it does not consume the event is the
        // date picker opened, starting from the field's current text.
        if (v == edTN) {
            if (!edTN.onTouchEvent(event)) {
                // 2 control cung di vao 1
                currentCalender = DATE_FROM_CONTROL;
                parent.showDatePickerDialog(edTN.getText().toString(), true, this);
            }
        }
        if (v == edDN) {
            if (!edDN.onTouchEvent(event)) {
                // 2 control cung di vao 1
                currentCalender = DATE_TO_CONTROL;
                parent.showDatePickerDialog(edDN.getText().toString(), true, this);
            }
        }
        // Returning true consumes every touch on the registered views, including ones neither
        // branch handled.
        return true;
    }

    /**
     * Receives the date picked in the date picker dialog.
     *
     * @param view       the view associated with this listener
     * @param year       the selected year
     * @param monthOfYear the selected month
     * @param dayOfMonth the selected day of the month
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateDate(dayOfMonth, monthOfYear, year);

    }

    /**
     * Zero-pads day and month and writes the date into the field chosen by currentCalender; for
     * example dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by the year and a space. No
     * report is requested here; the search button or another trigger does that.
     */
    public void updateDate(int dayOfMonth, int monthOfYear, int year) {
        mDay = dayOfMonth;
        mMonth = monthOfYear;
        mYear = year;
        String d = String.valueOf(mDay);
        String m = String.valueOf(mMonth + 1);
        // Padding keeps both fields in dd/MM form.
        if (mDay < 10) {
            d = "0" + String.valueOf(mDay);
        }
        if (mMonth + 1 < 10) {
            m = "0" + String.valueOf(mMonth + 1);
        }
        if (currentCalender == DATE_FROM_CONTROL) {
            edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edTN.setText(d + "/" + m + "/" + mYear + " ");
        }
        if (currentCalender == DATE_TO_CONTROL) {
            edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(d + "/" + m + "/" + mYear + " ");
        }
    }

    /**
     * Xu ly control go to
     *
     * @param report
     * @return: void
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam report) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("params", report);
            // The param travels under "params", the same key this fragment's onCreate reads.
            handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_DAY_QUICK_ACCESS,
                    SaleController.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            // The refresh action is consumed here: isVisible() is called and its result unused,
            // and the action does not reach the base class handler.
            case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
                isVisible();
                break;
            }
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    /**
     * Turns the first result set of a shop-list reply into "id;code;name" strings; an empty code
     * becomes "TC", so a row with id 7, empty code and name X yields "7;TC;X". On an exception the
     * rows gathered so far are returned.
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult messageResult) {
        ArrayList<String> shop = new ArrayList<String>();
        try {
            List<String[]> listData = new ArrayList<String[]>();
            // get key value
            List<DataResult> dataResults = messageResult.getData();
            if (dataResults != null &&  dataResults.size() != 0) {
                DataResult dataResult = dataResults.get(0);
                List<List<Object>> tmpLstRes = dataResult.getResultData();
                if (tmpLstRes != null &&  tmpLstRes.size() != 0) {
                    for (int i = 0; i < tmpLstRes.size(); i++) {
                        String SHOP_ID, SHOP_CODE, SHOP_NAME;
                        // Values are looked up by column name for row i, so column order in the
                        // reply does not matter.
                        SHOP_ID = dataResult.getValByColName(i, "SHOP_ID");
                        SHOP_CODE = dataResult.getValByColName(i, "SHOP_CODE");
                        SHOP_NAME = dataResult.getValByColName(i, "SHOP_NAME");
                        if (SHOP_CODE.equals("")) {
                            shop.add(SHOP_ID + ";" + "TC" + ";" + SHOP_NAME);
                        } else {
                            shop.add(SHOP_ID + ";" + SHOP_CODE + ";" + SHOP_NAME);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shop;
    }

    /**
     * Builds display names from setShop: the entry coded TC goes to index 0 as a fixed all-shops
     * label, every other entry fills from index 1 as "code - name", e.g. "34;S01;Shop A" becomes
     * "S01 - Shop A".
     */
    public static String[] getListShopName() {
        String[] arrStr = new String[]{};
        try {
            // setShop is a HashSet, so duplicate strings are dropped and the order comes from the
            // set; getListShopId walks the same set in the same order, keeping names and ids
            // index-aligned while setShop is unchanged.
            ArrayList<String> list = new ArrayList<String>(setShop);
            String[] str = new String[list.size()];
            str = list.toArray(str);
            arrStr = new String[str.length];
            for (String s : str) {
                String[] tokens = s.split(";");
                // Index 0 is reserved for the TC entry; the array length equals the set size,
                // which leaves exactly one slot for it.
                if (tokens[1].equals("TC")) {
                    arrStr[0] = "TC" + " - " + "Tất cả" + "-";
                }
            }
            int count = 1;
            for (String s : str) {
                String[] tokens = s.split(";");
                if (!tokens[1].equals("TC")) {
                    arrStr[count] = tokens[1] + " - " + tokens[2];
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrStr;
    }

    /**
     * Fetches the shops linked to the given staff, stores them in mListShopSellin, then fills the
     * shop spinner, selects its first entry and loads the report for that shop.
     */
    public class ShopListDataTask extends AsyncTask<Void, Void, Boolean> {
        private final long myStaffId;
        private final long myShopId;
        private final ReportDayAttendance parent;

        ShopListDataTask(ReportDayAttendance parent, long shopId, long staffId) {
            myShopId = shopId;
            myStaffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                final String API_LINK = ServerPath.API_URL;
                BasicHttpParams my_httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(my_httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(my_httpParams, Constants.TIMEOUT_TIME);
                DefaultHttpClient my_httpClient = new DefaultHttpClient(my_httpParams);
                final HttpPost post = new HttpPost(API_LINK);
                // Only the staff id is sent; the shop id given to the constructor is not part of
                // the message.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
                        + myStaffId + "\"}]}";
                post.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = my_httpClient.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner s = new Scanner(in);
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    in.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(builder.toString(),
                            MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }
                    mListShopSellin = parseShopListFromMessage(messageResult);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (!success) {
                    return;
                }
                // Copying into the static set removes duplicates before the name and id arrays are
                // built from it.
                setShop = new HashSet<String>(mListShopSellin);
                mArrShopName = getListShopName();
                mArrShopId = getListShopId();
                SpinnerAdapter adapterSpShop = new SpinnerAdapter(parent.parent, R.layout.simple_spinner_item, mArrShopName);
                spShop.setAdapter(adapterSpShop);
                indexSelected = 0;
                spShop.setSelection(indexSelected);
                // Position 0 is the TC entry when one exists, so the first report after a
                // shop-list load uses that entry's id.
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                if (p == null) {
                    staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                }
                getReportAttendance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Same layout as getListShopName but yields the raw shop ids: the TC entry's id at index 0,
     * the others from index 1 in set order.
     */
    public static String[] getListShopId() {
        String[] arrStr = new String[]{};
        try {
            ArrayList<String> list = new ArrayList<String>(setShop);
            String[] str = new String[list.size()];
            str = list.toArray(str);
            arrStr = new String[str.length];
            for (String s : str) {
                String[] tokens = s.split(";");
                if (tokens[1].equals("TC")) {
                    arrStr[0] = "" + tokens[0];
                }
            }
            int count = 1;
            for (String s : str) {
                String[] tokens = s.split(";");
                if (!tokens[1].equals("TC")) {
                    arrStr[count] = "" + tokens[0];
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrStr;
    }

    /**
     * Maps the shop type code to typeSearch, 1144 to 1, 1145 to 2 and 1146 to 3, before starting
     * the request, because the filter task's onPostExecute uses typeSearch to pick the spinner;
     * other codes leave typeSearch unchanged.
     */
    private void getApiFilterGlobal(long shopId2, int shopType) {
        if (shopType == 1145) {
            typeSearch = 2;
        }
        if (shopType == 1144) {
            typeSearch = 1;
        }
        if (shopType == 1146) {
            typeSearch = 3;
        }
        // The staff sent is always the profile's inherit id, not the staffId field that params may
        // have overridden.
        filterGlobalTask = new FilterGlobalTask(this, GlobalInfo.getInstance().getProfile()
                .getUserData().getInheritId(), shopId2, shopType);
        filterGlobalTask.execute((Void[]) null);
    }

    /**
     * Requests the child shops of one shop at the given type level; onPostExecute fills the
     * matching spinner and chains the next level, so one 1144 call leads to area, then domain,
     * then NPP lists.
     */
    public class FilterGlobalTask extends
            AsyncTask<Void, Void, Boolean> {

        private final ReportDayAttendance parent;
        private final long shopId;
        private final int staffId;
        private final int shopTypeId;

        FilterGlobalTask(ReportDayAttendance parent, int staffId,
                         long shopId, int shopTypeId) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
            this.shopTypeId = shopTypeId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            try {
                String api = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                final HttpPost post = new HttpPost(api);

                // Parameters: p1 staff, p2 parent shop, p3 shop type code.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\""
                        + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"" + shopTypeId + "\"}]}";

                post.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == 200) {

                    InputStream in = response.getEntity().getContent();
                    Scanner s = new Scanner(in);
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    in.close();
                    s.close();

                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(builder.toString(),
                            MessageResult.class);

                    // The reply is parsed into a new filter object before the null check, so
                    // filterGlobalDTOS is replaced on every 200 response.
                    filterGlobalDTOS = new FilterGlobalDTO();

                    filterGlobalDTOS.parseFromMessage(messageResult);

                    if (messageResult == null) {
                        return false;
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Reached only when the response is null or its status is not 200.
            return res;
        }

        /**
         * Do du lieu loc vao spinner tuong ung
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            // Nothing changes when the request failed or the list is empty, and in that case no
            // further level is requested.
            if (success) {
                if (filterGlobalDTOS.lsFG.size() > 0) {
                    // The branch follows typeSearch as it is when the result arrives, not as it
                    // was when this task started.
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

                    // After the domain list is shown, the NPP list is requested with this task's
                    // own shopId, the shop whose domain list was just loaded, not with the
                    // selected domain.
                    if (typeSearch == 2) {
                        // control xuong NPP
                        getApiFilterGlobal(shopId, 1146);
                    }

                    // Only the first area load chains to the domain level; once arrNameDomain
                    // exists, area lists do not trigger it again, because area selections request
                    // domains themselves.
                    if (arrNameDomain == null) {
                        if (typeSearch == 1) {
                            getApiFilterGlobal(shopId, 1145);
                        }
                    }
                }
            }
        }

        /**
         * Ham khong lam gi ca
         */
        @Override
        protected void onCancelled() {
        }
    }
}
