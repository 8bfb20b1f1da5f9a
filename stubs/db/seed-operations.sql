-- Server replacement, operations: the driver (SPECIFIC_TYPE 7, login "nvgh"), the warehouse admin
-- (8, "thukho") and the checker who packs the orders (9, "kiemhang"), all of NPP Sài Gòn, password
-- 123456; their menus, today's orders with their packages and export slips, and the month's rewards.
INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, USER_NAME, PASSWORD, SHOP_ID, PARENT_STAFF_ID, SPECIFIC_TYPE, ROLE_ID,
  STAFF_TYPE_NAME, SALE_TYPE_CODE, PHONE, ADDRESS, STATUS) VALUES
  (801, 'NVGH01', 'Trương Văn Giao', 'nvgh', '123456', 10, NULL, 7, 7, 'Nhân viên giao hàng', NULL, '0901000801', 'TP.HCM', 1),
  (802, 'KHO01', 'Lý Thị Kho', 'thukho', '123456', 10, NULL, 8, 8, 'Thủ kho', NULL, '0901000802', 'TP.HCM', 1),
  (803, 'KIEM01', 'Phan Văn Kiểm', 'kiemhang', '123456', 10, NULL, 9, 9, 'Nhân viên kiểm hàng', NULL, '0901000803', 'TP.HCM', 1);

-- Each role opens group 0, child 0 after login.
INSERT INTO MENU (MENU_ID, SPECIFIC_TYPE, MENU_CODE, MENU_NAME, PARENT_MENU_ID, MENU_LEVEL, ORDER_NO) VALUES
  (7101, 7, '', 'Giao hàng', NULL, 0, 1),
  (7111, 7, 'DELIVERY_ORDER_LIST', 'Danh sách đơn hàng', 7101, 1, 1),
  (7112, 7, 'DELIVERY_PXK', 'Bảng kê xuất kho', 7101, 1, 2),
  (7113, 7, 'DELIVERY_PTT', 'Bảng kê thu tiền', 7101, 1, 3),
  (7201, 8, '', 'Kho', NULL, 0, 1),
  (7211, 8, 'DELIVERY_ORDER_LIST_KHO', 'Danh sách đơn hàng', 7201, 1, 1),
  (7301, 9, '', 'Kiểm hàng', NULL, 0, 1),
  (7311, 9, 'DELIVERY_ORDER_LIST_CHECKER', 'Danh sách đơn hàng', 7301, 1, 1);

INSERT INTO DELIVERY_STATUS (STATUS, STATUS_TEXT, PROGRESS) VALUES
  (0, 'Đang đóng gói', 1), (3, 'Đã kiểm hàng', 2), (5, 'Chờ nhận hàng', 3), (10, 'Đang giao', 4),
  (1, 'Giao thành công', 5), (2, 'Giao không thành công', 5);

-- The result a driver reports for a package and the reasons of a failed delivery.
INSERT INTO MT_AP_PARAM (TYPE, VALCODE, VALNAME, ORD) VALUES
  ('CHANGE_SO_STATUS', '1', 'Giao thành công', 1),
  ('CHANGE_SO_STATUS', '2', 'Giao không thành công', 2),
  ('CHANGE_SO_REASION', '1', 'Khách hàng không có nhà', 1),
  ('CHANGE_SO_REASION', '2', 'Khách hàng từ chối nhận hàng', 2),
  ('CHANGE_SO_REASION', '3', 'Sai địa chỉ giao hàng', 3);

-- Today's orders of driver 801 (DH8001 packed and on its way, DH8002 partly packed, DH8003 not yet
-- packed) and yesterday's DH8004, delivered and paid.
INSERT INTO DELIVERY_ORDER (ORDER_ID, ORDER_NUMBER, SHOP_ID, CUSTOMER_ID, ORDER_DATE, DELIVERY_STAFF_ID, DESCRIPTION,
  SLIP_NUMBER, ORDER_TYPE, ROUTE_NAME, DELIVERY_DATE, AMOUNT, FN_STATUS, COLLECTED, FN_NOTE) VALUES
  (8001, 'DH8001', 10, 101, DATEADD('MINUTE', 480, CAST(CURRENT_DATE AS TIMESTAMP)), 801, 'Giao trước 10 giờ',
   'PXK8001', 'IN', 'T2', CURRENT_DATE, 624000, NULL, NULL, NULL),
  (8002, 'DH8002', 10, 102, DATEADD('MINUTE', 510, CAST(CURRENT_DATE AS TIMESTAMP)), 801, '',
   'PXK8002', 'IN', 'T2', CURRENT_DATE, 826000, NULL, NULL, NULL),
  (8003, 'DH8003', 10, 103, DATEADD('MINUTE', 540, CAST(CURRENT_DATE AS TIMESTAMP)), 801, 'Gọi trước khi giao',
   'PXK8003', 'IN', 'T2', CURRENT_DATE, 168000, NULL, NULL, NULL),
  (8004, 'DH8004', 10, 104, DATEADD('MINUTE', 500, CAST(DATEADD('DAY', -1, CURRENT_DATE) AS TIMESTAMP)), 801, '',
   'PXK8004', 'IN', 'T7', DATEADD('DAY', -1, CURRENT_DATE), 480000, 1, 480000, 'Đã thu đủ');
INSERT INTO DELIVERY_ORDER_DETAIL (ORDER_ID, PRODUCT_ID, QUANTITY, PRICE) VALUES
  (8001, 1001, 48, 7000), (8001, 1003, 24, 12000),
  (8002, 1002, 96, 6000), (8002, 1004, 10, 25000),
  (8003, 1001, 24, 7000),
  (8004, 1003, 40, 12000);

INSERT INTO DELIVERY_PO (PO_ID, PO_BARCODE, ORDER_ID, STATUS, NOTE, UPDATE_USER, UPDATE_DATE) VALUES
  (1, 'PO000001', 8001, 5, NULL, 'thukho', CURRENT_TIMESTAMP),
  (2, 'PO000002', 8001, 10, NULL, 'nvgh', CURRENT_TIMESTAMP),
  (3, 'PO000003', 8002, 3, NULL, 'kiemhang', CURRENT_TIMESTAMP),
  (4, 'PO000004', 8004, 1, 'Đã giao', 'nvgh', DATEADD('DAY', -1, CURRENT_TIMESTAMP));
INSERT INTO DELIVERY_PO_DETAIL (PO_ID, PRODUCT_ID, QUANTITY) VALUES
  (1, 1001, 48), (2, 1003, 24), (3, 1002, 96), (4, 1003, 40);

-- Reward programmes of this month and the sales staff's plans and results.
INSERT INTO REWARD_PROGRAM (PROGRAM_ID, TITLE, REWARD_MONTH, ORDER_NO) VALUES
  (1, 'Thưởng doanh số', DATE_TRUNC('MONTH', CURRENT_DATE), 1),
  (2, 'Thưởng độ phủ', DATE_TRUNC('MONTH', CURRENT_DATE), 2),
  (3, 'Thưởng trưng bày', DATE_TRUNC('MONTH', CURRENT_DATE), 3);
INSERT INTO STAFF_REWARD (PROGRAM_ID, STAFF_ID, PLAN_VALUE, DONE_VALUE) VALUES
  (1, 1, 60000000, 45000000), (2, 1, 120, 96), (3, 1, 10, 7),
  (1, 6, 50000000, 52000000), (2, 6, 100, 80), (3, 6, 8, 8);
