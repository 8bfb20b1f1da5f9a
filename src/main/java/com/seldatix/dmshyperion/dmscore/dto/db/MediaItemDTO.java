/*
 * Describes one photo or video file: its owner, location, paths, size and status. It can be copied
 * with clone.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Anh / video (bang MEDIA_ITEM). mediaType 0: anh, 1: video; objectType 0: anh khach hang.
 */
public class MediaItemDTO implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public long media_id;
    public long objectId;
    public int objectType;
    public int mediaType;
    public long displayProgrameId;
    public String url;
    public String thumbUrl;
    public String sdCardPath;
    public long fileSize;
    public double lat;
    public double lng;
    public int staffId;
    public int shopId;
    public int status;
    public String createDate;
    public String createUser;
    public boolean isSelected;

    /**
     * super.clone copies the fields one by one. Every field is a primitive or an immutable String,
     * so changing the copy never changes the original.
     */
    @Override
    public MediaItemDTO clone() {
        try {
            return (MediaItemDTO) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot run; the AssertionError marks
            // it as unreachable.
            throw new AssertionError(e);
        }
    }
}
