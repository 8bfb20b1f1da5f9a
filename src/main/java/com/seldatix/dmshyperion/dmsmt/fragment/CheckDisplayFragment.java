/*
 * Looks up a customer by phone number, fills the form from the first match, and lets the user open
 * the earn-point or change-gift screens for that customer or send the form to create a new one.
 * Each server call goes through APIUtils.LoadJSON with a callback. Its success method parses the
 * JSON and sets flags and fields, and its uiEnd method reads them to update the views and close
 * the shared progress dialog. The field i_Pid links the flows: a search sets it to the match or
 * resets it to 0, a successful create sets it to the new id, and the navigation actions refuse to
 * run while it is 0.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDisplayFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private InformationCustomer informationCustomer;
    private OnFragmentInteractionListener mListener;

    public CheckDisplayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CheckDisplayFragment.
     */
    public static CheckDisplayFragment newInstance(String param1, String param2) {
        // Storing the parameters in the arguments bundle instead of fields lets the framework hand
        // them back to onCreate when it recreates the fragment.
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
        // Arguments are null when the fragment is built with the public constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.mt_fragment_checkdisplay, container, false);
        // Listeners and the progress dialog are set up here, when the view exists, because init
        // reads views from the inflated layout.
        init(view);
        return view;
    }

    private EditText edt_phone_number = null;
    private EditText edt_customer_name = null;
    private EditText edt_email = null;
    private EditText edt_address = null;
    private RadioGroup radg_gender = null;
    private Button btn_earn_point = null;
    private Button btn_change_gift = null;
    private Activity activity = null;
    /**
     * Phone number as returned by the server for the matched customer, not as typed. It is passed
     * on to the change-gift screen.
     */
    private String str_result_phone_number = "";
    /**
     * Written in the search callback's success method and read in its uiEnd method to choose
     * between filling and clearing the form.
     */
    private Boolean bl_search_success = false;
    /**
     * Zero means no customer is selected, and earnPoint, changeGift and the post-create dialog all
     * check for it before starting a screen.
     */
    private int i_Pid = 0;
    /**
     * Results of the latest search. Only the first entry is ever shown.
     */
    ArrayList<InformationCustomer> informationCustomerArrayList = new ArrayList<>();
    private ImageButton imgbtn_save = null;
    /**
     * Result of the latest create request, reset to false at the end of each uiEnd so the next
     * save starts from failure.
     */
    private boolean bl_check_create_success = false;
    private ProgressDialog progressDialog = null;

    private void init(View view) {
        activity = getActivity();
        // A single dialog instance is created per view and shared by the search and create
        // requests.
        progressDialog = new ProgressDialog(activity);
        // Passes the host activity's root content view, not only this fragment's view, to
        // HidenKeyboard.setupUI.
        HidenKeyboard.setupUI(activity.findViewById(android.R.id.content), activity);
        edt_phone_number = view.findViewById(R.id.checkdisplay_edt_phone_number);
        edt_customer_name = view.findViewById(R.id.checkdisplay_edt_customer_name);
        edt_email = view.findViewById(R.id.checkdisplay_edt_email);
        edt_address = view.findViewById(R.id.checkdisplay_edt_address);
        btn_change_gift = view.findViewById(R.id.checkdisplay_btn_change_gift);
        btn_earn_point = view.findViewById(R.id.checkdisplay_btn_earn_point);
        imgbtn_save = view.findViewById(R.id.checkdisplay_imgbtn_save);
        radg_gender = view.findViewById(R.id.checkdisplay_radg_gender);
        imgbtn_save.setOnClickListener(this);
        btn_change_gift.setOnClickListener(this);
        btn_earn_point.setOnClickListener(this);
        // Look up the customer once the phone number field loses focus
        edt_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A search runs only when focus leaves a non-empty field, so typing sends no
                // requests. Emptying the field leaves the earlier result and i_Pid in place.
                if (!hasFocus) {
                    if (!edt_phone_number.getText().toString().equals("")) {
                        searchCustimer(edt_phone_number.getText().toString());
                    }
                }
            }
        });


    }

    private void searchCustimer(String str_phone_number) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", 1 + "");
        data.put("string", str_phone_number);
        // Resetting before the request keeps a stale match from a previous search from refilling
        // the form if this response fails to parse or reports failure.
        bl_search_success = false;
        informationCustomerArrayList.clear();
        APIUtils.LoadJSON(activity, data, "http://api.example:8680/thsams/web/index.php?r=api%2Fsearchcustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "", "");
            }

            @Override
            public void success(String jsonString, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("status")) {
                        // A response without "status" skips this block, and the flag stays false
                        // from the reset before the request.
                        if (jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS) {
                            bl_search_success = true;
                            if (jsonObject.has("data")) {
                                // Each element of "data" is parsed by partJSON into a new
                                // InformationCustomer, and the list is rebuilt from them.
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
                    }
                } catch (Exception e) {
                    // Any parse error counts as a failed search, so uiEnd clears the name and
                    // address.
                    bl_search_success = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {

            }

            @Override
            public void uiEnd() {
                // A successful status with an empty data array still takes the else branch: for
                // example, "data": [] gives size 0, so the fields are cleared and i_Pid becomes 0.
                if (bl_search_success && informationCustomerArrayList.size() > 0) {
                    informationCustomer = informationCustomerArrayList.get(0);
                    edt_phone_number.setText(informationCustomer.getStr_DTDD());
                    // The name is the two parts joined with no separator, so "A" and "B" display
                    // as "AB". Email and gender are not filled from the match.
                    edt_customer_name.setText(informationCustomer.getStr_HoLot() + informationCustomer.getStr_Ten());
                    edt_address.setText(informationCustomer.getStr_DiaChi());
                    i_Pid = informationCustomer.getI_Pid();
                    str_result_phone_number = informationCustomer.getStr_DTDD();
                } else {
                    // The phone field keeps what the user typed, and the email field is left
                    // untouched.
                    edt_customer_name.setText("");
                    edt_address.setText("");
                    i_Pid = 0;
                    str_result_phone_number = "";

                }
                // The dialog is closed on both branches once the form has been updated.
                Common.FinishProgressDialog(progressDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the three views that init registers with this listener.
        switch (v.getId()) {
            case R.id.checkdisplay_btn_earn_point:
                earnPoint();
                break;
            case R.id.checkdisplay_btn_change_gift:
                changeGift();
                break;
            case R.id.checkdisplay_imgbtn_save:
                saveCustomer();
                break;
        }
    }

    private void changeGift() {
        if (i_Pid != 0) {
            Intent intent = new Intent(activity, ChangeGiftActivity.class);
            intent.putExtra("Pid", i_Pid);
            // The change-gift screen gets both the id and the server's phone number, while the
            // earn-point screen gets only the id.
            intent.putExtra("DTDD", str_result_phone_number);
            startActivity(intent);
        } else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }

    }

    private void earnPoint() {
        if (i_Pid != 0) {
            Intent intent = new Intent(activity, EarnPointActivity.class);
            intent.putExtra("Pid", i_Pid);
            startActivity(intent);
        } else {
            Toast.makeText(activity, "Nhap Thong Tin Khach Hang", Toast.LENGTH_LONG).show();
        }


    }

    private void saveCustomer() {
        HashMap<String, String> data = new HashMap<>();
        // The empty map is replaced right away by the form data.
        data = getDataForRequestAPI();
        APIUtils.LoadJSON(activity, data, "http://api.example:8680/thsams/web/index.php?r=api%2Fcreatecustomer", new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "Please wait...", "Creating user");
            }


            @Override
            public void success(String jsonString, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS) {

                            // If "data" lacks "Pid", getInt throws and the catch leaves the flag
                            // false, so uiEnd shows the failure dialog.
                            JSONObject data = jsonObject.getJSONObject("data");
                            i_Pid = data.getInt("Pid");
                            bl_check_create_success = true;
                        } else {
                            bl_check_create_success = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {

            }

            @Override
            public void uiEnd() {
                // On success, the dialog's OK button opens the earn-point screen for the newly
                // created id. The check for 0 there covers a server reply of Pid 0.
                if (bl_check_create_success) {
                    Common.showAlertDialog(activity, "Create Success.", "Success", "", "",
                            "OK",
                            new MyListener() {
                                @Override
                                public void functionPositive() {
                                    if (i_Pid != 0) {
                                        Intent intent = new Intent(activity, EarnPointActivity.class);
                                        intent.putExtra("Pid", i_Pid);
                                        startActivity(intent);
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
                    Common.showAlertDialog(activity, "Create Fail.", "Fail", "", "",
                            "OK",
                            new MyListener() {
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
                // Reset after the dialog is shown so the next save does not report an old success.
                bl_check_create_success = false;
                Common.FinishProgressDialog(progressDialog);
            }
        });

    }

    private HashMap<String, String> getDataForRequestAPI() {
        HashMap<String, String> createCustomer = new HashMap<>();
        String str_customer_name = edt_customer_name.getText().toString();
        String str_phone_number = edt_phone_number.getText().toString();
        String str_address = edt_address.getText().toString();
        String str_email = edt_email.getText().toString();
        int i_gender;
        // Gender is encoded as 0 for the female radio button and 1 for anything else, including no
        // selection.
        if (radg_gender.getCheckedRadioButtonId() == R.id.checkdisplay_rad_female) {
            i_gender = 0;
        } else {
            i_gender = 1;
        }
        createCustomer.put("DTDD", str_phone_number);
        createCustomer.put("full_name", str_customer_name);
        createCustomer.put("gender", i_gender + "");
        createCustomer.put("DiaChi", str_address);
        createCustomer.put("email", str_email);
        // Every create request sends "createbyuser" as the fixed value "1".
        createCustomer.put("createbyuser", "1");

        return createCustomer;
    }

    private boolean validEmail(String str_email) {
        return (Patterns.EMAIL_ADDRESS.matcher(str_email).matches());
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri to the host only when a listener is set, and onDetach clears it.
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
        // Cleared so a detached fragment cannot call back into its former host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
