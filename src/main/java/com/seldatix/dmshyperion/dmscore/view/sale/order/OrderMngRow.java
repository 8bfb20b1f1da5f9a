/*
 * Shows one sale order as a table row: renderLayout fills the cells from a SaleOrderViewDTO, then
 * sets the text, colours and action buttons from the order's approval state, sync state and dates.
 * The row keeps that DTO so onClick can send it to the table listener with an action code. The
 * isVisible flag passed to the constructor is stored once and controls every later change to the
 * copy, delete and edit buttons. renderLayout must run before any click for the listener to
 * receive a non-null order.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Row for the order list; the action constants are the event codes that onClick passes to the
 * listener.
 */
public class OrderMngRow extends DMSTableRow {
    public static final int ACTION_CLICK_SDH = 0;
    public static final int ACTION_CLICK_MKH = 1;
    public static final int ACTION_CLICK_DELETE = 2;
    public static final int ACTION_CLICK_SELECT = 3;
    public static final int ACTION_VIEW_ORDER = 4;
    public static final int ACTION_EDIT_ORDER = 5;
    public static final int ACTION_COPY_ORDER = 6;
    /**
     * Copy of the constructor's isVisible flag; when false, renderLayout never changes the status
     * of the edit or delete buttons.
     */
    boolean isVsible;
    private GlobalBaseActivity parent;
    private TextView tvSTT;
    private TextView tvDay;
    private TextView tvMKH;
    private TextView tvSDH;
    private TextView tvTT;
    private TextView tvDescript;
    private LinearLayout llViewOrder;
    private ImageView ivViewOrder;
    private LinearLayout llCopyOrder;
    private ImageView ivCopyOrder;
    private LinearLayout llAction;
    private ImageView ivDelete;
    private LinearLayout llEditOrder;
    private ImageView ivEditOrder;
    private TextView tvTenNV;
    private SaleOrderViewDTO saleOrderDTO;
    private TextView tvQuantity;

