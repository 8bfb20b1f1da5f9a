package com.seldatix.dmshyperion.dmscore.dto.db;

/**
 * Log mot yeu cau gui server (bang LOG_TABLE): gia tri gui di, trang thai va doi tuong lien quan.
 * state "-1": moi tao; tableType 2: file anh (tableId la duong dan), 3: don hang.
 */
public class LogDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public String logId;
    public String userId;
    public String value;
    public String state;
    public int needCheckDate;
    public int tableType;
    public String tableName;
    public String tableId;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
}
