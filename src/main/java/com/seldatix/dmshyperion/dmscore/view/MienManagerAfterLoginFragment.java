/*
 * Builds the home screen shown to this manager role after login: it inflates a tile layout, points
 * every report tile at one KPI screen, and runs check-in and checkout queries against the server
 * API in background tasks. Each query's result is flattened into a string list kept on the
 * fragment, and the task's onPostExecute then fills the check-in and NPP-checkout labels and, for
 * button presses, shows a close-only dialog. mListTimeCheckin is shared by both tasks: the
 * checkout dialog takes its staff and shop codes from the last successful check-in query. When the
 * view is created, a separate task saves the user's shop list to preferences. The exit dialog's
 * agree action is answered in onEvent by opening the login activity.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.MienManagerController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** 
 * Man hinh bat dau ngay lam viec.
 */
public class MienManagerAfterLoginFragment extends BaseFragment
        implements OnEventControlListener, View.OnClickListener {
    private static final String TAG = "AFTER_LOGIN_FRAGMENT";
    /**
     * Latest check-in task started by saveAttendance; each press replaces it with a new task, and
     * earlier tasks are not cancelled.
     */
    private TimeCheckinTask mAuthTask = null;
    private TimeCheckoutTask mCheckoutTask = null;
    public TextView tvCheckinTime;
    public TextView tvCheckoutNPP;
    /**
     * Seven strings per result row from parseFromMessage: check-in time, checkout time, shop
     * latitude, shop longitude, staff code, shop code, NPP checkout time. It is written on the
     * check-in task's worker thread and read later by both tasks' onPostExecute.
     */
    public ArrayList<String> mListTimeCheckin;
    /**
     * Pairs of checkout time and NPP checkout time per row, filled by parseFromMessageCheckout in
     * the checkout task.
     */
    public ArrayList<String> mListTimeCheckout;
    private String timeData = "";

    /**
     * Khoi tao.
     * 
     * @param data du lieu
     */
    public static MienManagerAfterLoginFragment getInstance(Bundle data) {
        // The bundle becomes the fragment arguments, which goToSaleScreen later reads for its
        // "time" entry.
        MienManagerAfterLoginFragment instance = new MienManagerAfterLoginFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.tbhv_after_login_quick_access,
                        container,
                        false);
        // initView looks up every widget in the view returned here, so all the ids it uses must
        // exist in that hierarchy.
        View view = super.onCreateView(inflater, root, savedInstanceState);
        parent.setTitleName("Trang ch\u1ee7");
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Pops a single entry only when more than one is on the back stack; with one entry or none
        // the stack is left as it is.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        }

        // The drawer is closed 50 ms later through a handler on the thread running onCreateView,
        // not during view creation itself.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the screen may have been replaced (and detached) before this runs
                RoleActivity roleActivity = (RoleActivity) getActivity();
                if (roleActivity != null && roleActivity.mDrawerLayout != null) {
                    roleActivity.mDrawerLayout.closeDrawers();
                }
            }
        }, 50);

        initView(view);
        return view;
    }

    /**
     * Khoi tao giao dien.
     */
    public void initView(View view) {
        // Any exception while wiring, such as a missing id giving a null view, is printed, and the
        // remaining wiring is skipped, including the shop-list request at the end.
        try {
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvTitleMenu = (TextView) view.findViewById(R.id.tvTitleMenu);
            // Both labels are kept in fields so that the background tasks can update them later
            // through setTextCheckin and setTextCheckout.
            tvCheckinTime = (TextView) view.findViewById(R.id.tvCheckinTime);
            tvCheckoutNPP = (TextView) view.findViewById(R.id.tvCheckoutNPP);
            View btnExit = view.findViewById(R.id.btnExit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agree is tagged with action 1 and deny with 2; onEvent handles 1 by opening
                    // the login activity.
                    GlobalUtil.showDialogConfirm(MienManagerAfterLoginFragment.this,
                            parent,
                            StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
                            StringUtil.getString(R.string.TEXT_BUTTON_AGREE), 1,
                            StringUtil.getString(R.string.TEXT_BUTTON_DENY), 2, null);
                }
            });
            View btnKpiMonth = view.findViewById(R.id.btnKpiMonth);
            btnKpiMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All five report tiles switch to the same RPT_RSM_KPI_DAY screen through
                    // MienManagerController, with no data passed.
                    handleSwitchFragment(null,
                            ActionEventConstant.RPT_RSM_KPI_DAY, MienManagerController.getInstance());
                }
            });
            View btnTargetDay = view.findViewById(R.id.btnTargetDay);
            btnTargetDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null,
                            ActionEventConstant.RPT_RSM_KPI_DAY, MienManagerController.getInstance());
                }
            });
            View btnRoute = view.findViewById(R.id.btnRoute);
            btnRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null,
                            ActionEventConstant.RPT_RSM_KPI_DAY, MienManagerController.getInstance());
                }
            });
            View btnReportASO = view.findViewById(R.id.btnReportASO);
            btnReportASO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_RSM_KPI_DAY, MienManagerController.getInstance()
                    );
                }
            });
            View btnDisplayList = view.findViewById(R.id.btnDisplayList);
            btnDisplayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_RSM_KPI_DAY, MienManagerController.getInstance()
                    );
                }
            });

            View btnSaveAttendance = view.findViewById(R.id.btnSaveAttendance);
            btnSaveAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attendance button and the check-in button run the same path with check
                    // set to true, so the check-in outcome dialog is shown.
                    saveAttendance(true);
                }
            });
            View btnCheckin = view.findViewById(R.id.btnCheckin);
            btnCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAttendance(true);
                }
            });
            View btnCheckout = view.findViewById(R.id.btnCheckout);
            btnCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checkout runs its own request; its success dialog reads staff and shop codes
                    // from mListTimeCheckin, which stays null until a check-in query has
                    // succeeded.
                    saveAttendanceCheckout(true);
                }
            });
            // The KPI report the tiles open lists the NPPs saved here, as on the TBHV home.
            new ShopListTask().execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int onBackPressed() {
        // The agree listener has an empty body, so unlike the exit button this path does not open
        // the login activity.
        GlobalUtil.showDialogConfirm(parent,
                StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
                StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
                StringUtil.getString(R.string.TEXT_BUTTON_DENY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }, null);

        // 1 is returned to the caller whatever the user picks, since the dialog is only shown and
        // not awaited.
        return 1;
    }

    private void exitApp() {
    }

    /**
     * Delay gui log vi tri len server.
     *
     * @param mili thoi gian delay
     */
    public void delayLogPosition(int mili) {
        // Restarts location tracking on the global activity after mili milliseconds, posted
        // through a handler on the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalBaseActivity.getInstance().reStartLocating();
            }
        }, mili);
    }

    /**
     * Logs the current position, then starts a check-in query for the managed shop and the user's
     * inherit id; check becomes the task's isSave flag, which decides whether a dialog is shown. A
     * throwing profile lookup, e.g. no managed shop, is printed and no task starts.
     */
    public void saveAttendance(boolean check) {
        try {
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();

            long shopId = GlobalInfo.getInstance().getProfile().getUserData()
                    .getShopManaged().shopId;
            long userId = GlobalInfo.getInstance().getProfile().getUserData()
                    .getInheritId();
            // A new task is built on each call because an AsyncTask instance can be executed only
            // once.
            mAuthTask = new TimeCheckinTask(this, shopId, userId, check);
            mAuthTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checkout.
     *
     * @param check check
     */
    public void saveAttendanceCheckout(boolean check) {
        // Same path as saveAttendance but starts the checkout query, so the labels and dialogs
        // come from TimeCheckoutTask.
        try {
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();

            long shopId = GlobalInfo.getInstance().getProfile().getUserData()
                    .getShopManaged().shopId;
            long userId = GlobalInfo.getInstance().getProfile().getUserData()
                    .getInheritId();
            mCheckoutTask = new TimeCheckoutTask(this, shopId, userId, check);
            mCheckoutTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set thoi gian checkin.
     */
    public void setTextCheckin(String time) {

        // Null until initView has found the label; calls before that are ignored.
        if (tvCheckinTime != null) {
            tvCheckinTime.setText(time);
        }

    }

    /**
     * Set thoi gian checkout NPP.
     */
    public void setTextCheckout(String time) {
        // Both tasks write here, so the later of the two to finish decides the label text.
        if (tvCheckoutNPP != null) {
            tvCheckoutNPP.setText(time);
        }

    }

    void goToSaleScreen(int viewWantShow) {
        // getArguments() must be non-null here; the "time" argument and the wanted view key are
        // forwarded to the sale person detail screen through UserController.
        Bundle bundle = new Bundle();
        bundle.putString("time", getArguments().getString("time"));
        bundle.putInt("key_show_view", viewWantShow);
        ActionEvent action = new ActionEvent();
        action.sender = getActivity();
        action.viewData = bundle;
        action.action = ActionEventConstant.GO_TO_SALE_PERSON_DETAIL_VIEW;
        UserController.getInstance().handleSwitchActivity(action);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Saves the NPPs of the user (shop_list_by_asm) as "id;code;name" in the shop preferences.
     */
    private class ShopListTask extends AsyncTask<Void, Void, MessageResult> {
        @Override
        protected MessageResult doInBackground(Void... params) {
            // Runs on the worker thread and passes the user's inherit id as the request's only
            // parameter.
            return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.shop_list_by_asm",
                    String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        }

        @Override
        protected void onPostExecute(MessageResult result) {
            // Nothing is saved when the request failed, no data set came back, or the fragment is
            // detached, because getActivity() is needed to write the preferences.
            if (result == null || result.getData() == null || result.getData().isEmpty() || getActivity() == null) {
                return;
            }
            DataResult data = result.getData().get(0);
            ArrayList<String> list = new ArrayList<String>();
            // Only the first data set is read, one entry per row; e.g. SHOP_ID 12, SHOP_CODE A01,
            // SHOP_NAME Shop A gives "12;A01;Shop A". A data set with no rows saves an empty list.
            for (int i = 0; data.getResultData() != null && i < data.getResultData().size(); i++) {
                list.add(data.getValByColName(i, "SHOP_ID") + ";" + data.getValByColName(i, "SHOP_CODE") + ";"
                        + data.getValByColName(i, "SHOP_NAME"));
            }
            GlobalInfo.setPreferencesListShop(getActivity(), list);
        }
    }

    /**
     * Posts the check-in time query for one shop and staff id to the API and stores the parsed
     * rows in the outer mListTimeCheckin; onPostExecute then fills both labels and, when isSave is
     * set, shows a result dialog.
     */
    public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        private final long staffId;

        private final boolean isSave;

        /**
         * Refers to the fragment, so parent.parent below is the fragment's own parent, used as the
         * dialog host.
         */
        private final MienManagerAfterLoginFragment parent;

        TimeCheckinTask(MienManagerAfterLoginFragment parent, long shopId, long staffId,
                        boolean isSave) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.isSave = isSave;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both the read and the connect timeout use Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The body is built by string concatenation: MESSAGE names the server call and
                // PARAMS holds p1 as the shop id and p2 as the staff id, both quoted as strings,
                // e.g. p1 "5" and p2 "9".
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", "
                        + "\"PARAMS\": [{\"p1\":\"" + shopId + "\","
                        + "\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                // A null response, a status other than 200 or any exception yields false, and
                // mListTimeCheckin then keeps its previous value.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent(); //Get the data in the entity
                    Scanner in = new Scanner(content);
                    // hasNext looks for a token, so whitespace-only trailing lines end the loop;
                    // the lines read are joined without newlines.
                    while (in.hasNext()) {
                        //Read line by line
                        String line = in.nextLine();
                        builder.append(line);
                    }
                    content.close();
                    in.close();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which is reported as false.
                    MessageResult rs = gson.fromJson(builder.toString(), MessageResult.class);
                    if (rs == null) {
                        return false;
                    }
                    // Assigned on the worker thread; onPostExecute reads it only after
                    // doInBackground has returned.
                    mListTimeCheckin = parseFromMessage(rs);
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
                if (success) {
                    String mTimeCheckin = "";
                    String mTimeCheckOutNPP = "";
                    double mDistanceNPP = 0;
                    // The label comes from the first row: "07:30" in slot 0 and "17:00" in slot 1
                    // give "07:30 - 17:00", and slot 6 supplies the NPP checkout time.
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
                        mTimeCheckin += mListTimeCheckin.get(0);
                        mTimeCheckOutNPP = mListTimeCheckin.get(6);
                    }

                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
                        mTimeCheckin += " - " + mListTimeCheckin.get(1);
                        mTimeCheckOutNPP = mListTimeCheckin.get(6);
                    }

                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
                        // Slot 2 holds the shop latitude; with fewer than three slots the value
                        // tested below stays 0.
                        mDistanceNPP = StringUtil.parseDouble(mListTimeCheckin.get(2));
                    }

                    // A latitude of 0, -1 or -9999 clears the check-in label, shows the checkout
                    // label with no time and, with isSave, a fixed close-only message; a latitude
                    // such as 10.8 takes the else branch and shows the times.
                    if (mDistanceNPP == 0 || mDistanceNPP == -1 || mDistanceNPP == -9999) {
                        parent.setTextCheckin("");
                        parent.setTextCheckout("Checkout NPP: ");
                        if (isSave) {
                            GlobalUtil.showDialogConfirm(parent.parent, "NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!",
                                    StringUtil
                                            .getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                        }

                    } else {
                        parent.setTextCheckin(mTimeCheckin);
                        parent.setTextCheckout("Checkout NPP: " + mTimeCheckOutNPP);
                        if (isSave) {
                            // An empty check-in time in slot 0 is reported as a failed check-in;
                            // otherwise the title is today's date as dd/MM/yyyy followed by the
                            // staff code (slot 4) and shop code (slot 5).
                            if (mListTimeCheckin.get(0).equals("")) {
                                GlobalUtil
                                        .showDialogConfirm(parent.parent, "Checkin không thành công",
                                                StringUtil
                                                        .getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                String currentDateandTime = sdf.format(new Date());
                                String mTitle = currentDateandTime + " NVBH "
                                        + mListTimeCheckin.get(4) + " - "
                                        + mListTimeCheckin.get(5)
                                        + " checkin thành công";
                                GlobalUtil
                                        .showDialogConfirm(parent.parent, mTitle,
                                                StringUtil
                                                        .getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed, and any label set before the failure keeps its new text.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Doc thong tin checkin tu ket qua tra ve.
     *
     * @param msg msg
     * @return result
     */
    public ArrayList<String> parseFromMessage(MessageResult msg) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            ArrayList<String> mListMessage = new ArrayList<String>();
            List<DataResult> dataResultList = (List<DataResult>) msg.getData();
            if (dataResultList == null || (dataResultList != null && dataResultList.size() == 0)) {
                return list;
            }

            DataResult dataResult = dataResultList.get(0);
            List<List<Object>> resultData = dataResult.getResultData();
            if (resultData == null || (resultData != null && resultData.size() == 0)) {
                return list;
            }

            for (int i = 0; i < resultData.size(); i++) {
                list.add(dataResult.getValByColName(i, "CHECKIN_TIME"));
                list.add(dataResult.getValByColName(i, "CHECKOUT_TIME"));
                list.add(dataResult.getValByColName(i, "SHOP_LAT"));
                list.add(dataResult.getValByColName(i, "SHOP_LNG"));
                list.add(dataResult.getValByColName(i, "STAFF_CODE"));
                list.add(dataResult.getValByColName(i, "SHOP_CODE"));
                list.add(dataResult.getValByColName(i, "CHECKOUT_TIME_NPP"));
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same request and reading pattern as TimeCheckinTask but with the checkout call; on success
     * it sets the NPP checkout label and reports the outcome in a dialog, which is shown whatever
     * isSave holds.
     */
    public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;

        private final long staffId;

        private final boolean isSave;

        /**
         * Refers to the fragment, so parent.parent is the fragment's own parent, used as the
         * dialog host.
         */
        private final MienManagerAfterLoginFragment parent;

        TimeCheckoutTask(MienManagerAfterLoginFragment parent, long shopId, long staffId,
                         boolean isSave) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.isSave = isSave;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                final BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                final HttpPost httpPost = new HttpPost(url);
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", "
                        + "\"PARAMS\": [{\"p1\":\"" + shopId + "\","
                        + "\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent(); //Get the data in the entity
                    Scanner in = new Scanner(content);
                    while (in.hasNext()) {
                        //Read line by line
                        String line = in.nextLine();
                        builder.append(line);
                    }
                    content.close();
                    in.close();
                    Gson gson = new Gson();
                    MessageResult rs = gson.fromJson(builder.toString(), MessageResult.class);
                    if (rs == null) {
                        return false;
                    }

                    // Each row adds two strings, the checkout time and then the NPP checkout time,
                    // so slot 1 is the first row's NPP time.
                    mListTimeCheckout = parseFromMessageCheckout(rs);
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
                if (success) {
                    // An empty checkout time in slot 0 is reported as a failed checkout, and the
                    // label is left unchanged.
                    if (mListTimeCheckout.get(0).equals("")) {
                        GlobalUtil.showDialogConfirm(parent.parent, "Checkout không thành công",
                                StringUtil
                                        .getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                    } else {
                        parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String currentDateandTime = sdf.format(new Date());
                        // Staff and shop codes come from the last check-in result; before any
                        // successful check-in query the title holds only the date, "NVBH" and the
                        // result text.
                        String mTitle = currentDateandTime + " NVBH "
                                + (mListTimeCheckin != null && mListTimeCheckin.size() > 5
                                ? mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) : "")
                                + " checkout thành công";
                        GlobalUtil
                                .showDialogConfirm(parent.parent, mTitle,
                                        StringUtil
                                                .getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * return time checkout.
     *
     * @param msg message
     * @return time
     */
    public ArrayList<String> parseFromMessageCheckout(MessageResult msg) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            ArrayList<String> mListMessage = new ArrayList<String>();
            List<DataResult> dataResultList = (List<DataResult>) msg.getData();
            if (dataResultList == null || (dataResultList != null && dataResultList.size() == 0)) {
                return list;
            }
            DataResult dataResult = dataResultList.get(0);
            List<List<Object>> resultData = dataResult.getResultData();
            if (resultData == null || (resultData != null && resultData.size() == 0)) {
                return list;
            }
            for (int i = 0; i < resultData.size(); i++) {
                list.add(dataResult.getValByColName(i, "CHECKOUT_TIME"));
                list.add(dataResult.getValByColName(i, "CHECKOUT_TIME_NPP"));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        // Only event type 1, the exit dialog's agree action, is handled: it starts the login
        // activity from parent. Other types are ignored.
        switch (eventType) {
            case 1:
                Intent intent = new Intent(parent, CoreLoginActivity.class);
                this.startActivity(intent);
                break;
        }
    }

    int getRouteFromRouteIndex(int routeIndex) {
        // Indexes up to 5 shift up by two (3 gives 5, and -1 gives 1), 6 maps to 1, and anything
        // above 6 gives 0.
        if (routeIndex <= 5) {
            return routeIndex + 2;
        } else if (routeIndex == 6) {
            return 1;
        } else {
            return 0;
        }
    }
}
