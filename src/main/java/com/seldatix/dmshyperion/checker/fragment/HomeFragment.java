/*
 * Shows a list of shops for the logged-in staff member. When the view is created, the fragment
 * reads the staff id, starts a background task that posts a JSON request to a remote endpoint, and
 * parses the reply with Gson into the ListShopEntities field. The task's completion callback runs
 * on the UI thread and binds that data to the ListView through an ArrayShopAdapter. The fragment
 * also declares a second task, CustomerListTask, which sends the same request. Both tasks share
 * the fragment's fields: the captured activity, the ListView and the parsed entities.
 */
package com.seldatix.dmshyperion.checker.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayShopAdapter;
import com.seldatix.dmshyperion.checker.adapter.ArrayStoreAdapter;
import com.seldatix.dmshyperion.checker.entities.ListCustomerEntities;
import com.seldatix.dmshyperion.checker.entities.ListShopEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.DateUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HomeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View rootView;

    private String mParam1;
    private String mParam2;

    /**
     * Captured in onCreate so that onPostExecute can hand a context to the adapter after the
     * network call returns.
     */
    private Activity activity = null;
     private ListView lvStore;
    /**
     * Written on the background thread in doInBackground and read in ShopListTask.onPostExecute on
     * the UI thread. AsyncTask makes the background result visible to onPostExecute, so no extra
     * locking is used here.
     */
    ListShopEntities ListShopEntities;

    ListCustomerEntities listStoreEntities;
    /*
     *
     * @param param1  param1.
     * @param param2  param2.
     * @return A new instance of fragment HomeFragmentshop.
     */
    public static HomeFragmentshop newInstance(String param1, String param2) {
        // Builds a HomeFragmentshop, not a HomeFragment. The two strings go into the arguments
        // Bundle, which survives fragment recreation and is read back in onCreate.
        HomeFragmentshop fragment = new HomeFragmentshop();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private OnFragmentInteractionListener mListener;
    private GlobalInfo info;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created through the public constructor instead
        // of newInstance.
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
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.checker_fragment_home, container, false);
            lvStore = (ListView)rootView.findViewById(R.id.lvListStore);
            // Loading starts here, so the list stays empty until the task finishes. Any exception
            // thrown while setting up, such as a staff id that cannot be parsed, is caught below
            // and the method returns null.
            renderListShop();
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void onButtonPressed(Uri uri) {
        // The listener is only notified while one is set; onDetach clears it.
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

    private CustomerListTask mAuthTask = null;
    private ShopListTask mAuthTaskshop = null;
    private void renderListStore() {
        DateUtils.now();
        // Long.parseLong throws NumberFormatException if the stored id is null or not a decimal
        // number. For example, "105" becomes 105.
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

       mAuthTask = new CustomerListTask(staffId);
        mAuthTask.execute((Void) null);
    }
    private void renderListShop() {
        DateUtils.now();
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        // A new task is created on each call because an AsyncTask instance can only be executed
        // once. The field stays non-null while the task runs.
        mAuthTaskshop = new ShopListTask(staffId);
        mAuthTaskshop.execute((Void) null);
    }
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;

        ShopListTask(long staffId) {
            this.staffId = staffId;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                // The same timeout value is used both for connecting and for waiting on socket
                // reads.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost("http://api.checker.example:4580//webresources/ios");
                // The staff id is embedded as a quoted string. For example, 105 produces
                // "p1":"105".
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.shop_by_user\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse resp = client.execute(httpPost);
                StringBuilder sb = new StringBuilder();
                if (resp != null) {
                    // Only a 200 reply is parsed. A null response or any other status falls
                    // through to return false.
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        InputStream data = resp.getEntity().getContent();
                        Scanner in = new Scanner(data);
                        // Lines are concatenated without separators. The JSON still parses because
                        // a newline is only whitespace between tokens.
                        while (in.hasNext()) {
                            sb.append(in.nextLine());
                        }
                        data.close();
                        in.close();
                        Gson gson = new Gson();
                        MessageResult objResult = gson.fromJson(sb.toString(), MessageResult.class);
                        // Gson returns null for an empty body, which is treated as a failure.
                        if (objResult == null) return false;
                        ListShopEntities = new ListShopEntities(objResult);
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
            // The reference is cleared first, whether or not the load succeeded. On failure the
            // list is left unchanged.
            mAuthTaskshop = null;

            if (success) {
                ArrayShopAdapter adapterStore = new ArrayShopAdapter(activity, ListShopEntities.getData());
                lvStore.setAdapter(adapterStore);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so its reference is cleared here instead.
            mAuthTaskshop = null;

        }
    }
    /**
     * Sends the same request as ShopListTask and stores the parsed reply in the same
     * ListShopEntities field. It is started only from renderListStore.
     */
    public class CustomerListTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;

        CustomerListTask(long staffId) {
            this.staffId = staffId;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost("http://api.checker.example:4580//webresources/ios");
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.shop_by_user\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse resp = client.execute(httpPost);
                StringBuilder sb = new StringBuilder();
                if (resp != null) {
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        InputStream data = resp.getEntity().getContent();
                        Scanner in = new Scanner(data);
                        while (in.hasNext()) {
                            sb.append(in.nextLine());
                        }
                        data.close();
                        in.close();
                        Gson gson = new Gson();
                        MessageResult objResult = gson.fromJson(sb.toString(), MessageResult.class);
                        if (objResult == null) return false;
                        ListShopEntities = new ListShopEntities(objResult);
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
            // Runs on the UI thread. The task reference is cleared before the adapter is built.
            mAuthTask = null;

            if (success) {
                ArrayStoreAdapter adapterStore = new ArrayStoreAdapter(activity, listStoreEntities.getData());
                lvStore.setAdapter(adapterStore);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;

        }
    }
    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards.
         */
        void onFragmentInteraction(Uri uri);
    }
}
