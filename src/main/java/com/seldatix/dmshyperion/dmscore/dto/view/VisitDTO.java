package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cac lan ghe tham mot khach hang; stt la so thu tu hien thi cua lan ghe tham.
 */
public class VisitDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<VisitItem> arrList = new ArrayList<VisitItem>();

    public static class VisitItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String stt;
    }
}
