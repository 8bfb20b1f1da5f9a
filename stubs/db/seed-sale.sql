-- Server replacement, sale: the sales person's (SPECIFIC_TYPE 1) menu and the data of the sale
-- screens. Rows list their columns, since tables that several parts share may gain columns.

-- The sales menu: MENU_CODE is the code ActionEventConstant.getActionMenu turns into the action of
-- the screen; level 0 rows are groups (a group with a code opens its own screen), level 1 rows
-- their children.
INSERT INTO MENU (MENU_ID, SPECIFIC_TYPE, MENU_CODE, MENU_NAME, PARENT_MENU_ID, MENU_LEVEL, ORDER_NO) VALUES
  (1001, 1, 'HOME', 'Trang chủ', NULL, 0, 1),
  (1002, 1, '', 'Khách hàng', NULL, 0, 2),
  (1003, 1, '', 'Bán hàng', NULL, 0, 3),
  (1004, 1, '', 'Danh mục', NULL, 0, 4),
  (1005, 1, '', 'Báo cáo', NULL, 0, 5),
  (1006, 1, 'STAFF_NOTICE', 'Thông báo', NULL, 0, 6),
  (1007, 1, 'CHANGE_PASS', 'Đổi mật khẩu', NULL, 0, 7),
  (1008, 1, 'LOGOUT', 'Thoát', NULL, 0, 8),
  (1021, 1, 'STAFF_CUSTOMER_LIST', 'Danh sách khách hàng', 1002, 1, 1),
  (1022, 1, 'STAFF_ROUTE', 'Lộ trình', 1002, 1, 2),
  (1023, 1, 'STAFF_CUST_IMAGE', 'Hình ảnh khách hàng', 1002, 1, 3),
  (1031, 1, 'STAFF_ORDER', 'Danh sách đơn hàng', 1003, 1, 1),
  (1032, 1, 'STAFF_TARGET', 'Mục tiêu ngày', 1003, 1, 2),
  (1033, 1, 'RPT_CUSTOMER_STOCK', 'Tồn kho điểm bán', 1003, 1, 3),
  (1041, 1, 'STAFF_PRODUCT', 'Danh sách sản phẩm', 1004, 1, 1),
  (1042, 1, 'STAFF_PROMOTION', 'Chương trình khuyến mãi', 1004, 1, 2),
  (1043, 1, 'STAFF_CATALOG', 'Catalogue sản phẩm', 1004, 1, 3),
  (1051, 1, 'RPT_STAFF_KPI_DAY', 'KPI ngày', 1005, 1, 1),
  (1052, 1, 'RPT_STAFF_KPI_MONTH', 'KPI tháng', 1005, 1, 2),
  (1053, 1, 'RPT_KPI_QUICK_SALE', 'KPI nhanh', 1005, 1, 3),
  (1054, 1, 'RPT_STAFF_CUSTOMER_MONTH', 'ASO khách hàng', 1005, 1, 4),
  (1055, 1, 'RPT_STAFF_CUST_NOT_ORDER', 'KH chưa PSDS trong tháng', 1005, 1, 5),
  (1056, 1, 'RPT_STAFF_DISPLAY', 'Báo cáo trưng bày', 1005, 1, 6),
  (1057, 1, 'RPT_STAFF_VIPSHOP', 'Báo cáo keyshop', 1005, 1, 7),
  (1058, 1, 'SALE_CHART', 'Biểu đồ bán hàng', 1005, 1, 8),
  (1059, 1, 'RPT_STAFF_REWARD', 'Báo cáo thưởng', 1005, 1, 9);
