/*
 * Serializable holder for a single brand name, filled one per result row by ListBrandEntities and
 * exposed through a plain getter and setter.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class BrandEntities implements Serializable
{
    private String BRAND_NAME;

    public BrandEntities(String BRAND_NAME)
    {
        this.BRAND_NAME = BRAND_NAME;
    }

    public String getBRAND_NAME()
    {
        return BRAND_NAME;
    }

    public void setBRAND_NAME(String BRAND_NAME)
    {
        this.BRAND_NAME = BRAND_NAME;
    }
}
