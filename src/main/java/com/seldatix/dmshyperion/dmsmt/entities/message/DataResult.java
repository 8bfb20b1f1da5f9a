/*
 * Holds one named result table from a server reply: column definitions, plus rows whose cell at
 * index i belongs to column i. getValByColName finds a cell by row number and column name.
 */
package com.seldatix.dmshyperion.dmsmt.entities.message;

import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.util.List;

public class DataResult {
    private String RESULT_NAME;
    private List<ColumnDefinition> COLUMN_DEFINITION;
    private List<List<Object>> RESULT_DATA;

    public List<ColumnDefinition> getResultDefinition() {
        return COLUMN_DEFINITION;
    }

    public List<List<Object>> getResultData() {
        return RESULT_DATA;
    }

    /**
     * Returns null if either list or the name is null, if no column matches, or if the row index
     * is not below the row count. For columns [ID, NAME] and row 0 [5.0, "A"], asking for row 0
     * and "name" gives "A", and asking for "id" gives "5".
     */
    public String getValByColName(int indexDataDetail, String pColName) {
        String valResult = null;
        int colIndex = -1;
        if (COLUMN_DEFINITION == null || RESULT_DATA == null) {
            return null;
        }
        if (pColName == null) {
            return null;
        }
        for (int i = 0; i < COLUMN_DEFINITION.size(); i++) {
            // The comparison ignores case and the first matching column wins.
            if (COLUMN_DEFINITION.get(i).getName().toUpperCase().equals(pColName.toUpperCase())) {
                colIndex = i;
                break;
            }
        }
        if (colIndex >= 0) { //da tim thay cot tuong ung
            if (RESULT_DATA.size() > indexDataDetail) {
                // A null cell comes back as an empty string, not null.
                valResult = StringUtil.toString(RESULT_DATA.get(indexDataDetail).get(colIndex));
            }
        }
        return valResult;
    }
}
