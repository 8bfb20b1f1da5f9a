-- Server replacement, sale: the sales person's (SPECIFIC_TYPE 1) menu and the data of the sale
-- screens. Rows list their columns, since tables that several files share may gain columns.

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

-- Product lines of the products (PRODUCT.BRAND_ID).
INSERT INTO SALE_BRAND (BRAND_ID, BRAND_CODE, BRAND_NAME) VALUES
  (1, 'SUA', 'Sữa và sản phẩm từ sữa'), (2, 'NUOC', 'Nước giải khát'), (3, 'BANH', 'Bánh kẹo');

-- Stock of the distributors (in units; a case holds CONVFACT units).
INSERT INTO SHOP_STOCK (SHOP_ID, PRODUCT_ID, QUANTITY, AVAILABLE_QUANTITY) VALUES
  (10, 1001, 4800, 4320), (10, 1002, 2400, 2160), (10, 1003, 960, 900), (10, 1004, 40, 30),
  (11, 1001, 1920, 1920), (11, 1002, 960, 960), (11, 1003, 480, 480), (11, 1004, 200, 200);

-- Promotions of NPP Sài Gòn this month: a free carton of milk for every 10 cartons (counted in
-- units: 480 bought gives 48 free), 5% off orders from 2,000,000 đ, and two combos to choose
-- from (group 1): 3% off, or a free pack of biscuits for every 50 yoghurts.
INSERT INTO PROMOTION_PROGRAM (PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME, TYPE, SHOP_ID,
  FROM_DATE, TO_DATE, BUY_PRODUCT_ID, BUY_QUANTITY, FREE_PRODUCT_ID, FREE_QUANTITY, MIN_AMOUNT, DISCOUNT_PERCENT,
  PROMOTION_GROUP_ID, PROMOTION_GROUP_NAME, DESCRIPTION) VALUES
  (501, 'KM_SUA_10T1', 'Mua 10 thùng sữa tươi tặng 1 thùng', 'ZV01', 10, DATE_TRUNC('MONTH', CURRENT_DATE),
   DATEADD('DAY', -1, DATEADD('MONTH', 1, DATE_TRUNC('MONTH', CURRENT_DATE))), 1001, 480, 1001, 48, NULL, NULL, NULL, NULL,
   'Mua 10 thùng Sữa tươi 180ml tặng 1 thùng cùng loại'),
  (502, 'CK_DON_5', 'Chiết khấu 5% đơn hàng từ 2 triệu', 'ZV21', 10, DATE_TRUNC('MONTH', CURRENT_DATE),
   DATEADD('DAY', -1, DATEADD('MONTH', 1, DATE_TRUNC('MONTH', CURRENT_DATE))), NULL, NULL, NULL, NULL, 2000000, 5, NULL, NULL,
   'Đơn hàng từ 2.000.000 đ được giảm 5% tiền hàng'),
  (503, 'COMBO_CK3', 'Combo chiết khấu 3%', 'ZV21', 10, DATE_TRUNC('MONTH', CURRENT_DATE),
   DATEADD('DAY', -1, DATEADD('MONTH', 1, DATE_TRUNC('MONTH', CURRENT_DATE))), NULL, NULL, NULL, NULL, 0, 3, 1, 'Combo tháng',
   'Giảm 3% tiền hàng của đơn'),
  (504, 'COMBO_BANH', 'Combo tặng bánh quy', 'ZV01', 10, DATE_TRUNC('MONTH', CURRENT_DATE),
   DATEADD('DAY', -1, DATEADD('MONTH', 1, DATE_TRUNC('MONTH', CURRENT_DATE))), 1002, 50, 1004, 1, NULL, NULL, 1, 'Combo tháng',
   'Mua 50 hộp sữa chua ăn tặng 1 gói bánh quy bơ');

-- Earlier orders of nvbh (staff 1): approved, with their lines and a free line.
INSERT INTO SALE_ORDER (SALE_ORDER_ID, ORDER_NUMBER, SHOP_ID, STAFF_ID, CUSTOMER_ID, ORDER_DATE, AMOUNT, APPROVED,
  DISCOUNT, TOTAL, ORDER_TYPE, DELIVERY_DATE, DESCRIPTION, ORDER_SOURCE) VALUES
  (3001, 'DH3001', 10, 1, 101, DATEADD('MINUTE', 540, CAST(DATEADD('DAY', -7, CURRENT_DATE) AS TIMESTAMP)), 3960000, 1,
   198000, 3762000, 1, NULL, 'Giao buổi sáng', 2),
  (3002, 'DH3002', 10, 1, 102, DATEADD('MINUTE', 600, CAST(DATEADD('DAY', -5, CURRENT_DATE) AS TIMESTAMP)), 480000, 1,
   0, 480000, 1, NULL, '', 2),
  (3003, 'DH3003', 10, 1, 101, DATEADD('MINUTE', 560, CAST(DATEADD('DAY', -1, CURRENT_DATE) AS TIMESTAMP)), 720000, 0,
   0, 720000, 1, NULL, '', 2);
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, PRICE, AMOUNT, DISCOUNT,
  IS_FREE_ITEM, PROMOTION_ID) VALUES
  (30011, 3001, 1001, 480, 7000, 3360000, 0, 0, NULL), (30012, 3001, 1003, 50, 12000, 600000, 0, 0, NULL),
  (30013, 3001, 1001, 48, 0, 0, 0, 1, 501), (30014, 3001, 0, 0, 0, 0, 198000, 1, 502),
  (30021, 3002, 1002, 80, 6000, 480000, 0, 0, NULL),
  (30031, 3003, 1003, 60, 12000, 720000, 0, 0, NULL);

