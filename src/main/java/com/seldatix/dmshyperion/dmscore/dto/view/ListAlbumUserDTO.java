package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cac album theo chuong trinh trung bay cua mot khach hang.
 */
public class ListAlbumUserDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<AlbumDTO> listProgrameAlbum = new ArrayList<AlbumDTO>();

    public ArrayList<AlbumDTO> getListProgrameAlbum() {
        return listProgrameAlbum;
    }

    public void setListProgrameAlbum(ArrayList<AlbumDTO> listProgrameAlbum) {
        this.listProgrameAlbum = listProgrameAlbum;
    }
}
