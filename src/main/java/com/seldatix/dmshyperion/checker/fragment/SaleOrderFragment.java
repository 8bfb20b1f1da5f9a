/*
 * Looks up and creates loyalty customers from a phone-number form, then hands the customer's Pid
 * to the gift-exchange or earn-point screens. When the phone field loses focus, searchCustimer
 * posts the number and fills name, address, i_Pid and str_result_phone_number from the first
 * match. The save button posts the form built by getDataForRequestAPI and stores the returned Pid.
 * Each request's success callback parses the response and sets a flag, which uiEnd then reads to
 * update the UI, so the shown result depends on success having run first. init, called from
 * onCreateView, sets activity and progressDialog, which every later callback uses.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleOrderFragment extends Fragment implements View.OnClickListener {
    private EditText edt_phone_number = null;
    private EditText edt_customer_name = null;
    private EditText edt_email = null;
    private EditText edt_address = null;
    private RadioGroup radg_gender = null;

    private Button btn_earn_point = null;
    private Button btn_change_gift = null;
    private Activity activity = null;
    /**
     * Phone number from the last successful search, sent to ChangeGiftActivity as "DTDD". Only the
     * search sets it, so after a create it still holds the last search's value or "".
     */
    private String str_result_phone_number = "";
    /**
     * Written by the search success callback and read in its uiEnd to choose between filling and
     * clearing the form.
     */
    private Boolean bl_search_success = false;
    private InformationCustomer informationCustomer;
    /**
     * Pid of the selected customer, or 0 when none is selected. The gift and point actions open
     * their screens only when it is non-zero. A search or a create sets it.
     */
    private int i_Pid = 0;

    /**
     * Results of the last search that returned data; uiEnd uses only the first entry.
     */
    ArrayList<InformationCustomer> informationCustomerArrayList = new ArrayList<>();

    private ImageButton imgbtn_save = null;
    /**
     * Reset to false at the end of every create uiEnd, so each save starts from failure unless its
     * response reports status 1.
     */
    private boolean bl_check_create_success = false;
    private ProgressDialog progressDialog = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SaleOrderFragment() {

    }

    /**
     * Packs both strings into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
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
        // Arguments are null when the fragment is built with the public constructor rather than
        // newInstance, and the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checker_fragment_saleorder, container, false);
        init(view);
        return view;
    }

    /**
     * Must run before any request is sent, because the API callbacks use activity and
     * progressDialog.
     */
    private void init(View view) {
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        HidenKeyboard.setupUI(activity.findViewById(android.R.id.content), activity);
        edt_phone_number = view.findViewById(R.id.sellout_edt_phone_number);
        edt_customer_name = view.findViewById(R.id.sellout_edt_customer_name);
        edt_email = view.findViewById(R.id.sellout_edt_email);
        edt_address = view.findViewById(R.id.sellout_edt_address);
        btn_change_gift = view.findViewById(R.id.sellout_btn_change_gift);
        btn_earn_point = view.findViewById(R.id.sellout_btn_earn_point);
        imgbtn_save = view.findViewById(R.id.sellout_imgbtn_save);
        radg_gender = view.findViewById(R.id.sellout_radg_gender);

        imgbtn_save.setOnClickListener(this);
        btn_change_gift.setOnClickListener(this);
        btn_earn_point.setOnClickListener(this);
        // Look up the customer once the phone number field loses focus
        edt_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is false when focus leaves the field. An empty field sends no search, so
                // clearing the number keeps the previous customer and Pid.
                if (!b) {
                    if (!edt_phone_number.getText().toString().equals("")) {
                        searchCustimer(edt_phone_number.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Sends a fixed "id" of "1" with the typed number under "string".
     */
    private void searchCustimer(String str_phone_number) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", "1");
        hashMap.put("string", str_phone_number);

        APIUtils.LoadJSON(activity, hashMap, "http://api.example:8680/thsams/web/index.php?r=api%2Fsearchcustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "", "");
            }

            @Override
            public void success(String successString, int type) {
                try {
                    JSONObject jsonObject = new JSONObject(successString);
                    // Only status 1 counts as a match; a missing or different status sets the flag
                    // to false, and uiEnd then clears the form.
                    if (jsonObject.has("status") && (jsonObject.getInt("status") == 1)) {
                        bl_search_success = true;
                        if (jsonObject.has("data")) {
                            // The old results are dropped only when the response carries a data
                            // array; each element is parsed into its own InformationCustomer.
                            informationCustomerArrayList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                InformationCustomer informationCustomer = new InformationCustomer();
                                informationCustomer.partJSON(jsonArray.getJSONObject(i));
                                informationCustomerArrayList.add(informationCustomer);
                            }
                        }
                    } else {
                        bl_search_success = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
                // The form is filled only when the search succeeded and returned at least one
                // entry. The name is HoLot followed directly by Ten with no separator, so "A" and
                // "B" display as "AB".
                if (bl_search_success && informationCustomerArrayList.size()>0) {
                    informationCustomer = informationCustomerArrayList.get(0);
                    edt_phone_number.setText(informationCustomer.getStr_DTDD());
                    edt_customer_name.setText(informationCustomer.getStr_HoLot() + informationCustomer.getStr_Ten());
                    edt_address.setText(informationCustomer.getStr_DiaChi());
                    i_Pid = informationCustomer.getI_Pid();
                    str_result_phone_number = informationCustomer.getStr_DTDD();
                } else {
                    // With no match, only name and address are cleared; phone and email stay as
                    // typed, and i_Pid 0 blocks the gift and point screens.
                    edt_customer_name.setText("");
                    edt_address.setText("");
                    i_Pid = 0;
                    str_result_phone_number = "";
                }
                // The progress dialog is closed on both branches.
                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String failString) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id for the three buttons registered in init.
        switch (view.getId()) {
            case R.id.sellout_btn_change_gift:
                changeGift();
                break;
            case R.id.sellout_btn_earn_point:
                earnPoint();
                break;
            case R.id.sellout_imgbtn_save:
                saveCustomer();
                break;
        }
    }

    /**
     * Needs a customer from a search or a create; passes the Pid and the last searched phone
     * number as extras.
     */
    private void changeGift() {
        if (i_Pid != 0) {
            Intent i = new Intent(activity, ChangeGiftActivity.class);
            i.putExtra("Pid", i_Pid);
            i.putExtra("DTDD", str_result_phone_number);
            startActivity(i);
        } else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }
    }

    private void earnPoint() {
        if (i_Pid != 0) {
            Intent i = new Intent(activity, EarnPointActivity.class);
            i.putExtra("Pid", i_Pid);
            startActivity(i);
        } else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the current form contents with no local checks, so empty fields are sent as empty
     * strings.
     */
    private void saveCustomer() {
        HashMap<String, String> hashMapJsonData = new HashMap<>();
        hashMapJsonData = getDataForRequestAPI();
        APIUtils.LoadJSON(activity, hashMapJsonData, "http://api.example:8680/thsams/web/index.php?r=api%2Fcreatecustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "Please wait...", "Creating user");
            }

            @Override
            public void success(String successString, int type) {
                try {
                    JSONObject jsonObject = new JSONObject(successString);
                    // A response without status leaves the flag at false, as set by the previous
                    // uiEnd or the field's initial value, so it counts as a failure.
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 1) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            // The created customer's Pid replaces any Pid from an earlier search
                            // and enables the gift and point buttons.
                            i_Pid = object.getInt("Pid");
                            bl_check_create_success = true;
                        } else {
                            bl_check_create_success = false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void uiEnd() {
                if (bl_check_create_success) {
                    // Tapping OK opens the earn-point screen for the new customer; the toast
                    // branch covers a success response that carried Pid 0.
                    Common.showAlertDialog(activity, "Create Success.", "Success", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                            if (i_Pid != 0) {
                                Intent i = new Intent(activity, EarnPointActivity.class);
                                i.putExtra("Pid", i_Pid);
                                startActivity(i);
                            } else {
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
                } else {
                    Common.showAlertDialog(activity, "Create Fail.", "Fail", "", "", "OK", new MyListener() {
                        @Override
                        public void functionNegative() {

                        }

                        @Override
                        public void functionNeutral() {

                        }

                        @Override
                        public void functionPositive() {

                        }
                    });
                }
                // Cleared so that the next save cannot inherit this request's success.
                bl_check_create_success = false;
                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String failString) {

            }
        });
    }

    /**
     * Collects the form into the string map that the create endpoint expects; gender is turned
     * into a string through "" + i_gender.
     */
    private HashMap<String, String> getDataForRequestAPI() {
        HashMap<String, String> hashMap = new HashMap<>();
        String str_full_name = edt_customer_name.getText().toString();
        String str_phone_numbers = edt_phone_number.getText().toString();
        String str_DiaChi = edt_address.getText().toString();
        String str_email = edt_email.getText().toString();
        // Gender code: 0 for female, 1 otherwise
        int i_gender = 1;
        // getCheckedRadioButtonId returns -1 when nothing is checked, so an unanswered gender is
        // also sent as "1".
        if (radg_gender.getCheckedRadioButtonId() == R.id.sellout_rad_female) {
            i_gender = 0;
        }

        hashMap.put("DTDD", str_phone_numbers);
        hashMap.put("full_name", str_full_name);
        hashMap.put("gender", "" + i_gender);
        hashMap.put("DiaChi", str_DiaChi);
        hashMap.put("email", str_email);
        hashMap.put("createbyuser", "1");

        return hashMap;
    }

    /**
     * True only when the whole string matches Android's email pattern; an empty string returns
     * false.
     */
    private boolean validEmail(String strEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
    }

    /**
     * Forwards the Uri to the host only while a listener is set.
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
        // Drops the listener so that no callback reaches a host the fragment has left.
        mListener = null;
    }

    /**
     * Contract a host activity implements to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
