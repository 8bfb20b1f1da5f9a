/*
 * Shows one sale order as a table row with view, edit, copy, delete and accept icons, and reports
 * clicks on them to a VinamilkTableListener. The constructor inflates the row, looks up its views
 * (several through PriUtils with a PriControl key) and registers click handlers. renderLayout then
 * binds a SaleOrderViewDTO, fills the texts, and sets icon statuses and row colours from the
 * order's state fields. renderLayout stores the DTO in a field that onClick later passes to the
 * listener, so a click before the first render passes null. The visible flag given at construction
 * gates every edit and delete change in the row.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.order;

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

public class ListOrderAcceptRow extends DMSTableRow {
    /**
     * Action codes passed as the first argument of handleVinamilkTableRowEvent; onClick picks one
     * from the view that was clicked.
     */
    public static final int ACTION_CLICK_SDH = 0;
    public static final int ACTION_CLICK_MKH = 1;
    public static final int ACTION_CLICK_DELETE = 2;
    public static final int ACTION_CLICK_SELECT = 3;
    public static final int ACTION_VIEW_ORDER = 4;
    public static final int ACTION_EDIT_ORDER = 5;
    public static final int ACTION_COPY_ORDER = 6;
    public static final int ACTION_ACCEPT_ORDER = 7;

    private TextView tvSTT;
    private TextView tvDay;
    private TextView tvSDH;
    private TextView tvMKH;
    private TextView tvTenNV, tvQuantity;
    private ImageView ivDelete;
    private ImageView ivEditOrder;
    private ImageView ivViewOrder;
    private ImageView ivCopyOrder;
    private ImageView ivAccept;
    private TextView tvTT;
    private TextView tvDescript;
    private LinearLayout llrow;
    private GlobalBaseActivity parent;
    private SaleOrderViewDTO saleOrderDTO;
    private LinearLayout llEditOrder;
    private LinearLayout llViewOrder;
    private LinearLayout llCopyOrder;
    private LinearLayout llAccept;
    private LinearLayout llAction;
    /**
     * Copy of the constructor's visible flag. renderLayout changes the edit and delete icons and
     * the edit container only when it is true.
     */
    boolean isVsible;

    public ListOrderAcceptRow(Context context, VinamilkTableListener listen, boolean visible) {
        // The second argument holds tvTT when GlobalInfo reports that prices are not shown, and is
        // null otherwise. The third holds the action container and the delete, edit and copy views
        // when visible is false, and is null otherwise.
        super(context, R.layout.layout_order_list_accept_row, GlobalInfo.getInstance().isSysShowPrice() ? null :
                        new int[]{R.id.tvTT},
                !visible ? new int[]{R.id.llAction, R.id.ivDelete, R.id.llEditOrder, R.id.ivEditOrder,
                        R.id.llCopyOrder, R.id.ivCopyOrder} : null);
        // listener is not declared in this class, so it comes from DMSTableRow; onClick reports
        // every action through it.
        listener = listen;
        isVsible = visible;
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvDay = (TextView) findViewById(R.id.tvDay);
        // tvMKH and tvSDH are fetched through PriUtils with their PriControl keys instead of a
        // plain findViewById. tvMKH is also made clickable so it can report ACTION_CLICK_MKH.
        tvMKH = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(this, R.id.tvMKH,
                PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETKHACHHANG);
        PriUtils.getInstance().setOnClickListener(tvMKH, this);
        tvSDH = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(this, R.id.tvSDH,
                PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETDONHANG);
        tvTT = (TextView) findViewById(R.id.tvTT);
        tvDescript = (TextView) findViewById(R.id.tvDescript);
        llAccept = (LinearLayout) findViewById(R.id.llAccept);
        // The accept container starts GONE (as in the header row); renderLayout shows it with
        // ivAccept for an order that waits for confirmation.
        llAccept.setVisibility(View.GONE);
        ivAccept = (ImageView) findViewById(R.id.ivAccept);
        llViewOrder = (LinearLayout) findViewById(R.id.llViewOrder);
        ivViewOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivViewOrder,
                PriHashMap.PriControl.NVBH_DSDONHANG_CHITIETDONHANG);
        llCopyOrder = (LinearLayout) findViewById(R.id.llCopyOrder);
        ivCopyOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivCopyOrder,
                PriHashMap.PriControl.NVBH_DSDONHANG_COPYDONHANG);
        llAction = (LinearLayout) findViewById(R.id.llAction);
        ivDelete = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivDelete,
                PriHashMap.PriControl.NVBH_DSDONHANG_XOADONHANG);
        llEditOrder = (LinearLayout) findViewById(R.id.llEditOrder);
        ivEditOrder = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivEditOrder,
                PriHashMap.PriControl.NVBH_DSDONHANG_SUADONHANG);
        tvTenNV = (TextView) findViewById(R.id.tvTenNV);
        // ivAccept is looked up a second time, now through PriUtils with its own PriControl key.
        // This later value is the one that renderLayout and onClick compare against.
        ivAccept = (ImageView) PriUtils.getInstance().findViewById(this, R.id.ivAccept,
                PriHashMap.PriControl.GSNPP_DSDONHANG_XACNHANDONHANG);
        llAccept = (LinearLayout) findViewById(R.id.llAccept);
        // Accept and view clicks are registered whatever visible is. Copy, delete and edit clicks
        // are registered only when visible is true, so in a row built with visible false those
        // icons never reach onClick.
        PriUtils.getInstance().setOnClickListener(ivAccept, this);
        if (visible) {
            PriUtils.getInstance().setOnClickListener(ivCopyOrder, this);
            PriUtils.getInstance().setOnClickListener(ivDelete, this);
            PriUtils.getInstance().setOnClickListener(ivEditOrder, this);
        }

        PriUtils.getInstance().setOnClickListener(ivViewOrder, this);
        tvQuantity = (TextView) findViewById(R.id.tvQuantity);
    }

    /**
     * position is shown in tvSTT. Later steps override earlier ones: the edit and delete statuses
     * are first set from canEdit and approved, then reset by the state branches, and last by the
     * maxApproved check. The order of these blocks therefore decides the final icon state.
     */
    public void renderLayout(int position, SaleOrderViewDTO saleOrderDTO) {
        this.saleOrderDTO = saleOrderDTO;
        display(tvSTT, position);

        // ngay
        tvDay.setText(saleOrderDTO.getOrderDate());
        // ma khach hang
        if (saleOrderDTO.customer != null) {
            // With both a code and a name the text is the code, a dash and the trimmed name, so
            // "C01" and " Shop A " give "C01-Shop A". With a code only, the code alone is shown.
            // With no code the text is not set here.
            if (!StringUtil.isNullOrEmpty(saleOrderDTO.customer.customerCode)
                    && !StringUtil.isNullOrEmpty(saleOrderDTO.customer.customerName)) {
                tvMKH.setText(saleOrderDTO.customer.customerCode + "-"
                        + saleOrderDTO.customer.customerName.trim());
            } else if (!StringUtil.isNullOrEmpty(saleOrderDTO.customer.customerCode)) {
                tvMKH.setText(saleOrderDTO.customer.customerCode);
            }
        } else {
            tvMKH.setText("");
        }
        // Only statusConfirmOrder 1 shows the accept icon. llAccept copies the icon's visibility
        // straight after, so the container and the icon appear and disappear together.
        if (saleOrderDTO.saleOrder.statusConfirmOrder == 1) {
            ivAccept.setVisibility(View.VISIBLE);
        } else {
            ivAccept.setVisibility(View.GONE);
        }
        llAccept.setVisibility(ivAccept.getVisibility());
        // so don hang
        tvSDH.setText(saleOrderDTO.getOrderNumber());
        tvTenNV.setText(saleOrderDTO.saleOrder.createUser);
        // A red "*" is appended to the order number for priority code A or B when compareWithNow
        // returns 0 for the create date. This must run after tvSDH.setText, which would otherwise
        // replace it.
        if (!StringUtil.isNullOrEmpty(saleOrderDTO.priorityCode)
                && ("B".equals(saleOrderDTO.priorityCode) || "A".equals(saleOrderDTO.priorityCode))
                && DateUtils.compareWithNow(saleOrderDTO.saleOrder.createDate, "yyyy-MM-dd") == 0) {
            SpannableObject object = new SpannableObject();
            object.addSpan("*", ImageUtil.getColor(R.color.RED), 1);
            tvSDH.append(object.getSpan());
        }
        GlobalInfo.getInstance().getLockDateValsale();
        DateUtils.daysBetween(DateUtils.convertToDate(
                DateUtils.getCurrentDateTimeWithFormat("yyyy-MM-dd"), "yyyy-MM-dd"),
                DateUtils.convertToDate(saleOrderDTO.saleOrder.maxReturn, "yyyy-MM-dd"));
        // Edit ends as status 2 here only when canEdit is 1, and as 1 otherwise. The branches for
        // synState 3 or 4, approved 4 and approved -1 later set it back to 1.
        if (isVsible) {
            PriUtils.getInstance().setStatus(ivEditOrder, 1);
            if (saleOrderDTO.saleOrder.canEdit != 1) {
                PriUtils.getInstance().setStatus(ivEditOrder, 1);
            } else {
                PriUtils.getInstance().setStatus(ivEditOrder, 2);
            }
        }

        if (isVsible) {
            // The edit container is only made visible here; nothing in renderLayout hides it
            // again.
            llEditOrder.setVisibility(View.VISIBLE);
        }

        // Tong gia tri
        if (saleOrderDTO.getTotal() > 0) {
            // The else branch shows a zero or negative total as 0, so a total of -12 displays as
            // 0.
            display(tvTT, saleOrderDTO.getTotal());
        } else {
            display(tvTT, 0);
        }

        // Nguon don hang (1 = web, con lai = mobile)
        if (saleOrderDTO.saleOrder.orderSource == 1) {
            // tvQuantity holds the source label here, not a count.
            tvQuantity.setText("Web");
        } else {
            tvQuantity.setText("Mobile");
        }

        // bo chuc nang xoa don hang
        if (saleOrderDTO.saleOrder.approved != 2 && saleOrderDTO.saleOrder.approved != -1 && isVsible) {
            // Delete gets status 1 unless approved is 2 or -1. For approved 0 with synState 0 to
            // 4, the branches below replace this with 2; for other approved values it stays 1.
            PriUtils.getInstance().setStatus(ivDelete, 1);
        }
        // trạng thái đơn hàng
        String orderState = String.valueOf(saleOrderDTO.saleOrder.synState);
        if (saleOrderDTO.saleOrder.approved == 0) {
            if (orderState.equals("0")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                if (isVsible) {
                    PriUtils.getInstance().setStatus(ivDelete, 2);
                }
            } else if (orderState.equals("1")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                if (isVsible) {
                    PriUtils.getInstance().setStatus(ivDelete, 2);
                }
            } else if (orderState.equals("2")) {
                // This check parses orderDate with dd/MM/yyyy, while the star and maxApproved
                // checks use yyyy-MM-dd. A -1 result picks the overdate text and any other result
                // the waiting text; delete gets status 2 in both cases.
                if (DateUtils.compareWithNow(saleOrderDTO.saleOrder.orderDate, "dd/MM/yyyy") == -1) { // Quá
                    // ngày
                    // khóa
                    // sổ
                    // ko
                    // duyệt
                    tvDescript.setText(StringUtil.getString(R.string.TEXT_OVERDATE_NOT_APROVE));
                    if (isVsible) {
                        PriUtils.getInstance().setStatus(ivDelete, 2);
                    }
                } else { // =0, hoặc+  vẫn được xử lý tiếp
                    tvDescript.setText(StringUtil.getString(R.string.TEXT_WAITING_PROCESS));
                    if (isVsible) {
                        PriUtils.getInstance().setStatus(ivDelete, 2);
                    }
                }
            } else if (orderState.equals("3")) {
                // synState 3 and 4 are handled alike: the wrong-order text, delete status 2, edit
                // status back to 1, and the error colours from setBgOrderError.
                tvDescript.setText(StringUtil.getString(R.string.TEXT_ORDER_WRONG));
                if (isVsible) {
                    PriUtils.getInstance().setStatus(ivDelete, 2);
                    PriUtils.getInstance().setStatus(ivEditOrder, 1);
                }
                setBgOrderError();
            } else if (orderState.equals("4")) {
                tvDescript.setText(StringUtil.getString(R.string.TEXT_ORDER_WRONG));
                if (isVsible) {
                    PriUtils.getInstance().setStatus(ivDelete, 2);
                    PriUtils.getInstance().setStatus(ivEditOrder, 1);
                }
                setBgOrderError();
            }
        } else if (saleOrderDTO.saleOrder.approved == 1) {
            // approved 1 to 4 and -1 each map to a fixed text. For 2 the DTO's description is
            // shown on an OGRANGE background; 3 and 4 colour the row text red; -1 uses the
            // ORDER_NOT_FINISH background.
            tvDescript.setText(StringUtil.getString(R.string.TEXT_SUCCESS));
        } else if (saleOrderDTO.saleOrder.approved == 2) {
            tvDescript.setText(saleOrderDTO.getDescription());
            setBackgroundRowByColor(ImageUtil.getColor(R.color.OGRANGE));
        } else if (saleOrderDTO.saleOrder.approved == 3) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_BUTTON_CANCEL));
            setTextColorForRow(ImageUtil.getColor(R.color.RED));
            if (isVsible) {
            }
        } else if (saleOrderDTO.saleOrder.approved == 4) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_CANCEL_AFTER_LOCK));
            setTextColorForRow(ImageUtil.getColor(R.color.RED));
            if (isVsible) {
                PriUtils.getInstance().setStatus(ivEditOrder, 1);
            }
        } else if (saleOrderDTO.saleOrder.approved == -1) {
            tvDescript.setText(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_UNFINISH));
            setBackgroundRowByColor(ImageUtil.getColor(R.color.ORDER_NOT_FINISH));
            if (isVsible) {
                PriUtils.getInstance().setStatus(ivEditOrder, 1);
            }
        } else {
            // Any approved value outside -1 to 4 falls back to the DTO's own description.
            tvDescript.setText(saleOrderDTO.getDescription());
        }
        // This check runs last, so it overrides every earlier delete status. When
        // DateUtils.compare returns -1 for maxApproved against now, delete goes back to status 1,
        // even for a waiting order.
        if (DateUtils.compare(saleOrderDTO.saleOrder.maxApproved, DateUtils.now(), "yyyy-MM-dd") == -1) {
            if (isVsible) {
                PriUtils.getInstance().setStatus(ivDelete, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. The clicked view is then matched by identity against the
        // stored views, and the bound saleOrderDTO is passed with the matching code; a click on
        // ivViewOrder is reported as ACTION_CLICK_SDH.
        super.onClick(v);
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
        } else if (v == ivAccept) {
            listener.handleVinamilkTableRowEvent(ACTION_ACCEPT_ORDER, v, saleOrderDTO);
        } else if (v == ivViewOrder) {
            listener.handleVinamilkTableRowEvent(ACTION_VIEW_ORDER, v, saleOrderDTO);
        }
    }

    /**
     * Error styling for synState 3 and 4: the order number and customer texts use the light-black
     * title colour over a red row background.
     */
    private void setBgOrderError() {
        tvSDH.setTextColor(ImageUtil.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
        tvMKH.setTextColor(ImageUtil.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
        setBackgroundRowByColor(ImageUtil.getColor(R.color.RED));
    }
}
