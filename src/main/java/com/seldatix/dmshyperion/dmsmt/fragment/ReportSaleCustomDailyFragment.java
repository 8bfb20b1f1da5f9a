/*
 * Shows a daily sales report for one staff member, filtered by district, store group, free-text
 * search and date. onCreateView binds the views and listeners, then starts three background tasks
 * that each POST a JSON message to the same API URL and fill a spinner from the parsed reply. When
 * the staff list arrives, its task settles the staff id and starts the report task; until that
 * first report finishes, isFirstLoad keeps spinner selections and search-icon taps from requesting
 * reports. Each later filter change overwrites one shared field and re-runs the report with all
 * current filter values. onDestroyView cancels any task still referenced and closes the progress
 * dialog.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListDistrict;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListReportDailySaleEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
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

public class ReportSaleCustomDailyFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Latest parsed replies, each replaced by its task's doInBackground on a worker thread and
     * read on the UI thread. Spinner listeners index these lists by spinner position, so each list
     * must match the adapter built from it.
     */
    ListStaffEntities listStaffEntities;
    ListDistrictEntities listDistrictEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    ListReportDailySaleEntities listReportDailySaleEntities;

    /**
     * Shared modal dialog, shown by ReportDailySaleTask.onPreExecute and closed by that task's
     * onPostExecute or by onDestroyView.
     */
    private ProgressDialog progressDialog = null;

    private ListView lvReport;
    private View rootView;
    /**
     * Current search text, sent as p4 on later reports; it changes only when the search icon is
     * tapped.
     */
    private String searchInfo = "";
    /**
     * Filter values reused by every report request; reportDate is always held as dd/MM/yyyy, the
     * same text shown on tvSelectDate.
     */
    private String districtName = "", storeGroupCode = "", storeGroupName = "", reportDate = "";
    /**
     * staffIdGlobal is sent as the selected staff (p3); code and name are only filled from the
     * arguments.
     */
    private String staffIdGlobal = "", staffCodeGlobal = "", staffNameGlobal = "";

    /**
     * Host activity captured in onCreate and used as the context for the spinner adapters.
     */
    private Activity activity = null;

    private String mParam1;
    private String mParam2;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private EditText etSearch = null;
    private TextView tvSelectDate = null;
    private Spinner spStaff = null;

    /**
     * Handles to running tasks so onDestroyView can cancel them; each task sets its own field back
     * to null when it finishes or is cancelled.
     */
    private ReportDailySaleTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;

    /**
     * isFirstLoad stays true until the first report task completes, so selection callbacks raised
     * while adapters are first set do not start extra reports. isFromFragment is set when the
     * arguments carry a staff id, and makes the staff task select that staff instead of taking the
     * spinner's current choice.
     */
    private boolean isFirstLoad = true, isFromFragment = false;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportSaleCustomDailyFragment.
     */
    public static ReportSaleCustomDailyFragment newInstance(String param1, String param2) {
        // Arguments set here hold no staff id, so onCreateView takes the default branch.
        ReportSaleCustomDailyFragment fragment = new ReportSaleCustomDailyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportSaleCustomDailyFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the two optional string arguments and keeps the host activity for later adapter
     * creation; runs before onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        activity = this.getActivity();
    }

    /**
     * Any exception while building the view is printed and null is returned, so the fragment then
     * has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Bundle bundle = getArguments();
            // Arguments holding a staff id set isFromFragment. Other keys missing from the bundle
            // leave the matching fields null.
            if (bundle != null && bundle.containsKey("STAFF_ID_FRAGMENT")) {
                // Caller-supplied values; reportDate must already be in dd/MM/yyyy because it is
                // shown and sent as-is.
                staffIdGlobal = bundle.getString("STAFF_ID_FRAGMENT");
                staffCodeGlobal = bundle.getString("STAFF_CODE_FRAGMENT");
                staffNameGlobal = bundle.getString("STAFF_NAME_FRAGMENT");
                reportDate = bundle.getString("REPORT_DATE_FRAGMENT");
                isFromFragment = true;
            } else {
                // Without a staff id in the arguments the report starts on today, zero-padded to
                // two-digit day and month and four-digit year.
                reportDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            }

            // Created before any task starts because ReportDailySaleTask.onPreExecute shows it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false); //back key does not cancel
            progressDialog.setCanceledOnTouchOutside(false);  //touching outside does not cancel
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_sale_custom, container, false);
            lvReport = (ListView) rootView.findViewById(R.id.lvReport);
            tvSelectDate = rootView.findViewById(R.id.tvSelectDate);
            spDistrict = rootView.findViewById(R.id.spDistrict);
            spStoreGroup = rootView.findViewById(R.id.spStoreGroup);
            etSearch = rootView.findViewById(R.id.etSearch);
            spStaff = rootView.findViewById(R.id.spStaff);

            tvSelectDate.setTextColor(Color.GRAY);
            tvSelectDate.setOnClickListener(this);

            // On finger lift, takes focus off the search field and hides the keyboard; returning
            // false lets the spinner still handle the touch and open its dropdown.
            spStaff.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStaff.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    // The selected position indexes listStaffEntities, the same list the staff
                    // adapter was built from; only the staff changes, other filters are kept.
                    if (!isFirstLoad) {
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Same keyboard-hiding behaviour as the staff spinner.
            spDistrict.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Same keyboard-hiding behaviour as the staff spinner.
            spStoreGroup.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spDistrict.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (!isFirstLoad) {
                        // The district name, not a code, is what the report request carries as p5.
                        districtName = listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition()).getDISTRICT_NAME();
                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spStoreGroup.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (!isFirstLoad) {
                        // Only the code goes into the request as p6; the name is stored alongside
                        // it.
                        storeGroupCode = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_CODE();
                        storeGroupName = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_NAME();
                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            etSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // right-hand icon; the layout must give the field a right drawable for this
                    // check.
                    final int DRAWABLE_RIGHT = 2;

                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // touch on the right drawable starts the search
                        if(event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (!isFirstLoad) {
                                // The search text is captured only on an icon tap, not while
                                // typing.
                                searchInfo = etSearch.getText().toString();
                                renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // The three list requests run concurrently; only the staff task chains into a report,
            // so the district and store group spinners may fill before or after the first report.
            renderListStaff();
            renderListDistrict();
            renderListStoreGroup();
            Date date = new Date();
            dateFormat.format(date);
            // Shows either the date from the arguments or today's date.
            tvSelectDate.setText(reportDate);

            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a picker starting at c's date; on confirmation the chosen day becomes reportDate and
     * the label text, the keyboard is hidden, and the report re-runs with all current filters.
     * This path is not gated by isFirstLoad.
     */
    private void showDatePickerDialog(Calendar c, final boolean from) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // monthOfYear is zero-based as DatePicker supplies it, so day 9 with monthOfYear 2
                // formats as 09/03 followed by the year.
                c.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(dateFormat.format(c.getTime()));
                reportDate = dateFormat.format(c.getTime());

                etSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
            }
        }
                , c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Passes all four task handles to Common.cancelTasks before the view goes away; any of
        // them may be null because finished tasks clear their own field.
        Common.cancelTasks(mStaffListTask, mDistrictListTask, mStoreGroupListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only tvSelectDate registers this listener; the picker opens on today rather than on the
        // current reportDate.
        if(v.getId() == R.id.tvSelectDate) {
            showDatePickerDialog(Calendar.getInstance() , true);
        }
    }

    /**
     * Parses the shop id and logged-in staff id stored by GlobalInfo as strings; Long.parseLong
     * throws if either is not numeric. mAuthTask holds only the most recently started report task.
     */
    private void renderReportDailySale(String staffIdCombobox, String searchInfo, String districtName, String storeGroupCode, String reportDate) {
        DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(this.getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(this.getContext()));
        mAuthTask = new ReportDailySaleTask(shopId, staffId, staffIdCombobox, searchInfo, districtName, storeGroupCode, reportDate);
        mAuthTask.execute((Void) null);
    }

    /**
     * District list is requested by shop id only.
     */
    private void renderListDistrict() {
        DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(this.getContext()));
        mDistrictListTask = new DistrictListTask(shopId);
        mDistrictListTask.execute((Void) null);
    }

    /**
     * Store group list needs no parameters.
     */
    private void renderListStoreGroup() {
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * Linear scan comparing each adapter item's STAFF_ID with myString via equals; items must be
     * StaffCustomEntities. Returns the first match, or 0 when nothing matches or the list is
     * empty: ids 7, 12, 31 give 1 for "12" and 0 for "99".
     */
    private int getSpinnerIndex(Spinner spinner, String myString) {

        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            StaffCustomEntities item = (StaffCustomEntities) spinner.getAdapter().getItem(i);
            if(item != null){
                if (item.getSTAFF_ID().equals(myString)) {
                    return i;
                }
            }


        }

        return 0;
    }

    /**
     * Both the shop id and the logged-in staff id go into the staff list request.
     */
    private void renderListStaff() {
            long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(this.getContext()));
            long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(this.getContext()));
            mStaffListTask = new StaffListTask(shopId, staffId);
            mStaffListTask.execute((Void) null);
    }

    // Escapes a value for use inside a JSON string literal; null stays null
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Fetches the staff list; on success fills the staff spinner, settles staffIdGlobal and starts
     * the first report.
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
                // All four tasks post to the same URL; MESSAGE names the server procedure and
                // PARAMS holds a single object of p1..pN string values.
                String url = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                // Both the connect and the socket read timeouts use APIUtils.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);
                StringBuilder responeBuilder = new StringBuilder();
                // With shop 15 and staff 3 the body is {"MESSAGE":"DMS.pkg_mt_api.staff_list",
                // "PARAMS": [{"p1":"15","p2":"3"}]}; both values are longs, so no escaping is
                // needed.
                String request = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                // A null response or any status other than 200 falls through to return false,
                // leaving listStaffEntities as it was.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream;
                    inputStream = response
                            .getEntity().getContent();

                    Scanner sc = new Scanner(inputStream);
                    // Lines are joined without separators; JSON strings cannot hold raw newlines,
                    // so dropping them only removes whitespace between tokens.
                    while (sc.hasNext()) {
                        responeBuilder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gSon = new Gson();
                    // Gson returns null for an empty body, which is treated as failure.
                    MessageResult msg = gSon.fromJson(responeBuilder.toString(), MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        listStaffEntities = new ListStaffEntities(msg);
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
            // Cleared first so onDestroyView does not try to cancel a task that has already
            // finished.
            mStaffListTask = null;
            if (success) {
                ArrayAdapterListStaff staffAdapter = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(staffAdapter);

                // Default path keeps the spinner's current selection; INVALID_POSITION, as with an
                // empty list, leaves staffIdGlobal unchanged.
                if (!isFromFragment) {
                    if (spStaff.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                    }
                } else {
                    // Selects the staff passed in the arguments; if the id is not in the list,
                    // index 0 is shown but staffIdGlobal still holds the passed id, which the
                    // report uses.
                    int spinnerIndex = getSpinnerIndex(spStaff, staffIdGlobal);
                    spStaff.setSelection(spinnerIndex);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date date = new Date();
                dateFormat.format(date);
                // The first report sends blank search, district and store group values, whatever
                // those fields currently hold.
                renderReportDailySale(staffIdGlobal, "", "", "", reportDate);
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    /**
     * Fetches the store group list and fills its spinner; no report is started from here.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);
                StringBuilder responeBuilder = new StringBuilder();
                // PARAMS holds one empty object because this procedure takes no arguments.
                String request = "{\"MESSAGE\":\"DMS.pkg_mt_api.store_group_list\", \"PARAMS\": [{}]}";
                HttpEntity entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream;
                    inputStream = response
                            .getEntity().getContent();

                    Scanner sc = new Scanner(inputStream);
                    while (sc.hasNext()) {
                        responeBuilder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gSon = new Gson();
                    MessageResult msg = gSon.fromJson(responeBuilder.toString(),
                            MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        listStoreGroupEntities = new ListStoreGroupEntities(msg);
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
            mStoreGroupListTask = null;
            if (success) {
                // On failure the spinner gets no adapter, so its selection listener never fires.
                ArrayAdapterListStoreGroup adapter = new ArrayAdapterListStoreGroup(activity, listStoreGroupEntities.getData());
                spStoreGroup.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }

    /**
     * Fetches the district list for one shop and fills its spinner; no report is started from
     * here.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        DistrictListTask(long _shopId) {
            shopId = _shopId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);
                StringBuilder responeBuilder = new StringBuilder();
                // p1 carries the shop id as a string.
                String request = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream;
                    inputStream = response
                            .getEntity().getContent();

                    Scanner sc = new Scanner(inputStream);
                    while (sc.hasNext()) {
                        responeBuilder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gSon = new Gson();
                    MessageResult msg = gSon.fromJson(responeBuilder.toString(),
                            MessageResult.class);
                    if (msg == null) {
                        return false;
                    } else {
                        listDistrictEntities = new ListDistrictEntities(msg);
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
            mDistrictListTask = null;
            if (success) {
                // Built from the same list the district listener indexes by position.
                ArrayAdapterListDistrict adapter = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }

    /**
     * Filter values are copied into final fields at construction, so later changes to the
     * fragment's fields do not affect a request already running.
     */
    public class ReportDailySaleTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String staffIdCombobox;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String reportDate;
        /**
         * Raw reply kept so onPostExecute can build both the table header and the rows from it.
         */
        private MessageResult msgData;

        ReportDailySaleTask(long _shopId, long _staffId, String _staffIdCombobox, String _searchInfo, String _districtName
                , String _storeGroupCode, String _reportDate) {
            shopId = _shopId;
            staffId = _staffId;
            staffIdCombobox = _staffIdCombobox;
            searchInfo = _searchInfo;
            districtName = _districtName;
            storeGroupCode = _storeGroupCode;
            reportDate =_reportDate;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or outside touch, so it stays until
            // onPostExecute or onDestroyView closes it.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);
                StringBuilder responeBuilder = new StringBuilder();
                // p1 shop, p2 logged-in staff, p3 selected staff, p4 search, p5 district name, p6
                // store group code, p7 date; the five strings pass through escapeJson, so search
                // text ab"c is sent as "p4":"ab\"c". A null value comes out as the four letters
                // null inside the quotes.
                String request = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_sale_daily\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + escapeJson(staffIdCombobox) + "\",\"p4\":\"" + escapeJson(searchInfo) + "\",\"p5\":\"" + escapeJson(districtName) + "\",\"p6\":\"" + escapeJson(storeGroupCode) + "\",\"p7\":\"" + escapeJson(reportDate) + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream;
                    inputStream = response
                            .getEntity().getContent();

                    Scanner sc = new Scanner(inputStream);
                    while (sc.hasNext()) {
                        responeBuilder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gSon = new Gson();
                    MessageResult msg = gSon.fromJson(responeBuilder.toString(),
                            MessageResult.class);
                    // Stored before the null check, so msgData may be null when the task reports
                    // failure.
                    msgData = msg;
                    if (msg == null) {
                        return false;
                    } else {
                        listReportDailySaleEntities = new ListReportDailySaleEntities(msg);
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
            // isFirstLoad is cleared even when the request failed, so listeners become active
            // after the first attempt either way.
            mAuthTask = null;
            isFirstLoad = false;
            if (progressDialog.isShowing()) progressDialog.dismiss();

            if (success) {
                try {
                    HeaderDMSTable header = null;
                    header = new HeaderDMSTable(getContext(), msgData);
                    View v = header.setHeaderTable();
                    // The ListView keeps the header from the first successful report; header views
                    // built for later reports are not added.
                    if (lvReport.getHeaderViewsCount() == 0) lvReport.addHeaderView(v);
                    // The table adapter is given the raw reply, a fixed tag string and the date
                    // the request was made for.
                    AdapterDMSTable adapter = new AdapterDMSTable(getActivity(), msgData, "ReportSaleDailyFragment", reportDate, "");
                    lvReport.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the handle so onDestroyView skips a task that has already been cancelled.
            mAuthTask = null;
        }
    }

}
