package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SupervisorOrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener,
        VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

    public OrderViewDTO orderDTO = new OrderViewDTO();

    private void reCalQuantityPromotionNewOpen(OrderPromotionRow row, int index1, int index2, GlobalUtil.QuantityInfo quantity) {
        // Indexes outside either list are ignored silently, as is a null sub-item.
        if (index1 >= 0
                && index1 < orderDTO.listPromotionNewOpen.size()) {
            OrderDetailViewDTO itemParent = orderDTO.listPromotionNewOpen.get(index1);
            if (index2 >= 0
                    && index2 < itemParent.listPromotionForPromo21.size()) {
                OrderDetailViewDTO item = itemParent.listPromotionForPromo21.get(index2);
                if (item != null) {
                    updateQuantityForPromotionProduct(item, row, quantity);
                }
            }
        }
    }

    /**
     * Cap nhat lai tien chiet khau cua don hang khi tien KM cua dong thay doi
     */
    private void reCalMoneyPromotion(OrderDetailViewDTO item) {
        // The order discount is adjusted by the difference between the row's new and old amounts,
        // not recomputed. Example: discount 50, old row amount 10, new 15 gives 55.
        // oldDiscountAmount must still hold the previous value when this runs, or the difference
        // is counted twice.
        orderDTO.orderInfo.setDiscount(orderDTO.orderInfo.getDiscount() - item.oldDiscountAmount
                + item.orderDetailDTO.getDiscountAmount());
        // Total is derived after the discount, so it always reflects the adjusted discount.
        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount() - orderDTO.orderInfo.getDiscount());
        double amount = orderDTO.orderInfo.getAmount();
        // For promotionType 11 the row's discountPercentage is always reset to 0, whatever the
        // order amount.
        if (item.promotionType == 11) {
            if (BigDecimal.valueOf(amount).compareTo(BigDecimal.ZERO) != 0) {
                new BigDecimalRound(item.orderDetailDTO.getDiscountAmount());
                item.orderDetailDTO.discountPercentage = 0.0;
            } else {
                item.orderDetailDTO.discountPercentage = 0.0;
            }
        }
        initTotalPriveVAT();
        reLayoutBuyProducts();
    }

    private TextView tvDeliveryDate;
    private TextView tvDeliveryTime;

    /**
     * Hien thi ngay giao hang dang dd/MM/yyyy
     */
    public void updateDate(int day, int month, int year) {
        String dayText = String.valueOf(day);
        // month is 0-based, as DatePickerDialog passes it. Day 5, month 0 display as 05/01.
        int monthValue = month + 1;
        String monthText = String.valueOf(monthValue);
        String dd = day < 10 ? "0" + dayText : dayText;
        String mm = monthValue < 10 ? "0" + monthText : monthText;
        tvDeliveryDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
        tvDeliveryDate.setText(new StringBuilder().append(dd).append("/").append(mm).append("/").append(year)
                .append(" "));
        orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
    }

    /**
     * Hien thi gio giao hang dang HH:mm
     */
    public void updateTime(int hourOfDay, int minute) {
        String hourText = String.valueOf(hourOfDay);
        String minuteText = String.valueOf(minute);
        // Single digits are zero-padded. 9 and 5 give "09:05".
        String hh = hourOfDay < 10 ? "0" + hourText : hourText;
        String mm = minute < 10 ? "0" + minuteText : minuteText;
        tvDeliveryTime.setTextColor(ImageUtil.getColor(R.color.BLACK));
        tvDeliveryTime.setText(hh + ":" + mm);
        orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
    }

    private Spinner spinnerPriority;
    // view for the popup select promotion program
    AlertDialog alertOrderPromotionList;

    // button control
    private Button btClosePopupPrograme;

    private ApParamDTO getPriority(int pos) {
        // Returns null for a position outside listPriority.
        if (pos >= 0 && pos < orderDTO.listPriority.size()) {
            return orderDTO.listPriority.get(pos);
        }
        return null;
    }

    private void setPriority(long apParamId) {
        // Ids of 0 or below leave the spinner unchanged. If several entries share an id, the last
        // one stays selected.
        if (apParamId > 0) {
            int size = orderDTO.listPriority.size();
            for (int i = 0; i < size; i++) {
                if (orderDTO.listPriority.get(i).getApParamId() == apParamId) {
                    spinnerPriority.setSelection(i);
                }
            }
        }
    }

    private boolean showBackPopup;
    SupervisorActivity parent;

    public int onBackPressed() {
        // Returns 8 when a confirmation dialog took over the back press, otherwise -1.
        showBackPopup = handleBackPressed(-1);
        if (showBackPopup) {
            return 8;
        }
        return -1;
    }

    /**
     * Kiem tra thay doi du lieu don hang
     *
     * @return 0: khong can xac nhan, 1: xac nhan huy don hang, 2: xac nhan thoat don hang da ghe tham
     */
    public int checkChangeData() {
        // Defaults to 2, a visited order that needs the exit confirmation. It becomes 1 only while
        // the visit action log for this customer is still open (isOr 0, objectType "0", no
        // endTime) and the order is unsynced (synState 0).
        int result = 2;
        ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
        //Check change data order
        if (orderDTO.stateOrder == 0) {
            // Going back to a remaining order skips the isChangeData check, so only the
            // empty-order rule below can return 0 here.
            if (orderDTO.isBackToRemainOrder) {
                if (action != null && action.isOr == 0
                        && action.objectType.equals("0")
                        && StringUtil.isNullOrEmpty(action.endTime)
                        && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                    result = 1;
                }
            } else {
                if (!orderDTO.isChangeData) {
                    result = 0;
                } else if (action != null && action.isOr == 0
                        && action.objectType.equals("0")
                        && StringUtil.isNullOrEmpty(action.endTime)
                        && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                    //Show cancel order
                    result = 1;
                }
            }
        } else {
            if (!orderDTO.isChangeData) {
                result = 0;
            } else if (action != null && action.isOr == 0
                    && action.objectType.equals("0")
                    && StringUtil.isNullOrEmpty(action.endTime)
                    && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                //Show cancel order
                result = 1;
            }
        }
        // An order with no bought products needs no confirmation if it has no promotion rows, or
        // any row with programeType 0. This overrides the results above.
        if (orderDTO.listBuyOrders.size() == 0) {
            boolean selectPrograme = true;
            if (orderDTO.listPromotionOrders.size() != 0) {
                selectPrograme = false;
                for (OrderDetailViewDTO item : orderDTO.listPromotionOrders) {
                    if (item.orderDetailDTO.programeType == 0) {
                        selectPrograme = true;
                        break;
                    }
                }
            }
            if (selectPrograme) {
                result = 0;
            }
        }
        return result;
    }

    private int orderType;

    /**
     * Show popup to select promotion product
     */
    private AlertDialog alertSelectPromotionProduct;
    private DMSTableView tbProductPromotionList;
    private TextView tvCTKMCode;
    private TextView tvCTKMName;
    private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
    private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();

    private void showPopupSelectPromotionProduct() {
        // The dialog and its views are built once and reused. Later calls only refresh the texts
        // and rows.
        if (alertSelectPromotionProduct == null) {
            AlertDialog.Builder build = new AlertDialog.Builder(parent,
                    R.style.CustomDialogTheme);
            LayoutInflater inflater = parent
                    .getLayoutInflater();
            View v = inflater.inflate(
                    R.layout.layout_select_product_promotion_view, null);
            build.setView(v);

            tbProductPromotionList = (DMSTableView) v
                    .findViewById(R.id.tbProductPromotionList);
            tbProductPromotionList.setListener(this);
            tvCTKMCode = (TextView) v.findViewById(R.id.tvCTKMCode);
            tvCTKMName = (TextView) v.findViewById(R.id.tvCTKMName);
            btClosePopupPrograme = (Button) v.findViewById(R.id.btClosePopupPrograme);
            btClosePopupPrograme.setOnClickListener(this);
            SelectPromotionProductRow headerRow = new SelectPromotionProductRow(
                    parent, tbProductPromotionList);
            initHeaderTable(tbProductPromotionList, headerRow);
            tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
            alertSelectPromotionProduct = build.create();
            Window window = alertSelectPromotionProduct.getWindow();
            // Alpha 0 makes the window background fully transparent, so only the inflated layout
            // is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
                    255, 255)));
            // The height is fixed at 600dp converted to pixels; the width follows the content.
            window.setLayout(LayoutParams.WRAP_CONTENT,
                    GlobalUtil.dip2Pixel(600));
            window.setGravity(Gravity.CENTER);
        }
        tvCTKMCode.setText(productSelected.orderDetailDTO.programeCode); // Set ma ctkm
        tvCTKMName.setText(productSelected.orderDetailDTO.programeName); // Set ten ctkm

        if (listProductChange.size() > 0) {
            // Row numbers and tags start at 1.
            int i = 1;
            for (OrderDetailViewDTO item : listProductChange) {
                calculateTotalQuantityUsingPopupSelectPromotion(item);
                item.getQuantityReceived(orderDTO.productQuantityReceivedList);
                SelectPromotionProductRow row = new SelectPromotionProductRow(
                        parent, tbProductPromotionList);
                row.setClickable(true);
                row.setTag(i);
                row.renderLayout(i, item);
                // The row whose product code matches the current selection is highlighted.
                if (productSelected.productCode.equals(item.productCode)) {
                    row.updateLayoutSelected();
                }
                row.setListener(this);
                tbProductPromotionList.addRow(row);
                i++;
            }
        } else {
            tbProductPromotionList.showNoContentRow();
        }
        // show is skipped while the dialog is already visible.
        if (!alertSelectPromotionProduct.isShowing()) {
            alertSelectPromotionProduct.show();
        }
    }

    /* Table row events: select promotion product, change promotion program, key shop detail, product info */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {
        // Replaces the product chosen in the popup with the clicked row, then closes the popup.
        if (action == 82) {
            // Add & Update sp khuyen mai
            updatePromotionProductAfterSelectInPopup(
                    (OrderDetailViewDTO) data, productSelected);
            if (alertSelectPromotionProduct.isShowing()) {
                alertSelectPromotionProduct.dismiss();
            }
        } else if (action == 296) {
            if (orderDTO.listPromotionOrder.size() > 0) {
                // chuong trinh CTTL
                OrderDetailViewDTO promotionSelected = (OrderDetailViewDTO) data;
                // The first entry of listPromotionOrder is taken as the currently applied program.
                // Nothing changes when the selected code is the same.
                OrderDetailViewDTO promotionOld = orderDTO.listPromotionOrder
                        .get(0);
                if (!promotionOld.orderDetailDTO.programeCode
                        .equals(promotionSelected.orderDetailDTO.programeCode)) {
                    // co su thay doi ctkm khi chon ctkm cttl
                    if (promotionOld.promotionType == 1) {
                        // xoa discount cua ctkm cu tu order detail
                        for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
                            // Matching details are collected and removed after the loop, because
                            // removing while iterating the same list would throw
                            // ConcurrentModificationException.
                            List<SaleOrderPromoDetailDTO> listDeleteKeyshop = new ArrayList<SaleOrderPromoDetailDTO>();
                            for (SaleOrderPromoDetailDTO itemKeyShop : itemOrder.listPromoDetail) {
                                if (itemKeyShop.programCode
                                        .equals(promotionOld.orderDetailDTO.programeCode)) {
                                    // The discount is subtracted before the detail is dropped, so
                                    // the row's discount matches its remaining promo details.
                                    itemOrder.orderDetailDTO
                                            .subtractDiscountAmount(itemKeyShop.discountAmount);
                                    listDeleteKeyshop.add(itemKeyShop);
                                }
                            }
                            itemOrder.listPromoDetail
                                    .removeAll(listDeleteKeyshop);
                        }
                    }

                    if (promotionSelected.promotionType == 1) {
                        // TH doi CTTL thi them KM Keyshop
                        for (OrderDetailViewDTO itemProgramKeyShop : orderDTO.listPromotionForOrderChange) {
                            if (itemProgramKeyShop.orderDetailDTO.programeCode
                                    .equals(promotionSelected.orderDetailDTO.programeCode)) {
                                double discountAmountKeyshop = itemProgramKeyShop.orderDetailDTO
                                        .getDiscountAmount();
                                double totalAmount = 0.0;
                                int index = 0;
                                // Rows are walked from the end of the list, so the row at position
                                // 0 is visited last. index counts visited rows, so index equal to
                                // the list size marks that final row.
                                for (int i = orderDTO.listBuyOrders.size() - 1; i >= 0; --i) {
                                    index++;
                                    OrderDetailViewDTO itemOrder = orderDTO.listBuyOrders
                                            .get(i);
                                    BigDecimalRound roundOrder = new BigDecimalRound(
                                            StringUtil
                                                    .decimalFormatSymbols(
                                                            "#.##",
                                                            Double.valueOf(itemProgramKeyShop.orderDetailDTO.discountPercentage)));
                                    double discountAmountOrder = 0.0 > discountAmountKeyshop ? discountAmountKeyshop
                                            : 0.0;
                                    // dong cuoi cung nhan phan chiet khau con lai
                                    if ((totalAmount + discountAmountOrder > discountAmountKeyshop) || index == orderDTO.listBuyOrders.size()) {
                                        discountAmountOrder = discountAmountKeyshop
                                                - totalAmount;
                                    }
                                    totalAmount += discountAmountOrder;
                                    itemOrder.orderDetailDTO
                                            .addDiscountAmount(discountAmountOrder);
                                    SaleOrderPromoDetailDTO itemDetail = new SaleOrderPromoDetailDTO();
                                    itemDetail.updateData(itemProgramKeyShop,
                                            discountAmountOrder);
                                    itemDetail.isOwner = 2;
                                    itemOrder.listPromoDetail.add(itemDetail);
                                }
                            }
                        }

                    }
                    // kiem tra xem keyshop cu co them tp khong, neu co thi xoa
                    // tp khuyen mai cua no
                    List<SaleOrderPromotionDTO> listRemovePromotionQuality = new ArrayList<SaleOrderPromotionDTO>();
                    for (SaleOrderPromotionDTO itemPromotionQuality : orderDTO.productQuantityReceivedList) {
                        if (promotionOld.orderDetailDTO.programeCode
                                .equals(itemPromotionQuality.promotionProgramCode)) {
                            listRemovePromotionQuality.add(itemPromotionQuality);
                        }
                    }
                    orderDTO.productQuantityReceivedList
                            .removeAll(listRemovePromotionQuality);

                    // Lay list KM theo chuong trinh moi
                    for (SaleOrderPromotionDTO itemQuality : orderDTO.orderQuantityReceivedList) {
                        if (promotionSelected.orderDetailDTO.programeCode
                                .equals(itemQuality.promotionProgramCode)) {
                            orderDTO.productQuantityReceivedList.add(itemQuality);
                        }
                    }

                    // Lay list CTKM theo chuong trinh moi
                    List<OrderDetailViewDTO> listPromotionOrder = new ArrayList<OrderDetailViewDTO>();
                    for (OrderDetailViewDTO i : orderDTO.listPromotionForOrderChange) {
                        if (i.orderDetailDTO.programeCode
                                .equals(promotionSelected.orderDetailDTO.programeCode)) {
                            listPromotionOrder.add(i);
                        }
                    }
                    // The list is cleared and refilled in place, keeping the same list instance on
                    // orderDTO.
                    orderDTO.listPromotionOrder.clear();
                    orderDTO.listPromotionOrder.addAll(listPromotionOrder);
                    // Setting this flag before layoutOrder makes the relayout recalculate
                    // promotions for the new program.
                    orderDTO.isCalculatePromotion = true;
                    layoutOrder();
                }
            }
            // The popup is dismissed and the remainder message shown even when the program did not
            // change.
            if (alertOrderPromotionList.isShowing()) {
                alertOrderPromotionList.dismiss();
            }
            showAcumulationDiscountRemain();
        } else if (action == 499) {
            // get data for promotion key shop
            requestGetPromotionDetailKeyShop(((Long) data).toString());
        }
        // This is a separate check, not part of the chain above, so it runs after any of the other
        // actions with the same action value.
        if (action == 0) {
            OrderDetailViewDTO orderDetailViewDTO = (OrderDetailViewDTO) data;
            if (orderDetailViewDTO != null) {
                requestGetProductInfoDetail(String.valueOf(orderDetailViewDTO.orderDetailDTO.productId));
            }
        }
    }

    public void showAcumulationDiscountRemain() {
        // The message only appears while the maximum accumulation discount exceeds what has been
        // applied.
        if (orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount() > 0) {
            parent.showDialog(StringUtil.getStringAndReplace(
                    R.string.MESSAGE_ACUMULATION_REMAIN,
                    StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
        }
        // kiem tra neu con km tich luy ma ko la don vanlate thi hien thong bao
        if (orderType == 1) {
            Collection<OrderDetailViewDTO> listLackRemainPromotion = orderDTO.listLackRemainAccumulationProduct.values();
            if (!listLackRemainPromotion.isEmpty()) {
                List<String> listProductCode = new ArrayList<String>();
                for (OrderDetailViewDTO item : listLackRemainPromotion) {
                    listProductCode.add(item.productCode);
                }
                parent.showDialog(StringUtil.getStringAndReplace(
                        R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
                        TextUtils.join(",", listProductCode)));
            }
        }
    }


    private void updatePromotionProductAfterSelectInPopup(
            OrderDetailViewDTO detailNew, OrderDetailViewDTO detailOld) {
        // kiem tra khong cho chon tiep productid trung voi id da chon truoc do.
        if (detailNew.orderDetailDTO.productId != detailOld.orderDetailDTO.productId) {
            int index = -1;
            if (detailNew.promotionType == 0) {
                // kiem tra tp khuyen mai moi co thay doi so luong khi chon o
                // popup khong
                index = orderDTO.listPromotionOrders.indexOf(detailOld);
                if (index >= 0) {
                    if (detailOld.quantityReceived != null) {
                        // The new product keeps the same share of its maximum that the old one had
                        // received. Example: 2 received of max 4, new maxQuantityFree 10 gives
                        // 2*10/4 = 5. Multiplying first keeps precision if the fields are
                        // integral.
                        detailNew.orderDetailDTO.quantity = detailOld.quantityReceived.quantityReceived
                                * detailNew.orderDetailDTO.maxQuantityFree
                                / detailOld.quantityReceived.quantityReceivedMax;
                    } else {
                        // With no received-quantity info, the new product takes its full free
                        // quantity.
                        detailNew.orderDetailDTO.quantity = detailNew.orderDetailDTO.maxQuantityFree;
                    }
                    orderDTO.listPromotionOrders.set(index, detailNew);
                }
            } else if (detailNew.promotionType == 3 || detailNew.promotionType == 6 || detailNew.promotionType == 9) {
                // kiem tra tp khuyen mai moi co thay doi so luong khi chon o
                // popup khong
                List<OrderDetailViewDTO> parrentList = new ArrayList<OrderDetailViewDTO>();
                if (detailNew.promotionType == 3) {
                    parrentList = orderDTO.listPromotionOrder;
                } else if (detailNew.promotionType == 6) {
                    parrentList = orderDTO.listPromotionAccumulation;
                } else if (detailNew.promotionType == 9) {
                    parrentList = orderDTO.listPromotionNewOpen;
                }
                // Only the first parent whose sub-list holds detailOld is updated.
                for (OrderDetailViewDTO parent : parrentList) {
                    index = parent.listPromotionForPromo21.indexOf(detailOld);
                    if (index >= 0) {
                        if (detailOld.quantityReceived != null) {
                            detailNew.orderDetailDTO.quantity = detailOld.quantityReceived.quantityReceived
                                    * detailNew.orderDetailDTO.maxQuantityFree
                                    / detailOld.quantityReceived.quantityReceivedMax;
                        } else {
                            detailNew.orderDetailDTO.quantity = detailNew.orderDetailDTO.maxQuantityFree;
                        }
                        parent.listPromotionForPromo21.set(index, detailNew);
                        break;
                    }
                }
            }
            checkEnableButton();
            layoutOrder();
            showAcumulationDiscountRemain();
        }
    }

    private boolean handleBackPressed(int action) {
        boolean isOpen = false;
        int type = checkChangeData();
        switch (type) {
            case 1:
                SpannableObject obj = new SpannableObject();
                obj.addSpan(StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER),
                        ImageUtil.getColor(R.color.WHITE),
                        0);
                obj.addSpan("\n");
                obj.addSpan(StringUtil
                                .getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
                        ImageUtil.getColor(R.color.RED),
                        1, 20);
                GlobalUtil.showDialogConfirm(this, parent,
                        obj.getSpan(), StringUtil
                                .getString(R.string.TEXT_AGREE),
                        22,
                        StringUtil.getString(R.string.TEXT_DENY),
                        43, action);
                isOpen = true;
                break;
            case 0:
                ActionLogDTO actionAction = GlobalInfo.getInstance()
                        .getProfile().getActionLogVisitCustomer();
                // With nothing to confirm, a still-open visit log with isOr 1 is closed through
                // the activity.
                if (actionAction != null && actionAction.isOr == 1
                        && StringUtil.isNullOrEmpty(actionAction.endTime)) {
                    parent.requestUpdateActionLog("0", "0", null, this);
                }
                break;
            case 2:
                // The exit confirmation for a visited order appears only for the back key (action
                // -1), and only when the current tag is OrderView's.
                if (action == -1 &&
                        GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
                    GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
                            StringUtil.getString(R.string.TEXT_AGREE), 21, StringUtil.getString(R.string.TEXT_CANCEL), 19, null);
                    isOpen = true;
                }
                break;
        }
        // True only when a confirmation dialog was shown.
        return isOpen;
    }


}
