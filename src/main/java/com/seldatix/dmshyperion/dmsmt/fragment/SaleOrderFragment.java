/*
 * Holds a customer form that looks a customer up by phone number, creates new customers and opens
 * the gift-change and point-earning screens for the selected one. When the phone field loses
 * focus, a search request runs; the first record returned fills the form and sets i_Pid and
 * str_result_phone_number. Those two fields are the shared state: the gift and point buttons act
 * only while i_Pid is non-zero. Saving posts the form fields; a returned Pid replaces i_Pid and
 * the success dialog offers the point screen. In both requests, the flag that success sets is read
 * in uiEnd to pick the UI outcome.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.ChangeGiftActivity;
import com.seldatix.dmshyperion.dmsmt.activity.EarnPointActivity;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APICallBack;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.items.InformationCustomer;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.HidenKeyboard;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleOrderFragment extends Fragment implements View.OnClickListener {

    private EditText edt_phone_number=null,edt_customer_name=null,edt_email=null,edt_address=null;
    private RadioGroup radg_gender=null;
    private Button btn_earn_point=null,btn_change_gift=null;
    private Activity activity=null;
    /**
     * Phone number of the last matched customer, or empty when the last search found none; it is
     * sent to the gift screen as the DTDD extra.
     */
    private String str_result_phone_number="";
    /**
     * Reset to false before each search and set true only when the response status equals the
     * success constant.
     */
    private Boolean bl_search_success=false;
    /**
     * Zero means no customer is selected; it is set by a matching search or by a successful create
     * and checked before either screen is opened.
     */
    private int i_Pid=0;
    private InformationCustomer informationCustomer;
    /**
     * Cleared before each search and refilled from the response data array; only its first element
     * is used.
     */
    ArrayList<InformationCustomer> informationCustomerArrayList=new ArrayList<>();

    private ImageButton imgbtn_save=null;
    /**
     * Set by the create response and put back to false at the end of each uiEnd, so every save
     * starts from the failure case.
     */
    private boolean bl_check_create_success=false;
    /**
     * Created in init and shared by the search and save requests, each of which shows it at start
     * and closes it at end.
     */
    private ProgressDialog progressDialog=null;




    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SaleOrderFragment() {
      }

    /**
     * Passing values through the arguments Bundle rather than constructor parameters lets the
     * framework keep them when it recreates the fragment with the empty constructor.
     */
    public static SaleOrderFragment newInstance(String param1, String param2) {
        SaleOrderFragment fragment = new SaleOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor and no Bundle
        // was set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mt_fragment_saleorder, container, false);
        init(view);
        return view;
    }

    /**
     * Runs from onCreateView, so the host activity is attached and the inflated view already holds
     * every widget looked up here.
     */
    private void init(View view){
        activity=getActivity();
        progressDialog=new ProgressDialog(activity);
        // Applied to the activity's whole content view, not only this fragment's layout.
        HidenKeyboard.setupUI(activity.findViewById(android.R.id.content),activity);
        edt_phone_number=(EditText) view.findViewById(R.id.sellout_edt_phone_number);
        edt_customer_name=(EditText) view.findViewById(R.id.sellout_edt_customer_name);
        edt_email=(EditText) view.findViewById(R.id.sellout_edt_email);
        edt_address=(EditText) view.findViewById(R.id.sellout_edt_address);
        btn_change_gift=(Button) view.findViewById(R.id.sellout_btn_change_gift);
        btn_earn_point=(Button) view.findViewById(R.id.sellout_btn_earn_point);
        imgbtn_save=(ImageButton) view.findViewById(R.id.sellout_imgbtn_save);
        radg_gender=(RadioGroup) view.findViewById(R.id.sellout_radg_gender);



        imgbtn_save.setOnClickListener(this);
        btn_change_gift.setOnClickListener(this);
        btn_earn_point.setOnClickListener(this);

        // Look up the customer once the phone number field loses focus
        edt_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Searches only when focus leaves the field and it holds text; typing 0901 and
                // then tapping the name field searches for "0901", while leaving it empty sends
                // nothing.
                if(!hasFocus && !edt_phone_number.getText().toString().equals("")){
                    searchCustimer(edt_phone_number.getText().toString());

                }
            }
        });
    }

    /**
     * Sends id "1" plus the typed number; clearing the flag and list first means a failed request
     * cannot show an earlier customer.
     */
    private void searchCustimer(String str_phone_number) {

        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("id","1");
        hashMap.put("string",str_phone_number);
        bl_search_success=false;
        informationCustomerArrayList.clear();
        APIUtils.LoadJSON(activity, hashMap, "http://dms1.example:8680/thsams/web/index.php?r=api%2Fsearchcustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog,"","");
            }

            @Override
            public void success(String content, int timesTry) {
                try {
                    JSONObject jsonObject=new JSONObject(content);

                    // A success status without a data key still counts as success, but the list
                    // stays empty, so uiEnd takes the clearing branch.
                    if(jsonObject.has("status") &&  jsonObject.getInt("status")== Constants.RESULTAPI_SUCCESS){

                        bl_search_success=true;
                        if(jsonObject.has("data")) {
                            informationCustomerArrayList.clear();
                            JSONArray arrayJSON = jsonObject.getJSONArray("data");
                            // If any element fails to parse, the catch sets the flag false and
                            // uiEnd ignores the records already added.
                            for (int i = 0; i < arrayJSON.length(); i++) {
                                InformationCustomer informationCustomer = new InformationCustomer();
                                JSONObject jsonObjectData = arrayJSON.getJSONObject(i);
                                informationCustomer.partJSON(jsonObjectData);
                                informationCustomerArrayList.add(informationCustomer);
                            }
                        }
                    }else{
                        bl_search_success=false;
                    }

                } catch (Exception e) {
                    bl_search_success=false;
                    e.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
                // Only index 0 is used; with three matches, the first fills the form and sets
                // i_Pid.
                if(bl_search_success == true && informationCustomerArrayList.size() > 0){
                    informationCustomer=informationCustomerArrayList.get(0);
                    // The phone field is overwritten with the number stored on the server for this
                    // record.
                    edt_phone_number.setText(informationCustomer.getStr_DTDD());
                    // The two name parts are joined with no separator.
                    edt_customer_name.setText(informationCustomer.getStr_HoLot()+informationCustomer.getStr_Ten());
                    edt_address.setText(informationCustomer.getStr_DiaChi());
                    i_Pid=informationCustomer.getI_Pid();
                    str_result_phone_number=informationCustomer.getStr_DTDD();

                }else{
                    // The phone and email fields keep their text, so the user can go on to enter a
                    // new customer and save it.
                    edt_customer_name.setText("");
                    edt_address.setText("");
                    i_Pid=0;
                    str_result_phone_number="";
                }
                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String content) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The save case is last, so it needs no break.
        switch (v.getId()){
            case R.id.sellout_btn_change_gift:
                changeGift();
                break;
            case R.id.sellout_btn_earn_point:
                earnPoint();
                break;
            case R.id.sellout_imgbtn_save:
                saveCustomer();
        }
    }

    /**
     * Passes the selected Pid and the phone number recorded by the last successful search; with no
     * customer it only shows a long toast.
     */
    private void changeGift() {
        if(i_Pid != 0){
            Intent intent=new Intent(activity, ChangeGiftActivity.class);
            intent.putExtra("Pid",i_Pid);
            intent.putExtra("DTDD",str_result_phone_number);
            startActivity(intent);
        }else{
            Toast.makeText(activity,"Nhap Thong Tin Khach Hang",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same Pid check as changeGift, but only the Pid is passed.
     */
    private void earnPoint() {
        if(i_Pid != 0){
            Intent intent=new Intent(activity, EarnPointActivity.class);
            intent.putExtra("Pid",i_Pid);
            startActivity(intent);
        }else{
            Toast.makeText(activity,"Nhap Thong Tin Khach Hang",Toast.LENGTH_LONG).show();
        }

    }

    private void saveCustomer(){
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap=getDataForRequestAPI();

        // The request parameters come from the current form contents at the moment of the tap.
        APIUtils.LoadJSON(activity, hashMap,"http://dms1.example:8680/thsams/web/index.php?r=api%2Fcreatecustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog,"Please wait...","Creating user");
            }

            @Override
            public void success(String content, int timesTry) {
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    // Without a status key the flag keeps the false value left by the previous
                    // uiEnd, so the fail dialog is shown.
                    if(jsonObject.has("status")){
                        if(jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS){
                            JSONObject jsonObjectData=jsonObject.getJSONObject("data");
                            // The new customer's Pid replaces any searched one, so the gift and
                            // point buttons then act on the created customer.
                            i_Pid=jsonObjectData.getInt("Pid");
                            bl_check_create_success=true;
                        }else{
                            bl_check_create_success=false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
                if(bl_check_create_success) {
                    Common.showAlertDialog(activity, "Create Success.", "Success", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                            // Checked again because the server may return a Pid of 0 even with a
                            // success status.
                            if(i_Pid != 0){
                                Intent intent=new Intent(activity, EarnPointActivity.class);
                                intent.putExtra("Pid",i_Pid);
                                startActivity(intent);
                            }else{
                                Toast.makeText(activity,"Nhap Thong Tin Khach Hang",Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void functionNegative() {

                        }

                        @Override
                        public void functionNeutral() {

                        }
                    });

                }else{
                    Common.showAlertDialog(activity, "Create Fail.", "Fail", "", "", "OK", new MyListener() {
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
                // Reset after the dialog is shown so the next save is not judged by this one.
                bl_check_create_success=false;
                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String content) {

            }
        });

    }

    /**
     * Reads the five form fields into the parameter names the create request sends.
     */
    private HashMap<String,String> getDataForRequestAPI() {
        HashMap<String,String> hashMap=new HashMap<>();
        String full_name=edt_customer_name.getText().toString();
        String phoneNumber=edt_phone_number.getText().toString();
        String address=edt_address.getText().toString();
        String email=edt_email.getText().toString();

        // Female maps to 0 and anything else to 1; with no button checked the id is -1, so gender
        // is sent as 1.
        int gender=radg_gender.getCheckedRadioButtonId()==R.id.sellout_rad_female ? 0 : 1;

        hashMap.put("DTDD",phoneNumber);
        hashMap.put("full_name",full_name);
        hashMap.put("gender",gender+"");
        hashMap.put("DiaChi",address);
        hashMap.put("email",email);



        // The creating user is always sent as "1".
        hashMap.put("createbyuser","1");
        return hashMap;
    }

    private boolean validEmail(String str_email) {
        Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
        return EMAIL_ADDRESS_PATTERN.matcher(str_email).matches();
    }


    /**
     * Forwards the uri to the host only while a listener is set.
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
        // Clearing the listener on detach stops callbacks into a host the fragment has left.
        mListener = null;
    }

    /**
     * Callback a host implements to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
