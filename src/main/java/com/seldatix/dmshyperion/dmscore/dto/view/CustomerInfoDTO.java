package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class CustomerInfoDTO implements Serializable {
}
