/*
 * Drives the screen for one customer visit: it shows the customer's daily summary, turns the visit
 * buttons on or off from the visit status, and routes check-in, checkout, close-store, sale-order
 * and report actions. Every server call is an AsyncTask inner class. Each one posts a JSON body to
 * ServerPath.API_URL that names a server procedure and passes positional p1..pn parameters, then
 * joins the reply lines and parses them with Gson into a MessageResult. The tasks hand results
 * back through fragment fields: the summary lands in customerInfo, which checkout and the distance
 * check read, and the product and brand lists land in listDTO and lstInfoSearch, which order
 * navigation packs into bundles. Checkout runs as a chain: SystemTimeTask, then checkoutPopup,
 * then checkout, then an UpdateTask that returns to the customer list on success.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Created through newInstance with a bundle that carries "customer_entity", "CustomerListItem" and
 * an optional "message", which onCreate reads. Most code here dereferences customerItem. The
 * lifecycle methods and most handlers wrap their work in catch blocks that only print the stack
 * trace, so a missing item leaves the screen inert rather than crashing it.
 */
public class QuickAccessView extends BaseFragment implements OnClickListener, OnEventControlListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View rootView; // view chinh cua fragment
    private Activity activity = null;
    private TextView tvCustInfo;
    private TextView tvTargetDay;
    private TextView tvAmountMonth;

    private LinearLayout btnCheckin;
    private LinearLayout btnDisplayList;
    private LinearLayout btnRegisterKeyshop;
    private LinearLayout btnStockCheck;
    private LinearLayout btnSaleOrder;
    private LinearLayout btnCheckout;
    private LinearLayout btnCloseStore;
    private LinearLayout btnHistory;

    private LinearLayout btnKpiDay;
    private LinearLayout btnKpiMonth;
    private LinearLayout btnMhttDay;
    private LinearLayout btnMhttMonth;
    private LinearLayout linearLayout_store;

    private CustomerEntities customer;
    /**
     * The visit record shared with the tasks. UpdateTask, ValidVisit and the navigation methods
     * read it. Check-in, checkout, UpdateTask and GetCustomerSummaryTask rewrite its visitStatus,
     * which setEnableAllButton turns into button states.
     */
    private CustomerListItem customerItem;
    /**
     * Holds the most recently started UpdateTask. Each new action overwrites the reference and
     * never cancels a task that is still running.
     */
    private UpdateTask _updateTask;

    private TextView txt_title_store;
    private String storeName = "";
    private String storeAddress = "";
    private String time = "";
    private String phone = "";

    private ProductListTask mAuthTask = null;
    private BrandListTask brandTask = null;

    private UpdateLocationCustomerTask updateLocationCustomerTask;

    private String latLng = "";

    /**
     * Started in onCreate and started again after a successful check-in, which replaces this
     * reference.
     */
    private GetCustomerSummaryTask getCustomerSummaryTask;

    private static final int CONFIRM_CHECKOUT_OK = 5001;
    private static final int CONFIRM_CHECKOUT_CANCEL = 5002;

    public static final String MESSAGE = "message";
    public static final String LIST_PRODUCT = "LIST_PRODUCT";
    public static final String LIST_BRAND = "LIST_BRAND";
    /**
     * Static, so every instance shares it. onCreate sets it from the "message" argument, and
     * onCreateView clears it after showing it once.
     */
    public static String myMessage;
    private ValidVisit mValidVisit;
    /**
     * ValidVisit writes these two fields on its worker thread from the STATUS and ERRMSG columns,
     * and its onPostExecute reads them. A statusValid of 1 opens order creation; any other value
     * shows errorMessenger.
     */
    private int statusValid = 0;
    private String errorMessenger = "";
    /**
     * SystemTimeTask fills this from the SYSTEM_TIME column. It stays at its previous value when
     * the reply has no rows.
     */
    public String nowStr;

    /**
     * The bundle becomes the fragment's arguments as given, so the keys read in onCreate must
     * already be in it.
     */
    public static QuickAccessView newInstance(Bundle bundle) {
        QuickAccessView fragment = new QuickAccessView();
        fragment.setArguments(bundle);
        return fragment;
    }

    public QuickAccessView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            customer = (CustomerEntities) bundle.getSerializable("customer_entity");
            customerItem = (CustomerListItem) bundle.getSerializable("CustomerListItem");
            myMessage = bundle.getString("message");
        }
        activity = getActivity();
        try {
            // A null customerItem or aCustomer throws here. The catch below then skips all three
            // background tasks, and the screen gets no summary and no product lists.
            String customerId = customerItem.aCustomer.getCustomerId();

            // All three filters are empty strings. A non-numeric customer id makes Long.parseLong
            // throw before any task is created, which also lands in the catch.
            mAuthTask = new ProductListTask(QuickAccessView.this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), Long.parseLong(customerId), "", "",
                    "");
            mAuthTask.execute((Void) null);

            brandTask = new BrandListTask(QuickAccessView.this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            brandTask.execute((Void) null);

            // The dialog is shown after two tasks are already running, and that is still in time.
            // AsyncTask delivers onPostExecute on the main thread, which stays busy until onCreate
            // returns. Any product or brand task that succeeds closes the dialog, and
            // GetCustomerSummaryTask closes it even when it fails.
            parent.showProgressDialog("Đang xử lý");
            getCustomerSummaryTask = new GetCustomerSummaryTask(QuickAccessView.this, customerId, GlobalInfo.getInstance().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            getCustomerSummaryTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the display-list button uses with DisplayListActivity. A
        // result code of 1 from that screen recomputes the button states from customerItem.
        if (requestCode == 1 && resultCode == 1) {
            setEnableAllButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            rootView = inflater.inflate(R.layout.customer_quick_access, container, false);

            tvCustInfo = (TextView) rootView.findViewById(R.id.tvCustInfo);
            tvTargetDay = (TextView) rootView.findViewById(R.id.tvTargetDay);
            tvAmountMonth = (TextView) rootView.findViewById(R.id.tvAmountMonth);
            btnCheckin = (LinearLayout) rootView.findViewById(R.id.btnCheckin);
            btnDisplayList = (LinearLayout) rootView.findViewById(R.id.btnDisplayList);
            btnRegisterKeyshop = (LinearLayout) rootView.findViewById(R.id.btnRegisterKeyshop);
            btnStockCheck = (LinearLayout) rootView.findViewById(R.id.btnStockCheck);
            btnSaleOrder = (LinearLayout) rootView.findViewById(R.id.btnSaleOrder);
            btnCloseStore = (LinearLayout) rootView.findViewById(R.id.btnCloseStore);
            btnHistory = (LinearLayout) rootView.findViewById(R.id.llHistoryList);
            btnCheckout = (LinearLayout) rootView.findViewById(R.id.btnCheckout);
            btnKpiDay = (LinearLayout) rootView.findViewById(R.id.btnKpiDay);
            btnKpiMonth = (LinearLayout) rootView.findViewById(R.id.btnKpiMonth);
            btnMhttDay = (LinearLayout) rootView.findViewById(R.id.btnMhttDay);
            btnMhttMonth = (LinearLayout) rootView.findViewById(R.id.btnMhttMonth);

            // A customer that already has a sale order gets an immediate customer_visit update
            // with object type 4, the same type checkout sends for such customers.
            // isBackToCustomerList is false, so a success only closes the progress dialog.
            if (customerItem != null && customerItem.isHaveSaleOrder) {
                _updateTask = new UpdateTask(QuickAccessView.this,
                        GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                        GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), customerItem,
                        4, false);
                _updateTask.execute((Void) null);
            }

            // Button states are set before the listeners are wired. GetCustomerSummaryTask may
            // change visitStatus again and recompute them when its reply arrives.
            setEnableAllButton();
            if (myMessage != null && myMessage.trim().length() > 0) {
                parent.showDialog(myMessage);
                // Cleared after it is shown, so a view recreated without a new onCreate does not
                // show the message a second time.
                myMessage = QuickAccessView.myMessage = null;
            }

            btnCheckin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkin();
                }
            });

            btnDisplayList.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request code 1 comes back through onActivityResult. The item and
                    // DISPLAY_LIST_TYPE "2" go to DisplayListActivity as extras.
                    Intent intent = new Intent(parent, DisplayListActivity.class);
                    intent.putExtra("customer_entity", customerItem);
                    intent.putExtra("DISPLAY_LIST_TYPE", "2");
                    startActivityForResult(intent, 1);
                }
            });

            btnRegisterKeyshop.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The customer id goes as a string under "cusID", and "editkeyshop" is always
                    // 18.
                    bundle.putString("cusID", customerItem.aCustomer.getCustomerId());
                    bundle.putInt("editkeyshop", 18);
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REGISTER_KEYSHOP,
                            SaleController.getInstance());

                }
            });

            btnStockCheck.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cusID", customer.getCustomerId() + "");
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW, SaleController.getInstance());
                }
            });

            btnSaleOrder.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sale order first asks the server, through ValidVisit, whether an order is
                    // allowed at the current position. gotoCreateOrder runs only when that reply
                    // carries STATUS 1.
                    getApiValidVisit(customerItem);
                }
            });

            btnHistory.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoOrderHistory(customerItem);
                }
            });

            btnStockCheck.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stock check sends the whole CustomerListItem, under "CustomerListItem", to
                    // the remain-product view.
                    gotoRemainProductView(customerItem);
                }
            });

            btnCloseStore.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeStore();
                }
            });

            btnCheckout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checkout begins with a server-time request. SystemTimeTask.onPostExecute
                    // moves on to checkoutPopup whether or not that request succeeded.
                    prepareCheckout();
                }
            });

            btnKpiDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The four report buttons each pass an empty bundle and differ only in the
                    // action constant, so the target screens receive no customer data from here.
                    Bundle bundle = new Bundle();
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_DAY_QUICK_ACCESS, SaleController.getInstance());
                }
            });

            btnKpiMonth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS, SaleController.getInstance());
                }
            });

            btnMhttDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_DAY_QUICK_ACCESS, SaleController.getInstance());
                }
            });

            btnMhttMonth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_MONTH_QUICK_ACCESS, SaleController.getInstance());
                }
            });

            // edit button close and finish in customer map
            parent.removeMenuCloseCustomer();
            parent.removeMenuFinishCustomer();


        } // try
        catch (Exception e) {
            e.printStackTrace();
        }

        // If inflation throws on the first creation, rootView is still null and null is returned.
        return rootView;
    }

    /**
     * Only starts SystemTimeTask. No checkout state changes until that request ends and its
     * onPostExecute runs.
     */
    private void prepareCheckout() {

        try {
            SystemTimeTask systemTimeTask = new SystemTimeTask(this);
            systemTimeTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 in every case, after switching to the customer list.
     */
    public int onBackPressed() {
        gotoCustomerList();
        return 1;
    }

    /**
     * Maps customerItem.visitStatus to button states. Only VISITED_FINISHED turns on checkout,
     * keyshop, sale order, stock check and history and turns off check-in; every other status does
     * the reverse. A successful type-8 UpdateTask sets VISITED_FINISHED, so the set flips after
     * check-in. A null customerItem throws before any button changes.
     */
    public void setEnableAllButton() {
        try {
            if (customerItem.visitStatus != CustomerListItem.VISIT_STATUS.VISITED_FINISHED) {
                setEnableButton(btnCheckin, true);
                setEnableButton(btnCheckout, false);
                setEnableButton(btnRegisterKeyshop, false);
                setEnableButton(btnSaleOrder, false);
                setEnableButton(btnStockCheck, false);
                setEnableButton(btnHistory, false);

            } else {
                setEnableButton(btnCheckin, false);
                setEnableButton(btnCheckout, true);
                setEnableButton(btnRegisterKeyshop, true);
                setEnableButton(btnSaleOrder, true);
                setEnableButton(btnStockCheck, true);
                setEnableButton(btnHistory, true);
            }

            // The display list needs a non-blank getDislay() value and a status other than
            // NONE_VISIT. A VISITING customer with any non-blank display value turns it on; a
            // NONE_VISIT customer never does.
            if (customerItem.aCustomer.getDislay() == null || customerItem.aCustomer.getDislay().trim().length() <= 0
                    || customerItem.visitStatus == CustomerListItem.VISIT_STATUS.NONE_VISIT) {
                setEnableButton(btnDisplayList, false);
            } else {
                setEnableButton(btnDisplayList, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A disabled view is dimmed to 0.3 alpha and an enabled view goes back to 1.0. A null view
     * throws inside this method and is caught here, so one missing layout id does not stop the
     * calls that follow.
     */
    private void setEnableButton(View btn, boolean isEnable) {
        try {
            btn.setEnabled(isEnable);
            if (isEnable) {
                btn.setAlpha(1.0f);
            } else {
                btn.setAlpha(new Float("0.3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-in reverse-geocodes the stored GPS fix to an address line and sends it with the
     * coordinates through UpdateLocationCustomerTask. It then stamps the start time locally and
     * sends a customer_visit update with object type 8.
     */
    private void checkin() {

        try {
            GlobalBaseActivity baseActivity = new GlobalBaseActivity();
            baseActivity.logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Checkin cửa hàng");
            String customerId = customerItem.aCustomer.getCustomerId();

            double latitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
            double longitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();

            for (int i = 0; i < 5; i++) {
                try {
                    new Geocoder(getActivity(), Locale.getDefault());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            // getFromLocation can throw, and get(0) throws when the list is empty. In both cases
            // the catch shows the check-in failure dialog, no request is sent and customerItem is
            // left unchanged.
            Address address = geocoder.getFromLocation(latitude, longitude, 1).get(0);

            String location = address.getAddressLine(0);

            updateLocationCustomerTask = new UpdateLocationCustomerTask(QuickAccessView.this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), latitude, longitude,
                    customerItem.isOr, Long.parseLong(customerId), location);
            updateLocationCustomerTask.execute((Void) null);

            Date time = Calendar.getInstance().getTime();
            // The start time comes from the device clock in dd/MM/yyyy HH:mm:ss. It is sent as p8
            // by this request and by the later checkout.
            customerItem.visitStartTime = DateUtils.formatDate(time, "dd/MM/yyyy HH:mm:ss");
            customerItem.checkinStatus = CustomerListItem.VISIT_STATUS.VISITING;
            // Resetting isHaveSaleOrder means UpdateTask applies the location and distance checks
            // to a route customer (isOr 0) on this request.
            customerItem.isHaveSaleOrder = false;
            // visitStatus becomes VISITING only when the global isTakePhotoDisplay flag is set.
            // Otherwise only checkinStatus changes before the buttons are recomputed.
            if (GlobalInfo.getInstance().isTakePhotoDisplay) {
                customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITING;
            }
            setEnableAllButton();
            // Object type 8 marks this as the check-in request. UpdateTask.onPostExecute then
            // shows the check-in dialogs and, on success, reloads the summary.
            _updateTask = new UpdateTask(QuickAccessView.this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), customerItem,
                    8, false);
            _updateTask.execute((Void) null);

        } catch (Exception e) {
            GlobalBaseActivity baseActivity = new GlobalBaseActivity();
            baseActivity.logMobile(GlobalBaseActivity.LOG_TYPE_EXCEPTION, "Checkin cửa hàng: " + e);
            // Every exception in the steps above ends here: no geocoder result, a missing GPS
            // profile or a non-numeric customer id.
            parent.showDialog("Checkin không thành công. Vui lòng vào màn hình vị trí khách hàng hoặc vào app Google Map định vị lại.");
            e.printStackTrace();
        }
    }

    /**
     * Blocks checkout until the summary reports a start time. A null customerInfo or a null
     * start_time_str shows a toast and stops. An empty start_time_str is not null, so it passes.
     */
    private void checkoutPopup() {
        try {
            if (customerInfo == null
                    || (customerInfo != null && customerInfo.start_time_str == null)) {
                GlobalUtil.showToast("Bạn chưa checkin");
                return;
            }

            checkout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkout() {
        try {
            Date time = Calendar.getInstance().getTime();
            // The end time and the VISITED_FINISHED status are written before the request, so they
            // stay on customerItem even if the server rejects the checkout.
            customerItem.visitEndTime = DateUtils.formatDate(time, "dd/MM/yyyy HH:mm:ss");

            parent.showLoadingDialog();
            // The object type is 4 when the customer already has a sale order and 0 otherwise.
            // With an order, UpdateTask skips the location and distance checks.
            int actionType = 0;
            if (customerItem.isHaveSaleOrder) {
                actionType = 4;
            }
            customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;

            // isBackToCustomerList is true, so a successful reply switches to the customer list. A
            // failure closes the progress dialog and shows the checkout failure message.
            _updateTask = new UpdateTask(QuickAccessView.this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), customerItem,
                    actionType, true);
            _updateTask.execute((Void) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the item on the host SalesPersonActivity and shows its confirmation popup, then at
     * once sends a customer_visit update with object type 1, without waiting for the popup's
     * answer. A host of another type throws ClassCastException, and the catch swallows it before
     * the update is sent.
     */
    private void closeStore() {
        try {
            ((SalesPersonActivity) parent).currentVisitCustomer = customerItem;
            ((SalesPersonActivity) parent).showPopupConfirmCustomerClose();

            _updateTask = new UpdateTask(QuickAccessView.this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), customerItem,
                    1, false);
            _updateTask.execute((Void) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigation puts these two objects into bundles. ProductListTask and BrandListTask replace
     * them on their worker threads, so an order screen opened before those tasks finish receives
     * the freshly constructed objects made here.
     */
    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();

    /**
     * Unlike the other navigation methods, this one builds the ActionEvent itself, with this
     * fragment as sender, and dispatches it through UserController instead of SaleController.
     */
    private void gotoFindProductAddToListOrder(CustomerListItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("cusID", item.aCustomer.getCustomerId());
        bundle.putInt("cusTypeID", item.aCustomer.getCustomerTypeId());

        bundle.putSerializable(LIST_PRODUCT, listDTO);
        bundle.putSerializable(LIST_BRAND, lstInfoSearch);

        ActionEvent action = new ActionEvent();
        action.sender = this;
        action.viewData = bundle;
        action.action = ActionEventConstant.GO_TO_LIST_PRODUCTS_ADD_ORDER_LIST;

        UserController.getInstance().handleSwitchFragment(action);
    }

    /**
     * Sends the item to GO_TO_REMAIN_PRODUCT_VIEW, the same action and key that
     * gotoRemainProductView uses.
     */
    private void gotoListOrderHistory(CustomerListItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem", item);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW, SaleController.getInstance());
    }

    private void gotoRemainProductView(CustomerListItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem", item);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW, SaleController.getInstance());
    }

    /**
     * Builds the order screen's bundle. The customer fields come from item, but the
     * "CustomerListItem" entry is the fragment's own customerItem. The fixed values are "orderId"
     * "0", state 0, a null "suggestListOrder" and hasRemainProduct false. isOr goes as a string,
     * and routingId as a long.
     */
    private void gotoCreateOrder(CustomerListItem item) {

        String customerId = item.aCustomer.getCustomerId();
        String customerCode = item.aCustomer.getCustomerCode();
        String customerName = item.aCustomer.getCustomerName();
        String address = item.aCustomer.getStreet();
        int customerTypeId = item.aCustomer.getCustomerTypeId();
        int isOr = item.isOr;
        String staffCashierStaffIDId = item.aCustomer.cashierStaffID;
        String deliverID = item.aCustomer.deliverID;
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem", this.customerItem);
        bundle.putString("cusID", customerId);
        bundle.putString("cusName", customerName);
        bundle.putString("customer add", address);
        bundle.putString("cusCode", customerCode);
        bundle.putString("deliveryId", deliverID);
        bundle.putString("cashierStaffId", staffCashierStaffIDId);
        bundle.putString("orderId", "0");
        bundle.putString("isOr", "" + isOr);
        bundle.putInt("cusTypeID", customerTypeId);
        bundle.putSerializable("suggestListOrder", null);
        bundle.putBoolean("hasRemainProduct", false);
        bundle.putInt("state", 0);
        bundle.putLong("routingId", item.routingId);

        bundle.putSerializable(LIST_PRODUCT, listDTO);
        bundle.putSerializable(LIST_BRAND, lstInfoSearch);

        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
    }

    /**
     * savedAction is recorded before switching, so the profile holds it even if the switch throws.
     */
    private void gotoCustomerList() {
        try {
            GlobalInfo.getInstance().getProfile().savedAction = ActionEventConstant.GET_CUSTOMER_LIST;
            // Passes a null bundle, so the list screen gets no arguments from here.
            handleSwitchFragment(null, ActionEventConstant.GET_CUSTOMER_LIST, SaleController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the GPS fix stored in the profile and wraps it in a new LatLng on each call.
     * UpdateTask uses it as the device position.
     */
    public LatLng getLocations() {
        double latitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        double longtitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        LatLng latLng = new LatLng(latitude, longtitude);
        return latLng;
    }


    /**
     * Builds the same bundle as gotoCreateOrder but sends it with GET_LIST_ORDER_HISTORY. Any
     * exception while reading the item is printed, and no switch happens.
     */
    private void gotoOrderHistory(CustomerListItem item) {
        try {

            String customerId = item.aCustomer.getCustomerId();
            String customerCode = item.aCustomer.getCustomerCode();
            String customerName = item.aCustomer.getCustomerName();
            String address = item.aCustomer.getStreet();
            int customerTypeId = item.aCustomer.getCustomerTypeId();
            int isOr = item.isOr;
            String staffCashierStaffIDId = item.aCustomer.cashierStaffID;
            String deliverID = item.aCustomer.deliverID;
            Bundle bundle = new Bundle();
            bundle.putSerializable("CustomerListItem", this.customerItem);
            bundle.putString("cusID", customerId);
            bundle.putString("cusName", customerName);
            bundle.putString("customer add", address);
            bundle.putString("cusCode", customerCode);
            bundle.putString("deliveryId", deliverID);
            bundle.putString("cashierStaffId", staffCashierStaffIDId);
            bundle.putString("orderId", "0");
            bundle.putString("isOr", "" + isOr);
            bundle.putInt("cusTypeID", customerTypeId);
            bundle.putSerializable("suggestListOrder", null);
            bundle.putBoolean("hasRemainProduct", false);
            bundle.putInt("state", 0);
            bundle.putLong("routingId", item.routingId);

            bundle.putSerializable(LIST_PRODUCT, listDTO);
            bundle.putSerializable(LIST_BRAND, lstInfoSearch);

            handleSwitchFragment(bundle, ActionEventConstant.GET_LIST_ORDER_HISTORY, SaleController.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set tinh hinh phat sinh trong ngay cho customer
     *
     * @param info
     */
    public void renderCustomerSummary(CustomerInfo info) {
        try {
            if (info != null) {
                tvCustInfo.setText(info.short_code + " - " + info.customer_name + ". " + info.visit_time_str);
            }
            if (tvAmountMonth != null && tvTargetDay != null) {
                tvAmountMonth.setText("Doanh số phát sinh tháng hiện tại: " + info.getAmountMonth());
                tvTargetDay.setText("Mục tiêu ngày: " + info.getTargetDay());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards the URI only while a listener is set; onDetach clears it.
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
        mListener = null;
    }

    /**
     * Sends the device fix, the customer's stored coordinates, isOr and the shop's distanceOrder
     * to ValidVisit. No distance is computed on the device for this check.
     */
    private void getApiValidVisit(CustomerListItem item) {
        double latitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        double longtitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        mValidVisit = new ValidVisit(QuickAccessView.this, GlobalInfo.getInstance().getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), item.aCustomer.customerId,
                latitude, longtitude, item.aCustomer.lat, item.aCustomer.lng, item.isOr,
                GlobalInfo.getInstance().getShopManaged().distanceOrder, item);
        mValidVisit.execute((Void) null);
    }

    /**
     * Fetches BRAND_LIST_BY_SHOP for the shop and the staff inherit id. On a parsed reply it
     * replaces the fragment's lstInfoSearch from the worker thread.
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final QuickAccessView parent;

        BrandListTask(QuickAccessView view, long shopId, long inheritID) {
            this.shopId = shopId;
            this.staffId = inheritID;
            this.parent = view;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);
                // Values are concatenated into quoted JSON strings, so shopId 12 and staffId 34
                // give "p1":"12","p2":"34".
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.BRAND_LIST_BY_SHOP\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + staffId + "\"}]}";

                try {
                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    // A null response skips reading and leaves the builder empty. Gson returns
                    // null for empty input, so the task then returns false.
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        // Only status 200 is read; any other status ends the task with false.
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            // Joining lines without separators keeps valid JSON valid, since JSON
                            // allows no raw line breaks inside strings.
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }
                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);
                    if (msg == null) {
                        return false;
                    } else {
                        // The new DTO is assigned before parsing. If parsing throws, the fragment
                        // still holds this new, partly filled object while the task returns false.
                        lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
                        lstInfoSearch.parseFromMessage(msg);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Closes the shared progress dialog only on success. A failure leaves it open until
            // another task closes it.
            if (success) {
                parent.parent.closeProgressDialog();
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads customer_summary2 into the fragment's customerInfo and derives visitStatus from it. It
     * is the only task here that closes the progress dialog even on failure.
     */
    public class GetCustomerSummaryTask extends AsyncTask<Void, Void, Boolean> {
        private String customerId;
        private long shopid;
        private long staffid;
        private QuickAccessView quickAccessView;

        GetCustomerSummaryTask(QuickAccessView quickAccessView, String customerId, long shopid, long staff) {
            this.quickAccessView = quickAccessView;
            this.customerId = customerId;
            this.staffid = staff;
            this.shopid = shopid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);

                // The parameter order is shop, staff, then customer, which differs from the
                // constructor's order.
                String contentMess = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_summary2\", \"PARAMS\": [{\"p1\":\""
                        + shopid + "\",\"p2\":\"" + staffid + "\",\"p3\":\"" + customerId + "\"}]}";

                ByteArrayEntity se = new ByteArrayEntity(contentMess.getBytes("UTF-8"));
                post.setEntity(se);
                HttpResponse response = client.execute(post);
                InputStream is;
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == 200) {
                        is = response.getEntity().getContent();
                        Scanner sc = new Scanner(is);
                        while (sc.hasNext()) {
                            stringBuilder.append(sc.nextLine());
                        }
                        is.close();
                        sc.close();
                    } else {
                        return false;
                    }
                }

                Gson gson = new Gson();
                MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                if (msg == null) {
                    return false;
                } else {
                    // customerInfo is replaced before parsing. For example, if AMOUNT_TARGET_DAY
                    // is not an integer, parsing throws before any field is set: the getters
                    // return "0", start_time_str stays null, and checkoutPopup will refuse
                    // checkout.
                    customerInfo = new CustomerInfo();
                    customerInfo.parseFromMessage(msg);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // This task has no field named parent, so the name resolves to the enclosing
            // fragment's inherited parent.
            parent.closeProgressDialog();
            // Renders whatever customerInfo holds, which after a failed run may be a value from an
            // earlier run or null.
            quickAccessView.renderCustomerSummary(customerInfo);
            // A missing or blank start time means no check-in yet. The status becomes NONE_VISIT,
            // which turns off the display list and, since it is not VISITED_FINISHED, leaves only
            // check-in usable.
            if (customerInfo != null
                    && ((customerInfo.start_time_str == null)
                    || (customerInfo.start_time_str != null && customerInfo.start_time_str.trim().length() == 0))
                    && (customerItem != null)) {
                customerItem.visitStatus = CustomerListItem.VISIT_STATUS.NONE_VISIT;
            }
            // With a non-blank start time, a visit_minute below 1 marks the visit finished. A
            // visit_minute of "0" gives VISITED_FINISHED, while "5" leaves the status as it was.
            if (customerInfo != null
                    && (customerInfo.start_time_str != null && customerInfo.start_time_str.trim().length() > 0)
                    && (customerItem != null)) {
                int temp = StringUtil.parseInt(customerInfo.visit_minute);
                if (temp < 1) {
                    customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;
                }
            }
            setEnableAllButton();
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends one customer_visit record and reacts according to its object type. The record holds
     * staff, customer, device position, distance, isOr, object type, start time and end time.
     * shopId is stored but not included in the body. The customerItem field here is the item
     * passed in, not the fragment's field of the same name.
     */
    public class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        private final CustomerListItem customerItem;
        private final long shopId;
        private final long staffId;
        private final int objectType;
        private boolean isBackToCustomerList = false;
        private final QuickAccessView parent;

        UpdateTask(QuickAccessView view, long shopId, long inheritId, CustomerListItem customerItem, int objectType,
                   boolean isBackToCustomerList) {
            this.shopId = shopId;
            this.staffId = inheritId;
            this.customerItem = customerItem;
            this.parent = view;
            this.objectType = objectType;
            this.isBackToCustomerList = isBackToCustomerList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params2 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params2, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params2, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params2);
                HttpPost post = new HttpPost(MESSAGE);

                // The coordinates start as "0" and the distance as 0, so a request built without a
                // fix is still well-formed.
                String latStr = "0";
                String lngStr = "0";

                double distance = 0;
                LatLng latLng = getLocations();

                if (latLng == null) {
                    latStr = "0";
                    lngStr = "0";
                    distance = 0.0;
                } else {
                    try {
                        latStr = latLng.lat + "";
                    } catch (Exception e) {
                        latStr = "0";
                    }

                    try {
                        lngStr = latLng.lng + "";
                    } catch (Exception e) {
                        lngStr = "0";
                    }

                    try {
                        // The distance is computed only when the customer has a positive stored
                        // latitude. Otherwise, or if the calculation throws, it stays 0.
                        if (customerItem.aCustomer.getLat() > 0) {
                            LatLng locationCus = new LatLng();
                            locationCus.lat = customerItem.aCustomer.getLat();
                            locationCus.lng = customerItem.aCustomer.getLng();
                            distance = GlobalUtil.getDistanceBetween(latLng, locationCus);
                        }
                    } catch (Exception e) {
                        distance = 0.0;
                    }
                }
                // without an order, a regular route customer must be located and within the allowed distance
                if (!customerItem.isHaveSaleOrder && customerItem.isOr == 0) {
                    if (latStr.equals("0")) {
                        return false;
                    }

                    if (customerItem.aCustomer.getLat() <= 0) {
                        return false;
                    }
                    // If customerInfo was never loaded, reading distance_order throws, and the
                    // outer catch returns false. For example, with distance_order "300" and a
                    // computed distance of 450.2, the check returns false and no request is sent.
                    // Either way, onPostExecute reports a failed check-in or checkout.
                    if (distance > StringUtil.parseDouble(customerInfo.distance_order)) {
                        return false;
                    }
                }

                // A null time would be concatenated as the word null, so it is replaced with an
                // empty string. This also writes to the shared item.
                if (customerItem.visitStartTime == null) {
                    customerItem.visitStartTime = "";
                }
                if (customerItem.visitEndTime == null) {
                    customerItem.visitEndTime = "";
                }
                // p7 carries the object type from the call site: 8 for check-in, 4 or 0 for
                // checkout with or without an order, 1 for close store, and 4 when the view opens
                // for a customer with an order.
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_visit\", \"PARAMS\": [{\"p1\":\"" + staffId
                        + "\",\"p2\":\"" + customerItem.aCustomer.getCustomerId() + "\",\"p3\":\"" + latStr
                        + "\",\"p4\":\"" + lngStr + "\",\"p5\":\"" + distance + "\",\"p6\":\"" + customerItem.isOr
                        + "\",\"p7\":\"" + objectType + "\",\"p8\":\"" + customerItem.visitStartTime + "\",\"p9\":\""
                        + customerItem.visitEndTime + "\"}]}";

                try {
                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {

                parent.parent.closeProgressDialog();

                if (isBackToCustomerList) {
                    // Only checkout sets isBackToCustomerList, so only a successful checkout
                    // leaves this screen.
                    gotoCustomerList();
                } else {

                    if (objectType == 8) {
                        customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;
                        setEnableAllButton();
                        parent.parent.showDialog("Ghi nhận thời gian checkin thành công");

                        // update customer summary
                        getCustomerSummaryTask = new GetCustomerSummaryTask(QuickAccessView.this, customerItem.aCustomer.getCustomerId(),
                                GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
                        // Reloading the summary fills start_time_str, which checkoutPopup requires
                        // before it allows checkout.
                        getCustomerSummaryTask.execute();
                    }
                }
            } else {
                // A type-8 failure shows the check-in message. Every other type closes the
                // progress dialog and shows the checkout message, including close-store updates
                // and the update sent when the view opens.
                if (objectType == 8) {
                    customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;
                    setEnableAllButton();
                    parent.parent.showDialog("Checkin không thành công. Vui lòng kiểm tra lại định vị hoặc khoảng cách với cửa hàng.");
                } else {
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog("Checkout không thành công. Vui lòng kiểm tra lại định vị hoặc khoảng cách với cửa hàng.");
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Holds the first row of the customer_summary2 reply. The two amount getters return "0" while
     * their fields are unset, so the summary labels never show null.
     */
    public static class CustomerInfo {
        private String targetDay;
        private String amountMonth;
        public String start_time_str;
        public String end_time_str;
        public String visit_minute;
        public String visit_time_str;
        public int min_minute;
        public String distance_order;
        public String short_code;
        public String customer_name;

        public String getTargetDay() {
            if (targetDay == null) {
                return "0";
            }
            return targetDay;
        }

        public void setTargetDay(String targetDay) {
            this.targetDay = targetDay;
        }

        public String getAmountMonth() {
            if (amountMonth == null) {
                return "0";
            }
            return amountMonth;
        }

        public void setAmountMonth(String amountMonth) {
            this.amountMonth = amountMonth;
        }

        public CustomerInfo() {

        }

        /**
         * Reads only row 0 of the first data set. A missing or empty data list or result set
         * returns early and leaves every field unset.
         */
        public void parseFromMessage(MessageResult msg) {
            List<DataResult> data = msg.getData();
            if (data == null || (data != null && data.size() == 0)) {
                return;
            }

            DataResult tmpData = data.get(0);
            List<List<Object>> resultData = tmpData.getResultData();

            if ((resultData == null) || (resultData != null && resultData.size() == 0)) {
                return;
            }
            // Both amounts go through Long.parseLong before formatting. A null or non-integer
            // value such as "12.5" throws out of this method before any later column is read. A
            // value such as "1500000" is passed on to formatNumber.
            setTargetDay(StringUtil.formatNumber(Long.parseLong(tmpData.getValByColName(0, "AMOUNT_TARGET_DAY"))));
            setAmountMonth(StringUtil.formatNumber(Long.parseLong(tmpData.getValByColName(0, "AMOUNT_MONTH"))));
            this.start_time_str = tmpData.getValByColName(0, "START_TIME_STR");
            this.end_time_str = tmpData.getValByColName(0, "END_TIME_STR");
            this.visit_minute = tmpData.getValByColName(0, "VISIT_MINUTE");
            this.visit_time_str = tmpData.getValByColName(0, "VISIT_TIME_STR");
            this.min_minute = StringUtil.parseInt(tmpData.getValByColName(0, "MIN_MINUTE"));
            this.distance_order = tmpData.getValByColName(0, "DISTANCE_ORDER");
            this.short_code = tmpData.getValByColName(0, "SHORT_CODE");
            this.customer_name = tmpData.getValByColName(0, "CUSTOMER_NAME");
        }

    }

    /**
     * Null until GetCustomerSummaryTask's worker assigns it. Read by checkoutPopup, by
     * UpdateTask's distance check and by renderCustomerSummary.
     */
    public CustomerInfo customerInfo = null;

    /**
     * Fetches product_list for the shop, staff and customer, filtered by brand code, product code
     * and name. On a parsed reply it replaces listDTO.
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerId;
        private String brandCode;
        private String productCode;
        private String productName;
        private final QuickAccessView parent;

        ProductListTask(QuickAccessView view, long shopId, long staffId, long customerId, String brandCode,
                        String productCode, String productName) {

            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.brandCode = brandCode;
            this.productCode = productCode;
            this.productName = productName;
            this.parent = view;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);

                // Null filters become empty strings so the body never contains the word null. With
                // onCreate's arguments, p4 to p6 are all empty.
                if (brandCode == null) {
                    brandCode = "";
                }
                if (productCode == null) {
                    productCode = "";
                }
                if (productName == null) {
                    productName = "";
                }

                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.product_list\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + brandCode
                        + "\",\"p5\":\"" + productCode + "\",\"p6\":\"" + productName + "\"}]}";

                try {

                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        // As with the brand list, the new DTO is assigned before parsing, so a
                        // parse exception leaves a partly filled listDTO while the task returns
                        // false.
                        listDTO = new ListFindProductSaleOrderDetailViewDTO();

                        listDTO.parseFromMessage(msg);
                        return true;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                parent.parent.closeProgressDialog();

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Asks customer_valid_order whether an order may be created. It sends shop, staff, customer,
     * device coordinates, the customer's coordinates, isOr and the shop's distanceOrder as p1 to
     * p9.
     */
    public class ValidVisit extends AsyncTask<Void, Void, Boolean> {

        private int shopId;
        private int staffId;
        private double lat;
        private double lng;
        private int is_or;
        private long customerId;
        private double latCus;
        private double lngCus;
        private double distance;
        private final QuickAccessView parent;
        private CustomerListItem item;

        ValidVisit(QuickAccessView view, int shopId, int inheritId, long customerId, double lat, double lng,
                   double latCus, double lngCus, int is_or, double distance, CustomerListItem item) {
            this.parent = view;
            this.shopId = shopId;
            this.staffId = inheritId;
            this.customerId = customerId;
            this.lat = lat;
            this.lng = lng;
            this.latCus = latCus;
            this.lngCus = lngCus;
            this.is_or = is_or;
            this.distance = distance;
            this.item = item;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);

                String str = "{\"MESSAGE\":\"DMS.pkg_sync_visit.customer_valid_order\", \"PARAMS\": [{"
                        + "\"p1\":\"" + shopId + "\"," + "\"p2\":\"" + staffId + "\"," + "\"p3\":\"" + customerId + "\","
                        + "\"p4\":\"" + lat + "\"," + "\"p5\":\"" + lng + "\"," + "\"p6\":\"" + latCus + "\","
                        + "\"p7\":\"" + lngCus + "\"," + "\"p8\":\"" + is_or + "\"," + "\"p9\":\"" + distance + "\""
                        + "" + "}]" + "}";
                try {

                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                    // A null msg, an empty data list or a non-numeric STATUS throws here. The
                    // catch then returns false, and onPostExecute shows nothing.
                    statusValid = Integer.parseInt(msg.getData().get(0).getValByColName(0, "STATUS"));
                    errorMessenger = msg.getData().get(0).getValByColName(0, "ERRMSG");

                    if (msg == null) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A reply with a STATUS other than 1, for example "0", shows the server's ERRMSG text
            // instead of opening the order screen.
            if (success) {
                if (statusValid == 1) {
                    gotoCreateOrder(item);
                } else {
                    parent.parent.showDialog(errorMessenger);
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends the device coordinates and the geocoded address line through
     * update_location_customer2. Its outcome does not affect the check-in update that checkin
     * starts right after it.
     */
    public class UpdateLocationCustomerTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final double lat;
        private final double lng;
        private final String location;
        private final int isOr;
        private final long customerId;
        private final QuickAccessView parent;

        UpdateLocationCustomerTask(QuickAccessView view, long shopId, long inheritId, double lat, double lng, int isOr,
                                   long customerId, String location) {
            this.shopId = shopId;
            this.staffId = inheritId;
            this.lat = lat;
            this.lng = lng;
            this.isOr = isOr;
            this.customerId = customerId;
            this.location = location;
            this.parent = view;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);

                // The address line is placed in p7 exactly as the geocoder returned it.
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.update_location_customer2\", \"PARAMS\": [{"
                        + "\"p1\":\"" + shopId + "\"," + "\"p2\":\"" + staffId + "\"," + "\"p3\":\"" + lat + "\","
                        + "\"p4\":\"" + lng + "\"," + "\"p5\":\"" + isOr + "\"," + "\"p6\":\"" + customerId + "\","
                        + "\"p7\":\"" + location + "\"" + "" + "}]" + "}";
                try {

                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * First step of checkout: fetches system_time and stores the SYSTEM_TIME column in the
     * fragment's nowStr.
     */
    public class SystemTimeTask extends AsyncTask<Void, Void, Boolean> {
        private QuickAccessView quickAccessView;

        SystemTimeTask(QuickAccessView quickAccessView) {
            this.quickAccessView = quickAccessView;
        }

        public void parseFromMessage(MessageResult msg) {
            List<DataResult> data = msg.getData();
            if (data == null || (data != null && data.size() == 0)) {
                return;
            }

            DataResult tmpData = data.get(0);
            List<List<Object>> resultData = tmpData.getResultData();

            if ((resultData == null) || (resultData != null && resultData.size() == 0)) {
                return;
            }
            // nowStr is set only when the reply has at least one row.
            nowStr = tmpData.getValByColName(0, "SYSTEM_TIME");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String MESSAGE = ServerPath.API_URL;
                HttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(params1);
                HttpPost post = new HttpPost(MESSAGE);

                // The procedure takes no arguments, so PARAMS holds a single empty object.
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.system_time\", \"PARAMS\": [{}]}";
                try {

                    ByteArrayEntity se = new ByteArrayEntity(str.getBytes("UTF-8"));
                    post.setEntity(se);
                    HttpResponse response = client.execute(post);
                    InputStream is;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (response != null) {
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == 200) {
                            is = response.getEntity().getContent();
                            Scanner sc = new Scanner(is);
                            while (sc.hasNext()) {
                                stringBuilder.append(sc.nextLine());
                            }
                            is.close();
                            sc.close();
                        } else {
                            return false;
                        }
                    }

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(stringBuilder.toString(), MessageResult.class);

                    if (msg == null) {
                        return false;
                    } else {
                        parseFromMessage(msg);
                        return true;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // checkoutPopup runs even when the request failed, so the checkout flow does not wait
            // on nowStr being set.
            checkoutPopup();
        }

        @Override
        protected void onCancelled() {
        }
    }

}
