/*
 * Shows a day's route report as a table for one shop and staff on a chosen date. initView sets the
 * date from the passed params or from today, then saveListShop starts two background shop-list
 * requests. When the managed-shop list returns, it is saved to preferences, and renderSpShop fills
 * the spinner from them, selects the first shop and calls getReportKPI. getReportKPI shows a
 * loading dialog and runs ReportKPITask, which posts shopId, staffId and strDate, parses the reply
 * into dto and, on success, calls renderLayout to rebuild the table. Date picks, spinner changes
 * and refresh broadcasts all call getReportKPI again.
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
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportGSRouteDayView extends BaseFragment implements
        OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener {
    /**
     * Starts as the profile's managed shop; initView replaces it from params, and renderSpShop or
     * a spinner pick replaces it with the selected shop id.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Starts as the profile's inherit id; a spinner pick resets it to 0, which the request then
     * sends as p2.
     */
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    /**
     * year, month and day follow Calendar, so month is zero-based and every displayed date adds 1
     * to it.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Date as dd/MM/yyyy; ReportKPITask reads it when the request is built and sends it as p3.
     */
    public String strDate;
    /**
     * Starting at -1 means the first value renderSpShop stores (0) differs, and storing 0 before
     * setSelection(0) makes the following onItemSelected call see no change, so only one report
     * request goes out.
     */
    public int indexSelected = -1;

    // list shop ma staff/gs/nvbh quan ly
    public ArrayList<String> mListShop;
    // list shop ma gs/asm selling
    public ArrayList<String> mListShopSellin;

    /**
     * Parallel arrays read from preferences: spinner position i shows mArrShopName[i] and selects
     * mArrShopId[i].
     */
    public String[] mArrShopId;
    public String[] mArrShopName;

    public TextView tvRptDate;

    /**
     * Written by ReportKPITask in the background and read by renderLayout afterwards; a new object
     * replaces it on every successful request.
     */
    public ReportTableDTO dto;

    public Spinner spShop;

    /**
     * Taken from the "params" argument in onCreate; when present, initView uses its date, shop and
     * staff instead of today and the profile.
     */
    public ReportBaseRow.ReportBaseParam p;
    public DMSTableView tbReportKPI;

    private ReportKPITask mAuthTask = null;
    private ShopListTask mShopListTask = null;
    private ShopListSellinTask mShopListSellinTask = null;

    /**
     * Stores the bundle as arguments; onCreate later reads its "params" entry, the same key
     * gotoDetailReport writes.
     */
    public static ReportGSRouteDayView getInstance(Bundle data) {
        ReportGSRouteDayView f = new ReportGSRouteDayView();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null && b.getSerializable("params") != null) {
            p = (ReportBaseRow.ReportBaseParam) b.getSerializable("params");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_gs_route_day, container, false);
        // initView works on the view returned by the base class, not on the raw inflated layout.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // thiet lap ten man hinh
        parent.setTitleName("Báo cáo");

        initView(view);
        return view;
    }

    public TextView tvPlanDate;
    public TextView tvSoldDate;
    public TextView tvProgress;

    /**
     * Order matters: the date and spinner are set up before saveListShop, because the shop-list
     * task later calls renderSpShop, which needs spShop to exist.
     */
    public void initView(View view) {
        try {
            tbReportKPI   = (DMSTableView) view.findViewById(R.id.tbReport);
            tbReportKPI.setListener(this);

            tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
            // The dialog opened by showDialog(0) reports the chosen date through
            // datePickerListener below.
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parent.showDialog(0);
                }
            });

            if (p == null) {
                // set default date is now
                Calendar cal = Calendar.getInstance();
                year  = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day   = cal.get(Calendar.DATE);
                strDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
            } else {
                year  = p.year;
                month = p.month;
                day   = p.day;
                strDate = p.strDate;

                shopId  = p.shopId;
                staffId = p.staffId;
            }

            // Built from the numeric fields rather than strDate; for day 5 and month 2 the text
            // begins "5/3/".
            tvRptDate.setText(new StringBuilder().append(day).append("/").append(month + 1)
                    .append("/").append(year).append(" "));
            // Keeps the shared picker dialog opening on the date shown here.
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }

            spShop = (Spinner) view.findViewById(R.id.spShop);
            PriUtils.getInstance().setOnItemSelectedListener(spShop, this);

            // No report is requested here; the first request comes from renderSpShop once the shop
            // list arrives.
            saveListShop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the picked date, reformats strDate, updates the label and dialog, and then requests
     * the report for the new date.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;
            Calendar cal = Calendar.getInstance();
            // cal keeps the current time of day, but only the date part reaches strDate through
            // the format.
            cal.set(year, month, day);
            strDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");

            tvRptDate.setText(new StringBuilder().append(day).append("/").append(month + 1)
                    .append("/").append(year).append(" "));
            // set datetime for dialog date picker
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }

            getReportKPI();
        }
    };

    /**
     * Reads names and ids back from preferences, selects position 0 and requests the report; an
     * empty or non-numeric id list throws here, is printed, and no report is requested.
     */
    public void renderSpShop() {
        try {
            mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());

            SpinnerAdapter sdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
            spShop.setAdapter(sdapter);

            // Set before setSelection so onItemSelected sees the same index and skips a duplicate
            // request.
            indexSelected = 0;
            spShop.setSelection(0);
            shopId = Long.parseLong(mArrShopId[indexSelected]);

            getReportKPI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            // Acts only for this spinner and only when the position actually changed, so
            // reselecting the current shop sends nothing.
            if (arg0 == spShop && indexSelected != spShop.getSelectedItemPosition()) {
                indexSelected = spShop.getSelectedItemPosition();
                shopId = Long.parseLong(mArrShopId[indexSelected]);
                staffId = 0;

                getReportKPI();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Each call builds a new ReportKPITask from the current shopId and staffId; strDate is read
     * later, when the task runs.
     */
    public void getReportKPI() {
        try {
            // The task closes the progress dialog when its request ends, failed or not.
            parent.showLoadingDialog();

            Bundle b = new Bundle();
            b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
            b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
            mAuthTask = new ReportKPITask(this, shopId, staffId);
            mAuthTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }

    /**
     * Render layout for view
     */
    public void renderLayout() {
        // Clearing first means a null dto, missing data or a missing column definition all leave
        // an empty table.
        tbReportKPI.clearAllDataAndHeader();

        if (dto == null || (dto != null && dto.dataResult == null)) {

        } else {
            if (dto.dataResult.getResultData() == null) {
                return;
            }
            if (dto.dataResult.getResultDefinition() == null) {
                return;
            }
            // Each inner list is one row of values, in the order given by the result definition.
            List<List<Object>> datas = dto.dataResult.getResultData();
            // add header
            ReportGSRouteDayRow rowHeader = new ReportGSRouteDayRow(this, dto.dataResult.getResultDefinition());
            rowHeader.renderHeader();
            initHeaderTable(tbReportKPI, rowHeader);

            // The last row is bolded, and every earlier row gets columns 0 and 1 in blue and
            // clickable; with 4 rows, rows 0–2 are clickable and row 3 is only bold.
            for (int i = 0; i < datas.size(); i++) {
                List<Object> row = datas.get(i);
                ReportGSRouteDayRow vinamilkRow = new ReportGSRouteDayRow(this,
                        dto.dataResult.getResultDefinition());
                vinamilkRow.render(row);

                // showTextBold
                if (i== datas.size()-1) {
                    vinamilkRow.showTextBold();
                }

                if (i < datas.size()-1) {
                    vinamilkRow.setTextBlue(0);
                    vinamilkRow.setTextBlue(1);
                    vinamilkRow.setOnclickEvent(0);
                    vinamilkRow.setOnclickEvent(1);
                }

                tbReportKPI.addRow(vinamilkRow);
            }
        }
    }

    /**
     * Puts p under "params", the key onCreate reads, and switches the fragment through the
     * supervisor controller.
     */
    public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
        try {
            Bundle b = new Bundle();
            b.putSerializable("params", p);
            handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_ROUTE_VIEW, SupervisorController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the dialog that getReportKPI opened before the base class handles the error.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {

        switch (action) {
            // Reloads only while the fragment is visible, so hidden instances send no requests.
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (isVisible()) {
                    getReportKPI();
                }
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    /**
     * Async task to get the route day report
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shop and staff are fixed when the task is created; the date comes from parent.strDate
         * when the background work runs.
         */
        private final long shopId;
        private final long staffId;
        /**
         * This field hides the outer fragment's parent, so parent.parent reaches the host that
         * owns the dialogs.
         */
        private final ReportGSRouteDayView parent;

        ReportKPITask(ReportGSRouteDayView parent, long shopId, long staffId) {
            this.shopId  = shopId;
            this.staffId = staffId;
            this.parent  = parent;
        }

        /**
         * Returns true only when a 200 reply parses to a non-null MessageResult, even if that
         * reply carries no data.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String api = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // The same Constants.TIMEOUT_TIME limit applies to connecting and to waiting for
                // data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(api);

                // All three values are sent as JSON strings; shopId 12, staffId 0 and date 05/03/…
                // give "p1":"12","p2":"0","p3":"05/03/…".
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_gs_route_day\"," +
                        " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + parent.strDate + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strBuilder = new StringBuilder();
                // A null response, a status other than 200, or a thrown exception all give false.
                // onPostExecute then renders nothing and only closes the progress dialog.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entityResponse = response.getEntity();
                    InputStream stream = entityResponse.getContent();
                    // Lines are joined without separators, so any line breaks in the reply are
                    // dropped before Gson parses it.
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext()) {
                        String s = sc.nextLine();
                        strBuilder.append(s);
                    }

                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(strBuilder.toString(), MessageResult.class);
                    if (msg == null) {
                        return false;
                    }
                    // Only the first DataResult is kept; an empty list leaves dataResult null, and
                    // renderLayout then shows an empty table.
                    dto = new ReportTableDTO();
                    List<DataResult> arrDataResult = msg.getData();
                    if (arrDataResult != null && (arrDataResult != null && arrDataResult.size() != 0)) {
                        dto.dataResult = arrDataResult.get(0);
                    }
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A failed request leaves the existing table untouched; the dialog is closed in both
            // cases.
            if (success) {
                parent.renderLayout();
            }
            parent.parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {
        }

    }


    /**
     * save list shop
     */
    public void saveListShop() {
        // Both tasks use the profile's shop and inherit id rather than the current fields, and
        // they run independently; only ShopListTask leads on to renderSpShop.
        try {
            // save list shop gs/asm managed
            mShopListTask = new ShopListTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListTask.execute();

            // save list shop gs/asm manager selling
            mShopListSellinTask = new ShopListSellinTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListSellinTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Async get list shop managed
     *
     */
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * shopId is stored, but the request body carries only staffId as p1.
         */
        private final long shopId;
        private final long staffId;
        private final ReportGSRouteDayView parent;

        ShopListTask(ReportGSRouteDayView parent, long shopId, long staffId) {
            this.shopId  = shopId;
            this.staffId = staffId;
            this.parent  = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String api = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(api);
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\","
                        + " \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entityResponse = response.getEntity();
                    InputStream stream = entityResponse.getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext()) {
                        String s = sc.nextLine();
                        strBuilder.append(s);
                    }
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(strBuilder.toString(), MessageResult.class);
                    if (msg == null) {
                        return false;
                    }

                    // The result goes into the fragment's mListShop, which onPostExecute then
                    // saves.
                    mListShop = parseShopListFromMessage(msg);
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // The list is saved to preferences first, because renderSpShop reads the names
                    // and ids back from there.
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
     * Async save list shop selling
     *
     */
    public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ReportGSRouteDayView parent;

        ShopListSellinTask(ReportGSRouteDayView parent, long shopId, long staffId) {
            this.shopId  = shopId;
            this.staffId = staffId;
            this.parent  = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String api = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(api);
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\","
                        + " \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entityResponse = response.getEntity();
                    InputStream stream = entityResponse.getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext()) {
                        String s = sc.nextLine();
                        strBuilder.append(s);
                    }
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(strBuilder.toString(), MessageResult.class);
                    if (msg == null) {
                        return false;
                    }

                    // This list is only saved to preferences in onPostExecute; nothing in this
                    // fragment renders it.
                    mListShopSellin = parseShopListFromMessage(msg);
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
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
     * Parse shop list from message manager
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult msg) {
        // Returns one "id;code;name" string per row of the first DataResult, and an empty list
        // when there is no data; an exception mid-loop keeps the rows already added.
        ArrayList<String> listShop = new ArrayList<String>();

        try {
            List<DataResult> arrData = msg.getData();
            if (arrData == null || (arrData != null && arrData.size() == 0)) {
                return listShop;
            }

            DataResult objlog = arrData.get(0);
            List<List<Object>> arrList = objlog.getResultData();
            if (arrList == null || (arrList != null && arrList.size() == 0)) {
                return listShop;
            }

            for (int i = 0; i < arrList.size(); i++) {

                // Each value is looked up by row index and column name, so the column order in the
                // reply does not matter.
                String shop_id   = objlog.getValByColName(i, "SHOP_ID");
                String shop_code = objlog.getValByColName(i, "SHOP_CODE");
                String shop_name = objlog.getValByColName(i, "SHOP_NAME");

                // An empty code is written as "TC"; for id 7, empty code and name N, the entry is
                // "7;TC;N".
                if (shop_code.equals("")) {
                    listShop.add(shop_id + ";" + "TC" + ";" + shop_name);
                } else {
                    listShop.add(shop_id + ";" + shop_code + ";" + shop_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listShop;
    }

    /**
     * Table load-more events are ignored; rows handle their own clicks through setOnclickEvent.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }
}
