/*
 * Shows a daily sales report in a list, filtered by district, store group, a free-text search and
 * a chosen day, and loads the district and store-group choices for the two filter spinners.
 * Opening the view starts three background tasks that each POST a JSON message to the shared API
 * URL and parse the reply with Gson into fragment fields. The two list tasks fill the spinners,
 * and the report task builds a table header and adapter for the list. The filter values live in
 * fragment fields, so every trigger (a spinner pick, a tap on the search icon, a date pick) sends
 * all four together. Filter events are ignored until the first report task finishes, which
 * isFirstLoad tracks.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListDistrict;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.entities.DistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListReportDailySaleEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.lib.dmstable.AdapterDMSTable;
import com.seldatix.dmshyperion.dmsmt.lib.dmstable.HeaderDMSTable;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;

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
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportSaleDailyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReportSaleDailyFragment extends Fragment implements View.OnClickListener{
    /**
     * Shared by every report request: made non-cancelable in onCreateView, shown in
     * ReportDailySaleTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Current filter values. Each trigger updates one of them and passes all four to
     * renderReportDailySale, so filters set earlier stay in force. They start empty and are sent
     * as empty strings until the user sets them.
     */
    private String searchInfo = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Kept as text in the dd/MM/yyyy form written by onCreateView and the date picker, and sent
     * unchanged as p7.
     */
    private String reportDate = "";
    /**
     * Captured in onCreate and handed to both spinner adapters as their context.
     */
    private Activity activity = null;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private EditText etSearch = null;
    private TextView tvSelectDate = null;
    private View rootView;
    private ListView lvReport;
    /**
     * Latest report task. Each new request overwrites it without cancelling the one before, and
     * onPostExecute or onCancelled sets it back to null.
     */
    private ReportDailySaleTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    /**
     * Written on background threads by the matching tasks and read on the main thread in
     * onPostExecute and the spinner listeners. The district and store-group lists stay null until
     * their request succeeds.
     */
    ListReportDailySaleEntities listReportDailySaleEntities;
    ListDistrictEntities listDistrictEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    /**
     * Stays true until the first ReportDailySaleTask finishes, whether or not it succeeds. While
     * it is true, spinner selections and the search icon send no request.
     */
    private boolean isFirstLoad = true;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ReportSaleDailyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportSaleDailyFragment.
     */
    public static ReportSaleDailyFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments so they survive the system recreating the fragment,
        // which it does through the empty constructor.
        ReportSaleDailyFragment fragment = new ReportSaleDailyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Must be created before the tasks below are started, because
            // ReportDailySaleTask.onPreExecute shows it on the main thread as soon as execute is
            // called.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_sale, container, false);
            lvReport = (ListView) rootView.findViewById(R.id.lvReport);
            tvSelectDate = (TextView) rootView.findViewById(R.id.tvSelectDate);
            spDistrict = (Spinner) rootView.findViewById(R.id.spDistrict);
            spStoreGroup = (Spinner) rootView.findViewById(R.id.spStoreGroup);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            tvSelectDate.setTextColor(Color.GRAY);
            tvSelectDate.setOnClickListener(this);
            // On finger lift, this drops focus from the search box and hides the keyboard.
            // Returning false leaves the event to the spinner, so its dropdown still opens.
            spDistrict.setOnTouchListener(new View.OnTouchListener() {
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
            // Same keyboard handling as the district spinner.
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
            spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes getData directly. This works because
                    // DistrictListTask.onPostExecute built the spinner's adapter from that same
                    // list.
                    if (!isFirstLoad) {
                        districtName = listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition()).getDISTRICT_NAME();
                        renderReportDailySale(searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (!isFirstLoad) {
                        // Code and name both come from the list entry at the selected position,
                        // matching the list the adapter was built from. Only the code is sent with
                        // the request.
                        storeGroupCode = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_CODE();
                        storeGroupName = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_NAME();
                        renderReportDailySale(searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            etSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Index 2 of getCompoundDrawables is the right-hand drawable, since the array
                    // is ordered left, top, right, bottom.
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A lift counts as a tap on the icon when its x reaches the last
                        // icon-width pixels before the box's right edge. For example, with a right
                        // edge at 1000 and a 64-pixel icon, x from 936 onward triggers the search.
                        // Other taps return false, so the box keeps its normal focus and cursor
                        // handling.
                        if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (!isFirstLoad) {
                                searchInfo = etSearch.getText().toString();
                                renderReportDailySale(searchInfo, districtName, storeGroupCode, reportDate);
                            }
                            // The icon tap is consumed even while isFirstLoad blocks the search,
                            // so the box's own handler does not get this lift.
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The default filter is today in the device's locale and time zone, in the same
            // dd/MM/yyyy form the picker writes.
            String strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            reportDate = strDate;
            tvSelectDate.setText(strDate);
            // The three tasks run one after another, in this order, on AsyncTask's default serial
            // executor. Both list requests therefore finish before the first report result clears
            // isFirstLoad. The first report goes out with empty search, district and store group.
            renderListDistrict();
            renderListStoreGroup();
            renderReportDailySale("", "", "", strDate);
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens on the date held in c. onClick always passes a fresh Calendar, so the dialog starts on
     * today rather than on the last chosen day.
     */
    private void showDatePickerDialog(Calendar c, final boolean isStartDate) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, as Calendar.set expects, so monthOfYear goes
                // in without adjustment.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                // This formatter uses the default locale, like the one in onCreateView, so the
                // picker and the initial value produce the same text.
                SimpleDateFormat sdfDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(sdfDateFormat.format(c.getTime()));
                reportDate = sdfDateFormat.format(c.getTime());
                // Same focus clear and keyboard hide as the spinners' touch handlers. The report
                // then reloads with the new date and the other filters unchanged.
                etSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                renderReportDailySale(searchInfo, districtName, storeGroupCode, reportDate);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // tvSelectDate is the only view that onCreateView registers with this listener.
        switch (v.getId()) {
            case R.id.tvSelectDate:
                Calendar c = Calendar.getInstance();
                showDatePickerDialog(c, true);
                break;
        }
    }

    private void renderReportDailySale(String searchInfo, String districtName, String storeGroupCode,String reportDate)
    {
        DateUtils.now();
        // Shop and staff ids are read from GlobalInfo as text and parsed here. Long.parseLong
        // throws NumberFormatException for a null or non-numeric value, and that exception reaches
        // the caller.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        // The filter values are passed as arguments, so the task keeps a snapshot. Later edits to
        // the fields don't change a request that is already queued.
        mAuthTask = new ReportDailySaleTask(shopId,staffId,searchInfo,districtName,storeGroupCode,reportDate);
        mAuthTask.execute((Void) null);
    }

    private void renderListDistrict()
    {
        DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        // Only the shop id is sent for the district list.
        mDistrictListTask = new DistrictListTask(shopId);
        mDistrictListTask.execute((Void) null);
    }
    private void renderListStoreGroup()
    {
        // The store-group request takes no parameters, so nothing from login is read here.
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }
    /**
     * Fetches store groups with an empty parameter object and, on success, fills the store-group
     * spinner.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(url);
                // All three tasks use this body shape: MESSAGE names the server call and PARAMS
                // holds one object of positional p-keys. Here the object is empty.
                String message = "{\"MESSAGE\":" +
                        "\"DMS.pkg_mt_api.store_group_list\", " +
                        "\"PARAMS\": " +
                        "[" +
                        "{" +
                        "}" +
                        "]" +
                        "}";

                ByteArrayEntity se = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(se);

                // Blocks this background thread for at most the connect and read timeouts set
                // above.
                HttpResponse response = httpclient.execute(httppost);

                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();

                        // convert content stream to a String
                        Scanner scanner;
                        // nextLine drops the line breaks, so a multi-line reply is joined into one
                        // line. Gson still parses it, because breaks between JSON tokens are
                        // optional and JSON strings cannot contain raw line breaks.
                        scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        // Gson returns null for an empty body, which is reported as failure.
                        MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                        if (messageResult == null)
                            return false;
                        listStoreGroupEntities = new ListStoreGroupEntities(messageResult);
                        return true;
                    } else
                        return false;
                } else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Network, timeout and JSON errors all end as false. The spinner then keeps its
                // current adapter, or none on the first load.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so the reference never points at a finished task.
            mStoreGroupListTask = null;
            if (success) {

                // Built on the main thread from the list that the background step stored in
                // listStoreGroupEntities.
                ArrayAdapterListStoreGroup arrayAdapterListStoreGroup = new ArrayAdapterListStoreGroup(activity, listStoreGroupEntities.getData());
                spStoreGroup.setAdapter(arrayAdapterListStoreGroup);
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }
    /**
     * Same request and parse steps as StoreGroupListTask, but it sends the shop id as p1 and fills
     * the district spinner.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        DistrictListTask(long shopId) {
            this.shopId=shopId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(url);
                // shopId is sent as a quoted string, not as a JSON number.
                String message = "{\"MESSAGE\":" +
                        "\"DMS.pkg_mt_api.district_list\", " +
                        "\"PARAMS\": " +
                        "[" +
                        "{" +
                        "\"p1\":\"" + shopId + "\"" +
                        "}" +
                        "]" +
                        "}";
                ByteArrayEntity se = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);

                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();

                        // convert content stream to a String
                        Scanner scanner;
                        scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        // An empty body yields null from Gson and counts as failure.
                        MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                        if (messageResult == null)
                            return false;
                        listDistrictEntities = new ListDistrictEntities(messageResult);
                        return true;
                    } else
                        return false;
                } else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDistrictListTask = null;
            if (success) {

                // spDistrict's onItemSelected indexes this same list, so the adapter must stay
                // backed by it.
                ArrayAdapterListDistrict arrayAdapterListDistrict = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(arrayAdapterListDistrict);
            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }
    /**
     * Sends one report request with the filter snapshot taken in its constructor and shows the
     * progress dialog while it runs. It then renders the returned data into lvReport as a header
     * row plus a table adapter.
     */
    public class ReportDailySaleTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String reportDate;
        /**
         * The raw reply is kept for onPostExecute, which builds the header and table adapter from
         * it.
         */
        MessageResult msgData=null;

        ReportDailySaleTask(long shopId, long staffId, String searchInfo ,String districtName, String storeGroupCode,String reportDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.searchInfo = searchInfo;
            this.districtName = districtName;
            this.storeGroupCode = storeGroupCode;
            this.reportDate = reportDate;

        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, before doInBackground starts, so the dialog
            // is up for the whole request.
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

                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                // p2 and p3 both carry staffId. The ids and p5, p6 and p7 are placed between
                // quotes as they are, while p4 goes through Gson.
                HttpPost httppost = new HttpPost(url);
                // the typed search text is written as an escaped JSON string
                String message = "{\"MESSAGE\":" +
                        "\"DMS.pkg_mt_api.rpt_sale_daily\", " +
                        "\"PARAMS\": " +
                        "[" +
                        "{" +
                        "\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + staffId + "\"," +
                        "\"p4\":" + new Gson().toJson(searchInfo) + "," +
                        "\"p5\":\"" + districtName + "\"," +
                        "\"p6\":\"" + storeGroupCode + "\"," +
                        "\"p7\":\"" + reportDate + "\"" +
                        "}" +
                        "]" +
                        "}";
                ByteArrayEntity se = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);

                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();

                        // convert content stream to a String
                        Scanner scanner;
                        scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        // An empty body parses to null and ends as failure. msgData is assigned
                        // before the check, so it always mirrors this parse.
                        MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                        msgData = messageResult;
                        if (messageResult == null)
                            return false;
                        listReportDailySaleEntities = new ListReportDailySaleEntities(messageResult);
                        return true;
                    } else
                        return false;
                } else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure, onPostExecute only dismisses the dialog and leaves the previous
                // table in place.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // Cleared on every outcome, including failure, so the filters become live after the
            // first attempt.
            isFirstLoad = false;
            // Dismissed before rendering, so the dialog closes even if building the table throws
            // below.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try{
                    View v;
                    HeaderDMSTable headerDMSTable = new HeaderDMSTable(getContext(),msgData);
                    v = headerDMSTable.setHeaderTable();
                    // ListView keeps every header that is added, so only the first result's header
                    // is attached. On later reports the newly built header is not added and the
                    // existing one stays.
                    if (lvReport.getHeaderViewsCount() == 0) {
                        lvReport.addHeaderView(v);
                    }
                    // A new adapter replaces the old one each time, so the list shows only the
                    // latest result.
                    AdapterDMSTable adapterDMSTable = new AdapterDMSTable(getActivity(),msgData,"ReportSaleDailyFragment",reportDate,"");
                    lvReport.setAdapter(adapterDMSTable);
                }
                catch (Exception ex){
                    // A rendering error is logged and does not reach the caller.
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference, as onPostExecute does.
            mAuthTask = null;
        }
    }
}
