package com.seldatix.dmshyperion.dmscore.util;

import android.view.View;

import java.io.Serializable;

/**
 * Quyen cua mot control tren man hinh: trang thai (an / hien / khong cho sua) va view cua no.
 */
public class PriDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public PriControlStatus controlStatus = new PriControlStatus();
	public transient View control;
}
