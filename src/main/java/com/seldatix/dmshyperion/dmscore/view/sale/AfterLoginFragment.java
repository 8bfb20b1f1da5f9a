/*
 * Home screen for the sales-staff role: it inflates the quick-access layout, sends each menu
 * button to a fragment switch through SaleController, and starts background loads as soon as the
 * view is built. Five AsyncTask inner classes share one pattern: POST a JSON message naming a
 * server procedure to ServerPath.API_URL, read the body, turn it into a MessageResult with Gson,
 * and flatten the rows into a string list held in a fragment field. Each onPostExecute then reads
 * that field on the UI thread to update labels, show dialogs or save shop lists to preferences.
 * mListTimeCheckin is written by both check-in tasks and read by the checkout task, so the
 * checkout dialog relies on an earlier check-in load.
 */
package com.seldatix.dmshyperion.dmscore.view.sale;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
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
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Implements OnEventControlListener so the exit confirmation raised from the exit button can be
 * answered in onEvent. The OnClickListener method is empty because every button gets its own
 * anonymous listener in initView.
 */
public class AfterLoginFragment extends BaseFragment implements
        OnEventControlListener, OnClickListener {
    private static final String TAG = "AFTER_LOGIN_FRAGMENT";

    private SalesPersonActivity personActivity;
    private String timeData = "";
    /**
     * Holds the most recent check-in task. Each saveAttendance call replaces it with a new task
     * and does not cancel one that is still running.
     */
    private TimeCheckinTask mAuthTask = null;
    private ShopListTask mShopListTask = null;
    private ShopListSellinTask mShopListSellinTask = null;
    private TimeCheckoutTask mCheckoutTask = null;
    /**
     * Started once from initView with isSave false, so it only fills the labels and never shows a
     * dialog.
     */
    private ViewTimeCheckinTask viewTimeCheckinTask = null;

    /**
     * Filled on a background thread by ShopListTask with "id;code;name" entries, then saved to
     * preferences in that task's onPostExecute.
     */
    public ArrayList<String> mListShop;
    /**
     * Same "id;code;name" format as mListShop, filled by ShopListSellinTask and saved to its own
     * preference entry.
     */
    public ArrayList<String> mListShopSellin;
    /**
     * Flat list with seven entries per server row, in the order check-in time, checkout time, shop
     * latitude, shop longitude, staff code, shop code, NPP checkout time. For the first row those
     * sit at indexes 0 to 6, and the tasks read only that row.
     */
    public ArrayList<String> mListTimeCheckin;
    /**
     * Flat list with two entries per row: checkout time at index 0 and NPP checkout time at index
     * 1 for the first row.
     */
    public ArrayList<String> mListTimeCheckout;

    /**
     * Null until initView binds it. setTextCheckin skips the update while it is null.
     */
    public TextView tvCheckinTime;
    public TextView tvCheckoutNPP;

    /**
     * Factory that stores the bundle as the fragment's arguments. goToSaleScreen later reads the
     * "time" string from those arguments.
     */
    public static AfterLoginFragment getInstance(Bundle bundle) {
        AfterLoginFragment f = new AfterLoginFragment();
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
        // Each log call in this class builds a throwaway GlobalBaseActivity only to reach
        // logMobile.
        new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG,
                "Đã vào màn hình trang chủ role NVBH");

        // Inflated with attachToRoot false and handed to the base class as the container. The view
        // the base class returns, v, is what this fragment shows and what initView searches for
        // its widgets.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.after_login_quick_access, container, false);
        // root view
        View v = super.onCreateView(inflater, root, savedInstanceState);
        try {
            // update title name
            parent.setTitleName("Trang chủ");

            // The mini-chat dialog appears only while the shared activity's isFirst flag is set.
            // Clearing it here stops the dialog from appearing again when this home fragment is
            // created a second time.
            if (((GlobalBaseActivity) SalesPersonActivity.getInstance()).isFirst) {
                parent.showDialog(StringUtil.getString(R.string.TEXT_TURN_OFF_MINI_CHAT));
                ((GlobalBaseActivity) SalesPersonActivity.getInstance()).isFirst = false;
            }

            // main menu:
            FragmentManager fm = getActivity().getFragmentManager();
            new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Fragment Manager");
            // With more than one back-stack entry, one is popped (for example three become two).
            // With zero or one entry nothing changes.
            if (fm.getBackStackEntryCount() > 1) {
                new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Fragment Manager Pop Stack");
                fm.popBackStack();
            }
            Handler handler = new Handler();
            // Runs 50 ms later on the main looper. By then the fragment may be detached, which is
            // why the activity is read again inside and checked for null.
            handler.postDelayed(new Runnable() {
                public void run() {
                    new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Vẽ menu");
                    try {
                        // The cast throws if the host is not a RoleActivity. The catch below
                        // prints the error and logging continues.
                        RoleActivity activity = ((RoleActivity) getActivity());
                        if (activity != null && activity.mDrawerLayout != null) {
                            activity.mDrawerLayout.closeDrawers();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Vẽ menu tiếp tục ()");
                }
            }, 50);

            new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Vào trang chủ thành công");
            // Called last, after the title, dialog and back-stack work. initView has its own try
            // block, so a failure in it does not reach the catch below. Any exception in the
            // earlier steps skips initView, but v is still returned.
            initView(v);
        } catch (Exception e) {
            new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Trang chu Exception: " + e);
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Binds the two time labels, attaches every button listener, and then starts three background
     * requests: the two shop-list loads and a display-only check-in time load. An exception
     * anywhere is logged and leaves the remaining listeners or tasks unset.
     */
    public void initView(final View v) {
        try {
            new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Init view thành công");
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            TextView tvTitleMenu = (TextView) v.findViewById(R.id.tvTitleMenu);
            tvCheckinTime = (TextView) v.findViewById(R.id.tvCheckinTime);
            tvCheckoutNPP = (TextView) v.findViewById(R.id.tvCheckoutNPP);

            // The confirm dialog gives the agree button action code 1 and the deny button code 2.
            // onEvent opens the login screen for code 1 and ignores every other code.
            v.findViewById(R.id.btnExit).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.showDialogConfirm(AfterLoginFragment.this, parent,
                            StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
                            StringUtil.getString(R.string.TEXT_BUTTON_AGREE), 1,
                            StringUtil.getString(R.string.TEXT_BUTTON_DENY), 2, null);
                }
            });

            // Each navigation button passes no data and a different ActionEventConstant to
            // handleSwitchFragment, always through the SaleController singleton.
            v.findViewById(R.id.btnOrder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_CUSTOMER_LIST, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnOrderList).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_ORDER, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnTargetDay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_TARGET, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnReportDay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_KPI_QUICK_SALE, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnRoute).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_ROUTE, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnReportASO).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_STAFF_CUST_NOT_ORDER, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnReportMonth).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.RPT_STAFF_DISPLAY, SaleController.getInstance());
                }
            });

            // The attendance button and the check-in button below do the same thing: both run a
            // check-in with isSave true, so the result dialog is shown.
            v.findViewById(R.id.btnSaveAttendance).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendance(true);
                }
            });

            v.findViewById(R.id.btnReportStore).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwitchFragment(null, ActionEventConstant.STAFF_REPORT_STORE, SaleController.getInstance());
                }
            });

            v.findViewById(R.id.btnCheckin).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendance(true);
                }
            });

            // Runs the checkout request with isSave true. TimeCheckoutTask keeps that flag, but
            // its onPostExecute shows a dialog on any successful response.
            v.findViewById(R.id.btnCheckout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAttendanceCheckout(true);
                }
            });

            /** Lưu danh sách shop */
            saveListShop();

            /** viewTimeCheckin */
            viewTimeCheckinTask = new ViewTimeCheckinTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
                    false);
            // Under AsyncTask's default serial executor, this request runs after the two shop-list
            // requests started by saveListShop, because they were queued first.
            viewTimeCheckinTask.execute((Void) null);
        } catch (Exception e) {
            new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Init View Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Always returns 1, whatever the user picks. The agree listener is empty, so confirming this
     * dialog neither closes the screen nor logs out.
     */
    public int onBackPressed() {
        GlobalUtil.showDialogConfirm(parent, StringUtil
                        .getString(R.string.TEXT_CONFIRM_EXIT),
                StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
                StringUtil.getString(R.string.TEXT_BUTTON_DENY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
        return 1;
    }

    /**
     * The Handler is created without a Looper, so it binds to the calling thread's looper. This
     * method must therefore be called from a thread that has one, such as the UI thread.
     * reStartLocating runs after mili milliseconds.
     */
    public void delayLogPosition(int mili) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                GlobalBaseActivity.getInstance().reStartLocating();
            }
        }, mili);
    }

    /**
     * Tiến hành lưu thông tin chấm cong
     */
    public void saveAttendance(boolean isSave) {
        try {
            // The current position is sent to the server twice before the check-in request starts.
            // If either call or the profile lookup throws, the catch prints the error and no task
            // is started.
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();

            // Shop id comes from the profile's managed shop, and the inherit id is sent as the
            // staff id (p2 in the request).
            mAuthTask = new TimeCheckinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
            mAuthTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tiến hành lưu thông tin chấm cong
     */
    public void saveAttendanceCheckout(boolean isSave) {
        try {
            // Same position logging as the check-in path. A throw here also prevents the checkout
            // task from starting.
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();
            GlobalBaseActivity.getInstance().logCurrentPositionToServer();

            // Uses the same shop and inherit ids as check-in, but sends them to a different server
            // procedure and parses the reply in two-column form.
            mCheckoutTask = new TimeCheckoutTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
            mCheckoutTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call from any task callback before binding, because a null label is skipped. It must
     * run on the UI thread, which onPostExecute guarantees.
     */
    public void setTextCheckin(String strCheckin) {
        if (tvCheckinTime != null)
            tvCheckinTime.setText(strCheckin);
    }

    public void setTextCheckout(String strCheckout) {
        if (tvCheckoutNPP != null)
            tvCheckoutNPP.setText(strCheckout);
    }

    /**
     * Copies the "time" argument and the requested view key into a new bundle and asks
     * UserController to switch activity. It needs the fragment to have been given arguments: with
     * none, getArguments returns null and this throws.
     */
    void goToSaleScreen(int viewWantShow) {
        String str = this.getArguments().getString("time");
        Bundle b = new Bundle();
        b.putString("time", str);
        b.putInt("key_show_view", viewWantShow);
        ActionEvent e = new ActionEvent();
        e.sender = getActivity();
        e.viewData = b;
        e.action = ActionEventConstant.GO_TO_SALE_PERSON_DETAIL_VIEW;
        UserController.getInstance().handleSwitchActivity(e);
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        // Only action code 1, the agree button of the exit dialog, does anything. All other codes
        // fall through with no effect.
        switch (eventType) {
            case 1: {
                exitApp();
                break;
            }
            default:
                break;
        }
    }

    private void exitApp() {
        // Starts the login activity with a plain intent and no flags.
        Intent i = new Intent(parent, CoreLoginActivity.class);
        startActivity(i);
    }

    /**
     * Reads only the first DataResult of the message. For every row it appends seven column values
     * in fixed order, so row r occupies indexes 7r to 7r+6. Example: two rows give 14 entries, and
     * the second row's check-in time is at index 7. A null or empty message returns an empty list.
     * An exception returns whatever rows were added before it.
     */
    public ArrayList<String> parseFromMessage(MessageResult msg) {
        ArrayList<String> listTime = new ArrayList<>();

        try {
            ArrayList<String> data = new ArrayList<>();
            List<DataResult> result = msg.getData();
            if (result == null || (result != null && result.size() == 0)) {
                return listTime;
            }

            DataResult dataResult = result.get(0);
            // Despite its name, this holds the result rows. Its size is the row count that drives
            // the loop, while the values are read by column name through dataResult.
            List<List<Object>> errorData = dataResult.getResultData();

            if (errorData == null || (errorData != null && errorData.size() == 0)) {
                return listTime;
            }

            for (int index = 0; index < errorData.size(); index++) {
                String strCheckin = dataResult.getValByColName(index, "CHECKIN_TIME");
                String strCheckout = dataResult.getValByColName(index, "CHECKOUT_TIME");
                String strShopLat = dataResult.getValByColName(index, "SHOP_LAT");
                String strShopLng = dataResult.getValByColName(index, "SHOP_LNG");
                String strStaffCode = dataResult.getValByColName(index, "STAFF_CODE");
                String strShopCode = dataResult.getValByColName(index, "SHOP_CODE");
                String strCheckoutNPP = dataResult.getValByColName(index, "CHECKOUT_TIME_NPP");

                // The order of these adds fixes the indexes the tasks read: 0 check-in, 2
                // latitude, 4 staff code, 5 shop code, 6 NPP checkout. Reordering them breaks
                // every caller.
                listTime.add(strCheckin);
                listTime.add(strCheckout);
                listTime.add(strShopLat);
                listTime.add(strShopLng);
                listTime.add(strStaffCode);
                listTime.add(strShopCode);
                listTime.add(strCheckoutNPP);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return listTime;
    }

    /**
     * Same first-DataResult walk as parseFromMessage, but with two values per row: checkout time,
     * then NPP checkout time. TimeCheckoutTask reads index 0 to detect failure and index 1 for the
     * label.
     */
    public ArrayList<String> parseFromMessageCheckout(MessageResult msg) {
        ArrayList<String> listTime = new ArrayList<>();

        try {
            ArrayList<String> data = new ArrayList<>();
            List<DataResult> result = msg.getData();
            if (result == null || (result != null && result.size() == 0)) {
                return listTime;
            }

            DataResult dataResult = result.get(0);
            List<List<Object>> errorData = dataResult.getResultData();

            if (errorData == null || (errorData != null && errorData.size() == 0)) {
                return listTime;
            }

            for (int index = 0; index < errorData.size(); index++) {
                String strCheckout = dataResult.getValByColName(index, "CHECKOUT_TIME");
                String strCheckoutNPP = dataResult.getValByColName(index, "CHECKOUT_TIME_NPP");

                listTime.add(strCheckout);
                listTime.add(strCheckoutNPP);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return listTime;
    }

    /**
     * Lưu danh sách shop
     */
    public void saveListShop() {
        // Starts both shop-list loads. Each sends only the inherit id to the server; the shop id
        // is passed to the tasks but does not appear in their queries.
        try {
            mShopListTask = new ShopListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListTask.execute((Void) null);

            mShopListSellinTask = new ShopListSellinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListSellinTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one "id;code;name" string per row. When the shop code is empty, TC takes its place.
     * Example: id 12, empty code, name A gives "12;TC;A"; code X1 gives "12;X1;A". A null code
     * makes equals throw, and the rows collected so far are returned.
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult msg) {
        ArrayList<String> listTime = new ArrayList<>();

        try {
            ArrayList<String> data = new ArrayList<>();
            List<DataResult> result = msg.getData();
            if (result == null || (result != null && result.size() == 0)) {
                return listTime;
            }

            DataResult dataResult = result.get(0);
            List<List<Object>> errorData = dataResult.getResultData();

            if (errorData == null || (errorData != null && errorData.size() == 0)) {
                return listTime;
            }

            for (int index = 0; index < errorData.size(); index++) {
                String strShopId = dataResult.getValByColName(index, "SHOP_ID");
                String strShopCode = dataResult.getValByColName(index, "SHOP_CODE");
                String strShopName = dataResult.getValByColName(index, "SHOP_NAME");
                if (strShopCode.equals(""))
                    listTime.add(strShopId + ";TC;" + strShopName);
                else
                    listTime.add(strShopId + ";" + strShopCode + ";" + strShopName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return listTime;
    }

    /**
     * Maps 0–5 to 2–7 (3 gives 5), 6 to 1, and anything above 6 to 0. Negative values also take
     * the first branch, so -1 gives 1.
     */
    int getRouteFromRouteIndex(int idx) {
        if (idx <= 5)
            return idx + 2;
        else if (idx == 6)
            return 1;
        return 0;
    }

    /**
     * Empty because all buttons use their own listeners set in initView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Asynchronous task that loads the staff's check-in and check-out times
     * for display.
     */
    public class ViewTimeCheckinTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This field hides the fragment's inherited parent inside the task. So parent means the
         * fragment, and parent.parent reaches the fragment's own parent field used as the dialog
         * and preferences context.
         */
        private final AfterLoginFragment parent;
        private final long shopId;
        private final long staffId;
        private final boolean isSave;

        ViewTimeCheckinTask(AfterLoginFragment afterLoginFragment, long shopId, long staffId, boolean isSave) {
            super();
            this.shopId = shopId;
            this.staffId = staffId;
            this.isSave = isSave;
            this.parent = afterLoginFragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Every task posts to the same API URL. The MESSAGE value names the server
                // procedure, and PARAMS carries its arguments as strings.
                String fullPath = ServerPath.API_URL;

                String query;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting
                // for data.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httpPost = new HttpPost(fullPath);

                // The ids are joined into the JSON text as quoted strings. Example: shop 10 and
                // staff 25 give PARAMS [{"p1":"10","p2":"25"}].
                query = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_get_checkinout_time\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId + "\"}]}";

                ByteArrayEntity reqEntity = new ByteArrayEntity(query.getBytes("UTF-8"));
                httpPost.setEntity(reqEntity);

                // Blocks this background thread until a response arrives or one of the two
                // TIMEOUT_TIME limits ends the call with an exception, which the catch turns into
                // false.
                HttpResponse httpRes = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();

                int code;
                if (httpRes != null) {
                    StatusLine statusLine = httpRes.getStatusLine();
                    code = statusLine.getStatusCode();
                    // Only an HTTP 200 body is parsed. Any other status falls through to return
                    // false, so onPostExecute changes nothing.
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = httpRes.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        // Lines are joined without separators. A JSON body still parses, because
                        // newlines between tokens are only whitespace.
                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        Gson gson = new Gson();
                        // Gson returns null for an empty body, and that case counts as failure.
                        MessageResult bmsg = gson.fromJson(strResponse.toString(), MessageResult.class);
                        if (bmsg == null) {
                            return false;
                        } else {
                            // Written on the background thread and read in onPostExecute on the UI
                            // thread, which AsyncTask runs after this method returns.
                            mListTimeCheckin = parseFromMessage(bmsg);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Labels change only after a successful parse. With a full first row, both size
                // checks lead to the NPP checkout time at index 6. A list with fewer than seven
                // entries makes get(6) throw, and the catch leaves the labels unchanged.
                if (success) {
                    String strTime = "";
                    String strCheckout = "";
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
                        strTime += mListTimeCheckin.get(0);
                        strCheckout = mListTimeCheckin.get(6);
                    }
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
                        strCheckout = mListTimeCheckin.get(6);
                    }
                    // The latitude defaults to 0 when there is no third entry, and 0 lands in the
                    // missing-location branch below.
                    double shopLat = 0;
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
                        shopLat = StringUtil.parseDouble(mListTimeCheckin
                                .get(2));
                    }

                    // A latitude of 0, -1 or -9999 counts as no shop location, and both labels are
                    // cleared. Example: 10.77 shows the times, while -1 blanks them.
                    if (!(shopLat == 0) && !(shopLat == -1) && !(shopLat == -9999)) {
                        parent.setTextCheckin(strTime);
                        parent.setTextCheckout(strCheckout + "");
                    } else {
                        parent.setTextCheckin("");
                        parent.setTextCheckout("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Cancellation needs no cleanup, because neither the labels nor the lists are touched
         * until onPostExecute.
         */
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Asynchronous task that records the staff's check-in and shows the
     * result.
     */
    public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {

        private final AfterLoginFragment parent;
        private final long shopId;
        private final long staffId;
        private final boolean isSave;

        TimeCheckinTask(AfterLoginFragment afterLoginFragment, long shopId, long staffId, boolean isSave) {
            super();
            this.shopId = shopId;
            this.staffId = staffId;
            this.isSave = isSave;
            this.parent = afterLoginFragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String fullPath = ServerPath.API_URL;

                String query;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting
                // for data.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httpPost = new HttpPost(fullPath);

                // Same request shape as the view task, but it calls the check-in procedure. The
                // reply goes through the same seven-column parser, so the label logic below
                // matches ViewTimeCheckinTask.
                query = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId + "\"}]}";

                ByteArrayEntity reqEntity = new ByteArrayEntity(query.getBytes("UTF-8"));
                httpPost.setEntity(reqEntity);

                HttpResponse httpRes = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();

                int code;
                if (httpRes != null) {
                    StatusLine statusLine = httpRes.getStatusLine();
                    code = statusLine.getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = httpRes.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult bmsg = gson.fromJson(strResponse.toString(), MessageResult.class);
                        if (bmsg == null) {
                            return false;
                        } else {
                            // Overwrites the shared check-in list. TimeCheckoutTask later takes
                            // the staff and shop codes for its dialog from this list.
                            mListTimeCheckin = parseFromMessage(bmsg);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    String strTime = "";
                    String strCheckout = "";
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
                        strTime += mListTimeCheckin.get(0);
                        strCheckout = mListTimeCheckin.get(6);
                    }
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
                        strCheckout = mListTimeCheckin.get(6);
                    }
                    double shopLat = 0;
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
                        shopLat = StringUtil.parseDouble(mListTimeCheckin
                                .get(2));
                    }

                    if (!(shopLat == 0) && !(shopLat == -1) && !(shopLat == -9999)) {
                        parent.setTextCheckin(strTime);
                        parent.setTextCheckout(strCheckout + "");
                        // Only user-triggered check-ins (isSave true) show a dialog. The
                        // display-only load from initView uses the other task and stays silent.
                        if (this.isSave) {
                            // An empty check-in time in the first row is treated as a failed
                            // check-in, and the failure dialog is shown.
                            if (mListTimeCheckin.get(0).equals("")) {
                                GlobalUtil.showDialogConfirm(parent.parent, "Checkin không thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            } else {
                                // The success message starts with the device's current date as
                                // day/month/four-digit year, followed by the staff code (index 4)
                                // and shop code (index 5) from the first row.
                                String currentDateTime = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                                GlobalUtil.showDialogConfirm(parent.parent, currentDateTime + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5)
                                        + " checkin thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                            }
                        }
                    } else {
                        parent.setTextCheckin("");
                        parent.setTextCheckout("");
                        // Even with a successful response, a missing shop location clears the
                        // labels. When the user pressed the button, it also shows the
                        // missing-location dialog instead of a success message.
                        if (this.isSave) {
                            GlobalUtil.showDialogConfirm(parent.parent, "NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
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
     * Asynchronous task that loads the shop list and stores it in the
     * preferences.
     */
    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

        private final AfterLoginFragment parent;
        private final long shopId;
        private final long staffId;

        ShopListTask(AfterLoginFragment afterLoginFragment, long shopId, long staffId) {
            super();
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = afterLoginFragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String fullPath = ServerPath.API_URL;

                String query;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting
                // for data.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httpPost = new HttpPost(fullPath);

                // This query has a single parameter, the staff id. The stored shopId is not sent.
                query = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
                        + staffId
                        + "\"}]}";

                ByteArrayEntity reqEntity = new ByteArrayEntity(query.getBytes("UTF-8"));
                httpPost.setEntity(reqEntity);

                HttpResponse httpRes = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();

                int code;
                if (httpRes != null) {
                    StatusLine statusLine = httpRes.getStatusLine();
                    code = statusLine.getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = httpRes.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult bmsg = gson.fromJson(strResponse.toString(), MessageResult.class);
                        if (bmsg == null) {
                            return false;
                        } else {
                            // Stored on the fragment so onPostExecute can pass it to preferences
                            // on the UI thread.
                            mListShop = parseShopListFromMessage(bmsg);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Saved only after a successful parse, so a failed request leaves the
                    // previously saved shop list in place.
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
     * Asynchronous task that loads the sell-in shop list and stores it in the
     * preferences.
     */
    public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {

        private final AfterLoginFragment parent;
        private final long shopId;
        private final long staffId;

        ShopListSellinTask(AfterLoginFragment afterLoginFragment, long shopId, long staffId) {
            super();
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = afterLoginFragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String fullPath = ServerPath.API_URL;

                String query;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting
                // for data.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httpPost = new HttpPost(fullPath);

                // Same single-parameter request as ShopListTask, but it calls the sell-in
                // procedure. The reply is parsed with the same "id;code;name" builder.
                query = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\""
                        + staffId
                        + "\"}]}";

                ByteArrayEntity reqEntity = new ByteArrayEntity(query.getBytes("UTF-8"));
                httpPost.setEntity(reqEntity);

                HttpResponse httpRes = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();

                int code;
                if (httpRes != null) {
                    StatusLine statusLine = httpRes.getStatusLine();
                    code = statusLine.getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = httpRes.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult bmsg = gson.fromJson(strResponse.toString(), MessageResult.class);
                        if (bmsg == null) {
                            return false;
                        } else {
                            mListShopSellin = parseShopListFromMessage(bmsg);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Kept in a separate preference entry from the plain shop list, and likewise
                    // untouched when the request fails.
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
     * Asynchronous task that records the staff's check-out and shows the
     * result.
     */
    public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {

        private final AfterLoginFragment parent;

        private final long shopId;
        private final long staffId;
        private final boolean isSave;

        TimeCheckoutTask(AfterLoginFragment afterLoginFragment, long shopId, long staffId, boolean isSave) {
            super();
            this.shopId = shopId;
            this.staffId = staffId;
            this.isSave = isSave;
            this.parent = afterLoginFragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String fullPath = ServerPath.API_URL;

                String query;

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting
                // for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(fullPath);

                // The checkout procedure belongs to a different server package from the other four
                // requests. Its reply is parsed with the two-column checkout parser.
                query = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": [{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId + "\"}]}";

                ByteArrayEntity reqEntity = new ByteArrayEntity(query.getBytes("UTF-8"));
                httpPost.setEntity(reqEntity);

                HttpResponse httpRes = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();

                int code;
                if (httpRes != null) {
                    StatusLine statusLine = httpRes.getStatusLine();
                    code = statusLine.getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = httpRes.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        Gson gson = new Gson();
                        MessageResult bmsg = gson.fromJson(strResponse.toString(), MessageResult.class);
                        if (bmsg == null) {
                            return false;
                        } else {
                            mListTimeCheckout = parseFromMessageCheckout(bmsg);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // An empty first checkout time counts as failure. An empty list makes get(0)
                    // throw, and the catch then shows no dialog at all.
                    if (mListTimeCheckout.get(0).equals("")) {
                        GlobalUtil.showDialogConfirm(parent.parent, "Checkout không thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                    } else {
                        // Index 1 is the NPP checkout time. This label is set before the dialog is
                        // built, so it keeps the new text even if building the dialog throws.
                        parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));
                        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                        // The staff and shop codes come from mListTimeCheckin, not from the
                        // checkout reply. That list must already hold a check-in row from an
                        // earlier check-in load. If it is null or too short, the exception is
                        // caught and no success dialog appears.
                        GlobalUtil.showDialogConfirm(parent.parent, currentDateTime + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5)
                                + " checkout thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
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

}
