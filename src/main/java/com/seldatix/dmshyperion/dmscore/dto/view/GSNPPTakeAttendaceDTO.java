package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Danh sach cham cong cac nhan vien cua giam sat.
 */
public class GSNPPTakeAttendaceDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<AttendanceDTO> listStaff = new ArrayList<AttendanceDTO>();
}
