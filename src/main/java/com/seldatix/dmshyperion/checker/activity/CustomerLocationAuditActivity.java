package com.seldatix.dmshyperion.checker.activity;

/**
 * Cap nhat vi tri cho cua hang trong danh sach audit (AuditByUserAdapter)
 */
public class CustomerLocationAuditActivity extends CustomerLocationActivity {
}
