/*
 * Drives the quick-access screen shown after login, wiring buttons to report screens, check-in,
 * check-out and an exit prompt. Creating the screen starts two shop-list downloads, restarts
 * locating three times and queues a silent check-in query. Four AsyncTask subclasses each POST a
 * JSON message to ServerPath.API_URL and turn the Gson-parsed MessageResult into string lists with
 * the parse helpers. They store those lists in the activity's public fields on the background
 * thread, and onPostExecute reads them on the UI thread to update labels, show dialogs or save
 * preferences. The check-out dialog reads staff and shop codes from mListTimeCheckin, so it relies
 * on an earlier finished TimeCheckinTask.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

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
 * Uses llShowHideMenu, showDialog, reStartLocating, logCurrentPositionToServer, sendBroadcast and
 * processExitApp without declaring them here, so they come from GlobalBaseActivity.
 */
public class MienManagerAfterLoginActivity extends GlobalBaseActivity {
    /**
     * Each task field keeps only the most recently started task; starting a new one overwrites the
     * reference and never cancels the earlier task.
     */
    private TimeCheckinTask mAuthTask = null;
    private TimeCheckoutTask mCheckoutTask = null;
    private ShopListTask mShopListTask = null;
    private ShopListSellinTask mShopListSellinTask = null;
    /**
     * The four lists are assigned inside the tasks' doInBackground and read in their
     * onPostExecute. mListTimeCheckin holds seven values per result row, mListTimeCheckout two per
     * row, and the shop lists one "id;code;name" string per row.
     */
    public ArrayList<String> mListTimeCheckin;
    public ArrayList<String> mListTimeCheckout;
    public ArrayList<String> mListShop;
    public ArrayList<String> mListShopSellin;

