package com.seldatix.dmshyperion.dmsmt.activity;

/**
 * Màn hình cửa hàng khi giám sát (GS) chọn cửa hàng trong danh sách: cùng màn hình ghé thăm của StoreMainActivity
 * (checkin, trưng bày, tồn kho, đơn hàng, ghi chú, checkout), kể cả danh sách ghi chú công việc listNoteWorkEntities.
 */
public class StoreMainSupervisorActivity extends StoreMainActivity {
}
