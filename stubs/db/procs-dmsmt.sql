-- Server replacement, dmsmt: the PHP API (index.php?r=api/…), answered as {"status":…,"data":…}.
-- Values taken from the app's JSON (:data) are read with REGEXP_SUBSTR into session variables first.

-- Consumers found by phone (:string); status 0 when none.
-- proc: api/searchcustomer
SELECT JSON_OBJECT('status': CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END,
         'data': COALESCE(JSON_ARRAYAGG(JSON_OBJECT('Pid': PID, 'HoLot': FIRST_NAME, 'Ten': LAST_NAME,
                  'DiaChi': ADDRESS, 'DTDD': PHONE, 'Points': TOTAL_POINT)), JSON '[]')) AS JSON
FROM PES_CUSTOMER WHERE PHONE = :string;

-- A new consumer with phone :dtdd (refused when empty or already known); :full_name's last word is the given name.
-- proc: api/createcustomer
SET @PID = (SELECT COALESCE(MAX(PID), 0) + 1 FROM PES_CUSTOMER);
SET @OK = (SELECT CASE WHEN COALESCE(:dtdd, '') <> '' AND COUNT(*) = 0 THEN 1 ELSE 0 END FROM PES_CUSTOMER WHERE PHONE = :dtdd);
INSERT INTO PES_CUSTOMER (PID, PHONE, FIRST_NAME, LAST_NAME, ADDRESS, EMAIL, GENDER, CREATE_BY)
SELECT @PID, :dtdd, TRIM(REGEXP_REPLACE(TRIM(:full_name), '\S+$', '')), REGEXP_SUBSTR(TRIM(:full_name), '\S+$'),
       :diachi, :email, CAST(NULLIF(:gender, '') AS INT), :createbyuser
FROM DUAL WHERE @OK = 1;
SELECT JSON_OBJECT('status': @OK, 'data': JSON_OBJECT('Pid': CASE WHEN @OK = 1 THEN @PID ELSE 0 END, 'DTDD': :dtdd)) AS JSON;

-- The gifts that consumer :id has points enough for.
-- proc: api/viewlistproductspromo
SELECT JSON_OBJECT('status': 1, 'data': COALESCE(
         (SELECT JSON_ARRAYAGG(JSON_OBJECT('product_id': g.PRODUCT_ID, 'name': g.GIFT_NAME,
                  'point_to_product': g.POINT, 'totalpoint': c.TOTAL_POINT, 'Pid': c.PID,
                  'Ten': c.FIRST_NAME || ' ' || c.LAST_NAME) ORDER BY g.POINT)
          FROM PES_GIFT g JOIN PES_CUSTOMER c ON c.PID = CAST(:id AS BIGINT)
          WHERE g.POINT <= c.TOTAL_POINT), JSON '[]')) AS JSON;

-- A gift handed out (:data: idcustomer, userid, cart_list[0].id_product, quantity): its points times the
-- quantity are taken from the consumer; refused (status 0) when the points are not enough.
-- proc: api/changegift
SET @PID = CAST(REGEXP_SUBSTR(:data, '"idcustomer":"?(\d+)', 1, 1, '', 1) AS BIGINT);
SET @GIFT = CAST(REGEXP_SUBSTR(:data, '"id_product":"?(\d+)', 1, 1, '', 1) AS BIGINT);
SET @QTY = CAST(REGEXP_SUBSTR(:data, '"quantity":"?(\d+)', 1, 1, '', 1) AS INT);
SET @COST = (SELECT POINT * @QTY FROM PES_GIFT WHERE PRODUCT_ID = @GIFT);
SET @OK = (SELECT COUNT(*) FROM PES_CUSTOMER WHERE PID = @PID AND @QTY > 0 AND @COST <= TOTAL_POINT);
INSERT INTO PES_GIFT_SENT (PID, PRODUCT_ID, QUANTITY, POINT, USER_ID)
SELECT @PID, @GIFT, @QTY, @COST, REGEXP_SUBSTR(:data, '"userid":"?([^",}]*)', 1, 1, '', 1) FROM DUAL WHERE @OK = 1;
UPDATE PES_CUSTOMER SET TOTAL_POINT = TOTAL_POINT - @COST WHERE PID = @PID AND @OK = 1;
SELECT JSON_OBJECT('status': @OK, 'data': JSON '[]') AS JSON;

-- Gifts handed out by user :id_user, between :from_date and :to_date (seconds since 1970) when given.
-- proc: api/viewgiftsent
SELECT JSON_OBJECT('status': 1, 'data': COALESCE(JSON_ARRAYAGG(JSON_OBJECT('Ten': c.FIRST_NAME || ' ' || c.LAST_NAME,
         'name': g.GIFT_NAME, 'quantity': s.QUANTITY, 'point': s.POINT,
         'date_add': FORMATDATETIME(s.DATE_ADD, 'dd/MM/yyyy HH:mm')) ORDER BY s.ID DESC), JSON '[]')) AS JSON
FROM PES_GIFT_SENT s JOIN PES_CUSTOMER c ON c.PID = s.PID JOIN PES_GIFT g ON g.PRODUCT_ID = s.PRODUCT_ID
WHERE s.USER_ID = :id_user
  AND (:from_date IS NULL OR s.DATE_ADD >= DATEADD(SECOND, CAST(:from_date AS BIGINT), TIMESTAMP '1970-01-01 00:00:00'))
  AND (:to_date IS NULL OR s.DATE_ADD <= DATEADD(SECOND, CAST(:to_date AS BIGINT), TIMESTAMP '1970-01-01 00:00:00'));

-- Products sold to consumers.
-- proc: api/viewproductslist
SELECT JSON_OBJECT('status': 1, 'data': COALESCE(JSON_ARRAYAGG(JSON_OBJECT('id_product': ID_PRODUCT, 'name': NAME,
         'base_price': BASE_PRICE) ORDER BY ID_PRODUCT), JSON '[]')) AS JSON
FROM PES_PRODUCT;

-- An order of a consumer (:data: id_customer, id_user, cart_list_<id>[0].id_product, quantity): the product's
-- points times the quantity are added to the consumer.
-- proc: api/createpesorder
SET @PID = CAST(REGEXP_SUBSTR(:data, '"id_customer":"?(\d+)', 1, 1, '', 1) AS BIGINT);
SET @PRODUCT = CAST(REGEXP_SUBSTR(:data, '"id_product":"?(\d+)', 1, 1, '', 1) AS BIGINT);
SET @QTY = CAST(REGEXP_SUBSTR(:data, '"quantity":"?(\d+)', 1, 1, '', 1) AS INT);
SET @OK = (SELECT COUNT(*) FROM PES_CUSTOMER c JOIN PES_PRODUCT p ON p.ID_PRODUCT = @PRODUCT WHERE c.PID = @PID AND @QTY > 0);
INSERT INTO PES_ORDER (PID, ID_PRODUCT, QUANTITY, TOTAL_PRICE, USER_ID)
SELECT @PID, @PRODUCT, @QTY, BASE_PRICE * @QTY, REGEXP_SUBSTR(:data, '"id_user":"?([^",}]*)', 1, 1, '', 1)
FROM PES_PRODUCT WHERE ID_PRODUCT = @PRODUCT AND @OK = 1;
UPDATE PES_CUSTOMER SET TOTAL_POINT = TOTAL_POINT + (SELECT POINT * @QTY FROM PES_PRODUCT WHERE ID_PRODUCT = @PRODUCT)
WHERE PID = @PID AND @OK = 1;
SELECT JSON_OBJECT('status': @OK, 'data': JSON_OBJECT('id_order': CASE WHEN @OK = 1 THEN (SELECT MAX(ID_ORDER) FROM PES_ORDER) ELSE 0 END)) AS JSON;

