package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot muc cua menu trai: ten, icon, cac muc con (null neu khong co) va trang thai chon.
 */
public class MenuItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int menuIndex;
    /**
     * Ten menu dung de tra quyen (PriHashMap.PriMenu)
     */
    public String controlOrdinal;
    private String textMenu;
    private int iconId;
    private ArrayList<MenuItemDTO> items;
    private boolean isSelected;
    private boolean isRefresh;

    public MenuItemDTO(String textMenu, int iconId) {
        this.textMenu = textMenu;
        this.iconId = iconId;
    }

    public String getTextMenu() {
        return textMenu;
    }

    public int getIconId() {
        return iconId;
    }

    public ArrayList<MenuItemDTO> getItems() {
        return items;
    }

    public void setItems(ArrayList<MenuItemDTO> items) {
        this.items = items;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
