/*
 * Shows a supervisor's list of stores for the logged-in shop, filtered by district, store group,
 * staff member, visit weekday and typed search text. Creating the view fills the weekday spinner
 * locally and starts three background requests that fill the district, store-group and staff
 * spinners; one second later it requests the store list itself. Each request posts a JSON message
 * naming a server procedure to one API URL, parses the reply with Gson, and keeps the resulting
 * entity list in a field of this fragment. The filter fields hold the current selections, and
 * every reload sends all of them. Selection events, search taps and resumes are ignored until the
 * first store-list request finishes and clears isFirstLoad.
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
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ListStoreAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.DistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreMainEntities;
import com.seldatix.dmshyperion.dmsmt.entities.StaffCustomEntities;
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
 * Holds both the views and the filter state. The request tasks are inner classes, so they write
 * their results straight into this fragment's fields and views.
 */
public class ListStoreSupervisorFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View rootView;
    private ProgressDialog progressDialog = null;
    private ListView lvStore;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;
    private Spinner spRoute = null;
    private EditText etSearch = null;
    private LinearLayout llSearch = null;
    /**
     * Parsed replies of the four requests. Each is written in doInBackground and then read on the
     * main thread in onPostExecute and by the spinner listeners, which index it by spinner
     * position.
     */
    ListStoreMainEntities listStoreEntities;
    ListDistrictEntities listDistrictEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    ListStaffEntities listStaffEntities;
    private Activity activity = null;
    /**
     * Latest instance of each request task. Each is set when its task starts and reset to null in
     * that task's onPostExecute or onCancelled.
     */
    private CustomerListTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    /**
     * Current filter values passed to every store-list reload. routeData holds a weekday code: "2"
     * to "7" for Monday to Saturday, "1" for Sunday, and "0" for the first route entry.
     */
    private String searchInfo = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    private String routeData = "";
    private String staffIdGlobal = "";
    /**
     * Stays true until the first store-list task reaches onPostExecute, whether it succeeds or
     * not. Until then, spinner selections, search-icon taps and onResume do not start a reload.
     */
    private boolean isFirstLoad = true;
    private GlobalInfo info;

    /**
     * Packs both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2, so they survive
     * the fragment being recreated; onCreate reads them back.
     */
    public static ListStoreSupervisorFragment newInstance(String param1, String param2) {
        ListStoreSupervisorFragment fragment = new ListStoreSupervisorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ListStoreSupervisorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Kept as the context for the spinner adapters built in the tasks' onPostExecute.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after creation isFirstLoad is still true, so the delayed post in
        // onCreateView does the first load. Later resumes, such as returning from another screen,
        // reload with the filters currently held in the fields.
        if (!isFirstLoad)
            renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Built once per view and shared by every store-list task. Making it non-cancelable
            // keeps back presses and outside taps from dismissing it while a request runs.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);


            rootView = inflater.inflate(R.layout.mt_fragment_list_store_supervisor, container, false);

            lvStore = (ListView) rootView.findViewById(R.id.lvListStore);
            spDistrict = (Spinner) rootView.findViewById(R.id.spDistrict);
            spStoreGroup = (Spinner) rootView.findViewById(R.id.spStoreGroup);
            spStaff = (Spinner) rootView.findViewById(R.id.spStaff);
            spRoute = (Spinner) rootView.findViewById(R.id.spRoute);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);

            // Spinner positions 0 to 7 are the all-days entry followed by Monday through Sunday.
            // Both the position checks below and the label checks in the route listener depend on
            // this order.
            final List<String> itemRoute = new ArrayList<>();
            itemRoute.add("Tất cả");
            itemRoute.add("Thứ 2");
            itemRoute.add("Thứ 3");
            itemRoute.add("Thứ 4");
            itemRoute.add("Thứ 5");
            itemRoute.add("Thứ 6");
            itemRoute.add("Thứ 7");
            itemRoute.add("Chủ nhật");

            ArrayAdapter<String> adapterRoute = new ArrayAdapter<String>(getContext(), R.layout.mt_layout_spinner_item, itemRoute);
            adapterRoute.setDropDownViewResource(R.layout.mt_layout_spinner_item);
            spRoute.setAdapter(adapterRoute);
            // Formatting with Locale.ENGLISH yields English day names whatever the device
            // language, so the string comparisons below match. Example: on a Sunday the spinner is
            // set to position 7 and routeData to "1"; on a Wednesday it gets position 3 and "4".
            String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
            if (dayOfTheWeek.equals("Monday")) {
                spRoute.setSelection(1);
                routeData = "2";
            } else if (dayOfTheWeek.equals("Tuesday")) {
                spRoute.setSelection(2);
                routeData = "3";
            } else if (dayOfTheWeek.equals("Wednesday")) {
                spRoute.setSelection(3);
                routeData = "4";
            } else if (dayOfTheWeek.equals("Thursday")) {
                spRoute.setSelection(4);
                routeData = "5";
            } else if (dayOfTheWeek.equals("Friday")) {
                spRoute.setSelection(5);
                routeData = "6";
            } else if (dayOfTheWeek.equals("Saturday")) {
                spRoute.setSelection(6);
                routeData = "7";
            } else if (dayOfTheWeek.equals("Sunday")) {
                spRoute.setSelection(7);
                routeData = "1";
            } else {
                // Fallback when the day name matches none of the seven; it selects the first entry
                // with code "0".
                spRoute.setSelection(0);
                routeData = "0";
            }

            // On finger lift, this listener takes focus away from the search box and hides the
            // soft keyboard. It returns false so the spinner still handles the touch and opens its
            // dropdown.
            spDistrict.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Same keyboard-hiding touch handling as the district spinner.
            spStoreGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Same keyboard-hiding touch handling as the district spinner.
            spStaff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Same keyboard-hiding touch handling as the district spinner.
            spRoute.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Each selection listener re-reads the chosen item from the stored entity list at the
            // spinner's position, then reloads the stores with all current filters. The
            // isFirstLoad guard skips selections raised before the first store list has loaded,
            // including any raised when adapters are first attached.
            spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!isFirstLoad) {
                        // Valid because the district adapter was built from this same getData()
                        // list, so spinner position i is entry i.
                        districtName = listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition()).getDISTRICT_NAME();
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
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
                        // The code is what gets sent as the filter; the name is only stored.
                        storeGroupCode = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_CODE();
                        storeGroupName = listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition()).getCHANNEL_TYPE_NAME();
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!isFirstLoad) {
                        // The staff id from the chosen entry replaces the one seeded by
                        // StaffListTask.
                        staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!isFirstLoad) {
                        // Maps the visible label back to its weekday code by text. For example,
                        // the label at position 1 gives "2", the label at position 7 gives "1",
                        // and the first label gives "0".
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

                        renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            etSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index into getCompoundDrawables(), which returns the left, top, right and
                    // bottom drawables in that order.
                    final int DRAWABLE_RIGHT = 2;

                    // A tap counts when its raw x is at or past the view's right edge minus the
                    // drawable width. Example: a right edge at 1000 with a 64-pixel icon accepts x
                    // from 936 on.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Tap on the right-hand drawable starts the search
                        if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // The text is taken only once the first load is done. Either way the
                            // tap is consumed by returning true, so the EditText does not also
                            // handle it.
                            if (!isFirstLoad) {
                                searchInfo = etSearch.getText().toString();
                                renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The three spinner requests are started first. AsyncTask.execute runs tasks one at a
            // time on a shared serial executor, so these run in this order and the store-list
            // request queues behind them.
            renderListDistrict();
            renderListStoreGroup();
            renderListStaff();

            // Created on the main thread during onCreateView, so the runnable also runs on the
            // main thread, one second later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while the fragment is still shown: the user may have switched screens
                    // within that second, and without a context the stored ids cannot be read.
                    if (isAdded()) {
                        renderListStore(searchInfo, districtName, storeGroupCode, routeData, staffIdGlobal);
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
     * Forwards the uri to the listener when one is set; otherwise does nothing.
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
    public void onDestroyView() {
        // Dismissed here so the dialog does not remain attached to the activity window after this
        // fragment's view is destroyed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the listener.
        mListener = null;
    }

    /**
     * Reads the logged-in shop and staff ids from GlobalInfo, parses them as longs, and starts a
     * new store-list task with them and the given filters. A stored id that is not a number throws
     * NumberFormatException. Each call starts a separate task, so quick filter changes queue
     * several requests; the last one to finish sets the list.
     */
    private void renderListStore(String _searchInfo, String _districtName, String _storeGroupCode, String _routeDate, String _staffCode) {
        DateUtils.now();

        long shop_id = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staff_id = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        mAuthTask = new CustomerListTask(shop_id, staff_id, _searchInfo, _districtName, _storeGroupCode, _routeDate, _staffCode);
        mAuthTask.execute((Void) null);

    }

    /**
     * The district list depends only on the shop id.
     */
    private void renderListDistrict() {
        DateUtils.now();

        long shop_id = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));


        mDistrictListTask = new DistrictListTask(shop_id);
        mDistrictListTask.execute((Void) null);

    }

    /**
     * The store-group request takes no parameters from the fragment.
     */
    private void renderListStoreGroup() {
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * The staff list is requested with both the shop id and the logged-in staff id.
     */
    private void renderListStaff() {
        long shop_id = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staff_id = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        mStaffListTask = new StaffListTask(shop_id, staff_id);
        mStaffListTask.execute((Void) null);
    }

    /**
     * Posts the district_list message for one shop, parses the reply into listDistrictEntities
     * and, on success, attaches a district adapter to the spinner. doInBackground returns false on
     * a non-200 status, an empty or unparseable body, or any exception; the spinner is then left
     * unchanged.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        DistrictListTask(long shop_id) {
            shopId = shop_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String requestURL = ServerPath.API_URL;
            try {
                HttpParams httpParams = new BasicHttpParams();
                // Both the connect and socket-read timeouts are APIUtils.TIMEOUT_TIME
                // milliseconds.
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(requestURL);

                // Example: shop id 15 gives {"MESSAGE":"DMS.pkg_mt_api.district_list", "PARAMS":
                // [{"p1":"15"}]}. The id is a long, so plain concatenation cannot break the
                // quoting.
                String jsonParamUserRole = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", " +
                        "\"PARAMS\": [{\"p1\":\"" + shopId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonParamUserRole.getBytes("UTF-8")));

                HttpResponse response = client.execute(httpPost);
                // Read response content
                StringBuilder s = new StringBuilder();
                // Any status other than 200 skips parsing and falls through to return false.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    // Reads the body line by line and concatenates the lines without separators
                    // before handing the text to Gson.
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        String nextLine = scanner.nextLine();
                        s.append(nextLine);
                    }
                    inputStream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and that is reported as failure.
                    MessageResult mess = gson.fromJson(s.toString(), MessageResult.class);
                    if (mess == null)
                        return false;

                    // Get data
                    listDistrictEntities = new ListDistrictEntities(mess);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread, which is why the spinner can be given its adapter here.
            mDistrictListTask = null;

            if (success) {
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
     * Same request-and-parse flow as DistrictListTask, but for the store_group_list message; it
     * fills listStoreGroupEntities and the store-group spinner.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String requestURL = ServerPath.API_URL;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(requestURL);

                // The single parameter object is empty, so the body is identical on every call.
                String jsonParamUserRole = "{\"MESSAGE\":\"DMS.pkg_mt_api.store_group_list\", " +
                        "\"PARAMS\": [{}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonParamUserRole.getBytes("UTF-8")));

                HttpResponse response = client.execute(httpPost);
                // Read response content
                StringBuilder s = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        String nextLine = scanner.nextLine();
                        s.append(nextLine);
                    }
                    inputStream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult mess = gson.fromJson(s.toString(), MessageResult.class);
                    if (mess == null)
                        return false;

                    // Get data
                    listStoreGroupEntities = new ListStoreGroupEntities(mess);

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
                // Built from the list the store-group listener later indexes by position.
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
     * Same flow for the staff_list message with the shop id and logged-in staff id. On success it
     * also seeds staffIdGlobal from the spinner's selection right after the adapter is set, so a
     * store list loaded afterwards is already filtered by that staff member.
     */
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;

        StaffListTask(long shop_id, long staff_id) {
            shopId = shop_id;
            staffId = staff_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String requestURL = ServerPath.API_URL;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(requestURL);


                // Example: shop 15 and staff 42 give {"MESSAGE":"DMS.pkg_mt_api.staff_list",
                // "PARAMS": [{"p1":"15","p2":"42"}]}.
                String jsonParamUserRole = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", " +
                        "\"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonParamUserRole.getBytes("UTF-8")));

                HttpResponse response = client.execute(httpPost);
                // Read response content
                StringBuilder s = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        String nextLine = scanner.nextLine();
                        s.append(nextLine);
                    }
                    inputStream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult mess = gson.fromJson(s.toString(), MessageResult.class);
                    if (mess == null)
                        return false;

                    // Get data
                    listStaffEntities = new ListStaffEntities(mess);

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
                // Caught locally because an empty staff list makes the spinner report position -1,
                // and get(-1) throws. The exception is printed and staffIdGlobal keeps its
                // previous value.
                try {
                    ArrayAdapterListStaff adapter = new ArrayAdapterListStaff(activity, listStaffEntities.getData());
                    spStaff.setAdapter(adapter);

                    staffIdGlobal = listStaffEntities.getData().get(spStaff.getSelectedItemPosition()).getSTAFF_ID();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    /**
     * Posts the customer_list message with the shop id, the logged-in staff id and five filters,
     * keeps the parsed reply in listStoreEntities, and shows it in lvStore under one header. Its
     * fields snapshot the filters at construction, so later changes to the fragment's fields do
     * not alter a request already queued.
     */
    public class CustomerListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String routeData;
        private final String staffCode;

        /**
         * The first two arguments are stored as shopId and staffId; renderListStore passes the
         * shop id and the logged-in staff id in that order.
         */
        CustomerListTask(long userId, long roleId, String search_info, String district_name, String store_group_code, String route_date, String staff_code) {
            shopId = userId;
            staffId = roleId;
            searchInfo = search_info;
            districtName = district_name;
            storeGroupCode = store_group_code;
            routeData = route_date;
            staffCode = staff_code;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String requestURL = ServerPath.API_URL;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(requestURL);

                // The typed search text is JSON-escaped so quotes cannot break the request
                String jsonParamUserRole = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_list\", " +
                        "\"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId +
                        "\",\"p3\":\"" + staffCode + "\",\"p4\":" + new Gson().toJson(searchInfo) +
                        ",\"p5\":\"" + districtName + "\",\"p6\":\"" + storeGroupCode +
                        "\",\"p7\":\"" + routeData + "\"}]}";

                // The parameters are p1 shop, p2 logged-in staff, p3 selected staff, p4 search
                // text, p5 district name, p6 store-group code and p7 weekday code. Gson.toJson
                // adds its own quotes, so the text ab"c becomes "ab\"c"; that is why p4 has no
                // quotes in the template.
                httpPost.setEntity(new ByteArrayEntity(jsonParamUserRole.getBytes("UTF-8")));

                HttpResponse response = client.execute(httpPost);
                // Read response content
                StringBuilder s = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        String nextLine = scanner.nextLine();
                        s.append(nextLine);
                    }
                    inputStream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult mess = gson.fromJson(s.toString(), MessageResult.class);

                    // Logs the request body that was sent, at debug level.
                    Log.d("SSS", "doInBackground: " + jsonParamUserRole);
                    if (mess == null)
                        return false;

                    // Get data
                    listStoreEntities = new ListStoreMainEntities(mess);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // isFirstLoad is cleared even on failure, so after the first attempt, filter changes
            // and onResume issue requests.
            mAuthTask = null;
            isFirstLoad = false;
            // Checked first because the dialog may already be dismissed, for example by
            // onDestroyView.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (success) {
                try {
                    // A header is inflated each time but added only once, since ListView keeps
                    // added headers across setAdapter calls and adding it every time would stack
                    // copies. If the fragment is detached, getActivity() is null and the resulting
                    // exception is caught below, leaving the list as it was.
                    View header = getActivity().getLayoutInflater().inflate(R.layout.layout_list_store_header, null);
                    if (lvStore.getHeaderViewsCount() == 0)
                        lvStore.addHeaderView(header);
                    // A new adapter replaces the old one on each load, so the list shows only the
                    // latest reply.
                    ListStoreAdapter adapter = new ListStoreAdapter(getContext(), listStoreEntities.getData());
                    lvStore.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference when the task is cancelled instead of completing.
            mAuthTask = null;
        }
    }

    /**
     * Callback through which the host receives the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
