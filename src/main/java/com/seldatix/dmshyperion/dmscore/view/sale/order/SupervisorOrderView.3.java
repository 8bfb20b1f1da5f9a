package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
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
import java.math.RoundingMode;

/**
 * Fragment showing an order for a supervisor: a table of bought products with a total row,
 * promotion rows, and the discount and net totals.
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener
        , View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {
    private TextView tvDeliveryDate;
    private TextView tvDeliveryTime;
    SupervisorActivity parent;
    public OrderViewDTO orderDTO = new OrderViewDTO();
    private DMSTableView tbProducts;
    String shopId = "";
    private TextView tvTextTitleListProduct;
    private TextView tvTextPromotionProduct;
    private LinearLayout llPromotionProducts;
    private OrderProductRow productTotalRow;
    private int orderType;
    private HeaderOrderInfo infoOrder;
    private boolean isShowPrice;
    private boolean isEditPrice;
    private TextView tvTotalAmountBeforeDiscount;
    private TextView tvTotalDiscountAmount;
    private TextView tvTotalAmountVansales;
    private TextView tvTotalAmount;
    /**
     * Passed to every row, so all rows use the same stock-check mode.
     */
    private boolean isCheckStockTotal = true;

    /**
     * Rebuilds the whole order screen. Discount and stock checks run first because the rows and
     * totals laid out afterwards read their results.
     */
    private void layoutOrder() {
        this.orderDTO.calculateDiscount();
        this.orderDTO.checkStockTotal();
        this.orderDTO.checkStockTotalSuccess();
        // Accumulation stock checking runs only for orderType 1 in state 0.
        if (orderType == 1 && orderDTO.stateOrder == 0)
            this.orderDTO.checkStockTotalAccumulationProduct3();
        reLayoutBuyProducts();
        displayPromotion();
        initTotalPriveVAT();

    }


    /**
     * load danh sach product & promotion
     *
     * @param tbPromotionProducts2
     * @param i
     */
    public void layoutPromotionForProduct(DMSTableView tbPromotionProducts2,
                                          int i) {
        orderDTO.listPromotionOrders.get(i).remaindStockFormat = GlobalUtil
                .formatNumberProductFlowConvfact(
                        orderDTO.listPromotionOrders.get(i).stock,
                        orderDTO.listPromotionOrders.get(i).convfact);
        orderDTO.listPromotionOrders.get(i).remaindStockFormatActual = GlobalUtil
                .formatNumberProductFlowConvfact(
                        orderDTO.listPromotionOrders.get(i).stockActual,
                        orderDTO.listPromotionOrders.get(i).convfact);

        OrderPromotionRow row = new OrderPromotionRow(
                parent, isShowPrice);
        row.setListner(this);

        OrderDetailViewDTO dto = orderDTO.listPromotionOrders.get(i);
        dto.indexParent = i;
        // This sums quantities rather than counting lines, so a row with quantity 5 adds 5.
        orderDTO.numSKUPromotion += dto.orderDetailDTO.quantity;

        // The discount is rounded to a whole number; Math.round rounds halves upward, so 1234.5
        // becomes 1235 and -2.5 becomes -2.
        double roundTotal = dto.orderDetailDTO.getDiscountAmount();
        roundTotal = Math.round(roundTotal);
        dto.orderDetailDTO.setDiscountAmount(roundTotal);

        BigDecimalRound bdRound = new BigDecimalRound(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight));
        bdRound = bdRound.add(new BigDecimal(dto.orderDetailDTO.totalWeight));
        bdRound = bdRound.setScale();
        orderDTO.promotionTotalWeight = bdRound.toDouble();
        dto.orderType = orderDTO.orderInfo.orderType;
        dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
        // Stock-based edit flags apply only when orderType is 1 and the order is in state 0 or 3,
        // or has approved -1. Out of stock gives 2 with received quantity and 1 without it.
        // Otherwise, received equal to its maximum restores oldIsEdited.
        if ((orderDTO.stateOrder == 3
                || orderDTO.stateOrder == 0
                || orderDTO.orderInfo.approved == -1)
                && orderType == 1) {
            if (dto.stock <= 0
                    || dto.totalOrderQuantity.orderDetailDTO.quantity > dto.stock) {
                if (dto.isHasQuantityReceived)
                    dto.isEdited = 2;
                else
                    dto.isEdited = 1;
            } else if (dto.isHasQuantityReceived) {
                if ((dto.quantityReceived != null
                        && dto.quantityReceived.quantityReceived == dto.quantityReceived.quantityReceivedMax))
                    dto.isEdited = dto.oldIsEdited;
            }
        }
        row.updateData(dto,
                isCheckStockTotal);
        // The quantity field stays enabled only in state 0 or 3, or with approved -1. This check
        // does not look at orderType.
        if (orderDTO.stateOrder != 0
                && orderDTO.stateOrder != 3
                && orderDTO.orderInfo.approved != -1) {
            row.etTotal.setEnabled(false);
        }
        tbPromotionProducts2.addRow(row);
    }

    /**
     * load promotionView cho order
     *
     * @param tbListPromotionOrder2
     * @param dto
     * @param i
     */
    private void layoutPromotionForOrder(DMSTableView tbListPromotionOrder2,
                                         OrderDetailViewDTO dto, int i) {
        // Only promotion types 1, 2, 4, 5, 7 and 8 get a row of their own. Other types add nothing
        // to the table, weight or SKU count.
        if (dto.promotionType == 1 || dto.promotionType == 2
                || dto.promotionType == 4 || dto.promotionType == 5
                || dto.promotionType == 7
                || dto.promotionType == 8) {
            // These fields are filled only when empty, so values already set on the DTO are kept.
            if (StringUtil.isNullOrEmpty(dto.remaindStockFormat)) {
                dto.remaindStockFormat = GlobalUtil
                        .formatNumberProductFlowConvfact(dto.stock,
                                dto.convfact);
            }
            if (StringUtil.isNullOrEmpty(dto.remaindStockFormatActual)) {
                dto.remaindStockFormatActual = GlobalUtil
                        .formatNumberProductFlowConvfact(dto.stockActual,
                                dto.convfact);
            }

            OrderPromotionRow row = new OrderPromotionRow(
                    parent, isShowPrice);
            row.setListner(this);

            dto.indexParent = i;
            orderDTO.numSKUPromotion += dto.orderDetailDTO.quantity;

            // The running total is formatted with pattern #.### and parsed from that text, so the
            // BigDecimal holds the decimal digits exactly. The row weight is taken straight from
            // its double and then rounded to 3 places HALF_UP. For example, new BigDecimal(0.1) is
            // 0.1000000000000000055... and becomes 0.100.
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight));
            bdRound = bdRound.add(new BigDecimal(dto.orderDetailDTO.totalWeight));
            bdRound = bdRound.setScale(3, RoundingMode.HALF_UP);
            orderDTO.promotionTotalWeight = bdRound.doubleValue();
            dto.orderType = orderDTO.orderInfo.orderType;
            dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
            int size = dto.listPromotionForPromo21.size();
            boolean isFullQuantityReceiveOrder = false;

            // A child that is out of stock (stock <= 0, or total ordered above stock) marks a type
            // 2 or 8 parent that has received quantity as isEdited 2. The flag then stops the
            // oldIsEdited restore below from overriding that.
            for (int j = 0; j < size; j++) {
                OrderDetailViewDTO dto1 = dto.listPromotionForPromo21.get(j);
                if ((orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)
                        && orderType == 1) {
                    if (dto1.stock <= 0
                            || dto1.totalOrderQuantity.orderDetailDTO.quantity > dto1.stock) {
                        if ((dto.promotionType == 2 || dto.promotionType == 8)
                                && dto.isHasQuantityReceived) {
                            dto.isEdited = 2;
                            isFullQuantityReceiveOrder = true;
                        }
                    }
                }
            }
            if (!isFullQuantityReceiveOrder) {
                if (dto.isHasQuantityReceived) {
                    if ((dto.quantityReceived != null
                            && dto.quantityReceived.quantityReceived == dto.quantityReceived.quantityReceivedMax))
                        dto.isEdited = dto.oldIsEdited;
                }
            }
            row.updateData(dto,
                    isCheckStockTotal);
            if (orderDTO.stateOrder != 0
                    && orderDTO.stateOrder != 3
                    && orderDTO.orderInfo.approved != -1) {
                row.etTotal.setEnabled(false);
            }
            tbListPromotionOrder2.addRow(row);
        }
        // Types 2, 5 and 8 also list each entry of listPromotionForPromo21 as its own row under
        // the parent row.
        if (dto.promotionType == 2 || dto.promotionType == 5
                || dto.promotionType == 8) {

            int size = dto.listPromotionForPromo21.size();
            for (int j = 0; j < size; j++) {
                OrderDetailViewDTO dto1 = dto.listPromotionForPromo21
                        .get(j);
                if (StringUtil.isNullOrEmpty(dto1.remaindStockFormat)) {
                    dto1.remaindStockFormat = GlobalUtil
                            .formatNumberProductFlowConvfact(dto1.stock,
                                    dto1.convfact);
                }
                if (StringUtil.isNullOrEmpty(dto1.remaindStockFormatActual)) {
                    dto1.remaindStockFormatActual = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    dto1.stockActual, dto1.convfact);
                }
                OrderPromotionRow row = new OrderPromotionRow(
                        parent, isShowPrice);
                row.setListner(this);
                // Children keep the parent's index in indexParent and their own position in
                // indexChild.
                dto1.indexParent = i;
                dto1.indexChild = j;
                orderDTO.numSKUPromotion += dto1.orderDetailDTO.quantity;
                // Child weights are added as plain doubles, without the 3-decimal rounding used
                // for the parent row above.
                orderDTO.promotionTotalWeight += dto1.orderDetailDTO.totalWeight;
                dto1.orderType = orderDTO.orderInfo.orderType;

                if ((orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)
                        && orderType == 1) {
                    if (dto1.stock <= 0
                            || dto1.totalOrderQuantity.orderDetailDTO.quantity > dto1.stock) {
                        if (dto1.isHasQuantityReceived)
                            dto1.isEdited = 2;
                        else
                            dto1.isEdited = 1;
                    } else if (dto1.isHasQuantityReceived) {
                        if ((dto1.quantityReceived != null
                                && dto1.quantityReceived.quantityReceived == dto1.quantityReceived.quantityReceivedMax))
                            dto1.isEdited = dto1.oldIsEdited;
                    }
                }
                // Type 6 children are always non-editable, whatever the stock rules above set.
                if (dto1.promotionType == 6) {
                    dto1.isEdited = 0;
                }
                // Here the received quantity is loaded after the stock check above has already
                // read isHasQuantityReceived and quantityReceived. For the parent rows it is
                // loaded before the check.
                dto1.getQuantityReceived(orderDTO.productQuantityReceivedList);
                row.updateData(dto1,
                        isCheckStockTotal);
                if (orderDTO.stateOrder != 0
                        && orderDTO.stateOrder != 3
                        && orderDTO.orderInfo.approved != -1) {
                    row.etTotal.setEnabled(false);
                }
                tbListPromotionOrder2.addRow(row);
            }
        }
    }

    private void getOrderForEdit(String orderId) {
        if (parent != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading),
                    true);
        }
        Bundle bunde = new Bundle();
        bunde.putString("order", orderId);
        bunde.putLong("cusID", orderDTO.customer.customerId);
        bunde.putString("shopId", shopId);
        bunde.putString("staffId", orderDTO.staffId + "");
        // Event 27 loads an existing order for editing. Its keys must match what the controller
        // reads.
        handleViewEvent(bunde,
                27,
                SaleController.getInstance());
    }

    private void getPO(String fromPOCustomerID) {
        if (parent != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading),
                    true);
        }
        Bundle bunde = new Bundle();
        bunde.putString("order", fromPOCustomerID);
        bunde.putLong("cusID",
                orderDTO.customer.customerId);
        bunde.putString("shopId", shopId);
        bunde.putString("staffId", orderDTO.staffId + "");
        // Event 341 uses the same keys as the edit request, with the PO customer id under "order".
        handleViewEvent(bunde,
                341,
                SaleController.getInstance());
    }

    private void getCommonData(String code, long customerId) {
        Bundle bundle = new Bundle();
        // cusID is sent as a String here but as a long in the other requests; a Bundle returns the
        // default when a key is read as the other type.
        bundle.putString("cusID", String.valueOf(customerId));
        bundle.putString("priorityCode", code);
        handleViewEvent(bundle, 102,
                SaleController.getInstance());
    }

    private void showInfoOnView() {
        this.orderDTO.checkStockTotal();
        this.infoOrder.updateData(orderDTO);
        tbProducts.clearAllData();
        // clearAllData keeps the header, so one is added only when the table has none.
        if (!tbProducts.isHeaderExists())
            tbProducts.addHeader(new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false));

        int size = orderDTO.listBuyOrders.size();
        for (int i = 0; i < size; i++) {
            if (StringUtil
                    .isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormat)) {
                orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
                        .formatNumberProductFlowConvfact(
                                orderDTO.listBuyOrders.get(i).stock,
                                orderDTO.listBuyOrders.get(i).convfact);
            }
            if (StringUtil
                    .isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormatActual)) {
                orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
                        .formatNumberProductFlowConvfact(
                                orderDTO.listBuyOrders.get(i).stockActual,
                                orderDTO.listBuyOrders.get(i).convfact);
            }

            OrderProductRow row = new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false);
            OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
            dto.indexParent = i;
            row.setListner(this);
            // numSKU, totalWeight and the order amount are added onto their current values; this
            // method does not reset them.
            orderDTO.numSKU += dto.orderDetailDTO.quantity;
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
            bdRound = bdRound.add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###", dto.orderDetailDTO.totalWeight)));
            orderDTO.orderInfo.totalWeight = bdRound.doubleValue();
            // Each product's amount is recomputed before it is added to the order amount that the
            // total row and totals read.
            dto.orderDetailDTO.setAmount(dto.orderDetailDTO.calculateAmountProduct());
            orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
            dto.quantity = dto.quantityStr();
            row.updateData(dto, isCheckStockTotal,
                    false);
            tbProducts.addRow(row);
        }

        // The total row goes last, after all product rows, using the amount and numSKU summed
        // above.
        productTotalRow = new OrderProductRow(parent, isShowPrice, isEditPrice, false);
        productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
        tbProducts.addRow(productTotalRow);
        initTotalPriveVAT();
        llPromotionProducts.setVisibility(View.GONE);
        tvTextPromotionProduct.setVisibility(View.GONE);
        tvTextTitleListProduct.setVisibility(View.VISIBLE);
        setPriority(orderDTO.orderInfo.priority);
        tvDeliveryDate.setText(orderDTO.deliveryDate);
        tvDeliveryTime.setText(orderDTO.deliveryTime);

    }

    private void reLayoutBuyProducts() {
        this.tbProducts.clearAllDataAndHeader();
        // Both accumulators are zeroed because the loop below adds every row into them again.
        orderDTO.numSKU = 0;
        orderDTO.orderInfo.totalWeight = 0;
        this.infoOrder.updateData(orderDTO);
        if (!this.tbProducts.isHeaderExists())
            this.tbProducts.addHeader(new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false));
        for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
            OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
            // Stock strings are rebuilt on every relayout, also for rows that are dropped below
            // for zero quantity.
            orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            orderDTO.listBuyOrders.get(i).stock,
                            orderDTO.listBuyOrders.get(i).convfact);
            orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            orderDTO.listBuyOrders.get(i).stockActual,
                            orderDTO.listBuyOrders.get(i).convfact);

            // products with zero quantity are dropped from the order
            if (dto.orderDetailDTO.quantity == 0) {
                // Removing shifts every later product down one slot, so i is stepped back to
                // revisit this index. indexParent is assigned only after this point, so it always
                // matches the product's position in the trimmed list.
                orderDTO.listBuyOrders.remove(i);
                i--;
                continue;
            }
            OrderProductRow row = new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false);
            dto.indexParent = i;
            orderDTO.numSKU += dto.orderDetailDTO.quantity;
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
            bdRound = bdRound.add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###", dto.orderDetailDTO.totalWeight)));
            orderDTO.orderInfo.totalWeight = bdRound.doubleValue();
            dto.quantity = dto.quantityStr();
            row.setListner(this);
            row.updateData(dto, isCheckStockTotal,
                    false);
            if (orderDTO.stateOrder != 0
                    && orderDTO.stateOrder != 3
                    && orderDTO.orderInfo.approved != -1) {
                row.setIsEdit(false);
            }
            this.tbProducts.addRow(row);
        }
        productTotalRow = new OrderProductRow(parent, isShowPrice, isEditPrice, false);
        productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
        this.tbProducts.addRow(productTotalRow);
        tvTextTitleListProduct.setVisibility(View.VISIBLE);
        setPriority(orderDTO.orderInfo.priority);
        tvDeliveryDate.setText(orderDTO.deliveryDate);
        tvDeliveryTime.setText(orderDTO.deliveryTime);

        // Net total = amount - order discount - promotion discount. For example, 1,000,000 -
        // 50,000 - 20,000 = 930,000.
        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
    }

    private void initTotalPriveVAT() {
        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
        tvTotalAmountBeforeDiscount
                .setText(StringUtil.formatNumber(orderDTO.orderInfo.getAmount()));
        // The shown discount is the sum of both discounts, so before-discount minus this figure
        // equals the shown total.
        tvTotalDiscountAmount.setText(StringUtil
                .formatNumber(orderDTO.orderInfo.getDiscount()
                        + orderDTO.getPromotionDiscount()));
        SpannableObject object = new SpannableObject();
        object.addSpan(StringUtil.formatNumber(orderDTO.orderInfo.getTotal()), ImageUtil.getColor(R.color.RED), Typeface.BOLD);
        StringUtil.display(tvTotalAmount, object.getSpan());
        // The same bold red total text is shown in both total fields.
        StringUtil.display(tvTotalAmountVansales, object.getSpan());
        recalculateAmountOrder();
    }

}
