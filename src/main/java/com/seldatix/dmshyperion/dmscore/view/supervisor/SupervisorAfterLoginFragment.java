/*
 * Home screen for a supervisor role. It builds a grid of quick-access buttons that open other
 * screens through controllers, and it runs check-in, check-out and shop-list requests as
 * AsyncTasks. Each task posts a JSON message naming a server procedure to ServerPath.API_URL and
 * parses the Gson MessageResult into a flat string list kept in a fragment field. Back on the UI
 * thread, the task fills the check-in/check-out labels, shows a result dialog, or stores a shop
 * list in preferences. initView starts both shop-list fetches, schedules three location restarts,
 * and runs a silent check-in query after one second, so the labels fill in when the screen opens.
 * Check-out's success text reads staff and shop codes from the check-in list, so it uses whatever
 * an earlier check-in task left there.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor;

import android.app.Activity;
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
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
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
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * ASM.
 */
public class SupervisorAfterLoginFragment extends BaseFragment implements OnEventControlListener, View.OnClickListener {
    /**
     * Latest task of each kind. An AsyncTask can run only once, so every call creates a new
     * instance and overwrites this reference.
     */
    private TimeCheckoutTask mCheckoutTask;
    private TimeCheckinTask mAuthTask;
    private ShopListTask mShopListTask;
    private ShopListSellinTask mShopListSellinTask;

    /**
     * Flat list with seven strings per server row, in this order: 0 CHECKIN_TIME, 1 CHECKOUT_TIME,
     * 2 SHOP_LAT, 3 SHOP_LNG, 4 STAFF_CODE, 5 SHOP_CODE, 6 CHECKOUT_TIME_NPP. It is written in
     * doInBackground and read by index in onPostExecute of both attendance tasks.
     */
    public ArrayList<String> mListTimeCheckin;
    /**
     * Two strings per row: index 0 is CHECKOUT_TIME and index 1 is CHECKOUT_TIME_NPP.
     */
    public ArrayList<String> mListTimeCheckout;
    /**
     * Entries of the form "shopId;code;name", filled by the shop-list tasks and then saved to
     * preferences.
     */
    public ArrayList<String> mListShop;
    public ArrayList<String> mListShopSellin;

    /**
     * Assigned in initView. The setters check them for null, so a task that finishes without a
     * view does not throw.
     */
    public TextView tvCheckinTime, tvCheckoutNPP;
    /**
     * onActivityResult compares the request code against this value and re-runs check-in with
     * dialogs when the result is OK.
     */
    static final int REQUEST_TAKE_PHOTO_ACTIVITY = 105;

    /**
     * Attaches the bundle as the fragment arguments. goToSaleScreen later reads the "time" key
     * from these arguments.
     */
    public static SupervisorAfterLoginFragment getInstance(Bundle bundle) {
        SupervisorAfterLoginFragment f = new SupervisorAfterLoginFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is handed to BaseFragment.onCreateView. The view it returns, not the raw
        // layout, is the one used for every findViewById in initView.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.supervisor_after_login_quick_access, container, false);
        View v = super.onCreateView(inflater, layout, savedInstanceState);
        parent.setTitleName("Trang chủ");
        // isFirst lives on the activity singleton. The mini-chat notice therefore shows once, and
        // clearing the flag stops recreated fragments from showing it again.
        boolean isFirst = ((GlobalBaseActivity) SupervisorActivity
                .getInstance()).isFirst;
        if (isFirst) {
            parent.showDialog(StringUtil
                    .getString(R.string.TEXT_TURN_OFF_MINI_CHAT));
            ((GlobalBaseActivity) SupervisorActivity.getInstance()).isFirst = false;
        }
        // When more than one entry is on the back stack, one entry is popped. For example, three
        // entries become two, so the home screen does not pile on top of earlier screens.
        final FragmentManager fm = getActivity().getFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        }

