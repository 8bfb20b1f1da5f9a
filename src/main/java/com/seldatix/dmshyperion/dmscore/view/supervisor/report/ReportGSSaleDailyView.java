/*
 * Shows one day's sales report for the supervisor's shops in a table. When the view is built it
 * sets the report date from the passed parameters or from today, then starts two background
 * requests for the managed shop lists. When the plain shop list arrives it is stored in
 * preferences and fills the shop spinner, which selects the first shop and requests the report.
 * Choosing another shop, picking a date or a refresh broadcast also requests the report again.
 * ReportKPITask fills dto on its worker thread, and renderLayout rebuilds the table from it on the
 * UI thread. The fragment shares shopId, staffId, strDate and dto with its tasks.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/*
 * GS thuc hien ke hoach ban hang (ngay)
 */

public class ReportGSSaleDailyView extends BaseFragment implements OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener {
    public DMSTableView tbReportKPI;
    public TextView tvPlanDate;
    public TextView tvSoldDate;
    public TextView tvProgress;
    public Spinner spShop;
    public ArrayList<String> mListShopSellin;
    public ArrayList<String> mListShop;
    public String[] mArrShopName;
    public String[] mArrShopId;
    public ReportBaseRow.ReportBaseParam p;
    /**
     * Stays -1 until the spinner is filled, and afterwards holds the last handled position, so
     * onItemSelected only reacts to real changes.
     */
    public int indexSelected;
    /**
     * Starts as the profile's managed shop and is replaced by the params or by the spinner
     * selection; ReportKPITask copies it when the task is created.
     */
    public long shopId;
    /**
     * Starts as the profile's inherit id and becomes 0 as soon as a shop is picked from the
     * spinner.
     */
    public long staffId;
    private ShopListSellinTask mShopListSellinTask;
    private ShopListTask mShopListTask;
    private ReportKPITask mAuthTask;

    /**
     * Written by ReportKPITask.doInBackground and read by renderLayout in onPostExecute, so it
     * always holds the latest finished response.
     */
    public ReportTableDTO dto;

    public TextView tvRptDate;
    /**
     * Follows Calendar's zero-based month, so every place that displays it adds 1.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Text in dd/MM/yyyy form, sent as both the start and the end date of the request, so the
     * report covers a single day.
     */
    public String strDate;

    public ReportGSSaleDailyView() {
        // Reads the logged-in profile, so a profile with user data and a managed shop must already
        // be loaded when the fragment is created.
        shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
        staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        indexSelected = -1;
    }

    /**
     * Attaches the bundle as arguments; onCreate reads the optional "params" entry from it.
     */
    public static ReportGSSaleDailyView getInstance(Bundle params) {
        ReportGSSaleDailyView f = new ReportGSSaleDailyView();
        f.setArguments(params);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();

        if (b != null) {
            // p stays null when the entry is absent, and initView then falls back to today and the
            // profile ids.
            if (b.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam)b.getSerializable("params");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle aSavedState) {
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.report_gs_sale_daily, container, false);
        // The inflated layout is passed to BaseFragment, and the view it returns is the one that
        // gets wired up and returned.
        View view = super.onCreateView(inflater, layout, aSavedState);
        parent.setTitleName("Báo cáo");
        initView(view);
        return view;
    }

