/*
 * Reads the URL and FULL_URL columns from each row of a MessageResult's first result set into
 * UrlEntities objects. Only the message constructor fills the list; the no-argument constructor
 * leaves data null until setData is called.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListUrlEntities implements Serializable {
    private List<UrlEntities> data;

    public ListUrlEntities() {
    }

    @SuppressWarnings("WeakerAccess")
    public ListUrlEntities(MessageResult mesage) {
        data = new ArrayList<>();
        List<DataResult> dataResult = mesage.getData();
        if (dataResult == null || dataResult.size() == 0) {
            return;
        }
        DataResult result = dataResult.get(0);
        List<List<Object>> resultData = result.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        for (int j = 0; j < resultData.size(); j++) {
            // The two values are passed by position, URL first and FULL_URL second. Both are
            // strings, so swapping them would still compile.
            UrlEntities mResult = new UrlEntities(result.getValByColName(j, "URL"), result.getValByColName(j, "FULL_URL"));
            data.add(mResult);
        }
    }

    public List<UrlEntities> getData() {
        return data;
    }

    public void setData(List<UrlEntities> data) {
        this.data = data;
    }
}
