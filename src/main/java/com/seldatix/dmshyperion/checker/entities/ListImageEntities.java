/*
 * Builds a list of ImageEntity objects from the first result set of a MessageResult, copying only
 * each row's URL column into the entity's url field.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListImageEntities implements Serializable {
    /**
     * Public, and left null by the no-argument constructor. The message constructor always assigns
     * a list, which is empty when there is no data set or no rows.
     */
    public List<ImageEntity> data;

    public ListImageEntities() {
    }

    @SuppressWarnings("WeakerAccess")
    public ListImageEntities(MessageResult message) {
        data = new ArrayList<>();
        List<DataResult> dataResult = message.getData();
        if (dataResult == null || dataResult.size() == 0) {
            return;
        }
        DataResult result = dataResult.get(0);
        List<List<Object>> resultData = result.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        // A row without a URL column still adds an entity, with url null.
        for (int j = 0; j < resultData.size(); j++) {
            ImageEntity mResult = new ImageEntity();
            mResult.url = result.getValByColName(j, "URL");
            data.add(mResult);
        }
    }
}
