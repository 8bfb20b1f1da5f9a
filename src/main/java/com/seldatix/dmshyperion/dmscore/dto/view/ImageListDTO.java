package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot trang danh sach khach hang co hinh anh va tong so khach hang.
 */
public class ImageListDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ImageListItemDTO> listItem = new ArrayList<ImageListItemDTO>();
    public int totalCustomer;
}
