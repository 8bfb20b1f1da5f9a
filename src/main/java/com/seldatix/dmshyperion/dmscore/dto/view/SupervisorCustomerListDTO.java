package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class SupervisorCustomerListDTO implements Serializable {
}
