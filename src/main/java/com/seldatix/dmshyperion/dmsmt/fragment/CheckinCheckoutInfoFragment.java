/*
 * Shows a check-in or check-out time for the signed-in staff member, after first reporting the
 * device's position to the server. onCreateView calls logCurrentPositionToServer, which picks the
 * newer of the last known GPS and network fixes and starts LogPositionTask. Only when that POST
 * returns HTTP 200 with parseable JSON does its onPostExecute call checkinAction, which starts
 * CheckinTask. CheckinTask posts a check-in or check-out message, chosen from Constants.ROLE_CODE
 * and the CHECKIN_CHECKOUT_TASK argument. It fills the shared staffCode, shopCode, checkinTime and
 * checkoutTimeNPP fields, then shows a dialog and updates tvCheckinTime from them. If no location
 * is available, neither request is sent.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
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
 * Fragment that chains two background requests: the position log comes first, then the check-in or
 * check-out request. onDestroyView cancels both requests and closes the progress dialog.
 */
public class CheckinCheckoutInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static boolean isCheckin = false;
    private String mParam1;
    private String mParam2;
    private Activity activity = null;
    private TextView tvCheckinTime = null;
    private ProgressDialog progressDialog = null;
    /**
     * Set only for the GS and ASM roles; "mt_checkin" or "mt_checkout" selects which server
     * message CheckinTask sends and which result fields it reads and shows.
     */
    private String checkinCheckoutData = "";
    private View rootView;

    /**
     * Holds the running CheckinTask so onDestroyView can cancel it; onPostExecute and onCancelled
     * set it back to null.
     */
    private CheckinTask mCheckinTask = null;

    /**
     * Filled by parseFromMessageCheckIn or parseFromMessageCheckOut on the background thread, then
     * read in onPostExecute on the UI thread. Values from an earlier run stay in place when a
     * later response has no rows.
     */
    private String staffCode;
    private String shopCode;
    private String checkinTime;
    private String checkoutTimeNPP;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * param1 Parameter 1.
     * param2 Parameter 2.
     * @return A new instance of fragment CheckinCheckoutInfoFragment.
     */
    public static CheckinCheckoutInfoFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments Bundle so that they survive re-creation of the
        // fragment; onCreate reads them back.
        CheckinCheckoutInfoFragment fragment = new CheckinCheckoutInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CheckinCheckoutInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Cached host activity; onPostExecute builds its dialog from getActivity() rather than
        // this field.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Both tasks may still be null here if they were never started or have already finished;
        // both references are passed as they are.
        Common.cancelTasks(logPositionTask, mCheckinTask);
        Common.FinishProgressDialog(progressDialog);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try
        {
            // Only these two roles read the task argument. For "NVBH" the check-in request is
            // always used, so no argument is needed.
            if (Constants.ROLE_CODE.equals("GS") || Constants.ROLE_CODE.equals("ASM")) {
                checkinCheckoutData = getArguments().getString("CHECKIN_CHECKOUT_TASK");
            }

            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.mt_layout_checkin_checkout_info, container, false);

            tvCheckinTime = (TextView) rootView.findViewById(R.id.tvCheckinTime);

            // One dialog is shared by CheckinTask for its whole life. It cannot be cancelled by
            // the user, so it stays up until onPostExecute dismisses it or onDestroyView finishes
            // it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // Starts the request chain as soon as the view exists: position log first, then
            // check-in or check-out on success.
            logCurrentPositionToServer();

            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when inflating or reading the arguments threw an exception; the fragment
        // then has no view.
        return null;
    }

    private void checkinAction() {

        // The ids are stored as strings after login. parseLong throws NumberFormatException on a
        // null or non-numeric value, and nothing in this method catches it.
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));

        // A fresh task is created on each call, because an AsyncTask instance can be executed only
        // once.
        mCheckinTask = new CheckinTask(shopId, staffId);
        mCheckinTask.execute((Void) null);
    }

    /**
     * Posts the check-in or check-out message and stores the parsed result in the fragment fields.
     * It returns true only when the server answered HTTP 200 and Gson produced a non-null
     * MessageResult.
     */
    public class CheckinTask extends AsyncTask<Void, Void, Boolean>
    {
        private final long shopId;
        private final long staffId;

        CheckinTask(long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the blocking dialog is visible for
            // the whole network call.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String apiUrl = ServerPath.API_URL;

                // Create HTTP data post
                HttpParams httpParams = new BasicHttpParams();
                // The same timeout value is used both for connecting and for waiting on socket
                // reads, so a stalled server makes the task fail rather than hang.
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(apiUrl);

                String jsonData = "";
                // Selects the message. "NVBH" always checks in; GS and ASM check in or check out
                // according to checkinCheckoutData. Both messages carry shopId as p1 and staffId
                // as p2, quoted as strings, e.g. {"MESSAGE":"DMS.pkg_mt_api.staff_checkin_time",
                // "PARAMS": [{"p1":"12","p2":"34"}]}.
                if (Constants.ROLE_CODE.equals("NVBH")) {
                    jsonData = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_checkin_time\", \"PARAMS\": [{" +
                            "\"p1\":\"" + shopId + "\"" +
                            ",\"p2\":\"" + staffId + "\"" +
                            "}]}";
                } else if (Constants.ROLE_CODE.equals("GS") || Constants.ROLE_CODE.equals("ASM")) {
                    if (checkinCheckoutData.equals("mt_checkin")) {
                        jsonData = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_checkin_time\", \"PARAMS\": [{" +
                                "\"p1\":\"" + shopId + "\"" +
                                ",\"p2\":\"" + staffId + "\"" +
                                "}]}";
                    } else if (checkinCheckoutData.equals("mt_checkout")) {
                        jsonData = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_checkout_time\", \"PARAMS\": [{" +
                                "\"p1\":\"" + shopId + "\"" +
                                ",\"p2\":\"" + staffId + "\"" +
                                "}]}";
                    }
                }

                // The JSON is encoded as UTF-8 bytes and sent as the raw POST body.
                ByteArrayEntity entity = new ByteArrayEntity(jsonData.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();

                // Any status other than 200, or a null response, is reported as failure, and
                // onPostExecute then shows nothing.
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner sc = new Scanner(inputStream);

                    // Lines are appended without separators. This does not change the meaning of
                    // the JSON, because a line break can only appear as whitespace between its
                    // tokens.
                    while (sc.hasNext()) {
                        builder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which counts as failure below.
                    // Malformed JSON throws instead and ends in the catch block.
                    MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);

                    if (result == null) {
                        return false;
                    } else {

                        // The parser matches the request sent above, so check-in results fill
                        // checkinTime and check-out results fill checkoutTimeNPP.
                        if (Constants.ROLE_CODE.equals("NVBH")) {
                            parseFromMessageCheckIn(result);
                        } else if (Constants.ROLE_CODE.equals("GS") || Constants.ROLE_CODE.equals("ASM")) {
                            if (checkinCheckoutData.equals("mt_checkin")) {
                                parseFromMessageCheckIn(result);
                            } else if (checkinCheckoutData.equals("mt_checkout")) {
                                parseFromMessageCheckOut(result);
                            }
                        }

                        // True means only that a response was received and parsed. Whether a time
                        // actually came back is decided later in onPostExecute from the parsed
                        // fields.
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reached after any exception, such as a timeout or an IO or parse error.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the reference keeps onDestroyView from cancelling a task that has already
            // finished.
            mCheckinTask = null;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On failure the progress dialog is closed and nothing else is shown.
            if (success) {
                // The date in the message is the device's current date at display time, e.g.
                // "05/03/2024", not a date taken from the server response.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setCancelable(false);

                // The first message of each pair is used when the server returned a non-empty
                // time, the second when it did not. Check-out messages leave out shopCode.
                if (Constants.ROLE_CODE.equals("NVBH")) {
                    if (checkinTime != null && !checkinTime.equals("")) {
                        alertDialog.setMessage("" + sdf.format(date) + " NVBH " + staffCode + " - " + shopCode + " mt_checkin thành công");
                    } else {
                        alertDialog.setMessage("" + sdf.format(date) + " NVBH " + staffCode + " - " + shopCode + " mt_checkin không thành công");
                    }
                } else if (Constants.ROLE_CODE.equals("GS") || Constants.ROLE_CODE.equals("ASM")) {
                    if (checkinCheckoutData.equals("mt_checkin")) {
                        if (checkinTime != null && !checkinTime.equals("")) {
                            alertDialog.setMessage("" + sdf.format(date) + " GS " + staffCode + " - " + shopCode + " mt_checkin thành công");
                        } else {
                            alertDialog.setMessage("" + sdf.format(date) + " GS " + staffCode + " - " + shopCode + " mt_checkin không thành công");
                        }
                    } else if (checkinCheckoutData.equals("mt_checkout")) {
                        if (checkoutTimeNPP != null && !checkoutTimeNPP.equals("")) {
                            alertDialog.setMessage("" + sdf.format(date) + " GS " + staffCode + " mt_checkout thành công");
                        } else {
                            alertDialog.setMessage("" + sdf.format(date) + " GS " + staffCode + " mt_checkout không thành công");
                        }
                    }
                }

                // The OK button has an empty handler; pressing it only dismisses the dialog, which
                // is otherwise non-cancelable.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();

                // The label changes only when a time came back, so after an empty result it keeps
                // its previous text.
                if (Constants.ROLE_CODE.equals("NVBH")) {
                    if (checkinTime != null && !checkinTime.equals("")) {
                        tvCheckinTime.setText("Checkin: " + checkinTime);
                    }
                } else if (Constants.ROLE_CODE.equals("GS") || Constants.ROLE_CODE.equals("ASM")) {
                    if (checkinCheckoutData.equals("mt_checkin")) {
                        if (checkinTime != null && !checkinTime.equals("")) {
                            tvCheckinTime.setText("Checkin: " + checkinTime);
                        }
                    } else if (checkinCheckoutData.equals("mt_checkout")) {
                        if (checkoutTimeNPP != null && !checkoutTimeNPP.equals("")) {
                            tvCheckinTime.setText("Checkout NPP: " + checkoutTimeNPP);
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancellation. The dialog is left as it is
            // here, because onDestroyView closes it.
            mCheckinTask = null;
        }
    }

    /**
     * Reads the first DataResult only. Each row overwrites staffCode, shopCode and checkinTime, so
     * with three rows the fields end up holding row index 2. A null or empty list leaves the
     * fields unchanged, and any exception is printed and swallowed.
     */
    public void parseFromMessageCheckIn(MessageResult messageResult) {
        try
        {
            List<DataResult> dataResultList = messageResult.getData();

            if (dataResultList != null) {
                if (dataResultList != null && dataResultList.size() == 0) {
                    return;
                } else {
                    // Only the first result set is used; any further DataResult entries are
                    // ignored.
                    DataResult taskData = dataResultList.get(0);
                    List<List<Object>> resultData = taskData.getResultData();

                    if (resultData != null) {
                        if (resultData != null && resultData.size() == 0) {
                            return;
                        } else {
                            // The row count comes from getResultData, while values are fetched by
                            // column name through getValByColName with the same row index.
                            for (int index = 0; index < resultData.size(); index++) {
                                staffCode = taskData.getValByColName(index, "STAFF_CODE");
                                shopCode = taskData.getValByColName(index, "SHOP_CODE");
                                checkinTime = taskData.getValByColName(index, "CHECKIN_TIME");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same walk as parseFromMessageCheckIn, but it stores CHECKOUT_TIME_NPP in checkoutTimeNPP;
     * the last row read wins.
     */
    public void parseFromMessageCheckOut(MessageResult messageResult) {
        try
        {
            List<DataResult> dataResultList = messageResult.getData();

            if (dataResultList != null) {
                if (dataResultList != null && dataResultList.size() == 0) {
                    return;
                } else {
                    DataResult taskData = dataResultList.get(0);
                    List<List<Object>> resultData = taskData.getResultData();

                    if (resultData != null) {
                        if (resultData != null && resultData.size() == 0) {
                            return;
                        } else {
                            for (int index = 0; index < resultData.size(); index++) {
                                staffCode = taskData.getValByColName(index, "STAFF_CODE");
                                shopCode = taskData.getValByColName(index, "SHOP_CODE");
                                checkoutTimeNPP = taskData.getValByColName(index, "CHECKOUT_TIME_NPP");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Get the best location service
    private Location currentBestLocation = null;
    /**
     * Assigned on each call to getLastBestLocation and kept as a public field.
     */
    public LocationManager mLocationManager;
    /**
     * Returns the newer of the last known GPS and network fixes, or null when location permission
     * is missing. No new fix is requested, so a device with no cached fix yields null.
     */
    private Location getLastBestLocation() {
        // Either fine or coarse permission is enough to continue. Only when both are denied does
        // the method return null.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location GPSLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // A missing fix counts as time 0, so any real fix is newer than it.
        long GPSLocationTime = 0;
        if (GPSLocation != null) {
            GPSLocationTime = GPSLocation.getTime();
        }

        long NetLocationTime = 0;
        if (networkLocation != null) {
            NetLocationTime = networkLocation.getTime();
        }

        // GPS wins only when it is strictly newer. With GPS at 1000 ms and network at 900 ms, 1000
        // - 900 > 0 and GPS is returned. On a tie, or when both are missing (0 - 0), the network
        // fix is returned, which is null in the second case.
        if ( 0 < GPSLocationTime - NetLocationTime ) {
            return GPSLocation;
        }
        else {
            return networkLocation;
        }
    }

    //Call to the API
    public void logCurrentPositionToServer() {
        try
        {
            // Stored in the field so the chosen fix stays available after this call.
            currentBestLocation = getLastBestLocation();

            // Without a location, no task is started and the check-in request never runs, because
            // CheckinTask is started only from LogPositionTask's onPostExecute.
            if (currentBestLocation != null) {
                String latitude = StringUtil.toString(currentBestLocation.getLatitude());
                String longitude = StringUtil.toString(currentBestLocation.getLongitude());

                // The id parsing happens inside the try, so a bad id string is printed and
                // swallowed here, and no task starts.
                logPositionTask = new LogPositionTask(this, Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext())), Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext())), latitude, longitude);
                logPositionTask.execute((Void) null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private LogPositionTask logPositionTask;

    /**
     * Posts the staff id and coordinates to the position-log message; its only effect on the
     * fragment is to start checkinAction after a successful response.
     */
    public class LogPositionTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final String lat;
        private final String lng;
        private final long shopId;

        private final CheckinCheckoutInfoFragment parent;

        LogPositionTask(CheckinCheckoutInfoFragment parent, long shopId, long staffId, String lat, String lng) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.lat = lat;
            this.lng = lng;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String apiUrl = ServerPath.API_URL;

                // Create HTTP data post
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(apiUrl);

                // The body sends staffId as p1, latitude as p2 and longitude as p3; shopId and
                // parent are stored in the task but are not part of the message.
                String jsonData = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.log_position\", \"PARAMS\": [{" +
                        "\"p1\":\"" + staffId + "\"" +
                        ",\"p2\":\"" + lat + "\"" +
                        ",\"p3\":\"" + lng + "\"" +
                        "}]}";

                ByteArrayEntity entity = new ByteArrayEntity(jsonData.getBytes("UTF-8"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();

                // Success is judged only by HTTP 200 and a non-null parse; the content of
                // MessageResult is not inspected.
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner sc = new Scanner(inputStream);

                    while (sc.hasNext()) {
                        builder.append(sc.nextLine());
                    }
                    inputStream.close();
                    sc.close();

                    Gson gson = new Gson();
                    MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);

                    if (result == null) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread, where checkinAction can start the next AsyncTask. On failure
            // the chain stops and no check-in or check-out is sent.
            if (success) {
                checkinAction();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
