-- Server replacement: settings of the app and of the distributors, and the change log of their data.

INSERT INTO AP_PARAM (AP_PARAM_CODE, AP_PARAM_NAME, AP_PARAM_TYPE, PARAM_VALUE, STATUS) VALUES
  ('RADIUS_OF_POSITION', 'Bán kính vị trí hợp lệ (m)', 'APP', '300', 1),
  ('TIME_TRIG_POSITION', 'Chu kỳ lấy vị trí (ms)', 'APP', '180000', 1),
  ('TIME_TRIG_POS_ATTEND', 'Chu kỳ lấy vị trí giờ chấm công (phút)', 'APP', '2', 1),
  ('DISTANCE_ALLOW_FINISH', 'Khoảng cách kết thúc ghé thăm (m)', 'APP', '300', 1),
  ('VISIT_TIME_INTERVAL', 'Thời gian cộng thêm khi kết thúc ghé thăm (phút)', 'APP', '5', 1),
  ('VISIT_TIME_ALLOW', 'Thời gian ghé thăm tối thiểu (giây)', 'APP', '20', 1),
  ('MAX_LOGKPI_ALLOW', 'Số log KPI mỗi ngày', 'APP', '10', 1),
  ('SYS_CURRENCY', 'Đơn vị tiền', 'APP', 'VNĐ', 1),
  ('SYS_DECIMAL_POINT', 'Dấu thập phân (2: dấu chấm)', 'APP', '2', 1),
  ('SYS_DATE_FORMAT', 'Định dạng ngày', 'APP', 'dd/MM/yyyy', 1),
  ('SYS_MAP_TYPE', 'Loại bản đồ', 'APP', '1', 1),
  ('MANAGER_VIEW_LEVEL', 'Số cấp xem báo cáo', 'APP', '3', 1),
  ('ALLOW_DISTANCE_ORDER', 'Kiểm tra khoảng cách đặt hàng', 'APP', '1', 1),
  ('REGISTER_APPROVED_KEYSHOP', 'Đăng ký keyshop (0: trực tiếp, 1: trình duyệt)', 'APP', '0', 1),
  ('DAY_OF_CYCLE', 'Số ngày một chu kỳ', 'APP', '28', 1),
  ('CSKH_INFO', 'Thông tin CSKH', 'APP', 'Tổng đài CSKH: 1800 6868', 1),
  ('CHECK_DIS_VISIT_FIRST_IN_ROUTE', 'Kiểm tra khoảng cách ghé thăm lần đầu trong tuyến', 'APP', '1', 1),
  ('CHECK_DIS_VISIT_FIRST_OUT_ROUTE', 'Kiểm tra khoảng cách ghé thăm lần đầu ngoài tuyến', 'APP', '1', 1),
  ('CHECK_DIS_ORDER_FIRST_IN_ROUTE', 'Kiểm tra khoảng cách đặt hàng lần đầu trong tuyến', 'APP', '1', 1),
  ('CHECK_DIS_ORDER_FIRST_OUT_ROUTE', 'Kiểm tra khoảng cách đặt hàng lần đầu ngoài tuyến', 'APP', '1', 1),
  ('CHECK_DIS_VISIT_SECOND_IN_ROUTE', 'Kiểm tra khoảng cách ghé thăm lần sau trong tuyến', 'APP', '0', 1),
  ('CHECK_DIS_VISIT_SECOND_OUT_ROUTE', 'Kiểm tra khoảng cách ghé thăm lần sau ngoài tuyến', 'APP', '0', 1),
  ('CHECK_DIS_ORDER_SECOND_IN_ROUTE', 'Kiểm tra khoảng cách đặt hàng lần sau trong tuyến', 'APP', '1', 1),
  ('CHECK_DIS_ORDER_SECOND_OUT_ROUTE', 'Kiểm tra khoảng cách đặt hàng lần sau ngoài tuyến', 'APP', '1', 1),
  ('CHECK_CUSTOMER_LOCATION_VISIT', 'Bắt buộc khách hàng có vị trí', 'APP', '0', 1),
  ('CONNECT_TIME_OUT', 'Thời gian chờ kết nối (ms)', 'APP', '30000', 1),
  ('READ_TIME_OUT', 'Thời gian chờ đọc (ms)', 'APP', '120000', 1),
  ('FLAG_VALIDATE_MOCK_LOCATION', 'Kiểm tra ứng dụng giả lập vị trí', 'FLAG_VALIDATE_MOCK_LOCATION', '1', 1),
  ('BLACK_LIST_MOCK_LOCATION', 'Ứng dụng giả lập vị trí bị cấm', 'APP', 'com.lexa.fakegps', 1);

INSERT INTO SHOP_PARAM (SHOP_ID, CODE, PARAM_VALUE, STATUS) VALUES
  (10, 'SYS_SHOW_PRICE', '1', 1), (10, 'SYS_MODIFY_PRICE', '0', 1), (10, 'SYS_MAXDAY_RETURN', '7', 1),
  (10, 'SYS_MAXDAY_APPROVE', '3', 1), (10, 'SYS_RETURN_DATE', '0', 1), (10, 'SYS_NEED_SAVE_REMAIN', '1', 1),
  (10, 'SYS_NEED_TAKE_PHOTO_EQUIPMENT', '0', 1), (10, 'CC_START_TIME', '07:30', 1), (10, 'CC_END_TIME', '17:30', 1),
  (10, 'ALLOW_RESET_LOCATION', '1', 1),
  (11, 'SYS_SHOW_PRICE', '1', 1), (11, 'SYS_MODIFY_PRICE', '1', 1), (11, 'SYS_MAXDAY_RETURN', '5', 1),
  (11, 'SYS_NEED_SAVE_REMAIN', '0', 1), (11, 'CC_START_TIME', '08:00', 1), (11, 'CC_END_TIME', '17:00', 1),
  (11, 'ALLOW_RESET_LOCATION', '0', 1);

-- 120 changes of NPP Sài Gòn's data and 10 of NPP Gia Định's.
INSERT INTO SYN_DB_LOG (LOG_ID, SHOP_ID, TABLE_NAME, ACTION_TYPE)
SELECT X, 10, CASE MOD(X, 3) WHEN 0 THEN 'CUSTOMER' WHEN 1 THEN 'PRODUCT' ELSE 'PRICE' END, 'UPDATE' FROM SYSTEM_RANGE(1, 120);
INSERT INTO SYN_DB_LOG (LOG_ID, SHOP_ID, TABLE_NAME, ACTION_TYPE)
SELECT 1000 + X, 11, 'CUSTOMER', 'UPDATE' FROM SYSTEM_RANGE(1, 10);
