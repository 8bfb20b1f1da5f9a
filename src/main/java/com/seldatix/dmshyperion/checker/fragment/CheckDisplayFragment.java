/*
 * Handles customer lookup by phone and customer creation. When the phone field loses focus with
 * text in it, searchCustimer posts the number through APIUtils.LoadJSON. That request's success
 * callback parses the matches into informationCustomerArrayList and sets bl_search_success, and
 * its uiEnd fills the form from the first match or clears it. Either way it sets i_Pid and
 * str_result_phone_number. i_Pid gates the gift and point buttons, which pass it to their
 * activities. Save posts the form to the create endpoint; on status 1 the returned Pid replaces
 * i_Pid, and the success dialog's OK opens EarnPointActivity for it.
 */
package com.seldatix.dmshyperion.checker.fragment;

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
import com.seldatix.dmshyperion.checker.activity.ChangeGiftActivity;
import com.seldatix.dmshyperion.checker.activity.EarnPointActivity;
import com.seldatix.dmshyperion.checker.httpUtils.APICallBack;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.items.InformationCustomer;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.HidenKeyboard;
import com.seldatix.dmshyperion.checker.utils.MyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDisplayFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private EditText edt_phone_number = null;
    private EditText edt_customer_name = null;
    private EditText edt_email = null;
    private EditText edt_address = null;
    private RadioGroup radg_gender = null;
    private Button btn_earn_point = null;
    private Button btn_change_gift = null;
    private Activity activity = null;
    /**
     * The phone number from the server's first match. changeGift sends this, not the typed text;
     * it is reset to "" when a search finds nothing.
     */
    private String str_result_phone_number = "";
    /**
     * Written by the search's success callback and read by its uiEnd to choose between filling and
     * clearing the form.
     */
    private Boolean bl_search_success = false;
    /**
     * 0 means no customer is selected; changeGift and earnPoint only start an activity when this
     * is non-zero.
     */
    private int i_Pid = 0;
    /**
     * Cleared only when a successful search reply contains "data", so it otherwise keeps the
     * previous search's entries.
     */
    ArrayList<InformationCustomer> informationCustomerArrayList = new ArrayList<>();
    private InformationCustomer informationCustomer;
    private ImageButton imgbtn_save = null;
    /**
     * Written by the save request's success callback and read by its uiEnd, which sets it back to
     * false afterwards.
     */
    private boolean bl_check_create_success = false;
    private ProgressDialog progressDialog = null;
    public CheckDisplayFragment() {
        // Required empty public constructor
    }
    public static CheckDisplayFragment newInstance(String param1, String param2) {
        CheckDisplayFragment fragment = new CheckDisplayFragment();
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
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.checker_fragment_checkdisplay, container, false);
        init(view);
        return view;
    }
    private void init(View view) {
       activity = getActivity();
       // One dialog is created per view and reused by both the search and the save requests.
       progressDialog = new ProgressDialog(activity);
       HidenKeyboard.setupUI(activity.findViewById(android.R.id.content),activity);
       edt_phone_number = (EditText) view.findViewById(R.id.checkdisplay_edt_phone_number);
       edt_customer_name = (EditText)view.findViewById(R.id.checkdisplay_edt_customer_name);
       edt_email = (EditText)view.findViewById(R.id.checkdisplay_edt_email);
       edt_address = (EditText) view.findViewById(R.id.checkdisplay_edt_address);
       btn_change_gift = (Button) view.findViewById(R.id.checkdisplay_btn_change_gift);
       btn_earn_point = (Button)view.findViewById(R.id.checkdisplay_btn_earn_point);
       imgbtn_save = (ImageButton) view.findViewById(R.id.checkdisplay_imgbtn_save);
       radg_gender = (RadioGroup)view.findViewById(R.id.checkdisplay_radg_gender);
       imgbtn_save.setOnClickListener(this);
       btn_change_gift.setOnClickListener(this);
       btn_earn_point.setOnClickListener(this);
       edt_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               // The search fires only on losing focus and only when the text is non-empty. The
               // text is not trimmed, so a single space still triggers a request.
               if(!(hasFocus)){
                   if(!(edt_phone_number.getText().toString().equals(""))){
                       searchCustimer(edt_phone_number.getText().toString());

                   }
               }
           }
       });
    }
    private void searchCustimer(String str_phone_number){
        HashMap<String,String>dataSearch = new HashMap<>();
        // The search request sends a fixed "id" of "1" and the number under the key "string".
        dataSearch.put("id","1");
        dataSearch.put("string",str_phone_number);
        APIUtils.LoadJSON(activity,dataSearch, "http://dms.example:8680/app/web/index.php?r=api%2Fsearchcustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog,"","");
            }
            @Override
            public void success(String result, int id) {
                try{
                    JSONObject object = new JSONObject(result);
                    // Only a "status" field equal to 1 counts as found. A missing status or any
                    // other value sets the flag to false.
                    if(object.has("status")&&object.getInt("status")==1){
                           bl_search_success = true;
                           if(object.has("data")) {
                               // The list is emptied before refilling, so matches from an earlier
                               // search never mix with this reply.
                               informationCustomerArrayList.clear();
                               JSONArray jsonArray = object.getJSONArray("data");
                               for (int i = 0; i < jsonArray.length(); i++) {
                                   InformationCustomer informationCustomer = new InformationCustomer();
                                   JSONObject jsonObject = jsonArray.getJSONObject(i);
                                   informationCustomer.partJSON(jsonObject);
                                   informationCustomerArrayList.add(informationCustomer);
                               }
                           }
                    }else {
                           bl_search_success = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
               // Only the first match is used. Example: a reply with three customers fills the
               // form from index 0 and ignores the other two.
               if(bl_search_success&&informationCustomerArrayList.size()>0){
                   informationCustomer = informationCustomerArrayList.get(0) ;
                   // The phone field is overwritten with the server's stored number for that
                   // customer.
                   edt_phone_number.setText(informationCustomer.getStr_DTDD());
                   // The two name parts are joined directly, with no space added between them.
                   edt_customer_name.setText(informationCustomer.getStr_HoLot()+informationCustomer.getStr_Ten());
                   edt_address.setText(informationCustomer.getStr_DiaChi());
                   i_Pid = informationCustomer.getI_Pid();
                   str_result_phone_number = informationCustomer.getStr_DTDD();
               }else {
                   edt_customer_name.setText("");
                   edt_address.setText("");
                   i_Pid = 0;
                   str_result_phone_number = "";
               }
                // Closed at the end of uiEnd, whichever branch ran.
                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String result) {

            }
        });

    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.checkdisplay_btn_change_gift:{
               changeGift();
               break;
           }
           case R.id.checkdisplay_btn_earn_point:{
               earnPoint();
               break;
           }
           case R.id.checkdisplay_imgbtn_save:{
               saveCustomer();
               break;
           }
       }

    }

    private void changeGift(){

        // Sends both the customer id and the server-side phone number, so both come from the last
        // successful search or create.
        if(i_Pid!=0) {
            Intent intent = new Intent(activity, ChangeGiftActivity.class);
            intent.putExtra("Pid", i_Pid);
            intent.putExtra("DTDD", str_result_phone_number);
            startActivity(intent);
        }else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Unlike changeGift, only the customer id is passed.
     */
    private void earnPoint(){
        if(i_Pid!=0) {
            Intent intent = new Intent(activity, EarnPointActivity.class);
            intent.putExtra("Pid", i_Pid);
            startActivity(intent);
        }else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }
    }
    private void saveCustomer(){
        HashMap<String,String>dataCheck = new HashMap<>();

       // The form is read when Save is clicked, and the values are sent as typed, without
       // trimming.
       HashMap<String,String>dataInfo = getDataForRequestAPI();
        APIUtils.LoadJSON(activity,dataInfo, "http://dms.example:8680/app/web/index.php?r=api%2Fcreatecustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog,"Please wait...","Creating user");
            }
            @Override
            public void success(String result, int id) {
                try{
                    JSONObject object = new JSONObject(result);
                    // A reply without "status" leaves the flag at false, since the last uiEnd
                    // reset it. Example: {"status":1,"data":{"Pid":42}} sets i_Pid to 42 and marks
                    // the create as successful.
                    if(object.has("status")){
                        if(object.getInt("status")==1){
                            JSONObject dataInfo = object.getJSONObject("data");
                            // This replaces any Pid from an earlier search, so the gift and point
                            // buttons then target the newly created customer.
                            i_Pid = dataInfo.getInt("Pid");
                            bl_check_create_success = true;
                        }else {
                            bl_check_create_success = false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
                if(bl_check_create_success){
                    Common.showAlertDialog(activity, "Create Success.", "Success", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                            // Pressing OK on the success dialog goes straight to earning points
                            // for the new customer.
                            if(i_Pid!=0) {
                                Intent intent = new Intent(activity, EarnPointActivity.class);
                                intent.putExtra("Pid", i_Pid);
                                startActivity(intent);
                            }else {
                                Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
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
                // Reset here so the next save starts from false, even if its reply lacks a status
                // field.
                bl_check_create_success = false;
               Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String result) {

            }
        });
    }
    private HashMap<String,String>getDataForRequestAPI(){

        HashMap<String,String>data = new HashMap<>();
        String str_full_name = edt_customer_name.getText().toString();
        String str_DTDD = edt_phone_number.getText().toString();
        String str_DiaChi = edt_address.getText().toString();
        String str_email = edt_email.getText().toString();
        // The female radio gives 0, and anything else gives 1. Example: with no radio checked,
        // getCheckedRadioButtonId() returns -1, which is not the female id, so gender becomes 1.
        int gender = 0;
        int selected = radg_gender.getCheckedRadioButtonId();
        if (selected == R.id.checkdisplay_rad_female) {
            gender = 0;
        } else {
            gender = 1;
        }
        // All values go out as strings under the keys shown. gender is the 0/1 above turned into
        // text, and createbyuser is always "1".
        data.put("DTDD", str_DTDD);
        data.put("full_name", str_full_name);
        data.put("gender",gender+"");
        data.put("DiaChi",str_DiaChi);
        data.put("email",str_email);
        data.put("createbyuser","1");
        return data;
    }
    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches() requires the whole string to fit Android's Patterns.EMAIL_ADDRESS, not just a
        // part of it.
        return pattern.matcher(email).matches();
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
        // Drops the listener so onButtonPressed does nothing after detach.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
