package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Du lieu cac spinner loc cua giam sat: don vi, nhan vien ban hang, chuong trinh trung bay va chuoi
 * id cac nhan vien (ngan cach bang dau phay).
 */
public class ListComboboxShopStaffDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ShopDTO> listShop = new ArrayList<ShopDTO>();
    public ArrayList<StaffItemDTO> listStaff = new ArrayList<StaffItemDTO>();
    public ArrayList<DisplayProgrameDTO> listDisplayProgram = new ArrayList<DisplayProgrameDTO>();
    public String listStaffId;

    public StaffItemDTO newStaffItem() {
        return new StaffItemDTO();
    }

    /**
     * Mot nhan vien cua spinner
     */
    public class StaffItemDTO implements Serializable {
        private static final long serialVersionUID = 1L;
        public long staffId;
        public String staffName;
        public String staffCode;

        public void addAll(long staffId, String staffName, String staffCode) {
            this.staffId = staffId;
            this.staffName = staffName;
            this.staffCode = staffCode;
        }
    }
}
