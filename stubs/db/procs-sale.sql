-- Server replacement, sale: procedures of the sales person's screens. Each "-- proc:" block runs
-- when the app sends that MESSAGE; :p1, :p2… are its PARAMS. The order screen sends its lines as
-- JSON arrays (:ban sold, :km free, :chietkhau discounts, :cktmcombo chosen combos, :note), which
-- are read into session tables first.

-- ---------------------------------------------------------------------------------------------
-- Orders
-- ---------------------------------------------------------------------------------------------

-- Calculates an order the app has not saved yet: the sold lines with price, amount and the
-- distributor's stock (set 1), the free products of the product programmes whose bought quantity
-- is reached (set 2) and the money discounts of the order programmes whose amount is reached
-- (set 3). A combo programme counts only when chosen (:cktmcombo).
-- proc: pkg_sync_ios.order_cal_msg
-- answers: every select
CREATE LOCAL TEMPORARY TABLE T_BAN AS
WITH RECURSIVE N(I) AS (SELECT 1 UNION ALL SELECT I + 1 FROM N WHERE I < 200),
R AS (SELECT I, REGEXP_SUBSTR(:ban, '\{[^{}]*\}', 1, I) AS ROWTEXT FROM N)
SELECT I AS LINE_NO,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"PRODUCT_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS PRODUCT_ID,
       CAST(COALESCE(NULLIF(REGEXP_SUBSTR(ROWTEXT, '"QUANTITY":"([^"]*)"', 1, 1, '', 1), ''), '0') AS INT) AS QUANTITY,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"STAFF_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS STAFF_ID,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"CUSTOMER_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS CUSTOMER_ID,
       REPLACE(COALESCE(REGEXP_SUBSTR(ROWTEXT, '"PRODUCT_NOTE":"((?:[^"\\]|\\.)*)"', 1, 1, '', 1), ''), '\"', '"') AS PRODUCT_NOTE,
       COALESCE(REGEXP_SUBSTR(ROWTEXT, '"LOT_DATE":"([^"]*)"', 1, 1, '', 1), '') AS LOT_DATE,
       REPLACE(COALESCE(REGEXP_SUBSTR(ROWTEXT, '"NOTE_PRICE":"((?:[^"\\]|\\.)*)"', 1, 1, '', 1), ''), '\"', '"') AS NOTE_PRICE
FROM R WHERE ROWTEXT IS NOT NULL;
CREATE LOCAL TEMPORARY TABLE T_COMBO AS
WITH RECURSIVE N(I) AS (SELECT 1 UNION ALL SELECT I + 1 FROM N WHERE I < 50)
SELECT CAST(REGEXP_SUBSTR(:cktmcombo, '"PROMOTION_ID":"([^"]*)"', 1, I, '', 1) AS BIGINT) AS PROMOTION_ID
FROM N WHERE REGEXP_SUBSTR(:cktmcombo, '"PROMOTION_ID":"([^"]*)"', 1, I, '', 1) IS NOT NULL;
SELECT b.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, b.PRODUCT_NOTE, b.NOTE_PRICE, b.LOT_DATE,
       COALESCE(REGEXP_SUBSTR(:note, '"ORDER_TYPE":"([^"]*)"', 1, 1, '', 1), '1') AS ORDER_TYPE,
       p.CONVFACT, COALESCE(st.AVAILABLE_QUANTITY, 0) AS STOCK_QUANTITY, b.QUANTITY,
       CAST(p.PRICE AS BIGINT) AS PRICE, CAST(b.QUANTITY * p.PRICE AS BIGINT) AS AMOUNT, 0 AS DISCOUNT
FROM T_BAN b JOIN PRODUCT p ON p.PRODUCT_ID = b.PRODUCT_ID
JOIN STAFF s ON s.STAFF_ID = b.STAFF_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = s.SHOP_ID AND st.PRODUCT_ID = b.PRODUCT_ID
ORDER BY b.LINE_NO;
SELECT pp.FREE_PRODUCT_ID AS PRODUCT_ID, fp.PRODUCT_CODE, fp.PRODUCT_NAME, fp.CONVFACT,
       COALESCE(st.AVAILABLE_QUANTITY, 0) AS STOCK_QUANTITY,
       CAST(FLOOR(bq.Q / pp.BUY_QUANTITY) * pp.FREE_QUANTITY AS INT) AS QUANTITY,
       pp.PROMOTION_PROGRAM_CODE AS PROMOTION_CODE, pp.PROMOTION_PROGRAM_ID AS PROMOTION_ID
FROM (SELECT PRODUCT_ID, SUM(QUANTITY) AS Q, MIN(STAFF_ID) AS STAFF_ID FROM T_BAN GROUP BY PRODUCT_ID) bq
JOIN STAFF s ON s.STAFF_ID = bq.STAFF_ID
JOIN PROMOTION_PROGRAM pp ON pp.BUY_PRODUCT_ID = bq.PRODUCT_ID AND pp.SHOP_ID = s.SHOP_ID AND pp.TYPE = 'ZV01'
  AND CURRENT_DATE BETWEEN pp.FROM_DATE AND pp.TO_DATE AND bq.Q >= pp.BUY_QUANTITY
  AND (pp.PROMOTION_GROUP_ID IS NULL OR pp.PROMOTION_PROGRAM_ID IN (SELECT PROMOTION_ID FROM T_COMBO))
JOIN PRODUCT fp ON fp.PRODUCT_ID = pp.FREE_PRODUCT_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = s.SHOP_ID AND st.PRODUCT_ID = pp.FREE_PRODUCT_ID
ORDER BY pp.PROMOTION_PROGRAM_ID;
SELECT CAST(ROUND(a.AMOUNT * pp.DISCOUNT_PERCENT / 100) AS BIGINT) AS DISCOUNT,
       pp.PROMOTION_PROGRAM_CODE || ' - ' || pp.PROMOTION_PROGRAM_NAME AS GHICHU, '' AS NGAYGIAO
FROM (SELECT SUM(b.QUANTITY * p.PRICE) AS AMOUNT, MIN(b.STAFF_ID) AS STAFF_ID
      FROM T_BAN b JOIN PRODUCT p ON p.PRODUCT_ID = b.PRODUCT_ID) a
JOIN STAFF s ON s.STAFF_ID = a.STAFF_ID
JOIN PROMOTION_PROGRAM pp ON pp.SHOP_ID = s.SHOP_ID AND pp.TYPE = 'ZV21'
  AND CURRENT_DATE BETWEEN pp.FROM_DATE AND pp.TO_DATE AND a.AMOUNT >= COALESCE(pp.MIN_AMOUNT, 0)
  AND (pp.PROMOTION_GROUP_ID IS NULL OR pp.PROMOTION_PROGRAM_ID IN (SELECT PROMOTION_ID FROM T_COMBO))
ORDER BY pp.PROMOTION_PROGRAM_ID;

