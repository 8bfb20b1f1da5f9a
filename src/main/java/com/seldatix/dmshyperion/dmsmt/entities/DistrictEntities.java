/*
 * Serializable holder for one district name; ListDistrictEntities creates one per result row from
 * the DISTRICT_NAME column.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class DistrictEntities implements Serializable
{
    private String DISTRICT_NAME;

    public String getDISTRICT_NAME()
    {
        return DISTRICT_NAME;
    }

    public void setDISTRICT_NAME(String DISTRICT_NAME)
    {
        this.DISTRICT_NAME = DISTRICT_NAME;
    }

    public DistrictEntities(String DISTRICT_NAME)
    {
        this.DISTRICT_NAME = DISTRICT_NAME;
    }
}
