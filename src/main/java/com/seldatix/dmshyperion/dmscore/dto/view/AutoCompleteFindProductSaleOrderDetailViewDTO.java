package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class AutoCompleteFindProductSaleOrderDetailViewDTO implements Serializable {
}
