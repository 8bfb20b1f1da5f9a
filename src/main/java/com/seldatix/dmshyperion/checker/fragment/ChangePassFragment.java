/*
 * Runs the change-password screen for the logged-in user. Save runs save(), which checks the three
 * password fields and stops at the first failing check, marking that field with an error. When
 * every check passes, save() starts a PassTask with the stored user name and the new password.
 * PassTask posts a JSON message off the main thread and reduces the reply to a Boolean.
 * onPostExecute shows a dialog only on true.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.ListCustomerEntities;
import com.seldatix.dmshyperion.checker.entities.ListShopEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.MyListener;

import java.io.InputStream;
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

public class ChangePassFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate from getActivity(). save() uses it to read the stored login values, and
     * PassTask uses it to show the dialog, so both need onCreate to have run.
     */
    private Activity activity=null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each press of Save replaces this with a new task. An AsyncTask instance can execute only
     * once. The field is cleared only in onCancelled.
     */
    private PassTask _passTask=null;
    private View rootView;
    private ListView lvStore;
    private EditText edOldPassword;
    private EditText edNewPassword;
    private EditText edConfirmNewPassword;
    Button btSave;
    private GlobalInfo info;
    ListCustomerEntities listStoreEntities;
    ListShopEntities ListShopEntities;
    private String mParam1;
    private String mParam2;
    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    public ChangePassFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both values in the arguments Bundle so they survive when the system re-creates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static ChangePassFragment newInstance(String param1, String param2) {
        ChangePassFragment fragment = new ChangePassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        activity=getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view itself. If
            // any lookup or wiring throws, the stack trace is printed and null is returned, so the
            // fragment has no UI.
            rootView = inflater.inflate(R.layout.checker_fragment_change_pass, container, false);
            edOldPassword=(EditText)rootView.findViewById(R.id.edOldPassword);
            edNewPassword=(EditText)rootView.findViewById(R.id.edNewPassword);
            edConfirmNewPassword=(EditText)rootView.findViewById(R.id.edConfirmNewPassword);
            btSave=(Button)rootView.findViewById(R.id.btnSave);
            btSave.setOnClickListener(this);
            return rootView;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    private void save()
    {
        try
        {
        // Each value is trimmed, so a field holding only spaces counts as empty in the checks
        // below.
        String oldPass=edOldPassword.getText().toString().trim();
        String newPass=edNewPassword.getText().toString().trim();
        String confirmNewPass=edConfirmNewPassword.getText().toString().trim();
        // The checks run in a fixed order and each returns early, so only one error shows at a
        // time. Example: old "abc", new "x", confirm "y" passes the three emptiness checks and
        // stops at the mismatch, putting the error on the new-password field before the old
        // password is compared.
        if(oldPass.length()==0){edOldPassword.setError("Chưa nhập mật khẩu cũ");edOldPassword.requestFocus();return;}
        if(newPass.length()==0){edNewPassword.setError("Chưa nhập mật khẩu mới");edNewPassword.requestFocus();return;}
        if(confirmNewPass.length()==0){edConfirmNewPassword.setError("Chưa nhập xác nhận mật khẩu mới");edConfirmNewPassword.requestFocus();return;}
        if(!newPass.equals(confirmNewPass)){edNewPassword.setError("Mật khẩu mới không trùng với xác nhận mật khẩu");edNewPassword.requestFocus();return;}
        // The old password is compared locally against the value GlobalInfo returns for the
        // current login, so no request is sent when it differs.
        if(!oldPass.equals(GlobalInfo.getPasswordAfterLogin(activity))){edOldPassword.setError("Mật khẩu cũ không chính xác");edOldPassword.requestFocus();return;}
            String UserName=GlobalInfo.getnameafterlogin(activity);
            _passTask=new PassTask(UserName,newPass);
            // The stored login name is sent, not anything typed on this screen.
            _passTask.execute((Void) null);
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnSave)
        {
            save();
        }
    }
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
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * An inner, non-static class, so onPostExecute can reach the enclosing fragment's activity and
     * _passTask.
     */
    public class PassTask extends AsyncTask<Void, Void, Boolean> {

        private final String username;
        private final String password;


        PassTask(String name, String pass) {
            username=name;
            password = pass;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try
            {
                // The socket read timeout and the connect timeout share APIUtils.TIMEOUT_TIME.
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost=new HttpPost("http://api.example:4580//webresources/ios");
                // values are JSON-quoted so quotes in them cannot alter the request
                String json ="{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.change_password\", \"PARAMS\": [{\"p1\":"+new Gson().toJson(username)+",\"p2\":"+new Gson().toJson(password)+"}]}";
                // The body is encoded as UTF-8 bytes, so non-ASCII characters in the values reach
                // the server intact.
                HttpEntity strEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httppost.setEntity(strEntity);
                HttpResponse httpresponse=httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                // A null response or any status other than 200 skips this block and ends at the
                // final return false.
                if (httpresponse != null) {
                    if(httpresponse.getStatusLine().getStatusCode()==200)
                    {
                        InputStream inputstream = httpresponse.getEntity().getContent();
                        Scanner in = new Scanner(inputstream);
                        // Lines are read until the stream ends and appended with no separator
                        // between them.
                        while(in.hasNext())
                        {
                            builder.append(in.nextLine());
                        }
                        inputstream.close();
                        in.close();
                        // Gson returns null for an empty body, which the null check below turns
                        // into false.
                        MessageResult data = new Gson().fromJson(builder.toString(),MessageResult.class);
                        // the server answers the account whose password it changed; no row means it changed none
                        if(data==null || data.getData()==null || data.getData().isEmpty()
                                || data.getData().get(0).getResultData()==null || data.getData().get(0).getResultData().isEmpty())
                        {
                            return false;
                        }
                        else {
                            return true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any network, I/O or parse exception is printed and the task reports false.
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {

            // A false result shows nothing. On true, all three listener callbacks are empty, so OK
            // only closes the dialog.
            if (success) {
                Common.showAlertDialog(activity, "Lưu mật khẩu mới thành công", "Đổi mật khẩu", "", "", "OK", new MyListener() {
                    @Override
                    public void functionPositive() {

                    }
                    @Override
                    public void functionNegative() {

                    }

                    @Override
                    public void functionNeutral() {

                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the fragment's reference once the task is cancelled.
            _passTask = null;
        }
    }
}
