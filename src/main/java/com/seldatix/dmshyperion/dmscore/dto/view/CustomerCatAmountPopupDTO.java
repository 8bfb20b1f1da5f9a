package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class CustomerCatAmountPopupDTO implements Serializable {
}