-- Saves an order (a new one, or order ORDER_ID while it waits for approval): the sold lines at the
-- product price, the free lines as the app lists them (:km), and the money discounts of the order
-- programmes the amount reaches (recalculated here, as the app sends them without amounts). The
-- distributor's available stock goes down by what the order takes (back up for the old lines of
-- an edited order). Answers the saved order.
-- proc: pkg_sync_ios.order_create
CREATE LOCAL TEMPORARY TABLE T_BAN AS
WITH RECURSIVE N(I) AS (SELECT 1 UNION ALL SELECT I + 1 FROM N WHERE I < 200),
R AS (SELECT I, REGEXP_SUBSTR(:ban, '\{[^{}]*\}', 1, I) AS ROWTEXT FROM N)
SELECT I AS LINE_NO,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"PRODUCT_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS PRODUCT_ID,
       CAST(COALESCE(NULLIF(REGEXP_SUBSTR(ROWTEXT, '"QUANTITY":"([^"]*)"', 1, 1, '', 1), ''), '0') AS INT) AS QUANTITY,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"STAFF_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS STAFF_ID,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"CUSTOMER_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS CUSTOMER_ID,
       REPLACE(COALESCE(REGEXP_SUBSTR(ROWTEXT, '"PRODUCT_NOTE":"((?:[^"\\]|\\.)*)"', 1, 1, '', 1), ''), '\"', '"') AS PRODUCT_NOTE,
       COALESCE(REGEXP_SUBSTR(ROWTEXT, '"LOT_DATE":"([^"]*)"', 1, 1, '', 1), '') AS LOT_DATE,
       REPLACE(COALESCE(REGEXP_SUBSTR(ROWTEXT, '"NOTE_PRICE":"((?:[^"\\]|\\.)*)"', 1, 1, '', 1), ''), '\"', '"') AS NOTE_PRICE
FROM R WHERE ROWTEXT IS NOT NULL;
CREATE LOCAL TEMPORARY TABLE T_KM AS
WITH RECURSIVE N(I) AS (SELECT 1 UNION ALL SELECT I + 1 FROM N WHERE I < 100),
R AS (SELECT I, REGEXP_SUBSTR(:km, '\{[^{}]*\}', 1, I) AS ROWTEXT FROM N)
SELECT I AS LINE_NO,
       CAST(REGEXP_SUBSTR(ROWTEXT, '"PRODUCT_ID":"([^"]*)"', 1, 1, '', 1) AS BIGINT) AS PRODUCT_ID,
       CAST(NULLIF(REGEXP_SUBSTR(ROWTEXT, '"PROMOTION_ID":"([^"]*)"', 1, 1, '', 1), '') AS BIGINT) AS PROMOTION_ID,
       CAST(COALESCE(NULLIF(REGEXP_SUBSTR(ROWTEXT, '"QUANTITY":"([^"]*)"', 1, 1, '', 1), ''), '0') AS INT) AS QUANTITY
FROM R WHERE ROWTEXT IS NOT NULL;
CREATE LOCAL TEMPORARY TABLE T_COMBO AS
WITH RECURSIVE N(I) AS (SELECT 1 UNION ALL SELECT I + 1 FROM N WHERE I < 50)
SELECT CAST(REGEXP_SUBSTR(:cktmcombo, '"PROMOTION_ID":"([^"]*)"', 1, I, '', 1) AS BIGINT) AS PROMOTION_ID
FROM N WHERE REGEXP_SUBSTR(:cktmcombo, '"PROMOTION_ID":"([^"]*)"', 1, I, '', 1) IS NOT NULL;
SET @ORDER_ID = COALESCE(CAST(NULLIF(REGEXP_SUBSTR(:ban, '"ORDER_ID":"([^"]*)"', 1, 1, '', 1), '') AS BIGINT),
                         (SELECT COALESCE(MAX(SALE_ORDER_ID), 3000) + 1 FROM SALE_ORDER));
UPDATE SHOP_STOCK st SET AVAILABLE_QUANTITY = AVAILABLE_QUANTITY +
       (SELECT SUM(d.QUANTITY) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = @ORDER_ID AND d.PRODUCT_ID = st.PRODUCT_ID)
WHERE st.SHOP_ID = (SELECT SHOP_ID FROM SALE_ORDER WHERE SALE_ORDER_ID = @ORDER_ID)
  AND st.PRODUCT_ID IN (SELECT PRODUCT_ID FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = @ORDER_ID);
DELETE FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = @ORDER_ID;
MERGE INTO SALE_ORDER (SALE_ORDER_ID, ORDER_NUMBER, SHOP_ID, STAFF_ID, CUSTOMER_ID, ORDER_DATE, AMOUNT, APPROVED,
       DISCOUNT, TOTAL, ORDER_TYPE, DELIVERY_DATE, DESCRIPTION, ORDER_SOURCE) KEY (SALE_ORDER_ID)
SELECT @ORDER_ID, COALESCE((SELECT o.ORDER_NUMBER FROM SALE_ORDER o WHERE o.SALE_ORDER_ID = @ORDER_ID), 'DH' || @ORDER_ID),
       s.SHOP_ID, b.STAFF_ID, b.CUSTOMER_ID,
       COALESCE((SELECT o.ORDER_DATE FROM SALE_ORDER o WHERE o.SALE_ORDER_ID = @ORDER_ID), LOCALTIMESTAMP), 0, 0, 0, 0,
       CAST(COALESCE(NULLIF(REGEXP_SUBSTR(:note, '"ORDER_TYPE":"([^"]*)"', 1, 1, '', 1), ''), '1') AS INT),
       TRIM(REGEXP_SUBSTR(:note, '"NGAYGIAO":"([^"]*)"', 1, 1, '', 1)),
       REPLACE(REGEXP_SUBSTR(:note, '"GHICHU":"((?:[^"\\]|\\.)*)"', 1, 1, '', 1), '\"', '"'), 2
FROM (SELECT MIN(STAFF_ID) AS STAFF_ID, MIN(CUSTOMER_ID) AS CUSTOMER_ID FROM T_BAN) b JOIN STAFF s ON s.STAFF_ID = b.STAFF_ID;
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, PRICE, AMOUNT, DISCOUNT,
       IS_FREE_ITEM, PROMOTION_ID, PRODUCT_NOTE, LOT_DATE, NOTE_PRICE)
SELECT @ORDER_ID * 1000 + b.LINE_NO, @ORDER_ID, b.PRODUCT_ID, b.QUANTITY, p.PRICE, b.QUANTITY * p.PRICE, 0, 0, NULL,
       b.PRODUCT_NOTE, b.LOT_DATE, b.NOTE_PRICE
FROM T_BAN b JOIN PRODUCT p ON p.PRODUCT_ID = b.PRODUCT_ID WHERE b.QUANTITY > 0;
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, PRICE, AMOUNT, DISCOUNT,
       IS_FREE_ITEM, PROMOTION_ID)
SELECT @ORDER_ID * 1000 + 300 + k.LINE_NO, @ORDER_ID, k.PRODUCT_ID, k.QUANTITY, 0, 0, 0, 1, k.PROMOTION_ID
FROM T_KM k WHERE k.QUANTITY > 0 AND k.PRODUCT_ID > 0;
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, PRICE, AMOUNT, DISCOUNT,
       IS_FREE_ITEM, PROMOTION_ID)
SELECT @ORDER_ID * 1000 + 600 + ROWNUM(), @ORDER_ID, 0, 0, 0, 0, ROUND(a.AMOUNT * pp.DISCOUNT_PERCENT / 100), 1,
       pp.PROMOTION_PROGRAM_ID
FROM (SELECT SUM(AMOUNT) AS AMOUNT FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = @ORDER_ID AND IS_FREE_ITEM = 0) a
JOIN SALE_ORDER o ON o.SALE_ORDER_ID = @ORDER_ID
JOIN PROMOTION_PROGRAM pp ON pp.SHOP_ID = o.SHOP_ID AND pp.TYPE = 'ZV21'
  AND CURRENT_DATE BETWEEN pp.FROM_DATE AND pp.TO_DATE AND a.AMOUNT >= COALESCE(pp.MIN_AMOUNT, 0)
  AND (pp.PROMOTION_GROUP_ID IS NULL OR pp.PROMOTION_PROGRAM_ID IN (SELECT PROMOTION_ID FROM T_COMBO));
UPDATE SALE_ORDER o SET
       AMOUNT = (SELECT COALESCE(SUM(AMOUNT), 0) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = o.SALE_ORDER_ID),
       DISCOUNT = (SELECT COALESCE(SUM(DISCOUNT), 0) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = o.SALE_ORDER_ID),
       TOTAL = (SELECT COALESCE(SUM(AMOUNT), 0) - COALESCE(SUM(DISCOUNT), 0) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = o.SALE_ORDER_ID)
