/*
 * Shows a daily supervisor report for a chosen date, store group and staff member, loaded from the
 * server through a chain of three background requests. Creating the view, or picking a date,
 * fetches the store groups. Their first entry then drives a staff list request, and on the first
 * load the report is requested with staff 0 once that list returns. Each task posts a JSON message
 * to ServerPath.API_URL, parses the reply into MessageResult and stores it in a shared list field
 * that the UI-thread callbacks and spinner listeners read by position. The isFirstLoad flag keeps
 * spinner selection events from starting requests until the first report reply has been handled.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListShopGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Acts as the click listener only for the date label; onClick routes tvSelectDate taps to the date
 * picker.
 */
public class ReportAsmDailyFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView and shown only by the report task, which dismisses it in
     * onPostExecute; onDestroyView also hands it to Common.FinishProgressDialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Date text in dd/MM/yyyy form, sent as p4 of the report request; set from the arguments, from
     * today, or by the date picker.
     */
    private String reportDate = "";
    /**
     * Holds the selected store group's SHOP_ID as text, written only by the store group spinner
     * listener.
     */
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Starts from the arguments, then takes the STAFF_ID chosen in spStaff; the first report of a
     * load ignores it and sends 0.
     */
    private String staffIdGlobal = "";
    private String searchInfo = "";
    private Activity activity = null;
    private Spinner spStoreGroup = null, spStaff = null;
    private EditText etSearch = null;
    private TextView tvSelectDate = null;
    private String staffCodeGlobal = "";
    private String staffNameGlobal = "";
    private boolean isFromFragment = false;
    /**
     * Each task sets its own reference back to null when it finishes or is cancelled, so a
     * non-null value marks a task that may still be running.
     */
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    private ReportDailySupervisorTask mAuthTask = null;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Stays true until the first report reply is handled, successful or not; while true, spinner
     * selections start no requests.
     */
    private boolean isFirstLoad = true;

    private ListView lvReport;

    private View rootView;

    /**
     * Written on background threads in doInBackground and read on the UI thread; the spinner
     * listeners index these lists by selected position, so the lists are expected to match the
     * spinner adapters.
     */
    ListReportDailySupervisorEntities listReportDailySupervisorEntities;
    ListShopGroupEntities listShopGroupEntities;
    ListStaffEntities listStaffEntities;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportAsmDailyFragment.
     */
    public static ReportAsmDailyFragment newInstance(String param1, String param2) {
        ReportAsmDailyFragment fragment = new ReportAsmDailyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportAsmDailyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Cached so onPostExecute callbacks can build adapters and toasts with it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // newInstance stores only param1 and param2, so through that path the bundle is
                // non-null but these keys are absent; the reads give null and reportDate falls
                // back to today below.
                staffIdGlobal = bundle.getString("STAFF_ID_FRAGMENT");
                staffCodeGlobal = bundle.getString("STAFF_CODE_FRAGMENT");
                staffNameGlobal = bundle.getString("STAFF_NAME_FRAGMENT");
                reportDate = bundle.getString("REPORT_DATE_FRAGMENT");
                isFromFragment = true;
            }
            else{
                reportDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            }

            // Not cancelable, so the user cannot dismiss it by hand while a report is loading.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_supervisor, container, false);

            lvReport = rootView.findViewById(R.id.lvReport);
            tvSelectDate = rootView.findViewById(R.id.tvSelectDate);
            etSearch = rootView.findViewById(R.id.etSearch);
            tvSelectDate.setTextColor(Color.GRAY);
            tvSelectDate.setOnClickListener(this);
            spStoreGroup = rootView.findViewById(R.id.spStoreGroup);
            spStaff = rootView.findViewById(R.id.spStaff);

            // reportDate falls back to the current date, in dd/MM/yyyy form, when none was
            // passed, so the date label always shows the date being loaded.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            if (reportDate == null) reportDate = sdf.format(new Date());
            tvSelectDate.setText(reportDate);

            // Returns false so the spinner still opens; on finger up it drops search focus and
            // hides the keyboard first.
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selection events raised while the first load is still running are ignored,
                    // so they start no requests of their own.
                    if(!isFirstLoad){
                        // E.g. choosing position 2 reads item 2's STAFF_ID, then requests the
                        // report for the store group currently selected, with both ids parsed to
                        // long.
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        renderReportDailySupervisor(reportDate,Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()),Long.parseLong(staffIdGlobal));
                    };
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(!isFirstLoad){
                        // Saves the chosen group's SHOP_ID and TENMIEN, then reloads the staff
                        // list for that shop; the report follows when a staff member is selected.
                        storeGroupCode = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID();
                        storeGroupName = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getTENMIEN();
                        renderListStaff(Long.parseLong(storeGroupCode));
                    };
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Starts the load chain: store groups, then staff, then the report.
            renderListStoreGroup();
            return rootView;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Hands the three tasks and the dialog to Common helpers before the view goes away; the
        // tasks' onPostExecute methods write to spinners and lvReport of this view.
        Common.cancelTasks(mStoreGroupListTask, mStaffListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    private void showDatePickerDialog(Calendar c, final boolean isStartDate) {
        // The picker opens on the date held in c, which onClick passes as Calendar.getInstance(),
        // so it starts on today rather than on reportDate.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar selectedDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar.set expects; e.g. month 0 and day 5
                // format as 05/01 followed by the year.
                selectedDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(sdf.format(selectedDate.getTime()));
                reportDate = sdf.format(selectedDate.getTime());

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // Reloads the store groups and then the staff. StaffListTask requests the report
                // itself only while isFirstLoad is true, so after the first report a new date
                // reaches the report request through the spinner selection listeners.
                renderListStoreGroup();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only tvSelectDate is handled; other ids fall through to default.
        switch (v.getId()) {
            case R.id.tvSelectDate:
                showDatePickerDialog(Calendar.getInstance(), true);
                break;
            default:
                break;
        }
    }

    private void renderReportDailySupervisor(String reportDate,long shopId, long staffId){
        DateUtils.now();
        // The logged-in staff id must be numeric text; Long.parseLong throws NumberFormatException
        // otherwise.
        long userId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        // A new task is built for every request, since an AsyncTask instance can execute only
        // once.
        mAuthTask = new ReportDailySupervisorTask(shopId,userId,staffId, reportDate);
        mAuthTask.execute((Void) null);
    }

    private void renderListStoreGroup() {
        // Both ids come from the login session; the store group list does not depend on the
        // selected date.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        // The constructor takes staffId first, then shopId.
        mStoreGroupListTask = new StoreGroupListTask(staffId, shopId);
        mStoreGroupListTask.execute((Void) null);
    }

    private void renderListStaff(long shopId) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStaffListTask = new StaffListTask(shopId, staffId);
        mStaffListTask.execute((Void) null);
    }

    /**
     * Loads the staff of one shop into listStaffEntities and fills spStaff; on the first load it
     * also starts the report request.
     */
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {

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
                //Set timeout
                HttpParams http_params = new BasicHttpParams();
                // Socket and connection timeouts both use APIUtils.TIMEOUT_TIME, given in
                // milliseconds as HttpConnectionParams expects.
                HttpConnectionParams.setSoTimeout(http_params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(http_params, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                HttpPost httpPost = new HttpPost(url);

                //Json request
                String values_to_send = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list_asm\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(values_to_send.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);

                //JSON Output
                StringBuilder result_data = new StringBuilder();
                if (response != null) {
                    int StatusCode = response.getStatusLine().getStatusCode();
                    if (StatusCode == HttpStatus.SC_OK) {
                        // Get the response
                        InputStream in_s = response.getEntity().getContent();
                        Scanner scn = new Scanner(in_s);
                        // Lines are joined with no separator, so the whole body becomes one string
                        // for Gson.
                        while (scn.hasNext()) {
                            result_data.append(scn.nextLine());
                        }
                        in_s.close();
                        scn.close();
                        Gson gson = new Gson();
                        MessageResult msgData = gson.fromJson(result_data.toString(), MessageResult.class);
                        // A null result, e.g. from an empty body, counts as failure and leaves the
                        // previous listStaffEntities in place.
                        if(msgData == null) return false;
                        listStaffEntities = new ListStaffEntities(msgData);
                        Log.d("SSS", "doInBackground: "+values_to_send);
                        return true;
                    }
                    else return false;
                }
            } catch (Exception ex) {
                // Timeouts, I/O errors and JSON parse errors all end here, and the task reports
                // false.
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread after doInBackground; the reference is cleared first so the
            // field again means "no running task".
            mStaffListTask = null;
            if (success) {
                // The spinner is rebuilt only on success; on failure it keeps the old adapter.
                ArrayAdapterListStaff arrayAdapterListStaff = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(arrayAdapterListStaff);
                spStaff.setSelection(0);
            }

            // On first load the report is requested for the selected store group with staff ID
            // 0, whether or not the staff list loaded.
            if(isFirstLoad) renderReportDailySupervisor(reportDate,Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), 0);
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called after cancellation, so a first-load chain stops here
            // without requesting a report.
            mStaffListTask = null;
        }
    }

    /**
     * Loads the store groups for the logged-in user into listShopGroupEntities, fills spStoreGroup
     * and then requests the staff of the first group.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;

        /**
         * Parameter order is staffId then shopId, the reverse of the field order.
         */
        StoreGroupListTask(long staffId, long shopId) {
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                //Set timeout
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(http_params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(http_params, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                HttpPost httpPost = new HttpPost(url);

                //Json request
                String values_to_send = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"1145\"}]}";
                httpPost.setEntity(new ByteArrayEntity(values_to_send.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);

                //JSON Output
                StringBuilder result_data = new StringBuilder();
                if (response != null) {
                    int StatusCode = response.getStatusLine().getStatusCode();
                    if (StatusCode == HttpStatus.SC_OK) {
                        // Get the response
                        InputStream in_s = response.getEntity().getContent();
                        Scanner scn = new Scanner(in_s);
                        while (scn.hasNext()) {
                            result_data.append(scn.nextLine());
                        }
                        in_s.close();
                        scn.close();
                        Gson gson = new Gson();
                        MessageResult msgData = gson.fromJson(result_data.toString(), MessageResult.class);
                        if(msgData == null) return false;
                        // Replaced only on a parsed reply; the store group listener and
                        // StaffListTask read it by spinner position.
                        listShopGroupEntities = new ListShopGroupEntities(msgData);
                        return true;
                    }
                    else return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mStoreGroupListTask = null;
            // On failure no staff request starts, so a first-load chain ends here and isFirstLoad
            // stays true.
            if (success) {
                ArrayAdapterListShopGroup arrayAdapterListShopGroup = new ArrayAdapterListShopGroup(activity, listShopGroupEntities.getData());
                spStoreGroup.setAdapter(arrayAdapterListShopGroup);
                spStoreGroup.setSelection(0);
                // Uses item 0 directly, matching setSelection(0). Skipped when the store group list
                // is empty.
                if (listShopGroupEntities.getData().size() > 0)
                    renderListStaff(Long.parseLong(listShopGroupEntities.getData().get(0).getSHOP_ID()));
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }

    /**
     * Requests the report rows for one shop, user, staff member and date, then renders them in
     * lvReport as a header plus table rows.
     */
    public class ReportDailySupervisorTask extends AsyncTask<Void, Void, Boolean> {

        private final String reportDate;
        private final long shopId;
        private final long staffId;
        private final long userId;
        /**
         * Kept on the task so onPostExecute can pass the raw reply to both the header builder and
         * the table adapter.
         */
        private MessageResult msgData;

        ReportDailySupervisorTask(long shopId, long userId, long staffId, String reportDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.userId = userId;
            this.reportDate = reportDate;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                //Set timeout
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(http_params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(http_params, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                HttpPost httpPost = new HttpPost(url);

                //Json request
                String values_to_send = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_asm_daily\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + userId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + reportDate + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(values_to_send.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);

                //JSON Output
                StringBuilder result_data = new StringBuilder();
                if (response != null) {
                    int StatusCode = response.getStatusLine().getStatusCode();
                    if (StatusCode == HttpStatus.SC_OK) {
                        // Get the response
                        InputStream in_s = response.getEntity().getContent();
                        Scanner scn = new Scanner(in_s);
                        while (scn.hasNext()) {
                            result_data.append(scn.nextLine());
                        }
                        in_s.close();
                        scn.close();
                        Gson gson = new Gson();
                        msgData = gson.fromJson(result_data.toString(), MessageResult.class);
                        if(msgData == null) return false;
                        Log.d("TTT", "doInBackground: "+values_to_send);
                        // Built from the same reply as msgData and stored in the shared field;
                        // rendering below uses msgData directly.
                        listReportDailySupervisorEntities = new ListReportDailySupervisorEntities(msgData);
                        return true;
                    }
                    else return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // Cleared even on failure, so from now on spinner selections start staff and report
            // requests.
            isFirstLoad = false;
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (success) {
                HeaderDMSTable headerDMSTable = new HeaderDMSTable(getContext(),msgData);
                View header = headerDMSTable.setHeaderTable();
                // A header is built on every reply but added only when the list has none, so the
                // first successful reply's header stays in place on later loads.
                if(lvReport.getHeaderViewsCount() == 0) lvReport.addHeaderView(header);
                // The adapter receives the whole reply together with this fragment's tag and the
                // report date it was loaded for.
                AdapterDMSTable arrAdt = new AdapterDMSTable(getActivity(), msgData, "ReportAsmDailyFragment",reportDate,"");
                lvReport.setAdapter(arrAdt);

            } else {
                // On failure the table is emptied and a short failure toast is shown, so old rows
                // for another date or staff member do not stay visible.
                lvReport.setAdapter(null);
                Toast.makeText(activity, "Không tải được báo cáo", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // The dialog shown in onPreExecute is not dismissed here; onDestroyView's
            // FinishProgressDialog call handles it when the view goes away.
            mAuthTask = null;
        }
    }
}
