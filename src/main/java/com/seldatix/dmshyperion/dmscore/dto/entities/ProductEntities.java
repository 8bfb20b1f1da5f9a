package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

/**
 * So luong mot san pham theo nganh hang, theo thu tu cot ma ListProductEntities truyen vao.
 */
public class ProductEntities implements Serializable {
    private long productId;
    private String productCode;
    private String brandCode;
    private int quantity;

    public ProductEntities(long productId, String productCode, String brandCode, int quantity) {
        this.productId = productId;
        this.productCode = productCode;
        this.brandCode = brandCode;
        this.quantity = quantity;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public int getQuantity() {
        return quantity;
    }
}
