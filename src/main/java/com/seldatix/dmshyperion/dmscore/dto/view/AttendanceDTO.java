package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.LatLng;

import java.io.Serializable;

/**
 * Cham cong cua mot nhan vien trong ngay: gio va vi tri lan cham cong 1 (time1, position1) va 2
 * (time2, position2); ngay cham cong (date, year / month / day).
 */
public class AttendanceDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int staffId;
    public String staffCode;
    public String name;
    public String time1;
    public String time2;
    public LatLng position1;
    public LatLng position2;
    public String date;
    public int year;
    public int month;
    public int day;
}
