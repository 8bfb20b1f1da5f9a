package com.seldatix.dmshyperion.dmsmt.activity;

/**
 * Màn hình cửa hàng khi ASM chọn cửa hàng trong danh sách: cùng màn hình ghé thăm của StoreMainActivity.
 */
public class StoreMainAsmActivity extends StoreMainActivity {
}
