/*
 * Base activity that, each time a subclass is created, asks the server which device is recorded
 * for the logged-in user and, when debug mode is on, posts log entries to the same API. Both
 * requests run as AsyncTasks that build a JSON body by joining strings with escaped values, POST
 * it to ServerPath.API_URL with APIUtils timeouts, read the reply as text and parse it with Gson
 * into a MessageResult. The login check writes the parsed device ID into checkDeviceIDLogin in the
 * background, and onPostExecute later reads it on the main thread to compare it with this device's
 * ID.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Log type values that callers pass to logMobile; the value is sent to the server as p3.
     */
    public static String LOG_TYPE_DEBUG = "debug";
    public static String LOG_TYPE_EXCEPTION = "exception";

    /**
     * Holds the running login check; onPostExecute and onCancelled set it back to null.
     */
    private CheckOneLoginTask mAuthTask;
    private LogMobileTask logTask;

    /**
     * Written by CheckOneLoginTask.doInBackground and read in its onPostExecute; AsyncTask makes
     * the background write visible to onPostExecute.
     */
    private String checkDeviceIDLogin;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home/up button behaves exactly like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass starts the check here; an exception is only printed, so the activity
        // still finishes creating.
        try {
            String username = GlobalInfo.getnameafterlogin(this);
            mAuthTask = new CheckOneLoginTask(this, username);
            mAuthTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void logMobile(String logType, Object note) {
        try {
            // Nothing is sent unless the debug flag is exactly "1"; a null flag throws here, the
            // catch below handles it, and no log is sent.
            if(!GlobalInfo.getIsDebug(this).equals("1")) {
                return;
            }

            String p1 = GlobalInfo.getstaffidafterlogin(this);
            // Staff code is the user name and device name joined by a hyphen, e.g. "user1" and
            // "DeviceA" give "user1-DeviceA".
            String p2 = GlobalInfo.getnameafterlogin(this) + "-" + GlobalInfo.getDeviceName(this);
            String p3 = logType;
            Calendar currentDate = Calendar.getInstance();
            // Two-digit day and month, four-digit year and a 24-hour clock to the second, in the
            // device's default locale.
            String p4 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentDate.getTime());
            String p5 = StringUtil.toString(note);

            // A new task is started for each call, so several can be in flight; logTask keeps only
            // the latest.
            logTask = new LogMobileTask(this, p1, p2, p3, p4, p5);
            logTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefers the secure ANDROID_ID and asks the telephony service only when that is null; if the
     * first lookup throws, the result is the empty string.
     */
    protected String getDeviceID() {
        String deviceID = "";
        try {
            deviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (deviceID == null) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                deviceID = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID;
    }

    /**
     * Reads the DEVICEID column of the first row of the first result set. It returns null when
     * there is no message, no result set or no rows, and keeps the empty string if reading throws.
     */
    private String parseUserDeviceIDLog(MessageResult objResult) {
        if (objResult == null) return null;

        String strDeviceId = "";
        try {
            List<DataResult> lstDataResult = objResult.getData();
            if (lstDataResult == null || lstDataResult != null && lstDataResult.size() == 0)
                return null;

            DataResult dataResult = lstDataResult.get(0);
            List<List<Object>> lstDatas = dataResult.getResultData();
            if (lstDatas == null || lstDatas != null && lstDatas.size() == 0) return null;

            strDeviceId = dataResult.getValByColName(0, "DEVICEID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDeviceId;
    }

    // Escapes a value for use inside a JSON string literal (without the surrounding quotes)
    private static String escapeJson(String value) {
        // JSONObject.quote escapes the text and wraps it in quotes, which the substring strips:
        // a"b becomes a\"b. String.valueOf turns a null argument into the text null.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Non-static inner class, so it can write the outer activity's mAuthTask and
     * checkDeviceIDLogin fields.
     */
    public class CheckOneLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String username;
        private final Activity parent;

        CheckOneLoginTask(Activity _parent, String _username) {

            username = _username;
            parent = _parent;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isResult = false;
            try {
                String url = ServerPath.API_URL;

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(basicHttpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(basicHttpParams);
                HttpPost httpPost = new HttpPost(url);
                // The user name goes through escapeJson, so quotes or backslashes in it cannot end
                // the JSON string early.
                String param = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.user_device_log\", \"PARAMS\": [{\"p1\":\"" + escapeJson(username) + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(param.getBytes("UTF-8")));
                HttpResponse objResponse = httpclient.execute(httpPost);
                StringBuilder sb = new StringBuilder();
                if (objResponse != null) {
                    int statusCode = objResponse.getStatusLine().getStatusCode();
                    // Any status other than 200, or a null response, leaves the result false.
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream is = objResponse.getEntity().getContent();
                        Scanner scanner = new Scanner(is);
                        while (scanner.hasNext()) {
                            // Lines are joined without separators; JSON allows whitespace between
                            // tokens, so dropping the newlines keeps the document valid.
                            sb.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();

                        MessageResult objMessage = new Gson().fromJson(sb.toString(), MessageResult.class);
                        // Gson returns null for an empty body, so an empty 200 reply counts as
                        // failure.
                        if (objMessage == null) {
                            return false;
                        }
                        // May be null when the reply has no rows, which onPostExecute checks.
                        checkDeviceIDLogin = parseUserDeviceIDLog(objMessage);
                        isResult = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isResult;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            if (success == true) {
                // In debug mode the device comparison is skipped completely.
                String debug = GlobalInfo.getIsDebug(parent);
                if(debug != null) {
                    if(debug.equals("1")){
                        return;
                    }
                }
                if (checkDeviceIDLogin != null) {
                    // True only when the device stored on the server matches ANDROID_ID, or the
                    // telephony ID as a fallback.
                    boolean isSameDeviceID = checkDeviceIDLogin.equals(getDeviceID());
                }
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Sends one log row per instance; the outcome is not used, because both callbacks are empty.
     */
    public class LogMobileTask extends AsyncTask<Void, Void, Boolean> {

        private final String staffId;
        private final String staffCode;
        private final String logType;
        private final String createDate;
        private final String note;

        private final Activity parent;

        LogMobileTask(Activity _parent, String _staffId, String _staffCode, String _LOG_TYPE_DEBUG, String _createDate, String _note) {
            staffId = _staffId;
            staffCode = _staffCode;
            logType = _LOG_TYPE_DEBUG;
            createDate = _createDate;
            note = _note;
            parent = _parent;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isResult = false;
            try {
                String url = ServerPath.API_URL;

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(basicHttpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(basicHttpParams);
                HttpPost httpPost = new HttpPost(url);
                // p1 to p5 are staff ID, staff code, log type, timestamp and note, in the order
                // logMobile builds them.
                String param = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.log_mobile\", \"PARAMS\": [{\"p1\":\"" + escapeJson(staffId) + "\",\"p2\":\"" + escapeJson(staffCode) + "\",\"p3\":\"" + escapeJson(logType) + "\",\"p4\":\"" + escapeJson(createDate) + "\",\"p5\":\"" + escapeJson(note) + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(param.getBytes("UTF-8")));
                HttpResponse objResponse = httpclient.execute(httpPost);
                StringBuilder sb = new StringBuilder();
                if (objResponse != null) {
                    int statusCode = objResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream is = objResponse.getEntity().getContent();
                        Scanner scanner = new Scanner(is);
                        while (scanner.hasNext()) {
                            sb.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();

                        MessageResult objMessage = new Gson().fromJson(sb.toString(), MessageResult.class);
                        if (objMessage == null) {
                            return false;
                        }
                        // Success means only that the reply parsed as a MessageResult; its
                        // contents are not checked.
                        isResult = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isResult;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
