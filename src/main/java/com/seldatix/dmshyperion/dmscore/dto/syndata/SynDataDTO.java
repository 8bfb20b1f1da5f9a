package com.seldatix.dmshyperion.dmscore.dto.syndata;

import java.io.Serializable;

/**
 * Ket qua mot lan dong bo du lieu: state la UPDATE_TO_DATE, CONTINUE hoac RESET; maxDBLogId la log
 * id lon nhat tren server, lastLogId_update la log id da cap nhat den.
 */
public class SynDataDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String state;
    private long maxDBLogId;
    private long lastLogId_update;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getMaxDBLogId() {
        return maxDBLogId;
    }

    public void setMaxDBLogId(long maxDBLogId) {
        this.maxDBLogId = maxDBLogId;
    }

    public long getLastLogId_update() {
        return lastLogId_update;
    }

    public void setLastLogId_update(long lastLogId_update) {
        this.lastLogId_update = lastLogId_update;
    }
}