    /**
     * Written only through setTextCheckin and setTextCheckout, which skip the update while the
     * view is still null.
     */
    public TextView tvCheckinTime;
    public TextView tvCheckoutNPP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One try covers the whole setup, so if a view lookup fails, every listener after that
        // point stays unset and the error is only printed.
        try{
            setContentView(R.layout.tbhv_after_login_quick_access);

            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            TextView tvTitleMenu = (TextView) findViewById(R.id.tvTitleMenu);
            tvCheckinTime = (TextView) findViewById(R.id.tvCheckinTime);
            tvCheckoutNPP = (TextView) findViewById(R.id.tvCheckoutNPP);

            // The icon is looked up inside the inherited llShowHideMenu container, not the whole
            // layout, so that container must exist before this line.
            ImageView ivLeftIcon = (ImageView) llShowHideMenu.findViewById(R.id.ivLeftIcon);

            // Hides the title, the left icon, the menu title and the menu container, leaving only
            // the quick-access buttons visible.
            tvTitle.setVisibility(View.GONE);
            ivLeftIcon.setVisibility(View.GONE);
            tvTitleMenu.setVisibility(View.GONE);
            llShowHideMenu.setVisibility(View.GONE);


            // Asks for confirmation instead of closing directly; the dialog gets 1 for the agree
            // choice and 2 for the deny choice, and onEvent acts only on 1.
            findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.showDialogConfirm(MienManagerAfterLoginActivity.this,
                            StringUtil.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil.getString(R.string.TEXT_AGREE),
                            1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
                }
            });

            // The numbers 9 and 8 are passed on as the "key_show_view" value, which selects the
            // view the next screen opens.
            findViewById(R.id.btnReportASO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSaleScreen(9);
                }
            });
            findViewById(R.id.btnReportMonth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSaleScreen(8);
                }
            });
            // Both the attendance button and the check-in button call saveAttendance(true), so a
            // manual press always shows the result dialog.
            findViewById(R.id.btnSaveAttendance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAttendance(true);
                }
            });
            findViewById(R.id.btnCheckin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAttendance(true);
                }
            });
            findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAttendanceCheckout(true);
                }
            });
            // Startup order: both shop lists are requested first, locating restarts at 200, 500
            // and 1000 ms, and a check-in query runs at 1000 ms. That query passes isSave false,
            // so it fills the labels without showing any dialog.
            saveListShop();
            delayLogPosition(200);
            delayLogPosition(500);
            delayLogPosition(1000);
            // Posted on a Handler created on the thread running onCreate, so the delayed query
            // starts from the UI thread, where AsyncTask.execute has to be called.
            new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        saveAttendance(false);
                    }
                },
            1000);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call posts its own Runnable, so three calls give three separate restarts of locating
     * rather than one.
     */
    public void delayLogPosition(int iMillisecond){
        // Khoi dong lai dinh vi sau iMillisecond milisecond
        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    reStartLocating();
                }
            },
            iMillisecond);
    }


    /**
     * Logs the current position twice, then starts a TimeCheckinTask for the managed shop's id and
     * the user's inherit id. isSave decides whether onPostExecute shows dialogs. If the profile
     * chain throws, the error is printed and no task starts.
     */
    public void saveAttendance(boolean isSave){
        try{
            logCurrentPositionToServer();
            logCurrentPositionToServer();
            mAuthTask = new TimeCheckinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),isSave);
            mAuthTask.execute((Void) null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as saveAttendance, but it starts a TimeCheckoutTask, whose result updates only the
     * check-out label and dialog.
     */
    public void saveAttendanceCheckout(boolean isSave){
        try{
            logCurrentPositionToServer();
            logCurrentPositionToServer();
            mCheckoutTask = new TimeCheckoutTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),isSave);
            mCheckoutTask.execute((Void) null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The null check lets a task finishing after a failed setup skip the label instead of
     * throwing.
     */
    public void setTextCheckin(String textContent) {
        if (tvCheckinTime != null) {
            tvCheckinTime.setText(textContent);
        }
    }
    public void setTextCheckout(String textContent) {
        if (tvCheckoutNPP != null) {
            tvCheckoutNPP.setText(textContent);
        }
    }

    /**
     * goToSaleScreen. Chuyen sang man hinh ban hang
     *
     */
    void goToSaleScreen(int viewWantShow) {
        // tao su kien cho action
        String time = "";
        // Forwards the "time" extra from the Intent that opened this screen, or an empty string
        // when the Intent or the extra is missing.
        Intent intent = this.getIntent();
        if(intent != null){
            String tmp = intent.getStringExtra("time");
            if(tmp != null){
                time = tmp;
            }
        }
        Bundle data = new Bundle();
        data.putString("time", time);
        data.putInt("key_show_view", viewWantShow);
        // Routes the screen change through UserController with GO_TO_MIEN_MANAGER_VIEW; this
        // activity becomes the sender and the bundle becomes the view data.
        ActionEvent event = new ActionEvent();
        event.sender = this;
        event.viewData = data;
        event.action = ActionEventConstant.GO_TO_MIEN_MANAGER_VIEW;
        UserController.getInstance().handleSwitchActivity(event);
    }

    @Override
    public void onBackPressed() {
        // Back press shows the same exit confirmation as btnExit, so the screen is never closed
        // without agreement.
        GlobalUtil.showDialogConfirm(this,
                StringUtil.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil.getString(R.string.TEXT_AGREE),
                1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
    }


    @Override
    public void onEvent(int eventType, View control, Object data) {
        // Only event type 1, the agree choice from the exit dialog, is handled; 2 and every other
        // value are ignored.
        switch (eventType) {
            case 1:
                exitApp();
                break;
        }
    }

    private void exitApp() {
        // Order matters: it broadcasts ACTION_FINISH_APP with an empty bundle to other screens,
        // stops the transaction timer, runs the inherited exit handling, and finishes this
        // activity. Then it opens the home screen in a new task so the app moves to the
        // background.
        Bundle bundle = new Bundle();
        sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, bundle);
        TransactionProcessManager.getInstance().cancelTimer();
        processExitApp();
        finish();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Reads only the first DataResult and appends seven columns per row in a fixed order. For one
     * row that gives index 0 CHECKIN_TIME, 1 CHECKOUT_TIME, 2 SHOP_LAT, 3 SHOP_LNG, 4 STAFF_CODE,
     * 5 SHOP_CODE, 6 CHECKOUT_TIME_NPP. Null or empty data returns an empty list.
     */
    public ArrayList<String> parseFromMessage(MessageResult messageResult) {
        ArrayList<String> mListTimeCheckinCheckout = new ArrayList<>();
        try {
            ArrayList<String> pListObject = new ArrayList<>();
            List<DataResult> pListResultData = messageResult.getData();
            if (pListResultData == null || (pListResultData != null && pListResultData.size() == 0)) {
                return mListTimeCheckinCheckout;
            }

            DataResult pDataResult = pListResultData.get(0);

            // lay ket qua tra ve
            List<List<Object>> pListValue = pDataResult.getResultData();
            if (pListValue == null || (pListValue != null && pListValue.size() == 0)) {
                return mListTimeCheckinCheckout;
            }

            // Each row adds exactly seven entries, so the list size is always 0 or a multiple of
            // 7. With two rows the second row's values sit at indexes 7 to 13.
            for (int index = 0; index < pListValue.size(); index++) {
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "CHECKIN_TIME"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "CHECKOUT_TIME"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "SHOP_LAT"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "SHOP_LNG"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "STAFF_CODE"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "SHOP_CODE"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "CHECKOUT_TIME_NPP"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListTimeCheckinCheckout;
    }

    /**
     * Same walk as parseFromMessage but keeps two values per row: index 0 CHECKOUT_TIME and index
     * 1 CHECKOUT_TIME_NPP.
     */
    public ArrayList<String> parseFromMessageCheckout(MessageResult messageResult) {
        ArrayList<String> mListTimeCheckinCheckout = new ArrayList<>();
        try {
            ArrayList<String> pListObject = new ArrayList<>();
            List<DataResult> pListResultData = messageResult.getData();
            if (pListResultData == null || (pListResultData != null && pListResultData.size() == 0)) {
                return mListTimeCheckinCheckout;
            }

            DataResult pDataResult = pListResultData.get(0);

            // lay ket qua tra ve
            List<List<Object>> pListValue = pDataResult.getResultData();
            if (pListValue == null || (pListValue != null && pListValue.size() == 0)) {
                return mListTimeCheckinCheckout;
            }

            for (int index = 0; index < pListValue.size(); index++) {
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "CHECKOUT_TIME"));
                mListTimeCheckinCheckout.add(pDataResult.getValByColName(index, "CHECKOUT_TIME_NPP"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListTimeCheckinCheckout;
    }

    /**
     * Starts the two shop-list tasks one after the other with the same ids. If reading the profile
     * throws before the first execute, neither task starts.
     */
    public void saveListShop() {
        try{
            mShopListTask = new ShopListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListTask.execute((Void) null);
            mShopListSellinTask = new ShopListSellinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            mShopListSellinTask.execute((Void) null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns each row into "SHOP_ID;SHOP_CODE;SHOP_NAME" and uses TC when the code is empty. For
     * example, id 12, empty code and name A gives "12;TC;A", while code N1 gives "12;N1;A".
     */
    public ArrayList<String> parseShopListFromMessage(MessageResult messageResult) {
        ArrayList<String> mListShop = new ArrayList<>();
        try {
            ArrayList<String> pListObject = new ArrayList<>();
            List<DataResult> pListResultData = messageResult.getData();
            if (pListResultData == null || (pListResultData != null && pListResultData.size() == 0)) {
                return mListShop;
            }

            DataResult pDataResult = pListResultData.get(0);

            // lay ket qua tra ve
            List<List<Object>> pListValue = pDataResult.getResultData();
            if (pListValue == null || (pListValue != null && pListValue.size() == 0)) {
                return mListShop;
            }

            for (int index = 0; index < pListValue.size(); index++) {
                String nppId = pDataResult.getValByColName(index, "SHOP_ID");
                String nppCode = pDataResult.getValByColName(index, "SHOP_CODE");
                String nppName = pDataResult.getValByColName(index, "SHOP_NAME");
                if (nppCode.equals("")) {
                    mListShop.add(nppId + ";TC;" + nppName);
                } else {
                    mListShop.add(nppId + ";" + nppCode + ";" + nppName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListShop;
    }

    /**
     * Downloads the check-in and check-out times for one shop and staff member. It then shows them
     * on the two labels and, when isSave is true, reports the result in a dialog.
     */
    public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final MienManagerAfterLoginActivity parent;
        private final boolean isSave;

        TimeCheckinTask(MienManagerAfterLoginActivity parentParam, long shopIdSend, long staffIdSend, boolean isSaveSend) {
            shopId = shopIdSend;
            staffId = staffIdSend;
            isSave = isSaveSend;
            parent = parentParam;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false on every early return and on any exception, so onPostExecute does
            // nothing unless the body was fetched and parsed.
            boolean check = false;
            try {
                String url = ServerPath.API_URL;
                final BasicHttpParams basicHttpParams = new BasicHttpParams();
                // Both the socket read and the connection attempt use Constants.TIMEOUT_TIME, so a
                // stalled server ends in an exception caught below.
                HttpConnectionParams.setSoTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                final DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
                HttpPost request = new HttpPost(url);

                // Builds the JSON body by concatenation. For shopId 15 and staffId 42 it sends
                // {"MESSAGE":"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time", "PARAMS":
                // [{"p1":"15","p2":"42"}]}, with both ids as quoted strings.
                String requestData = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", "
                        + "\"PARAMS\": ["
                        + "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}"
                        + "]"
                        + "}";
                ByteArrayEntity byteParam = new ByteArrayEntity(requestData.getBytes("UTF-8"));
                request.setEntity(byteParam);

                HttpResponse response = client.execute(request);
                StringBuilder stringBuilder = new StringBuilder();

                // A missing response or any status other than 200 returns false without reading
                // the body.
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        // nextLine drops the line breaks, so the body's lines are joined with no
                        // separator before Gson parses the text.
                        while (in.hasNext()) {
                            stringBuilder.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                    } else {
                        return check;
                    }
                } else {
                    return check;
                }
                // Gson returns null for an empty body, which is treated as failure here.
                MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                if (messageResult == null) {
                    return check;
                }
                // Assigns the shared field from the background thread; onPostExecute reads it on
                // the UI thread after this method returns.
                mListTimeCheckin = parseFromMessage(messageResult);
                check = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return check;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {

                    String tmp = "";
                    String tmpNPP = "";
                    // Because the list size is 0 or a multiple of 7, index 6 exists whenever the
                    // list is not empty. tmp becomes the check-in time and tmpNPP the
                    // CHECKOUT_TIME_NPP value.
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
                        tmp = "" + mListTimeCheckin.get(0);
                        tmpNPP = mListTimeCheckin.get(6);
                    }

                    // Appends the check-out time. For example, "08:00" and "17:00" give "08:00 -
                    // 17:00" on the check-in label.
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
                        tmp += " - " + mListTimeCheckin.get(1);
                        tmpNPP = mListTimeCheckin.get(6);
                    }
                    // Stays 0 when the list has fewer than three entries, so an empty result takes
                    // the no-location branch below.
                    double lat = 0;
                    if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
                        lat = StringUtil.parseDouble(mListTimeCheckin.get(2));
                    }
                    // A shop latitude of 0, -1 or -9999 is treated as no stored shop position. The
                    // check-in label is cleared and the check-out label keeps only its prefix.
                    if (lat == 0 || lat == -1 || lat == -9999) {
                        parent.setTextCheckin("");
                        parent.setTextCheckout("Checkout NPP: ");
                        if (isSave) {
                            showDialog("NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!");
                        }
                    } else {
                        parent.setTextCheckin(tmp);
                        parent.setTextCheckout("Checkout NPP: " + tmpNPP);
                        if (isSave) {
                            // An empty check-in time is reported as a failure; otherwise the
                            // dialog shows today's date as dd/MM/yyyy, the STAFF_CODE at index 4
                            // and the SHOP_CODE at index 5.
                            if (mListTimeCheckin.get(0).equals("")) {
                                showDialog("Checkin không thành công");
                            } else {
                                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                                showDialog(formattedDate + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkin thành công");
                            }
                        }

                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends the check-out request and, on success, updates the check-out label and shows a dialog.
     * Unlike TimeCheckinTask it shows its dialog whether or not isSave is set.
     */
    public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final MienManagerAfterLoginActivity parent;
        private final boolean isSave;

        TimeCheckoutTask(MienManagerAfterLoginActivity parentParam, long shopIdSend, long staffIdSend, boolean isSaveSend) {
            shopId = shopIdSend;
            staffId = staffIdSend;
            isSave = isSaveSend;
            parent = parentParam;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean check = false;
            try {
                String url = ServerPath.API_URL;
                final BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                final DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
                HttpPost request = new HttpPost(url);

                // The body has the same shape as the check-in request but names a different server
                // procedure; both ids are again sent as quoted strings in p1 and p2.
                String requestData = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", "
                        + "\"PARAMS\": ["
                        + "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}"
                        + "]"
                        + "}";
                ByteArrayEntity byteParam = new ByteArrayEntity(requestData.getBytes("UTF-8"));
                request.setEntity(byteParam);

                HttpResponse response = client.execute(request);
                StringBuilder stringBuilder = new StringBuilder();

                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            stringBuilder.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                    } else {
                        return check;
                    }
                } else {
                    return check;
                }
                MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                if (messageResult == null) {
                    return check;
                }
                // Fills mListTimeCheckout with two entries per row from parseFromMessageCheckout;
                // index 0 is the check-out time and index 1 the NPP check-out time.
                mListTimeCheckout = parseFromMessageCheckout(messageResult);
                check = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return check;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {

                    // An empty CHECKOUT_TIME counts as a failed check-out, and the label is left
                    // unchanged.
                    if (mListTimeCheckout.get(0).equals("")) {
                        showDialog("Checkout không thành công");
                    } else {
                        // Shows index 1, the CHECKOUT_TIME_NPP value, after the same "Checkout
                        // NPP: " prefix the check-in task uses.
                        parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));
                        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                        // Staff and shop codes come from mListTimeCheckin at indexes 4 and 5, not
                        // from the check-out response, so they are the values loaded by the last
                        // finished check-in task.
                        showDialog(formattedDate + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkout thành công");

                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    // get shop list

    public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Downloads the shops linked to the staff member and saves them as "id;code;name" strings
         * in preferences through GlobalInfo.
         */
        private final long shopId;
        private final long staffId;
        private final MienManagerAfterLoginActivity parent;

        ShopListTask(MienManagerAfterLoginActivity parentParam, long shopIdSend, long staffIdSend) {
            shopId = shopIdSend;
            staffId = staffIdSend;
            parent = parentParam;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean check = false;
            try {
                String url = ServerPath.API_URL;
                final BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                final DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
                HttpPost request = new HttpPost(url);

                // Only staffId is sent, as p1; the stored shopId is not part of this request.
                String requestData = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", "
                        + "\"PARAMS\": ["
                        + "{\"p1\":\"" + staffId + "\"}"
                        + "]"
                        + "}";
                ByteArrayEntity byteParam = new ByteArrayEntity(requestData.getBytes("UTF-8"));
                request.setEntity(byteParam);

                HttpResponse response = client.execute(request);
                StringBuilder stringBuilder = new StringBuilder();

                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            stringBuilder.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                    } else {
                        return check;
                    }
                } else {
                    return check;
                }
                MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                if (messageResult == null) {
                    return check;
                }
                // Uses the same parser as the sell-in task, so both preference lists share the
                // "id;code;name" format.
                mListShop = parseShopListFromMessage(messageResult);
                check = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return check;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Preferences are written only after a successful download, so a failed
                    // request leaves earlier saved values in place.
                    GlobalInfo.setPreferencesListShop(parent, mListShop);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Same flow as ShopListTask, but it asks for the sell-in shop list and saves it under a
     * separate preference.
     */
    public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final MienManagerAfterLoginActivity parent;

        ShopListSellinTask(MienManagerAfterLoginActivity parentParam, long shopIdSend, long staffIdSend) {
            shopId = shopIdSend;
            staffId = staffIdSend;
            parent = parentParam;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean check = false;
            try {
                String url = ServerPath.API_URL;
                final BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                final DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
                HttpPost request = new HttpPost(url);

                // The message name is the only difference from the ShopListTask request; p1 again
                // carries staffId.
                String requestData = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", "
                        + "\"PARAMS\": ["
                        + "{\"p1\":\"" + staffId + "\"}"
                        + "]"
                        + "}";
                ByteArrayEntity byteParam = new ByteArrayEntity(requestData.getBytes("UTF-8"));
                request.setEntity(byteParam);

                HttpResponse response = client.execute(request);
                StringBuilder stringBuilder = new StringBuilder();

                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            stringBuilder.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                    } else {
                        return check;
                    }
                } else {
                    return check;
                }
                MessageResult messageResult = new Gson().fromJson(stringBuilder.toString(), MessageResult.class);
                if (messageResult == null) {
                    return check;
                }
                // Fills its own field, mListShopSellin, so this task and ShopListTask can finish
                // in either order without overwriting each other.
                mListShopSellin = parseShopListFromMessage(messageResult);
                check = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return check;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Saved through GlobalInfo.setPreferencesListShopSellin, which keeps this list
                    // apart from the one ShopListTask saves.
                    GlobalInfo.setPreferencesListShopSellin(parent, mListShopSellin);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