WHERE o.SALE_ORDER_ID = @ORDER_ID;
UPDATE SHOP_STOCK st SET AVAILABLE_QUANTITY = AVAILABLE_QUANTITY -
       (SELECT SUM(d.QUANTITY) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = @ORDER_ID AND d.PRODUCT_ID = st.PRODUCT_ID)
WHERE st.SHOP_ID = (SELECT SHOP_ID FROM SALE_ORDER WHERE SALE_ORDER_ID = @ORDER_ID)
  AND st.PRODUCT_ID IN (SELECT PRODUCT_ID FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = @ORDER_ID);
SELECT o.SALE_ORDER_ID, o.ORDER_NUMBER, CAST(o.AMOUNT AS BIGINT) AS AMOUNT, CAST(o.DISCOUNT AS BIGINT) AS DISCOUNT,
       CAST(o.TOTAL AS BIGINT) AS TOTAL
FROM SALE_ORDER o WHERE o.SALE_ORDER_ID = @ORDER_ID;

-- One saved order, in the three sets order_cal_msg answers: sold lines, free products, and the
-- money discounts (with the order's note and delivery date). p4 is the order.
-- proc: pkg_sync_ios.order_view_detail
-- answers: every select
SELECT d.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, COALESCE(d.PRODUCT_NOTE, '') AS PRODUCT_NOTE,
       COALESCE(d.NOTE_PRICE, '') AS NOTE_PRICE, COALESCE(d.LOT_DATE, '') AS LOT_DATE, o.ORDER_TYPE, p.CONVFACT,
       COALESCE(st.AVAILABLE_QUANTITY, 0) AS STOCK_QUANTITY, d.QUANTITY, CAST(d.PRICE AS BIGINT) AS PRICE,
       CAST(d.AMOUNT AS BIGINT) AS AMOUNT, CAST(d.DISCOUNT AS BIGINT) AS DISCOUNT
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = o.SHOP_ID AND st.PRODUCT_ID = d.PRODUCT_ID
WHERE o.SALE_ORDER_ID = CAST(:p4 AS BIGINT)
ORDER BY d.SALE_ORDER_DETAIL_ID;
SELECT d.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, p.CONVFACT, COALESCE(st.AVAILABLE_QUANTITY, 0) AS STOCK_QUANTITY,
       d.QUANTITY, pp.PROMOTION_PROGRAM_CODE AS PROMOTION_CODE, d.PROMOTION_ID
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND d.IS_FREE_ITEM = 1 AND d.PRODUCT_ID > 0
JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
LEFT JOIN PROMOTION_PROGRAM pp ON pp.PROMOTION_PROGRAM_ID = d.PROMOTION_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = o.SHOP_ID AND st.PRODUCT_ID = d.PRODUCT_ID
WHERE o.SALE_ORDER_ID = CAST(:p4 AS BIGINT)
ORDER BY d.SALE_ORDER_DETAIL_ID;
SELECT CAST(d.DISCOUNT AS BIGINT) AS DISCOUNT, COALESCE(o.DESCRIPTION, '') AS GHICHU, COALESCE(o.DELIVERY_DATE, '') AS NGAYGIAO
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND d.IS_FREE_ITEM = 1 AND d.PRODUCT_ID = 0
WHERE o.SALE_ORDER_ID = CAST(:p4 AS BIGINT)
ORDER BY d.SALE_ORDER_DETAIL_ID;

-- The combo programmes of the distributor the sales person picks from (p1 shop; p4 product, 0 all).
-- proc: pkg_sync_kochie.promo_combo_list
SELECT pp.PROMOTION_PROGRAM_ID, pp.PROMOTION_GROUP_ID, pp.PROMOTION_GROUP_NAME, pp.PROMOTION_PROGRAM_CODE,
       pp.PROMOTION_PROGRAM_NAME
FROM PROMOTION_PROGRAM pp
WHERE pp.SHOP_ID = CAST(:p1 AS BIGINT) AND pp.PROMOTION_GROUP_ID IS NOT NULL
  AND CURRENT_DATE BETWEEN pp.FROM_DATE AND pp.TO_DATE
  AND (COALESCE(:p4, '0') IN ('', '0') OR pp.BUY_PRODUCT_ID = CAST(:p4 AS BIGINT) OR pp.BUY_PRODUCT_ID IS NULL)
ORDER BY pp.PROMOTION_GROUP_ID, pp.PROMOTION_PROGRAM_ID;

-- The sales person's orders from p3 to p4 (dd/MM/yyyy), of customer p5 (empty: all) whose code or
-- name holds p6. CAN_EDIT 1 while the order waits for approval.
-- proc: pkg_sync_order.order_list
SELECT o.SALE_ORDER_ID, o.ORDER_NUMBER, FORMATDATETIME(o.ORDER_DATE, 'dd/MM/yyyy') AS ORDER_DATE,
       FORMATDATETIME(o.ORDER_DATE, 'yyyy-MM-dd') AS CREATE_DATE, s.STAFF_CODE, o.APPROVED,
       CASE WHEN o.APPROVED = 0 THEN 1 ELSE 0 END AS CAN_EDIT, COALESCE(o.DESCRIPTION, '') AS DESCRIPTION,
       FORMATDATETIME(DATEADD('DAY', 1, o.ORDER_DATE), 'yyyy-MM-dd') AS MAX_APPROVED,
       FORMATDATETIME(DATEADD('DAY', 7, o.ORDER_DATE), 'yyyy-MM-dd') AS MAX_RETURN,
       CAST(o.AMOUNT AS BIGINT) AS AMOUNT, CAST(COALESCE(o.TOTAL, o.AMOUNT) AS BIGINT) AS TOTAL, '' AS PRIORITY_CODE,
       c.CUSTOMER_ID, c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS
FROM SALE_ORDER o JOIN CUSTOMER c ON c.CUSTOMER_ID = o.CUSTOMER_ID JOIN STAFF s ON s.STAFF_ID = o.STAFF_ID
WHERE o.STAFF_ID = CAST(:p2 AS BIGINT)
  AND CAST(o.ORDER_DATE AS DATE) BETWEEN PARSEDATETIME(:p3, 'dd/MM/yyyy') AND PARSEDATETIME(:p4, 'dd/MM/yyyy')
  AND (COALESCE(:p5, '') = '' OR o.CUSTOMER_ID = CAST(:p5 AS BIGINT))
  AND (COALESCE(:p6, '') = '' OR LOWER(c.SHORT_CODE || ' ' || c.CUSTOMER_NAME) LIKE '%' || LOWER(:p6) || '%')
ORDER BY o.ORDER_DATE DESC;

-- Cancels order p2 of sales person p1 while it waits for approval (its stock comes back).
-- proc: pkg_sync_order.order_cancel
SET @OK = (SELECT COUNT(*) FROM SALE_ORDER WHERE SALE_ORDER_ID = CAST(:p2 AS BIGINT) AND STAFF_ID = CAST(:p1 AS BIGINT) AND APPROVED = 0);
UPDATE SHOP_STOCK st SET AVAILABLE_QUANTITY = AVAILABLE_QUANTITY +
       (SELECT SUM(d.QUANTITY) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = CAST(:p2 AS BIGINT) AND d.PRODUCT_ID = st.PRODUCT_ID)
WHERE @OK = 1 AND st.SHOP_ID = (SELECT SHOP_ID FROM SALE_ORDER WHERE SALE_ORDER_ID = CAST(:p2 AS BIGINT))
  AND st.PRODUCT_ID IN (SELECT PRODUCT_ID FROM SALE_ORDER_DETAIL WHERE SALE_ORDER_ID = CAST(:p2 AS BIGINT));
UPDATE SALE_ORDER SET APPROVED = 3 WHERE @OK = 1 AND SALE_ORDER_ID = CAST(:p2 AS BIGINT);
SELECT CASE WHEN @OK = 1 THEN 'Đã hủy đơn hàng' ELSE 'Đơn hàng đã duyệt hoặc đã hủy, không hủy được' END AS MSG;

-- The customer's last orders (p3 customer): newest first.
-- proc: pkg_sync_order.customer_last_order
SELECT o.SALE_ORDER_ID, o.ORDER_NUMBER, FORMATDATETIME(o.ORDER_DATE, 'dd/MM/yyyy') AS ORDER_DATE, o.STAFF_ID,
       o.APPROVED, COALESCE(o.DESCRIPTION, '') AS DESCRIPTION, CAST(o.AMOUNT AS BIGINT) AS AMOUNT,
       CAST(COALESCE(o.TOTAL, o.AMOUNT) AS BIGINT) AS TOTAL
FROM SALE_ORDER o WHERE o.CUSTOMER_ID = CAST(:p3 AS BIGINT) AND o.APPROVED <> 3
ORDER BY o.ORDER_DATE DESC LIMIT 10;

-- The products the customer (p3) bought in their last orders, each once.
-- proc: pkg_sync_order.customer_last_product
SELECT MAX(o.SALE_ORDER_ID) AS SALE_ORDER_ID, MAX(o.STAFF_ID) AS STAFF_ID, p.PRODUCT_CODE, p.PRODUCT_NAME
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
WHERE o.CUSTOMER_ID = CAST(:p3 AS BIGINT) AND o.APPROVED <> 3
GROUP BY p.PRODUCT_CODE, p.PRODUCT_NAME ORDER BY p.PRODUCT_CODE;

-- ---------------------------------------------------------------------------------------------
-- Customers, visits
-- ---------------------------------------------------------------------------------------------

-- One customer (p1) for the info and history screens, with today's target, this month's sales
-- (orders not cancelled) and today's visit of the customer.
-- proc: pkg_sync_ios2.customer_summary
SELECT c.CUSTOMER_ID, c.CUSTOMER_CODE, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, '' AS HOUSENUMBER, c.ADDRESS AS STREET,
       COALESCE(c.PHONE, '') AS PHONE, COALESCE(c.PHONE, '') AS MOBIPHONE, c.CUSTOMER_NAME AS CONTACT_NAME,
       (SELECT FORMATDATETIME(MAX(v.CHECKIN_TIME), 'dd/MM/yyyy') FROM CUSTOMER_VISIT_SPAN v WHERE v.CUSTOMER_ID = c.CUSTOMER_ID) AS LAST_VISIT_DATE,
       c.SHOP_ID, CASE c.CHANNEL_TYPE_CODE WHEN 'MT' THEN 2 ELSE 1 END AS CUSTOMER_TYPE_ID,
       CASE c.CHANNEL_TYPE_CODE WHEN 'MT' THEN 'Siêu thị mini' ELSE 'Tạp hóa' END AS CHANNEL_TYPE_NAME, c.LAT, c.LNG,
       CAST(COALESCE((SELECT SUM(t.AMOUNT) FROM CUSTOMER_TARGET t WHERE t.CUSTOMER_ID = c.CUSTOMER_ID AND t.TARGET_DATE = CURRENT_DATE), 0) AS BIGINT) AS AMOUNT_TARGET_DAY,
       CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.APPROVED <> 3
                        AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)), 0) AS BIGINT) AS AMOUNT_MONTH,
       FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm') AS START_TIME_STR, FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm') AS END_TIME_STR,
       DATEDIFF('MINUTE', v.CHECKIN_TIME, COALESCE(v.CHECKOUT_TIME, LOCALTIMESTAMP)) AS VISIT_MINUTE,
       COALESCE(FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm'), '') || ' - ' || COALESCE(FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm'), '') AS VISIT_TIME_STR,
       5 AS MIN_MINUTE, COALESCE(cf.DISTANCE_ORDER, 300) AS DISTANCE_ORDER
