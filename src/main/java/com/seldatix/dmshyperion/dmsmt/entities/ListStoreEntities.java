/*
 * Plain holder for an integer status and a list of StoreEntities from the json.object package,
 * filled only through its setters.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;
import java.util.List;

public class ListStoreEntities implements Serializable {
    private int status;
    /**
     * Fully qualified because this package has its own StoreEntities type.
     */
    private List<com.seldatix.dmshyperion.dmsmt.entities.json.object.StoreEntities> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<com.seldatix.dmshyperion.dmsmt.entities.json.object.StoreEntities> getData() {
        return data;
    }

    public void setData(List<com.seldatix.dmshyperion.dmsmt.entities.json.object.StoreEntities> data) {
        this.data = data;
    }
}
