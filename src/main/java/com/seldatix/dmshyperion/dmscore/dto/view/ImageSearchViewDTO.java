package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.StaffChoosenDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dieu kien va ket qua tim kiem hinh anh: khoang ngay (hien thi / gui di), khach hang, chuong
 * trinh, nhan vien va album anh tim duoc.
 */
public class ImageSearchViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String fromDate;
    public String toDate;
    public String fromDateForRequest;
    public String toDateForRequest;
    public String customerCode;
    public String customerName;
    public String programeId;
    public String objectTypeImage;
    public boolean isFirstInit;
    public boolean isUpdateProgame;
    public AlbumDTO albumInfo = new AlbumDTO();
    public ArrayList<DisplayProgrameDTO> listPrograme = new ArrayList<DisplayProgrameDTO>();
    public ArrayList<StaffChoosenDTO> listStaff = new ArrayList<StaffChoosenDTO>();
}