-- Orders taken by user :id_user, between :from_date and :to_date (seconds since 1970) when given.
-- proc: api/vieworder
SELECT JSON_OBJECT('status': 1, 'data': COALESCE(JSON_ARRAYAGG(JSON_OBJECT('Ten': c.FIRST_NAME || ' ' || c.LAST_NAME,
         'product_name': p.NAME, 'quantity': o.QUANTITY, 'order_date': FORMATDATETIME(o.ORDER_DATE, 'dd/MM/yyyy HH:mm'),
         'total_price': o.TOTAL_PRICE) ORDER BY o.ID_ORDER DESC), JSON '[]')) AS JSON
FROM PES_ORDER o JOIN PES_CUSTOMER c ON c.PID = o.PID JOIN PES_PRODUCT p ON p.ID_PRODUCT = o.ID_PRODUCT
WHERE o.USER_ID = :id_user
  AND (:from_date IS NULL OR o.ORDER_DATE >= DATEADD(SECOND, CAST(:from_date AS BIGINT), TIMESTAMP '1970-01-01 00:00:00'))
  AND (:to_date IS NULL OR o.ORDER_DATE <= DATEADD(SECOND, CAST(:to_date AS BIGINT), TIMESTAMP '1970-01-01 00:00:00'));

-- A photo sent as multipart field "upfile" (saved and recorded in STUB_FILE by the server) under :name.
-- proc: api/uploadimagefilechecker
SELECT JSON_OBJECT('status': CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END, 'data': :name) AS JSON
FROM STUB_FILE WHERE FILE_NAME = :file_name;

-- ===== Store visits (DMS.* on webresources/ios). Dates come as dd/MM/yyyy, times as dd/MM/yyyy HH:mm:ss. =====

-- The districts of shop :p1's stores, "Tất cả" first.
-- proc: pkg_mt_api.district_list
SELECT DISTRICT_NAME FROM (SELECT 'Tất cả' DISTRICT_NAME, 0 ORD
  UNION SELECT DISTINCT m.DISTRICT, 1 FROM CUSTOMER c JOIN MT_CUSTOMER m ON m.CUSTOMER_ID = c.CUSTOMER_ID
    WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND m.DISTRICT IS NOT NULL) ORDER BY ORD, DISTRICT_NAME;

-- Store groups (channels), "Tất cả" (code 0) first.
-- proc: pkg_mt_api.store_group_list
SELECT CHANNEL_TYPE_CODE, CHANNEL_TYPE_NAME FROM (SELECT '0' CHANNEL_TYPE_CODE, 'Tất cả' CHANNEL_TYPE_NAME, 0 ORD
  UNION SELECT CHANNEL_TYPE_CODE, CHANNEL_TYPE_NAME, 1 FROM MT_STORE_GROUP) ORDER BY ORD, CHANNEL_TYPE_CODE;

-- Stores of shop :p1 served by staff :p3 (id or code; empty: all), found by :p4 (name or code), district :p5,
-- group :p6 and route weekday :p7 (1 Sunday … 7 Saturday; 0 or empty: any), with this month's visits and sales.
-- proc: pkg_mt_api.customer_list
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.CHANNEL_TYPE_CODE, c.ADDRESS, c.LAT, c.LNG, m.DISTRICT,
       m.DISTANCE_ORDER,
       (SELECT COALESCE(SUM(d.QUANTITY * d.PRICE), 0) FROM MT_ORDER o JOIN MT_ORDER_DETAIL d ON d.ORDER_ID = o.ORDER_ID
         WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.STATUS = 1 AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)) AMOUNT,
       (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN v WHERE v.CUSTOMER_ID = c.CUSTOMER_ID AND v.VISIT_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)) NUM_VISIT,
       m.NO_INLINE, m.NO_OUTLINE, m.NO_ORDER, m.MIN_NO_INLINE, m.MIN_NO_OUTLINE, m.MIN_NO_ORDER, m.IS_OR
FROM CUSTOMER c JOIN MT_CUSTOMER m ON m.CUSTOMER_ID = c.CUSTOMER_ID LEFT JOIN STAFF s ON s.STAFF_ID = c.STAFF_ID
WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND c.STATUS = 1
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(c.STAFF_ID AS VARCHAR) = :p3 OR s.STAFF_CODE = :p3)
  AND (COALESCE(:p4, '') = '' OR LOWER(c.CUSTOMER_NAME) LIKE '%' || LOWER(:p4) || '%' OR LOWER(c.SHORT_CODE) LIKE '%' || LOWER(:p4) || '%')
  AND (COALESCE(:p5, '') IN ('', 'Tất cả') OR m.DISTRICT = :p5)
  AND (COALESCE(:p6, '') IN ('', '0') OR c.CHANNEL_TYPE_CODE = :p6)
  AND (COALESCE(:p7, '') IN ('', '0') OR ',' || m.ROUTE_DAYS || ',' LIKE '%,' || :p7 || ',%')
ORDER BY c.SHORT_CODE;

-- Values of list :p3 (notes, stock states, promotion filters …).
-- proc: pkg_sync_common.ap_param_list
SELECT AP_PARAM_ID, VALCODE, VALNAME FROM MT_AP_PARAM WHERE TYPE = :p3 ORDER BY ORD;

-- What staff :p2 may do at store :p3 now: check in before the visit, the rest during it, nothing after.
-- proc: pkg_mt_api.customer_function_status
SET @OPEN = (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT)
  AND VISIT_DATE = CURRENT_DATE AND CHECKOUT_TIME IS NULL);
SET @DONE = (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT)
  AND VISIT_DATE = CURRENT_DATE AND CHECKOUT_TIME IS NOT NULL);
SELECT CASE WHEN @OPEN = 0 AND @DONE = 0 THEN '1' ELSE '0' END CHECKIN,
       CASE WHEN @OPEN > 0 THEN '1' ELSE '0' END DISPLAY, CASE WHEN @OPEN > 0 THEN '1' ELSE '0' END STOCK,
       CASE WHEN @OPEN > 0 THEN '1' ELSE '0' END SALE_ORDER, CASE WHEN @OPEN > 0 THEN '1' ELSE '0' END CHECKOUT,
       '1' LOCATION, CASE WHEN @OPEN > 0 THEN '1' ELSE '0' END NOTE;

