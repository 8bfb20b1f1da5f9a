/*
 * Shows a filterable list of stores, narrowed by search text, district, store group and a weekday
 * route. Three background tasks each POST a JSON message to the same API URL. The district and
 * store-group replies fill two spinners, and the store reply fills the list view. Shared fields
 * hold the current filter values and the loaded data. isFirstLoad keeps the spinner, search and
 * resume handlers from sending requests until the first store request finishes. onCreateView
 * schedules that first request one second after it starts the district and store-group loads.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListDistrict;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ListStoreAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.DistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreMainEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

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
 * Use the {@link ListStoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListStoreFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys for the two factory arguments, which onCreate reads back into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Progress dialog shown while a store-list request runs and dismissed when it ends; created in
     * onCreateView.
     */
    private GlobalInfo info;
    private ProgressDialog progressDialog = null;
    private View rootView = null;
    private ListView lvStore = null;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spRoute = null;
    private EditText etSearch = null;
    private LinearLayout llSearch = null;

    private OnFragmentInteractionListener mListener;
    /**
     * References to the task currently running for each request kind; each task's onPostExecute or
     * onCancelled sets its own reference back to null.
     */
    private CustomerListTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    /**
     * Filled on a background thread by CustomerListTask and read on the UI thread in its
     * onPostExecute to build the list adapter.
     */
    ListStoreMainEntities listStoreEntities;
    /**
     * Filled by DistrictListTask and also used as the spinner adapter's data, so a spinner
     * position indexes straight into this list's data.
     */
    ListDistrictEntities listDistrictEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    /**
     * Current filter values sent with each store request; the spinner and search handlers update
     * them before reloading.
     */
    private String searchInfo = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Route code sent as parameter p7: "1" to "7" for a weekday, "0" for the first spinner entry.
     * onCreateView presets it from today's date.
     */
    private String routeData = "";
    /**
     * Stays true until the first CustomerListTask finishes, whether or not it succeeded. Until
     * then, selection and search events only update the UI, and onResume does not reload.
     */
    private boolean isFirstLoad = true;

    public ListStoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListStoreFragment.
     */
    public static ListStoreFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than constructor parameters because Android recreates
        // fragments through the empty constructor and restores their arguments.
        ListStoreFragment fragment = new ListStoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The activity is kept for the spinner adapters built in the district and store-group task
        // callbacks.
        activity = getActivity();
    }

    /*
        Reloads the store list for the current route each time the fragment
        is resumed after the first load has finished.
    */
    @Override
    public void onResume() {
        super.onResume();
        // Only the route filter is reused here. Search text, district and group are sent empty,
        // although the fields that hold them keep their values for the next handler-driven reload.
        if (isFirstLoad == false) {
            renderListStore("", "", "", routeData);
        }
    }

    private Activity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception during setup is printed and null is returned, so the fragment then has no
        // view.
        try {
            // Inflate the layout for this fragment
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            rootView = inflater.inflate(R.layout.mt_fragment_list_store, container, false);
            lvStore = (ListView) rootView.findViewById(R.id.lvListStore);
            spDistrict = (Spinner) rootView.findViewById(R.id.spDistrict);
            spStoreGroup = (Spinner) rootView.findViewById(R.id.spStoreGroup);
            spRoute = (Spinner) rootView.findViewById(R.id.spRoute);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);

            // Entry order defines the positions used below: position 0 is the "all" entry, 1 to 6
            // are the weekday labels, and 7 is the last entry.
            List<String> list = new ArrayList<>();
            list.add("Tất cả");
            list.add("Thứ 2");
            list.add("Thứ 3");
            list.add("Thứ 4");
            list.add("Thứ 5");
            list.add("Thứ 6");
            list.add("Thứ 7");
            list.add("Chủ nhật");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.mt_layout_spinner_item, list);
            adapter.setDropDownViewResource(R.layout.mt_layout_spinner_item);
            spRoute.setAdapter(adapter);

            // Locale.ENGLISH fixes the day name to English, so the comparisons below work on any
            // device language. For example, on a Wednesday the spinner moves to position 3 and
            // routeData becomes "4".
            String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());

            if (today.equals("Monday")) {
                spRoute.setSelection(1);
                routeData = "2";
            } else if (today.equals("Tuesday")) {
                spRoute.setSelection(2);
                routeData = "3";
            } else if (today.equals("Wednesday")) {
                spRoute.setSelection(3);
                routeData = "4";
            } else if (today.equals("Thursday")) {
                spRoute.setSelection(4);
                routeData = "5";
            } else if (today.equals("Friday")) {
                spRoute.setSelection(5);
                routeData = "6";
            } else if (today.equals("Saturday")) {
                spRoute.setSelection(6);
                routeData = "7";
            } else if (today.equals("Sunday")) {
                spRoute.setSelection(7);
                routeData = "1";
            }

            // On finger release, each of the three spinner touch listeners clears search focus and
            // hides the soft keyboard. Returning false lets the spinner still handle the touch and
            // open its dropdown.
            spDistrict.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spRoute.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Positions index into listDistrictEntities' data, which is the same list the spinner
            // adapter was built from in DistrictListTask.
            spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isFirstLoad == false) {
                        districtName = ((DistrictEntities) listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition())).getDISTRICT_NAME();
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spStoreGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isFirstLoad == false) {
                        // Only the code is sent to the server; the name is kept in storeGroupName
                        // alongside it.
                        storeGroupCode = ((StoreGroupEntities) listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition())).getCHANNEL_TYPE_CODE();
                        storeGroupName = ((StoreGroupEntities) listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition())).getCHANNEL_TYPE_NAME();
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isFirstLoad == false) {
                        // Turns the selected label back into a route code, mirroring the weekday
                        // table above. For example, "Thứ 5" becomes "5", and the first entry
                        // becomes "0".
                        routeData = spRoute.getSelectedItem().toString();
                        if (routeData.equals("Thứ 2")) {
                            routeData = "2";
                        } else if (routeData.equals("Thứ 3")) {
                            routeData = "3";
                        } else if (routeData.equals("Thứ 4")) {
                            routeData = "4";
                        } else if (routeData.equals("Thứ 5")) {
                            routeData = "5";
                        } else if (routeData.equals("Thứ 6")) {
                            routeData = "6";
                        } else if (routeData.equals("Thứ 7")) {
                            routeData = "7";
                        } else if (routeData.equals("Chủ nhật")) {
                            routeData = "1";
                        } else if (routeData.equals("Tất cả")) {
                            routeData = "0";
                        }
                        if (isFirstLoad == false) {
                            renderListStore(searchInfo, districtName, storeGroupCode, routeData);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A tap on the right-hand drawable of the search box starts the search
            etSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // right-hand drawable.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Compares the raw screen X with the view's right edge minus the icon
                        // width. For example, with right = 1000 and an icon 60 wide, taps at x ≥
                        // 940 count.
                        if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (isFirstLoad == false) {
                                // The search text is read only on an icon tap; typing alone never
                                // triggers a reload.
                                searchInfo = etSearch.getText().toString();
                                renderListStore(searchInfo, districtName, storeGroupCode, routeData);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // District and store-group lists load first. The store list starts one second later on
            // the main thread, and its completion clears isFirstLoad.
            renderListDistrict();
            renderListStoreGroup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while the fragment is still shown: the user may have switched screens
                    // within that second, and without a context the stored ids cannot be read.
                    if (isAdded()) {
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData);
                    }
                }
            }, 1000);
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Forwards the URI to the registered listener, if one is set; otherwise nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the detached fragment no longer calls into its host.
        mListener = null;
    }

    /**
     * Each call starts a new CustomerListTask with the filter values passed in and stores it in
     * mAuthTask.
     */
    private void renderListStore(String searchInfo, String districtName, String storeGroupCode, String routeData) {
        DateUtils.now();
        // Shop and staff ids are stored as strings and parsed here. A non-numeric value throws
        // NumberFormatException, which this method does not catch.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mAuthTask = new CustomerListTask(shopId, staffId, searchInfo, districtName, storeGroupCode, routeData);
        mAuthTask.execute((Void) null);
    }

    /**
     * Starts the district-list load for the logged-in shop; its result feeds the district spinner.
     */
    private void renderListDistrict() {
        DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        mDistrictListTask = new DistrictListTask(shopId);
        mDistrictListTask.execute((Void) null);
    }

    /**
     * Starts the store-group load, which takes no parameters; its result feeds the store-group
     * spinner.
     */
    private void renderListStoreGroup() {
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Requests the store list for one set of filters, copied at construction, so later changes to
     * the fragment's fields do not affect a request already sent.
     */
    public class CustomerListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String routeData;

        CustomerListTask(long shopId, long staffId, String searchInfo, String districtName, String storeGroupCode, String routeData) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.searchInfo = searchInfo;
            this.districtName = districtName;
            this.storeGroupCode = storeGroupCode;
            this.routeData = routeData;
        }

        // Escapes a value for use inside a JSON string literal
        private String jsonEscape(String value) {
            if (value == null) {
                return null;
            }
            // Backslashes must be doubled before quotes are escaped; otherwise the backslash added
            // before each quote would be doubled too. For example, a"b\ becomes a\"b\\.
            return value.replace("\\", "\\\\").replace("\"", "\\\"");
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Both the connect timeout and the read timeout use APIUtils.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPostRequest = new HttpPost(url);
                // Body is a MESSAGE name plus one PARAMS object: p1 is the shop id, p2 and p3 both
                // carry the staff id, p4 to p6 are the escaped search, district and group code,
                // and p7 is the route code. routeData is inserted unescaped.
                String data = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_list\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\",\"p2\":\"" +
                        staffId + "\",\"p3\":\"" +
                        staffId + "\",\"p4\":\"" +
                        jsonEscape(searchInfo) + "\",\"p5\":\"" +
                        jsonEscape(districtName) + "\",\"p6\":\"" +
                        jsonEscape(storeGroupCode) + "\",\"p7\":\"" +
                        routeData + "\"}]}";
                // Encoded as UTF-8 so Vietnamese text in the search and filter values reaches the
                // server intact.
                httpPostRequest.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPostRequest);

                StringBuilder strBuider = new StringBuilder();
                if (response != null) {
                    // Only an HTTP 200 reply is parsed. Any other status, or a null response,
                    // falls through to return false.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream;
                        inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            // nextLine drops the line breaks, so the reply is rebuilt as one line
                            // before JSON parsing.
                            strBuider.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult mResult = gson.fromJson(strBuider.toString(), MessageResult.class);

                        // Gson returns null for an empty body, which is treated as a failure.
                        if (mResult == null)
                            return false;
                        Log.d("SSS", "doInBackground: " + data);
                        // Results are stored in the fragment field rather than returned, so
                        // onPostExecute reads them from there.
                        listStoreEntities = new ListStoreMainEntities(mResult);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached on a non-200 status, a null response or any exception, which has already
            // been printed.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread. isFirstLoad is cleared even when the request failed, which
            // turns on the spinner, search and resume handlers.
            mAuthTask = null;
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_store_header, null);

                    // Reloads reuse the same list view, so the header is added only once to avoid
                    // stacking duplicates.
                    if(lvStore.getHeaderViewsCount() == 0) {
                        lvStore.addHeaderView(headerView);
                    }

                    // A fresh adapter replaces the old one on each success, with the newly loaded
                    // stores.
                    ListStoreAdapter adapter = new ListStoreAdapter(getContext(), listStoreEntities.getData());
                    lvStore.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation only clears the reference. isFirstLoad and the progress dialog stay as
            // they were.
            mAuthTask = null;
        }
    }

    /**
     * Loads the districts for one shop in the background and, on success, fills the district
     * spinner.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        DistrictListTask(long shopId) {
            this.shopId = shopId;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPostRequest = new HttpPost(url);
                // The shop id is the only parameter and goes in as the string value of p1.
                String data = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\"}]}";
                httpPostRequest.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPostRequest);

                StringBuilder strBuider = new StringBuilder();
                if (response != null) {
                    // Reply handling matches CustomerListTask: a 200 reply is parsed with Gson,
                    // and anything else returns false.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream;
                        inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            strBuider.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult mResult = gson.fromJson(strBuider.toString(), MessageResult.class);

                        if (mResult == null)
                            return false;

                        listDistrictEntities = new ListDistrictEntities(mResult);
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

            if (success) {
                // Built with the activity captured in onCreate, from the same list the district
                // selection handler indexes into.
                ArrayAdapterListDistrict adap = new ArrayAdapterListDistrict(activity, listDistrictEntities.getData());
                spDistrict.setAdapter(adap);
            }
        }

        @Override
        protected void onCancelled() {
            // Only the task reference is cleared; the spinner keeps any adapter it already had.
            mDistrictListTask = null;
        }
    }

    /**
     * Loads all store groups once in the background; the request carries no parameters.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {

        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPostRequest = new HttpPost(url);
                // PARAMS holds one empty object because this message takes no arguments.
                String data = "{\"MESSAGE\":\"DMS.pkg_mt_api.store_group_list\", \"PARAMS\": [{}]}";
                httpPostRequest.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPostRequest);

                StringBuilder strBuider = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream;
                        inputStream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            strBuider.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult mResult = gson.fromJson(strBuider.toString(), MessageResult.class);

                        // An empty or unparsable-to-object reply leaves listStoreGroupEntities
                        // unchanged and reports failure.
                        if (mResult == null)
                            return false;

                        listStoreGroupEntities = new ListStoreGroupEntities(mResult);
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

            if (success) {
                // Spinner positions match listStoreGroupEntities' data, which the store-group
                // selection handler uses to look up the code and name.
                ArrayAdapterListStoreGroup adap = new ArrayAdapterListStoreGroup(activity, listStoreGroupEntities.getData());
                spStoreGroup.setAdapter(adap);
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation only clears the reference, leaving the spinner as it was.
            mStoreGroupListTask = null;
        }
    }
}
