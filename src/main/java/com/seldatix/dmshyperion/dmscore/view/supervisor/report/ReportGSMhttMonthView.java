/*
 * Shows a monthly report table for one shop and staff member and lets the user change the period
 * with a date dialog. On view creation, initView sets year, month, day and strDate from the passed
 * parameters, or from the first day of the current month, and getReportKPI starts ReportKPITask.
 * That task posts a JSON message with shopId, staffId and strDate to the API server and stores the
 * first returned data result in the shared dto field. On success, renderLayout rebuilds the table
 * from dto. A chosen date or a refresh broadcast while visible repeats the load with the current
 * period.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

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
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportGSMhttMonthView extends BaseFragment implements OnEventControlListener, VinamilkTableListener {
    public TextView tvRptDate;
    public ReportTableDTO dto;
    private ReportKPITask mAuthTask;
    public DMSTableView tbReportKPI;

    public TextView tvSoldDate;
    public TextView tvPlanDate;
    public TextView tvProgress;
    public ReportBaseRow.ReportBaseParam p;
    /**
     * month is zero-based as in Calendar, so the label adds one: month 2 shows as "3/" followed by
     * the year.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Formatted as dd/MM/yyyy and sent to the server as p3; the task reads it from the fragment
     * when it runs, not when it is created.
     */
    public String strDate;
    /**
     * These defaults come from the global profile when the fragment is constructed; initView
     * replaces them when parameters were passed in.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    /**
     * The bundle is passed through unchanged; onCreate looks for a serializable ReportBaseParam
     * under the key "params".
     */
    public static ReportGSMhttMonthView getInstance(Bundle arg) {
        ReportGSMhttMonthView f = new ReportGSMhttMonthView();
        f.setArguments(arg);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Without "params", p stays null and initView falls back to the current month.
        if (arg != null && arg.getSerializable("params") != null) {
            p = (ReportBaseRow.ReportBaseParam) arg.getSerializable("params");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_gs_mhtt_month, container, false);
        // The inflated layout goes through the base class, and its returned view is the one
        // searched for controls; parent is used only after this call.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("B\u00e1o c\u00e1o");

        initView(view);
        // Loading must follow initView, because the request needs the strDate that initView sets.
        getReportKPI();
        return view;
    }

    /**
     * Khoi tao view
     */
    public void initView(View view) {
        try {
            tbReportKPI = (DMSTableView) view.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);
            tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);

            // Dates chosen in the parent's dialog come back through datePickerListener, which
            // updates the period and reloads.
            parent.setDatePopupListener(datePickerListener);

            tvRptDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.showDialog(0);
                }
            });

            if (p == null) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                // Only the day of the month is changed, so the default strDate is the first of the
                // current month, and day is set to match.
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
            // The label shows only month/year, even when a specific day was chosen.
            tvRptDate.setText((month + 1) + "/" + year + " ");
            // Keeps the parent's date dialog opening on the period currently shown.
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
            bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
            // The task receives the fragment's current shopId and staffId, which come either from
            // the profile or from the passed parameters.
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tai du lieu bao cao tu server
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        /**
         * This parent is the fragment itself and hides BaseFragment's parent field; onPostExecute
         * reaches that one through it.
         */
        private final ReportGSMhttMonthView parent;

        ReportKPITask(ReportGSMhttMonthView _parent, long _shopId, long _staffId) {
            shopId = _shopId;
            staffId = _staffId;
            parent = _parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // The read timeout and the connect timeout both use the same constant.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(url);

                // Every value is put in quotes, so shopId 12 and staffId 34 give
                // "p1":"12","p2":"34", followed by p3 with the dd/MM/yyyy date.
                String sdata = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_gs_mhtt_month\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + parent.strDate + "\"}]}";
                httppost.setEntity(new ByteArrayEntity(sdata.getBytes("UTF-8")));

                HttpResponse response = httpclient.execute(httppost);
                StringBuilder result = new StringBuilder();
                if (response != null) {
                    // A null response or any status other than 200 falls through to the final
                    // return false.
                    if (response.getStatusLine().getStatusCode() == 200) {

                        InputStream is = response.getEntity().getContent();
                        Scanner scanner = new Scanner(is);

                        while (scanner.hasNext()) {
                            // Lines are joined without separators, which leaves a single-line JSON
                            // document intact.
                            result.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();

                        MessageResult rs = (new Gson()).fromJson(result.toString(), MessageResult.class);

                        if (rs == null) {
                            return false;
                        }
                        // dto is replaced before the rows are checked, so an empty data list still
                        // succeeds and renderLayout shows an empty table. dto is written on the
                        // background thread and read later on the UI thread in onPostExecute.
                        dto = new ReportTableDTO();
                        List<DataResult> dataRows = rs.getData();
                        if (dataRows == null || (dataRows != null && dataRows.size() == 0)) {
                            return true;
                        }
                        // Only the first data result is used; any further results are ignored.
                        dto.dataResult = dataRows.get(0);
                        return true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The table is redrawn only on success; the progress dialog is closed either way.
            if (success) {
                // On failure, renderLayout is not called and the table keeps its previous
                // contents.
                parent.renderLayout();
            }
            ((ReportGSMhttMonthView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Thuc hien su kien event chon ngay
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The full chosen date is kept, so strDate uses the selected day, not the first of the
            // month as the default does.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            Calendar c = Calendar.getInstance();
            // Only year, month and day are set; the time of day stays at the current time, which
            // the dd/MM/yyyy format drops.
            c.set(year, month, day);
            strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            tvRptDate.setText((month + 1) + "/" + year + " ");
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
            // Each date selection starts a new request for the new strDate.
            getReportKPI();
        }
    };

    public void renderLayout() {
        // The table is cleared first, so a missing dto, result, data list or column definition
        // leaves the table empty.
        tbReportKPI.clearAllDataAndHeader();
        if (dto == null || (dto != null && dto.dataResult == null)) {
            return;
        }
        if (dto.dataResult.getResultData() == null) {
            return;
        }
        if (dto.dataResult.getResultDefinition() == null) {
            return;
        }
        List<List<Object>> listData = dto.dataResult.getResultData();
        // One row object built from the column definitions supplies the table header; each data
        // row then gets its own row object.
        ReportGSMhttMonthRow row = new ReportGSMhttMonthRow(this, dto.dataResult.getResultDefinition());
        row.renderHeader();
        initHeaderTable(tbReportKPI, row);
        for (int i = 0; i < listData.size(); i++) {
            List<Object> item = listData.get(i);
            ReportGSMhttMonthRow row1 = new ReportGSMhttMonthRow(this, dto.dataResult.getResultDefinition());
            row1.render(item);
            // With three data rows, rows 0 and 1 get setTextBlue and setOnclickEvent on columns 0
            // and 1, and row 2, the last, gets showTextBold instead.
            if (i == listData.size() - 1) {
                row1.showTextBold();
            }
            if (i < listData.size() - 1) {
                row1.setTextBlue(0);
                row1.setTextBlue(1);
                row1.setOnclickEvent(0);
                row1.setOnclickEvent(1);
            }
            tbReportKPI.addRow(row1);
        }
    }


    /**
     * Xu ly su kien phat sinh tu model
     *
     * @param modelEvent
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }


    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object modelData) {

    }

    /**
     * goi toi form chi tiet
     *
     * @param _p
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam _p) {
        try {
            Bundle args = new Bundle();
            args.putSerializable("params", _p);
            handleSwitchFragment(args, ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_MONTH_QUICK_ACCESS,
                    SaleController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the progress dialog before the base class handles the error.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Broadcast receiver
     *
     * @param action
     * @param userData
     * @see BaseFragment#receiveBroadcast(int, Bundle)
     */
    @Override
    protected void receiveBroadcast(int action, Bundle userData) {

        // NOTIFY_REFRESH_VIEW reloads only while the fragment is visible; every other action goes
        // to the base class.
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW: {

                if (isVisible()) {
                    getReportKPI();
                }

                break;
            }
            default:
                super.receiveBroadcast(action, userData);
                break;
        }
    }

}