    /**
     * Sets up the table, the date label and the spinner, and then starts the shop list load that
     * eventually triggers the first report request; exceptions are only printed.
     */
    public void initView(View v) {
        try {
            this.tbReportKPI = (DMSTableView)v.findViewById(R.id.tbReport);
            this.tbReportKPI.setListener(this);
            this.tvRptDate = (TextView)v.findViewById(R.id.tvRptDate);
            // The date dialog belongs to the parent activity, so this fragment's listener must be
            // registered before the label's click opens dialog 0.
            parent.setDatePopupListener(datePickerListener);
            this.tvRptDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.showDialog(0);
                }
            });
            // Without params the report date is today. With params the date and both ids come from
            // the caller.
            if (this.p == null) {
                final Calendar c = Calendar.getInstance();
                this.year = c.get(Calendar.YEAR);
                this.month = c.get(Calendar.MONTH);
                this.day = c.get(Calendar.DAY_OF_MONTH);
                this.strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            } else {
                this.year = p.year;
                this.month = p.month;
                this.day = p.day;
                this.strDate = p.strDate;
                this.shopId = p.shopId;
                this.staffId = p.staffId;
            }

            // The date is shown without zero padding, so day 5 with month index 2 shows as "5/3/"
            // followed by the year.
            this.tvRptDate.setText(new StringBuilder().append(this.day).append("/")
                    .append(this.month + 1).append("/").append(this.year).append(" "));
            if (parent.datePickerDialog != null) {
                // Keeps the shared dialog on the same date as the label so that reopening it does
                // not show a stale date.
                parent.datePickerDialog.updateDate(this.year, this.month, this.day);
            }
            spShop = (Spinner)v.findViewById(R.id.spShop);
            PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
            // load ds shop cap duoi
            saveListShop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog first; ReportKPITask.onPostExecute closes it whether or not the
     * request succeeded.
     */
    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            // Each call creates a new task that carries the current shopId and staffId.
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute((Void)null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shop names and ids that ShopListTask has just saved in preferences. The two arrays
     * are matched by index, so position i in the spinner maps to mArrShopId[i].
     */
    public void renderSpShop() {
        try {
            mArrShopName = GlobalInfo.getPreferencesListShopName(this.getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(this.getActivity());
            SpinnerAdapter adapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, mArrShopName);
            spShop.setAdapter(adapter);
            // indexSelected is set before setSelection, so the spinner's callback for position 0
            // matches it and does not start a second request.
            indexSelected = 0;
            spShop.setSelection(indexSelected);
            // chinh lai shopId
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            staffId = 0;
            getReportKPI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            if (arg0 == spShop) {
                if (indexSelected != spShop.getSelectedItemPosition()) {
                    indexSelected = spShop.getSelectedItemPosition();
                    // chinh lai shopId
                    shopId = Long.parseLong(mArrShopId[indexSelected]);
                    staffId = 0;
                    getReportKPI();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * render layout for view and adapter
     */
    public void renderLayout() {
        // The table is cleared first, so an empty or failed response leaves an empty table instead
        // of stale rows.
        tbReportKPI.clearAllDataAndHeader();
        // Equivalent to dto and dto.dataResult both being non-null.
        if (dto != null && !(dto != null && dto.dataResult == null)) {
            // Returns with only the cleared table when either the rows or the column definitions
            // are missing.
            if (dto.dataResult.getResultData() == null) {
                return;
            }
            if (dto.dataResult.getResultDefinition() == null) {
                return;
            }

            List<List<Object>> result = dto.dataResult.getResultData();
            // The header and every data row are built from the same column definitions, so their
            // column counts match.
            ReportBaseRow th = new ReportGSSaleDailyRow(this, dto.dataResult.getResultDefinition());
            th.renderHeader();
            this.initHeaderTable(tbReportKPI, th);
            for (int i = 0; i < result.size(); i++) {
                List<Object> r = result.get(i);
                // Each result row gets its own row object, filled from the raw values of that row.
                ReportBaseRow row = new ReportGSSaleDailyRow(this, dto.dataResult.getResultDefinition());
                row.render(r);
                tbReportKPI.addRow(row);
            }
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the progress dialog before the base class handles the error.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        // A refresh reloads the report only while the fragment is visible; other actions go to the
        // base class.
        if (action == ActionEventConstant.NOTIFY_REFRESH_VIEW) {
            if (this.isVisible()) {
                getReportKPI();
            }
        } else {
            super.receiveBroadcast(action, extras);
        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    /**
     * luu danh sach shop vao sharedpreferences
     */
    public void saveListShop() {
        // Both shop lists are requested with the profile's managed shop and inherit id, not with
        // the shopId and staffId fields, which params may have changed. The two tasks run
        // independently and only ShopListTask drives the spinner.
        try {
            mShopListTask = new ShopListTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListTask.execute((Void)null);
            mShopListSellinTask = new ShopListSellinTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListSellinTask.execute((Void)null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read shop list (id;code;name) from message
     * 
     * @param result
     * @return: ArrayList<String>
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult result) {
        // Reads only the first DataResult. Each row becomes "id;code;name", and an empty code is
        // replaced with "TC", so id 12 with an empty code and name A gives "12;TC;A". An exception
        // returns the rows gathered so far.
        ArrayList<String> mList = new ArrayList<String>();

        try {
            ArrayList<String> shopsIdList = new ArrayList<String>();
            List<DataResult> dataResults = result.getData();
            // Equivalent to dataResults being non-null and non-empty; the same pattern repeats for
            // resultData.
            if (dataResults != null && !(dataResults != null && dataResults.size() == 0)) {
                DataResult d1 = dataResults.get(0);
                List<List<Object>> resultData = d1.getResultData();
                if (resultData != null && !(resultData != null && resultData.size() == 0)) {
                    for (int i = 0; i < resultData.size(); i++) {
                        // lay ra data
                        String id = d1.getValByColName(i, "SHOP_ID");
                        String code = d1.getValByColName(i, "SHOP_CODE");
                        String name = d1.getValByColName(i, "SHOP_NAME");
                        if (code.equals("")) {
                            mList.add(id + ";" + "TC" + ";" + name);
                        } else {
                            mList.add(id + ";" + code + ";" + name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    public void gotoDetailReport(ReportBaseRow.ReportBaseParam param) {

    }

    /**
     * Posts the daily sale report request. shopId and staffId are fixed when the task is built,
     * but strDate is read from the fragment when the task runs, so a date picked in between is
     * used.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ReportGSSaleDailyView parent;

        ReportKPITask(ReportGSSaleDailyView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                // Create an new HttpClient and Post Header
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The JSON is built by concatenation: p1 is the shop, p2 the staff, and p3 and p4
                // both carry strDate.
                final String jsonRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS3.rpt_daily_sale_report\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + parent.strDate
                        + "\",\"p4\":\"" + parent.strDate + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(jsonRequest.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder total = new StringBuilder();
                if (httpResponse != null) {
                    // Only a 200 response is read; any other status falls through and returns
                    // false.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream in = httpResponse.getEntity().getContent();
                        final Scanner s = new Scanner(in);
                        // Lines are joined without separators, which is enough for the JSON body
                        // that Gson parses next.
                        while (s.hasNext()) {
                            total.append(s.nextLine());
                        }
                        in.close();
                        s.close();
                        Gson g = new Gson();
                        MessageResult result = g.fromJson(total.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        } else {
                            // dto is replaced even when the response has no data results, leaving
                            // dataResult null, so renderLayout only clears the table.
                            dto = new ReportTableDTO();
                            List<DataResult> dataResults = result.getData();
                            if (dataResults != null && !(dataResults != null && dataResults.size() == 0)) {
                                dto.dataResult = dataResults.get(0);
                            }
                            return true;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a null response, on a non-200 status or after an exception; the table is
            // then left as it was.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The table is rebuilt only on success, but the loading dialog is closed in every
            // case.
            if (success) {
                parent.renderLayout();
            }
            ((ReportGSSaleDailyView)parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Requests the sell-in shop list using only staffId and saves the parsed list to preferences;
     * it does not touch the spinner.
     */
    public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ReportGSSaleDailyView parent;

        ShopListSellinTask(ReportGSSaleDailyView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                // Create an new HttpClient and Post Header
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The message takes one parameter, p1, the staff id.
                final String jsonRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(jsonRequest.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder total = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream in = httpResponse.getEntity().getContent();
                        final Scanner s = new Scanner(in);
                        while (s.hasNext()) {
                            total.append(s.nextLine());
                        }
                        in.close();
                        s.close();
                        Gson g = new Gson();
                        MessageResult result = g.fromJson(total.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        } else {
                            // Set on the worker thread and read in onPostExecute after the task
                            // finishes.
                            mListShopSellin = parseShopListFromMessage(result);
                            return true;
                        }

                    }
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
                    GlobalInfo.setPreferencesListShopSellin(parent.getActivity(), mListShopSellin);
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
     * Requests the manager's shop list. On success the list is saved and the spinner is filled,
     * which also starts the first report request.
     */
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ReportGSSaleDailyView parent;

        ShopListTask(ReportGSSaleDailyView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                // Create an new HttpClient and Post Header
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Same request shape as the sell-in task, but it calls the plain shop list
                // message.
                final String jsonRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(jsonRequest.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder total = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream in = httpResponse.getEntity().getContent();
                        final Scanner s = new Scanner(in);
                        while (s.hasNext()) {
                            total.append(s.nextLine());
                        }
                        in.close();
                        s.close();
                        Gson g = new Gson();
                        MessageResult result = g.fromJson(total.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        } else {
                            mListShop = parseShopListFromMessage(result);
                            return true;
                        }
                    }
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
                    // The preferences must be written before renderSpShop, because it reads the
                    // names and ids back from them.
                    GlobalInfo.setPreferencesListShop(parent.getActivity(), mListShop);
                    parent.renderSpShop();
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
     * Stores the picked date and formats it into strDate, updates the label and the shared dialog,
     * then reloads the report for that day.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            ReportGSSaleDailyView.this.year = selectedYear;
            ReportGSSaleDailyView.this.month = selectedMonth;
            ReportGSSaleDailyView.this.day = selectedDay;

            Calendar c = Calendar.getInstance();
            // Only the date fields are set and the current time of day is kept; only the date part
            // is formatted.
            c.set(year, month, day);

            ReportGSSaleDailyView.this.strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            // set selected date into textview
            tvRptDate.setText(new StringBuilder().append(day).append("/").append(month + 1)
                    .append("/").append(year).append(" "));

            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }

            getReportKPI();
        }
    };
}
