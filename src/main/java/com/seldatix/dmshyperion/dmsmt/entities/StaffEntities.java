package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

/**
 * Nhân viên đăng nhập; không có vai trò (role) nghĩa là chưa đăng nhập.
 */
public class StaffEntities implements Serializable {
    private long id;
    private String username;
    private String full_name;
    private long shop_id;
    private String role;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public long getShop_id() {
        return shop_id;
    }

    public String getRole() {
        return role;
    }
}
