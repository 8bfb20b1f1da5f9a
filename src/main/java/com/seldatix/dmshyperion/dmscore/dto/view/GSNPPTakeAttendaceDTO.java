package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class GSNPPTakeAttendaceDTO implements Serializable {
}