-- Check-in and check-out time of staff :p2 at store :p3 on day :p4.
-- proc: pkg_mt_api.customer_checkin_time
SELECT FORMATDATETIME(CHECKIN_TIME, 'HH:mm:ss') CHECKIN_TIME, FORMATDATETIME(CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME
FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT)
  AND VISIT_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy') ORDER BY VISIT_ID;

-- Photos taken at store :p3 on day :p4: display inline (65), outline (66), order (9).
-- proc: pkg_mt_api.customer_count_image
SELECT SUM(CASE WHEN OBJECT_TYPE = 65 THEN 1 ELSE 0 END) NO_INLINE, SUM(CASE WHEN OBJECT_TYPE = 66 THEN 1 ELSE 0 END) NO_OUTLINE,
       SUM(CASE WHEN OBJECT_TYPE = 9 THEN 1 ELSE 0 END) NO_ORDER
FROM MT_IMAGE WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND STATUS = 1 AND CAST(CREATE_DATE AS DATE) = PARSEDATETIME(:p4, 'dd/MM/yyyy');

-- May staff :p2 check in at store :p3 (at :p6, :p7) from (:p4, :p5)? Not twice a day, not while another visit is
-- open, not farther than :p9 metres from the store unless it is off-route (:p8 = 1).
-- proc: pkg_mt_api.customer_valid_checkin
SET @OTHER = (SELECT MAX(c.SHORT_CODE) FROM CUSTOMER_VISIT_SPAN v JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
  WHERE v.STAFF_ID = CAST(:p2 AS BIGINT) AND v.CHECKOUT_TIME IS NULL AND v.VISIT_DATE = CURRENT_DATE);
SET @TWICE = (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT) AND VISIT_DATE = CURRENT_DATE);
SET @DIST = 6371000 * 2 * ASIN(SQRT(POWER(SIN(RADIANS(CAST(:p6 AS DOUBLE) - CAST(:p4 AS DOUBLE)) / 2), 2)
  + COS(RADIANS(CAST(:p4 AS DOUBLE))) * COS(RADIANS(CAST(:p6 AS DOUBLE))) * POWER(SIN(RADIANS(CAST(:p7 AS DOUBLE) - CAST(:p5 AS DOUBLE)) / 2), 2)));
SET @FAR = CASE WHEN COALESCE(:p8, '0') <> '1' AND @DIST > CAST(:p9 AS DOUBLE) THEN 1 ELSE 0 END;
SELECT CASE WHEN @OTHER IS NOT NULL OR @TWICE > 0 OR @FAR = 1 THEN 0 ELSE 1 END STATUS,
       CASE WHEN @OTHER IS NOT NULL THEN 'Bạn chưa checkout cửa hàng ' || @OTHER
            WHEN @TWICE > 0 THEN 'Bạn đã checkin cửa hàng này hôm nay'
            WHEN @FAR = 1 THEN 'Check vị trí ' || CAST(ROUND(@DIST) AS BIGINT) || 'm, Quá ' || :p9 || 'm, vui lòng thử lại'
            ELSE '' END ERRMSG;

-- May staff :p2 check out of store :p3? Only during an open visit.
-- proc: pkg_mt_api.customer_valid_checkout
SET @OPEN = (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT) AND CHECKOUT_TIME IS NULL AND VISIT_DATE = CURRENT_DATE);
SELECT CASE WHEN @OPEN > 0 THEN 1 ELSE 0 END STATUS, CASE WHEN @OPEN > 0 THEN '' ELSE 'Bạn chưa checkin cửa hàng này' END ERRMSG;

-- A position of staff :p1.
-- proc: pkg_sync_ios.log_position
INSERT INTO MT_POSITION_LOG (STAFF_ID, LAT, LNG) VALUES (CAST(:p1 AS BIGINT), CAST(:p2 AS DOUBLE), CAST(:p3 AS DOUBLE));
SELECT 1 STATUS;

-- New position (:p3, :p4) of store :p6 (:p1 shop, :p2 staff, :p5 off-route, :p7 address). A visit's check-in (which
-- sends the store's off-route flag) sets it only where the store has none; the location screens (no flag) set it.
-- proc: pkg_sync_ios4.update_location_customer2
UPDATE CUSTOMER SET LAT = CAST(:p3 AS DOUBLE), LNG = CAST(:p4 AS DOUBLE) WHERE CUSTOMER_ID = CAST(:p6 AS BIGINT)
  AND (COALESCE(LAT, 0) = 0 OR COALESCE(LNG, 0) = 0 OR COALESCE(:p5, '') = '');
SELECT CUSTOMER_ID, LAT, LNG FROM CUSTOMER WHERE CUSTOMER_ID = CAST(:p6 AS BIGINT);

-- Notes of staff :p2 at store :p3 on day :p4. The branch screen asks with the staff's own id as :p3: its rows carry
-- the staff's branch check-in and check-out times of the day (one row without a note when there are none).
-- proc: pkg_mt_api.customer_note_list
SELECT n.NOTE, n.NOTE_TYPE, FORMATDATETIME(a.CHECKIN_TIME, 'HH:mm:ss') CHECKIN_TIME_NPP, FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME_NPP
FROM (SELECT NOTE_ID, NOTE, NOTE_TYPE FROM MT_CUSTOMER_NOTE WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT)
        AND NOTE_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy')
      UNION ALL SELECT 0, NULL, 'chinhanh' FROM STAFF_ATTENDANCE WHERE :p3 = :p2 AND STAFF_ID = CAST(:p2 AS BIGINT)
        AND CHECKIN_TIME IS NOT NULL AND WORK_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy') AND NOT EXISTS (SELECT 1 FROM MT_CUSTOMER_NOTE WHERE STAFF_ID = CAST(:p2 AS BIGINT)
        AND CUSTOMER_ID = CAST(:p3 AS BIGINT) AND NOTE_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy'))) n
LEFT JOIN STAFF_ATTENDANCE a ON :p3 = :p2 AND a.STAFF_ID = CAST(:p2 AS BIGINT) AND a.WORK_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy')
ORDER BY n.NOTE_ID;

-- A note :p6 of type :p5: an off-route reason ('ngoaituyen') replaces the day's one, work notes add up.
-- proc: pkg_mt_api.customer_note_upd
DELETE FROM MT_CUSTOMER_NOTE WHERE :p5 <> 'congviec' AND NOTE_TYPE = :p5 AND STAFF_ID = CAST(:p2 AS BIGINT)
  AND CUSTOMER_ID = CAST(:p3 AS BIGINT) AND NOTE_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy');
INSERT INTO MT_CUSTOMER_NOTE (SHOP_ID, STAFF_ID, CUSTOMER_ID, NOTE_DATE, NOTE_TYPE, NOTE)
SELECT CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p3 AS BIGINT), PARSEDATETIME(:p4, 'dd/MM/yyyy'), :p5, :p6 FROM DUAL WHERE COALESCE(:p6, '') <> '';
SELECT 1 STATUS;

