package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.StaffDTO;

import java.io.Serializable;

/**
 * Vi tri gan nhat cua mot nhan vien: nhan vien, toa do, thoi diem cap nhat va khach hang dang ghe
 * tham.
 */
public class GsnppRouteSupervisionItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public StaffDTO aStaff = new StaffDTO();
    public double lat;
    public double lng;
    public String updateTime;
    public String visitingCusName;
}
