/*
 * Plain holder for the id, code and name of one product. Pages of products are kept in
 * ListProductDTO.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * San pham (bang PRODUCT).
 */
public class ProductDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long productId;
    public String productCode;
    public String productName;
}
