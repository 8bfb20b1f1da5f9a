/*
 * Holds the signed-in user's profile, filled from the login response by parseFromMessage and
 * otherwise through setters. parseFromMessage reads only row 0 of the first result set and copies
 * the inherit shop id into a separate profile copy. It builds shopManaged from SHOP_MANAGED plus
 * the inherit shop's code, name and coordinates, and creates a one-entry listRole whose entry is
 * also roleManaged. Several of these values are copies taken at parse time, so a later setter call
 * changes one field without updating the others.
 */
package com.seldatix.dmshyperion.dmscore.dto;

import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nguoi dung dang nhap. parseFromMessage doc dong dau tien cua ket qua user_login; staff / shop
 * "inherit" la nhan vien va NPP ma nguoi dung dang lam viec thay.
 */
public class UserDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so one value is shared by every UserDTO in the process; it is read through
     * isNeedResetPassword.
     */
    private static boolean needResetPassword = false;

    private String userName;
    private String userCode;
    private String pass;
    private String displayName;
    private int staffId;
    private int staffTypeId;
    private String staffTypeName;
    private int inheritId;
    private String inheritShopId;
    /**
     * Set equal to inheritShopId in parseFromMessage; each has its own setter, so the two can
     * differ afterwards.
     */
    private String inheritShopIdProfile;
    private String inheritShopCode;
    private double inheritShopLat;
    private double inheritShopLng;
    private int inheritSpecificType;
    private String inheritSaleTypeCode;
    private String roleId;
    private String address;
    private String serverDate;
    /**
     * Has only a getter in this class and is not set by parseFromMessage, so here it stays 0.
     */
    private int deviceId;
    /**
     * 1: da dang nhap online thanh cong
     */
    private int loginState;
    /**
     * enableClientLog and addRoleShopUser have only getters here and are not read by
     * parseFromMessage, so they keep their initial values of 0 and an empty string.
     */
    private int enableClientLog;
    private String addRoleShopUser = "";
    private boolean isDeleteData;
    private ArrayList<RoleUserDTO> listRole;
    private RoleUserDTO roleManaged;
    private ShopDTO shopManaged;
    private DBVersionDTO dbVersion;
    private AppVersionDTO appVersion;

    /**
     * Phien ban ung dung moi nhat tren server
     */
    public static class AppVersionDTO implements Serializable {
        private static final long serialVersionUID = 1L;
        public String content;
        public String downloadLink;
        public boolean forceDownload;
        public boolean needResetDB;
    }

    /**
     * Doc dong dau tien cua ket qua dang nhap. Khong co dong nao (sai ten dang nhap / mat khau) thi
     * userName giu null. Nha phan phoi quan ly (shopManaged) la NPP co id SHOP_MANAGED; listRole co
     * mot vai tro la ROLE_ID / ROLE_CODE / ROLE_NAME cua nhan vien.
     */
    public void parseFromMessage(MessageResult msg) {
        // msg itself must not be null; a null or empty data list returns without touching any
        // field.
        List<DataResult> lstData = msg.getData();
        if (lstData == null || lstData.size() == 0) {
            return;
        }
        DataResult aData = lstData.get(0);
        // An empty first result set also returns early, so values from an earlier parse on the
        // same object stay as they were.
        if (aData.getResultData() == null || aData.getResultData().size() == 0) {
            return;
        }
        // Every column is read from row 0; any further rows are ignored.
        userName = aData.getValByColName(0, "USER_NAME");
        userCode = aData.getValByColName(0, "USER_CODE");
        staffId = StringUtil.parseInt(aData.getValByColName(0, "STAFF_ID"));
        displayName = aData.getValByColName(0, "DISPLAY_NAME");
        inheritId = StringUtil.parseInt(aData.getValByColName(0, "INHERIT_ID"));
        inheritShopId = aData.getValByColName(0, "INHERIT_SHOP_ID");
        // The profile copy is taken here; setInheritShopId later changes only inheritShopId.
        inheritShopIdProfile = inheritShopId;
        inheritShopCode = aData.getValByColName(0, "INHERIT_SHOP_CODE");
        inheritShopLat = StringUtil.parseDouble(aData.getValByColName(0, "INHERIT_SHOP_LAT"));
        inheritShopLng = StringUtil.parseDouble(aData.getValByColName(0, "INHERIT_SHOP_LNG"));
        inheritSpecificType = StringUtil.parseInt(aData.getValByColName(0, "INHERIT_SPECIFIC_TYPE"));
        inheritSaleTypeCode = aData.getValByColName(0, "INHERIT_SALE_TYPE_CODE");
        roleId = aData.getValByColName(0, "ROLE_ID");
        staffTypeId = StringUtil.parseInt(aData.getValByColName(0, "STAFF_TYPE_ID"));
        staffTypeName = aData.getValByColName(0, "STAFF_TYPE_NAME");
        address = aData.getValByColName(0, "ADDRESS");
        serverDate = aData.getValByColName(0, "SERVER_DATE");

        // A new ShopDTO is built on each parse. Its id comes from SHOP_MANAGED, while its code,
        // name and coordinates come from the INHERIT_SHOP columns; the values are copied, so later
        // setters on this object do not reach it.
        shopManaged = new ShopDTO();
        shopManaged.shopId = StringUtil.parseInt(aData.getValByColName(0, "SHOP_MANAGED"));
        shopManaged.shopCode = inheritShopCode;
        shopManaged.shopName = aData.getValByColName(0, "INHERIT_SHOP_NAME");
        shopManaged.shopLat = inheritShopLat;
        shopManaged.shopLng = inheritShopLng;

        RoleUserDTO role = new RoleUserDTO();
        // The role id is the ROLE_ID text parsed again, this time as a long; a later setRoleId
        // does not change it.
        role.roleId = StringUtil.parseLong(roleId);
        role.roleCode = aData.getValByColName(0, "ROLE_CODE");
        role.roleName = aData.getValByColName(0, "ROLE_NAME");
        role.inheritStaffSpecificType = inheritSpecificType;
        // A new list replaces any earlier one. Its only role is the same object as roleManaged, so
        // edits made through either are seen by both.
        listRole = new ArrayList<RoleUserDTO>();
        listRole.add(role);
        roleManaged = role;

        // loginState is only ever raised to 1 here; an empty user name leaves the earlier value.
        if (!StringUtil.isNullOrEmpty(userName)) {
            loginState = 1;
        }
    }

    public static boolean isNeedResetPassword() {
        return needResetPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getStaffId() {
        return staffId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public int getStaffTypeId() {
        return staffTypeId;
    }

    public void setStaffTypeId(int staffTypeId) {
        this.staffTypeId = staffTypeId;
    }

    public String getStaffTypeName() {
        return staffTypeName;
    }

    public void setStaffTypeName(String staffTypeName) {
        this.staffTypeName = staffTypeName;
    }

    public int getInheritId() {
        return inheritId;
    }

    public void setInheritId(int inheritId) {
        this.inheritId = inheritId;
    }

    public String getInheritShopId() {
        return inheritShopId;
    }

    /**
     * Changes only this field; inheritShopIdProfile and shopManaged keep the values from the last
     * parse.
     */
    public void setInheritShopId(String inheritShopId) {
        this.inheritShopId = inheritShopId;
    }

    public String getInheritShopIdProfile() {
        return inheritShopIdProfile;
    }

    public void setInheritShopIdProfile(String inheritShopIdProfile) {
        this.inheritShopIdProfile = inheritShopIdProfile;
    }

    public String getInheritShopCode() {
        return inheritShopCode;
    }

    /**
     * shopManaged.shopCode keeps the code copied at parse time.
     */
    public void setInheritShopCode(String inheritShopCode) {
        this.inheritShopCode = inheritShopCode;
    }

    public double getInheritShopLat() {
        return inheritShopLat;
    }

    public void setInheritShopLat(double inheritShopLat) {
        this.inheritShopLat = inheritShopLat;
    }

    public double getInheritShopLng() {
        return inheritShopLng;
    }

    public void setInheritShopLng(double inheritShopLng) {
        this.inheritShopLng = inheritShopLng;
    }

    public int getInheritSpecificType() {
        return inheritSpecificType;
    }

    public void setInheritSpecificType(int inheritSpecificType) {
        this.inheritSpecificType = inheritSpecificType;
    }

    public String getInheritSaleTypeCode() {
        return inheritSaleTypeCode;
    }

    public void setInheritSaleTypeCode(String inheritSaleTypeCode) {
        this.inheritSaleTypeCode = inheritSaleTypeCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAddress() {
        return address;
    }

    public String getServerDate() {
        return serverDate;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getLoginState() {
        return loginState;
    }

    public int getEnableClientLog() {
        return enableClientLog;
    }

    public String getAddRoleShopUser() {
        return addRoleShopUser;
    }

    public boolean isDeleteData() {
        return isDeleteData;
    }

    public void setDeleteData(boolean deleteData) {
        isDeleteData = deleteData;
    }

    public ArrayList<RoleUserDTO> getListRole() {
        return listRole;
    }

    /**
     * Replacing the list leaves roleManaged pointing at the role it held before.
     */
    public void setListRole(ArrayList<RoleUserDTO> listRole) {
        this.listRole = listRole;
    }

    public RoleUserDTO getRoleManaged() {
        return roleManaged;
    }

    /**
     * The role is not added to listRole, so the two can then refer to different roles.
     */
    public void setRoleManaged(RoleUserDTO roleManaged) {
        this.roleManaged = roleManaged;
    }

    public ShopDTO getShopManaged() {
        return shopManaged;
    }

    /**
     * Replaces the object built by parseFromMessage; the inherit shop fields on this object are
     * not updated to match.
     */
    public void setShopManaged(ShopDTO shopManaged) {
        this.shopManaged = shopManaged;
    }

    public DBVersionDTO getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(DBVersionDTO dbVersion) {
        this.dbVersion = dbVersion;
    }

    public AppVersionDTO getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersionDTO appVersion) {
        this.appVersion = appVersion;
    }
}
