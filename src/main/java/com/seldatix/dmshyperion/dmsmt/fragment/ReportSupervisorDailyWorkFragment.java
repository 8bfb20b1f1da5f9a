/*
 * Shows a supervisor's daily work report for a chosen store group, staff member and date range,
 * fetched as JSON from one POST endpoint. Loading runs as a chain: building the view requests the
 * store groups, a successful group load requests staff for the first group, and on the first pass
 * the staff task then requests the report with staff id 0. After that, spinner selections and date
 * picks start new requests. Each task writes its parsed list into a shared field on the background
 * thread and reads it back in onPostExecute. The isFirstLoad flag keeps the spinner handlers idle
 * until the first report task finishes.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListDistrict;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListShopGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListReportDailySupervisorEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListShopGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ShopGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StaffCustomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.lib.dmstable.AdapterDMSTable;
import com.seldatix.dmshyperion.dmsmt.lib.dmstable.HeaderDMSTable;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Common;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The fragment is also the click listener for the two date labels. For each kind of data it keeps
 * the last fetched list and the running task, so the list callbacks can index into the data and
 * onDestroyView can reach the tasks.
 */
public class ReportSupervisorDailyWorkFragment extends Fragment implements View.OnClickListener {
    /**
     * These bundle keys are written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View rootView;
    private String mParam1;
    private String mParam2;
    /**
     * Holds the last report result. A successful report task replaces it, and the assignment
     * happens on the background thread.
     */
    ListReportDailySupervisorEntities listReportDailySupervisorEntities;
    /**
     * Spinner positions index straight into getData() of this list, so the store-group adapter
     * must be built from this same list. It stays null until the first group load succeeds.
     */
    ListShopGroupEntities listShopGroupEntities;
    /**
     * Stays null until a staff load succeeds. The staff spinner's position is used as an index
     * into this list.
     */
    ListStaffEntities listStaffEntities;
    ListDistrictEntities listDistrictEntities;
    /**
     * Created in onCreateView. The report task shows it in onPreExecute and dismisses it in
     * onPostExecute, and onDestroyView hands it to Common.FinishProgressDialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Starts as today's date in the same pattern as the labels, and each date pick overwrites it.
     * The staff handler passes it to the report task, which forwards it only to AdapterDMSTable.
     */
    private String reportDate = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Set only by the staff spinner handler, as the id string of the selected staff row.
     */
    private String staffIdGlobal = "";
    private Activity activity = null;
    private TextView tvFromDate = null;
    private TextView tvToDate = null;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;
    private ListView lvReport = null;
    /**
     * Each task field holds the running task or null. Every task clears its own field in
     * onPostExecute and onCancelled.
     */
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    private ReportDailyWorkSupervisorTask mAuthTask = null;
    /**
     * Stays true until the first report task's onPostExecute, whether that task succeeded or not.
     * While true, both spinner handlers return without work, so setting adapters and calling
     * setSelection(0) during the initial chain starts no extra loads.
     */
    private boolean isFirstLoad = true;