    /**
     * The base row receives tvTT's id only when the system does not show prices, and receives the
     * ids of the action column only when isVisible is false; otherwise it receives null for each.
     */
    public OrderMngRow(Context context, VinamilkTableListener listen, boolean isVisible) {
        super(
                context,
                R.layout.mng_sup_order_item,
                GlobalInfo.getInstance().isSysShowPrice() ? null
                        : new int[]{R.id.tvTT},
                !isVisible ? new int[]{R.id.llAction, R.id.ivDelete, R.id.llEditOrder, R.id.ivEditOrder, R.id.llCopyOrder, R.id.ivCopyOrder} : null);
        this.listener = listen;
        isVsible=isVisible;
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvDay = (TextView) findViewById(R.id.tvDay);
        // The customer and order-number cells are looked up through permission controls, so their
        // state depends on the current user's rights.
        tvMKH = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(this, R.id.tvMKH, PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETKHACHHANG);
        PriUtils.getInstance().setOnClickListener(tvMKH, this);
        tvSDH = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(this, R.id.tvSDH, PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETDONHANG);
        tvTT = (TextView) findViewById(R.id.tvTT);
        tvDescript = (TextView) findViewById(R.id.tvDescript);
        llViewOrder = (LinearLayout) findViewById(R.id.llViewOrder);
        ivViewOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivViewOrder, PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETDONHANG);
        llCopyOrder = (LinearLayout) findViewById(R.id.llCopyOrder);
        ivCopyOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivCopyOrder, PriHashMap.PriControl.NVBH_DSDONHANG_COPYDONHANG);
        llAction = (LinearLayout) findViewById(R.id.llAction);
        ivDelete = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivDelete, PriHashMap.PriControl.NVBH_DSDONHANG_XOADONHANG);
        llEditOrder = (LinearLayout) findViewById(R.id.llEditOrder);
        ivEditOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivEditOrder, PriHashMap.PriControl.NVBH_DSDONHANG_SUADONHANG);
        tvTenNV = (TextView) findViewById(R.id.tvTenNV);
        // Copy, delete and edit get click handlers only when actions are visible; the view-order
        // icon gets one in every case.
        if(isVisible){

            PriUtils.getInstance().setOnClickListener(ivCopyOrder, this);
            PriUtils.getInstance().setOnClickListener(ivDelete, this);
            PriUtils.getInstance().setOnClickListener(ivEditOrder, this);
        }

        PriUtils.getInstance().setOnClickListener(ivViewOrder, this);
        tvQuantity = (TextView) findViewById(R.id.tvQuantity);
    }

    /**
     * pos is the 1-based number shown in the first cell; item is kept for later clicks.
     */
    public void renderLayout(int pos, SaleOrderViewDTO item) {
        saleOrderDTO = item;

        display(tvSTT, pos);
        tvDay.setText(item.getOrderDate());
        // With code "C01" and name " An " the cell reads "C01-An"; with only a code it reads
        // "C01"; with no customer it is cleared, and with a customer but no code the text is left
        // unchanged.
        if (item.customer != null) {
            if (!StringUtil.isNullOrEmpty(item.customer.customerCode)
                    && !StringUtil.isNullOrEmpty(item.customer.customerName)) {
                tvMKH.setText(item.customer.customerCode + "-" + item.customer.customerName.trim());
            } else {
                if (!StringUtil.isNullOrEmpty(item.customer.customerCode)) {
                    tvMKH.setText(item.customer.customerCode);
                }
            }
        } else {
            tvMKH.setText("");
        }
        tvSDH.setText(item.getOrderNumber());
        tvTenNV.setText(item.saleOrder.createUser);
        // A red asterisk goes after the order number for priority A or B orders whose create date
        // compares as equal to today.
        if (!StringUtil.isNullOrEmpty(item.priorityCode)
                && ("B".equals(item.priorityCode) || "A".equals(item.priorityCode))
                && DateUtils.compareWithNow(item.saleOrder.createDate, "yyyy-MM-dd") == 0) {
            SpannableObject object = new SpannableObject();
            object.addSpan("*", ImageUtil.getColor(R.color.RED), 1);
            tvSDH.append(object.getSpan());
        }
        GlobalInfo.getInstance().getLockDateValsale();
        DateUtils.daysBetween(DateUtils.convertToDate(DateUtils.getCurrentDateTimeWithFormat("yyyy-MM-dd"), "yyyy-MM-dd"), DateUtils.convertToDate(item.saleOrder.maxReturn, "yyyy-MM-dd"));
        if(isVsible)
            PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);
        // Edit is enabled only when canEdit is 1; some status branches below can hide it again.
        if (item.saleOrder.canEdit != 1) {
            if(isVsible)
                PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);
        } else {
            if(isVsible)
            PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.ENABLE);
        }
        if(isVsible)
            llEditOrder.setVisibility(View.VISIBLE);
        // A zero or negative total is shown as 0.
        if (item.getTotal() > 0) {
            display(tvTT, item.getTotal());
        } else {
            display(tvTT, 0);
        }

        // An orderSource of 1 shows "Web" and every other value shows "Mobile", written into the
        // quantity cell.
        if (item.saleOrder.orderSource == 1) {
            tvQuantity.setText("Web");
        } else {
            tvQuantity.setText("Mobile");
        }
        // Delete is hidden first for every approval state except 2 and -1; the approved == 0
        // branch below turns it back on for sync states 0 to 4.
        if (item.saleOrder.approved != 2) {
            if (item.saleOrder.approved != -1) {

                if(isVsible)
                    PriUtils.getInstance().setStatus(ivDelete, PriUtils.INVISIBLE);
            }
        }

        // The sync state is compared as text, so an int 3 becomes "3"; an approved == 0 order with
        // a sync state outside 0 to 4 keeps its old description and its delete button stays
        // hidden.
        String statusOrder = String.valueOf(item.saleOrder.synState);
        if (item.saleOrder.approved == 0) {
            if (statusOrder.equals("0")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                if(isVsible)
                    PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
            } else if (statusOrder.equals("1")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                if(isVsible)
                    PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
            } else if (statusOrder.equals("2")) {
                // When the order date compares as -1 against now, the order shows the overdue, not
                // approved text instead of waiting.
                if (DateUtils.compareWithNow(item.saleOrder.orderDate, "dd/MM/yyyy") == -1) {
                    tvDescript.setText(StringUtil.getString(R.string.TEXT_OVERDATE_NOT_APROVE));
                    if(isVsible)

                        PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
                } else {
                    tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                    if(isVsible)
                        PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
                }

            } else if (statusOrder.equals("3")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_ORDER_WRONG));
                if(isVsible)
                {
                    PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
                    PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);
                }


                setBgOrderError();
            } else if (statusOrder.equals("4")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_ORDER_WRONG));
                if(isVsible)
                {      PriUtils.getInstance().setStatus(ivDelete, PriUtils.ENABLE);
                    PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);}

                setBgOrderError();
            }
        } else if (item.saleOrder.approved == 1) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_SUCCESS));
        } else if (item.saleOrder.approved == 2) {
            tvDescript.setText(item.getDescription());
            setBackgroundRowByColor(ImageUtil.getColor(R.color.OGRANGE));
        } else if (item.saleOrder.approved == 3) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_BUTTON_CANCEL));
            setTextColorForRow(ImageUtil.getColor(R.color.RED));
        } else if (item.saleOrder.approved == 4) { //status huy sau
            tvDescript.setText(StringUtil.getString(R.string.TEXT_CANCEL_AFTER_LOCK));
            setTextColorForRow(ImageUtil.getColor(R.color.RED));

            if(isVsible)
            PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);
        } else if (item.saleOrder.approved == -1) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_UNFINISH));
            setBackgroundRowByColor(ImageUtil.getColor(R.color.ORDER_NOT_FINISH));

            if(isVsible)
             PriUtils.getInstance().setStatus(ivEditOrder, PriUtils.INVISIBLE);
        } else {
            tvDescript.setText(item.getDescription());
        }
        // This runs after all status branches, so when maxApproved compares as -1 against today,
        // delete is hidden whatever the status set.
        if(DateUtils.compare(item.saleOrder.maxApproved,DateUtils.now(), "yyyy-MM-dd") == -1)
        {    if(isVsible)
               PriUtils.getInstance().setStatus(ivDelete, PriUtils.INVISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The view-order icon sends ACTION_CLICK_SDH; each event carries the DTO from the last
        // renderLayout.
        if (v == ivViewOrder) {
            listener.handleVinamilkTableRowEvent(ACTION_CLICK_SDH, v, saleOrderDTO);
        } else if (v == tvMKH) {
            listener.handleVinamilkTableRowEvent(ACTION_CLICK_MKH, v, saleOrderDTO);
        } else if (v == ivDelete) {
            listener.handleVinamilkTableRowEvent(ACTION_CLICK_DELETE, v, saleOrderDTO);
        } else if (v == ivEditOrder) {
            listener.handleVinamilkTableRowEvent(ACTION_EDIT_ORDER, v, saleOrderDTO);
        } else if (v == ivCopyOrder) {
            listener.handleVinamilkTableRowEvent(ACTION_COPY_ORDER, v, saleOrderDTO);
        }
    }

    /**
     * Marks a failed order: darkens the order-number and customer text and paints the whole row
     * red.
     */
    private void setBgOrderError() {
        tvSDH.setTextColor(ImageUtil.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
        tvMKH.setTextColor(ImageUtil.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
        setBackgroundRowByColor(ImageUtil.getColor(R.color.RED));
    }
}
