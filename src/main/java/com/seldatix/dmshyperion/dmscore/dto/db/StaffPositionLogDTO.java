/*
 * Holds one position sample of a staff member and builds an insert request into STAFF_POSITION_LOG
 * from its four fields.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Vi tri cua nhan vien tai mot thoi diem (bang STAFF_POSITION_LOG).
 */
public class StaffPositionLogDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public int staffId;
    public double lat;
    public double lng;
    /**
     * Written exactly as set. Nothing in this class fills it in, so the caller supplies the
     * timestamp string.
     */
    public String createDate;

    public JSONObject generateCreateSql() {
        return generateSql(INSERT, "STAFF_POSITION_LOG",
                new Object[]{"STAFF_ID", staffId, "LAT", lat, "LNG", lng, "CREATE_DATE", createDate}, null);
    }
}