FROM CUSTOMER c
LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
LEFT JOIN CUSTOMER_VISIT_SPAN v ON v.VISIT_ID = (SELECT MAX(x.VISIT_ID) FROM CUSTOMER_VISIT_SPAN x WHERE x.CUSTOMER_ID = c.CUSTOMER_ID AND x.VISIT_DATE = CURRENT_DATE)
WHERE c.CUSTOMER_ID = CAST(:p1 AS BIGINT);

-- The visit screen's summary of customer p3 for sales person p2: today's target, this month's
-- sales, today's visit of this sales person and the distance an order may be taken within.
-- proc: pkg_sync_ios2.customer_summary2
SELECT c.SHORT_CODE, c.CUSTOMER_NAME,
       CAST(COALESCE((SELECT SUM(t.AMOUNT) FROM CUSTOMER_TARGET t WHERE t.CUSTOMER_ID = c.CUSTOMER_ID AND t.STAFF_ID = CAST(:p2 AS BIGINT)
                        AND t.TARGET_DATE = CURRENT_DATE), 0) AS BIGINT) AS AMOUNT_TARGET_DAY,
       CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.APPROVED <> 3
                        AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)), 0) AS BIGINT) AS AMOUNT_MONTH,
       FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm') AS START_TIME_STR, FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm') AS END_TIME_STR,
       DATEDIFF('MINUTE', v.CHECKIN_TIME, COALESCE(v.CHECKOUT_TIME, LOCALTIMESTAMP)) AS VISIT_MINUTE,
       COALESCE(FORMATDATETIME(v.CHECKIN_TIME, 'HH:mm'), '') || ' - ' || COALESCE(FORMATDATETIME(v.CHECKOUT_TIME, 'HH:mm'), '') AS VISIT_TIME_STR,
       5 AS MIN_MINUTE, COALESCE(cf.DISTANCE_ORDER, 300) AS DISTANCE_ORDER
FROM CUSTOMER c
LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
LEFT JOIN CUSTOMER_VISIT_SPAN v ON v.VISIT_ID = (SELECT MAX(x.VISIT_ID) FROM CUSTOMER_VISIT_SPAN x WHERE x.CUSTOMER_ID = c.CUSTOMER_ID
                                       AND x.STAFF_ID = CAST(:p2 AS BIGINT) AND x.VISIT_DATE = CURRENT_DATE)
WHERE c.CUSTOMER_ID = CAST(:p3 AS BIGINT);

-- Sales of customer p1 by product line this month and in the two months before.
-- proc: pkg_sync_ios2.customer_summary_amount
SELECT b.BRAND_NAME AS "Ngành hàng",
       CAST(SUM(CASE WHEN o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE) THEN d.AMOUNT ELSE 0 END) AS BIGINT) AS "Tháng này",
       CAST(SUM(CASE WHEN o.ORDER_DATE >= DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE))
                      AND o.ORDER_DATE < DATE_TRUNC('MONTH', CURRENT_DATE) THEN d.AMOUNT ELSE 0 END) AS BIGINT) AS "Tháng trước",
       CAST(SUM(CASE WHEN o.ORDER_DATE >= DATEADD('MONTH', -2, DATE_TRUNC('MONTH', CURRENT_DATE))
                      AND o.ORDER_DATE < DATEADD('MONTH', -1, DATE_TRUNC('MONTH', CURRENT_DATE)) THEN d.AMOUNT ELSE 0 END) AS BIGINT) AS "Hai tháng trước"
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID JOIN SALE_BRAND b ON b.BRAND_ID = p.BRAND_ID
WHERE o.CUSTOMER_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
GROUP BY b.BRAND_NAME ORDER BY b.BRAND_NAME;

