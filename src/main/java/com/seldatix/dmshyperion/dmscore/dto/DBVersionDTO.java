package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;

/**
 * Phien ban DB cua thiet bi: version, log id da dong bo, log id lon nhat tren server, duong dan
 * tai DB va script cap nhat.
 */
public class DBVersionDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String version;
    private String lastLogId;
    private String maxDBLogId;
    private String urlDB;
    private String script;
    private String action;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLastLogId() {
        return lastLogId;
    }

    public void setLastLogId(String lastLogId) {
        this.lastLogId = lastLogId;
    }

    public String getMaxDBLogId() {
        return maxDBLogId;
    }

    public void setMaxDBLogId(String maxDBLogId) {
        this.maxDBLogId = maxDBLogId;
    }

    public String getUrlDB() {
        return urlDB;
    }

    public void setUrlDB(String urlDB) {
        this.urlDB = urlDB;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
