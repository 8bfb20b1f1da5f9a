/*
 * Shows a daily work report for a chosen store group and staff member, loading both the choices
 * and the report rows from one JSON-over-POST API. When the view is created, the store group list
 * is fetched. Its success fills the group spinner and fetches the staff of the first group, and
 * that task's completion requests the first report with staff id 0. Each request runs in its own
 * AsyncTask, which stores its parsed result in a shared field; onPostExecute then binds that field
 * to a spinner or the report list on the main thread. The isFirstLoad flag, cleared when a report
 * task finishes, keeps the spinner listeners silent during this start-up chain. After that, a
 * group change reloads the staff list, and a staff change or a picked date reloads the report.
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
import com.seldatix.dmshyperion.dmsmt.entities.ListReportDailyAsmEntities;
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
 * Implements OnClickListener only to open a date picker from the two date text views.
 */
public class ReportAsmDailyWorkFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressDialog progressDialog = null;
    /**
     * Written by ReportDailyWorkAsmTask on its background thread when a report response parses;
     * the table itself is built from the raw MessageResult instead.
     */
    ListReportDailyAsmEntities listReportDailyAsmEntities;
    private String mParam1;
    private String mParam2;

    /**
     * Holds a dd/MM/yyyy string: today's date at start, then the last date picked in either view.
     * It reaches the table adapter, but the request itself reads its dates from the two text
     * views.
     */
    private String reportDate = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Set only when the staff spinner's selection changes after start-up, as the raw STAFF_ID
     * string that is parsed to a long for the report request.
     */
    private String staffIdGlobal = "";

    private ListView lvReport = null;
    private View rootView;
    private Activity activity = null;
    private TextView tvFromDate = null;
    private TextView tvToDate = null;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;

    /**
     * Each list is replaced as a whole by its task's doInBackground, and the spinner listeners
     * index into it by the spinner's selected position, so adapter and list must stay in step.
     */
    ListStaffEntities listStaffEntities;
    ListShopGroupEntities listShopGroupEntities;
    ListDistrictEntities listDistrictEntities;
    /**
     * Task handles are non-null while a task is pending or running; each task sets its own handle
     * back to null in onPostExecute or onCancelled.
     */
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    private ReportDailyWorkAsmTask mAuthTask = null;

    /**
     * True until the first report task finishes, successfully or not. While true, spinner
     * selections made by setAdapter/setSelection during start-up do not trigger extra staff or
     * report requests.
     */
    private boolean isFirstLoad = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportAsmDailyWorkFragment.
     */
    public static ReportAsmDailyWorkFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle so they come back in onCreate, including
        // when the system recreates the fragment.
        ReportAsmDailyWorkFragment fragment = new ReportAsmDailyWorkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportAsmDailyWorkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, and both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Cached here because the tasks' onPostExecute methods use it as the Context for the
        // spinner adapters.
        activity = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception during setup is printed and the method returns null, so the fragment shows
        // no view at all.
        try {

            //Prepare popup progress bar
            progressDialog = new ProgressDialog(getContext());
            // Not cancelable, so the user cannot dismiss it while a report request is running;
            // only the report task shows and dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // Inflate the layout for this fragment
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

            //Mặc địnhg hiển thị ngày hiện tại
            String strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            // Both date views start at today's date, so the first report covers a single day.
            reportDate = strDate;
            tvFromDate.setText(strDate);
            tvToDate.setText(strDate);

            // On finger release it hides the soft keyboard, and it returns false so the spinner
            // still handles the touch and opens its dropdown.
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
                    // Ignored during the start-up chain, because setAdapter and setSelection(0) in
                    // StaffListTask can fire this callback before any report exists.
                    if (!isFirstLoad) {
                        // Reload the report for the selected staff
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        // The group comes from the group spinner's current position and the date
                        // from the reportDate field. Both ids are parsed with Long.parseLong,
                        // which throws NumberFormatException on non-numeric text.
                        renderReportDailyWorkAsm(reportDate, Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), Long.parseLong(staffIdGlobal));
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
                    // Ignored during start-up, when StoreGroupListTask already requests the staff
                    // of the first group itself.
                    if (!isFirstLoad) {
                        // The name is kept in a field but not sent; only the parsed SHOP_ID drives
                        // the staff request.
                        storeGroupCode = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID();
                        storeGroupName = listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getTENMIEN();
                        // Pass the storeGroupCode to renderListStaff
                        renderListStaff(Long.parseLong(storeGroupCode));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Load the store group list
            renderListStoreGroup();

            // Reached only if every lookup and listener setup above succeeded.
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        Common.cancelTasks(mStoreGroupListTask, mStaffListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    /**
     * The Calendar only sets the date the picker opens on. statusDate 1 writes the picked date to
     * the from-date view, and any other value writes it to the to-date view.
     */
    private void showDatePickerDialog(Calendar c, final boolean isFromDate, final int statusDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                // Do something with the date chosen by the user
                Calendar calendarStartDate = Calendar.getInstance();
                // DatePicker months are zero-based, like Calendar's, so monthOfYear passes
                // straight through; picking 5 March arrives as month 2 and formats as 05/03/yyyy.
                calendarStartDate.set(yearSelected, monthOfYear, dayOfMonth);
                // This formatter uses the default locale, while onCreateView passes
                // Locale.getDefault() explicitly, so both produce the same pattern.
                SimpleDateFormat longFormat = new SimpleDateFormat("dd/MM/yyyy");

                if (statusDate == 1) {
                    tvFromDate.setText(longFormat.format(calendarStartDate.getTime()));
                } else {
                    tvToDate.setText(longFormat.format(calendarStartDate.getTime()));
                }
                // Either picker updates the shared reportDate, so after picking a to-date it holds
                // that date, not the from-date.
                reportDate = longFormat.format(calendarStartDate.getTime());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Stops here if the lists have not loaded or a spinner has no selection (position
                // -1), because the report needs both a group id and a staff id.
                if (listShopGroupEntities == null || listStaffEntities == null || spStoreGroup.getSelectedItemPosition() < 0 || spStaff.getSelectedItemPosition() < 0) {
                    return;
                }
                // Passes an empty reportDate. The request reads both dates from the text views
                // just set, so the empty string only reaches the table adapter.
                renderReportDailyWorkAsm("", Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), Long.parseLong(listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The picker always opens on today's date, not on the date currently shown in the view.
        Calendar cal = Calendar.getInstance();

        switch (v.getId()) {
            case R.id.tvFromDate:
                // The third argument chooses which view receives the date; the second is true for
                // both views.
                showDatePickerDialog(cal, true, 1);
                break;
            case R.id.tvToDate:
                showDatePickerDialog(cal, true, 2);
                break;

        }
    }

    private void renderReportDailyWorkAsm(String reportDate, long shopId, long staffId) {

        DateUtils.now();
        // The logged-in user's id is read from saved login info and sent as p2, separately from
        // the staff id selected in the spinner.
        long userId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mAuthTask = new ReportDailyWorkAsmTask(shopId, userId, staffId, reportDate);
        mAuthTask.execute((Void) null);

    }

    private void renderListStoreGroup() {
        // Both ids come from saved login info. The StoreGroupListTask constructor takes them in
        // the order staffId, shopId, the reverse of StaffListTask.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStoreGroupListTask = new StoreGroupListTask(staffId, shopId);
        mStoreGroupListTask.execute((Void) null);
    }

    private void renderListStaff(long shopId) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStaffListTask = new StaffListTask(shopId, staffId);
        mStaffListTask.execute((Void) null);
    }

    /**
     * Fetches the staff of one store group through staff_list_asm: p1 is the group's shop id and
     * p2 is the logged-in staff id.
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
                MessageResult msgData = null;
                String url = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();
                // Both the socket read timeout and the connect timeout use APIUtils.TIMEOUT_TIME,
                // which HttpConnectionParams reads as milliseconds; a timeout throws and ends in
                // the catch, returning false.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = null;
                //Creating HTTP Post
                HttpPost httpPost = new HttpPost(url);
                // The ids are sent as quoted strings: shopId 12 and staffId 34 give PARAMS
                // [{"p1":"12","p2":"34"}].
                String body = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list_asm\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                response = client.execute(httpPost);
                InputStream is = null;
                StringBuilder builder = new StringBuilder();

                // Only HTTP 200 is parsed. Any other status skips the block and reaches the final
                // return false, leaving listStaffEntities unchanged.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    is = response.getEntity().getContent();

                    // nextLine drops line terminators, so the lines are joined with nothing
                    // between them; JSON whitespace between tokens is not needed, so the parse
                    // still works.
                    Scanner scanner = new Scanner(is);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }

                    is.close();
                    scanner.close();

                    // An empty body makes Gson return null, which is reported as failure below.
                    msgData = new Gson().fromJson(builder.toString(), MessageResult.class);

                    if (msgData == null) {
                        return false;
                    } else {
                        // Assigned on the background thread and read in onPostExecute, which
                        // AsyncTask runs on the main thread after this method returns.
                        listStaffEntities = new ListStaffEntities(msgData);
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
            // The handle is cleared first, whether or not the request succeeded.
            mStaffListTask = null;

            if (success) {
                // Show the staff list on screen
                ArrayAdapterListStaff listStaffAdapter = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(listStaffAdapter);
                // Selects the first staff member. Once isFirstLoad is false, this selection is
                // what makes the staff listener request a report for a newly chosen group.
                spStaff.setSelection(0);
            }

            // Only the start-up chain requests the report from here, using staff id 0 for the
            // selected group, whether or not its staff list loaded. Staff lists loaded later,
            // after a group change, rely on the staff spinner's selection listener instead.
            if (isFirstLoad) {
                renderReportDailyWorkAsm("", Long.parseLong(listShopGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getSHOP_ID()), Long.parseLong("0"));
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;

        /**
         * Parameter order is staffId then shopId, and the caller must match it because both are
         * plain longs.
         */
        StoreGroupListTask(long staffId, long shopId) {
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                MessageResult msgData = null;
                String url = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = null;
                //Creating HTTP Post
                HttpPost httpPost = new HttpPost(url);
                // type=1146 là  nhóm siêu thị
                String body = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"" + "1146" + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                response = client.execute(httpPost);
                InputStream is = null;
                StringBuilder builder = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    is = response.getEntity().getContent();

                    Scanner scanner = new Scanner(is);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }

                    is.close();
                    scanner.close();

                    msgData = new Gson().fromJson(builder.toString(), MessageResult.class);

                    if (msgData == null) {
                        return false;
                    } else {
                        listShopGroupEntities = new ListShopGroupEntities(msgData);
                        // Logs the request body at debug level under the tag SSS.
                        Log.d("SSS", "doInBackground: " + body);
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
            mStoreGroupListTask = null;

            // On failure the group spinner stays empty and no staff or report request follows, so
            // isFirstLoad stays true and both spinner listeners stay inactive.
            if (success) {
                //Đổ danh sách nhóm siêu thị lên màn hình
                ArrayAdapterListShopGroup listShopAdapter = new ArrayAdapterListShopGroup(activity, listShopGroupEntities.getData());
                spStoreGroup.setAdapter(listShopAdapter);
                spStoreGroup.setSelection(0);
                // Loads the staff of the first group, matching setSelection(0). With an empty
                // group list, no staff list is requested.
                if (listShopGroupEntities.getData().size() > 0) {
                    long shopGroupId = Long.parseLong(listShopGroupEntities.getData().get(0).getSHOP_ID());
                    renderListStaff(shopGroupId);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }

    /**
     * Fetches districts through district_list, with p1 set to the given shop id, and binds them to
     * spDistrict. Unlike the other tasks, it sets no initial selection.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        DistrictListTask(long shopId) {
            this.shopId = shopId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                MessageResult msgData = null;
                String url = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = null;
                //Creating HTTP Post
                HttpPost httpPost = new HttpPost(url);
                String body = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                response = client.execute(httpPost);
                InputStream is = null;
                StringBuilder builder = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    is = response.getEntity().getContent();

                    Scanner scanner = new Scanner(is);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }

                    is.close();
                    scanner.close();

                    msgData = new Gson().fromJson(builder.toString(), MessageResult.class);

                    if (msgData == null) {
                        return false;
                    } else {
                        listDistrictEntities = new ListDistrictEntities(msgData);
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
            mDistrictListTask = null;

            // The adapter is built from the freshly parsed listDistrictEntities only on success;
            // on failure the spinner keeps its previous adapter.
            if (success) {
                //Đổ danh sách miền lên màn hình
                ArrayAdapterListDistrict listDistrictAdapter = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(listDistrictAdapter);
            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }

    /**
     * Requests the report rows for one group and staff member between the dates shown in the two
     * views, showing the blocking progress dialog while it runs.
     */
    public class ReportDailyWorkAsmTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long userId;
        private final long staffId;
        private final String reportDate;

        /**
         * Kept on the task so onPostExecute can build both the table header and the rows from the
         * same response.
         */
        private MessageResult msgData;

        ReportDailyWorkAsmTask(long shopId, long userId, long staffId, String reportDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.userId = userId;
            this.reportDate = reportDate;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole request.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = null;
                HttpPost httpPost = new HttpPost(url);

                // The dates come from the text views when the task runs, not from the reportDate
                // constructor argument; both are dd/MM/yyyy strings.
                String fromDate = tvFromDate.getText().toString();
                String toDate = tvToDate.getText().toString();

                // With shop 12, user 34, staff 0 and both views showing the same day, p1 to p5 are
                // "12", "34", "0" and that date twice.
                String body = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_ngaycong_asm\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + userId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + fromDate + "\",\"p5\":\"" + toDate + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                response = client.execute(httpPost);
                InputStream is = null;
                StringBuilder builder = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    is = response.getEntity().getContent();

                    Scanner scanner = new Scanner(is);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }

                    is.close();
                    scanner.close();

                    msgData = new Gson().fromJson(builder.toString(), MessageResult.class);

                    if (msgData == null) {
                        return false;
                    } else {
                        // The wrapped list is stored in the fragment's field, while the display
                        // below reads msgData directly.
                        listReportDailyAsmEntities = new ListReportDailyAsmEntities(msgData);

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
            mAuthTask = null;
            // Cleared even when the report fails, so the spinner listeners become active after the
            // first attempt in every case.
            isFirstLoad = false;

            // Checked because the dialog may already be gone, for example after onDestroyView has
            // closed it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                View headerView = new HeaderDMSTable(ReportAsmDailyWorkFragment.this.getContext(), msgData).setHeaderTable();
                // The header is added only once, so repeated reports do not stack headers; the
                // header from the first success stays, and later header views are built but not
                // added.
                if (lvReport.getHeaderViewsCount() == 0) {
                    lvReport.addHeaderView(headerView);
                }
                // The fragment name and the reportDate argument go to the table adapter. The
                // argument is empty for reports started at start-up or from the date picker, and
                // holds the reportDate field for staff changes.
                AdapterDMSTable adapter = new AdapterDMSTable(getActivity(), msgData, "ReportAsmDailyWorkFragment",reportDate,"");

                lvReport.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
}