-- The last five orders of customer p1.
-- proc: pkg_sync_ios2.customer_summary_last_orders
SELECT o.ORDER_NUMBER AS "Số đơn hàng", FORMATDATETIME(o.ORDER_DATE, 'dd/MM/yyyy') AS "Ngày",
       CAST(COALESCE(o.TOTAL, o.AMOUNT) AS BIGINT) AS "Thành tiền",
       CASE o.APPROVED WHEN 0 THEN 'Chờ duyệt' WHEN 1 THEN 'Đã duyệt' WHEN 2 THEN 'Từ chối' ELSE 'Đã hủy' END AS "Trạng thái"
FROM SALE_ORDER o WHERE o.CUSTOMER_ID = CAST(:p1 AS BIGINT)
ORDER BY o.ORDER_DATE DESC LIMIT 5;

-- The products of distributor p1 that customer p2 has not bought this month.
-- proc: pkg_sync_ios4.pro_out_month
SELECT p.PRODUCT_CODE AS "Mã SP", p.PRODUCT_NAME AS "Tên sản phẩm"
FROM PRODUCT p
WHERE p.STATUS = 1 AND NOT EXISTS (SELECT 1 FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID
                                    WHERE o.CUSTOMER_ID = CAST(:p2 AS BIGINT) AND d.PRODUCT_ID = p.PRODUCT_ID AND o.APPROVED <> 3
                                      AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE))
ORDER BY p.PRODUCT_CODE;

-- Promoters (PG) working at the distributor's customers: none are kept here.
-- proc: pkg_sync_ios4.pg_customer_summary
SELECT CAST(NULL AS VARCHAR) AS "PG", CAST(NULL AS VARCHAR) AS "Khách hàng" FROM DUAL WHERE 1 = 0;

-- Promotions outside the month for the distributor's customers: none are kept here.
-- proc: pkg_sync_ios4.asm_customer_summary
SELECT CAST(NULL AS VARCHAR) AS "Chương trình", CAST(NULL AS VARCHAR) AS "Khách hàng" FROM DUAL WHERE 1 = 0;

-- The customers sales person p1 visited on day p2 (dd/MM/yyyy), in the order of the visits
-- (STTGHETHAM), with the customer list's columns: OBJECT_TYPE 4 with an order that day, 8 while in
-- the store, 0 after the visit.
-- proc: pkg_sync_ios2.customer_visited_by_user
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.PHONE, c.CHANNEL_TYPE_CODE,
       COALESCE(cv.LAT, c.LAT) AS LAT, COALESCE(cv.LNG, c.LNG) AS LNG, sh.LAT AS SHOP_LAT, sh.LNG AS SHOP_LNG,
       COALESCE(cf.DISTANCE_ORDER, 300) AS DISTANCE_ORDER, s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME,
       CAST(ROW_NUMBER() OVER (ORDER BY v.CHECKIN_TIME) AS VARCHAR) AS STTGHETHAM,
       CAST(COALESCE(cv.IS_OR, 0) AS VARCHAR) AS IS_OR,
       CASE WHEN EXISTS (SELECT 1 FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.STAFF_ID = s.STAFF_ID AND o.APPROVED <> 3
                           AND CAST(o.ORDER_DATE AS DATE) = v.VISIT_DATE) THEN 4
            WHEN v.CHECKOUT_TIME IS NULL THEN 8 ELSE 0 END AS OBJECT_TYPE,
       1 AS NUM_VISIT
FROM CUSTOMER_VISIT_SPAN v JOIN CUSTOMER_VISIT cv ON cv.VISIT_ID = v.VISIT_ID
JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID
JOIN SHOP sh ON sh.SHOP_ID = c.SHOP_ID LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
WHERE v.STAFF_ID = CAST(:p1 AS BIGINT) AND v.VISIT_DATE = PARSEDATETIME(:p2, 'dd/MM/yyyy')
  AND v.VISIT_ID = (SELECT MAX(x.VISIT_ID) FROM CUSTOMER_VISIT_SPAN x WHERE x.STAFF_ID = v.STAFF_ID AND x.CUSTOMER_ID = v.CUSTOMER_ID
                      AND x.VISIT_DATE = v.VISIT_DATE)
ORDER BY v.CHECKIN_TIME;

-- Whether sales person p2 may start a visit at customer p3 from p9 metres away (p8 1: outside the
-- route): the customer needs a position and, on the route, the distance must be within the shop's.
-- proc: pkg_sync_visit.customer_valid_visit
SELECT CASE WHEN COALESCE(c.LAT, 0) <= 0 OR COALESCE(c.LNG, 0) <= 0 THEN 0
            WHEN COALESCE(:p8, '0') <> '1' AND CAST(COALESCE(NULLIF(:p9, ''), '0') AS DOUBLE) > COALESCE(cf.DISTANCE_ORDER, 300) THEN 0
            ELSE 1 END AS STATUS,
       CASE WHEN COALESCE(c.LAT, 0) <= 0 OR COALESCE(c.LNG, 0) <= 0 THEN 'Khách hàng chưa có vị trí, vui lòng cập nhật vị trí khách hàng'
            WHEN COALESCE(:p8, '0') <> '1' AND CAST(COALESCE(NULLIF(:p9, ''), '0') AS DOUBLE) > COALESCE(cf.DISTANCE_ORDER, 300)
              THEN 'Bạn đang cách khách hàng ' || CAST(ROUND(CAST(:p9 AS DOUBLE)) AS BIGINT) || ' m, vượt quá khoảng cách cho phép '
                   || COALESCE(cf.DISTANCE_ORDER, 300) || ' m'
            ELSE '' END AS ERRMSG
FROM CUSTOMER c LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
WHERE c.CUSTOMER_ID = CAST(:p3 AS BIGINT);

-- Whether sales person p2 may take an order at customer p3 from p9 metres away: he must have
-- checked in there today, and on the route be within the shop's distance.
-- proc: pkg_sync_visit.customer_valid_order
SELECT CASE WHEN NOT EXISTS (SELECT 1 FROM CUSTOMER_VISIT_SPAN v WHERE v.STAFF_ID = CAST(:p2 AS BIGINT) AND v.CUSTOMER_ID = c.CUSTOMER_ID
                               AND v.VISIT_DATE = CURRENT_DATE) THEN 0
            WHEN COALESCE(:p8, '0') <> '1' AND CAST(COALESCE(NULLIF(:p9, ''), '0') AS DOUBLE) > COALESCE(cf.DISTANCE_ORDER, 300) THEN 0
            ELSE 1 END AS STATUS,
       CASE WHEN NOT EXISTS (SELECT 1 FROM CUSTOMER_VISIT_SPAN v WHERE v.STAFF_ID = CAST(:p2 AS BIGINT) AND v.CUSTOMER_ID = c.CUSTOMER_ID
                               AND v.VISIT_DATE = CURRENT_DATE) THEN 'Bạn chưa checkin khách hàng'
            WHEN COALESCE(:p8, '0') <> '1' AND CAST(COALESCE(NULLIF(:p9, ''), '0') AS DOUBLE) > COALESCE(cf.DISTANCE_ORDER, 300)
              THEN 'Bạn đang cách khách hàng ' || CAST(ROUND(CAST(:p9 AS DOUBLE)) AS BIGINT) || ' m, vượt quá khoảng cách cho phép '
                   || COALESCE(cf.DISTANCE_ORDER, 300) || ' m'
            ELSE '' END AS ERRMSG
FROM CUSTOMER c LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
WHERE c.CUSTOMER_ID = CAST(:p3 AS BIGINT);

-- The server's time.
-- proc: pkg_sync_common.system_time
SELECT FORMATDATETIME(LOCALTIMESTAMP, 'dd/MM/yyyy HH:mm:ss') AS SYSTEM_TIME;

