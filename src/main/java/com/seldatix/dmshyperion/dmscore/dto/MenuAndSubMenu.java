package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Danh sach menu con cua mot nhom menu, theo thu tu them vao; menuIndex cua moi muc la vi tri
 * cua no trong danh sach.
 */
public class MenuAndSubMenu implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ArrayList<MenuItemDTO> listSubMenu = new ArrayList<MenuItemDTO>();

    public void addSubMenu(String textMenu, int iconId) {
        MenuItemDTO item = new MenuItemDTO(textMenu, iconId);
        item.menuIndex = listSubMenu.size();
        listSubMenu.add(item);
    }

    public ArrayList<MenuItemDTO> getListSubMenu() {
        return listSubMenu;
    }
}
