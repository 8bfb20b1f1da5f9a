package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot chi tieu KPI: ke hoach / thuc hien / tien do trong ngay va luy ke chu ky. dataType 1: so
 * luong, 2: tien (chi hien khi duoc xem gia).
 */
public class ReportKPIItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long kpiId;
    public String criteria;
    public int dataType;
    public double valueDayPlan;
    public double valueDayDone;
    public double progressDay;
    public double valueCyclePlan;
    public double valueCycleDone;
    public double progressCycle;
}
