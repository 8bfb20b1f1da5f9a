/*
 * Serializable record for one album image row: a media item id, an image URL and the creation date
 * and time, each kept as the raw String read from its column. ListCustomerAlbumImageEntities
 * creates one per row, passing the columns MEDIA_ITEM_ID, IMAGE_URL, CREATE_DATE and CREATE_TIME
 * in this constructor's parameter order.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class CustomerAlbumImageEntities implements Serializable
{
    private String MEDIA_ITEM_ID;
    private String IMAGE_URL;
    /**
     * Date and time arrive as separate strings; nothing here combines or validates them.
     */
    private String CREATE_DATE;
    private String CREATE_TIME;

    public CustomerAlbumImageEntities(String MEDIA_ITEM_ID, String IMAGE_URL, String CREATE_DATE, String CREATE_TIME)
    {
        this.MEDIA_ITEM_ID = MEDIA_ITEM_ID;
        this.IMAGE_URL = IMAGE_URL;
        this.CREATE_DATE = CREATE_DATE;
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getMEDIA_ITEM_ID()
    {
        return MEDIA_ITEM_ID;
    }

    public void setMEDIA_ITEM_ID(String MEDIA_ITEM_ID)
    {
        this.MEDIA_ITEM_ID = MEDIA_ITEM_ID;
    }

    public String getIMAGE_URL()
    {
        return IMAGE_URL;
    }

    public void setIMAGE_URL(String IMAGE_URL)
    {
        this.IMAGE_URL = IMAGE_URL;
    }

    public String getCREATE_DATE()
    {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE)
    {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getCREATE_TIME()
    {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME)
    {
        this.CREATE_TIME = CREATE_TIME;
    }
}
