package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;

public class OrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

    public OrderViewDTO orderDTO = new OrderViewDTO();

    boolean isRefreshView = false;
    private boolean isShowPrice;
    private boolean isEditPrice; // whether the price may be edited

    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            // Action 84 is consumed here and deliberately not passed on to the superclass.
            case 84:
                // ignored here
                break;
            case 169:
                // refresh data
                try {
                    if (isVisible()) {
                        // The price flags are re-read from GlobalInfo on every refresh, so system
                        // setting changes take effect before the order reloads. Nothing runs while
                        // the fragment is not visible.
                        isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
                        isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
                        if (orderDTO.stateOrder != 0) {
                            // refresh view
                            isRefreshView = true;
                            // States 1, 3 and 4 reload the order by its saleOrderId, and state 2
                            // reloads by fromPOCustomerId. Any other non-zero state only sets
                            // isRefreshView, and state 0 skips the reload entirely.
                            if (orderDTO.stateOrder == 3
                                    || orderDTO.stateOrder == 4
                                    || orderDTO.stateOrder == 1) {
                                this.getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
                            } else if (orderDTO.stateOrder == 2) {
                                this.getPO("" + orderDTO.orderInfo.fromPOCustomerId);
                            }
                        }
                        getCustomerDebit();
                        // After a refresh the save button starts disabled and the global
                        // save-and-send flag is cleared, whatever the order state.
                        enableButtonSave(false);
                        GlobalInfo.getInstance().stateSaveAndSend = false;
                        checkKeyShopCustomer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // All other actions go to the superclass, and any exception it throws is only
                // logged.
                try {
                    super.receiveBroadcast(action, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * If a step throws, the remaining fields keep their old values, because the exception is only
     * logged.
     */
    public void updateChoosenProductInfo(OrderDetailViewDTO _orderDetailViewDTO, SaleOrderDetailDTO orderDetailDTO, FindProductSaleOrderDetailViewDTO fpSODetailViewDTO) {
        try {
            // The caller's detail object is attached by reference, so the fields set below change
            // that same object.
            _orderDetailViewDTO.orderDetailDTO = orderDetailDTO;
            // A priceId of zero or less marks the price as missing, and the package-price flag
            // always mirrors it.
            _orderDetailViewDTO.orderDetailDTO.isPriceNull = _orderDetailViewDTO.orderDetailDTO.priceId <= 0 ? true : false;
            _orderDetailViewDTO.orderDetailDTO.isPackagePriceNull = _orderDetailViewDTO.orderDetailDTO.isPriceNull;

            _orderDetailViewDTO.orderDetailDTO.updateUser = orderDTO.orderInfo.updateUser;
            _orderDetailViewDTO.orderDetailDTO.createUser = orderDTO.orderInfo.createUser;

            // info
            _orderDetailViewDTO.quantity = fpSODetailViewDTO.numProduct;
            // convfact must be set before the conversion below, which splits the quantity into
            // total, retail and package counts.
            _orderDetailViewDTO.convfact = fpSODetailViewDTO.convfact;
            _orderDetailViewDTO.orderDetailDTO.convfact = fpSODetailViewDTO.convfact;

            GlobalUtil.QuantityInfo qInfo = GlobalUtil.calQuantityFromOrderStr(_orderDetailViewDTO.quantity, _orderDetailViewDTO.convfact);
            _orderDetailViewDTO.orderDetailDTO.quantity = qInfo.quantityTotal;
            _orderDetailViewDTO.orderDetailDTO.quantityRetail = qInfo.quantitySingle;
            _orderDetailViewDTO.orderDetailDTO.quantityPackage = qInfo.quantityPackage;

            _orderDetailViewDTO.productCode = fpSODetailViewDTO.productCode;
            _orderDetailViewDTO.productName = fpSODetailViewDTO.productName;
            _orderDetailViewDTO.isFocus = fpSODetailViewDTO.mhTT;
            _orderDetailViewDTO.stock = fpSODetailViewDTO.available_quantity;
            _orderDetailViewDTO.stockActual = fpSODetailViewDTO.quantity;

            _orderDetailViewDTO.grossWeight = fpSODetailViewDTO.grossWeight;

            // format stock...
            _orderDetailViewDTO.remaindStockFormat = GlobalUtil
                    .formatNumberProductFlowConvfact(_orderDetailViewDTO.stock,
                            _orderDetailViewDTO.convfact);

            // Available and actual stock are formatted with the same convfact, so they show in the
            // same units.
            _orderDetailViewDTO.remaindStockFormatActual = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            _orderDetailViewDTO.stockActual,
                            _orderDetailViewDTO.convfact);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * check xem sanr pham da ton tai trong don hang hay chua
     */
    private int checkExistProducts(int productId) {
        int pos = -1;
        try {
            // Returns the index of the first line with this productId, or -1 when none matches or
            // the list access throws.
            for (int i = 0, size = orderDTO.listBuyOrders.size(); i < size; i++) {
                OrderDetailViewDTO orderDetailViewDTO = orderDTO.listBuyOrders
                        .get(i);
                if (orderDetailViewDTO.orderDetailDTO.productId == productId) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * kiem tra san pham khuyen mai
     */
    private int checkExistPromotions(int productId, int programeType, String programeCode) {
        int pos = -1;
        try {
            // A promotion line matches only when product, program type and program code all agree,
            // so one product can appear once per program.
            for (int i = 0, size = orderDTO.listPromotionOrders.size(); i < size; i++) {
                SaleOrderDetailDTO orderDetailDTO = orderDTO.listPromotionOrders.get(i).orderDetailDTO;
                if (orderDetailDTO.productId == productId
                        && orderDetailDTO.programeType == programeType
                        && orderDetailDTO.programeCode.equals(programeCode)) {
                    return i;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * chuyen sang man hinh ghi chu
     */
    public void gotoNoteListView() {
        Bundle bundle = new Bundle();
        // 56: note list screen
        handleSwitchFragment(bundle, 56, SaleController.getInstance());
    }
}
