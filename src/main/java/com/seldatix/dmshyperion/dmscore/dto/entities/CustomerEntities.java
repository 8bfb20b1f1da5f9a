package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

public class CustomerEntities implements Serializable {
}
