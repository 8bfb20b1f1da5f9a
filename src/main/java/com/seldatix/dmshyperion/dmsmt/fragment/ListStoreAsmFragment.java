/*
 * Shows a list of stores for a chosen shop, filtered by district, store group, staff, visit day
 * and a search text. Each list comes from one JSON API endpoint through its own AsyncTask.
 * Start-up runs as a chain: onCreateView starts the store-group and shop loads, the shop result
 * picks the first shop and starts the staff and district loads, and the staff result sends the
 * first store query. The flag isFirstLoad keeps every selection handler and the search tap inert
 * until that chain ends; after that, each filter change re-runs the query with the current values
 * of the shared filter fields. Each task writes its parsed result into a fragment field on the
 * background thread and reads it back in onPostExecute, on the UI thread, to fill a spinner or the
 * list.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListShop;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStoreGroup;
import com.seldatix.dmshyperion.dmsmt.adapter.ListStoreAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.DistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDistrictEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListShopCustomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreGroupEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStoreMainEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ShopCustomEntities;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Every render method parses the shop and staff ids saved at login with Long.parseLong, so
 * GlobalInfo must hold numeric ids or NumberFormatException is thrown.
 */
public class ListStoreAsmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreateView and made non-cancelable, so back and outside touches cannot dismiss
     * it; only CustomerListTask shows and dismisses it, once for each store query.
     */
    private ProgressDialog progressDialog = null;
    private ListView lvStore;
    private View rootView;
    private Spinner spDistrict = null;
    private Spinner spStoreGroup = null;
    private Spinner spStaff = null;
    private Spinner spRoute = null;
    private EditText etSearch = null;
    /**
     * Result holders for the four lists. Each task's doInBackground writes its holder and its
     * onPostExecute reads it, and every run replaces the value from the run before.
     */
    ListStoreMainEntities listStoreEntities;
    ListDistrictEntities listDistrictEntities;
    ListStoreGroupEntities listStoreGroupEntities;
    ListStaffEntities listStaffEntities;
    private LinearLayout llSearch = null;
    private Spinner spNPP = null;
    private OnFragmentInteractionListener mListener;
    private GlobalInfo info;
    private Activity activity = null;
    /**
     * SHOP_ID of the selected spNPP entry. It is empty until the shop list loads, and the render
     * methods turn an empty value into "0" before parsing it.
     */
    private String shopIdGlobal = "";
    /**
     * Each task reference is cleared when its task ends. No shown code reads these references to
     * block a second run, so a filter change made while a load is running starts another task.
     */
    private CustomerListTask mAuthTask = null;
    private DistrictListTask mDistrictListTask = null;
    private StoreGroupListTask mStoreGroupListTask = null;
    private StaffListTask mStaffListTask = null;
    /**
     * Current filter values shared by all handlers. Each handler updates only its own field but
     * passes all of them, so changing one filter keeps the others.
     */
    private String searchInfo = "";
    private String districtName = "";
    private String storeGroupCode = "";
    private String storeGroupName = "";
    /**
     * Day code sent as p7: "2" to "7" for the first six spRoute entries and "1" for the last.
     * onCreateView sets it from today's weekday.
     */
    private String routeData = "";
    /**
     * STAFF_ID of the selected spStaff entry; empty until the staff list loads.
     */
    private String staffIdGlobal = "";
    /**
     * True until the staff list loads or a store query finishes. While it is true, the selection
     * listeners and the search tap do nothing, so selections made during the start-up chain send
     * no queries.
     */
    private boolean isFirstLoad = true;
    private ShopListTask mShopListTask = null;
    ListShopCustomEntities listShopCustomEntities = null;

    /**
     * Stores both values in the argument bundle instead of in fields, so onCreate can read them
     * back after the system recreates the fragment.
     */
    public static ListStoreAsmFragment newInstance(String param1, String param2) {
        ListStoreAsmFragment fragment = new ListStoreAsmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the factory arguments and caches the host activity, which the district, store-group,
     * staff and shop adapters get as their context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        activity = getActivity();
    }

    /**
     * Re-runs the store query when the fragment comes back, but only after start-up. It sends
     * empty search, district and group filters and keeps the current day and staff. The
     * searchInfo, districtName and storeGroupCode fields keep their values, so the next filter
     * change sends them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstLoad) {
            renderListStore("", "",
                    "", routeData, staffIdGlobal);
        }
    }

    /**
     * Binds the views, sets the day spinner to today, installs the handlers, then starts the two
     * loads that begin the start-up chain. Any exception during this setup is printed and the
     * method returns null, which leaves the fragment with no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // Built before any task can run, so CustomerListTask always finds a dialog to show on
            // the first query.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            rootView = inflater.inflate(R.layout.mt_fragment_list_store_asm, container, false);
            lvStore = (ListView) rootView.findViewById(R.id.lvListStore);
            spDistrict = (Spinner) rootView.findViewById(R.id.spDistrict);
            spStoreGroup = (Spinner) rootView.findViewById(R.id.spStoreGroup);
            spStaff = (Spinner) rootView.findViewById(R.id.spStaff);
            spRoute = (Spinner) rootView.findViewById(R.id.spRoute);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);
            spNPP = (Spinner) rootView.findViewById(R.id.spNPP);

            //CONVERT DAY ENGLISH TO DAY VIETNAM========================================
            List<String> categories = new ArrayList<String>();
            // Entries are in Monday-to-Sunday order. The weekday switch below selects by this
            // index, and the spRoute handler maps each label back to a day code.
            categories.add("Thứ 2");
            categories.add("Thứ 3");
            categories.add("Thứ 4");
            categories.add("Thứ 5");
            categories.add("Thứ 6");
            categories.add("Thứ 7");
            categories.add("Chủ nhật");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.mt_layout_spinner_item, categories);
            dataAdapter.setDropDownViewResource(R.layout.mt_layout_spinner_item);
            spRoute.setAdapter(dataAdapter);

            // Locale.ENGLISH fixes the weekday names whatever the device language is, so the
            // equals checks match. Example: on a Sunday the format gives "Sunday", index 6 is
            // selected and routeData becomes "1".
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String day = dateFormat.format(new Date());
            if (day.equals("Monday")) {
                spRoute.setSelection(0);
                routeData = "2";
            } else if (day.equals("Tuesday")) {
                spRoute.setSelection(1);
                routeData = "3";
            } else if (day.equals("Wednesday")) {
                spRoute.setSelection(2);
                routeData = "4";
            } else if (day.equals("Thursday")) {
                spRoute.setSelection(3);
                routeData = "5";
            } else if (day.equals("Friday")) {
                spRoute.setSelection(4);
                routeData = "6";
            } else if (day.equals("Saturday")) {
                spRoute.setSelection(5);
                routeData = "7";
            } else if (day.equals("Sunday")) {
                spRoute.setSelection(6);
                routeData = "1";
            }
            //===========================================================================
            //Spinner Touch listener
            spDistrict.setOnTouchListener(new View.OnTouchListener() {
                // When the finger lifts, removes focus from the search box and hides the keyboard.
                // Returning false lets the spinner still handle the touch and open its list; the
                // three spinners below repeat this handling.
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

            spStaff.setOnTouchListener(new View.OnTouchListener() {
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
            //============================================================
            //Spinner event
            spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // Indexes listDistrictEntities.getData() by the spinner position, which
                        // works because the district adapter is built from that same list.
                        districtName = ((DistrictEntities) listDistrictEntities.getData().get(spDistrict.getSelectedItemPosition())).getDISTRICT_NAME();
                        renderListStore(searchInfo, districtName,
                                storeGroupCode, routeData, staffIdGlobal);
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
                        // Keeps both the code and the name of the group; only the code is sent in
                        // the query, as p6.
                        storeGroupCode = ((StoreGroupEntities) listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition())).getCHANNEL_TYPE_CODE();
                        storeGroupName = ((StoreGroupEntities) listStoreGroupEntities.getData().get(spStoreGroup.getSelectedItemPosition())).getCHANNEL_TYPE_NAME();
                        renderListStore(searchInfo, districtName,
                                storeGroupCode, routeData, staffIdGlobal);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // The chosen staff id becomes both the staffIdGlobal field and the p3
                        // filter of the query.
                        staffIdGlobal = ((StaffCustomEntities) listStaffEntities.getData().get(spStaff.getSelectedItemPosition())).getSTAFF_ID();
                        renderListStore(searchInfo, districtName,
                                storeGroupCode, routeData, staffIdGlobal);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // Turns the shown label back into a day code, the reverse of the weekday
                        // switch in onCreateView. Example: the first entry becomes "2". A label
                        // that matches no branch would be sent as it is.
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
                        }
                        renderListStore(searchInfo, districtName,
                                storeGroupCode, routeData, staffIdGlobal);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
//============================================================
            //Touching the search icon at the right of the search box runs the search
            etSearch.setOnTouchListener(new View.OnTouchListener() {
                // A tap counts as a search only when its raw X is at least the EditText's right
                // edge minus the width of the right compound drawable, so etSearch needs a right
                // drawable in its layout. Returning true consumes that tap; any other touch
                // returns false and edits the text as usual.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                            if (!isFirstLoad) {
                                // The search text is read only on this tap, so typing alone never
                                // changes searchInfo.
                                searchInfo = etSearch.getText().toString();
                                renderListStore(searchInfo, districtName,
                                        storeGroupCode, routeData, staffIdGlobal);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Hides the keyboard like the filter spinners do, but it does not remove focus from
            // etSearch.
            spNPP.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                    return false;
                }
            });

            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        // Changing the shop reloads the staff list, whose result re-runs the
                        // store query with empty filters, and the district list of that shop.
                        shopIdGlobal = ((ShopCustomEntities) listShopCustomEntities.getData().get(spNPP.getSelectedItemPosition())).getSHOP_ID();
                        // Both loads use the new shopIdGlobal. If the staff load fails after
                        // start-up, no store query follows, because the fallback in StaffListTask
                        // runs only while isFirstLoad is true.
                        renderListStaff();
                        renderListDistrict();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Store groups do not depend on the shop, so they load only here. If the shop load
            // fails, nothing further loads and isFirstLoad stays true, which leaves every filter
            // inert.
            renderListStoreGroup();
            renderListNPP();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the uri to the host listener when one is set; onDetach clears the listener so no
     * callback reaches a detached host.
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
        mListener = null;
    }

    /**
     * Callback through which the host activity receives uris from this fragment via
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Escapes backslashes and quotes so a value can sit inside a JSON string literal
    private static String escapeJson(String value) {
        // A null value comes back as null, and string concatenation then writes the word null into
        // the request.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added for each quote. Example: a"b becomes a\"b and c\d becomes c\\d.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Builds and starts a CustomerListTask from the given filters, with the selected shop as p1
     * and the logged-in staff id as p2. Empty shopIdGlobal and staffIdGlobal fields are changed to
     * "0" in place. The staff_id argument was read before that change, so an empty argument is
     * still sent as an empty p3.
     */
    private void renderListStore(String search_info, String district_name,
                                 String store_group_code, String routeData, String staff_id) {
        String nowDate = DateUtils.now();
        // Neither parse is caught here, so a non-numeric login id throws NumberFormatException to
        // the caller.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        if (shopIdGlobal.equals("")) {
            shopIdGlobal = "0";
        }

        if (staffIdGlobal.equals("")) {
            staffIdGlobal = "0";
        }

        // A non-numeric SHOP_ID throws NumberFormatException at this parse.
        mAuthTask = new CustomerListTask(Long.parseLong(shopIdGlobal), staffId, search_info, district_name,
                store_group_code, routeData, staff_id);
        mAuthTask.execute((Void) null);
    }


    /**
     * Starts the district load for the selected shop, or for shop 0 when none is selected yet; on
     * success the result replaces the spDistrict adapter.
     */
    private void renderListDistrict() {
        String nowDate = DateUtils.now();
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));

        if (shopIdGlobal.equals("")) {
            shopIdGlobal = "0";
        }

        mDistrictListTask = new DistrictListTask(Long.parseLong(shopIdGlobal));
        mDistrictListTask.execute((Void) null);
    }

    /**
     * Starts the store-group load, which sends no parameters.
     */
    private void renderListStoreGroup() {
        mStoreGroupListTask = new StoreGroupListTask();
        mStoreGroupListTask.execute((Void) null);
    }

    /**
     * Starts the staff load for the selected shop and the logged-in staff id. Its result sends the
     * first store query of the start-up chain.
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
     * Starts the shop load for the logged-in staff id; this is the first link of the start-up
     * chain.
     */
    private void renderListNPP() {
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mShopListTask = new ShopListTask(staffId);
        mShopListTask.execute((Void) null);
    }

    /**
     * Runs one store query with filters fixed when the task is built, so changing a field later
     * does not affect a query that is already running. On success it replaces the list adapter.
     */
    public class CustomerListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String searchInfo;
        private final String districtName;
        private final String storeGroupCode;
        private final String routeData;
        private final String staffCode;

        CustomerListTask(long shopId, long staffId, String searchInfo, String districtName,
                         String storeGroupCode, String routeData, String staffCode) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.searchInfo = searchInfo;
            this.districtName = districtName;
            this.storeGroupCode = storeGroupCode;
            this.routeData = routeData;
            this.staffCode = staffCode;
        }

        /**
         * Runs on the UI thread before the request; onPostExecute dismisses the dialog whatever
         * the outcome.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        /**
         * Posts the query as a hand-built JSON body. It returns true only when the server answers
         * HTTP 200 with a body that Gson maps to a non-null MessageResult. Any other status, a
         * null result or an exception gives false, and listStoreEntities keeps its old value.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when execute Url
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when connect Soket
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);

                // p1 shop, p2 logged-in staff, p3 staff filter, p4 search text, p5 district name,
                // p6 store group code, p7 day code. Only p4 passes through escapeJson; every other
                // value is placed into the literal as it is.
                String json = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_list\", "
                        + "\"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + staffCode
                        + "\",\"p4\":\""
                        + escapeJson(searchInfo)
                        + "\",\"p5\":\""
                        + districtName
                        + "\",\"p6\":\""
                        + storeGroupCode
                        + "\",\"p7\":\""
                        + routeData
                        + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder output = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        Scanner scanner = new Scanner(inputStream);
                        // nextLine drops line breaks, so a response of several lines is joined
                        // into one string; JSON treats line breaks between tokens only as
                        // whitespace.
                        while (scanner.hasNext()) {
                            output.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult msgObj = gson.fromJson(output.toString(), MessageResult.class);
                        // Gson returns null for an empty body, and that is treated as a failure.
                        if (msgObj == null) {
                            return false;
                        }
                        // Trả kết quả về cho Bạn:
                        listStoreEntities = new ListStoreMainEntities(msgObj);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Clears isFirstLoad even when the query fails, so the filter handlers become active once
         * the first query ends, whether it succeeded or not.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            isFirstLoad = false;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    // getActivity() is null once the fragment is detached; the exception that
                    // follows is caught below, and the list stays as it was.
                    View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_store_header, null);
                    // The count check keeps a single header across reloads, while each reload gets
                    // a new ListStoreAdapter.
                    if (lvStore.getHeaderViewsCount() == 0) {
                        lvStore.addHeaderView(headerView);
                    }
                    lvStore.setAdapter(new ListStoreAdapter(getContext(), listStoreEntities.getData()));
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

    /**
     * Loads the districts of one shop into spDistrict. It shows no progress dialog and changes no
     * filter field, so districtName keeps its last value until the user picks a district.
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
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when execute Url
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when connect Soket
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);

                String json = "{\"MESSAGE\":\"DMS.pkg_mt_api.district_list\", "
                        + "\"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder output = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            output.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult msgObj = gson.fromJson(output.toString(), MessageResult.class);
                        if (msgObj == null) {
                            return false;
                        }
                        // Trả kết quả về cho Bạn:
                        listDistrictEntities = new ListDistrictEntities(msgObj);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDistrictListTask = null;
            // A failed load leaves the previous adapter in place, and with it the districts of the
            // previous shop.
            if (success) {
                ArrayAdapterListDistrict districtAdapter = new ArrayAdapterListDistrict(activity,
                        listDistrictEntities.getData());
                spDistrict.setAdapter(districtAdapter);
            }
        }

        @Override
        protected void onCancelled() {
            mDistrictListTask = null;
        }


    }

    /**
     * Loads the store groups, which do not depend on a shop, and fills spStoreGroup;
     * storeGroupCode stays empty until the user picks a group.
     */
    public class StoreGroupListTask extends AsyncTask<Void, Void, Boolean> {

        StoreGroupListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when execute Url
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when connect Soket
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);

                // PARAMS still holds one object even though it is empty.
                String json = "{"
                        + "\"MESSAGE\":\"DMS.pkg_mt_api.store_group_list\", " + "\"PARAMS\": [{}]}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder output = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            output.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult msgObj = gson.fromJson(output.toString(), MessageResult.class);
                        if (msgObj == null) {
                            return false;
                        }
                        // Trả kết quả về cho Bạn:
                        listStoreGroupEntities = new ListStoreGroupEntities(msgObj);
                        return true;
                    }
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
                ArrayAdapterListStoreGroup storeGroupAdapter = new ArrayAdapterListStoreGroup(activity,
                        listStoreGroupEntities.getData());
                spStoreGroup.setAdapter(storeGroupAdapter);
            }
        }

        @Override
        protected void onCancelled() {
            mStoreGroupListTask = null;
        }


    }

    /**
     * Loads the staff of a shop and fills spStaff. On success it sends a store query for the first
     * staff entry, with every other filter empty.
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
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when execute Url
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when connect Soket
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);

                // p1 is the selected shop and p2 the logged-in staff id.
                String json = "{"
                        + "\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", "
                        + "\"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\""
                        + staffId + "\"}]"
                        + "}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder output = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            output.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult msgObj = gson.fromJson(output.toString(), MessageResult.class);
                        if (msgObj == null) {
                            return false;
                        }
                        // Trả kết quả về cho Bạn:
                        listStaffEntities = new ListStaffEntities(msgObj);

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * isFirstLoad is cleared here, before the store query is sent, so from this point every
         * spinner selection sends a query.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mStaffListTask = null;
            if (success) {
                try {
                    ArrayAdapterListStaff staffAapter = new ArrayAdapterListStaff(activity,
                            listStaffEntities.getData());
                    spStaff.setAdapter(staffAapter);
                    isFirstLoad = false;
                    // Right after setAdapter a non-empty spinner has position 0 selected, so this
                    // takes the first staff entry.
                    staffIdGlobal = ((StaffCustomEntities) listStaffEntities.getData().get(spStaff.getSelectedItemPosition())).getSTAFF_ID();
                    // First store query of the chain. Only the staff filter and the day chosen in
                    // spRoute are set.
                    renderListStore("", "",
                            "", routeData, staffIdGlobal);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (isFirstLoad && isAdded()) {
                // A failed staff list still ends the start-up chain: the stores are loaded for
                // all staff, and that load clears isFirstLoad.
                renderListStore("", "",
                        "", routeData, staffIdGlobal);
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }


    }

    // LAY DANH SACH NHA PHAN PHOI TRONG KHU VUC
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Logged-in staff id, sent as the only parameter of the shop query.
         */
        private final long staffId;

        ShopListTask(long staffId) {
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when execute Url
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME); //Time out when connect Soket
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);

                String json = "{\"MESSAGE\":\"DMS.pkg_mt_api.shop_list_by_asm\", "
                        + "\"PARAMS\": [{\"p1\":\""
                        + staffId
                        + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder output = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        Scanner scanner = new Scanner(inputStream);
                        while (scanner.hasNext()) {
                            output.append(scanner.nextLine());
                        }
                        inputStream.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult msgObj = gson.fromJson(output.toString(), MessageResult.class);
                        if (msgObj == null) {
                            return false;
                        }
                        // Trả kết quả về cho Bạn:
                        listShopCustomEntities = new ListShopCustomEntities(msgObj);

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * On success, selects the first shop (position 0 after setAdapter) and starts the staff
         * and district loads for it. On failure the start-up chain ends here.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mShopListTask = null;
            if (success) {
                try {
                    ArrayAdapterListShop shopAapter = new ArrayAdapterListShop(activity,
                            listShopCustomEntities.getData());
                    spNPP.setAdapter(shopAapter);
                    // SHOP_ID is parsed later, in renderListStaff and renderListDistrict; a
                    // non-numeric id throws there and is caught by this block.
                    shopIdGlobal = ((ShopCustomEntities) listShopCustomEntities.getData().get(spNPP.getSelectedItemPosition())).getSHOP_ID();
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
}