-- Last stock count at Tạp hóa Minh Anh, and today's target for two customers.
INSERT INTO CUSTOMER_STOCK (CUSTOMER_ID, PRODUCT_ID, STAFF_ID, QUANTITY, DESCRIPTION, CHECK_DATE) VALUES
  (101, 1001, 1, 96, '', DATEADD('DAY', -7, CURRENT_TIMESTAMP)),
  (101, 1003, 1, 12, 'Gần hết hạn', DATEADD('DAY', -7, CURRENT_TIMESTAMP));
INSERT INTO CUSTOMER_TARGET (STAFF_ID, CUSTOMER_ID, TARGET_DATE, AMOUNT) VALUES
  (1, 101, CURRENT_DATE, 1500000), (1, 102, CURRENT_DATE, 500000);

-- A keyshop programme of the drink line with its sales bands.
INSERT INTO KEYSHOP (KS_ID, KS_CODE, KS_NAME, FROM_DATE, TO_DATE) VALUES
  (2, 'KS02', 'Keyshop Nước giải khát', DATE_TRUNC('YEAR', CURRENT_DATE),
   DATEADD('DAY', -1, DATEADD('YEAR', 1, DATE_TRUNC('YEAR', CURRENT_DATE))));
INSERT INTO KEYSHOP_LEVEL (KS_LEVEL_ID, KS_ID, LEVEL_NAME, AMOUNT_TARGET, FROM_VALUE, TO_VALUE) VALUES
  (21, 2, 'Mức Vàng', 4000000, 4000000, 10000000), (22, 2, 'Mức Bạc', 2000000, 2000000, 3999999);

-- Catalogue pages and product pictures.
INSERT INTO MEDIA_CATALOG (MEDIA_ID, SHOP_ID, PRODUCT_ID, TITLE, URL, ORDER_NO) VALUES
  (1, 10, NULL, 'Catalogue sữa tươi', 'http://media.example/files/catalog_sua_tuoi.jpg', 1),
  (2, 10, NULL, 'Catalogue nước trái cây', 'http://media.example/files/catalog_nuoc_cam.jpg', 2),
  (3, 10, NULL, 'Clip giới thiệu bánh quy bơ', 'http://media.example/files/clip_banh_quy.mp4', 3),
  (4, 10, 1001, 'Sữa tươi 180ml - mặt trước', 'http://media.example/files/sp001_1.jpg', 1),
  (5, 10, 1001, 'Sữa tươi 180ml - thùng 48 hộp', 'http://media.example/files/sp001_2.jpg', 2),
  (6, 10, 1003, 'Nước cam 330ml', 'http://media.example/files/sp003_1.jpg', 1);

-- A picture of Tạp hóa Minh Anh's shelf that nvbh took last week (checker's CHECKER_IMAGE).
INSERT INTO CHECKER_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, LAT, LNG, OBJECT_TYPE, TAKEN, FILE_NAME, CREATE_DATE) VALUES
  (1, 101, 0, 10.7890, 106.6780, 0, 'camera', 'KH001_kehang_1.jpg', DATEADD('DAY', -7, CURRENT_TIMESTAMP));

-- Cửa hàng Bình Minh paid its order; Tạp hóa Minh Anh paid 2,000,000 đ of its order.
UPDATE SALE_ORDER SET PAID_AMOUNT = 480000 WHERE SALE_ORDER_ID = 3002;
UPDATE SALE_ORDER SET PAID_AMOUNT = 2000000 WHERE SALE_ORDER_ID = 3001;

-- Promoters at two customers, and what Tạp hóa Minh Anh has outside the month's promotions.
INSERT INTO CUSTOMER_PG (CUSTOMER_ID, PG_NAME) VALUES (101, 'Lê Thị Thu'), (102, 'Phạm Ngọc Hân');
INSERT INTO CUSTOMER_PROMOTION_OUT (CUSTOMER_ID, PROGRAM_NAME) VALUES (101, 'Tặng kệ trưng bày sữa quý 4');
