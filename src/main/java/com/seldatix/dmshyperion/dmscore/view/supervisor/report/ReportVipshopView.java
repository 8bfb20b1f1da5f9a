/*
 * Keyshop report screen that fetches its table with one HTTP POST and draws it into a
 * DMSTableView. onCreateView picks today's date and calls getReport, which shows a loading dialog
 * and starts ReportVipshopTask with the current shop id, staff id and strDate. The task posts a
 * JSON message on a background thread, parses the reply with Gson and stores the first result set
 * in dto. onPostExecute then closes the dialog and, on success, calls renderLayout. Choosing
 * another date in the date popup runs setDate and getReport again.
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
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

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

/**
 * Keyshop (VIP shop) report of the logged-in staff: the keyshop customers of its shop with their
 * sales of the chosen month against the level's target.
 */
public class ReportVipshopView extends BaseFragment implements VinamilkTableListener {
    public DMSTableView tbReport;
    public TextView tvRptDate;
    public ReportTableDTO dto;
    public int year, month, day;
    public String strDate;
    /**
     * Read once from the logged-in profile when the fragment object is built; nothing in this
     * class changes shopId or staffId later.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // setDate must run first because getReport sends strDate.
            setDate(selectedYear, selectedMonth, selectedDay);
            getReport();
        }
    };

    public static ReportVipshopView getInstance(Bundle data) {
        ReportVipshopView f = new ReportVipshopView();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_vipshop, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Báo cáo keyshop");
        tbReport = (DMSTableView) view.findViewById(R.id.tbReport);
        tbReport.setListener(this);
        tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
        // The date dialog belongs to the fragment's parent; registering this listener routes the
        // chosen date back to this screen.
        parent.setDatePopupListener(datePickerListener);
        tvRptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.showDialog(0);
            }
        });
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based and setDate keeps it that way. This call must come before
        // getReport so that strDate is set.
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        getReport();
        return view;
    }

    private void setDate(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
        // The label shows only the month and year, while strDate still carries the full day. For
        // example, month index 0 shows as "1/" followed by the year.
        tvRptDate.setText((month + 1) + "/" + year + " ");
        // Keeps an already created date dialog on the same date, so reopening it starts from the
        // current choice.
        if (parent.datePickerDialog != null) {
            parent.datePickerDialog.updateDate(year, month, day);
        }
    }

    public void getReport() {
        parent.showLoadingDialog();
        // Each call starts a new task with the values of this moment, so a later date change does
        // not alter a request already running.
        new ReportVipshopTask(this, shopId, staffId, strDate).execute();
    }

    public void renderLayout() {
        // The table is cleared before the checks, so a reply without data or column definitions
        // leaves it empty rather than showing the old report.
        tbReport.clearAllDataAndHeader();
        if (dto == null || dto.dataResult == null || dto.dataResult.getResultData() == null
                || dto.dataResult.getResultDefinition() == null) {
            return;
        }
        // The header and every row are built from the same column definitions, so their columns
        // line up.
        ReportVipshopRow header = new ReportVipshopRow(this, dto.dataResult.getResultDefinition());
        header.renderHeader();
        initHeaderTable(tbReport, header);
        for (List<Object> item : dto.dataResult.getResultData()) {
            ReportVipshopRow row = new ReportVipshopRow(this, dto.dataResult.getResultDefinition());
            row.render(item);
            tbReport.addRow(row);
        }
    }

    /**
     * Required by VinamilkTableListener; this screen reacts to neither paging nor row events.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
    }

    /**
     * Lấy báo cáo keyshop của nhân viên trong tháng đã chọn
     */
    public class ReportVipshopTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot of the request values taken when the task was created.
         */
        private final ReportVipshopView parent;
        private final long shopId;
        private final long staffId;
        private final String date;

        ReportVipshopTask(ReportVipshopView parent, long shopId, long staffId, String date) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
            this.date = date;
        }

        /**
         * Runs off the UI thread. It returns true only when the server answers with status 200 and
         * the body parses to a non-null MessageResult; any other status or any exception gives
         * false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both the socket read and the connection attempt are bounded by
                // Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                // The body names the server procedure in MESSAGE and passes the shop id, staff id
                // and dd/MM/yyyy date as p1 to p3, with p4 and p5 fixed at "0". Every value is
                // sent as a JSON string.
                String js = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_staff_keyshop\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + date + "\",\"p4\":\"0\",\"p5\":\"0\"}]}";
                post.setEntity(new ByteArrayEntity(js.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner s = new Scanner(is);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator, which JSON tolerates because its line
                    // breaks are only whitespace.
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    is.close();
                    s.close();
                    MessageResult result = new Gson().fromJson(builder.toString(), MessageResult.class);
                    if (result == null) {
                        return false;
                    }
                    // Writes the enclosing fragment's dto from the background thread. renderLayout
                    // reads it only after onPostExecute, back on the UI thread.
                    dto = new ReportTableDTO();
                    List<DataResult> lstData = result.getData();
                    // Only the first result set is kept; when there are none, dataResult is not
                    // assigned here.
                    if (lstData != null && lstData.size() > 0) {
                        dto.dataResult = lstData.get(0);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // parent is the fragment, and parent.parent is the fragment's own parent. The dialog
            // closes on failure too, and a failed request leaves the table as it was.
            parent.parent.closeProgressDialog();
            if (success) {
                parent.renderLayout();
            }
        }
    }
}