-- The day's notes of type :p5 of staff :p2 at store :p3 are cleared.
-- proc: pkg_mt_api.customer_note_del
DELETE FROM MT_CUSTOMER_NOTE WHERE NOTE_TYPE = :p5 AND STAFF_ID = CAST(:p2 AS BIGINT) AND CUSTOMER_ID = CAST(:p3 AS BIGINT)
  AND NOTE_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy');
SELECT 1 STATUS;

-- Which device user :p1 last logged from (none recorded here: the app only logs it).
-- proc: pkg_sync_checker.user_device_log
INSERT INTO MT_DEVICE_LOG (USER_NAME, LOG_TYPE) VALUES (:p1, 'login');
SELECT CAST(NULL AS VARCHAR) DEVICEID FROM DUAL WHERE 1 = 0;

-- A debug log line of the app.
-- proc: pkg_sync_checker2.log_mobile
INSERT INTO MT_DEVICE_LOG (STAFF_ID, USER_NAME, LOG_TYPE, NOTE) VALUES (:p1, :p2, :p3, :p5);
SELECT 1 STATUS;

-- ===== Stock counts and orders. The brand :p6 is a BRAND_NAME, the unit :p7 a UOM1; "Tất cả" or empty: any. =====

-- proc: pkg_mt_api.brand_list
SELECT BRAND_NAME FROM (SELECT 'Tất cả' BRAND_NAME, 0 ORD UNION SELECT BRAND_NAME, BRAND_ID FROM MT_BRAND) ORDER BY ORD;

-- proc: pkg_mt_api.uom_list
SELECT UOM_CODE FROM (SELECT 'Tất cả' UOM_CODE, 0 ORD UNION SELECT DISTINCT UOM1, 1 FROM PRODUCT WHERE UOM1 IS NOT NULL) ORDER BY ORD, UOM_CODE;

-- Products of brand :p6 and unit :p7, with what was counted at store :p4 on day :p5 (SLSP products counted,
-- DOPHU of them in stock, TILEPHU that share in %).
-- proc: pkg_mt_api.stock_customer_list
SET @CDATE = PARSEDATETIME(:p5, 'dd/MM/yyyy');
SET @SLSP = (SELECT COUNT(DISTINCT PRODUCT_ID) FROM MT_STOCK WHERE CUSTOMER_ID = CAST(:p4 AS BIGINT) AND CHECK_DATE = @CDATE);
SET @DOPHU = (SELECT COUNT(DISTINCT PRODUCT_ID) FROM MT_STOCK WHERE CUSTOMER_ID = CAST(:p4 AS BIGINT) AND CHECK_DATE = @CDATE AND QUANTITY > 0);
SELECT p.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, COALESCE(SUM(s.QUANTITY), 0) QUANTITY,
       COALESCE(FORMATDATETIME(MIN(s.EXPIRY_DATE), 'dd/MM/yyyy'), '') EXPIRYDATE, @SLSP SLSP, @DOPHU DOPHU,
       CASE WHEN @SLSP = 0 THEN 0 ELSE ROUND(@DOPHU * 100.0 / @SLSP, 2) END TILEPHU
FROM PRODUCT p LEFT JOIN MT_BRAND b ON b.BRAND_ID = p.BRAND_ID
  LEFT JOIN MT_STOCK s ON s.PRODUCT_ID = p.PRODUCT_ID AND s.CUSTOMER_ID = CAST(:p4 AS BIGINT) AND s.CHECK_DATE = @CDATE
WHERE p.STATUS = 1 AND (COALESCE(:p6, '') IN ('', 'Tất cả') OR b.BRAND_NAME = :p6) AND (COALESCE(:p7, '') IN ('', 'Tất cả') OR p.UOM1 = :p7)
GROUP BY p.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME ORDER BY p.PRODUCT_CODE;

-- The rows counted at store :p4 on day :p5.
-- proc: pkg_mt_api.stock_customer_list_checked
SELECT s.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, s.QUANTITY, FORMATDATETIME(s.EXPIRY_DATE, 'dd/MM/yyyy') EXPIRYDATE,
       '' SLSP, '' DOPHU, '' TILEPHU
FROM MT_STOCK s JOIN PRODUCT p ON p.PRODUCT_ID = s.PRODUCT_ID
WHERE s.CUSTOMER_ID = CAST(:p4 AS BIGINT) AND s.CHECK_DATE = PARSEDATETIME(:p5, 'dd/MM/yyyy') ORDER BY s.STOCK_ID;

-- Today's count of product :p5 expiring :p7 at store :p4 becomes :p6 in state :p8.
-- proc: pkg_mt_api.stock_customer_save
DELETE FROM MT_STOCK WHERE CUSTOMER_ID = CAST(:p4 AS BIGINT) AND PRODUCT_ID = CAST(:p5 AS BIGINT) AND CHECK_DATE = CURRENT_DATE
  AND (EXPIRY_DATE = PARSEDATETIME(NULLIF(:p7, ''), 'dd/MM/yyyy') OR (EXPIRY_DATE IS NULL AND COALESCE(:p7, '') = ''));
INSERT INTO MT_STOCK (SHOP_ID, STAFF_ID, CUSTOMER_ID, PRODUCT_ID, QUANTITY, EXPIRY_DATE, STATE, CHECK_DATE)
VALUES (CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p4 AS BIGINT), CAST(:p5 AS BIGINT), CAST(:p6 AS INT),
        PARSEDATETIME(NULLIF(:p7, ''), 'dd/MM/yyyy'), NULLIF(:p8, ''), CURRENT_DATE);
SELECT 1 STATUS;

-- The count of day :p4 at store :p3 is cleared.
-- proc: pkg_mt_api.stock_customer_clear
DELETE FROM MT_STOCK WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND CHECK_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy');
SELECT 1 STATUS;

-- The count of product :p5 on day :p4 at store :p3 is cleared.
-- proc: pkg_mt_api.stock_customer_clear2
DELETE FROM MT_STOCK WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND CHECK_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy') AND PRODUCT_ID = CAST(:p5 AS BIGINT);
SELECT 1 STATUS;

-- The product whose code is the scanned barcode :p4.
-- proc: pkg_mt_api.product_barcode
SELECT PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME FROM PRODUCT WHERE PRODUCT_CODE = :p4 AND STATUS = 1;

-- Products that can be ordered at store :p4, of brand :p6 and unit :p7.
-- proc: pkg_mt_api.order_product_list
SELECT CAST(:p4 AS BIGINT) CUSTOMER_ID, p.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, p.UOM1, p.BRAND_ID, p.PRICE
FROM PRODUCT p LEFT JOIN MT_BRAND b ON b.BRAND_ID = p.BRAND_ID
WHERE p.STATUS = 1 AND (COALESCE(:p6, '') IN ('', 'Tất cả') OR b.BRAND_NAME = :p6) AND (COALESCE(:p7, '') IN ('', 'Tất cả') OR p.UOM1 = :p7)
ORDER BY p.PRODUCT_CODE;

