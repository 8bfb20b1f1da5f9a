/*
 * Describes one photo album: a title, a type, a display program id, an image count, a cover
 * thumbnail and its photos. Every field is private and reached through plain getters and setters.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Album anh cua khach hang / chuong trinh trung bay. albumType 4: album cua chuong trinh trung bay.
 */
public class AlbumDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String albumTitle;
    private int albumType;
    private long displayProgrameId;
    /**
     * Set independently of listPhoto. setListPhoto does not update it, so it can differ from
     * listPhoto.size().
     */
    private int numImage;
    private String thumbUrl;
    /**
     * Starts as an empty list, not null. setListPhoto replaces the reference itself, so a caller
     * can still set it to null.
     */
    private ArrayList<PhotoDTO> listPhoto = new ArrayList<PhotoDTO>();

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public long getDisplayProgrameId() {
        return displayProgrameId;
    }

    public void setDisplayProgrameId(long displayProgrameId) {
        this.displayProgrameId = displayProgrameId;
    }

    public int getNumImage() {
        return numImage;
    }

    public void setNumImage(int numImage) {
        this.numImage = numImage;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public ArrayList<PhotoDTO> getListPhoto() {
        return listPhoto;
    }

    /**
     * Stores the given list itself. Later changes made through the caller's reference show up
     * here.
     */
    public void setListPhoto(ArrayList<PhotoDTO> listPhoto) {
        this.listPhoto = listPhoto;
    }
}
