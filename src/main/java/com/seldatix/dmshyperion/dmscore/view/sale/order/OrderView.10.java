package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order entry screen. Every user action arrives here as an event code in onEvent. The fragment's
 * own stateOrder of 5 sends dialogs, keyboards and navigation to parentSup, and any other value
 * sends them to parent, so the one matching the current mode must be set.
 */
public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {

    private AlertDialog alertProductDetail;
    private Button btSaveAndSend;
    private CheckBox cbOrder;
    private CustomerListItem customerItem;
    LinearLayout llAllLayout;
    /**
     * Holds the data of the most recent event, whatever its code, and is replaced on every call to
     * onEvent.
     */
    private Object mData;
    private int orderType;
    SalesPersonActivity parent;
    SupervisorActivity parentSup;
    PopupWindow popupWindow;
    private OrderProductRow productTotalRow;
    private ReportTableDTO reportTableDTO;
    private DMSTableView tbListPromotionAccumulation;
    private DMSTableView tbListPromotionNewOpen;
    private DMSTableView tbListPromotionOrder;
    private DMSTableView tbProducts;
    private DMSTableView tbPromotionProducts;
    public OrderViewDTO orderDTO = new OrderViewDTO();
    /**
     * Cleared by events 7, 35, 37 and 45 and by dismissDialogPromotionListener, so closing a
     * promotion dialog in any way releases it.
     */
    private boolean isClickingPromotionOrder = false;
    private boolean isDraftOrder = false;
    private boolean isWrongPromotionOrder = false;
    private int indexOrderType = 0;
    /**
     * Keys added by event 200 and removed by event 201. The contains check in 200 keeps each key
     * at most once.
     */
    private List<String> lstCheckbox = new ArrayList<>();
    /**
     * Maps an event's data key to the PROMOTION_PROGRAM_ID chosen in the popup of event 202. A
     * later save for the same key replaces the earlier choice.
     */
    private Map<String, String> myMap = new HashMap<>();
    /**
     * Separate from orderDTO.stateOrder. This value only picks the hosting activity (5 means
     * parentSup), while orderDTO.stateOrder decides whether the order can still be edited.
     */
    private int stateOrder = 0;
    private DialogInterface.OnDismissListener dismissDialogPromotionListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            OrderView.this.isClickingPromotionOrder = false;
        }
    };
    /**
     * Only event 447 reads this, and that event does nothing while it is null.
     */
    Window keyboardWindowCurrent = null;

    @Override
    public void onEvent(int eventType, final View control, final Object data) {
        // Stored before the switch, so even codes that are ignored below replace the previous
        // value.
        mData = data;
        OrderDetailViewDTO dto;
        switch (eventType) {
            case 50:
                break;
            case 408:
                try {
                    if (stateOrder == 5) {
                        parentSup.showKeyboardCustom(control);
                    } else {
                        parent.showKeyboardCustom(control);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 447:
                try {
                    if (keyboardWindowCurrent != null) {
                        if (stateOrder == 5) {
                            parentSup.showKeyboardCustom(keyboardWindowCurrent, control);
                        } else {
                            parent.showKeyboardCustom(keyboardWindowCurrent, control);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Requests product details by the row's product id; a null row is ignored.
                    if (dto != null) {
                        requestGetProductInfoDetail(String.valueOf(dto.orderDetailDTO.productId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    dto = (OrderDetailViewDTO) data;
                    int numberPromotion = 0;
                    // Example: two promotion rows of the same program with quantities 2 and 3 give
                    // numberPromotion 5, which is passed on as "5".
                    for (int i = 0; i < this.orderDTO.listPromotionOrders.size(); i++) {
                        // sum the promotion quantity already given by the same program
                        if (dto.orderDetailDTO.programeId == this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeId) {
                            numberPromotion += this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.quantity;
                        }
                    }
                    if (dto != null) {
                        // A non-empty programeIdBuyView is used as the program key in place of
                        // programeId. Both branches otherwise pass identical arguments, including
                        // the current number of promotion rows.
                        if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                            getPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    dto.orderDetailDTO.programeIdBuyView,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    47,
                                    indexOrderType);
                        } else {
                            getPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    "" + dto.orderDetailDTO.programeId,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    47,
                                    indexOrderType);
                        }
                        // Cleared only after a detail request was made for a non-null row.
                        this.orderDTO.isFirstInit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Product rows can be deleted only while the order is in state 0, 3 or 4, or
                    // is still unapproved (approved == -1); otherwise the event is ignored.
                    if (this.orderDTO.orderInfo != null && (this.orderDTO.stateOrder == 0
                            || this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4
                            || this.orderDTO.orderInfo.approved == -1)) {
                        dto = (OrderDetailViewDTO) data;
                        if (dto == null) {
                            return;
                        }
                        // Totals are recomputed as if the row's quantity were zero before anything
                        // is removed. A negative result stops the deletion and leaves the list and
                        // table unchanged.
                        double total = this.reCalTotalPrice(dto.indexParent,
                                new GlobalUtil.QuantityInfo());
                        if (total < 0) {
                            return;
                        }
                        // The data list and the table are shrunk at the same index so that
                        // positions keep matching. The loop below then moves indexParent of every
                        // later row down by one so it stays equal to its position. For example,
                        // deleting index 1 of four rows renumbers the former rows 2 and 3 to 1 and
                        // 2.
                        this.orderDTO.listBuyOrders.remove(dto.indexParent);

                        this.tbProducts.removeRowAt(dto.indexParent);
                        // cap nhat lai STT in tren hoa don
                        OrderProductRow row;
                        for (int i = dto.indexParent,
                             size = this.orderDTO.listBuyOrders.size(); i < size; i++) {
                            row = (OrderProductRow) this.tbProducts.getRowAt(i);
                            if (row != null) {
                                this.orderDTO.listBuyOrders.get(i).indexParent = i;
                                row.updateOrderNumber();
                            }
                        }
                        // kiem tra xem tong so luong san pham con san pham nao ko, neu ko co~ thi cap nhat
                        // tong tien = 0
                        if (this.orderDTO.listBuyOrders.size() == 0) {
                            this.orderDTO.numSKU = 0L;
                            this.orderDTO.orderInfo.setAmount(0.0);
                            productTotalRow.updateTotalValue(this.orderDTO.orderInfo.getAmount(),
                                    this.orderDTO.numSKU);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3: {
                try {
                    Bundle bundle = (Bundle) data;
                    // The bundle carries the row index under "indexParent" and a QuantityInfo
                    // under "value".
                    int indexParent = bundle.getInt("indexParent");
                    GlobalUtil.QuantityInfo quan = (GlobalUtil.QuantityInfo) bundle
                            .getSerializable("value");

                    // Totals are recomputed only once the total row and the product table exist,
                    // but the new quantity is written to the row below in every case.
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalTotalPrice(indexParent, quan);
                    }
                    try {
                        // The same single-unit quantity is kept in three places: as text, on the
                        // detail record and as the edited value.
                        this.orderDTO.listBuyOrders.get(indexParent).quantity = Long
                                .toString(quan.quantitySingle);
                        this.orderDTO.listBuyOrders.get(indexParent).orderDetailDTO.quantity = quan.quantitySingle;
                        this.orderDTO.listBuyOrders.get(indexParent).quantityEdit = quan.quantitySingle;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                try {
                    // Promotion change groups are matched through the keyList of their first
                    // entry. The first matching group opens the swap popup and ends the handler;
                    // if nothing matches, nothing happens.
                    dto = (OrderDetailViewDTO) data;
                    // find the change list whose first item has the same key as the selected item
                    for (Long key : this.orderDTO.listPromotionChange.keySet()) {
                        ArrayList<OrderDetailViewDTO> list = this.orderDTO.listPromotionChange.get(key);
                        if (list.size() > 0
                                && list.get(0).keyList.longValue() == dto.keyList.longValue()) {
                            this.showPopupChangePromotionProduct(list, dto);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 5:
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Same editable-state rule as for deleting a product row in event 2.
                    if (dto != null && (this.orderDTO.stateOrder == 0
                            || this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4
                            || this.orderDTO.orderInfo.approved == -1)) {

                        this.orderDTO.numSKUPromotion -= dto.orderDetailDTO.quantity;
                        if (dto.indexParent >= 0
                                && dto.indexParent < this.orderDTO.listPromotionOrders
                                .size()) {
                            // The row is removed from the list and the table at one index, and the
                            // rows after it are renumbered, so each row's indexParent stays equal
                            // to its position, as with product rows.
                            this.orderDTO.listPromotionOrders.remove(dto.indexParent);

                            this.tbPromotionProducts.removeRowAt(dto.indexParent);
                            OrderPromotionRow row;
                            for (int i = dto.indexParent,
                                 size = this.orderDTO.listPromotionOrders.size(); i < size; i++) {
                                row = (OrderPromotionRow) this.tbPromotionProducts
                                        .getRowAt(i);
                                if (row != null) {
                                    this.orderDTO.listPromotionOrders.get(i).indexParent = i;
                                    row.updateNumberRow();
                                }
                            }

                            // For program types 1, 3, 4 and 5, the received-quantity entry with
                            // the same program code is dropped as well. Only the first match is
                            // removed. The break is required, because continuing a for-each after
                            // removing from its list throws ConcurrentModificationException.
                            if (dto.orderDetailDTO.programeType == 1
                                    || dto.orderDetailDTO.programeType == 4
                                    || dto.orderDetailDTO.programeType == 3
                                    || dto.orderDetailDTO.programeType == 5) {
                                for (SaleOrderPromotionDTO itemOrderPromotion : this.orderDTO.productQuantityReceivedList) {
                                    if (dto.orderDetailDTO.programeCode.equals(itemOrderPromotion.promotionProgramCode)) {
                                        this.orderDTO.productQuantityReceivedList.remove(itemOrderPromotion);
                                        break;
                                    }
                                }
                            }
                        }

                        // After a promotion row is removed, the order must be saved again. Totals
                        // including VAT are rebuilt, saving is disabled, the global save-and-send
                        // state is reset and the order is marked as changed.
                        this.initTotalPriveVAT();

                        this.enableButtonSave(false);
                        GlobalInfo.getInstance().stateSaveAndSend = false;
                        this.orderDTO.isChangeData = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    this.enableButtonSave(false);
                    GlobalInfo.getInstance().stateSaveAndSend = false;
                    // Must be read before approved is set to 0 below. An order that arrives with
                    // approved == -1 is treated as a draft, which also skips setting the update
                    // date and user.
                    if (this.orderDTO.orderInfo.approved == -1) {
                        isDraftOrder = true;
                    }
                    // Type, promotion weight, promotion discount and approval are set on the order
                    // header just before the create request. Weight and discount are added to the
                    // current values rather than assigned.
                    this.orderDTO.orderInfo.type = 1;
                    this.orderDTO.orderInfo.totalWeight += this.orderDTO.promotionTotalWeight;
                    this.orderDTO.orderInfo.adddDiscount(this.orderDTO.getPromotionDiscount());
                    this.orderDTO.orderInfo.approved = 0;

                    this.orderDTO.listProduct.clear();

                    if (!isDraftOrder) {
                        this.orderDTO.orderInfo.updateDate = DateUtils.now();
                        this.orderDTO.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                    }

                    // States 0, 3 and 4 all send the create request. In any other state the header
                    // is changed but nothing is sent.
                    if (this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4) {
                        this.requestCreateOrder();
                    } else if (this.orderDTO.stateOrder == 0) {
                        this.requestCreateOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
            // Close events of promotion dialogs; 35 is the deny button of the manual-promotion
            // confirm in event 36. Clearing the flag here does the same as
            // dismissDialogPromotionListener does on dismiss.
            case 35:
            case 37:
            case 45:
                try {
                    isClickingPromotionOrder = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    // A visit log flagged isOr == 1 that has no end time is closed before the
                    // screen is left.
                    ActionLogDTO logDTO = GlobalInfo.getInstance()
                            .getProfile().getActionLogVisitCustomer();
                    if (logDTO != null && logDTO.isOr == 1
                            && StringUtil.isNullOrEmpty(logDTO.endTime)) {
                        if (stateOrder == 5) {
                            parentSup.requestUpdateActionLog("0", "0", null, this);
                        } else {
                            parent.requestUpdateActionLog("0", "0", null, this);
                        }
                    }
                    // Return path to the remaining-products screen. That screen is sent code 141
                    // if it is still in the back stack, then this screen is popped and the handler
                    // ends.
                    if (orderDTO.isBackToRemainOrder) {
                        RemainProductView remainFrag = null;
                        if (stateOrder == 5) {
                            remainFrag = (RemainProductView) parentSup.getFragmentManager()
                                    .findFragmentByTag(
                                            GlobalUtil.getTag(RemainProductView.class));
                        } else {
                            remainFrag = (RemainProductView) parent
                                    .getFragmentManager().findFragmentByTag(
                                            GlobalUtil.getTag(RemainProductView.class));
                        }
                        if (remainFrag != null) {
                            remainFrag.receiveBroadcast(141, null);
                        }
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                        return;
                    }
                    // Otherwise the screen is popped only when the order data changed; with no
                    // change it stays open.
                    if (this.orderDTO.isChangeData) {
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Codes that need no action here. Listing them keeps them from reaching super.onEvent.
            // 32 is the cancel button of the confirm shown in event 30.
            case 10:
            case 15:
            case 17:
            case 19:
            case 24:
            case 25:
            case 32:
                break;
            case 11:
                try {
                    if (stateOrder == 5) {
                        // Both callbacks end the customer visit. Going to customer info also opens
                        // the note list, after the visit has ended.
                        parentSup.showPopupProblemsFeedBack(new SalesPersonActivity.PopupProblemsListener() {
                            @Override
                            public void closePopup() {
                                OrderView.this.endVisitCustomer();
                            }

                            @Override
                            public void gotoCustomerInfo() {
                                OrderView.this.endVisitCustomer();
                                OrderView.this.gotoNoteListView();
                            }
                        });
                    } else {
                        parent.showPopupProblemsFeedBack(new SalesPersonActivity.PopupProblemsListener() {
                            @Override
                            public void closePopup() {
                                OrderView.this.endVisitCustomer();
                            }

                            @Override
                            public void gotoCustomerInfo() {
                                OrderView.this.endVisitCustomer();
                                OrderView.this.gotoNoteListView();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    this.gotoCustomerInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    // A row in a change group has its quantity computed over the whole group. If
                    // that group is missing or empty, quan stays a fresh QuantityInfo. A row with
                    // no keyList is computed on its own.
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    // Applies only once the table exists. For a new order of orderType 1 that
                    // touches an accumulation program, the layout is rebuilt and focus returns to
                    // the row's total field. Events 18, 29 and 33 repeat this for the
                    // promotion-order, accumulation and new-open tables.
                    if (this.productTotalRow != null && this.tbPromotionProducts != null) {
                        this.reCalQuantityPromotion(tableRow, indexParent, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 14: {
                try {
                    // Toggling the checkbox and then calling onClick runs the same handling as a
                    // tap on it.
                    cbOrder.setChecked(!cbOrder.isChecked());
                    this.onClick(cbOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 16: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    this.showPopupChangePromotionForPromotionTypeOrder(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 18: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionOrder != null) {
                        this.reCalQuantityPromotionOrder(tableRow, indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 21:
                try {
                    this.handleAgreeBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    // Only an Integer payload is accepted; null and other types fail the
                    // instanceof check and are ignored.
                    if (data != null && data instanceof Integer) {
                        Integer orderFlows = (Integer) data;
                        this.saveOrderDraft(orderFlows);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23: {
                try {
                    // The product detail dialog is closed before the progress dialog is shown and
                    // payment is computed.
                    if (alertProductDetail != null) {
                        alertProductDetail.dismiss();
                    }
                    if (stateOrder == 5) {
                        parentSup.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                    } else {
                        parent.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                    }
                    this.calPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 26: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    this.showPopupPromotionHasDiscount(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 27: {
                try {
                    OrderDetailViewDTO orderDetail = (OrderDetailViewDTO) ((Bundle) data).getSerializable("data");
                    orderDetail.quantityReceived.isShowed = false;

                    // The row is looked up in all three promotion lists. When it is found in more
                    // than one, the later check wins: new-open over promotion-order over the
                    // order's own promotion rows. If it is found in none, listSP stays empty and
                    // the loop below does nothing.
                    int indexInListOrder = isContainOldProduct(orderDetail, orderDTO.listPromotionOrders);
                    int indexInListOpen = isContainOldProduct(orderDetail, orderDTO.listPromotionOrder);
                    int indexInListPopup = isContainOldProduct(orderDetail, orderDTO.listPromotionNewOpen);

                    ArrayList<OrderDetailViewDTO> listSP = new ArrayList<OrderDetailViewDTO>();
                    if (indexInListOrder >= 0) {
                        listSP = orderDTO.listPromotionOrders;
                    }
                    if (indexInListOpen >= 0) {
                        listSP = orderDTO.listPromotionOrder.get(indexInListOpen).listPromotionForPromo21;
                    }
                    if (indexInListPopup >= 0) {
                        listSP = orderDTO.listPromotionNewOpen.get(indexInListPopup).listPromotionForPromo21;
                    }
                    ArrayList<OrderDetailViewDTO> listTmp = new ArrayList<OrderDetailViewDTO>();
                    ArrayList<OrderDetailViewDTO> listPackage = new ArrayList<OrderDetailViewDTO>();
                    int indexInsert = -1;

                    for (OrderDetailViewDTO item : listSP) {

                        if (item.orderDetailDTO.programeCode.equals(orderDetail.quantityReceived.promotionProgramCode)
                                && item.orderDetailDTO.productGroupId == orderDetail.quantityReceived.productGroupId
                                && item.orderDetailDTO.groupLevelId == orderDetail.quantityReceived.groupLevelId) {
                            GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();
                            // Free quantity scales with the received amount using integer
                            // division. Received 2, maxQuantityFree 10 and quantityReceivedMax 4
                            // give 20 / 4 = 5, while received 1 gives 10 / 4 = 2. A
                            // quantityReceivedMax of 0 throws ArithmeticException, and the catch
                            // below ends the handler.
                            int quanTmp = item.quantityReceived.quantityReceived * item.orderDetailDTO.maxQuantityFree / item.quantityReceived.quantityReceivedMax;
                            quantityInfo.quantityPackage = 0L;
                            quantityInfo.quantityTotal = quantityInfo.quantitySingle = quanTmp;

                            // The three index checks are independent, so a row found in several
                            // lists is recalculated in each matching table.
                            if (indexInListOrder >= 0) {
                                this.reCalQuantityPromotion(item.row, item.indexParent, quantityInfo);
                            }
                            if (indexInListOpen >= 0) {
                                this.reCalQuantityPromotionOrder(item.row, item.indexParent, item.indexChild, quantityInfo);
                            }
                            if (indexInListPopup >= 0) {
                                this.reCalQuantityPromotionNewOpen(item.row,
                                        item.indexParent, item.indexChild, quantityInfo);
                            }

                            // Every member of the row's change group has its received quantity
                            // refreshed and its quantity recomputed with the same formula.
                            if (item.keyList != null) {
                                ArrayList<OrderDetailViewDTO> list = orderDTO.listPromotionChange
                                        .get(item.keyList);

                                if (list != null && list.size() > 0) {
                                    for (OrderDetailViewDTO supItem : list) {
                                        supItem.getQuantityReceived(orderDTO.productQuantityReceivedList);
                                        int supQuan = supItem.quantityReceived.quantityReceived * supItem.orderDetailDTO.maxQuantityFree / supItem.quantityReceived.quantityReceivedMax;
                                        supItem.orderDetailDTO.quantity = supQuan;

                                        // Only the first change group reached is recorded: its
                                        // position in listSP, all of its members and the matching
                                        // item.
                                        if (indexInsert == -1) {
                                            indexInsert = listSP.indexOf(item);
                                            listPackage.addAll(list);
                                            listTmp.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The list is changed only after the loop, because changing it while iterating
                    // would throw ConcurrentModificationException. removeAll drops every member of
                    // the group, the matching item included, and that item alone is put back at
                    // the recorded index.
                    if (indexInsert >= 0) {
                        listSP.removeAll(listPackage);
                        listSP.addAll(indexInsert, listTmp);
                    }

                    // layoutOrder rebuilds the rows, so focus is set afterwards on the edited
                    // row's received-quantity field.
                    this.layoutOrder();
                    orderDetail.row.etQuantityReceived.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 28:
                try {
                    // When the order carried a wrong promotion, the screen only goes back and the
                    // after-create steps are skipped.
                    if (isWrongPromotionOrder) {
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                        return;
                    }
                    handleAfterCreateOrder(orderDTO.customer.getCustomerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 29: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b.getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange.get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionAccumulation != null) {
                        this.reCalQuantityPromotionAccumulation(tableRow, indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 30: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    if (dto != null) {
                        if (this.orderDTO.stateOrder == 0
                                || this.orderDTO.stateOrder == 3
                                || this.orderDTO.stateOrder == 4
                                || this.orderDTO.orderInfo.approved == -1) {
                            // Deleting an accumulation promotion needs confirmation. Agree raises
                            // event 31 and cancel raises event 32, both with the same dto as data.
                            if (stateOrder == 5) {
                                GlobalUtil.showDialogConfirm(this, parentSup,
                                        StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                                        StringUtil.getString(R.string.TEXT_AGREE),
                                        31,
                                        StringUtil.getString(R.string.TEXT_CANCEL),
                                        32,
                                        dto);
                            } else {
                                GlobalUtil.showDialogConfirm(this, parent,
                                        StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                                        StringUtil.getString(R.string.TEXT_AGREE),
                                        31,
                                        StringUtil.getString(R.string.TEXT_CANCEL),
                                        32,
                                        dto);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 31: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Out-of-range indexes are ignored. After removal, the key-shop price is
                    // recalculated before the layout is rebuilt, and success is reported.
                    if (dto.indexParent >= 0
                            && dto.indexParent < this.orderDTO.listPromotionAccumulation
                            .size()) {
                        this.orderDTO.listPromotionAccumulation.remove(dto.indexParent);
                        this.calPriceKeyShop();
                        this.layoutOrder();
                        if (stateOrder == 5) {
                            parentSup.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                        } else {
                            parent.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 33: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionNewOpen != null) {
                        this.reCalQuantityPromotionNewOpen(tableRow,
                                indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 34:
            case 44:
                try {
                    this.processSaveOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 36: {
                try {
                    // When a manual-promotion group exists, saving waits for confirmation: agree
                    // raises 34 and deny raises 35. The dismiss listener clears
                    // isClickingPromotionOrder however the dialog closes.
                    String groupName = this.orderDTO
                            .hasProgramePromotionManual();
                    if (!StringUtil.isNullOrEmpty(groupName)) {
                        Dialog dialog = GlobalUtil.showDialogConfirmGetDialog(this, "", StringUtil
                                        .getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, groupName),
                                StringUtil.getString(R.string.TEXT_AGREE),
                                34,
                                StringUtil.getString(R.string.TEXT_DENY),
                                35,
                                null);
                        if (dialog != null) {
                            dialog.setOnDismissListener(dismissDialogPromotionListener);
                        }
                    } else {
                        this.processSaveOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 38: {
                try {
                    // Only the first id in the wrong-program list is synced.
                    if (stateOrder == 5) {
                        parentSup.showProgressDialog(
                                StringUtil.getString(R.string.PROMOTION_SYN), false);
                        parentSup.requestSynProgrameData(
                                (Long) GlobalInfo.getInstance()
                                        .getLstWrongProgrameId().get(0));
                    } else {
                        parent.showProgressDialog(
                                StringUtil.getString(R.string.PROMOTION_SYN), false);
                        parent.requestSynProgrameData(
                                (Long) GlobalInfo.getInstance()
                                        .getLstWrongProgrameId().get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 39: {
                try {
                    // Re-enables saving and turns the save-and-send button into a plain save
                    // button.
                    enableButtonSave(true);
                    GlobalInfo.getInstance().stateSaveAndSend = true;
                    btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 40: {
                try {
                    final ChangeNumPromotionProductRow mTableRow = ((ChangeNumPromotionProductRow) control);

                    dto = (OrderDetailViewDTO) data;
                    int totalNumber = 0;
                    // For orderType 1, promotion type 6 uses the accumulation quantity check;
                    // every other case uses the total from checkAndGetQuantity, narrowed to int.
                    // The popup totals are recalculated before the new quantity is stored on the
                    // row, and the stock check runs last.
                    if (orderType == 1
                            && dto.promotionType == 6) {
                        totalNumber = checkAndGetQuantityAcumulation(mTableRow.edNumberPromotion, dto);
                    } else {
                        totalNumber = (int) checkAndGetQuantity(mTableRow.edNumberPromotion, dto).quantityTotal;
                    }
                    calculateTotalQuantityUsingWhenChangeValueInPopup(dto);
                    dto.orderDetailDTO.quantity = totalNumber;
                    mTableRow.checkStockTotal(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 41:
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    double value = b.getDouble("value");
                    // Events 41 and 42 differ only in the flag passed to reCalPrice. Both apply
                    // only once the total row and the product table exist.
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalPrice(indexParent, value, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 42:
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    double value = b.getDouble("value");
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalPrice(indexParent, value, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 43:
                try {
                    if (data != null && data instanceof Integer) {
                        // A payload of -1 confirms going back; any other integer returns to the
                        // menu of the last save action.
                        if (((Integer) data).intValue() == -1) {
                            this.handleAgreeBack();
                        } else if (stateOrder == 5) {
                            parentSup.switchMenuLastSaveAction();
                        } else {
                            parent.switchMenuLastSaveAction();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 46:
                try {
                    // Same as event 1, but requests open-promotion detail with the constant 48 and
                    // without indexOrderType.
                    dto = (OrderDetailViewDTO) data;
                    int numberPromotion = 0;
                    for (int i = 0; i < this.orderDTO.listPromotionOrders.size(); i++) {
                        if (dto.orderDetailDTO.programeId == this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeId) {
                            numberPromotion += this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.quantity;
                        }
                    }
                    if (dto != null) {
                        if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                            getOpenPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    dto.orderDetailDTO.programeIdBuyView,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    48);
                        } else {
                            getOpenPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    "" + dto.orderDetailDTO.programeId,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    48);
                        }
                        this.orderDTO.isFirstInit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {
                    // Keys are compared as strings. Because each key is stored at most once, a
                    // single remove in event 201 clears it fully.
                    if (!lstCheckbox.contains(data.toString())) {
                        lstCheckbox.add(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 201:
                try {
                    lstCheckbox.remove(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 202: {
                try {
                    // popup listing the programs to choose one for the given item
                    View view = parent.getLayoutInflater().inflate(R.layout.popup_window, null);
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and false leaves the popup
                    // non-focusable.
                    popupWindow = new PopupWindow(view, -2, -2, false);
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.popupLayout);
                    float density = getActivity().getResources().getDisplayMetrics().density;
                    final RadioGroup radioGroup = new RadioGroup(getActivity());
                    RadioButton checkedButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.setMargins(100, 100, 100, 100);
                    // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, which
                    // centres the group in the popup.
                    params.addRule(13, -1);
                    radioGroup.setLayoutParams(params);
                    // One radio button per result row. Its id is the row index, its text is the
                    // program name and its hint is the program id, which is the value that gets
                    // saved. A button starts checked when myMap already holds this key's program
                    // id.
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData().size(); i++) {
                        final RadioButton radioButton = new RadioButton(getActivity());
                        radioButton.setLayoutParams(new WindowManager.LayoutParams(-2, -2));
                        radioButton.setId(i);
                        radioButton.setTextColor(-16777216);
                        radioButton.setText(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_PROGRAM_NAME"));
                        radioButton.setHint(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_PROGRAM_ID"));
                        // The size scales with screen density; for example, a density of 2.0 gives
                        // 8.
                        radioButton.setTextSize((int) (4.0F * density));
                        if (myMap.size() > 0
                                && myMap.containsKey(data.toString())
                                && radioButton.getHint().toString().equals(myMap.get(data.toString()).toString())) {
                            radioButton.setChecked(true);
                        }
                        // Clearing the group first leaves only the tapped button checked.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioGroup.clearCheck();
                                radioButton.setChecked(true);
                            }
                        });
                        radioGroup.addView(radioButton);
                    }
                    LinearLayout buttonLayout = new LinearLayout(getActivity());
                    buttonLayout.setLayoutParams(new WindowManager.LayoutParams(-2, -2));
                    Button closeButton = new Button(getActivity());
                    closeButton.setText("\u0110\u00f3ng");
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderView.this.popupWindow.dismiss();
                        }
                    });
                    Button saveButton = new Button(getActivity());
                    saveButton.setText("L\u01b0u");
                    // Saving stores the selected program id under this event's key and closes the
                    // popup. With nothing selected the popup stays open. The close button
                    // dismisses without saving.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                            RadioButton selected = (RadioButton) radioGroup.findViewById(checkedRadioButtonId);
                            if (selected != null) {
                                OrderView.this.myMap.put(data.toString(), selected.getHint().toString());
                                OrderView.this.popupWindow.dismiss();
                            }
                        }
                    });
                    buttonLayout.addView(closeButton);
                    buttonLayout.addView(saveButton);
                    // The button row sits inside the radio group, after the options.
                    radioGroup.addView(buttonLayout);
                    layout.addView(radioGroup);
                    // 17 is Gravity.CENTER, so the popup is centred over llAllLayout.
                    popupWindow.showAtLocation(llAllLayout, 17, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                try {
                    // Codes not handled above go to the base fragment.
                    super.onEvent(eventType, control, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