-- Product :p5 x :p6 in order :p4 of store :p3 (the order is opened on its first line).
-- proc: pkg_mt_api.order_product_add
INSERT INTO MT_ORDER (REQUEST_ID, SHOP_ID, STAFF_ID, CUSTOMER_ID, ORDER_DATE)
SELECT :p4, CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p3 AS BIGINT), CURRENT_DATE FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM MT_ORDER WHERE REQUEST_ID = :p4);
MERGE INTO MT_ORDER_DETAIL (ORDER_ID, PRODUCT_ID, QUANTITY, PRICE) KEY (ORDER_ID, PRODUCT_ID)
SELECT o.ORDER_ID, p.PRODUCT_ID, CAST(:p6 AS INT), p.PRICE FROM MT_ORDER o, PRODUCT p
WHERE o.REQUEST_ID = :p4 AND p.PRODUCT_ID = CAST(:p5 AS BIGINT) AND o.STATUS = 0;
SELECT 1 STATUS;

-- Product :p5 leaves order :p4.
-- proc: pkg_mt_api.order_product_delete
DELETE FROM MT_ORDER_DETAIL WHERE PRODUCT_ID = CAST(:p5 AS BIGINT)
  AND ORDER_ID = (SELECT ORDER_ID FROM MT_ORDER WHERE REQUEST_ID = :p4 AND STATUS = 0);
SELECT 1 STATUS;

-- The lines of order :p4.
-- proc: pkg_mt_api.order_detail
SELECT d.PRODUCT_ID, p.PRODUCT_NAME, d.QUANTITY, d.PRICE, d.QUANTITY * d.PRICE AMOUNT,
       SUM(d.QUANTITY * d.PRICE) OVER () TOTAL_AMOUNT
FROM MT_ORDER o JOIN MT_ORDER_DETAIL d ON d.ORDER_ID = o.ORDER_ID JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
WHERE o.REQUEST_ID = :p4 ORDER BY p.PRODUCT_CODE;

-- Order :p4 is saved (only with lines).
-- proc: pkg_mt_api.order_accept
UPDATE MT_ORDER SET STATUS = 1 WHERE REQUEST_ID = :p4 AND EXISTS (SELECT 1 FROM MT_ORDER_DETAIL d WHERE d.ORDER_ID = MT_ORDER.ORDER_ID);
SELECT STATUS FROM MT_ORDER WHERE REQUEST_ID = :p4;

-- The saved order lines of store :p3 on day :p4.
-- proc: pkg_mt_api.order_list_detail
SELECT d.PRODUCT_ID, p.PRODUCT_NAME, SUM(d.QUANTITY) QUANTITY, d.PRICE, SUM(d.QUANTITY * d.PRICE) AMOUNT,
       SUM(SUM(d.QUANTITY * d.PRICE)) OVER () TOTAL_AMOUNT
FROM MT_ORDER o JOIN MT_ORDER_DETAIL d ON d.ORDER_ID = o.ORDER_ID JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
WHERE o.CUSTOMER_ID = CAST(:p3 AS BIGINT) AND o.STATUS = 1 AND o.ORDER_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy')
GROUP BY d.PRODUCT_ID, p.PRODUCT_NAME, d.PRICE ORDER BY d.PRODUCT_ID;

-- ===== Photos, branch attendance, stores by NPP. =====

-- A photo of staff :p1 at store :p2 (:p3 program, :p4/:p5 position, :p6 kind: 65 inline, 66 outline, 9 order),
-- taken at :p7 (dd/MM/yyyy HH:mm:ss), sent as file :p8.
-- proc: pkg_mt_api.upload_image
INSERT INTO MT_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, LAT, LNG, OBJECT_TYPE, CREATE_DATE, FILE_NAME)
VALUES (CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p3 AS BIGINT), :p4, :p5, CAST(:p6 AS INT),
        COALESCE(PARSEDATETIME(NULLIF(:p7, ''), 'dd/MM/yyyy HH:mm:ss'), CURRENT_TIMESTAMP), :p8);
SELECT MAX(MEDIA_ITEM_ID) MEDIA_ITEM_ID FROM MT_IMAGE WHERE FILE_NAME = :p8;

-- The photos of kind :p4 at store :p1 from :p2 to :p3 (dd/MM/yyyy); the file's address is on the upload host.
-- proc: pkg_mt_api.rpt_customer_album_image
SELECT MEDIA_ITEM_ID, 'http://upload.example/' || FILE_NAME IMAGE_URL, FORMATDATETIME(CREATE_DATE, 'dd/MM/yyyy') CREATE_DATE,
       FORMATDATETIME(CREATE_DATE, 'HH:mm') CREATE_TIME
FROM MT_IMAGE WHERE CUSTOMER_ID = CAST(:p1 AS BIGINT) AND OBJECT_TYPE = CAST(:p4 AS INT) AND STATUS = 1
  AND CAST(CREATE_DATE AS DATE) BETWEEN PARSEDATETIME(:p2, 'dd/MM/yyyy') AND PARSEDATETIME(:p3, 'dd/MM/yyyy')
ORDER BY MEDIA_ITEM_ID;

