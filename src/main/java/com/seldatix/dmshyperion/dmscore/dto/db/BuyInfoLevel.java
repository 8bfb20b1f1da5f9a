package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Thong tin mua hang cua mot muc khuyen mai.
 */
public class BuyInfoLevel implements Serializable {
    private static final long serialVersionUID = 1L;
}
