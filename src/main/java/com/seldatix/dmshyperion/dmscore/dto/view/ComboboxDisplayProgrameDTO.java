package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Du lieu cac spinner loc: nganh hang, nganh hang con va don vi.
 */
public class ComboboxDisplayProgrameDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<DisplayProgrameItemDTO> listDepartPrograme = new ArrayList<DisplayProgrameItemDTO>();
    public ArrayList<DisplayProgrameItemDTO> listSubcat = new ArrayList<DisplayProgrameItemDTO>();
    public ArrayList<ShopDTO> listShop = new ArrayList<ShopDTO>();
}
