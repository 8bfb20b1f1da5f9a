/*
 * Holds a named table: a list of column definitions plus rows, where each row is a list of values
 * whose positions line up with the column list. getValByColName joins the two. It finds a column's
 * position by case-insensitive name, then reads that position from one row and converts it with
 * StringUtil.toString.
 */
package com.seldatix.dmshyperion.dmscore.util.message;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.util.List;

public class DataResult {
    private String RESULT_NAME;
    private List<ColumnDefinition> COLUMN_DEFINITION;
    private List<List<Object>> RESULT_DATA;

    public String getResultName() {
        return RESULT_NAME;
    }

    public void setResultName(String _name) {
        this.RESULT_NAME=_name;
    }

    public List<ColumnDefinition> getResultDefinition() {
        return COLUMN_DEFINITION;
    }

    public void setResultDefinition(List<ColumnDefinition> _listColumnDefinition) {
        this.COLUMN_DEFINITION=_listColumnDefinition;
    }

    public List<List<Object>> getResultData() {
        return RESULT_DATA;
    }

    public void setResultData(List<List<Object>> _listListObjectData) {
        this.RESULT_DATA=_listListObjectData;
    }

    /**
     * Returns null if either list or colName is null, if no column matches, or if rowIndex is past
     * the last row. rowIndex must not be negative, and the row must hold at least as many values
     * as the matched position. For example, columns [id, Name] with colName "NAME" give index 1,
     * so row 0's second value is returned.
     */
    public String getValByColName(int rowIndex, String colName) {
        String result = null;
        if (COLUMN_DEFINITION == null || RESULT_DATA == null || colName == null) {
            return result;
        }else {
            int index = -1;
            // Duplicate names resolve to the first match because the loop breaks on it.
            for(int i = 0; i < COLUMN_DEFINITION.size(); i++) {
                // Both sides use the default locale's upper-casing.
                if(COLUMN_DEFINITION.get(i).getName().toUpperCase().equals(colName.toUpperCase())) {
                    index = i;
                    break;
                }
            }
            if(index < 0) {
                return result;
            }else {
                if(RESULT_DATA.size() <= rowIndex) {
                    return null;
                }
                result = StringUtil.toString(RESULT_DATA.get(rowIndex).get(index));
                return result;
            }
        }
    }
}