        // Closes the navigation drawer 50 ms after the view is built. getActivity() returns null
        // once the fragment is detached, hence the null checks before the cast result and the
        // drawer are used.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RoleActivity rl = (RoleActivity) getActivity();
                if (rl != null && null != rl.mDrawerLayout)
                    rl.mDrawerLayout.closeDrawers();
            }
        }, 50);
        initView(v);

        return v;
    }

    /**
     * Khoi tao view
     *
     * @param v
     */
    public void initView(View v) {
        // Every listener and every startup request sits inside one try. An exception at any step,
        // for example a missing view id, skips all the steps after it.
        try {

            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            TextView tvTitleMenu = (TextView) v.findViewById(R.id.tvTitleMenu);
            tvCheckinTime = (TextView) v.findViewById(R.id.tvCheckinTime);
            tvCheckoutNPP = (TextView) v.findViewById(R.id.tvCheckoutNPP);
            // The confirm dialog reports action code 1 for agree and 2 for deny back to this
            // fragment. onEvent reacts only to 1.
            v.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalUtil.showDialogConfirm(SupervisorAfterLoginFragment.this, parent,
                            StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
                            StringUtil.getString(R.string.TEXT_BUTTON_AGREE), 1,
                            StringUtil.getString(R.string.TEXT_BUTTON_DENY), 2, null);
                }
            });
            // Each navigation button passes an action constant and a controller to
            // handleSwitchFragment, with no data bundle.
            v.findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_SUP_KPI_MONTH, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnOrderList).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.SUP_ATTENDANCE, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnListOrder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.GO_TO_LIST_ORDER, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnTargetDay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_KPI_QUICK_SUP, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnRoute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.SUP_CUSTOMER_LIST, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnReportASO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_SUP_CUST_NOT_ORDER, SupervisorController.getInstance());
                }
            });
            v.findViewById(R.id.btnCustomerAccept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.GO_TO_LIST_CUSTOMER_ACCEPT, SupervisorController.getInstance());
                }
            });
            // This button and btnCheckin below both run a check-in with isCallImage true, so
            // either one shows the result dialog.
            v.findViewById(R.id.btnSaveAttendance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendance(true);
                }
            });
            v.findViewById(R.id.btnCheckin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendance(true);
                }
            });
            // Check-out runs its own request and task, separate from check-in.
            v.findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendanceCheckout(true);
                }
            });
            // This report goes through SaleController, unlike the other buttons, which use
            // SupervisorController.
            v.findViewById(R.id.btnReportStore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_REPORT_STORE, SaleController.getInstance());
                }
            });
            // Startup work: fetch both shop lists, restart location three times, then query the
            // attendance times.
            saveListShop();

            // Staggered restarts at 200, 500 and 1000 ms, each posted on the handler of the
            // calling thread.
            delayLogPosition(200);
            delayLogPosition(500);
            delayLogPosition(1000);
            // Runs at 1000 ms with isCallImage false. The task then only fills the labels and
            // shows no dialog, which matters because no user action started it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveAttendance(false);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled. A cancelled or failed result does nothing, and an OK
        // result triggers a check-in that shows its dialog.
        if (requestCode == REQUEST_TAKE_PHOTO_ACTIVITY) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    saveAttendance(true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Shows an exit confirmation whose agree listener has an empty body, so both buttons only
     * close the dialog. The constant 1 is returned to the caller.
     */
    public int onBackPressed() {
        GlobalUtil.showDialogConfirm(parent,
                StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
                StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
                StringUtil.getString(R.string.TEXT_BUTTON_DENY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }, null);
        return 1;
    }

    /**
     * Posts a call to reStartLocating on the activity singleton after the given number of
     * milliseconds.
     */
    public void delayLogPosition(int mili) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                ((GlobalBaseActivity) GlobalBaseActivity.getInstance())
                        .reStartLocating();

            }
        }, mili);

    }


    /**
     * Sends the current position to the server twice, then starts a check-in task for the managed
     * shop id and the inherit id. isCallImage becomes the task's isSave flag, which decides
     * whether dialogs appear. A null anywhere in the profile chain is caught here, and then no
     * task starts.
     */
    public void saveAttendance(boolean isCallImage) {
        try {
            ((GlobalBaseActivity) GlobalBaseActivity.getInstance()).logCurrentPositionToServer();
            ((GlobalBaseActivity) GlobalBaseActivity.getInstance()).logCurrentPositionToServer();


            mAuthTask = new TimeCheckinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isCallImage);
            mAuthTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same sequence as saveAttendance, but it starts a TimeCheckoutTask.
     */
    public void saveAttendanceCheckout(boolean isCallImage) {
        try {
            ((GlobalBaseActivity) GlobalBaseActivity.getInstance()).logCurrentPositionToServer();
            ((GlobalBaseActivity) GlobalBaseActivity.getInstance()).logCurrentPositionToServer();


            mCheckoutTask = new TimeCheckoutTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isCallImage);
            mCheckoutTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onPostExecute on the UI thread. The null check covers a task that finishes
     * before initView has assigned the label.
     */
    public void setTextCheckin(String s) {
        if (tvCheckinTime != null) {
            tvCheckinTime.setText(s);
        }
    }

    public void setTextCheckout(String s) {
        if (tvCheckoutNPP != null) {
            tvCheckoutNPP.setText(s);
        }
    }

    /**
     * Copies "time" from the fragment arguments and adds the view key, then asks UserController to
     * switch to the supervisor person-detail activity. Arguments must have been set, for example
     * through getInstance, because getArguments() is dereferenced here with no try.
     */
    void goToSaleScreen(int viewWantShow) {
        String time = getArguments().getString("time");

        // Create data for view
        Bundle data = new Bundle();
        data.putString("time", time);
        data.putInt("key_show_view", viewWantShow);

        // Create action want to handle
        ActionEvent action = new ActionEvent();
        action.sender = this.getActivity();
        action.viewData = data;
        action.action = ActionEventConstant.GO_TO_SUPERVISOR_PERSON_DETAIL_VIEW;

        UserController.getInstance().handleSwitchActivity(action);
    }

    /**
     * Code 1 comes from the exit confirmation's agree button. Code 2 and every other code are
     * ignored.
     */
    @Override
    public void onEvent(int eventType, View control, Object data) {
        if (eventType == 1) {
            exitApp();
        }
    }

    /**
     * Opens the login screen using the parent activity as the context.
     */
    private void exitApp() {
        startActivity(new Intent(parent, CoreLoginActivity.class));
    }

    /**
     * Reads only the first DataResult and appends seven strings per row in the order that the
     * index reads in TimeCheckinTask rely on. Two rows give 14 entries, and the second row starts
     * at index 7. A null or empty result gives an empty list. An exception is caught, and the rows
     * added so far are returned.
     */
    public ArrayList<String> parseFromMessage(MessageResult ms) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            ArrayList<String> listRouteName = new ArrayList<String>();
            List<DataResult> dataShow = ms.getData();
            if (dataShow != null && (dataShow == null || dataShow.size() != 0)) {
                DataResult dataResultGetData = dataShow.get(0);
                List<List<Object>> dataGet = dataResultGetData.getResultData();
                if (dataGet != null && (dataGet == null || dataGet.size() != 0)) {
                    // Rows are read by column name, so the column order in the server result does
                    // not matter, only the names.
                    for (int i = 0; i < dataGet.size(); i++) {

                        String checkinTime = dataResultGetData.getValByColName(i, "CHECKIN_TIME");
                        String checkoutTime = dataResultGetData.getValByColName(i, "CHECKOUT_TIME");
                        String shopLat = dataResultGetData.getValByColName(i, "SHOP_LAT");
                        String shopLng = dataResultGetData.getValByColName(i, "SHOP_LNG");
                        String staffCode = dataResultGetData.getValByColName(i, "STAFF_CODE");
                        String shopCode = dataResultGetData.getValByColName(i, "SHOP_CODE");
                        String checkoutTimeNPP = dataResultGetData.getValByColName(i, "CHECKOUT_TIME_NPP");

                        // The order of these adds fixes the indexes 0 to 6 that onPostExecute
                        // reads, so reordering them changes what each label and message shows.
                        list.add(checkinTime);
                        list.add(checkoutTime);
                        list.add(shopLat);
                        list.add(shopLng);
                        list.add(staffCode);
                        list.add(shopCode);
                        list.add(checkoutTimeNPP);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Same walk as parseFromMessage, but each row adds only two values: checkout time at even
     * indexes and the NPP checkout time at odd ones.
     */
    public ArrayList<String> parseFromMessageCheckout(MessageResult ms) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            ArrayList<String> listRouteName = new ArrayList<String>();
            List<DataResult> dataShow = ms.getData();
            if (dataShow != null && (dataShow == null || dataShow.size() != 0)) {
                DataResult dataResultGetData = dataShow.get(0);
                List<List<Object>> dataGet = dataResultGetData.getResultData();
                if (dataGet != null && (dataGet == null || dataGet.size() != 0)) {
                    for (int i = 0; i < dataGet.size(); i++) {

                        String checkoutTime = dataResultGetData.getValByColName(i, "CHECKOUT_TIME");
                        String checkoutTimeNPP = dataResultGetData.getValByColName(i, "CHECKOUT_TIME_NPP");

                        list.add(checkoutTime);
                        list.add(checkoutTimeNPP);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Starts both shop-list tasks back to back with the same ids. Each task writes its own field
     * and its own preference key, so the two results do not overwrite each other.
     */
    public void saveListShop() {
        try {
            mShopListTask = new ShopListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListTask.execute((Void) null);
            mShopListSellinTask = new ShopListSellinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListSellinTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns every row of the first DataResult into "id;code;name". For example, SHOP_ID 12,
     * SHOP_CODE "AB" and SHOP_NAME "X" give "12;AB;X", while an empty code gives "12;TC;X". If
     * SHOP_CODE is null, equals throws inside the try, and the shops already added are returned.
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult ms) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            ArrayList<String> listRouteName = new ArrayList<String>();
            List<DataResult> dataShow = ms.getData();
            if (dataShow != null && (dataShow == null || dataShow.size() != 0)) {
                DataResult dataResultGetData = dataShow.get(0);
                List<List<Object>> dataGet = dataResultGetData.getResultData();
                if (dataGet != null && (dataGet == null || dataGet.size() != 0)) {
                    for (int i = 0; i < dataGet.size(); i++) {

                        String shop_id = dataResultGetData.getValByColName(i, "SHOP_ID");
                        String shop_code = dataResultGetData.getValByColName(i, "SHOP_CODE");
                        String shop_name = dataResultGetData.getValByColName(i, "SHOP_NAME");
                        // Shops without a code are stored with the "TC" marker
                        if (shop_code.equals("")) {
                            list.add(shop_id + ";TC;" + shop_name);
                        } else {
                            list.add(shop_id + ";" + shop_code + ";" + shop_name);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Background check-in query. The private field parent is this fragment, so parent.parent is
     * the fragment's own parent activity, which the dialogs use.
     */
    public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {

        private final SupervisorAfterLoginFragment parent;
        private final long shopId;
        private final long staffId;
        private final boolean isSave;

        /**
         * isSave carries the caller's isCallImage flag and decides in onPostExecute whether any
         * dialog is shown.
         */
        TimeCheckinTask(SupervisorAfterLoginFragment fragment, long shop, long staff, boolean issave) {
            shopId = shop;
            staffId = staff;
            isSave = issave;
            parent = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The socket and connect timeouts are both Constants.TIMEOUT_TIME. A timeout throws,
            // is caught, and the task reports false.
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost post = new HttpPost(url);
                // Builds the JSON body by string concatenation. Both ids are longs, written as
                // quoted strings p1 (shop) and p2 (staff), for the procedure
                // staff_checkin_checkout_time.
                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(msg.getBytes(HTTP.UTF_8));
                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    // Only HTTP 200 is parsed. Any other status, or a null response, falls through
                    // to return false.
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        // nextLine strips the line breaks, so a multi-line body is joined into one
                        // string. Gson accepts that for JSON.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close();
                        sc.close();
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which is reported as failure.
                        MessageResult ms = gson.fromJson(builder.toString(), MessageResult.class);
                        if (ms != null) {
                            // This field is written on the worker thread. AsyncTask makes it
                            // visible to onPostExecute, which runs afterwards on the UI thread.
                            mListTimeCheckin = parseFromMessage(ms);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                // On failure nothing changes: the labels keep their previous text and no dialog
                // appears.
                if (success) {

                    // With an empty list the times stay "" and shopLat stays 0.0, so the branch
                    // below treats the shop as having no position. Note that the checkout label is
                    // taken from index 6 (CHECKOUT_TIME_NPP), not from index 1.
                    double shopLat = 0.0;
                    String checkinTime = "", checkoutTime = "";
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
                        checkinTime += mListTimeCheckin.get(0);
                        checkoutTime = mListTimeCheckin.get(6);
                    }
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
                        checkoutTime = mListTimeCheckin.get(6);
                    }
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
                        // Example: a row "08:01","","10.7","106.6","S1","SH1","" gives shopLat
                        // 10.7, checkin "08:01" and checkout "", so the else branch runs.
                        shopLat = StringUtil.parseDouble(mListTimeCheckin.get(2));
                    }
                    // 0, -1 and -9999 mean the distributor has no known position
                    if (shopLat == 0.0 || shopLat == -1.0 || shopLat == -9999.0) {
                        // Both labels are cleared before the decision. The notice appears only for
                        // a user-started check-in (isSave).
                        parent.setTextCheckin("");
                        parent.setTextCheckout("");
                        if (isSave)
                            GlobalUtil.showDialogConfirm(parent.parent, "NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                    } else {
                        // For every non-empty list, index 0 was already read into checkinTime
                        // above. An empty value there means the server recorded no check-in, so
                        // the failure dialog is shown instead of a success one.
                        parent.setTextCheckin(checkinTime);
                        parent.setTextCheckout("" + checkoutTime);
                        if (isSave) {
                            if (mListTimeCheckin.get(0).equals("")) {
                                GlobalUtil.showDialogConfirm(parent.parent, "Checkin không thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            } else {
                                // The date comes from the device clock in dd/MM/yyyy form. The
                                // message then adds the staff code (index 4) and the shop code
                                // (index 5).
                                String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                                GlobalUtil.showDialogConfirm(parent.parent, date + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkin thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            }
                        }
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
     * Background check-out request. It uses the same transport as TimeCheckinTask but calls a
     * different procedure and fills mListTimeCheckout.
     */
    public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {

        private final SupervisorAfterLoginFragment parent;
        private final long shopId;
        private final long staffId;
        private final boolean isSave;

        TimeCheckoutTask(SupervisorAfterLoginFragment fragment, long shop, long staff, boolean issave) {
            shopId = shop;
            staffId = staff;
            isSave = issave;
            parent = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost post = new HttpPost(url);
                // Same body shape as check-in: the shop id goes in p1 and the staff id in p2.
                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(msg.getBytes(HTTP.UTF_8));
                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close();
                        sc.close();
                        Gson gson = new Gson();
                        MessageResult ms = gson.fromJson(builder.toString(), MessageResult.class);
                        if (ms != null) {
                            mListTimeCheckout = parseFromMessageCheckout(ms);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                if (success) {

                    // An empty list makes get(0) throw, which the catch below absorbs, so no
                    // dialog appears. An empty checkout time reports failure.
                    if (mListTimeCheckout.get(0).equals("")) {
                        GlobalUtil.showDialogConfirm(parent.parent, "Checkout không thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                    } else {
                        // The label shows CHECKOUT_TIME_NPP from index 1. It is set before the
                        // success dialog is built.
                        parent.setTextCheckout("" + mListTimeCheckout.get(1));
                        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

                        // The staff and shop codes come from mListTimeCheckin. If no check-in
                        // result is held, this line throws and is caught: the label is already
                        // updated, but no dialog is shown.
                        GlobalUtil.showDialogConfirm(parent.parent, date + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkout thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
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
     * Fetches the list of shops for the staff id and saves it as the plain shop list in
     * preferences.
     */
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

        private final SupervisorAfterLoginFragment parent;
        private final long shopId;
        private final long staffId;

        ShopListTask(SupervisorAfterLoginFragment fragment, long shop, long staff) {
            shopId = shop;
            staffId = staff;
            parent = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost post = new HttpPost(url);
                // Only the staff id is sent, as p1.
                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(msg.getBytes(HTTP.UTF_8));
                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close();
                        sc.close();
                        Gson gson = new Gson();
                        MessageResult ms = gson.fromJson(builder.toString(), MessageResult.class);
                        if (ms != null) {
                            mListShop = parseShopListFromMessage(ms);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                if (success) {
                    // Stored through GlobalInfo with the activity as the context. On failure, the
                    // previously saved list stays in place.
                    GlobalInfo.setPreferencesListShop(parent.parent, mListShop);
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
     * Same as ShopListTask, but it calls the sellin procedure and saves to a separate preference
     * key.
     */
    public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {

        private final SupervisorAfterLoginFragment parent;
        private final long shopId;
        private final long staffId;

        ShopListSellinTask(SupervisorAfterLoginFragment fragment, long shop, long staff) {
            shopId = shop;
            staffId = staff;
            parent = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost post = new HttpPost(url);
                // The request differs from ShopListTask only in the procedure name. Parsing uses
                // the same shop-list format.
                String msg = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\"" + staffId + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(msg.getBytes(HTTP.UTF_8));
                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close();
                        sc.close();
                        Gson gson = new Gson();
                        MessageResult ms = gson.fromJson(builder.toString(), MessageResult.class);
                        if (ms != null) {
                            mListShopSellin = parseShopListFromMessage(ms);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                if (success) {
                    // Saves under the sellin key, so it never overwrites the plain shop list.
                    GlobalInfo.setPreferencesListShopSellin(parent.parent, mListShopSellin);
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
     * Every button has its own anonymous listener, so this fragment-level handler receives no
     * button clicks from initView.
     */
    @Override
    public void onClick(View v) {

    }
}