-- Saves position (p4, p5) of customer p3 that sales person p2 took on the map.
-- proc: pkg_sync_ios4.customer_save_position
UPDATE CUSTOMER SET LAT = CAST(:p4 AS DOUBLE), LNG = CAST(:p5 AS DOUBLE) WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT);
SELECT COUNT(*) AS STATUS FROM CUSTOMER WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT);

-- ---------------------------------------------------------------------------------------------
-- Products, product lines, units, catalogue
-- ---------------------------------------------------------------------------------------------

-- The products distributor p1 sells, for customer p3's order: line p4 (code, empty for all), code
-- p5 and name p6 (parts, empty for all). Stock and available stock in units, the focus mark of
-- this month, the price of a unit and of a case, and the product programme the product buys into.
-- proc: pkg_sync_ios2.product_list
SELECT p.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, p.CONVFACT, p.UOM2, 0 AS GROSS_WEIGHT,
       COALESCE(st.QUANTITY, 0) AS QUANTITY, COALESCE(st.AVAILABLE_QUANTITY, 0) AS AVAILABLE_QUANTITY,
       CASE WHEN EXISTS (SELECT 1 FROM FOCUS_PRODUCT f WHERE f.PRODUCT_ID = p.PRODUCT_ID
                           AND f.FOCUS_MONTH = DATE_TRUNC('MONTH', CURRENT_DATE)) THEN 1 ELSE 0 END AS MHTT,
       0 AS GSNPP_REQUEST, pp.PROMOTION_PROGRAM_ID, pp.PROMOTION_PROGRAM_CODE, pp.TYPE AS PROGRAM_TYPE_CODE,
       p.PRODUCT_ID AS PRICE_ID, CAST(p.PRICE AS BIGINT) AS PRICE, CAST(p.PRICE * p.CONVFACT AS BIGINT) AS PACKAGE_PRICE
FROM PRODUCT p
LEFT JOIN SALE_BRAND b ON b.BRAND_ID = p.BRAND_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = CAST(:p1 AS BIGINT) AND st.PRODUCT_ID = p.PRODUCT_ID
LEFT JOIN PROMOTION_PROGRAM pp ON pp.PROMOTION_PROGRAM_ID = (
  SELECT MIN(x.PROMOTION_PROGRAM_ID) FROM PROMOTION_PROGRAM x WHERE x.BUY_PRODUCT_ID = p.PRODUCT_ID
    AND x.SHOP_ID = CAST(:p1 AS BIGINT) AND CURRENT_DATE BETWEEN x.FROM_DATE AND x.TO_DATE)
WHERE p.STATUS = 1
  AND (COALESCE(:p4, '') = '' OR b.BRAND_CODE = :p4)
  AND (COALESCE(:p5, '') = '' OR UPPER(p.PRODUCT_CODE) LIKE '%' || UPPER(:p5) || '%')
  AND (COALESCE(:p6, '') = '' OR UPPER(p.PRODUCT_NAME) LIKE '%' || UPPER(:p6) || '%')
ORDER BY p.PRODUCT_CODE;

-- The product lines of the products distributor p1 sells.
-- proc: pkg_sync_common.brand_list_by_shop
SELECT b.BRAND_CODE, b.BRAND_NAME FROM SALE_BRAND b
WHERE EXISTS (SELECT 1 FROM PRODUCT p JOIN SHOP_STOCK st ON st.PRODUCT_ID = p.PRODUCT_ID AND st.SHOP_ID = CAST(:p1 AS BIGINT)
              WHERE p.BRAND_ID = b.BRAND_ID AND p.STATUS = 1)
ORDER BY b.BRAND_CODE;

-- The product lines that have products on sale.
-- proc: pkg_sync_ios2.brand_list
SELECT b.BRAND_CODE, b.BRAND_NAME FROM SALE_BRAND b
WHERE EXISTS (SELECT 1 FROM PRODUCT p WHERE p.BRAND_ID = b.BRAND_ID AND p.STATUS = 1)
ORDER BY b.BRAND_CODE;

-- Every product line.
-- proc: pkg_sync_ios2.brand_list_all
SELECT BRAND_CODE, BRAND_NAME FROM SALE_BRAND ORDER BY BRAND_CODE;

-- The product lines a display's quantities are counted by, each starting at 0.
-- proc: pkg_sync_checker2.brand_list
SELECT BRAND_CODE, 0 AS QUANTITY FROM SALE_BRAND ORDER BY BRAND_CODE;

-- The units the products are sold in (a unit, a case).
-- proc: pkg_sync_ios4.uom_list
SELECT DISTINCT UOM_CODE, UOM_CODE AS UOM_NAME FROM (
  SELECT UOM1 AS UOM_CODE FROM PRODUCT WHERE STATUS = 1 UNION SELECT UOM2 FROM PRODUCT WHERE STATUS = 1) u
WHERE UOM_CODE IS NOT NULL ORDER BY UOM_CODE;

-- The catalogue pages and clips of distributor p1 (p3-p5 unused filters: -1, -1, empty).
-- proc: pkg_sync_ios2.media_catalog_list
SELECT m.TITLE, m.URL FROM MEDIA_CATALOG m
WHERE m.SHOP_ID = CAST(:p1 AS BIGINT) AND m.PRODUCT_ID IS NULL ORDER BY m.ORDER_NO;

-- The pictures of product p1.
-- proc: pkg_sync_ios2.product_image_list
SELECT m.TITLE, m.URL, m.URL AS FILE_URL FROM MEDIA_CATALOG m
WHERE m.PRODUCT_ID = CAST(:p1 AS BIGINT) ORDER BY m.ORDER_NO;

-- ---------------------------------------------------------------------------------------------
-- Stock at a customer, targets, stock report
-- ---------------------------------------------------------------------------------------------

-- The last count of each product at customer p3 by line p4 and unit p5 (empty for all): the
-- products sold in that unit, with the quantity counted (0 when never counted).
-- proc: pkg_sync_ios4.stock_shop_product_list2
SELECT p.PRODUCT_ID, p.PRODUCT_CODE, p.PRODUCT_NAME, COALESCE(cs.QUANTITY, 0) AS QUANTITY
FROM PRODUCT p LEFT JOIN SALE_BRAND b ON b.BRAND_ID = p.BRAND_ID
LEFT JOIN CUSTOMER_STOCK cs ON cs.CUSTOMER_ID = CAST(:p3 AS BIGINT) AND cs.PRODUCT_ID = p.PRODUCT_ID
WHERE p.STATUS = 1 AND (COALESCE(:p4, '') = '' OR b.BRAND_CODE = :p4)
  AND (COALESCE(:p5, '') = '' OR p.UOM1 = :p5 OR p.UOM2 = :p5)
ORDER BY p.PRODUCT_CODE;

-- Sales person p2 counted quantity p5 of product p4 at customer p3, with note p6.
-- proc: pkg_sync_ios4.stock_shop_product_check
MERGE INTO CUSTOMER_STOCK (CUSTOMER_ID, PRODUCT_ID, STAFF_ID, QUANTITY, DESCRIPTION, CHECK_DATE)
KEY (CUSTOMER_ID, PRODUCT_ID)
VALUES (CAST(:p3 AS BIGINT), CAST(:p4 AS BIGINT), CAST(:p2 AS BIGINT), CAST(:p5 AS INT), COALESCE(:p6, ''), LOCALTIMESTAMP);
SELECT CUSTOMER_ID, PRODUCT_ID, QUANTITY FROM CUSTOMER_STOCK
WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND PRODUCT_ID = CAST(:p4 AS BIGINT);

