/*
 * Parses the first data set of a MessageResult into StaffCustomEntities, taking four staff columns
 * from each row: STAFF_ID, STAFF_CODE, STAFF_NAME and STAFF_DISPLAY.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListStaffEntities implements Serializable {
    private List<StaffCustomEntities> data;
    public ListStaffEntities(MessageResult msg) {
        data = new ArrayList<StaffCustomEntities>();
        List<DataResult> da = msg.getData();
        // An empty or missing data set list returns right away, leaving data empty.
        if (da == null || da.size() == 0) {
            return;
        }

        // Further DataResult entries are not read.
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        // Index i is also the row passed to getValByColName, so entry i always comes from row i.
        for(int i = 0; i < resultData.size(); i++) {
            StaffCustomEntities staffCustomEntities = new StaffCustomEntities(
                    dataResult.getValByColName(i, "STAFF_ID"),
                    dataResult.getValByColName(i, "STAFF_CODE"),
                    dataResult.getValByColName(i, "STAFF_NAME"),
                    dataResult.getValByColName(i, "STAFF_DISPLAY")
            );
            data.add(staffCustomEntities);
        }
    }

    public List<StaffCustomEntities> getData() {
        return data;
    }

    public void setData(List<StaffCustomEntities> data) {
        this.data = data;
    }
}