-- The same for the report of staff :p8 (any staff when 0 or empty). The branch screen (store :p1 = the staff's own id)
-- records its photos through pkg_sync_checker.upload_image with the kind as program: those count too.
-- proc: pkg_mt_api.rpt_customer_album_image2
SELECT MEDIA_ITEM_ID, IMAGE_URL, FORMATDATETIME(CREATE_DATE, 'dd/MM/yyyy') CREATE_DATE, FORMATDATETIME(CREATE_DATE, 'HH:mm') CREATE_TIME FROM (
  SELECT MEDIA_ITEM_ID, 'http://upload.example/' || FILE_NAME IMAGE_URL, CREATE_DATE, STAFF_ID FROM MT_IMAGE
  WHERE CUSTOMER_ID = CAST(:p1 AS BIGINT) AND OBJECT_TYPE = CAST(:p6 AS INT) AND STATUS = 1
  UNION ALL SELECT IMAGE_ID, 'http://upload.example/' || FILE_NAME, CREATE_DATE, STAFF_ID FROM CHECKER_IMAGE
  WHERE CUSTOMER_ID = CAST(:p1 AS BIGINT) AND STAFF_ID = CAST(:p1 AS BIGINT) AND DISPLAY_ID = CAST(:p6 AS BIGINT)) i
WHERE CAST(CREATE_DATE AS DATE) BETWEEN PARSEDATETIME(:p2, 'dd/MM/yyyy') AND PARSEDATETIME(:p3, 'dd/MM/yyyy')
  AND (COALESCE(:p8, '') IN ('', '0') OR CAST(STAFF_ID AS VARCHAR) = :p8)
ORDER BY CREATE_DATE;

-- Photo :p1 is withdrawn by staff :p2 (only its author's).
-- proc: pkg_mt_api.image_inactive
UPDATE MT_IMAGE SET STATUS = 0 WHERE MEDIA_ITEM_ID = CAST(:p1 AS BIGINT) AND STAFF_ID = CAST(:p2 AS BIGINT);
SELECT COUNT(*) STATUS FROM MT_IMAGE WHERE MEDIA_ITEM_ID = CAST(:p1 AS BIGINT) AND STATUS = 0;

-- A visit recorded by the display screens: :p7 0 checks in, 1 checks out, 2 reports the store closed
-- (a visit that ends at once); :p8 the time (yyyy-MM-dd HH:mm:ss or dd/MM/yyyy HH:mm:ss).
-- proc: pkg_sync_checker.customer_visit
SET @AT = CASE WHEN :p8 LIKE '____-%' THEN PARSEDATETIME(:p8, 'yyyy-MM-dd HH:mm:ss') ELSE PARSEDATETIME(:p8, 'dd/MM/yyyy HH:mm:ss') END;
INSERT INTO CUSTOMER_VISIT (STAFF_ID, CUSTOMER_ID, LAT, LNG, DISTANCE, IS_OR, OBJECT_TYPE, START_TIME, END_TIME)
SELECT CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p3 AS DOUBLE), CAST(:p4 AS DOUBLE), CAST(:p5 AS INT), CAST(:p6 AS INT), 8, @AT, @AT
FROM DUAL WHERE :p7 IN ('0', '2');
INSERT INTO CUSTOMER_VISIT (STAFF_ID, CUSTOMER_ID, LAT, LNG, DISTANCE, IS_OR, OBJECT_TYPE, START_TIME, END_TIME)
SELECT CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p3 AS DOUBLE), CAST(:p4 AS DOUBLE), CAST(:p5 AS INT), CAST(:p6 AS INT), 0, @AT, @AT
FROM DUAL WHERE :p7 IN ('1', '2');
SELECT 1 STATUS;

-- Stores of NPP :p1 served by staff :p2 (the shop's stores when the staff serves none there).
-- proc: pkg_mt_api.customer_by_shop
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.PHONE, 0 AMOUNT_MONTH,
       CASE WHEN EXISTS (SELECT 1 FROM CUSTOMER_VISIT_SPAN v WHERE v.CUSTOMER_ID = c.CUSTOMER_ID AND v.VISIT_DATE = CURRENT_DATE
                          AND v.CHECKOUT_TIME IS NOT NULL) THEN '2' ELSE '1' END CHECK_STATUS,
       c.LAT, c.LNG, c.SHOP_ID
FROM CUSTOMER c WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND c.STATUS = 1
  AND (c.STAFF_ID = CAST(:p2 AS BIGINT) OR NOT EXISTS (SELECT 1 FROM CUSTOMER x WHERE x.SHOP_ID = c.SHOP_ID AND x.STAFF_ID = CAST(:p2 AS BIGINT)))
ORDER BY c.SHORT_CODE;

-- Staff :p2 checks in at the branch / NPP :p1 (once a day, in the shared STAFF_ATTENDANCE); answers the day's times with
-- the staff's and shop's codes.
-- proc: pkg_mt_api.staff_checkin_time
MERGE INTO STAFF_ATTENDANCE a
USING (SELECT CAST(:p2 AS BIGINT) AS STAFF_ID, CURRENT_DATE AS WORK_DATE, CAST(:p1 AS BIGINT) AS SHOP_ID) n
ON a.STAFF_ID = n.STAFF_ID AND a.WORK_DATE = n.WORK_DATE
WHEN MATCHED AND a.CHECKIN_TIME IS NULL THEN UPDATE SET CHECKIN_TIME = LOCALTIMESTAMP, SHOP_ID = n.SHOP_ID
WHEN NOT MATCHED THEN INSERT (STAFF_ID, WORK_DATE, SHOP_ID, CHECKIN_TIME) VALUES (n.STAFF_ID, n.WORK_DATE, n.SHOP_ID, LOCALTIMESTAMP);
SELECT s.STAFF_CODE, sh.SHOP_CODE, FORMATDATETIME(a.CHECKIN_TIME, 'HH:mm:ss') CHECKIN_TIME,
       FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME, FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME_NPP
FROM STAFF_ATTENDANCE a JOIN STAFF s ON s.STAFF_ID = a.STAFF_ID LEFT JOIN SHOP sh ON sh.SHOP_ID = a.SHOP_ID
WHERE a.STAFF_ID = CAST(:p2 AS BIGINT) AND a.WORK_DATE = CURRENT_DATE;

-- Staff :p2 checks out of the branch / NPP (only after checking in today; no row answers a refusal).
-- proc: pkg_mt_api.staff_checkout_time
UPDATE STAFF_ATTENDANCE SET CHECKOUT_TIME = LOCALTIMESTAMP
WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND WORK_DATE = CURRENT_DATE AND CHECKIN_TIME IS NOT NULL;
SELECT s.STAFF_CODE, sh.SHOP_CODE, FORMATDATETIME(a.CHECKIN_TIME, 'HH:mm:ss') CHECKIN_TIME,
       FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME, FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss') CHECKOUT_TIME_NPP
FROM STAFF_ATTENDANCE a JOIN STAFF s ON s.STAFF_ID = a.STAFF_ID LEFT JOIN SHOP sh ON sh.SHOP_ID = a.SHOP_ID
WHERE a.STAFF_ID = CAST(:p2 AS BIGINT) AND a.WORK_DATE = CURRENT_DATE AND a.CHECKOUT_TIME IS NOT NULL;

-- ===== Staff, NPP lists and daily reports. Staff 0 or empty: all. =====

-- Sales staff of shop :p1 ("Tất cả" first).
-- proc: pkg_mt_api.staff_list
SELECT STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_DISPLAY FROM (
  SELECT 0 STAFF_ID, '' STAFF_CODE, 'Tất cả' STAFF_NAME, 'Tất cả' STAFF_DISPLAY, 0 ORD
  UNION SELECT STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_CODE || ' - ' || STAFF_NAME, 1 FROM STAFF
  WHERE SHOP_ID = CAST(:p1 AS BIGINT) AND SPECIFIC_TYPE = 1 AND STATUS = 1) ORDER BY ORD, STAFF_CODE;

-- Sales staff under supervisor :p2 ("Tất cả" first).
-- proc: pkg_sync_ios2.staff_list_gs
SELECT STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_DISPLAY FROM (
  SELECT 0 STAFF_ID, '' STAFF_CODE, 'Tất cả' STAFF_NAME, 'Tất cả' STAFF_DISPLAY, 0 ORD
  UNION SELECT STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_CODE || ' - ' || STAFF_NAME, 1 FROM STAFF
  WHERE PARENT_STAFF_ID = CAST(:p2 AS BIGINT) AND STATUS = 1) ORDER BY ORD, STAFF_CODE;

-- Supervisors and sales staff in the NPPs under manager :p2's area ("Tất cả" first).
-- proc: pkg_sync_ios2.staff_list_asm
SELECT STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_DISPLAY FROM (
  SELECT 0 STAFF_ID, '' STAFF_CODE, 'Tất cả' STAFF_NAME, 'Tất cả' STAFF_DISPLAY, 0 ORD
  UNION SELECT s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME, s.STAFF_CODE || ' - ' || s.STAFF_NAME, 1 FROM STAFF s
  JOIN SHOP sh ON sh.SHOP_ID = s.SHOP_ID JOIN STAFF m ON m.STAFF_ID = CAST(:p2 AS BIGINT)
  WHERE sh.PARENT_SHOP_ID = m.SHOP_ID AND s.SPECIFIC_TYPE IN (1, 2) AND s.STATUS = 1) ORDER BY ORD, STAFF_CODE;

-- The NPPs under manager :p1's area.
-- proc: pkg_mt_api.shop_list_by_asm
SELECT sh.SHOP_ID, sh.SHOP_CODE, sh.SHOP_NAME FROM SHOP sh JOIN STAFF m ON m.STAFF_ID = CAST(:p1 AS BIGINT)
WHERE sh.PARENT_SHOP_ID = m.SHOP_ID ORDER BY sh.SHOP_CODE;

-- Visits of staff :p3 in shop :p1 on day :p7, by store (found by :p4, district :p5, group :p6), with the time spent,
-- photos and saved order amount; column 4 opens the visit's detail (CUSTOMER_ID, STAFF_ID).
-- proc: pkg_mt_api.rpt_sale_daily
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.CHANNEL_TYPE_CODE, c.ADDRESS,
       FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm') CHECKIN_TIME, FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm') CHECKOUT_TIME,
       CASE WHEN v.CHECKOUT_TIME IS NULL THEN '' ELSE DATEDIFF(MINUTE, v.CHECKIN_TIME, v.CHECKOUT_TIME) || ' phút' END TOTALTIME,
       (SELECT COUNT(*) FROM MT_IMAGE i WHERE i.CUSTOMER_ID = c.CUSTOMER_ID AND i.STATUS = 1 AND i.OBJECT_TYPE IN (65, 66)
          AND CAST(i.CREATE_DATE AS DATE) = v.VISIT_DATE) NO_DISPLAYS,
       (SELECT COALESCE(SUM(d.QUANTITY * d.PRICE), 0) FROM MT_ORDER o JOIN MT_ORDER_DETAIL d ON d.ORDER_ID = o.ORDER_ID
          WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.STATUS = 1 AND o.ORDER_DATE = v.VISIT_DATE) NO_ORDERS, v.STAFF_ID
