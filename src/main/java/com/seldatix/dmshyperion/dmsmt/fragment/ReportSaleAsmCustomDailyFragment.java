/*
 * Shows a daily sales report list for a chosen distributor, staff member, district, store group,
 * search text and date, fetching every list and the report by posting JSON messages to
 * ServerPath.API_URL from AsyncTasks. onCreateView takes a preset shop, staff and date from the
 * arguments (or today's date) and then starts the distributor and store-group loads. The
 * distributor load picks a shop and chains into the staff and district loads, and the staff load
 * triggers the first report. The first report clears isFirstLoad, and only from then on do spinner
 * and search changes re-query using the shared filter fields.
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
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListShop;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ReportDailySaleAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.DistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListReportDailySaleEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListShopCustomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ShopCustomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StaffCustomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportSaleAsmCustomDailyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReportSaleAsmCustomDailyFragment extends Fragment  implements View.OnClickListener {
    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These four list fields are assigned in a task's doInBackground on a worker thread. They are
     * read on the UI thread in onPostExecute and in the selection handlers, which index them by
     * the spinner's selected position.
     */
    ListReportDailySaleEntities listReportDailySaleEntities;
    ListDistrictEntities listDistrictEntities;
    ListStaffEntities listStaffEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    private ProgressDialog progressDialog = null;
    /**
     * Current filter values that are sent with each report request; an empty string means the
     * filter was never chosen.
     */
    private String searchInfo = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    private String reportDate = "";
    /**
     * Ids are kept as strings. An empty shopIdGlobal is turned into "0" before it is parsed, so
     * the request carries a shop id of 0.
     */
    private String staffIdGlobal = "";
    private String shopIdGlobal = "";
    private String staffCodeGlobal = "";
    private String staffNameGlobal = "";

    private Activity activity;
    private Spinner spDistrict;
    private Spinner spStoreGroup;
    private EditText etSearch;
    private TextView tvSelectDate;
    private Spinner spStaff;
    private Spinner spNPP;
    private String mParam1;
    private String mParam2;

    private View rootView;

    private ListView lvReport;

    /**
     * Each of these fields holds the latest task of its kind and is cleared in that task's
     * onPostExecute or onCancelled; onDestroyView passes them all to Common.cancelTasks.
     */
    private ReportDailySaleTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;

    /**
     * Stays true until the first report task finishes, whether or not it succeeds. Selection
     * handlers check it to skip events fired while adapters are first being attached.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when the arguments carry a preset shop. The shop and staff loads then position their
     * spinners on the preset ids instead of reading the id of the default selection.
     */
    private boolean isFromFragment = false;

    private StaffListTask mStaffListTask = null;

    private ShopListTask mShopListTask = null;
    ListShopCustomEntities listShopCustomEntities = null;

    public ReportSaleAsmCustomDailyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportSaleAsmCustomDailyFragment.
     */
    public static ReportSaleAsmCustomDailyFragment newInstance(String param1, String param2) {
        // Stores both parameters in the arguments bundle, which survives fragment re-creation,
        // rather than in fields.
        ReportSaleAsmCustomDailyFragment fragment = new ReportSaleAsmCustomDailyFragment();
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
        // Cached here because the tasks' onPostExecute builds adapters from this activity
        // reference.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            Bundle bundle = getArguments();
            // An arguments bundle that holds the shop key marks the fragment as opened with preset
            // shop, staff and date. getString returns null for any of these keys the bundle does
            // not contain.
            if (bundle != null && bundle.containsKey("SHOP_ID_FRAGMENT")) {
                shopIdGlobal = bundle.getString("SHOP_ID_FRAGMENT");
                staffIdGlobal = bundle.getString("STAFF_ID_FRAGMENT");
                staffCodeGlobal = bundle.getString("STAFF_CODE_FRAGMENT");
                staffNameGlobal = bundle.getString("STAFF_NAME_FRAGMENT");
                reportDate = bundle.getString("REPORT_DATE_FRAGMENT");
                isFromFragment = true;
            } else {
                // Without a preset the report date defaults to today in dd/MM/yyyy, the same
                // pattern the date picker writes.
                String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                reportDate = currentDate;
            }

            // Not cancelable by back or outside touch, so it stays up until ReportDailySaleTask
            // dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // The layout is inflated after the date is settled, and the last step sets reportDate
            // as the label text.
            rootView = inflater.inflate(R.layout.mt_fragment_report_daily_sale_asm_custom, container, false);

            lvReport = rootView.findViewById(R.id.lvReport);

            tvSelectDate = rootView.findViewById(R.id.tvSelectDate);
            spDistrict = rootView.findViewById(R.id.spDistrict);
            spStoreGroup = rootView.findViewById(R.id.spStoreGroup);
            etSearch = rootView.findViewById(R.id.etSearch);
            spStaff = rootView.findViewById(R.id.spStaff);
            spNPP = rootView.findViewById(R.id.spNPP);
            tvSelectDate.setTextColor(Color.GRAY);

            tvSelectDate.setOnClickListener(this);

            // Returns false so the spinner still opens normally; the listener only drops focus
            // from the search field and hides the keyboard when the finger lifts.
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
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
                    // Reads the id through getSelectedItemPosition, which equals the index of
                    // listStaffEntities because the adapter was built from that list's data.
                    if (!isFirstLoad) {
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spNPP.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            // A shop change refreshes only the staff list, and the new staff list then re-runs the
            // report. The district list stays the one fetched for the first shop.
            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        shopIdGlobal = listShopCustomEntities.getData().get(spNPP
                                .getSelectedItemPosition()).getSHOP_ID();

                        renderListStaff();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spDistrict.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });
            spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // After the first load, any district pick re-runs the report with the other
                    // filters unchanged.
                    if (!isFirstLoad) {
                        districtName = listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition()).getDISTRICT_NAME();
                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // Both the code and the name of the picked group are kept, but only the
                        // code goes into the report request.
                        storeGroupCode = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_CODE();
                        storeGroupName = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_NAME();

                        renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            etSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touch on the right-hand compound drawable triggers the search
                        if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                            if (!isFirstLoad) {
                                // The text is copied into searchInfo only on this tap, so typing
                                // alone does not change the filter.
                                searchInfo = etSearch.getText().toString();
                                renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
                            }
                            // The tap is consumed even before the first load completes, so it
                            // never reaches the field's own handling.
                            return true;
                        }
                    }

                    return false;
                }
            });

            // These two loads run independently. The report chain starts from the distributor load
            // only, so the store-group spinner may fill before or after the first report.
            renderListNPP();
            renderListStoreGroup();

            String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            tvSelectDate.setText(reportDate);

            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a date dialog set to the given calendar's day. Picking a date rewrites the label and
     * reportDate, hides the keyboard and re-runs the report, with no isFirstLoad check.
     */
    private void showDatePickerDialog(Calendar calendar, boolean isTuNgay) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar selectedDate = Calendar.getInstance();
                // DatePicker gives a zero-based month, as Calendar.set expects; month index 2 with
                // day 5 formats as 05/03 followed by the year.
                selectedDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(dateFormat.format(selectedDate.getTime()));
                reportDate = dateFormat.format(selectedDate.getTime());
                etSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                renderReportDailySale(staffIdGlobal, searchInfo, districtName, storeGroupCode, reportDate);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The task fields and the dialog are handed off before super.onDestroyView, while the
        // views the tasks update still exist.
        Common.cancelTasks(mShopListTask, mStaffListTask, mDistrictListTask, mStoreGroupListTask, mAuthTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSelectDate) {
            Calendar calendar = Calendar.getInstance();
            // The picker always opens on the current day rather than on the stored reportDate.
            showDatePickerDialog(calendar, true);
        }
    }

    /**
     * Sends the selected shop (shopIdGlobal) as p1 and the logged-in staff id as p2. The chosen
     * staff id and filters are passed in as arguments and copied into the task at construction.
     */
    private void renderReportDailySale(String staffIdCombobox, String searchInfo, String districtName, String storeGroupCode, String reportDate) {
        String currentTime = DateUtils.now();
        // Long.parseLong throws NumberFormatException if the stored login id is not a plain
        // decimal number.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        if (shopIdGlobal.equals("")) {
            shopIdGlobal = "0";
        }
        // Replaces the task reference with a new task. Each call starts its own request, and its
        // result replaces the list adapter when it finishes.
        mAuthTask = new ReportDailySaleTask(Long.parseLong(shopIdGlobal), staffId, staffIdCombobox, searchInfo, districtName, storeGroupCode, reportDate);
        mAuthTask.execute((Void) null);
    }

    /**
     * Loads the districts for the currently selected shop; it is only called once a shop has been
     * chosen by the distributor load.
     */
    private void renderListDistrict() {
        String currentTime = DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));

        if (shopIdGlobal.equals("")) {
            shopIdGlobal = "0";
        }

        mDistrictListTask = new DistrictListTask(Long.parseLong(shopIdGlobal));
        mDistrictListTask.execute((Void) null);
    }

    /**
     * Needs no parameters; the request carries an empty params object.
     */
    private void renderListStoreGroup() {
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * Returns the position of the first staff entry whose STAFF_ID equals the given string. It
     * returns 0 when nothing matches or the adapter is empty, so the caller then selects the first
     * entry.
     */
    private int getSpinnerStaffIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            StaffCustomEntities entities = (StaffCustomEntities) spinner.getAdapter().getItem(i);

            if (entities != null && entities.getSTAFF_ID().equals(myString)) {
                return i;
            }
        }

        return index;
    }

    /**
     * Same lookup by SHOP_ID for the distributor spinner, also falling back to 0 when there is no
     * match.
     */
    private int getSpinnerShopIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            ShopCustomEntities entities = (ShopCustomEntities) spinner.getAdapter().getItem(i);

            if (entities != null && entities.getSHOP_ID().equals(myString)) {
                return i;
            }
        }

        return index;
    }

    /**
     * Requests the staff of shopIdGlobal, with the logged-in staff id as the second parameter; its
     * completion triggers the report.
     */
    private void renderListStaff() {
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        if (shopIdGlobal.equals("")) {
            shopIdGlobal = "0";
        }

        mStaffListTask = new StaffListTask(Long.parseLong(shopIdGlobal), staffId);
        mStaffListTask.execute((Void) null);
    }

    /**
     * First link of the load chain: fetches the shops for the logged-in staff id and, on success,
     * continues to the staff and district loads.
     */
    private void renderListNPP() {
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        mShopListTask = new ShopListTask(staffId);
        mShopListTask.execute((Void) null);
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // A null becomes the text null, and because the caller wraps values in quotes it reaches
        // the server as the string "null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Fetches the distributor list. Every task below follows the same pattern: build a JSON
     * message, post it with TIMEOUT_TIME for both connect and read, and parse a 200 reply into
     * MessageResult. A non-200 reply, a null parse or an exception makes doInBackground return
     * false.
     */
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;

        ShopListTask(long staffId) {
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                final HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httppost = new HttpPost(url);

                // The staff id is a long concatenated inside quotes, so it needs no escaping.
                String jsonCURL = "{\"MESSAGE\":\"DMS.pkg_mt_api.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\"" + this.staffId + "\"}]}";
                ByteArrayEntity bae_jsonCURL = new ByteArrayEntity(jsonCURL.getBytes("UTF-8"));
                httppost.setEntity(bae_jsonCURL);
                HttpResponse httpResponse = client.execute(httppost);

                StringBuilder sb = new StringBuilder();
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpResponse.getEntity().getContent();

                    // Lines are joined without separators, so the parser receives the whole body
                    // as one line.
                    Scanner scanner = new Scanner(iStream);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    iStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and that case is reported as failure
                    // here.
                    MessageResult messageResult = gson.fromJson(sb.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }

                    listShopCustomEntities = new ListShopCustomEntities(messageResult);

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The reference is cleared first, so a failed load leaves no task behind for
            // onDestroyView.
            mShopListTask = null;
            if (success) {
                try {
                    ArrayAdapterListShop arrayAdapterHolder = new ArrayAdapterListShop(activity, listShopCustomEntities.getData());
                    spNPP.setAdapter(arrayAdapterHolder);
                    // Without presets the shop comes from the spinner's default selection after
                    // setAdapter. On an empty list that position is INVALID_POSITION, get throws,
                    // and the catch skips the staff and district loads.
                    if (!isFromFragment) {
                        shopIdGlobal = listShopCustomEntities.getData().get(spNPP
                                .getSelectedItemPosition()).getSHOP_ID();
                    } else {
                        // With presets the spinner is moved to the preset shop or to index 0,
                        // while shopIdGlobal keeps the preset value for the later requests.
                        int position = getSpinnerShopIndex(spNPP, shopIdGlobal);
                        spNPP.setSelection(position);
                    }

                    // Both loads use the shopIdGlobal just settled, so they must run after the
                    // block above.
                    renderListStaff();
                    renderListDistrict();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mShopListTask = null;
        }
    }

    /**
     * Fetches the staff for a shop. On success it fills the staff spinner and starts a report,
     * which makes this task the step that finishes every load chain.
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
                final HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httppost = new HttpPost(url);

                // p1 is the selected shop and p2 the logged-in staff id, both plain longs inside
                // quotes.
                String jsonCURL = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", \"PARAMS\": [{\"p1\":\"" + this.shopId + "\",\"p2\":\"" + this.staffId + "\"}]}";
                ByteArrayEntity bae_jsonCURL = new ByteArrayEntity(jsonCURL.getBytes("UTF-8"));
                httppost.setEntity(bae_jsonCURL);
                HttpResponse httpResponse = client.execute(httppost);

                StringBuilder sb = new StringBuilder();
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpResponse.getEntity().getContent();

                    Scanner scanner = new Scanner(iStream);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    iStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(sb.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }

                    listStaffEntities = new ListStaffEntities(messageResult);

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mStaffListTask = null;
            if (success) {

                // Setting a new adapter can fire spStaff's selection handler. After the first load
                // that handler itself re-runs the report, in addition to the call below.
                ArrayAdapterListStaff arrayAdapterHolder = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                spStaff.setAdapter(arrayAdapterHolder);

                if (!isFromFragment) {
                    // The INVALID_POSITION check covers an empty staff list; staffIdGlobal then
                    // keeps its earlier value.
                    if (spStaff.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                        staffIdGlobal = listStaffEntities.getData().get(spStaff
                                .getSelectedItemPosition()).getSTAFF_ID();
                    }
                } else {
                    // With presets the spinner is moved to the preset staff id or to index 0,
                    // while staffIdGlobal keeps the preset value.
                    int position = getSpinnerStaffIndex(spStaff, staffIdGlobal);
                    spStaff.setSelection(position);
                }

                String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                // This report is sent with empty search, district and store-group filters,
                // although those fields keep their values for later requests.
                renderReportDailySale(staffIdGlobal, "", "", "", reportDate);
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    /**
     * Loads the store groups once. Their CHANNEL_TYPE_CODE becomes storeGroupCode when the user
     * picks one after the first load.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                final HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httppost = new HttpPost(url);

                // The params list holds one empty object because this message takes no arguments.
                String jsonCURL = "{\"MESSAGE\":\"DMS.pkg_mt_api.store_group_list\", \"PARAMS\": [{}]}";
                ByteArrayEntity bae_jsonCURL = new ByteArrayEntity(jsonCURL.getBytes("UTF-8"));
                httppost.setEntity(bae_jsonCURL);
                HttpResponse httpResponse = client.execute(httppost);

                StringBuilder sb = new StringBuilder();
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpResponse.getEntity().getContent();

                    Scanner scanner = new Scanner(iStream);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    iStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(sb.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }

                    listStoreGroupEntities = new ListStoreGroupEntities(messageResult);

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mStoreGroupListTask = null;
            if (success) {

                // Only fills the spinner. No report is started here, and storeGroupCode stays
                // empty until a later user pick.
                ArrayAdapterListStoreGroup arrayAdapterHolder = new ArrayAdapterListStoreGroup(activity, listStoreGroupEntities.getData());
                spStoreGroup.setAdapter(arrayAdapterHolder);

            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }
    }

    /**
     * Loads the districts for the shop id captured at construction; the district name, not an id,
     * is what the report filters on.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;

        DistrictListTask(long shopId) {
            this.shopId = shopId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                final HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httppost = new HttpPost(url);

                // The shop id is captured when the task is built, so a later change of
                // shopIdGlobal does not affect a request already in flight.
                String jsonCURL = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", \"PARAMS\": [{\"p1\":\"" + this.shopId + "\"}]}";
                ByteArrayEntity bae_jsonCURL = new ByteArrayEntity(jsonCURL.getBytes("UTF-8"));
                httppost.setEntity(bae_jsonCURL);
                HttpResponse httpResponse = client.execute(httppost);

                StringBuilder sb = new StringBuilder();
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpResponse.getEntity().getContent();

                    Scanner scanner = new Scanner(iStream);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    iStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(sb.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }

                    listDistrictEntities = new ListDistrictEntities(messageResult);

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDistrictListTask = null;
            if (success) {

                // Like the store-group load, this only fills the spinner and starts no report.
                ArrayAdapterListDistrict arrayAdapterHolder = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(arrayAdapterHolder);

            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }
    }

    /**
     * Fetches the report rows for one set of filters and shows them in lvReport, showing the
     * shared progress dialog while it runs.
     */
    public class ReportDailySaleTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        /**
         * These fields shadow the fragment's fields of the same names. Inside the task they hold
         * the values captured at construction, not the fragment's current ones.
         */
        private final String staffIdCombobox;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String reportDate;

        ReportDailySaleTask(long shopId, long staffId, String staffIdCombobox, String searchInfo, String districtName, String storeGroupCode, String reportDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.staffIdCombobox = staffIdCombobox;
            this.searchInfo = searchInfo;
            this.districtName = districtName;
            this.storeGroupCode = storeGroupCode;
            this.reportDate = reportDate;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; onPostExecute dismisses the same
            // dialog.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                final HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httppost = new HttpPost(url);

                // The string arguments go through escapeJson because they can hold user text, such
                // as the search box contents. p1 and p2 are longs and are left as they are.
                String jsonCURL = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_sale_daily\", \"PARAMS\": [{\"p1\":\"" + this.shopId + "\",\"p2\":\"" + this.staffId + "\",\"p3\":\"" + escapeJson(this.staffIdCombobox) + "\",\"p4\":\"" + escapeJson(this.searchInfo) + "\",\"p5\":\"" + escapeJson(this.districtName) + "\",\"p6\":\"" + escapeJson(this.storeGroupCode) + "\",\"p7\":\"" + escapeJson(this.reportDate) + "\"}]}";
                ByteArrayEntity bae_jsonCURL = new ByteArrayEntity(jsonCURL.getBytes("UTF-8"));
                httppost.setEntity(bae_jsonCURL);
                HttpResponse httpResponse = client.execute(httppost);

                StringBuilder sb = new StringBuilder();
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpResponse.getEntity().getContent();

                    Scanner scanner = new Scanner(iStream);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    iStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(sb.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }

                    // Overwrites the fragment's listReportDailySaleEntities, which onPostExecute
                    // then reads.
                    listReportDailySaleEntities = new ListReportDailySaleEntities(messageResult);

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing isFirstLoad here, even on failure, enables the selection and search
            // handlers. Without that, no filter change would ever re-query.
            mAuthTask = null;

            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                try {
                    View headerView = getActivity().getLayoutInflater().inflate(R.layout.mt_layout_report_daily_sale_header, null);

                    // The header is added only when the list has none, so repeated reports do not
                    // stack headers. The header is inflated with a null parent because the list
                    // view attaches it.
                    if (lvReport.getHeaderViewsCount() == 0) {
                        lvReport.addHeaderView(headerView);
                    }

                    // reportDate here is the task's captured date, while shopIdGlobal is the
                    // fragment's current value.
                    ReportDailySaleAdapter adapter = new ReportDailySaleAdapter(getActivity(), listReportDailySaleEntities.getData(), reportDate, shopIdGlobal);
                    lvReport.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
}
