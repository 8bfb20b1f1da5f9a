/*
 * Fetches one report for a shop, a staff member and a date from the server and draws it as a
 * table, fetching again when the date changes or a refresh broadcast arrives. onCreate keeps the
 * optional "params" argument in p. initView uses p, or today's date if p is absent, to set year,
 * month, day, strDate, shopId and staffId. getReportKPI then starts ReportKPITask, which posts
 * those values as JSON and stores the first result set in the fragment's dto field. On success its
 * onPostExecute calls renderLayout, which rebuilds tbReportKPI from dto. The date listener and
 * receiveBroadcast reuse the same getReportKPI path, so every reload goes through the shared
 * fields.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Report fragment that loads one staff member's month report (the month of the picked date) from
 * the server and shows it in a table, reloading whenever a new date is picked.
 */
public class ReportStaffMhttMonthView extends BaseFragment implements OnEventControlListener,
        VinamilkTableListener {
    public TextView tvSoldDate, tvPlanDate, tvProgress;
    public ReportTableDTO dto;
    private DMSTableView tbReportKPI;
    /**
     * These defaults are read from GlobalInfo once, when the fragment object is created. If a
     * "params" argument was given, initView replaces them with p.shopId and p.staffId before the
     * first request.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData()
            .getInheritId();
    /**
     * Holds the most recently started task; each call to getReportKPI replaces it with a new one.
     */
    private ReportKPITask mAuthTask;
    public boolean isFirstLoad = false;
    public TextView tvRptDate;
    public String strDate;

    @Override
    public void handleVinamilkTableloadMore(View control, Object modelData) {
    }
    public ReportBaseRow.ReportBaseParam p;
    /**
     * Callers pass the report parameters under the "params" key; onCreate reads them back from
     * getArguments().
     */
    public static ReportStaffMhttMonthView getInstance(Bundle args) {
        ReportStaffMhttMonthView f = new ReportStaffMhttMonthView();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("params") != null) {
                // p stays null when the bundle is missing or has no "params" entry, and initView
                // then falls back to today's date and the profile's shop and staff.
                p = (ReportBaseRow.ReportBaseParam) bundle
                        .getSerializable("params");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_staff_mhtt_month, container, false);
        // The freshly inflated layout is passed as the container to the base class, and the view
        // it returns is the one initView searches for tbReport and tvRptDate.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        PriUtils.getInstance().genPriHashMapForForm(
                PriHashMap.PriForm.NVBH_BAOCAOKPI_MONTH);
        this.parent.setTitleName("Báo cáo");
        initView(v);
        // This must run after initView, because the task sends strDate, shopId and staffId, which
        // initView sets.
        getReportKPI();
        return v;
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
            Object modelData) {

    }

    public void initView(View v) {
        try {
            tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
            // Registers datePickerListener with the host activity before the click handler below
            // can open the picker, so the picked date arrives in onDateSet.
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    parent.showDialog(0);
                }
            });

            // With no params, the report opens on the current day. With params, all six values
            // come from p, including the shop and staff the request will use.
            if (p == null) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // strDate is what the server receives. It is zero-padded (e.g. "05/03/…"), unlike
                // the label text built below.
                strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            } else {
                year = p.year;
                month = p.month;
                day = p.day;
                strDate = p.strDate;
                shopId = p.shopId;
                staffId = p.staffId;
            }
            // Calendar months are zero-based, so month is shown as month + 1: day 5 with month
            // index 2 is displayed as "5/3/<year> ". The trailing space is part of the text.
            tvRptDate.setText(new StringBuilder().append(day).append("/")
                    .append(month + 1).append("/").append(year).append(" "));
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the loading dialog and starts a new task. The dialog is closed in the task's
     * onPostExecute, or by handleErrorModelViewEvent; an exception thrown here is only printed.
     */
    private void getReportKPI() {
        try {
            this.parent.showLoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("staffId", String
                    .valueOf(GlobalInfo.getInstance().getProfile()
                            .getUserData().getInheritId()));
            bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData()
                    .getInheritShopId());
            // The task copies shopId and staffId now, but reads parent.strDate only when
            // doInBackground runs.
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * As an inner class, the task writes the enclosing fragment's dto field directly, and its
     * parent field points to that same fragment.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final ReportStaffMhttMonthView parent;
        private final long shopId;
        private final long staffId;

        ReportKPITask(ReportStaffMhttMonthView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String wspath = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                HttpPost del = new HttpPost(wspath);
                // Builds the request body by string concatenation. For shopId 12 and staffId 34
                // the PARAMS entry is {"p1":"12","p2":"34","p3":strDate}, with every value sent as
                // a JSON string.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_staff_mhtt_month\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\","
                        + "\"p2\":\""
                        + staffId
                        + "\","
                        + "\"p3\":\""
                        + parent.strDate
                        + "\""
                        + "}]}";

                del.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse rp = client.execute(del);
                StringBuilder builder = new StringBuilder();

                if (rp != null) {
                    // Only an HTTP 200 response is read. Any other status, a null response, or any
                    // exception falls through to return false, so nothing is rendered.
                    if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = rp.getEntity().getContent();

                        Scanner scan = new Scanner(content);

                        // The response lines are joined without separators before Gson parses them
                        // as a single MessageResult.
                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        content.close();
                        scan.close();
                        Gson gson = new Gson();
                        MessageResult msg = gson.fromJson(builder.toString(),
                                MessageResult.class);
                        // A body that parses to null counts as failure. From here on dto is
                        // replaced, even when the data turns out to be empty.
                        if (msg == null) {
                            return false;
                        }
                        dto = new ReportTableDTO();
                        List<DataResult> ds = msg.getData();
                        // An empty or missing data list still returns true. dto then has no
                        // dataResult, so renderLayout clears the table and draws nothing, and the
                        // user sees an empty report rather than the old one.
                        if (ds == null || (ds != null && ds.size() == 0)) {
                            return true;
                        }
                        dto.dataResult = ds.get(0);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // On failure nothing is rendered, so the table keeps whatever it showed before; the
            // progress dialog is closed either way.
            if (success) {
                parent.renderLayout();
            }
            ((ReportStaffMhttMonthView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * year, month (zero-based) and day are shared by initView and onDateSet, and are pushed into
     * the host's datePickerDialog so it reopens on the same date.
     */
    int year, month, day;
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // c keeps the current time of day, but only the date part is formatted into strDate.
            strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            tvRptDate.setText(new StringBuilder().append(day).append("/")
                    .append(month + 1).append("/").append(year).append(" "));
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
            // Every picked date triggers a reload, even if it is the same date as before.
            getReportKPI();
        }
    };

    private void renderLayout() {
        // The table is cleared before the guards below run, so a response missing data or column
        // definitions leaves it empty instead of stale.
        tbReportKPI.clearAllDataAndHeader();
        if (dto == null) {
            return;
        }
        if (dto != null && dto.dataResult == null) {
            return;
        }
        if (dto.dataResult.getResultData() == null) {
            return;
        }
        if (dto.dataResult.getResultDefinition() == null) {
            return;
        }
        // Each inner list is one row of cell values, read against the same column definitions as
        // the header.
        List<List<Object>> data = dto.dataResult.getResultData();

        ReportStaffMhttMonthRow r = new ReportStaffMhttMonthRow(parent,
                dto.dataResult.getResultDefinition());
        r.renderHeader();
        // The header row is built from the column definitions before any data row is added.
        initHeaderTable(tbReportKPI, r);
        for (int i = 0, s = data.size(); i < s; i++) {
            List<Object> row = data.get(i);
            ReportStaffMhttMonthRow rt = new ReportStaffMhttMonthRow(parent,
                    dto.dataResult.getResultDefinition());
            rt.render(row);
            // Only the last data row is bolded: with 5 rows, the row at index 4.
            if (i == s - 1) {
                rt.showTextBold();
            }
            tbReportKPI.addRow(rt);
        }

    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // The loading dialog opened by getReportKPI is closed before the base class handles the
        // error.
        this.parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // A refresh broadcast reloads only while the fragment is visible; hidden instances
                // ignore it.
                if (isVisible()) {
                    getReportKPI();
                }
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }
}