FROM CUSTOMER_VISIT_SPAN v JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID LEFT JOIN MT_CUSTOMER m ON m.CUSTOMER_ID = c.CUSTOMER_ID
WHERE v.VISIT_DATE = PARSEDATETIME(:p7, 'dd/MM/yyyy')
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(v.STAFF_ID AS VARCHAR) = :p3)
  AND (COALESCE(:p3, '') NOT IN ('', '0') OR c.SHOP_ID = CAST(:p1 AS BIGINT))
  AND (COALESCE(:p4, '') = '' OR LOWER(c.CUSTOMER_NAME) LIKE '%' || LOWER(:p4) || '%' OR LOWER(c.SHORT_CODE) LIKE '%' || LOWER(:p4) || '%')
  AND (COALESCE(:p5, '') IN ('', 'Tất cả') OR m.DISTRICT = :p5)
  AND (COALESCE(:p6, '') IN ('', '0') OR c.CHANNEL_TYPE_CODE = :p6)
ORDER BY v.CHECKIN_TIME;

-- Visits in shop :p1 on day :p4 by the staff under supervisor :p2 (or staff :p3); columns 1-2 (store code, name) open
-- the visit's detail, which needs CUSTOMER_ID.
-- proc: pkg_mt_api.rpt_sup_daily
SELECT s.STAFF_CODE, c.SHORT_CODE, c.CUSTOMER_NAME, FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm') CHECKIN_TIME,
       FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm') CHECKOUT_TIME, s.STAFF_NAME, c.ADDRESS, c.CHANNEL_TYPE_CODE, s.STAFF_ID, c.CUSTOMER_ID
FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
WHERE v.VISIT_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy')
  AND (s.PARENT_STAFF_ID = CAST(:p2 AS BIGINT) OR s.STAFF_ID = CAST(:p2 AS BIGINT))
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(s.STAFF_ID AS VARCHAR) = :p3)
ORDER BY s.STAFF_CODE, v.CHECKIN_TIME;

-- Visits on day :p4 in the NPPs under manager :p2's area (or of staff :p3), laid out as rpt_sup_daily.
-- proc: pkg_mt_api.rpt_asm_daily
SELECT s.STAFF_CODE, c.SHORT_CODE, c.CUSTOMER_NAME, FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm') CHECKIN_TIME,
       FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm') CHECKOUT_TIME, s.STAFF_NAME, c.ADDRESS, c.CHANNEL_TYPE_CODE, s.STAFF_ID, c.CUSTOMER_ID
FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
JOIN SHOP sh ON sh.SHOP_ID = c.SHOP_ID JOIN STAFF m ON m.STAFF_ID = CAST(:p2 AS BIGINT)
WHERE v.VISIT_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy') AND sh.PARENT_SHOP_ID = m.SHOP_ID
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(s.STAFF_ID AS VARCHAR) = :p3)
ORDER BY s.STAFF_CODE, v.CHECKIN_TIME;

-- Working days of sales staff :p3 (or all of shop :p1) from :p4 to :p5: one row per visit.
-- proc: pkg_mt_api.rpt_ngaycong_nvbh
SELECT s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME, c.SHORT_CODE, c.CUSTOMER_NAME, c.CHANNEL_TYPE_CODE, c.ADDRESS,
       FORMATDATETIME(v.CHECKIN_TIME, 'dd/MM HH:mm') CHECKIN_TIME, FORMATDATETIME(v.CHECKOUT_TIME, 'dd/MM HH:mm') CHECKOUT_TIME
FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
WHERE v.VISIT_DATE BETWEEN PARSEDATETIME(:p4, 'dd/MM/yyyy') AND PARSEDATETIME(:p5, 'dd/MM/yyyy')
  AND (COALESCE(:p3, '') IN ('', '0') AND s.SHOP_ID = CAST(:p1 AS BIGINT) OR CAST(s.STAFF_ID AS VARCHAR) = :p3)
ORDER BY s.STAFF_CODE, v.CHECKIN_TIME;

