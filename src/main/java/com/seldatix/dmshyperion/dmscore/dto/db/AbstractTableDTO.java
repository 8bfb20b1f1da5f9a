package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

import java.io.Serializable;

/**
 * Lop cha cua cac dong bang. Cac ham generate...Sql tra ve mot cau lenh duoi dang JSON de gui len
 * server (listSql): {"type": INSERT / UPDATE / INSERT_OR_UPDATE / INCREASE (cong them gia tri vao cot), "tableName": ..., "listParam":
 * [{"column": ..., "value": ...}], "listWhere": [...]}. Gia tri di rieng, khong ghep vao chuoi SQL;
 * cot co gia tri null duoc bo qua.
 */
public abstract class AbstractTableDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum TableType {
        LOG
    }

    public static final String INSERT = "INSERT";
    public static final String UPDATE = "UPDATE";
    public static final String INSERT_OR_UPDATE = "INSERT_OR_UPDATE";
    public static final String INCREASE = "INCREASE";

    private TableType type;

    public TableType getType() {
        return type;
    }

    public void setType(TableType type) {
        this.type = type;
    }

    /**
     * @param columns cap ten cot / gia tri xen ke: "CUSTOMER_ID", 12, "STAFF_ID", 3
     * @param where   cap ten cot / gia tri cho dieu kien, null neu khong co
     */
    protected static JSONObject generateSql(String sqlType, String tableName, Object[] columns, Object[] where) {
        JSONObject sql = new JSONObject();
        try {
            sql.put("type", sqlType);
            sql.put("tableName", tableName);
            sql.put("listParam", toParams(columns));
            if (where != null) {
                sql.put("listWhere", toParams(where));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sql;
    }

    private static JSONArray toParams(Object[] pairs) throws Exception {
        JSONArray params = new JSONArray();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) {
                continue;
            }
            JSONObject param = new JSONObject();
            param.put("column", pairs[i]);
            param.put("value", pairs[i + 1]);
            params.put(param);
        }
        return params;
    }
}
