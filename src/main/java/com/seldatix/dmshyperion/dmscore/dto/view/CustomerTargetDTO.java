package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class CustomerTargetDTO implements Serializable {
}
