package com.seldatix.dmshyperion.dmscore.util;

import java.io.Serializable;

public class PriControlStatus implements Serializable {

	private static final long serialVersionUID = -3828410456623028730L;
	// ma control
	public String controlCode;
	// trang thai cua control
	public int status;
	// co duoc an control khong
	public boolean allowInvisible = true;	
	// co luon bi an hoac hien truong nay
	public boolean mustGone = false;
}
