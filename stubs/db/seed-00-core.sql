-- Server replacement: shared seed rows (shops, one login per role, customers, products).
-- Every password is 123456.

INSERT INTO APP_SERVER VALUES ('com.seldatix.dms', 'http://api.example:8580/webresources/ios');
INSERT INTO APP_SERVER VALUES ('com.seldatix.dms_upload', 'http://upload.example:8680/thsams/web/index.php?r=api/uploadimagefilechecker');
INSERT INTO APP_VERSION VALUES ('1', 1, 0);

INSERT INTO SHOP VALUES (1, 'VN', 'Công ty Phân phối', NULL, 'COMPANY', '12 Nguyễn Huệ, Quận 1, TP.HCM', 10.7769, 106.7009);
INSERT INTO SHOP VALUES (2, 'MN', 'Miền Nam', 1, 'REGION', '12 Nguyễn Huệ, Quận 1, TP.HCM', 10.7769, 106.7009);
INSERT INTO SHOP VALUES (3, 'KV01', 'Khu vực TP.HCM', 2, 'AREA', '45 Lê Lợi, Quận 1, TP.HCM', 10.7740, 106.6990);
INSERT INTO SHOP VALUES (10, 'NPP001', 'NPP Sài Gòn', 3, 'NPP', '100 Điện Biên Phủ, Bình Thạnh, TP.HCM', 10.8010, 106.7100);
INSERT INTO SHOP VALUES (11, 'NPP002', 'NPP Gia Định', 3, 'NPP', '20 Phan Đăng Lưu, Phú Nhuận, TP.HCM', 10.8030, 106.6850);

INSERT INTO STAFF VALUES (1, 'NVBH01', 'Nguyễn Văn Bán', 'nvbh', '123456', 10, 2, 1, 1, 'Nhân viên bán hàng', 'PRESALE', '0901000001', 'TP.HCM', 1);
INSERT INTO STAFF VALUES (2, 'GS01', 'Trần Thị Giám Sát', 'gsnpp', '123456', 10, 3, 2, 2, 'Giám sát NPP', NULL, '0901000002', 'TP.HCM', 1);
INSERT INTO STAFF VALUES (3, 'TBHV01', 'Lê Văn Vùng', 'tbhv', '123456', 3, 5, 3, 3, 'Trưởng bán hàng vùng', NULL, '0901000003', 'TP.HCM', 1);
INSERT INTO STAFF VALUES (4, 'GD01', 'Phạm Văn Giám Đốc', 'giamdoc', '123456', 1, NULL, 4, 4, 'Giám đốc', NULL, '0901000004', 'TP.HCM', 1);
INSERT INTO STAFF VALUES (5, 'RSM01', 'Hoàng Thị Miền', 'mien', '123456', 2, 4, 5, 5, 'Quản lý miền', NULL, '0901000005', 'TP.HCM', 1);
INSERT INTO STAFF VALUES (6, 'NVBH02', 'Võ Thị Hàng', 'nvbh2', '123456', 10, 2, 1, 1, 'Nhân viên bán hàng', 'PRESALE', '0901000006', 'TP.HCM', 1);

INSERT INTO CUSTOMER VALUES (101, 'KH001', 'KH001', 'Tạp hóa Minh Anh', '12 Lê Văn Sỹ, Quận 3, TP.HCM', '0908000101', 10, 1, 'GT', 10.7890, 106.6780, 1);
INSERT INTO CUSTOMER VALUES (102, 'KH002', 'KH002', 'Cửa hàng Bình Minh', '45 Hai Bà Trưng, Quận 1, TP.HCM', '0908000102', 10, 1, 'GT', 10.7790, 106.7010, 1);
INSERT INTO CUSTOMER VALUES (103, 'KH003', 'KH003', 'Siêu thị mini Hòa Bình', '78 Cách Mạng Tháng 8, Quận 10, TP.HCM', '0908000103', 10, 1, 'MT', 10.7750, 106.6850, 1);
INSERT INTO CUSTOMER VALUES (104, 'KH004', 'KH004', 'Tạp hóa Cô Ba', '9 Phan Xích Long, Phú Nhuận, TP.HCM', '0908000104', 10, 6, 'GT', 10.8000, 106.6890, 1);
INSERT INTO CUSTOMER VALUES (105, 'KH005', 'KH005', 'Đại lý Phú Thọ', '210 Lý Thường Kiệt, Quận 11, TP.HCM', '0908000105', 11, 6, 'GT', 10.7680, 106.6560, 1);

INSERT INTO PRODUCT VALUES (1001, 'SP001', 'Sữa tươi 180ml', 'SUA', 'SUA_TUOI', 1, 'Hộp', 'Thùng', 48, 7000, 1);
INSERT INTO PRODUCT VALUES (1002, 'SP002', 'Sữa chua ăn 100g', 'SUA', 'SUA_CHUA', 1, 'Hộp', 'Thùng', 48, 6000, 1);
INSERT INTO PRODUCT VALUES (1003, 'SP003', 'Nước cam 330ml', 'NUOC', 'NUOC_TRAI_CAY', 2, 'Chai', 'Thùng', 24, 12000, 1);
INSERT INTO PRODUCT VALUES (1004, 'SP004', 'Bánh quy bơ 200g', 'BANH', 'BANH_QUY', 3, 'Gói', 'Thùng', 20, 25000, 1);

INSERT INTO STAFF_NOTIFICATION (STAFF_ID, SHOP_ID, TITLE, CONTENT) VALUES (6, 10, 'Chương trình khuyến mãi tháng', 'Áp dụng chương trình mua 10 tặng 1 cho Sữa tươi 180ml.');
INSERT INTO STAFF_NOTIFICATION (STAFF_ID, SHOP_ID, TITLE, CONTENT, CREATE_DATE) VALUES (6, 10, 'Họp nhân viên bán hàng', 'Họp giao ban lúc 8 giờ sáng thứ Hai tại văn phòng NPP.', DATEADD('DAY', -1, CURRENT_TIMESTAMP));
