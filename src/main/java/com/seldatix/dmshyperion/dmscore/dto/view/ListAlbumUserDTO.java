package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

public class ListAlbumUserDTO implements Serializable {
}