-- Working days of the staff under supervisor :p2 (or staff :p3) from :p4 to :p5.
-- proc: pkg_mt_api.rpt_ngaycong_gs
SELECT s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME, c.SHORT_CODE, c.CUSTOMER_NAME, c.CHANNEL_TYPE_CODE, c.ADDRESS,
       FORMATDATETIME(v.CHECKIN_TIME, 'dd/MM HH:mm') CHECKIN_TIME, FORMATDATETIME(v.CHECKOUT_TIME, 'dd/MM HH:mm') CHECKOUT_TIME
FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
WHERE v.VISIT_DATE BETWEEN PARSEDATETIME(:p4, 'dd/MM/yyyy') AND PARSEDATETIME(:p5, 'dd/MM/yyyy')
  AND (s.PARENT_STAFF_ID = CAST(:p2 AS BIGINT) OR s.STAFF_ID = CAST(:p2 AS BIGINT))
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(s.STAFF_ID AS VARCHAR) = :p3)
ORDER BY s.STAFF_CODE, v.CHECKIN_TIME;

-- Working days in the NPPs under manager :p2's area (or of staff :p3) from :p4 to :p5.
-- proc: pkg_mt_api.rpt_ngaycong_asm
SELECT s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME, c.SHORT_CODE, c.CUSTOMER_NAME, c.CHANNEL_TYPE_CODE, c.ADDRESS,
       FORMATDATETIME(v.CHECKIN_TIME, 'dd/MM HH:mm') CHECKIN_TIME, FORMATDATETIME(v.CHECKOUT_TIME, 'dd/MM HH:mm') CHECKOUT_TIME
FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID
JOIN SHOP sh ON sh.SHOP_ID = c.SHOP_ID JOIN STAFF m ON m.STAFF_ID = CAST(:p2 AS BIGINT)
WHERE v.VISIT_DATE BETWEEN PARSEDATETIME(:p4, 'dd/MM/yyyy') AND PARSEDATETIME(:p5, 'dd/MM/yyyy') AND sh.PARENT_SHOP_ID = m.SHOP_ID
  AND (COALESCE(:p3, '') IN ('', '0') OR CAST(s.STAFF_ID AS VARCHAR) = :p3)
ORDER BY s.STAFF_CODE, v.CHECKIN_TIME;

-- ===== Promotions (CTKM). =====

-- Promotions of system :p4 ("Tất cả": any) overlapping :p5 … :p6, in state :p7 (Đang chạy, Sắp chạy, Đã kết thúc;
-- "Tất cả": any), found by :p8; NGAYGHICHU is the last day staff :p3 (or anyone, when 0) noted it.
-- proc: pkg_mt_api2.mt_ctkm2
SELECT HETHONG, SIEUTHI, TENCHUONGTRINH, NHANHANG, MASANPHAM, TENSANPHAM, PTGIAMGIA, MASANPHAMKM, TENSANPHAMKM,
       FORMATDATETIME(NGAYBDGH, 'dd/MM/yyyy') NGAYBDGH, FORMATDATETIME(NGAYBD, 'dd/MM/yyyy') NGAYBD, FORMATDATETIME(NGAYKT, 'dd/MM/yyyy') NGAYKT,
       TINHTRANG, PROID, '1' XEMGHICHU, '1' THEMGHICHU, '1' XOAGHICHU, HINHTHUC, NGAYGHICHU FROM (
  SELECT p.*, CASE WHEN CURRENT_DATE < p.NGAYBD THEN 'Sắp chạy' WHEN CURRENT_DATE > p.NGAYKT THEN 'Đã kết thúc' ELSE 'Đang chạy' END TINHTRANG,
         (SELECT FORMATDATETIME(MAX(n.NOTE_DATE), 'dd/MM/yyyy') FROM MT_PROMO_NOTE n WHERE n.PROID = p.PROID
            AND (CAST(:p3 AS BIGINT) = 0 OR n.STAFF_ID = CAST(:p3 AS BIGINT))) NGAYGHICHU
  FROM MT_PROMOTION p) x
WHERE (COALESCE(:p4, '') IN ('', 'Tất cả') OR HETHONG = :p4)
  AND NGAYKT >= PARSEDATETIME(:p5, 'dd/MM/yyyy') AND NGAYBD <= PARSEDATETIME(:p6, 'dd/MM/yyyy')
  AND (COALESCE(:p7, '') IN ('', 'Tất cả') OR TINHTRANG = :p7)
  AND (COALESCE(:p8, '') = '' OR LOWER(TENCHUONGTRINH || ' ' || TENSANPHAM || ' ' || SIEUTHI) LIKE '%' || LOWER(:p8) || '%')
ORDER BY NGAYBD;

-- Notes on promotion :p4 (by staff :p3, or all when 0), newest first.
-- proc: pkg_mt_api2.staff_promo_note_list
SELECT FORMATDATETIME(n.NOTE_DATE, 'dd/MM/yyyy') CREATE_DATE, n.NOTE, s.STAFF_NAME, s.STAFF_CODE
FROM MT_PROMO_NOTE n JOIN STAFF s ON s.STAFF_ID = n.STAFF_ID
WHERE n.PROID = CAST(:p4 AS BIGINT) AND (CAST(:p3 AS BIGINT) = 0 OR n.STAFF_ID = CAST(:p3 AS BIGINT))
ORDER BY n.NOTE_ID DESC;

-- Note :p6 of staff :p2 on promotion :p3, day :p4.
-- proc: pkg_mt_api2.staff_promo_note_upd
INSERT INTO MT_PROMO_NOTE (PROID, SHOP_ID, STAFF_ID, NOTE_DATE, NOTE_TYPE, NOTE)
SELECT CAST(:p3 AS BIGINT), CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), PARSEDATETIME(:p4, 'dd/MM/yyyy'), :p5, :p6 FROM DUAL WHERE COALESCE(:p6, '') <> '';
SELECT COUNT(*) STATUS FROM MT_PROMO_NOTE WHERE PROID = CAST(:p3 AS BIGINT) AND STAFF_ID = CAST(:p2 AS BIGINT);

-- The notes of staff :p2 on promotion :p3 of day :p4 are cleared.
-- proc: pkg_mt_api2.staff_promo_note_del
DELETE FROM MT_PROMO_NOTE WHERE PROID = CAST(:p3 AS BIGINT) AND STAFF_ID = CAST(:p2 AS BIGINT) AND NOTE_DATE = PARSEDATETIME(:p4, 'dd/MM/yyyy') AND NOTE_TYPE = :p5;
SELECT 1 STATUS;

-- The displays store :p1 registered for (checker's tables), as the check-in screens read them.
-- proc: pkg_sync_ios.customer_by_user
SELECT d.CUSTOMER_ID, d.DISPLAY_ID, d.DISPLAY_LEVEL_ID, p.DISPLAY_NAME, l.LEVEL_CODE AS DISPLAY_LEVEL_CODE,
       l.AMOUNT AS DISPLAY_LEVEL_AMOUNT, d.STATUS, c.SHOP_ID
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID
WHERE d.CUSTOMER_ID = CAST(:p1 AS BIGINT) ORDER BY d.DISPLAY_ID;
