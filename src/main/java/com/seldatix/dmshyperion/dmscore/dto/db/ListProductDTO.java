package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot trang danh sach san pham va tong so san pham.
 */
public class ListProductDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ProductDTO> producList = new ArrayList<ProductDTO>();
    public int total;
}
