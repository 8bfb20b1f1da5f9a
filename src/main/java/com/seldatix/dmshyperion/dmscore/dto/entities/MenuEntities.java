/*
 * Holds one menu row for building a two-level menu. The getters let a caller group level "1" rows
 * under the level "0" row whose menuId equals their parentMenuId.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

/**
 * Mot dong menu_list. MENU_LEVEL "0" la nhom, "1" la muc con cua nhom co MENU_ID bang PARENT_MENU_ID.
 */
public class MenuEntities implements Serializable {
    private String menuId;
    private String menuCode;
    private String menuName;
    /**
     * Matched as a string against another row's menuId. Both must use the same text form for a
     * child to find its group.
     */
    private String parentMenuId;
    /**
     * A string, so levels are compared as text ("0", "1"), not as numbers.
     */
    private String menuLevel;

    public MenuEntities(String menuId, String menuCode, String menuName, String parentMenuId, String menuLevel) {
        this.menuId = menuId;
        this.menuCode = menuCode;
        this.menuName = menuName;
        this.parentMenuId = parentMenuId;
        this.menuLevel = menuLevel;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public String getMenuLevel() {
        return menuLevel;
    }
}