-- Today's target of sales person p2 at each of the customers of his route today, with what the
-- customer bought on average a visit in the last three months and the number of those orders.
-- proc: pkg_sync_ios2.staff_customer_target_list
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS,
       CAST(COALESCE((SELECT AVG(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID
                        AND o.APPROVED <> 3 AND o.ORDER_DATE >= DATEADD('MONTH', -3, CURRENT_DATE)), 0) AS BIGINT) AS AMOUNT_AVERAGE,
       (SELECT COUNT(*) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.APPROVED <> 3
          AND o.ORDER_DATE >= DATEADD('MONTH', -3, CURRENT_DATE)) AS ORDER_VISIT,
       CAST(COALESCE(t.AMOUNT, 0) AS BIGINT) AS AMOUNT_TARGET
FROM CUSTOMER c
LEFT JOIN CUSTOMER_TARGET t ON t.CUSTOMER_ID = c.CUSTOMER_ID AND t.STAFF_ID = CAST(:p2 AS BIGINT) AND t.TARGET_DATE = CURRENT_DATE
WHERE c.STATUS = 1 AND c.SHOP_ID = CAST(:p1 AS BIGINT)
  AND EXISTS (SELECT 1 FROM VISIT_PLAN vp WHERE vp.CUSTOMER_ID = c.CUSTOMER_ID AND vp.STAFF_ID = CAST(:p2 AS BIGINT)
                AND vp.ROUTE_DAY = MOD(ISO_DAY_OF_WEEK(CURRENT_DATE), 7) + 1)
ORDER BY c.SHORT_CODE;

-- Sales person p2 sets today's target p4 at customer p3.
-- proc: pkg_sync_ios2.staff_customer_target_save
MERGE INTO CUSTOMER_TARGET (STAFF_ID, CUSTOMER_ID, TARGET_DATE, AMOUNT) KEY (STAFF_ID, CUSTOMER_ID, TARGET_DATE)
VALUES (CAST(:p2 AS BIGINT), CAST(:p3 AS BIGINT), CURRENT_DATE, CAST(COALESCE(NULLIF(:p4, ''), '0') AS DECIMAL(18, 2)));
SELECT 1 AS STATUS, 'Lưu mục tiêu thành công' AS MSG;

-- The last stock counts, up to day p6 (dd/MM/yyyy), at the customers of distributor p1 (p2 the
-- supervisor, unused): by customer code or name p3, product code p4 and product line p5 (empty
-- for all).
-- proc: pkg_sync_rpt.rpt_customer_stock
SELECT c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, p.PRODUCT_CODE, p.PRODUCT_NAME, b.BRAND_CODE AS PRODUCT_INFO_CODE,
       cs.QUANTITY
FROM CUSTOMER_STOCK cs JOIN CUSTOMER c ON c.CUSTOMER_ID = cs.CUSTOMER_ID
JOIN PRODUCT p ON p.PRODUCT_ID = cs.PRODUCT_ID LEFT JOIN SALE_BRAND b ON b.BRAND_ID = p.BRAND_ID
WHERE c.SHOP_ID = CAST(:p1 AS BIGINT)
  AND (COALESCE(:p3, '') = '' OR UPPER(c.SHORT_CODE) LIKE '%' || UPPER(:p3) || '%' OR UPPER(c.CUSTOMER_NAME) LIKE '%' || UPPER(:p3) || '%')
  AND (COALESCE(:p4, '') = '' OR UPPER(p.PRODUCT_CODE) LIKE '%' || UPPER(:p4) || '%')
  AND (COALESCE(:p5, '') = '' OR b.BRAND_CODE = :p5)
  AND (COALESCE(:p6, '') = '' OR CAST(cs.CHECK_DATE AS DATE) <= CAST(PARSEDATETIME(:p6, 'dd/MM/yyyy') AS DATE))
ORDER BY c.SHORT_CODE, p.PRODUCT_CODE;

-- ---------------------------------------------------------------------------------------------
-- Working day, distributor position
-- ---------------------------------------------------------------------------------------------

-- Today's check-in and check-out of staff p2 at distributor p1 (empty while not done) with the
-- distributor's position.
-- proc: pkg_sync_ios2.staff_get_checkinout_time
SELECT COALESCE(FORMATDATETIME(a.CHECKIN_TIME, 'HH:mm:ss'), '') AS CHECKIN_TIME,
       COALESCE(FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss'), '') AS CHECKOUT_TIME,
       COALESCE(sh.LAT, 0) AS SHOP_LAT, COALESCE(sh.LNG, 0) AS SHOP_LNG, s.STAFF_CODE, sh.SHOP_CODE,
       COALESCE(FORMATDATETIME(a.CHECKOUT_TIME, 'HH:mm:ss'), '') AS CHECKOUT_TIME_NPP
FROM STAFF s JOIN SHOP sh ON sh.SHOP_ID = CAST(:p1 AS BIGINT)
LEFT JOIN STAFF_ATTENDANCE a ON a.STAFF_ID = s.STAFF_ID AND a.WORK_DATE = CURRENT_DATE
WHERE s.STAFF_ID = CAST(:p2 AS BIGINT);

-- The position of distributor p1.
-- proc: pkg_sync_yen.shop_position
SELECT sh.LAT, sh.LNG FROM SHOP sh WHERE sh.SHOP_ID = CAST(:p1 AS BIGINT);

-- Staff p2 sets the position (p3, p4) of distributor p1.
-- proc: pkg_sync_yen.shop_update_position
UPDATE SHOP SET LAT = CAST(:p3 AS DOUBLE), LNG = CAST(:p4 AS DOUBLE) WHERE SHOP_ID = CAST(:p1 AS BIGINT);
SELECT sh.LAT, sh.LNG FROM SHOP sh WHERE sh.SHOP_ID = CAST(:p1 AS BIGINT);

-- ---------------------------------------------------------------------------------------------
-- Keyshops, displays
-- ---------------------------------------------------------------------------------------------

-- The levels of the keyshop programmes running today: AP_PARAM_ID the level, AP_PARAM_NAME and
-- VALUE the monthly sales band, DESCRIPTION the level's name.
-- proc: pkg_sync_display.keyshop_list
SELECT l.KS_LEVEL_ID AS AP_PARAM_ID, CAST(CAST(COALESCE(l.FROM_VALUE, l.AMOUNT_TARGET) AS BIGINT) AS VARCHAR) AS AP_PARAM_NAME,
       CAST(CAST(COALESCE(l.TO_VALUE, l.AMOUNT_TARGET) AS BIGINT) AS VARCHAR) AS "VALUE", l.LEVEL_NAME AS DESCRIPTION
FROM KEYSHOP_LEVEL l JOIN KEYSHOP k ON k.KS_ID = l.KS_ID
WHERE CURRENT_DATE BETWEEN k.FROM_DATE AND k.TO_DATE
ORDER BY k.KS_ID, l.KS_LEVEL_ID;

-- Registers customer p2 of distributor p1 for keyshop level p3 (p4 the user): once a programme.
-- proc: pkg_sync_ios4.regist_keyshop
SET @KS = (SELECT KS_ID FROM KEYSHOP_LEVEL WHERE KS_LEVEL_ID = CAST(:p3 AS BIGINT));
SET @DONE = (SELECT COUNT(*) FROM CUSTOMER_KEYSHOP WHERE CUSTOMER_ID = CAST(:p2 AS BIGINT) AND KS_ID = @KS);
INSERT INTO CUSTOMER_KEYSHOP (CUSTOMER_ID, KS_ID, KS_LEVEL_ID, STATUS, CREATE_DATE)
SELECT CAST(:p2 AS BIGINT), @KS, CAST(:p3 AS BIGINT), 1, LOCALTIMESTAMP FROM DUAL WHERE @KS IS NOT NULL AND @DONE = 0;
SELECT CASE WHEN @KS IS NULL OR @DONE > 0 THEN 0 ELSE 1 END AS STATUS,
       CASE WHEN @KS IS NULL THEN 'Bạn chưa chọn mức keyshop'
            WHEN @DONE > 0 THEN 'Khách hàng đã đăng ký chương trình keyshop này'
            ELSE 'Đăng ký keyshop thành công' END AS MSG;

-- Moves customer p2's registration to keyshop level p3 of the same programme.
-- proc: pkg_sync_display.edit_customer_keyshop
SET @KS = (SELECT KS_ID FROM KEYSHOP_LEVEL WHERE KS_LEVEL_ID = CAST(:p3 AS BIGINT));
UPDATE CUSTOMER_KEYSHOP SET KS_LEVEL_ID = CAST(:p3 AS BIGINT) WHERE CUSTOMER_ID = CAST(:p2 AS BIGINT) AND KS_ID = @KS;
SELECT CASE WHEN EXISTS (SELECT 1 FROM CUSTOMER_KEYSHOP WHERE CUSTOMER_ID = CAST(:p2 AS BIGINT) AND KS_LEVEL_ID = CAST(:p3 AS BIGINT))
            THEN 1 ELSE 0 END AS STATUS,
       CASE WHEN EXISTS (SELECT 1 FROM CUSTOMER_KEYSHOP WHERE CUSTOMER_ID = CAST(:p2 AS BIGINT) AND KS_LEVEL_ID = CAST(:p3 AS BIGINT))
            THEN 'Cập nhật keyshop thành công' ELSE 'Khách hàng chưa đăng ký chương trình keyshop này' END AS MSG;

-- The keyshop programmes of customer p3: level, target and this month's sales.
-- proc: pkg_sync_display.rpt_keyshop
SELECT k.KS_CODE AS "Chương trình", l.LEVEL_NAME AS "Mức", CAST(l.AMOUNT_TARGET AS BIGINT) AS "Chỉ tiêu",
       CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = ck.CUSTOMER_ID
                        AND o.APPROVED <> 3 AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)), 0) AS BIGINT) AS "Thực đạt"
