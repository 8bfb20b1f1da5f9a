package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * ban hang
 * OrderView.java
 *
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener,
        VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;
    public Bundle mBundle;
    public OrderViewDTO orderDTO = new OrderViewDTO();
    boolean firstTimeGetOrder;
    SalesPersonActivity parent;
    SupervisorActivity parentSup;
    private LinearLayout llOrderPresale;
    private Spinner spOrderType;
    private Spinner spinnerPriority;
    private CheckBox cbOrder;
    private Button btSave;
    private TextView tvTextTime;
    private TextView tvDeliveryDate;
    private TextView tvDeliveryTime;
    private EditText tvDescription;
    private TextView tvTotalAmountVansales;
    private boolean isRequesting = false;
    private int indexOrderType = 0;
    private Map<String, String> myMap = new HashMap<>();
    private int stateOrder = 0;

    private CreateOrderTask mCreateOrderTask;
    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    private int orderType;

    /**
     * kiem tra ngay giao hang
     *
     * @return boolean
     */
    private boolean validateDeliveryDate() {
        // Returns false only for a priority C delivery earlier than creation. Any exception also
        // returns true.
        boolean flag = true;
        try {
            String priorityType = "";
            // The priority code is found by matching the stored priority id against the ap_param
            // ids. With no match, priorityType stays empty and neither the A nor the C rule
            // applies.
            for (ApParamDTO apParamDTO : orderDTO.listPriority) {
                if (apParamDTO.getApParamId() == orderDTO.orderInfo.priority) {
                    priorityType = apParamDTO.getValue();
                    break;
                }
            }
            // Priority A forces the delivery date to the creation date. Every other value,
            // including no matching priority, builds the date from the entered date and time
            // fields.
            if ("A".equals(priorityType)) {
                orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
                recalculateDeliveryDateAndTime();
            } else {
                String deliveryDate = DateUtils.getDateTimeStringFromDateAndTime(
                        orderDTO.deliveryDate, orderDTO.deliveryTime);
                orderDTO.orderInfo.deliveryDate = deliveryDate;
            }
            // Only priority C must not deliver before the order was created. A parse failure is
            // logged and the date still counts as valid.
            if ("C".equals(priorityType)) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date dp = dateFormatter.parse(orderDTO.orderInfo.createDate);
                    Date dc = dateFormatter.parse(orderDTO.orderInfo.deliveryDate);
                    if (dc.compareTo(dp) == -1) {
                        flag = false;
                    }
                } catch (ParseException e) {
                    MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * yeu cau them moi don hang
     */
    private void requestEditOrder() {
        try {
            // Guards against a second submission while the create task runs. The flag is set after
            // checkOrderBeforeSave and cleared only in renderLayoutAfterCalPromotion.
            if (!isRequesting) {
                checkOrderBeforeSave();
                isRequesting = true;
                // An empty date, or one that is only ":00", counts as missing.
                if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate) || ":00".equals(orderDTO.orderInfo.deliveryDate)) {
                    hardcode();
                }
                if (parent != null) {
                    parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
                }
                parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
                mCreateOrderTask = new CreateOrderTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
                mCreateOrderTask.execute((Void) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * kiem tra so luong cua cac mat hang
     *
     * @return vi tri mat hang sai, -1 neu hop le
     */
    private int validateOrder() {
        // Returns the position of the first invalid line, or -1 when all are valid. Only that
        // first error is shown.
        int index = -1;
        try {
            int size = orderDTO.listBuyOrders.size();
            for (int i = 0; i < size; i++) {
                OrderDetailViewDTO orderDetailViewDTO = orderDTO.listBuyOrders
                        .get(i);
                // There are three rejected cases: non-empty text that is not a valid quantity, a
                // zero quantity with empty text, and a zero quantity with text present.
                if (!GlobalUtil
                        .isValidQuantity(orderDetailViewDTO.quantity)
                        && !StringUtil
                        .isNullOrEmpty(orderDetailViewDTO.quantity
                                .trim())) {
                    // Orders opened with stateOrder 5 belong to the supervisor activity, so
                    // dialogs go to parentSup and otherwise to parent. The same split is used in
                    // the render methods.
                    if (stateOrder == 5) {
                        parentSup
                                .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
                    } else {
                        parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
                    }
                    index = i;
                    break;
                } else if (orderDetailViewDTO.orderDetailDTO.quantity == 0) {
                    if (StringUtil
                            .isNullOrEmpty(orderDetailViewDTO.quantity
                                    .trim())) {
                        if (stateOrder == 5) {
                            parentSup
                                    .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                            index = i;
                            break;

                        } else {
                            parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                            index = i;
                            break;
                        }

                    } else {
                        if (stateOrder == 5) {
                            parentSup
                                    .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                            index = i;
                            break;
                        } else {
                            parent.showDialog(StringUtil
                                    .getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                            index = i;
                            break;
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        try {
            // parent here is the AdapterView argument, which shadows the SalesPersonActivity field
            // of the same name.
            if (parent == spinnerPriority) {
                ApParamDTO item = getPriority(spinnerPriority
                        .getSelectedItemPosition());
                if (item != null) {
                    orderDTO.orderInfo.priority = item.getApParamId();
                    Calendar c = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+7"));
                    SimpleDateFormat hh = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dd = new SimpleDateFormat(
                            "dd/MM/yyyy");

                    // Priority A uses the current time and today, with the date and time fields at
                    // status 1.
                    if ("A".equals(item.getValue())) {
                        tvDeliveryTime.setText(hh.format(c.getTime()));
                        PriUtils.getInstance().setStatus(tvTextTime, 1);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, 1);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, 1);
                    } else if ("B".equals(item.getValue())) {
                        PriUtils.getInstance().setStatus(tvTextTime, 2);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, 3);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, 2);
                        tvDeliveryTime.setText(hh.format(c.getTime()));
                        tvDeliveryDate.setTextColor(Color.GRAY);
                    } else if ("C".equals(item.getValue())) {
                        PriUtils.getInstance().setStatus(tvTextTime, 2);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, 2);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, 2);
                        // add them 1 ngay den ngay giao hang
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        tvDeliveryTime.setText("08:00");
                        tvDeliveryDate.setTextColor(Color.BLACK);
                    }
                    // This runs after the branches, so priority C shows tomorrow and A and B show
                    // today. An unrecognised value also shows today and leaves the time text
                    // unchanged.
                    tvDeliveryDate.setText(dd.format(c.getTime()));
                    tvDeliveryTime.setTextColor(Color.BLACK);

                    // The first selection after renderLayoutViewOrder loads an order restores that
                    // order's stored date and time over the defaults set above. Every later
                    // selection copies the displayed defaults into orderDTO instead.
                    if (firstTimeGetOrder) {
                        firstTimeGetOrder = false;
                        tvDeliveryDate.setText(orderDTO.deliveryDate);
                        tvDeliveryTime.setText(orderDTO.deliveryTime);
                    } else {
                        orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
                        orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * go to find product
     */
    private void gotoFindProductAddToListOrder() {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("listProductNotIn", orderDTO.listBuyOrders);
            bundle.putString("cusID", orderDTO.customer.getCustomerId());
            bundle.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());
            bundle.putString("ORDER_TYPE", orderDTO.orderInfo.orderType);
            mBundle.putInt("indexOrderType", indexOrderType);
            bundle.putSerializable("LIST_PRODUCT", listDTO);
            bundle.putSerializable("LIST_BRAND", lstInfoSearch);
            bundle.putSerializable("LIST_RADIO_BUTTON", (Serializable) myMap);
            ActionEvent e = new ActionEvent();
            e.sender = this;
            e.viewData = bundle;
            mBundle.putSerializable("order", orderDTO);

            // Only stateOrder 3 opens the product search in editing mode.
            if (orderDTO.stateOrder == 3) {
                mBundle.putBoolean("IS_EDITING", true);
            } else {
                mBundle.putBoolean("IS_EDITING", false);
            }
            e.viewData = mBundle;
            e.action = 35;
            UserController.getInstance().handleSwitchFragment(e);
            // Cleared after switching so the order is not treated as freshly initialised when this
            // screen returns.
            orderDTO.isFirstInit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xử lý sau khi tạo hoặc cập nhật đơn hàng thanh cong
     *
     * @return : void
     */
    private void handleAfterCreateOrder(String customerId) {
        try {
            gotoCustomerInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void renderLayoutAfterCalPromotion() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            if (stateOrder == 5) {
                parentSup.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            } else {
                parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            }
            // Reset before calculatePromotionProduct runs again, so counts from a previous
            // calculation are not carried over.
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                // Key 1 holds the automatic promotions. It may be missing, in which case null is
                // passed on.
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                // Key 20 holds the bought lines. If it is missing, the check further down throws
                // and the dialog stays open.
                orderDTO.listBuyOrders = mSortListOutPut
                        .get(20L);

                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listPromotionAccumulationTemp = mSortListOutPut
                        .get(3L);
                orderDTO.listPromotionNewOpen = mSortListOutPut
                        .get(4L);
                orderDTO.listPromotionKeyShop = mSortListOutPut
                        .get(5L);

                orderDTO.listPromotionOrdersMoney = mSortListOutPut
                        .get(11L);

                // The new-open money list and listPromotionNewOpen both read key 4.
                orderDTO.listPromotionNewOpenMoney = mSortListOutPut
                        .get(4L);

                // Cac chuong trinh doi SP~
                if (mSortListOutPut.size() > 7) {
                    // The map is sorted by key, so this skips the seven fixed lists (keys 1, 2, 3,
                    // 4, 5, 11 and 20) and treats every later key as a product exchange program.
                    // This holds only when all seven are present and every exchange key is above
                    // 20. For example, keys {1, 2, 3, 4, 5, 11, 20, 21, 22} put 21 and 22 into
                    // listPromotionChange.
                    Iterator<Long> iter = mSortListOutPut.keySet().iterator();
                    for (int i = 0; i < 7; i++) {
                        iter.next();
                    }
                    while (iter.hasNext()) {
                        Long key = iter.next();
                        ArrayList<OrderDetailViewDTO> arrPromotion = mSortListOutPut
                                .get(key);
                        orderDTO.listPromotionChange.put(key, arrPromotion);
                    }
                }
                validatePromotionQuantityReceived();
                if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) {
                    layoutOrder();
                } else {
                    layoutOrder();
                }
            }
            // With no bought products, saving is enabled only when listPromotionOrders is
            // non-empty and none of its entries has programeType 0. One type 0 entry anywhere, or
            // an empty list, leaves the button as it was.
            if (orderDTO.listBuyOrders.size() <= 0) {
                // Neu khong co san pham mua
                boolean isGotNormalDetail = false;
                boolean isGotPromotionDetail = false;
                for (OrderDetailViewDTO order : orderDTO.listPromotionOrders) {
                    if (order.orderDetailDTO.programeType == 0) {
                        // Co SP ban
                        isGotNormalDetail = true;
                        break;
                    }
                    isGotPromotionDetail = true;
                }
                if (!isGotNormalDetail && isGotPromotionDetail) {
                    enableButtonSave(true);
                    GlobalInfo.getInstance().stateSaveAndSend = true;
                }

            } else { // neu co san pham mua
                enableButtonSave(true);
                GlobalInfo.getInstance().stateSaveAndSend = true;
            }
            if (stateOrder == 5) {
                parentSup.hideKeyboardCustom();
                parentSup.closeProgressDialog();
            } else {
                parent.hideKeyboardCustom();
                parent.closeProgressDialog();
            }
            // This releases the guard set in requestEditOrder. If an exception is thrown before
            // this line, isRequesting stays true and later save requests are ignored.
            isRequesting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderLayoutViewOrder() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            if (stateOrder == 5) {
                parentSup.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            } else {
                parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            }
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listBuyOrders = mSortListOutPut
                        .get(20L);
                // Dua vao listBuyOrder tim typeOrder
                indexOrderType = orderDTO.listBuyOrders.get(0).order_type - 1;

                spOrderType.setSelection(indexOrderType);
                // The order type cannot be changed while an existing order is shown.
                spOrderType.setEnabled(false);
                // Makes the next priority selection restore this order's delivery date and time.
                firstTimeGetOrder = true;
                orderDTO.isChangeData = false;
                orderDTO.isEnableButton = false;
                // set lai ngay giao hang va thoi gian giao hang khi cap nhat
                // don hang.
                recalculateDeliveryDateAndTime();
                orderType = 0;
                PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
                PriUtils.getInstance().setStatus(btSave, 1);
                llOrderPresale.setVisibility(View.VISIBLE);

                // A saved order (stateOrder not 0) shows the order check box ticked.
                if (orderDTO.stateOrder != 0) {
                    cbOrder.setChecked(true);
                    // A rejected order (approved == -1) gets status 2 and any other gets status 3.
                    if (orderDTO.orderInfo.approved != -1) {
                        PriUtils.getInstance().setStatus(cbOrder, 3);
                    } else if (orderDTO.orderInfo.approved == -1) {
                        PriUtils.getInstance().setStatus(cbOrder, 2);
                    }
                }

                ArrayList<OrderDetailViewDTO> listOrder = mSortListOutPut
                        .get(2L);
                if (listOrder != null && listOrder.size() > 0) {
                    // set note
                    orderDTO.description = listOrder.get(0).description;
                    if (listOrder.get(0).deliverydatestr != null) {
                        // tach chuoi thanh ngay va gio giao hang
                        String strDate = listOrder.get(0).deliverydatestr;
                        // Text before the first space becomes the date and the token after it
                        // becomes the time. With no space, deliveryTime keeps its previous value.
                        String arrDate[] = strDate.split(" ");
                        orderDTO.deliveryDate = arrDate[0];
                        if (arrDate.length > 1) {
                            // set time
                            orderDTO.deliveryTime = arrDate[1];
                        }
                    }
                    // The stored note uses ". - " between lines, and this turns each one back into
                    // a line break.
                    tvDescription.setText(orderDTO.description.replace(". - ", "\n"));
                    tvDeliveryDate.setText(orderDTO.deliveryDate);
                    tvDeliveryTime.setText(orderDTO.deliveryTime);

                }
                recalculateAmountOrder();
                checkEnableButton();
                layoutOrder();
                if (stateOrder == 5) {
                    parentSup.closeProgressDialog();
                } else {
                    parent.closeProgressDialog();
                }
            }
            if (parent != null) {
                if (stateOrder == 5) {
                    if (parentSup != null) {
                        parentSup.closeProgressDialog();
                    }
                } else {
                    parent.closeProgressDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
