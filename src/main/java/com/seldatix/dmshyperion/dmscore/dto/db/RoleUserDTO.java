package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.DBVersionDTO;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot vai tro cua nguoi dung: ma / ten vai tro, nhan vien ke thua (inheritProfile) va cac NPP duoc
 * quan ly.
 */
public class RoleUserDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long roleId;
    public String roleCode;
    public String roleName;
    public int inheritStaffSpecificType;
    public UserDTO inheritProfile;
    public ArrayList<ShopDTO> listShop;
    public DBVersionDTO dbVersion;
    public UserDTO.AppVersionDTO appVersion;
}
