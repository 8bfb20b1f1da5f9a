package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class StaffNotificationDetailDTO implements Serializable {
}
