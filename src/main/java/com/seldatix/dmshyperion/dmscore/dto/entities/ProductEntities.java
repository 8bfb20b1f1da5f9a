package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

public class ProductEntities implements Serializable {
}
