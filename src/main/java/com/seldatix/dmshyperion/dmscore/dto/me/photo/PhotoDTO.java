package com.seldatix.dmshyperion.dmscore.dto.me.photo;

import java.io.Serializable;

public class PhotoDTO implements Serializable {
}
