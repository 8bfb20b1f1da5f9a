/*
 * Shows a staff member's notifications as an expandable list. Each header is a notification
 * message, and its single child is that notification's detail text. Creating the view starts a
 * list task, which POSTs a JSON request carrying the shop and staff ids. When that task finishes
 * on the UI thread, it fills listDataHeader and starts one detail task per header, passing the
 * header's index. Each detail task POSTs a second request with the notification id and stores the
 * joined detail text in listDataChild under its header's text. The tasks hand results over through
 * the fragment's shared DTO fields, and the list is given an adapter only from a detail task's
 * result.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.StaffNotificationDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.StaffNotificationListDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.StaffNotificationListAdapter;
import com.seldatix.dmshyperion.dmscore.view.sale.AfterLoginActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class StaffNotificationListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Reset to null in the task's own onPostExecute or onCancelled.
     */
    private StaffNotificationListTask mStaffNotificationListTask = null;
    /**
     * Overwritten for every detail task started, so it refers only to the most recently started
     * one.
     */
    private StaffNotificationDetailTask mStaffNotificationDetailTask = null;

    /**
     * Written by the list task's doInBackground on a worker thread and read in its onPostExecute
     * on the UI thread; every detail task also reads it to find the last index.
     */
    private StaffNotificationListDTO staffNotificationListDTO = null;
    /**
     * Every detail task writes its parsed response here in doInBackground and reads it back in its
     * onPostExecute.
     */
    private StaffNotificationDetailDTO staffNotificationDetailDTO = null;
    /**
     * Read from the GlobalInfo profile when the fragment object is constructed, including through
     * newInstance, so the profile and its managed shop must already be loaded at that moment;
     * later profile changes are not seen by this instance.
     */
    private long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    private Button btnHome;
    private TextView tvNotification;
    ExpandableListView lvNotification;
    StaffNotificationListAdapter listAdapter;
    /**
     * Replaced by a fresh list on each successful list result; entry i is the i-th notification's
     * message and matches the numberHeader of its detail task.
     */
    List<String> listDataHeader;
    /**
     * Keyed by header text, so two notifications with equal text share one entry and the later
     * detail result replaces the earlier one; the map is never cleared, so entries from an earlier
     * load remain when the view is recreated.
     */
    HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();
    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout of every request
     * in both tasks; it is public and non-final, so a change applies to requests built afterwards.
     */
    public static int TIMEOUT_TIME = 30000;

    /**
     * Attaches an empty argument bundle; no argument is read from it here.
     */
    public static StaffNotificationListFragment newInstance() {
        StaffNotificationListFragment f = new StaffNotificationListFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host in the inherited parent field that setTitleName is called on; a host
        // that is not a GlobalBaseActivity makes this cast throw ClassCastException.
        parent = (GlobalBaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.staff_notification_list, container, false);
        // The inflated layout is passed to the base class as the container, and the view it
        // returns is the one searched for the widgets and returned to the framework.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Thông báo");
        btnHome = (Button) view.findViewById(R.id.btnHome);
        tvNotification = (TextView) view.findViewById(R.id.tvNotification);
        lvNotification = (ExpandableListView) view.findViewById(R.id.lvNotification);
        btnHome.setOnClickListener(this);
        // The home button is wired to onClick but hidden, so it takes no taps unless something
        // makes it visible.
        btnHome.setVisibility(View.GONE);
        // Loading starts on every view creation, using the ids the fragment captured when it was
        // constructed.
        mStaffNotificationListTask = new StaffNotificationListTask(this, shopId, staffId);
        mStaffNotificationListTask.execute((Void) null);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the home button is handled; it starts AfterLoginActivity without finishing the
        // current activity.
        if (id == R.id.btnHome) {
            Intent intent = new Intent(getActivity(), AfterLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Loads the notification headers, then starts a detail task for each one.
     */
    public class StaffNotificationListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copies of the ids taken at construction; they shadow the fragment fields of the same
         * name, and onPostExecute passes these copies to every detail task.
         */
        private final long shopId;
        private final long staffId;
        private final StaffNotificationListFragment parent;

        StaffNotificationListTask(StaffNotificationListFragment parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Gọi api
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The ids are sent as quoted strings, so shopId 5 and staffId 7 give PARAMS
                // [{"p1":"5","p2":"7"}].
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_notification_list\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                ByteArrayEntity bae = new ByteArrayEntity(message.getBytes("UTF-8"));
                httpPost.setEntity(bae);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream datas = null;
                StringBuilder s = new StringBuilder();
                // A null response, any status other than 200, or an exception anywhere in the
                // request or parsing ends in return false.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    //Chuyển thành chuổi StringBuilder
                    datas = response.getEntity().getContent();
                    Scanner scan = new Scanner(datas);
                    while(scan.hasNext()){
                        // Lines are appended with no separator, so a multi-line body is joined
                        // onto one line; the JSON does not depend on those line breaks.
                        s.append(scan.nextLine());
                    }
                    datas.close();
                    scan.close();
                    // Đọc kiểu json
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and the check below turns that into a
                    // failed load.
                    MessageResult m = gson.fromJson(s.toString(), MessageResult.class);
                    // kiểm tra dữ liệu trả về
                    if (m == null) {
                        return false;
                    }
                    // thành công
                    staffNotificationListDTO = new StaffNotificationListDTO();
                    // Assigned to the fragment field before returning, so onPostExecute on the UI
                    // thread can read it.
                    staffNotificationListDTO.parseFromMessage(m);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mStaffNotificationListTask = null;
                // A false result leaves the earlier headers and children untouched and starts no
                // detail task.
                if (success) {
                    listDataHeader = new ArrayList<String>();
                    // Headers are added in server order, and each detail task gets index i to find
                    // its header. With no notifications, no task starts and no adapter is set, so
                    // the list stays empty.
                    for (int i = 0; i < staffNotificationListDTO.lstStaffNotification.size(); i++) {
                        listDataHeader.add(staffNotificationListDTO.lstStaffNotification.get(i).msg);
                        mStaffNotificationDetailTask = new StaffNotificationDetailTask(StaffNotificationListFragment.this,
                                shopId, staffId, staffNotificationListDTO.lstStaffNotification.get(i).notifyId, i);
                        mStaffNotificationDetailTask.execute((Void) null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Cancellation only drops the reference; headers and children stay as they were.
                mStaffNotificationListTask = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the detail text of one notification; the adapter is set once the last header's detail task finishes.
     */
    public class StaffNotificationDetailTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        /**
         * Sent as p3; numberHeader is this notification's index in listDataHeader and in the list
         * DTO.
         */
        private final String notifyId;
        private final int numberHeader;
        private final StaffNotificationListFragment parent;

        StaffNotificationDetailTask(StaffNotificationListFragment parent, long shopId, long staffId, String notifyId, int numberHeader) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.notifyId = notifyId;
            this.numberHeader = numberHeader;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Gọi api
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Same shape as the list request plus p3, so notification id 9 with the ids above
                // gives [{"p1":"5","p2":"7","p3":"9"}].
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_notification_detail\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + notifyId + "\"}]}";
                ByteArrayEntity bae = new ByteArrayEntity(message.getBytes("UTF-8"));
                httpPost.setEntity(bae);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream datas = null;
                StringBuilder s = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    //Chuyển thành chuổi StringBuilder
                    datas = response.getEntity().getContent();
                    Scanner scan = new Scanner(datas);
                    while(scan.hasNext()){
                        s.append(scan.nextLine());
                    }
                    datas.close();
                    scan.close();
                    // Đọc kiểu json
                    Gson gson = new Gson();
                    MessageResult m = gson.fromJson(s.toString(), MessageResult.class);
                    // kiểm tra dữ liệu trả về
                    if (m == null) {
                        return false;
                    }
                    // thành công
                    staffNotificationDetailDTO = new StaffNotificationDetailDTO();
                    staffNotificationDetailDTO.parseFromMessage(m);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mStaffNotificationDetailTask = null;
                if (success) {
                    StringBuilder msg = new StringBuilder();
                    // All detail rows are joined with no separator into one child string, so rows
                    // "A" and "B" give the single child "AB"; an empty detail list stores an empty
                    // string.
                    for (int j = 0; j < staffNotificationDetailDTO.lstStaffNotification.size(); j++) {
                        msg.append(staffNotificationDetailDTO.lstStaffNotification.get(j).msg);
                    }
                    List<String> listStringDetail = new ArrayList();
                    listStringDetail.add(msg.toString());
                    // Keyed by the header text at this task's index, so each child lands under its
                    // own header whatever order the tasks finish in.
                    listDataChild.put(listDataHeader.get(numberHeader), listStringDetail);
                    // The adapter is created only in the task for the last index, whether that task
                    // succeeds or fails.
                    if (numberHeader == staffNotificationListDTO.lstStaffNotification.size()-1) {

                        listAdapter = new StaffNotificationListAdapter(parent.getActivity(), listDataHeader, listDataChild);
                        lvNotification.setAdapter(listAdapter);
                    }
                } else if (numberHeader == staffNotificationListDTO.lstStaffNotification.size()-1) {
                    listAdapter = new StaffNotificationListAdapter(parent.getActivity(), listDataHeader, listDataChild);
                    lvNotification.setAdapter(listAdapter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                mStaffNotificationDetailTask = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