FROM CUSTOMER_KEYSHOP ck JOIN KEYSHOP k ON k.KS_ID = ck.KS_ID JOIN KEYSHOP_LEVEL l ON l.KS_LEVEL_ID = ck.KS_LEVEL_ID
WHERE ck.CUSTOMER_ID = CAST(:p3 AS BIGINT) AND ck.STATUS = 1
ORDER BY k.KS_CODE;

-- The displays customer p3 is registered for: the level's amount as target, this month's sales,
-- their ratio and the number of slots (one a registration).
-- proc: pkg_sync_display.rpt_display
SELECT p.DISPLAY_CODE || ' - ' || l.LEVEL_NAME AS LOAITB, CAST(l.AMOUNT AS BIGINT) AS CHI_TIEU, CAST(x.AMOUNT AS BIGINT) AS THUC_DAT,
       CASE WHEN l.AMOUNT > 0 THEN CAST(ROUND(x.AMOUNT * 100 / l.AMOUNT) AS BIGINT) ELSE 0 END AS PHAN_TRAM,
       1 AS SOSUAT, d.DISPLAY_ID, d.DISPLAY_LEVEL_ID
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
JOIN (SELECT CAST(:p3 AS BIGINT) AS CUSTOMER_ID,
             COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = CAST(:p3 AS BIGINT)
                         AND o.APPROVED <> 3 AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)), 0) AS AMOUNT) x
  ON x.CUSTOMER_ID = d.CUSTOMER_ID
ORDER BY d.DISPLAY_ID;

-- The display programmes a customer can register for.
-- proc: pkg_sync_display.display_list
SELECT DISPLAY_ID, DISPLAY_NAME FROM DISPLAY_PROGRAM ORDER BY DISPLAY_ID;

-- The levels of display programme p3.
-- proc: pkg_sync_display.display_level_list
SELECT DISPLAY_LEVEL_ID, LEVEL_NAME AS DISPLAY_LEVEL_NAME FROM DISPLAY_LEVEL
WHERE DISPLAY_ID = CAST(:p3 AS BIGINT) ORDER BY DISPLAY_LEVEL_ID;

-- Registers customer p3 for level p5 of display programme p4 (p6 slots, always 1): once a
-- programme, to be scored (20).
-- proc: pkg_sync_display.register_customer_display_level
SET @DONE = (SELECT COUNT(*) FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND DISPLAY_ID = CAST(:p4 AS BIGINT));
SET @OK = (SELECT COUNT(*) FROM DISPLAY_LEVEL WHERE DISPLAY_LEVEL_ID = CAST(:p5 AS BIGINT) AND DISPLAY_ID = CAST(:p4 AS BIGINT));
INSERT INTO CUSTOMER_DISPLAY (CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, STATUS)
SELECT CAST(:p3 AS BIGINT), CAST(:p4 AS BIGINT), CAST(:p5 AS BIGINT), 20 FROM DUAL WHERE @DONE = 0 AND @OK = 1;
SELECT CASE WHEN @DONE = 0 AND @OK = 1 THEN 1 ELSE 0 END AS STATUS,
       CASE WHEN @OK = 0 THEN 'Mức trưng bày không thuộc chương trình'
            WHEN @DONE > 0 THEN 'Khách hàng đã đăng ký chương trình trưng bày này'
            ELSE 'Đăng ký trưng bày thành công' END AS MES;

-- Removes customer p3's registration for level p5 of display programme p4 while it is not scored.
-- proc: pkg_sync_display.del_customer_display_level
SET @N = (SELECT COUNT(*) FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND DISPLAY_ID = CAST(:p4 AS BIGINT)
            AND DISPLAY_LEVEL_ID = CAST(:p5 AS BIGINT) AND STATUS = 20);
DELETE FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = CAST(:p3 AS BIGINT) AND DISPLAY_ID = CAST(:p4 AS BIGINT)
  AND DISPLAY_LEVEL_ID = CAST(:p5 AS BIGINT) AND STATUS = 20;
SELECT CASE WHEN @N > 0 THEN 1 ELSE 0 END AS STATUS,
       CASE WHEN @N > 0 THEN 'Đã xóa đăng ký trưng bày' ELSE 'Trưng bày đã được chấm, không xóa được' END AS MES;

-- The displays of customer p2 for sales person p1, of type p3 (1 ad hoc programmes TBADHOC…,
-- 2 the others), with what the display screens show of the customer.
-- proc: pkg_sync_yen.customer_display_list
SELECT d.CUSTOMER_ID, d.DISPLAY_ID, d.DISPLAY_LEVEL_ID, p.DISPLAY_NAME, l.LEVEL_CODE AS DISPLAY_LEVEL_CODE,
       CAST(l.AMOUNT AS BIGINT) AS DISPLAY_LEVEL_AMOUNT, d.STATUS, c.SHOP_ID, COALESCE(cf.DISTANCE_ORDER, 300) AS DISTANCE_ORDER,
       c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, sh.SHOP_CODE, s.STAFF_CODE, s.STAFF_NAME, :p3 AS DISPLAY_TYPE,
       FORMATDATETIME(COALESCE(d.CHECK_DATE, LOCALTIMESTAMP), 'dd/MM/yyyy') AS CREATE_DATE,
       CASE WHEN d.STATUS = 20 THEN 1 ELSE 0 END AS CAN_APPROVE_DISPLAY
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID JOIN SHOP sh ON sh.SHOP_ID = c.SHOP_ID
JOIN STAFF s ON s.STAFF_ID = CAST(:p1 AS BIGINT) LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
WHERE d.CUSTOMER_ID = CAST(:p2 AS BIGINT)
  AND (CASE WHEN p.DISPLAY_CODE LIKE 'TBADHOC%' THEN '1' ELSE '2' END) = :p3
ORDER BY d.DISPLAY_ID;
