/*
 * Shows a sell-in report table for one shop and one month, fetched from the server. onCreate reads
 * optional "params", and onCreateView calls initView. initView sets the report date, wires the
 * date picker and the shop spinner, then calls renderSpShop. renderSpShop loads the shop lists,
 * selects the first shop and calls getReportKPI. getReportKPI starts ReportKPITask, which posts
 * shopId and strDate, parses the reply with Gson and stores the first DataResult in the shared dto
 * field; on success renderLayout rebuilds the table from dto. Changing the date or the shop
 * updates shopId or strDate and calls getReportKPI again.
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
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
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

public class ReportTBHVSellInView extends BaseFragment
        implements AdapterView.OnItemSelectedListener, OnEventControlListener,
        VinamilkTableListener {
    /**
     * Calendar-style date of the report: month is zero-based, so the label shows month + 1, and
     * day is 1 unless a date was picked or passed in.
     */
    public int year, month, day;
    public String strDate;
    /**
     * Parameters passed in under the "params" argument; null when the fragment is opened without
     * them, which selects the default date in initView.
     */
    public ReportBaseRow.ReportBaseParam p;
    public TextView tvSoldDate;
    public TextView tvPlanDate;
    public TextView tvRptDate;
    public DMSTableView tbReportKPI;
    public TextView tvProgress;
    /**
     * Starts as the profile's managed shop, but renderSpShop replaces it with the first spinner
     * entry before any request is sent.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData()
            .getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData()
            .getInheritId();
    public ReportTableDTO dto;
    public String[] mArrShopName;
    public String[] mArrShopId;
    private Spinner spShop;
    /**
     * Position of the last handled spinner choice; -1 until renderSpShop sets it to 0.
     */
    public int indexSelected = -1;
    private ReportKPITask mAuthTask = null;
    /*listener for event DatePicker*/
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Only strDate, formatted dd/MM/yyyy, reaches the request as p2; the label shows
            // month/year only, so month index 2 is displayed as "3/<year> ".
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
            tvRptDate.setText((month + 1) + "/" + year + " ");
            // Keeps the activity's shared dialog on the chosen date so it reopens there.
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
            // Any date change reloads the report at once for the current shop.
            getReportKPI();
        }
    };

    /**
     * cach nhanh de khoi tao 1 doi tuong
     *
     * @param data
     * @return
     */
    public static ReportTBHVSellInView getInstance(Bundle data) {
        ReportTBHVSellInView f = new ReportTBHVSellInView();
        // Supply index input as an argument.
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);
        Bundle bunde = getArguments();
        // The cast runs only when the key is present, so p stays null for a bare instance.
        if (bunde != null && bunde.getSerializable("params") != null) {
            p = (ReportBaseRow.ReportBaseParam) bunde.getSerializable("params");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle aSavedState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.report_tbhv_sell_in, container, false);
        View rootView = super.onCreateView(inflater, v, aSavedState);
        parent.setTitleName("B\u00e1o c\u00e1o sell in");
        initView(rootView);
        return rootView;
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == spShop) {
            // Acts only on a real change; renderSpShop sets indexSelected to 0 before
            // setSelection(0), so the spinner's first callback for position 0 does not start a
            // second load.
            if (indexSelected != spShop.getSelectedItemPosition()) {
                indexSelected = spShop.getSelectedItemPosition();
                spShop.setSelection(indexSelected);
                // mArrShopId is indexed in step with mArrShopName, so the selected name's position
                // gives its id.
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                getReportKPI();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Ham khoi tao cac view
     *
     * @param: v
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
                    // open the date picker dialog
                    parent.showDialog(0);
                }
            });
            // Without params the report defaults to the first day of the current month, and day is
            // set to 1 to match strDate.
            if (p == null) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                c.set(Calendar.DAY_OF_MONTH, 1);
                strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
                day = 1;

            } else {
                year = p.year;
                month = p.month;
                day = p.day;
                strDate = p.strDate;
                // These values are overwritten by renderSpShop below, which sets shopId to the
                // first shop in the list and staffId to 0.
                shopId = p.shopId;
                staffId = p.staffId;
            }
            tvRptDate.setText((month + 1) + "/" + year + " ");
            if (parent.datePickerDialog != null)
                parent.datePickerDialog.updateDate(year, month, day);
            spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spShop, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
            PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
            renderSpShop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {

    }

    /**
     * Shows the loading dialog, which onPostExecute closes, then starts a new task with the
     * current shopId and staffId; strDate is read from the fragment while the task runs, and
     * mAuthTask keeps only the latest task.
     */
    public void getReportKPI() {
        try {
            parent.showLoadingDialog();
            Bundle b = new Bundle();
            b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile()
                    .getUserData().getInheritId()));
            b.putString("shopId", GlobalInfo.getInstance().getProfile()
                    .getUserData().getInheritShopId());

            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * render Spinner shop
     */
    public void renderSpShop() {
        try {
            // The name and id arrays are read from separate preferences and used as parallel
            // arrays.
            mArrShopName = GlobalInfo.getPreferencesListShopNameSellin(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopIdSellin(getActivity());

            SpinnerAdapter adapter = new SpinnerAdapter(parent,
                    R.layout.simple_spinner_item, mArrShopName);

            spShop.setAdapter(adapter);
            // indexSelected is set before the selection so onItemSelected sees no change for
            // position 0.
            indexSelected = 0;
            spShop.setSelection(0);
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            // staffId is reset to 0 whenever the shop list is rendered.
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
     * Fetches one report page off the UI thread; shopId and staffId are copied at construction, so
     * a later spinner change does not alter a request already running, and parent here is the
     * fragment, not the activity.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final ReportTBHVSellInView parent;

        ReportKPITask(ReportTBHVSellInView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String urlPath = ServerPath.API_URL;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the socket and connection timeouts
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httpPost = new HttpPost(urlPath);

                // The body is built by string concatenation with both values quoted: for shopId 12
                // it is {"MESSAGE":"DMS.PKG_SYNC_IOS4.RPT_SELLIN_ASM", "PARAMS":
                // [{"p1":"12","p2":"<strDate>"}]}.
                String params_send = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_SELLIN_ASM\", "
                        + "\"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + parent.strDate
                        + "\""

                        + "}]}";

                httpPost.setEntity(new ByteArrayEntity(params_send.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder s = new StringBuilder();
                // A null response or any status other than 200 skips parsing and ends in return
                // false.
                if (response != null
                        && response.getStatusLine().getStatusCode() == 200) {
                    InputStream instream = response.getEntity().getContent();
                    // wrap in a scanner
                    Scanner scanner = new Scanner(instream);
                    // Lines are joined without separators, which still leaves valid JSON.
                    while (scanner.hasNext()) {
                        s.append(scanner.nextLine());
                    }
                    instream.close();
                    scanner.close();
                    // get json object
                    Gson gson = new Gson();

                    MessageResult lst = gson.fromJson(s.toString(),
                            MessageResult.class);

                    // An unparsable or empty reply returns false, and the table keeps its old
                    // content.
                    if (lst == null)
                        return false;
                    // dto is replaced before the data check, so an empty data list returns true
                    // with dataResult null, and renderLayout then shows an empty table.
                    dto = new ReportTableDTO();
                    List<DataResult> a = lst.getData();
                    if (a == null || (a != null && a.size() == 0)) {
                        return true;
                    }
                    // Only the first DataResult is used; any further entries are ignored.
                    dto.dataResult = a.get(0);
                    return true;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on exceptions and non-200 replies.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On false the table is left unchanged; the progress dialog is closed either way.
            if (success) {
                // Runs on the UI thread, so the table can be rebuilt here.
                parent.renderLayout();
            }
            ((ReportTBHVSellInView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * render layout for table
     */
    public void renderLayout() {
        // Clearing first removes stale rows even when the new result has nothing to show.
        tbReportKPI.clearAllDataAndHeader();
        if (dto == null || (dto != null && dto.dataResult == null)) {
            return;
        } else if (dto.dataResult.getResultData() == null) {
            return;
        }
        // Column definitions are needed both for the header and for every row, so nothing is drawn
        // without them.
        if (dto.dataResult.getResultDefinition() == null) {
            return;
        }
        List<List<Object>> resultData = dto.dataResult.getResultData();
        // This row object serves only as the header and is built from the column definitions
        // alone.
        ReportTBHVSellInRow h = new ReportTBHVSellInRow(this, dto.dataResult.getResultDefinition());

        h.renderHeader();
        initHeaderTable(tbReportKPI, h);

        // Each inner list of resultData becomes one table row, rendered by its own row object.
        for (int i = 0; i < resultData.size(); i++) {
            List<Object> list = resultData.get(i);
            ReportTBHVSellInRow row = new ReportTBHVSellInRow(this, dto.dataResult.getResultDefinition());
            row.render(list);
            tbReportKPI.addRow(row);
        }
    }

    public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
        try {
            Bundle bunde = new Bundle();
            // Uses the same "params" key that onCreate reads.
            bunde.putSerializable("params", p);
            handleSwitchFragment(bunde, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS, SaleController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the loading dialog before the base error handling runs.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // Refreshes only while visible: renderSpShop reloads the shop lists, returns to
                // the first shop and fetches again.
                if (isVisible()) {
                    renderSpShop();
                }
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

}
