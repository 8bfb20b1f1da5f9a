package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Thay doi ton kho cua mot san pham tai NPP (bang STOCK_TOTAL). quantity am: giam ton (ban hang),
 * duong: tang ton (tra hang).
 */
public class StockTotalDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public int shopId;
    public int productId;
    public double quantity;

    /**
     * Ton kho giam theo so luong cua dong don hang ban
     */
    public static StockTotalDTO createStockTotalInfo(OrderViewDTO order, SaleOrderDetailDTO detail) {
        StockTotalDTO stock = createStockTotalInfoReturnOrder(detail);
        stock.quantity = -detail.quantity;
        return stock;
    }

    /**
     * Ton kho tang lai theo so luong cua dong don tra
     */
    public static StockTotalDTO createStockTotalInfoReturnOrder(SaleOrderDetailDTO detail) {
        StockTotalDTO stock = new StockTotalDTO();
        stock.shopId = detail.shopId;
        stock.productId = detail.productId;
        stock.quantity = detail.quantity;
        return stock;
    }

    public JSONObject generateIncreaseSql() {
        return generateSql(INCREASE, "STOCK_TOTAL", new Object[]{"QUANTITY", quantity},
                new Object[]{"SHOP_ID", shopId, "PRODUCT_ID", productId});
    }
}
