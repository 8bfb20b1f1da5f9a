/*
 * Shows a supervisor's daily report as a table, filtered by a date, a store group and a staff
 * member. Loading runs as a chain of three background POSTs to one API endpoint: the store groups
 * fill the first spinner, the first group's staff fill the second spinner, and while isFirstLoad
 * is set that step also requests the report for staff id 0. The JSON results are kept in shared
 * list fields that the spinners' positions index into, so those lists must be loaded before the
 * selection handlers run. Once the first report task ends, spinner changes drive reloads, and
 * picking a date restarts the chain from the store groups.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ReportSupervisorDailyFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle keys for the two factory arguments, which onCreate reads back into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private View rootView;
    private ProgressDialog progressDialog = null;
    /**
     * Filled on background threads by the tasks below and read on the UI thread in onPostExecute
     * and the spinner listeners; each new load replaces the previous object.
     */
    ListReportDailySupervisorEntities listReportDailySupervisorEntities;
    ListShopGroupEntities listShopGroupEntities;
    ListStaffEntities listStaffEntities;
    /**
     * Kept in the same day/month/four-digit-year form as the date label and sent unchanged as the
     * report's p4 value.
     */
    private String reportDate = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    private String staffIdGlobal = "";
    private String searchInfo = "";
    private Activity activity = null;

    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;
    private ListView lvReport = null;
    private EditText etSearch = null;
    private TextView tvSelectDate = null;

    /**
     * Each field holds only the most recently started task of its kind and is set back to null
     * when that task finishes or is cancelled.
     */
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    private ReportDailySupervisorTask mAuthTask = null;

    /**
     * Stays true until the first report task completes, whether or not it succeeds, so the spinner
     * listeners ignore the selections made by code while the first chain is filling the spinners.
     */
    private boolean isFirstLoad = true;

    /**
     * Puts both values in the arguments Bundle rather than in fields, so the framework can restore
     * them when it recreates the fragment.
     */
    public static ReportSupervisorDailyFragment newInstance(String param1, String param2) {
        ReportSupervisorDailyFragment fragment = new ReportSupervisorDailyFragment();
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
        // Keeps the host activity for the spinner adapters built later in onPostExecute.
        activity = getActivity();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // One dialog that cannot be dismissed by the user, shared across loads; only the
            // report task shows it, so the store group and staff loads run without it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_supervisor, container, false);
            lvReport = (ListView) rootView.findViewById(R.id.lvReport);
            tvSelectDate = (TextView) rootView.findViewById(R.id.tvSelectDate);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            tvSelectDate.setTextColor(Color.GRAY);
            tvSelectDate.setOnClickListener(this);

            spStoreGroup = (Spinner) rootView.findViewById(R.id.spStoreGroup);
            spStaff = (Spinner) rootView.findViewById(R.id.spStaff);

            // Starts with today's date so the first report load has a value without the user
            // picking one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            reportDate = dateFormat.format(new Date());
            tvSelectDate.setText(reportDate);

            // On finger up, drops focus from the search box and hides the keyboard; returning
            // false lets the spinner still handle the touch and open its list.
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // The spinner position indexes straight into getData(), which holds
                        // because the staff adapter is built from that same list; the store group
                        // id comes from the other spinner's current position.
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        // Long.parseLong throws if either id is not numeric, and nothing here
                        // catches it.
                        renderReportDailySupervisor(reportDate, Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), Long.parseLong(staffIdGlobal));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // Storing the group code and name here and then reloading the staff list
                        // does not fetch a report by itself once isFirstLoad is false, because
                        // StaffListTask only requests one on the first load.
                        storeGroupCode = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID();
                        storeGroupName = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getTENMIEN();
                        renderListStaff(Long.parseLong(storeGroupCode));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Starts the load chain; if the ids saved at login cannot be parsed, the catch below
            // logs the error and the method returns null instead of a view.
            renderListStoreGroup();

            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // The finished tasks have already nulled their fields, so only the tasks still running are
        // passed as live references; this happens before super.onDestroyView so the views are
        // still present while the tasks are handled.
        Common.cancelTasks(mStoreGroupListTask, mStaffListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    /**
     * The picker opens on the date held by the calendar passed in, which onClick sets to today
     * rather than to the date currently chosen.
     */
    private void showDatePickerDialog(Calendar calendar, final boolean from) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, the same as Calendar's month field, so it is passed
                // through without adjustment.
                newDate.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(dateFormat.format(newDate.getTime()));
                // The label and the field get the same formatted string, so the date shown is the
                // date sent in the next report request.
                reportDate = dateFormat.format(newDate.getTime());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Restarts the whole chain from the store groups so the spinners are refreshed for
                // the new date; after the first load, the staff step no longer requests a report
                // itself.
                renderListStoreGroup();
            }
        }, calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSelectDate) {
            Calendar cal = Calendar.getInstance();
            showDatePickerDialog(cal, true);
        }
    }

    private void renderReportDailySupervisor(String reportDate, long shopId, long staffId)
    {
        String getDatetime = DateUtils.now();
        // The logged-in staff id is sent as the report's p2 value, separate from the staff member
        // chosen in the spinner, which goes in p3.
        long userId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        // Replaces the field without touching a task that may still be running, so two report
        // loads can overlap.
        mAuthTask = new ReportDailySupervisorTask(shopId, userId, staffId, reportDate);
        mAuthTask.execute((Void) null);
    }

    /**
     * Fetches one report and keeps the raw MessageResult in msgData, because the table header and
     * adapter are built from it rather than from the parsed entity list.
     */
    public class ReportDailySupervisorTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long userId;
        private final long staffId;
        private final String reportDate;
        private MessageResult msgData;

        /**
         * The date is copied into the task, so a date picked while the request is in flight does
         * not change the request.
         */
        ReportDailySupervisorTask(long _shopId, long _userId, long _staffId, String _reportDate) {
            shopId = _shopId;
            staffId = _staffId;
            userId = _userId;
            reportDate = _reportDate;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("\u0110ang x\u1eed l\u00fd ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url_value = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(url_value);
                // The values are joined into the JSON text without escaping; for shop 12, user 7
                // and staff 0 the single params object is
                // {"p1":"12","p2":"7","p3":"0","p4":"<date>"}.
                String jsonEntity = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_sup_daily\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + userId +  "\",\"p3\":\"" +  staffId + "\",\"p4\":\"" + reportDate + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonEntity.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if(response != null){
                    int status_code = response.getStatusLine().getStatusCode();
                    // Only HTTP 200 is read; any other status and a null response both return
                    // false, leaving the table as it was.
                    if (status_code == HttpStatus.SC_OK)
                    {
                        InputStream inP = response.getEntity().getContent();
                        Scanner in = new Scanner(inP);
                        // hasNext looks for a token, so trailing lines that hold only whitespace
                        // are not read; the lines are joined without separators, which does not
                        // affect JSON parsing.
                        while (in.hasNext()){
                            String line = in.nextLine();
                            stringBuilder.append(line);
                        }
                        inP.close();
                        in.close();
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
                Gson gsonObj = new Gson();
                // Gson returns null for an empty body, and that case ends in false as well.
                MessageResult listCauHoi = gsonObj.fromJson(stringBuilder.toString(), MessageResult.class);
                msgData = listCauHoi;
                if (listCauHoi == null) {
                    return false;
                }
                Log.d("SSS", "doInBackground: " + jsonEntity);
                listReportDailySupervisorEntities = new ListReportDailySupervisorEntities(listCauHoi);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // Cleared even when the load fails, so from now on the spinner listeners react to
            // changes.
            isFirstLoad = false;
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (success) {
                HeaderDMSTable headerDMSTable = new HeaderDMSTable(getContext(), msgData);
                View headerTableDMS = headerDMSTable.setHeaderTable();
                // A ListView keeps its header views across setAdapter calls, so a header is added
                // only when none is present, which stops header rows stacking up on later loads.
                if (lvReport.getHeaderViewsCount() == 0) {
                    lvReport.addHeaderView(headerTableDMS);
                }
                AdapterDMSTable arrayAdapterDMSTable = new AdapterDMSTable(getActivity(), msgData, "ReportSupervisorDailyFragment", reportDate, "");
                lvReport.setAdapter(arrayAdapterDMSTable);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    private void renderListStoreGroup() {
        // Both ids come from values saved at login; a value that is not numeric throws
        // NumberFormatException here.
        long shopIdAfterLogin = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffIdAfterLogin = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        mStoreGroupListTask = new StoreGroupListTask(staffIdAfterLogin, shopIdAfterLogin);
        mStoreGroupListTask.execute((Void) null);
    }

    private void renderListStaff(long shopId) {
        long userId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        // The second constructor argument is the logged-in user's id, which the task stores as
        // staffId and sends as p2.
        mStaffListTask = new StaffListTask(shopId, userId);
        mStaffListTask.execute((Void) null);
    }

    /**
     * Loads the staff of one store group into the staff spinner and, only during the first load,
     * starts the report for that group with staff id 0.
     */
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;

        StaffListTask(long _shopId, long _staffId) {
            shopId = _shopId;
            staffId = _staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url_value = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(url_value);
                // The request carries only the group's shop id and the logged-in user's id; the
                // chosen date is not part of it.
                String jsonEntity = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list_gs\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId +  "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonEntity.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if(response != null){
                    int status_code = response.getStatusLine().getStatusCode();
                    if (status_code == HttpStatus.SC_OK)
                    {
                        InputStream inP = response.getEntity().getContent();
                        Scanner in = new Scanner(inP);
                        while (in.hasNext()){
                            String line = in.nextLine();
                            stringBuilder.append(line);
                        }
                        inP.close();
                        in.close();
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }

                Gson gsonObj = new Gson();
                MessageResult listCauHoi = gsonObj.fromJson(stringBuilder.toString(), MessageResult.class);
                if (listCauHoi == null) {
                    return false;
                }
                // Replaces the shared staff list that the staff spinner listener indexes into by
                // position.
                listStaffEntities = new ListStaffEntities(listCauHoi);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mStaffListTask = null;
            if (success) {
                ArrayAdapterListStaff arAdapterListStaff = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(arAdapterListStaff);
                // Selects the first entry; the listener skips that selection while isFirstLoad is
                // true, which is why the report is requested directly below.
                spStaff.setSelection(0);
                if (isFirstLoad) {
                    // The shop id is read from the store group spinner's current position, which
                    // StoreGroupListTask has just set to 0.
                    renderReportDailySupervisor(reportDate, Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), 0);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    /**
     * Loads the store groups for the logged-in user and then starts the staff load for the first
     * group, which keeps the chain going.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;

        /**
         * The arguments come in staff-then-shop order, the reverse of the field order;
         * renderListStoreGroup passes them in that order, and staffId is sent as p1.
         */
        StoreGroupListTask(long _staffId, long _shopId) {
            shopId = _shopId;
            staffId = _staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url_value = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(url_value);
                // p3 is a fixed value, the same for every request.
                String jsonEntity = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + shopId +  "\",\"p3\":\"1146\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonEntity.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if(response != null){
                    int status_code = response.getStatusLine().getStatusCode();
                    if (status_code == HttpStatus.SC_OK)
                    {
                        InputStream inP = response.getEntity().getContent();
                        Scanner in = new Scanner(inP);
                        while (in.hasNext()){
                            String line = in.nextLine();
                            stringBuilder.append(line);
                        }
                        inP.close();
                        in.close();
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
                Gson gsonObj = new Gson();
                MessageResult listCauHoi = gsonObj.fromJson(stringBuilder.toString(), MessageResult.class);
                if (listCauHoi == null) {
                    return false;
                }
                // Replaces the shared group list that both spinner listeners and StaffListTask
                // read by position.
                listShopGroupEntities = new ListShopGroupEntities(listCauHoi);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mStoreGroupListTask = null;
            if (success) {
                ArrayAdapterListShopGroup arrayAdapterListShopGroup = new ArrayAdapterListShopGroup(activity, listShopGroupEntities.getData());
                spStoreGroup.setAdapter(arrayAdapterListShopGroup);
                spStoreGroup.setSelection(0);
                // Uses index 0 directly, so an empty group list throws IndexOutOfBoundsException
                // here on the UI thread.
                renderListStaff(Long.parseLong(listShopGroupEntities.getData().get(0).getSHOP_ID()));
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }
}
