package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class DisplayProgrameItemDTO implements Serializable {
}
