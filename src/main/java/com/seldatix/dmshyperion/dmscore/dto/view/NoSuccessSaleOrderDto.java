package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cac don hang gui khong thanh cong.
 */
public class NoSuccessSaleOrderDto implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<SaleOrderViewDTO> itemList = new ArrayList<SaleOrderViewDTO>();
}
