/*
 * Shows a daily work report for sales staff over a from/to date range, fetched as JSON from one
 * API endpoint and drawn as a table in a ListView. The "ROLE" argument picks the path. "NVBH"
 * hides the shop-group and staff pickers and loads the report at once for the logged-in shop and
 * staff. Any other role loads shop groups, then the staff of the first group, then the report.
 * Each fetch is an AsyncTask inner class: it posts a MESSAGE/PARAMS JSON body, parses the reply
 * with Gson into a MessageResult, stores the result in an outer field on the worker thread and
 * updates views in onPostExecute. isFirstLoad ties the chain together: the "GS" spinner handlers
 * and the staff task's report call depend on it, and it only turns false once a report task
 * finishes.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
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
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReportSaleDailyWorkFragment extends Fragment implements View.OnClickListener {
    ListDistrictEntities listDistrictEntities;
    ListReportDailySupervisorEntities listReportDailySupervisorEntities;
    private ProgressDialog progressDialog = null;
    ListStaffEntities listStaffEntities;
    /**
     * Date in dd/MM/yyyy. It starts as today and each date pick overwrites it. The report task
     * uses it only for the table adapter; the request itself reads the two date labels.
     */
    private String reportDate = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    private String staffIdGlobal = "";
    ListShopGroupEntities listShopGroupEntities;
    private Activity activity = null;
    private TextView tvFromDate = null;
    private TextView tvToDate = null;
    private View rootView;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    Bundle mBundle = null;
    /**
     * Taken from the "ROLE" argument. It must not be null, because equals is called on it in
     * onCreateView, the spinner listeners and the date callback.
     */
    private String role_from = "";
    private ListView lvReport;
    private LinearLayout llNPP;
    private LinearLayout llStaff;

    /**
     * Holds only the most recently started report task. Each request replaces it, so onDestroyView
     * cancels only the newest one.
     */
    private ReportDailyWorkSupervisorTask mAuthTask = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays true until the first ReportDailyWorkSupervisorTask reaches onPostExecute, whether or
     * not it succeeded. While true, spinner selections cause no requests and StaffListTask
     * requests the initial report itself.
     */
    private boolean isFirstLoad = true;
    private String mParam1;
    private String mParam2;

    public ReportSaleDailyWorkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportSaleDailyWorkFragment.
     */
    public static ReportSaleDailyWorkFragment newInstance(String param1, String param2) {
        ReportSaleDailyWorkFragment fragment = new ReportSaleDailyWorkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Unlike the check above, this path requires arguments to be set, since getString is
        // called on the bundle directly.
        mBundle = this.getArguments();
        role_from = mBundle.getString("ROLE");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // A single dialog is shared by every report task. It is not cancelable, so it stays up
            // until onPostExecute or onDestroyView dismisses it.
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
            llNPP = rootView.findViewById(R.id.llNPP);
            llStaff = rootView.findViewById(R.id.llStaff);

            tvToDate = rootView.findViewById(R.id.tvToDate);
            tvToDate.setTextColor(Color.GRAY);
            tvToDate.setOnClickListener(this);

            // Both labels start at today, so the first request covers a single day with from equal
            // to to.
            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            reportDate = date;
            tvFromDate.setText(date);
            tvToDate.setText(date);
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only "GS" hides the keyboard when a touch lifts. Returning false leaves the
                    // event unconsumed, so the spinner still opens its dropdown.
                    if (role_from.equals("GS")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(role_from.equals("GS")) {
                        // Skipped during the initial chained load, so selections made while the
                        // adapters fill do not send extra requests.
                        if (!isFirstLoad) {
                            // The spinner position maps straight into listStaffEntities, which
                            // relies on the adapter being built from that same list.
                            staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                            // The shop comes from the store-group spinner's current position. The
                            // date range is still taken from the labels when the task runs.
                            renderReportDailyWorkSupervisor(reportDate, Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID())
                                    , Long.parseLong(staffIdGlobal));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (role_from.equals("GS")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(role_from.equals("GS")) {
                        if (!isFirstLoad) {
                            // A new shop group reloads its staff list. After the first load,
                            // StaffListTask only refills the spinner and does not request a report
                            // itself.
                            storeGroupCode = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID();
                            storeGroupName = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getTENMIEN();
                            renderListStaff(Long.parseLong(storeGroupCode));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Sales staff see only their own report, so both pickers are hidden and the login shop
            // and staff ids go straight to the report task.
            if(role_from.equals("NVBH")){
                llStaff.setVisibility(View.GONE);
                llNPP.setVisibility(View.GONE);
                renderReportDailyWorkSupervisor("", Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext())),
                        Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext())));
            }else{
                // Starts the chain: store groups, then staff for the first group, then the first
                // report from StaffListTask.
                renderListStoreGroup();
            }

            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the store-group, staff and latest report tasks, then passes the shared dialog to
        // Common.FinishProgressDialog before the view goes away.
        Common.cancelTasks(mStoreGroupListTask, mStaffListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    /**
     * statusDate 1 writes the picked date into the from label; any other value writes it into the
     * to label.
     */
    private void showDatePickerDialog(Calendar c, final boolean from, int statusDate) {

        DatePickerDialog datePickerDialog;
        // The dialog opens at the date held by c, which onClick always passes as the current date
        // rather than the label's date.
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year1, int month, int day) {
                Calendar cd = Calendar.getInstance();
                // The picker's month is zero-based, which is what Calendar.set expects. A picked
                // month of 0 therefore formats as "01".
                cd.set(year1, month, day);
                SimpleDateFormat varDate = new SimpleDateFormat("dd/MM/yyyy");
                if (statusDate == 1) {
                    tvFromDate.setText(varDate.format(cd.getTime()));
                } else {
                    tvToDate.setText(varDate.format(cd.getTime()));
                }
                // reportDate follows whichever label was picked last, from or to.
                reportDate = varDate.format(cd.getTime());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Reloads with the login ids. The empty date argument does not affect the request,
                // because the task reads both labels when it runs.
                if(role_from.equals("NVBH")){
                    long shopid = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
                    long staffid = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
                    renderReportDailyWorkSupervisor("",shopid, staffid);
                }else {
                    // Uses the current spinner positions. Picking a date before a shop group can be
                    // selected updates the label only. Staff id 0 is sent if no staff is selected.
                    if (listShopGroupEntities == null || spStoreGroup.getSelectedItemPosition() < 0) {
                        return;
                    }
                    renderReportDailyWorkSupervisor("", Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID())
                            , listStaffEntities == null || spStaff.getSelectedItemPosition() < 0 ? 0 : Long.parseLong(listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID()));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Both labels open the same picker and differ only in the statusDate passed.
        switch (view.getId()) {
            case R.id.tvFromDate:
                showDatePickerDialog(Calendar.getInstance(), true, 1);
                break;
            case R.id.tvToDate:
                showDatePickerDialog(Calendar.getInstance(), true, 2);
                break;
        }
    }

    /**
     * userID is always the logged-in staff member and goes out as p2. staffID is the staff whose
     * report is wanted and goes out as p3.
     */
    private void renderReportDailyWorkSupervisor(String date, long shopID, long staffID) {
        DateUtils.now();
        long userID = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mAuthTask = new ReportDailyWorkSupervisorTask(shopID, userID, staffID, date);
        mAuthTask.execute((Void) null);
    }

    /**
     * Loads districts for the logged-in shop into spDistrict through DistrictListTask.
     */
    private void renderListDistrict() {
        DateUtils.now();
        long shopID = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        mDistrictListTask = new DistrictListTask(shopID);
        mDistrictListTask.execute((Void) null);
    }

    /**
     * The constructor takes the staff id first and the shop id second.
     */
    private void renderListStoreGroup() {
        long shopID = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffID = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStoreGroupListTask = new StoreGroupListTask(staffID, shopID);
        mStoreGroupListTask.execute((Void) null);
    }


    /**
     * shopID is the chosen shop group. The logged-in staff id is sent alongside it as p2.
     */
    private void renderListStaff(long shopID) {
        long staffID = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStaffListTask = new StaffListTask(shopID, staffID);
        mStaffListTask.execute((Void) null);
    }
    /**
     * Fetches the staff of one shop for spStaff. On success it fills the spinner. On the first load
     * only, it requests the report whether or not the staff list loaded.
     */
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Sent as p1 and p2 of the staff_list request.
         */
        private final long shopId;
        private final long staffId;

        StaffListTask(long shopid, long staffid) {
            this.shopId = shopid;
            this.staffId = staffid;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //set url
                String url = ServerPath.API_URL;

                //set time out
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                // The JSON is built by concatenation, with both ids quoted as strings.
                String Params = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(Params.getBytes("UTF-8")));
                HttpResponse response = client.execute(httpPost);
                // return will be saved in StringBuilder
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    // get status ok from server
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        // nextLine strips line terminators, so the body is joined into one line
                        // before Gson parses it.
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gsonLookup = new Gson();
                        // Gson returns null for an empty body, which leads to false rather than an
                        // empty list.
                        MessageResult mrLookup = gsonLookup.fromJson(stringBuilder.toString(), MessageResult.class);

                        if (mrLookup != null) {
                            // Written on the worker thread and read in onPostExecute on the UI
                            // thread.
                            listStaffEntities = new ListStaffEntities(mrLookup);
                            return true;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // The reference is cleared first, so onDestroyView no longer cancels a finished task.
            mStaffListTask = null;
            if (success) {
                ArrayAdapterListStaff adapter = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(adapter);
                spStaff.setSelection(0);
            }
            // On first load the report is requested even if the staff list failed. It uses the
            // selected shop group and staff id 0 rather than a selected staff.
            if(isFirstLoad) {
                renderReportDailyWorkSupervisor("", Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()),0 );
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////LIST STORE GROUP LOOKUP//////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;


        /**
         * The argument order is staff then shop, while the fields are assigned by name.
         */
        StoreGroupListTask(long staffid, long shopID) {
            this.shopId = shopID;
            this.staffId = staffid;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //set url
                String url = ServerPath.API_URL;

                //set time out
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                // p1 is the staff id and p2 the shop id; p3 is a fixed value sent on every
                // request.
                String Params = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"1146\"}]}";
                httpPost.setEntity(new ByteArrayEntity(Params.getBytes("UTF-8")));
                HttpResponse response = client.execute(httpPost);
                // return will be saved in StringBuilder
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    // get status ok from server
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gsonLookup = new Gson();
                        MessageResult mrLookup = gsonLookup.fromJson(stringBuilder.toString(), MessageResult.class);

                        if (mrLookup != null) {
                            listShopGroupEntities = new ListShopGroupEntities(mrLookup);
                            return true;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mStoreGroupListTask = null;

            // On failure the spinner stays empty and nothing further loads, so no report is
            // requested and isFirstLoad stays true.
            if (success) {
                ArrayAdapterListShopGroup adapter = new ArrayAdapterListShopGroup(activity, listShopGroupEntities.getData());
                spStoreGroup.setAdapter(adapter);
                spStoreGroup.setSelection(0);
                // Loads staff for the first shop group, matching setSelection(0). Skipped when the
                // list is empty.
                if (!listShopGroupEntities.getData().isEmpty()) {
                    // An empty group list stops the chain here, so no staff list or first report
                    // is loaded.
                    renderListStaff(Long.parseLong(listShopGroupEntities.getData().get(0).getSHOP_ID()));
                }
            }

        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////LIST DISTRICT LOOKUP//////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;

        DistrictListTask(long shopID) {
            this.shopId = shopID;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //set url
                String url = ServerPath.API_URL;

                //set time out
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                // The only parameter is the shop id, sent as p1.
                String Params = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(Params.getBytes("UTF-8")));
                HttpResponse response = client.execute(httpPost);
                // return will be saved in StringBuilder
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    // get status ok from server
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gsonLookup = new Gson();
                        MessageResult mrLookup = gsonLookup.fromJson(stringBuilder.toString(), MessageResult.class);

                        if (mrLookup != null) {
                            listDistrictEntities = new ListDistrictEntities(mrLookup);
                            return true;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mDistrictListTask = null;

            if (success) {
                // On failure spDistrict keeps whatever adapter it already had.
                ArrayAdapterListDistrict adapter = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(adapter);
            }

        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////REPORT DAILY LOOKUP//////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    public class ReportDailyWorkSupervisorTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * reportDate here hides the fragment field of the same name and holds the date passed when
         * the task was created.
         */
        private final long shopId;
        private final long staffId;
        private final long userId;
        private MessageResult msgData;
        private final String reportDate;
        ReportDailyWorkSupervisorTask(long shopID, long userID, long staffID, String date) {
            this.shopId = shopID; this.staffId = staffID;
            this.userId = userID;
            this.reportDate = date;
        }
        @Override
        protected void onPreExecute(){
            // The shared dialog is shown before the request starts and is dismissed in
            // onPostExecute.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //set url
                String url = ServerPath.API_URL;

                //set time out
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);
                // The range is read from the labels at run time, so a date picked after the task
                // was created can still be included.
                String tudate = tvFromDate.getText().toString();
                String dodate = tvToDate.getText().toString();

                // p1 shop, p2 logged-in user, p3 staff, p4 from date and p5 to date, both dates as
                // dd/MM/yyyy text.
                String Params = "{\"MESSAGE\":\"DMS.PKG_MT_API.rpt_ngaycong_nvbh\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + userId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + tudate + "\",\"p5\":\"" + dodate + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(Params.getBytes("UTF-8")));
                HttpResponse response = client.execute(httpPost);
                // return will be saved in StringBuilder
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    // get status ok from server
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gsonLookup = new Gson();
                        MessageResult mrLookup = gsonLookup.fromJson(stringBuilder.toString(), MessageResult.class);
                        // Kept even when null; it is read only when success is true, which
                        // requires a non-null result.
                        msgData = mrLookup;
                        if (mrLookup != null) {
                            listReportDailySupervisorEntities = new ListReportDailySupervisorEntities(mrLookup);
                            return true;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // Cleared even on failure, so from now on the spinner handlers issue requests.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                HeaderDMSTable headerDMSTable = new HeaderDMSTable(getContext(), msgData);
                View header = headerDMSTable.setHeaderTable();
                // ListView keeps adding headers on each call, so only the first report's header is
                // attached and later reports reuse it.
                if(lvReport.getHeaderViewsCount() == 0) {
                    lvReport.addHeaderView(header);
                }
                // A new adapter replaces the old rows each time, using the same msgData that built
                // the header.
                AdapterDMSTable tableDaily = new AdapterDMSTable(getActivity(), msgData, "ReportSupervisorDailyWorkFragment", reportDate, "");
                lvReport.setAdapter(tableDaily);
            }

        }

        @Override
        protected void onCancelled() {

            // Only the reference is cleared here. The progress dialog is left for onDestroyView to
            // dismiss.
            mAuthTask = null;
        }
    }
}