    /**
     * The two strings go into the arguments bundle so they survive fragment re-creation; onCreate
     * copies them back out.
     */
    public static ReportSupervisorDailyWorkFragment newInstance(String param1, String param2) {
        ReportSupervisorDailyWorkFragment fragment = new ReportSupervisorDailyWorkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework re-create the fragment; state travels only
     * through the arguments bundle.
     */
    public ReportSupervisorDailyWorkFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor directly instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The host activity is cached here because the task callbacks use it as the adapter
        // context.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is printed, and the method then returns null, so no view is
        // shown.
        try {
            // The dialog cannot be cancelled by touch or back press, so the user cannot dismiss it
            // while a report request runs.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_work_supervisor, container, false);

            lvReport = rootView.findViewById(R.id.lvReport);
            spStoreGroup = rootView.findViewById(R.id.spStoreGroup);
            spStaff = rootView.findViewById(R.id.spStaff);

            tvFromDate = rootView.findViewById(R.id.tvFromDate);
            tvFromDate.setTextColor(Color.GRAY);
            tvFromDate.setOnClickListener(this);

            tvToDate = rootView.findViewById(R.id.tvToDate);
            tvToDate.setTextColor(Color.GRAY);
            tvToDate.setOnClickListener(this);

            // Both labels start at today's date as two-digit day, two-digit month and four-digit
            // year separated by slashes. The picker writes the same pattern, so the server
            // receives one format whichever way the date was set.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            reportDate = dateFormat.format(new Date());
            tvFromDate.setText(reportDate);
            tvToDate.setText(reportDate);

            // On finger release this hides the soft keyboard. Returning false lets the spinner
            // still handle the touch and open its list.
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignored during the initial chain, because the staff task itself requests the
                    // first report.
                    if (!isFirstLoad) {
                        // The staff id and the selected group's SHOP_ID are looked up by spinner
                        // position and parsed with Long.parseLong, so both ids must be numeric
                        // strings.
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        renderReportDailyWorkSupervisor(reportDate,
                                Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()),
                                Long.parseLong(staffIdGlobal));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new store group only reloads the staff list. Any report for that group can
                    // then come only from the staff spinner's handler.
                    if (!isFirstLoad) {
                        storeGroupCode = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID();
                        storeGroupName = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getTENMIEN();
                        renderListStaff(Long.parseLong(storeGroupCode));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Starts the load chain: store groups, then staff, then the first report.
            renderListStoreGroup();

            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Hands the three tracked task fields to Common.cancelTasks and the dialog to
        // Common.FinishProgressDialog while the view goes away.
        Common.cancelTasks(mStoreGroupListTask, mStaffListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    /**
     * statusDate 1 writes the result into the from-label; any other value writes it into the
     * to-label. The dialog opens on the date held by calendar.
     */
    private void showDatePickerDialog(Calendar calendar, final boolean isFromDate, final int statusDate) {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar mycal = Calendar.getInstance();
                // DatePicker reports months starting at zero, as Calendar.set expects, so
                // monthOfYear passes through unchanged.
                mycal.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                if (statusDate == 1)
                    tvFromDate.setText(format1.format(mycal.getTime()));
                else tvToDate.setText(format1.format(mycal.getTime()));
                // reportDate follows whichever label was picked last, from or to.
                reportDate = format1.format(mycal.getTime());

                // Hides the keyboard before the report request starts.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // This uses the current spinner positions, so both lists must already be loaded.
                // Picking a date before they arrive, or with no staff to select, updates the label
                // only.
                if (listShopGroupEntities == null || listStaffEntities == null || spStaff.getSelectedItemPosition() < 0)
                    return;
                // The task reads the date range from the two labels when it runs, so the pick just
                // written above takes effect. The string argument only reaches AdapterDMSTable.
                renderReportDailyWorkSupervisor("",
                        Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()),
                        Long.parseLong(listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID()));
            }
        };
        // onClick passes Calendar.getInstance(), so the picker opens on today's date, not on the
        // date shown in the label.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    @Override
    public void onClick(View v) {
        // Only the two date labels register this listener. Any other id falls through to the
        // default branch.
        switch (v.getId()) {
            case R.id.tvFromDate:
                // The values 1 and 2 tell onDateSet which label to update.
                showDatePickerDialog(Calendar.getInstance(), true, 1);
                break;
            case R.id.tvToDate:
                showDatePickerDialog(Calendar.getInstance(), true, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a report task for the given store and staff and starts it. The current task is stored
     * in mAuthTask so onDestroyView can reach it.
     */
    private void renderReportDailyWorkSupervisor(String reportDate, long storeId, long staffId) {
        DateUtils.now();
        // The requesting user is the logged-in staff id from GlobalInfo. It must parse as a long,
        // otherwise a NumberFormatException leaves this method.
        long userId = Long.parseLong(GlobalInfo.getstaffidafterlogin(this.getContext()));

        mAuthTask = new ReportDailyWorkSupervisorTask(storeId, userId, staffId, reportDate);
        mAuthTask.execute((Void) null);
    }

    private void renderListDistrict() {
        DateUtils.now();
        long storeId = Long.parseLong(GlobalInfo.getshopidfafterlogin(this.getContext()));

        mDistrictListTask = new DistrictListTask(storeId);
        mDistrictListTask.execute((Void) null);
    }

    /**
     * Uses the logged-in shop and staff ids. Note that the constructor takes staffId first and
     * shopId second.
     */
    private void renderListStoreGroup() {
        long storeId = Long.parseLong(GlobalInfo.getshopidfafterlogin(this.getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(this.getContext()));

        mStoreGroupListTask = new StoreGroupListTask(staffId, storeId);
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * The selected store group's id becomes p1, and the logged-in staff id becomes p2 of the staff
     * request.
     */
    private void renderListStaff(long storeId) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(this.getContext()));
        mStaffListTask = new StaffListTask(storeId, staffId);
        mStaffListTask.execute((Void) null);
    }

    //Task đổ dữ liệu cho danh sách nhân viên
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These fields become p1 and p2 of the staff_list_gs request.
         */
        private final long shopId;
        private final long staffId;
        StaffListTask(long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                // The read timeout and the connect timeout share one value from APIUtils.
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,  APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);

                // Every task builds its JSON by concatenation: MESSAGE names the server routine
                // and PARAMS holds one object of quoted strings. For example, shopId 12 and
                // staffId 7 give {"MESSAGE":"DMS.PKG_SYNC_IOS2.staff_list_gs", "PARAMS":
                // [{"p1":"12","p2":"7"}]}.
                StringBuilder requestBody = new StringBuilder();
                requestBody.append("{\"MESSAGE\":\"").append("DMS.PKG_SYNC_IOS2.staff_list_gs").append("\", ");
                requestBody.append("\"PARAMS\": [{");
                requestBody.append("\"p1\":\"").append(shopId).append("\"");
                requestBody.append(",\"p2\":\"").append(staffId).append("\"}]}");

                HttpEntity entity = new ByteArrayEntity(requestBody.toString().getBytes("UTF-8"));
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                StringBuilder result = new StringBuilder();
                // A null response or any status other than 200 skips parsing and returns false.
                // Lines are joined with no separator, which still leaves a single JSON text for
                // Gson.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext())
                        result.append(sc.nextLine());
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    // Gson returns null for empty input, and that is reported as failure.
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    if (messageResult == null)
                        return false;
                    // Written on the worker thread; onPostExecute reads it on the UI thread after
                    // the task finishes.
                    listStaffEntities = new ListStaffEntities(messageResult);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so the field no longer refers to a finished task.
            mStaffListTask = null;

            if (success) {
                // A fresh adapter replaces the previous staff list. Selecting position 0 points
                // the spinner at the first staff row.
                ArrayAdapterListStaff adapterListStaff = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(adapterListStaff);
                spStaff.setSelection(0);
            }
            // On the first load the report is requested with staff id 0, whether or not the staff
            // list loaded.
            if (isFirstLoad)
                renderReportDailyWorkSupervisor("", Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), 0);
        }
        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    //Task đỗ dữ liệu vào danh sách nhóm cửa hàng
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These become p2 (shopId) and p1 (staffId) of the store-group request.
         */
        private final long shopId;
        private final long staffId;

        /**
         * The parameter order is staffId, then shopId, the reverse of the field order. Callers
         * must pass the values in this order.
         */
        StoreGroupListTask(long staffId, long shopId) {
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);

                StringBuilder requestBody = new StringBuilder();
                requestBody.append("{\"MESSAGE\":\"").append("DMS.PKG_SYNC_COMMON.shop_list_by_type2").append("\", ");
                requestBody.append("\"PARAMS\": [{");
                requestBody.append("\"p1\":\"").append(this.staffId).append("\"");
                requestBody.append(",\"p2\":\"").append(this.shopId).append("\"");
                // p3 is a fixed value sent with every store-group request.
                requestBody.append(",\"p3\":\"").append("1146").append("\"}]}");
                HttpEntity entity = new ByteArrayEntity(requestBody.toString().getBytes("UTF-8"));
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                StringBuilder result = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext())
                        result.append(sc.nextLine());
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    if (messageResult == null)
                        return false;
                    // This result is what the spinner positions index into from here on.
                    listShopGroupEntities = new ListShopGroupEntities(messageResult);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the UI update, whether the load succeeded or not.
            mStoreGroupListTask = null;

            if (success) {
                ArrayAdapterListShopGroup adapterListShopGroup = new ArrayAdapterListShopGroup(activity, listShopGroupEntities.getData());
                spStoreGroup.setAdapter(adapterListShopGroup);
                spStoreGroup.setSelection(0);
                // An empty group list stops the chain here: no staff load and no report follow,
                // and isFirstLoad stays true, so both spinner handlers remain idle. A failed load
                // also stops the chain, since this block runs only on success.
                if (listShopGroupEntities.getData().size() > 0)
                    renderListStaff(Long.parseLong(listShopGroupEntities.getData().get(0).getSHOP_ID()));
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }

    //Task đổ dữ liệu vào danh sách khu vực
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        DistrictListTask(long shopId) {
            this.shopId = shopId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams,  APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,  APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);

                StringBuilder requestBody = new StringBuilder();
                requestBody.append("{\"MESSAGE\":\"").append("DMS.pkg_mt_api.district_list").append("\", ");
                requestBody.append("\"PARAMS\": [{");
                requestBody.append("\"p1\":\"").append(shopId).append("\"").append("}]}");

                HttpEntity entity = new ByteArrayEntity(requestBody.toString().getBytes("UTF-8"));
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                StringBuilder result = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext())
                        result.append(sc.nextLine());
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    if (messageResult == null)
                        return false;
                    listDistrictEntities = new ListDistrictEntities(messageResult);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDistrictListTask = null;

            if (success) {
                ArrayAdapterListDistrict adapterListDistrict = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(adapterListDistrict);
            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }

    /**
     * Requests the report with shop, user and staff ids plus both date labels, then renders the
     * result into lvReport as a header row and a table adapter.
     */
    public class ReportDailyWorkSupervisorTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long userId;
        private final long staffId;
        private final String reportDate;
        /**
         * Keeps the raw server result, because HeaderDMSTable and AdapterDMSTable build the table
         * from it directly, not from the parsed list.
         */
        private MessageResult msgData;

        /**
         * The constructor order is shop, user, staff, date, matching the call in
         * renderReportDailyWorkSupervisor.
         */
        ReportDailyWorkSupervisorTask(long shopId, long userId, long staffId, String reportDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.userId = userId;
            this.reportDate = reportDate;
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared dialog on the UI thread before the network call starts.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams,  APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,  APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);

                // The date range is read from the labels at run time and sent as p4 and p5. The
                // reportDate field is not part of the request.
                String fromDate = ReportSupervisorDailyWorkFragment.this.tvFromDate.getText().toString();
                String toDate = ReportSupervisorDailyWorkFragment.this.tvToDate.getText().toString();

                StringBuilder requestBody = new StringBuilder();
                requestBody.append("{\"MESSAGE\":\"").append("DMS.PKG_MT_API.rpt_ngaycong_gs").append("\", ");
                requestBody.append("\"PARAMS\": [{");
                requestBody.append("\"p1\":\"").append(shopId).append("\"");
                requestBody.append(",\"p2\":\"").append(userId).append("\"");
                requestBody.append(",\"p3\":\"").append(staffId).append("\"");
                requestBody.append(",\"p4\":\"").append(fromDate).append("\"");
                requestBody.append(",\"p5\":\"").append(toDate).append("\"}]}");
                HttpEntity entity = new ByteArrayEntity(requestBody.toString().getBytes("UTF-8"));
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                StringBuilder result = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner sc = new Scanner(stream);
                    while (sc.hasNext())
                        result.append(sc.nextLine());
                    stream.close();
                    sc.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    // Assigned before the null check, so msgData is null when the body is empty or
                    // cannot be parsed.
                    msgData = messageResult;
                    if (messageResult == null)
                        return false;
                    listReportDailySupervisorEntities = new ListReportDailySupervisorEntities(messageResult);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // isFirstLoad turns false even when this first report fails, so later spinner changes
            // start requests from then on.
            mAuthTask = null;
            isFirstLoad = false;
            // Dismisses the dialog only if it is still showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (success) {
                HeaderDMSTable headerDMSTable = new HeaderDMSTable(getContext(), msgData);
                View viewHeaderTteam = headerDMSTable.setHeaderTable();
                // The header view is added only once. Later reports replace the adapter but keep
                // the header built from the first successful result.
                if (lvReport.getHeaderViewsCount() == 0)
                    lvReport.addHeaderView(viewHeaderTteam);

                // The adapter receives the raw result, this fragment's name as a string tag and
                // the task's reportDate.
                AdapterDMSTable adapterDMSTable = new AdapterDMSTable(getActivity(), msgData, "ReportSupervisorDailyWorkFragment",
                        reportDate, "");
                lvReport.setAdapter(adapterDMSTable);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the field so later checks see no running report task.
            mAuthTask = null;
        }
    }

}
