package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot khach hang co hinh anh: khach hang, nhan vien ban hang, tuyen, chu ky va so anh.
 */
public class ImageListItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public String customerCode;
    public String customerName;
    public String houseNumber;
    public String street;
    public double lat;
    public double lng;
    public long nvbhStaffId;
    public long routingId;
    public long cycleId;
    public int imageNumber;
}
