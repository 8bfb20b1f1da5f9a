package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.GroupLevelDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SalePromoMapDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot dong san pham tren man hinh don hang: dong don hang (orderDetailDTO) cung ton kho, nhom khuyen
 * mai va so suat da nhan. promotionType: 0 KM hang, 2 KM don hang (cac san pham trong
 * listPromotionForPromo21), 4 KM tich luy tien, 5 tich luy hang...; type 1 san pham KM, 2 / 3 KM
 * tien / phan tram.
 */
public class OrderDetailViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public SaleOrderDetailDTO orderDetailDTO = new SaleOrderDetailDTO();
    /** Dong dang hien san pham nay (khong luu vao Bundle) */
    public transient com.seldatix.dmshyperion.dmscore.view.sale.order.OrderPromotionRow row;
    public String productCode;
    public String productName;
    public int convfact;
    public double grossWeight;
    public long stock;
    public long stockActual;
    public String remaindStockFormat;
    public String remaindStockFormatActual;
    /**
     * So luong hien thi (thung/le)
     */
    public String quantity;
    public long quantityEdit;
    public int type;
    public int promotionType;
    public String orderType;
    public int order_type;
    public int isFocus;
    public int isEdited;
    public int oldIsEdited;
    public boolean isModifyPrice;
    public boolean isModifyPackagePrice;
    public int indexParent;
    public int indexChild;
    /**
     * Nhom san pham co the doi cho nhau (khoa cua OrderViewDTO.listPromotionChange)
     */
    public Long keyList;
    /**
     * Tong so luong dat cua san pham nay tren ca don (ban + khuyen mai)
     */
    public OrderDetailViewDTO totalOrderQuantity;
    public ArrayList<OrderDetailViewDTO> listPromotionForPromo21 = new ArrayList<OrderDetailViewDTO>();
    public ArrayList<SaleOrderPromoDetailDTO> listPromoDetail = new ArrayList<SaleOrderPromoDetailDTO>();
    public ArrayList<SalePromoMapDTO> lstPromotionMap;
    public ArrayList<GroupLevelDetailDTO> listBuyProduct = new ArrayList<GroupLevelDetailDTO>();
    public SaleOrderPromotionDTO quantityReceived;
    public boolean isHasQuantityReceived;
    public boolean isBundle;
    public int numBuyProductInGroup;
    public boolean notGetThisPromotion;
    public boolean notUsedAccumulationProduct;
    public boolean allowDeleteAccumulation;
    public boolean showChangePromotionOrder;
    public double remainDiscount;
    public double oldDiscountAmount;
    public String description;
    public String deliverydatestr;
    public String lot_date;
    public String price_change;
    public String product_note;

    /**
     * Tim so suat da nhan cua dong khuyen mai nay (cung chuong trinh, nhom san pham va muc) trong
     * danh sach; khong co thi quantityReceived la null.
     */
    public void getQuantityReceived(ArrayList<SaleOrderPromotionDTO> listQuantityReceived) {
        quantityReceived = null;
        if (listQuantityReceived != null) {
            for (SaleOrderPromotionDTO item : listQuantityReceived) {
                if (item.promotionProgramCode != null
                        && item.promotionProgramCode.equals(orderDetailDTO.programeCode)
                        && item.productGroupId == orderDetailDTO.productGroupId
                        && item.groupLevelId == orderDetailDTO.groupLevelId) {
                    quantityReceived = item;
                    break;
                }
            }
        }
        isHasQuantityReceived = quantityReceived != null;
    }

    /**
     * Ban sao cua dong khuyen mai tich luy de gop theo chuong trinh; dong don hang duoc sao rieng
     * nen cong don tren ban sao khong doi dong goc.
     */
    public OrderDetailViewDTO cloneAccumulationPromotion() {
        OrderDetailViewDTO dto = new OrderDetailViewDTO();
        dto.productCode = productCode;
        dto.productName = productName;
        dto.convfact = convfact;
        dto.type = type;
        dto.promotionType = promotionType;
        dto.keyList = keyList;
        dto.remainDiscount = remainDiscount;
        dto.listBuyProduct = listBuyProduct;
        dto.orderDetailDTO = cloneOrderDetail(orderDetailDTO);
        return dto;
    }

    /**
     * Bo phan chiet khau da dung: ve 0 tien chiet khau, tien toi da va phan con lai
     */
    public void resetValueUsing() {
        orderDetailDTO.setDiscountAmount(0);
        orderDetailDTO.maxAmountFree = 0;
        remainDiscount = 0;
    }

    /**
     * So luong dang thung/le theo quy cach
     */
    public String quantityProductStr() {
        return GlobalUtil.formatNumberProductFlowConvfact((long) orderDetailDTO.quantity, convfact);
    }

    public String quantityStr() {
        return quantityProductStr();
    }

    private static SaleOrderDetailDTO cloneOrderDetail(SaleOrderDetailDTO source) {
        SaleOrderDetailDTO detail = new SaleOrderDetailDTO();
        detail.productId = source.productId;
        detail.programeId = source.programeId;
        detail.programeCode = source.programeCode;
        detail.programeName = source.programeName;
        detail.programeType = source.programeType;
        detail.programeTypeCode = source.programeTypeCode;
        detail.productGroupId = source.productGroupId;
        detail.groupLevelId = source.groupLevelId;
        detail.promotionOrderNumber = source.promotionOrderNumber;
        detail.discountPercentage = source.discountPercentage;
        detail.maxAmountFree = source.maxAmountFree;
        detail.setDiscountAmount(source.getDiscountAmount());
        detail.setAmount(source.getAmount());
        return detail;
    }
}
