/*
 * Shows a quick report screen: the user picks a region, then a sub-region, and a date, and a table
 * built by the server for that choice is drawn. Loading runs as a chain of three AsyncTasks, and
 * each POSTs a JSON message to ServerPath.API_URL. initView starts the region list, its completion
 * loads the sub-regions of the selected region, and choosing a sub-region, setting a date or
 * receiving a refresh broadcast fetches the report. The tasks share state with the fragment
 * through its fields: the name and id lists feed the spinners, mienShopId, vungShopId and dateData
 * feed the report request, and dto carries the response to renderLayout. onCreate must read the
 * "params" argument before onCreateView runs, because initView takes its starting date and ids
 * from it.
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
import com.seldatix.dmshyperion.dmscore.dto.view.ReportDirectorManagerFastDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Serves as the selection listener for both spinners and as the table listener, whose row and
 * load-more callbacks do nothing here.
 */
public class ReportMienManagerFastView extends BaseFragment implements
        AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener {
    /**
     * khoi tao cac doi tuong dung chung trong lop
     */
    public DMSTableView tbReportKPI;
    public TextView tvProgress, tvPlanDate, tvSoldDate, tvRptDate;
    public int day, month, year;
    public String strDate;
    private ReportKPITask mAuthTask = null;
    /**
     * Read from the logged-in profile when the fragment object is built, so GlobalInfo must
     * already hold a profile with a managed shop; a passed ReportBaseParam or a sub-region choice
     * replaces it.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * The inherited staff id, sent as p1 of the region list request; a passed ReportBaseParam
     * replaces it.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    /**
     * Written by ReportKPITask on its background thread and read by renderLayout on the main
     * thread; every parsed report response replaces it with a new instance.
     */
    public ReportDirectorManagerFastDTO dto;
    /**
     * A dd/MM/yyyy string sent as p4 of the report request; the date picker overwrites it.
     */
    private String dateData;
    public int indexSelected = -1;
    public String[] mArrShopId;
    public String[] mArrShopName;
    private Spinner spMien;
    /**
     * Parallel lists: position i of the names fills row i of the region spinner, and position i of
     * the ids is that row's shop id, so both are cleared and filled together.
     */
    List<String> listTenMien = new ArrayList<>();
    List<String> listIdMien = new ArrayList<>();
    public int indexTenMienSelected = -1;
    private Spinner spVung;
    private VungListTask dsVungTask;
    /**
     * Parallel lists for the sub-region spinner, kept in the same index order as the region lists.
     */
    List<String> listTenVung = new ArrayList<>();
    List<String> listIdVung = new ArrayList<>();
    public int indexTenVungSelected = -1;
    private MienListTask dsMienTask = null;
    /**
     * Both stay 0, the default for long, until onItemSelected records a selection, so a report
     * requested before that sends 0 for them.
     */
    public long mienShopId;
    public long vungShopId;
    /**
     * Set only when the arguments carry "params"; while it is null, initView starts from the first
     * day of the current month.
     */
    public ReportBaseRow.ReportBaseParam p;

    /**
     * Factory pattern
     */
    public static ReportMienManagerFastView getInstance(Bundle b) {
        ReportMienManagerFastView f = new ReportMienManagerFastView();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing or null entry leaves p null; any other type stored under "params" fails
            // the cast here.
            if (b.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) b
                        .getSerializable("params");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_director_manager_fast,
                container, false);
        // The inflated layout is handed to the base class as its container, and the view the base
        // class returns is the one initView searches and the one shown.
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        parent.setTitleName("Báo cáo nhanh");
        initView(view);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        // Both spinners share this callback, so the source spinner decides the step: a region
        // change reloads the sub-regions, a sub-region change reloads the report.
        if (arg0 == spMien) {
            int selectedIndex = spMien.getSelectedItemPosition();
            // The selected position indexes listIdMien, which holds the ids in the same order as
            // the names given to the adapter.
            mienShopId = Long.parseLong(listIdMien.get(selectedIndex));
            getVungList(Long.parseLong(listIdMien.get(selectedIndex)));
        } else if (arg0 == spVung) {
            int selectedIndex = spVung.getSelectedItemPosition();
            // The sub-region id is stored as both shopId and vungShopId; only vungShopId goes into
            // the report request.
            shopId = Long.parseLong(listIdVung.get(selectedIndex));
            vungShopId = Long.parseLong(listIdVung.get(selectedIndex));
            getReportKPI();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public void renderSpShop() {

    }

    /**
     * Khoi tao layout
     *
     * @param: View v
     */
    public void initView(View v) {
        try {
            tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    parent.showDialog(0);
                }
            });
            // Without params the report date starts on the first of the current month.
            if (p == null) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                c.set(Calendar.DAY_OF_MONTH, 1);
                day = 1;
                strDate = DateUtils.formatDate(c.getTime(),
                        "dd/MM/yyyy");
            } else {
                year = p.year;
                month = p.month;
                day = p.day;
                strDate = p.strDate;
                shopId = p.shopId;
                staffId = p.staffId;
            }
            // Calendar months are zero based, so the label adds 1: month index 0 with year Y shows
            // "1/Y ".
            tvRptDate.setText(String.valueOf(month + 1) + "/"
                    + String.valueOf(year) + " ");
            // Keeps the shared date dialog on the shown day, so reopening it starts from that
            // date.
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
            // findViewByIdGone ties each spinner to the GSNPP_BAOCAOKPI_DAY control key, and its
            // listener is set through PriUtils too rather than on the spinner directly.
            spMien = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
                    R.id.spMien, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
            PriUtils.getInstance().setOnItemSelectedListener(spMien, this);

            spVung = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
                    R.id.spVung, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
            PriUtils.getInstance().setOnItemSelectedListener(spVung, this);
            // This local hides the strDate field; dateData, which the report request sends, starts
            // at today's date, or at the passed date when params were given.
            String strDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            dateData = p == null ? strDate : this.strDate;
            // Starts the chain: the region list, then the sub-region list, then the report once a
            // sub-region is selected.
            getMienList();
        } catch (Exception ex) {
            // A failure during setup is only printed, and the screen stays partly built.
            ex.printStackTrace();
        }
    }

    /**
     * Lay danh sach bao cao KPI
     */
    public void getReportKPI() {
        try {
            // ReportKPITask.onPostExecute closes the progress dialog after every run, whether or
            // not the request succeeded.
            parent.showLoadingDialog();
            Bundle data = new Bundle();
            data.putString(
                    "staffId",
                    String.valueOf(GlobalInfo.getInstance().getProfile()
                            .getUserData().getInheritId()));
            data.putString("shopId", GlobalInfo.getInstance().getProfile()
                    .getUserData().getInheritShopId());
            // The task copies mienShopId, vungShopId and dateData now, so later changes to these
            // fields do not reach a request already started; earlier tasks are not cancelled, and
            // each one renders when it finishes.
            mAuthTask = new ReportKPITask(this, mienShopId, vungShopId, dateData);
            mAuthTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * render bang bao cao
     */
    public void renderLayout() {
        // The table is cleared first, so an empty or incomplete response leaves an empty table
        // instead of the previous report.
        tbReportKPI.clearAllDataAndHeader();
        if (dto == null || dto != null && dto.dataResult == null)
            return;
        if (dto.dataResult.getResultData() == null)
            return;
        if (dto.dataResult.getResultDefinition() == null)
            return;
        List<List<Object>> dataResultData = dto.dataResult.getResultData();
        // The column definition drives both the header and every row; one ReportMienManagerFastRow
        // is built per result row, in server order.
        ReportMienManagerFastRow header = new ReportMienManagerFastRow(this,
                dto.dataResult.getResultDefinition());
        header.renderHeader();
        initHeaderTable(tbReportKPI, header);
        for (int i = 0; i < dataResultData.size(); i++) {
            List<Object> objData = dataResultData.get(i);
            ReportMienManagerFastRow row = new ReportMienManagerFastRow(this,
                    dto.dataResult.getResultDefinition());
            row.render(objData);
            tbReportKPI.addRow(row);
        }
    }

    /**
     * Chuyen sang man hinh bao cao chi tiet
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam ppr) {
        try {
            // Uses the same "params" key that onCreate reads, and asks SaleController to switch to
            // the staff month KPI screen.
            Bundle data = new Bundle();
            data.putSerializable("params", ppr);
            handleSwitchFragment(data,
                    ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS,
                    SaleController.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the progress dialog before the base class handles the error, so a failed model
        // event does not leave it open.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // The refresh is skipped while the fragment is not visible, so a hidden screen
                // makes no request.
                if (this.isVisible()) {
                    getReportKPI();
                }
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object modelData) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    public void getMienList() {
        // Each call starts a new task, without cancelling any earlier one.
        dsMienTask = new MienListTask(this);
        dsMienTask.execute();
    }

    /**
     * Fetches the regions for staffId. doInBackground returns true for a parsed response, even one
     * with no rows, and false on a non-200 status, a null parse or any exception.
     */
    public class MienListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The outer fragment, whose own parent is needed to build the spinner adapter.
         */
        private final ReportMienManagerFastView parent;

        MienListTask(ReportMienManagerFastView parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParam = new BasicHttpParams();
                // The socket read and the connect timeout both use Constants.TIMEOUT_TIME; a
                // timeout arrives as an exception, and the task then returns false.
                HttpConnectionParams.setSoTimeout(httpParam,
                    Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParam,
                    Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParam);
                HttpPost httpPost = new HttpPost(url);
                // The body names a server procedure in MESSAGE and passes staffId as the string p1
                // in PARAMS.
                String strJSON = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_LIST_MIEN\", "
                    + "\"PARAMS\": [{\"p1\":\""
                    + staffId
                    + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(
                    strJSON.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse res = httpclient.execute(httpPost);

                StringBuilder sb = new StringBuilder();

                if (res != null) {
                    // Any status other than 200 skips the body and falls through to return false.
                    if (res.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entityR = res.getEntity();
                        InputStream is = entityR.getContent();
                        // The lines are joined without separators, because nextLine drops the line
                        // break; the joined text is still JSON that Gson can parse.
                        Scanner scan = new Scanner(is);
                        while (scan.hasNext()) {
                            sb.append(scan.nextLine());
                        }
                        is.close();
                        scan.close();
                        String s = sb.toString();
                        MessageResult dataResult = new Gson().fromJson(s, MessageResult.class);
                        if (dataResult == null)
                            return false;
                        // The lists are cleared only after a successful parse, so a failed request
                        // keeps the previous entries.
                        listTenMien.clear();
                        listIdMien.clear();
                        List<DataResult> listBase = dataResult.getData();
                        if (listBase == null || listBase != null
                            && listBase.size() == 0)
                            return true;
                        // Only the first result set is used. In each row, column 0 is the id and
                        // column 2 the display name: a row [7, x, "A"] adds the name "A" with the
                        // id "7".
                        List<List<Object>> listObj = listBase.get(0)
                            .getResultData();
                        for (int i = 0; i < listObj.size(); i++) {
                            listTenMien.add(listObj.get(i).get(2).toString());
                            listIdMien.add(listObj.get(i).get(0).toString());
                        }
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
            if (success) {
                // toArray copies the names into this array, so the adapter holds a snapshot, not
                // the live list.
                String[] tenMien = new String[listTenMien.size()];
                spMien.setAdapter(null);
                SpinnerAdapter adapter = new SpinnerAdapter(parent.parent,
                    R.layout.simple_spinner_item,
                    listTenMien.toArray(tenMien));
                spMien.setAdapter(adapter);
                // The id at the spinner's current position decides whose sub-regions are loaded.
                int mienIndex = spMien.getSelectedItemPosition();
                // no region returned: nothing selected, no sub-region list to load
                if (mienIndex >= 0 && mienIndex < listIdMien.size()) {
                    getVungList(Long.parseLong(listIdMien.get(mienIndex)));
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Each call starts a new task without cancelling earlier ones, so when several run, whichever
     * finishes last fills the sub-region spinner.
     */
    public void getVungList(long mienShopIdv) {
        dsVungTask = new VungListTask(this, mienShopIdv);
        dsVungTask.execute();
    }

    /**
     * Sends the same request and does the same parsing as MienListTask, but for the sub-regions of
     * mienId, and it only fills the sub-region spinner; a selection there is what triggers the
     * report.
     */
    public class VungListTask extends AsyncTask<Void, Void, Boolean> {
        private final ReportMienManagerFastView parent;
        private long mienId;

        VungListTask(ReportMienManagerFastView parent, long mienId) {
            this.parent = parent;
            this.mienId = mienId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParam = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParam,
                    Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParam,
                    Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParam);
                HttpPost httpPost = new HttpPost(url);
                // mienId, captured in the constructor, goes in as p1, so a later region change
                // cannot alter this request.
                String strJSON = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_LIST_VUNG\", "
                    + "\"PARAMS\": [{\"p1\":\""
                    + mienId
                    + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(
                    strJSON.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse res = httpclient.execute(httpPost);

                StringBuilder sb = new StringBuilder();

                if (res != null) {
                    if (res.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entityR = res.getEntity();
                        InputStream is = entityR.getContent();
                        Scanner scan = new Scanner(is);
                        while (scan.hasNext()) {
                            sb.append(scan.nextLine());
                        }
                        is.close();
                        scan.close();
                        String s = sb.toString();
                        MessageResult dataResult = new Gson().fromJson(s, MessageResult.class);
                        if (dataResult == null)
                            return false;
                        listTenVung.clear();
                        listIdVung.clear();
                        List<DataResult> listBase = dataResult.getData();
                        if (listBase == null || listBase != null
                            && listBase.size() == 0)
                            return true;
                        List<List<Object>> listObj = listBase.get(0)
                            .getResultData();
                        for (int i = 0; i < listObj.size(); i++) {
                            // The first row is shown under the fixed label "Tất cả" but keeps its
                            // own id. For rows with ids 10, 11 and 12, the spinner shows that
                            // label, then the column-2 names of rows 11 and 12, and choosing the
                            // first entry sends 10 as vungShopId.
                            if (i == 0) {
                                listTenVung.add("Tất cả");
                                listIdVung.add(listObj.get(i).get(0).toString());
                            } else {
                                listTenVung.add(listObj.get(i).get(2).toString());
                                listIdVung.add(listObj.get(i).get(0).toString());
                            }
                        }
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
            if (success) {
                // The array is only sized from the sub-region list; the variable name is reused
                // from the region task.
                String[] tenMien = new String[listTenVung.size()];
                spVung.setAdapter(null);
                SpinnerAdapter adapter = new SpinnerAdapter(parent.parent,
                    R.layout.simple_spinner_item,
                    listTenVung.toArray(tenMien));
                spVung.setAdapter(adapter);

            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Listener cho date picker
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Runs when the shared date dialog confirms a date: it updates the fields, the label
            // and the dialog, then reformats dateData and reloads the report right away with the
            // current region and sub-region.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            // c.set keeps the current time of day, but only the dd/MM/yyyy part is used: day 5
            // with month index 0 formats as "05/01/" followed by the four-digit year.
            c.set(year, month, day);
            strDate = DateUtils.formatDate(c.getTime(),
                "dd/MM/yyyy");
            tvRptDate.setText(String.valueOf(month + 1) + "/"
                + String.valueOf(year) + " ");
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
            dateData = DateUtils.formatDate(c.getTime(),
                "dd/MM/yyyy");
            getReportKPI();
        }
    };

    /**
     * Fetches the report rows for one region, one sub-region and one dd/MM/yyyy date, stores them
     * in the fragment's dto, and renders them on the main thread.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {

        private final ReportMienManagerFastView parent;
        private final long mienShopId;
        private final long vungShopId;
        private final String date;

        ReportKPITask(ReportMienManagerFastView parent, long mienShopId, long vungShopId, String date) {
            this.mienShopId = mienShopId;
            this.vungShopId = vungShopId;
            this.date = date;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParam = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParam,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParam,
                        Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParam);
                HttpPost httpPost = new HttpPost(url);

                // p1 is always "0"; p2 to p4 carry the ids and the date captured in the
                // constructor.
                String strJSON = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_GDM\", "
                        + "\"PARAMS\": [{\"p1\": \"0\", \"p2\":\""
                        + mienShopId
                        + "\",\"p3\":\""
                        + vungShopId
                        + "\",\"p4\":\""
                        + date
                        + "\"}]}";

                HttpEntity entity = new ByteArrayEntity(
                        strJSON.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse res = httpclient.execute(httpPost);

                StringBuilder sb = new StringBuilder();

                if (res != null) {
                    if (res.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entityR = res.getEntity();
                        InputStream is = entityR.getContent();
                        Scanner scan = new Scanner(is);
                        while (scan.hasNext()) {
                            sb.append(scan.nextLine());
                        }
                        is.close();
                        scan.close();
                        String s = sb.toString();
                        MessageResult dataResult = new Gson().fromJson(s, MessageResult.class);
                        if (dataResult == null)
                            return false;
                        // dto is replaced before the data check, so an empty response still counts
                        // as success but leaves dto.dataResult null, and renderLayout then shows
                        // an empty table.
                        dto = new ReportDirectorManagerFastDTO();
                        List<DataResult> listBase = dataResult.getData();
                        if (listBase == null || listBase != null
                                && listBase.size() == 0)
                            return true;
                        // Only the first result set is kept; it carries both the column definition
                        // and the rows.
                        dto.dataResult = listBase.get(0);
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
            // The report is drawn only when the task reports success; the progress dialog is
            // closed either way.
            if (success) {
                // onPostExecute runs on the main thread, so the table views can be changed here.
                parent.renderLayout();
            }
            ((ReportMienManagerFastView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {

        }
    }

}
