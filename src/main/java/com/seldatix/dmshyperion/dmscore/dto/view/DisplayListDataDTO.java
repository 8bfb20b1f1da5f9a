package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class DisplayListDataDTO implements Serializable {
}
