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

-- The orders (not cancelled) of sales person p2, or of the staff under supervisor p2, from p3 to p4 (dd/MM/yyyy),
-- of customer p5 (empty: all) whose code or name holds p6. CAN_EDIT 1 while the order waits for approval.
-- proc: pkg_sync_order.order_list
SELECT o.SALE_ORDER_ID, o.ORDER_NUMBER, FORMATDATETIME(o.ORDER_DATE, 'dd/MM/yyyy') AS ORDER_DATE,
       FORMATDATETIME(o.ORDER_DATE, 'yyyy-MM-dd') AS CREATE_DATE, s.STAFF_CODE, o.APPROVED,
       CASE WHEN o.APPROVED = 0 THEN 1 ELSE 0 END AS CAN_EDIT, COALESCE(o.DESCRIPTION, '') AS DESCRIPTION,
       FORMATDATETIME(DATEADD('DAY', 1, o.ORDER_DATE), 'yyyy-MM-dd') AS MAX_APPROVED,
       FORMATDATETIME(DATEADD('DAY', 7, o.ORDER_DATE), 'yyyy-MM-dd') AS MAX_RETURN,
       CAST(o.AMOUNT AS BIGINT) AS AMOUNT, CAST(COALESCE(o.TOTAL, o.AMOUNT) AS BIGINT) AS TOTAL, '' AS PRIORITY_CODE,
       c.CUSTOMER_ID, c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS
FROM SALE_ORDER o JOIN CUSTOMER c ON c.CUSTOMER_ID = o.CUSTOMER_ID JOIN STAFF s ON s.STAFF_ID = o.STAFF_ID
WHERE (o.STAFF_ID = CAST(:p2 AS BIGINT) OR s.PARENT_STAFF_ID = CAST(:p2 AS BIGINT)) AND o.APPROVED <> 3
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
-- the store, 0 after the visit. The route's detail table shows the visible columns under their
-- captions; the others are read by name.
-- proc: pkg_sync_ios2.customer_visited_by_user
CREATE LOCAL TEMPORARY TABLE TMP_VISITED AS
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.PHONE, c.CHANNEL_TYPE_CODE,
       COALESCE(cv.LAT, c.LAT) AS LAT, COALESCE(cv.LNG, c.LNG) AS LNG, sh.LAT AS SHOP_LAT, sh.LNG AS SHOP_LNG,
       COALESCE(cf.DISTANCE_ORDER, 300) AS DISTANCE_ORDER, s.STAFF_ID, s.STAFF_CODE, s.STAFF_NAME,
       CAST(ROW_NUMBER() OVER (ORDER BY v.CHECKIN_TIME) AS VARCHAR) AS STTGHETHAM,
       CAST(COALESCE(cv.IS_OR, 0) AS VARCHAR) AS IS_OR,
       CASE WHEN EXISTS (SELECT 1 FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.STAFF_ID = s.STAFF_ID AND o.APPROVED <> 3
                           AND CAST(o.ORDER_DATE AS DATE) = v.VISIT_DATE) THEN 4
            WHEN v.CHECKOUT_TIME IS NULL THEN 8 ELSE 0 END AS OBJECT_TYPE,
       1 AS NUM_VISIT, v.CHECKIN_TIME
FROM CUSTOMER_VISIT_SPAN v JOIN CUSTOMER_VISIT cv ON cv.VISIT_ID = v.VISIT_ID
JOIN CUSTOMER c ON c.CUSTOMER_ID = v.CUSTOMER_ID JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID
JOIN SHOP sh ON sh.SHOP_ID = c.SHOP_ID LEFT JOIN SHOP_CONFIG cf ON cf.SHOP_ID = c.SHOP_ID
WHERE v.STAFF_ID = CAST(:p1 AS BIGINT) AND v.VISIT_DATE = PARSEDATETIME(:p2, 'dd/MM/yyyy')
  AND v.VISIT_ID = (SELECT MAX(x.VISIT_ID) FROM CUSTOMER_VISIT_SPAN x WHERE x.STAFF_ID = v.STAFF_ID AND x.CUSTOMER_ID = v.CUSTOMER_ID
                      AND x.VISIT_DATE = v.VISIT_DATE);
SELECT JSON_OBJECT('MESSAGE': '', 'CODE': 200, 'DATA': JSON_ARRAY(JSON_OBJECT('RESULT_NAME': 'RESULT',
  'COLUMN_DEFINITION': JSON '[{"NAME":"STTGHETHAM","CAPTION":"STT","VISIBLE":1,"WIDTH":30,"ALIGN":"M"},
    {"NAME":"SHORT_CODE","CAPTION":"Mã KH","VISIBLE":1,"WIDTH":60,"ALIGN":"L"},
    {"NAME":"CUSTOMER_NAME","CAPTION":"Tên khách hàng","VISIBLE":1,"WIDTH":120,"ALIGN":"L"},
    {"NAME":"ADDRESS","CAPTION":"Địa chỉ","VISIBLE":1,"WIDTH":160,"ALIGN":"L"},
    {"NAME":"CUSTOMER_ID","CAPTION":"CUSTOMER_ID","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"PHONE","CAPTION":"PHONE","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"CHANNEL_TYPE_CODE","CAPTION":"CHANNEL_TYPE_CODE","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"LAT","CAPTION":"LAT","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"LNG","CAPTION":"LNG","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"SHOP_LAT","CAPTION":"SHOP_LAT","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"SHOP_LNG","CAPTION":"SHOP_LNG","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"DISTANCE_ORDER","CAPTION":"DISTANCE_ORDER","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"STAFF_ID","CAPTION":"STAFF_ID","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"STAFF_CODE","CAPTION":"STAFF_CODE","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"STAFF_NAME","CAPTION":"STAFF_NAME","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"IS_OR","CAPTION":"IS_OR","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"OBJECT_TYPE","CAPTION":"OBJECT_TYPE","VISIBLE":0,"WIDTH":0,"ALIGN":"L"},
    {"NAME":"NUM_VISIT","CAPTION":"NUM_VISIT","VISIBLE":0,"WIDTH":0,"ALIGN":"L"}]',
  'RESULT_DATA': COALESCE((SELECT JSON_ARRAYAGG(JSON_ARRAY(STTGHETHAM, SHORT_CODE, CUSTOMER_NAME, ADDRESS,
      CAST(CUSTOMER_ID AS VARCHAR), PHONE, CHANNEL_TYPE_CODE, CAST(LAT AS VARCHAR), CAST(LNG AS VARCHAR),
      CAST(SHOP_LAT AS VARCHAR), CAST(SHOP_LNG AS VARCHAR), CAST(DISTANCE_ORDER AS VARCHAR), CAST(STAFF_ID AS VARCHAR),
      STAFF_CODE, STAFF_NAME, IS_OR, CAST(OBJECT_TYPE AS VARCHAR), CAST(NUM_VISIT AS VARCHAR) NULL ON NULL)
      ORDER BY CHECKIN_TIME) FROM TMP_VISITED), JSON '[]')))) AS JSON;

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

-- ---------------------------------------------------------------------------------------------
-- Photos (taken through pkg_sync_checker.upload_image: DISPLAY_ID 0 a customer photo, 1 a new
-- customer's; OBJECT_TYPE 2 a closed store, 4 a display, whose DISPLAY_ID is the display level)
-- ---------------------------------------------------------------------------------------------

-- The customers of sales person p2 at distributor p1, by code or name p3 (empty for all), with the
-- number of their photos.
-- proc: pkg_sync_ios2.customer_image_list
SELECT c.CUSTOMER_ID, c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS,
       (SELECT COUNT(*) FROM CHECKER_IMAGE i WHERE i.CUSTOMER_ID = c.CUSTOMER_ID) AS NUM_IMAGE
FROM CUSTOMER c
WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND c.STAFF_ID = CAST(:p2 AS BIGINT) AND c.STATUS = 1
  AND (COALESCE(:p3, '') = '' OR UPPER(c.SHORT_CODE) LIKE '%' || UPPER(:p3) || '%' OR UPPER(c.CUSTOMER_NAME) LIKE '%' || UPPER(:p3) || '%')
ORDER BY c.SHORT_CODE;

-- The albums of customer p2 (p1 the sales person): customer photos (type 0), new customer (1),
-- closed store (2), displays (4), with their number of photos and the last day one was taken.
-- proc: pkg_sync_ios2.customer_album_list
SELECT a.ALBUM_TYPE, CASE a.ALBUM_TYPE WHEN 0 THEN 'Hình ảnh điểm bán' WHEN 1 THEN 'Khách hàng mới'
                                       WHEN 2 THEN 'Đóng cửa' ELSE 'Trưng bày' END AS ALBUM_TITLE,
       COUNT(*) AS NUM_IMAGE, FORMATDATETIME(MAX(a.CREATE_DATE), 'dd/MM/yyyy') AS LAST_DATE
FROM (SELECT CASE WHEN i.OBJECT_TYPE IN (2, 4) THEN i.OBJECT_TYPE WHEN i.DISPLAY_ID = 1 THEN 1 ELSE 0 END AS ALBUM_TYPE,
             i.CREATE_DATE
      FROM CHECKER_IMAGE i WHERE i.CUSTOMER_ID = CAST(:p2 AS BIGINT)) a
GROUP BY a.ALBUM_TYPE ORDER BY a.ALBUM_TYPE;

-- The photos of album type p3 of customer p2 (p1 the sales person); for displays (4) of display
-- programme p4 when it is not 0. Newest first.
-- proc: pkg_sync_ios2.customer_album_photo_list
SELECT COALESCE(p.DISPLAY_NAME, c.CUSTOMER_NAME) AS TITLE,
       'http://images.example:8680/' || COALESCE((SELECT MAX(f.FILE_NAME) FROM STUB_FILE f
                                                  WHERE LEFT(f.FILE_NAME, LENGTH(i.FILE_NAME)) = i.FILE_NAME), i.FILE_NAME) AS URL,
       'http://images.example:8680/' || COALESCE((SELECT MAX(f.FILE_NAME) FROM STUB_FILE f
                                                  WHERE LEFT(f.FILE_NAME, LENGTH(i.FILE_NAME)) = i.FILE_NAME), i.FILE_NAME) AS FILE_URL,
       FORMATDATETIME(i.CREATE_DATE, 'dd/MM/yyyy HH:mm') AS CREATE_DATE, s.STAFF_CODE, c.SHORT_CODE AS CUSTOMER_CODE,
       c.CUSTOMER_NAME, i.LAT, i.LNG
FROM CHECKER_IMAGE i JOIN CUSTOMER c ON c.CUSTOMER_ID = i.CUSTOMER_ID LEFT JOIN STAFF s ON s.STAFF_ID = i.STAFF_ID
LEFT JOIN DISPLAY_LEVEL l ON i.OBJECT_TYPE = 4 AND l.DISPLAY_LEVEL_ID = i.DISPLAY_ID
LEFT JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = l.DISPLAY_ID
WHERE i.CUSTOMER_ID = CAST(:p2 AS BIGINT)
  AND (CASE WHEN i.OBJECT_TYPE IN (2, 4) THEN i.OBJECT_TYPE WHEN i.DISPLAY_ID = 1 THEN 1 ELSE 0 END) = CAST(:p3 AS INT)
  AND (COALESCE(NULLIF(:p4, ''), '0') = '0' OR l.DISPLAY_ID = CAST(:p4 AS BIGINT))
ORDER BY i.CREATE_DATE DESC;

-- The photos sales person p1 took from day p2 to day p3 (dd/MM/yyyy, empty for no bound).
-- proc: pkg_sync_ios2.staff_photo_search
SELECT c.CUSTOMER_NAME AS TITLE,
       'http://images.example:8680/' || COALESCE((SELECT MAX(f.FILE_NAME) FROM STUB_FILE f
                                                  WHERE LEFT(f.FILE_NAME, LENGTH(i.FILE_NAME)) = i.FILE_NAME), i.FILE_NAME) AS URL,
       'http://images.example:8680/' || COALESCE((SELECT MAX(f.FILE_NAME) FROM STUB_FILE f
                                                  WHERE LEFT(f.FILE_NAME, LENGTH(i.FILE_NAME)) = i.FILE_NAME), i.FILE_NAME) AS FILE_URL,
       FORMATDATETIME(i.CREATE_DATE, 'dd/MM/yyyy HH:mm') AS CREATE_DATE, s.STAFF_CODE, c.SHORT_CODE AS CUSTOMER_CODE,
       c.CUSTOMER_NAME, i.LAT, i.LNG
FROM CHECKER_IMAGE i JOIN CUSTOMER c ON c.CUSTOMER_ID = i.CUSTOMER_ID JOIN STAFF s ON s.STAFF_ID = i.STAFF_ID
WHERE i.STAFF_ID = CAST(:p1 AS BIGINT)
  AND (COALESCE(:p2, '') = '' OR CAST(i.CREATE_DATE AS DATE) >= CAST(PARSEDATETIME(:p2, 'dd/MM/yyyy') AS DATE))
  AND (COALESCE(:p3, '') = '' OR CAST(i.CREATE_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE))
ORDER BY i.CREATE_DATE DESC;

-- ---------------------------------------------------------------------------------------------
-- Promotion programmes
-- ---------------------------------------------------------------------------------------------

-- The promotion programmes of distributor p1 running this month (p2 the sales person).
-- proc: pkg_sync_ios2.promotion_program_list
SELECT pp.PROMOTION_PROGRAM_ID, pp.PROMOTION_PROGRAM_CODE, pp.PROMOTION_PROGRAM_NAME, pp.TYPE,
       FORMATDATETIME(pp.FROM_DATE, 'dd/MM/yyyy') AS FROM_DATE, FORMATDATETIME(pp.TO_DATE, 'dd/MM/yyyy') AS TO_DATE,
       COALESCE(pp.DESCRIPTION, '') AS DESCRIPTION
FROM PROMOTION_PROGRAM pp
WHERE pp.SHOP_ID = CAST(:p1 AS BIGINT) AND pp.TO_DATE >= CURRENT_DATE
ORDER BY pp.PROMOTION_PROGRAM_CODE;

-- The customers of sales person p1 whose orders (not cancelled) got programme p2, with the number
-- of those orders.
-- proc: pkg_sync_ios2.promotion_customer_list
SELECT c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS, COUNT(DISTINCT o.SALE_ORDER_ID) AS NUM_ORDER
FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND d.PROMOTION_ID = CAST(:p2 AS BIGINT)
JOIN CUSTOMER c ON c.CUSTOMER_ID = o.CUSTOMER_ID
WHERE o.STAFF_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
GROUP BY c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS ORDER BY c.SHORT_CODE;

-- The free products a sales person can give in the product programmes of distributor p2 running
-- today, of group level p1 (a combo group, 0 the programmes outside any group): stock, the free
-- quantity of a lot as the least, and the programme (GROUP_ID) each belongs to.
-- proc: pkg_sync_ios4.get_product_promo_by_level
SELECT fp.PRODUCT_ID, fp.PRODUCT_CODE, fp.PRODUCT_NAME, COALESCE(st.QUANTITY, 0) AS STOCK_QUANTITY,
       COALESCE(st.AVAILABLE_QUANTITY, 0) AS AVAILABLE_QUANTITY, pp.FREE_QUANTITY AS MIN_QUANTITY, '0' AS IS_REQUIRED,
       1 AS IS_EDITED, pp.PROMOTION_PROGRAM_CODE, pp.PROMOTION_PROGRAM_NAME, pp.PROMOTION_PROGRAM_ID AS GROUP_ID
FROM PROMOTION_PROGRAM pp JOIN PRODUCT fp ON fp.PRODUCT_ID = pp.FREE_PRODUCT_ID
LEFT JOIN SHOP_STOCK st ON st.SHOP_ID = pp.SHOP_ID AND st.PRODUCT_ID = fp.PRODUCT_ID
WHERE pp.SHOP_ID = CAST(:p2 AS BIGINT) AND pp.TYPE = 'ZV01' AND CURRENT_DATE BETWEEN pp.FROM_DATE AND pp.TO_DATE
  AND COALESCE(pp.PROMOTION_GROUP_ID, 0) = CAST(COALESCE(NULLIF(:p1, ''), '0') AS BIGINT)
ORDER BY pp.PROMOTION_PROGRAM_ID;

-- The free product of programme p2 given for request p1.
-- proc: pkg_sync_order.product_promo_selected
SELECT fp.PRODUCT_ID, fp.PRODUCT_CODE, fp.PRODUCT_NAME
FROM PROMOTION_PROGRAM pp JOIN PRODUCT fp ON fp.PRODUCT_ID = pp.FREE_PRODUCT_ID
WHERE pp.PROMOTION_PROGRAM_ID = CAST(:p2 AS BIGINT);

-- ---------------------------------------------------------------------------------------------
-- New customers (waiting for the supervisor's approval with STATUS 2)
-- ---------------------------------------------------------------------------------------------

-- Sales person p2 of distributor p1 saves a new customer (p3 empty) or one he created that waits
-- for approval (p3): name p4, address p5, phone p6, the day of his route p7 (T2…T7, CN), where he
-- stands (p8, p9). Answers the customer's id and code.
-- proc: pkg_sync_ios2.customer_save
SET @ID = COALESCE((SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMER_ID = CAST(NULLIF(:p3, '') AS BIGINT) AND STATUS = 2),
                   (SELECT MAX(CUSTOMER_ID) + 1 FROM CUSTOMER));
SET @OLD = (SELECT COUNT(*) FROM CUSTOMER WHERE CUSTOMER_ID = @ID);
MERGE INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE, CUSTOMER_NAME, ADDRESS, PHONE, SHOP_ID, STAFF_ID,
                     CHANNEL_TYPE_CODE, LAT, LNG, STATUS) KEY (CUSTOMER_ID)
VALUES (@ID, 'KH' || LPAD(CAST(@ID AS VARCHAR), 3, '0'), 'KH' || LPAD(CAST(@ID AS VARCHAR), 3, '0'), :p4, :p5, :p6,
        CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), 'GT', CAST(NULLIF(:p8, '') AS DOUBLE), CAST(NULLIF(:p9, '') AS DOUBLE), 2);
INSERT INTO CUSTOMER_APPROVAL (CUSTOMER_ID, CREATE_USER, CREATE_DATE)
SELECT @ID, s.STAFF_CODE, LOCALTIMESTAMP FROM STAFF s WHERE s.STAFF_ID = CAST(:p2 AS BIGINT) AND @OLD = 0;
DELETE FROM VISIT_PLAN WHERE CUSTOMER_ID = @ID AND STAFF_ID = CAST(:p2 AS BIGINT);
INSERT INTO VISIT_PLAN (CUSTOMER_ID, STAFF_ID, ROUTE_DAY)
SELECT @ID, CAST(:p2 AS BIGINT), CASE :p7 WHEN 'CN' THEN 1 ELSE CAST(SUBSTRING(:p7, 2) AS INT) END
FROM DUAL WHERE :p7 IN ('T2', 'T3', 'T4', 'T5', 'T6', 'T7', 'CN');
SELECT CUSTOMER_ID, CUSTOMER_CODE FROM CUSTOMER WHERE CUSTOMER_ID = @ID;

-- A customer (p1) a sales person created: what the create screen shows again.
-- proc: pkg_sync_ios2.customer_create_info
SELECT c.CUSTOMER_ID, c.CUSTOMER_NAME, c.ADDRESS, c.PHONE,
       (SELECT CASE MIN(vp.ROUTE_DAY) WHEN 1 THEN 'CN' ELSE 'T' || MIN(vp.ROUTE_DAY) END
          FROM VISIT_PLAN vp WHERE vp.CUSTOMER_ID = c.CUSTOMER_ID) AS ROUTE_LINE
FROM CUSTOMER c WHERE c.CUSTOMER_ID = CAST(:p1 AS BIGINT);

-- The customers sales person p2 of distributor p1 created, newest first, with where their
-- approval stands.
-- proc: pkg_sync_ios2.customer_created_list
SELECT c.CUSTOMER_ID, c.SHORT_CODE AS CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS,
       FORMATDATETIME(a.CREATE_DATE, 'dd/MM/yyyy') AS CREATE_DATE,
       CASE c.STATUS WHEN 2 THEN 'Chờ duyệt' WHEN 1 THEN 'Đã duyệt' ELSE 'Từ chối' END AS STATUS_NAME
FROM CUSTOMER_APPROVAL a JOIN CUSTOMER c ON c.CUSTOMER_ID = a.CUSTOMER_ID
JOIN STAFF s ON s.STAFF_CODE = a.CREATE_USER
WHERE s.STAFF_ID = CAST(:p2 AS BIGINT) AND c.SHOP_ID = CAST(:p1 AS BIGINT)
ORDER BY a.CREATE_DATE DESC;

-- ---------------------------------------------------------------------------------------------
-- Reports of the sales person p2 at distributor p1 on day p3 (dd/MM/yyyy). A report's columns
-- are its captions; the last row of a report with totals is the total.
-- ---------------------------------------------------------------------------------------------

-- Debts up to day p3: each customer's approved orders not fully paid, what is left to pay.
-- proc: pkg_sync_ios2.customer_debit_list
SELECT "Mã KH", "Tên khách hàng", "Số đơn nợ", "Tiền nợ" FROM (
  SELECT 0 AS ORD, c.SHORT_CODE AS "Mã KH", c.CUSTOMER_NAME AS "Tên khách hàng", COUNT(*) AS "Số đơn nợ",
         CAST(SUM(COALESCE(o.TOTAL, o.AMOUNT) - COALESCE(o.PAID_AMOUNT, 0)) AS BIGINT) AS "Tiền nợ"
  FROM SALE_ORDER o JOIN CUSTOMER c ON c.CUSTOMER_ID = o.CUSTOMER_ID
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED = 1
    AND COALESCE(o.TOTAL, o.AMOUNT) > COALESCE(o.PAID_AMOUNT, 0)
    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)
  GROUP BY c.SHORT_CODE, c.CUSTOMER_NAME
  UNION ALL
  SELECT 1, 'Tổng', '', COUNT(*), CAST(COALESCE(SUM(COALESCE(o.TOTAL, o.AMOUNT) - COALESCE(o.PAID_AMOUNT, 0)), 0) AS BIGINT)
  FROM SALE_ORDER o
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED = 1
    AND COALESCE(o.TOTAL, o.AMOUNT) > COALESCE(o.PAID_AMOUNT, 0)
    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) r
ORDER BY ORD, "Mã KH";

-- The customers of the sales person with no order (not cancelled) in the month of day p3.
-- proc: pkg_sync_ios2.rpt_staff_customer_not_order
SELECT c.SHORT_CODE AS "Mã KH", c.CUSTOMER_NAME AS "Tên khách hàng", c.ADDRESS AS "Địa chỉ", COALESCE(c.PHONE, '') AS "Điện thoại",
       COALESCE((SELECT FORMATDATETIME(MAX(o.ORDER_DATE), 'dd/MM/yyyy') FROM SALE_ORDER o
                 WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.APPROVED <> 3), '') AS "Đơn gần nhất"
FROM CUSTOMER c
WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND c.STAFF_ID = CAST(:p2 AS BIGINT) AND c.STATUS = 1
  AND NOT EXISTS (SELECT 1 FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID AND o.APPROVED <> 3
                    AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
                    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE))
ORDER BY c.SHORT_CODE;

-- The products the sales person sold (orders not cancelled, free lines apart) in the month of day
-- p3 up to that day.
-- proc: pkg_sync_ios2.rpt_staff_product_sold
SELECT "Mã SP", "Tên sản phẩm", "Số lượng", "Doanh số" FROM (
  SELECT 0 AS ORD, p.PRODUCT_CODE AS "Mã SP", p.PRODUCT_NAME AS "Tên sản phẩm", SUM(d.QUANTITY) AS "Số lượng",
         CAST(SUM(d.AMOUNT) AS BIGINT) AS "Doanh số"
  FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
  JOIN PRODUCT p ON p.PRODUCT_ID = d.PRODUCT_ID
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)
  GROUP BY p.PRODUCT_CODE, p.PRODUCT_NAME
  UNION ALL
  SELECT 1, 'Tổng', '', COALESCE(SUM(d.QUANTITY), 0), CAST(COALESCE(SUM(d.AMOUNT), 0) AS BIGINT)
  FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) r
ORDER BY ORD, "Mã SP";

-- The sales (orders not cancelled) of sales person p2, or of the staff under supervisor p2, of each day of the
-- month of day p3 up to it.
-- proc: pkg_sync_ios2.rpt_sale_chart
SET @D1 = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE);
SET @D2 = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE);
SELECT FORMATDATETIME(n.D, 'dd') AS "DAY",
       CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o
                      WHERE (o.STAFF_ID = CAST(:p2 AS BIGINT) OR o.STAFF_ID IN (SELECT STAFF_ID FROM STAFF
                                                                                WHERE PARENT_STAFF_ID = CAST(:p2 AS BIGINT)))
                        AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
                        AND CAST(o.ORDER_DATE AS DATE) = n.D), 0) AS BIGINT) AS AMOUNT
FROM (SELECT DATEADD('DAY', X, @D1) AS D FROM SYSTEM_RANGE(0, 30)) n
WHERE n.D <= @D2
ORDER BY n.D;

-- KPI of day p3: the customers of the route that day and the ones visited, with the visit's time,
-- the target and the sales of the day.
-- proc: pkg_sync_ios2.rpt_staff_day_customer
SELECT "Mã KH", "Tên khách hàng", "Ghé thăm", "Mục tiêu", "Doanh số" FROM (
  SELECT 0 AS ORD, c.SHORT_CODE AS "Mã KH", c.CUSTOMER_NAME AS "Tên khách hàng",
         COALESCE((SELECT FORMATDATETIME(MIN(v.CHECKIN_TIME), 'HH:mm') FROM CUSTOMER_VISIT_SPAN v WHERE v.CUSTOMER_ID = c.CUSTOMER_ID
                     AND v.STAFF_ID = CAST(:p2 AS BIGINT) AND v.VISIT_DATE = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), '') AS "Ghé thăm",
         CAST(COALESCE((SELECT SUM(t.AMOUNT) FROM CUSTOMER_TARGET t WHERE t.CUSTOMER_ID = c.CUSTOMER_ID AND t.STAFF_ID = CAST(:p2 AS BIGINT)
                          AND t.TARGET_DATE = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), 0) AS BIGINT) AS "Mục tiêu",
         CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID
                          AND o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.APPROVED <> 3
                          AND CAST(o.ORDER_DATE AS DATE) = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), 0) AS BIGINT) AS "Doanh số"
  FROM CUSTOMER c
  WHERE c.SHOP_ID = CAST(:p1 AS BIGINT)
    AND (EXISTS (SELECT 1 FROM VISIT_PLAN vp WHERE vp.CUSTOMER_ID = c.CUSTOMER_ID AND vp.STAFF_ID = CAST(:p2 AS BIGINT)
                   AND vp.ROUTE_DAY = MOD(ISO_DAY_OF_WEEK(CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), 7) + 1)
         OR EXISTS (SELECT 1 FROM CUSTOMER_VISIT_SPAN v WHERE v.CUSTOMER_ID = c.CUSTOMER_ID AND v.STAFF_ID = CAST(:p2 AS BIGINT)
                      AND v.VISIT_DATE = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)))
  UNION ALL
  SELECT 1, 'Tổng', '',
         CAST((SELECT COUNT(DISTINCT v.CUSTOMER_ID) FROM CUSTOMER_VISIT_SPAN v WHERE v.STAFF_ID = CAST(:p2 AS BIGINT)
                 AND v.VISIT_DATE = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) AS VARCHAR) || ' KH',
         CAST(COALESCE((SELECT SUM(t.AMOUNT) FROM CUSTOMER_TARGET t WHERE t.STAFF_ID = CAST(:p2 AS BIGINT)
                          AND t.TARGET_DATE = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), 0) AS BIGINT),
         CAST(COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.STAFF_ID = CAST(:p2 AS BIGINT)
                          AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
                          AND CAST(o.ORDER_DATE AS DATE) = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)), 0) AS BIGINT)
  FROM DUAL) r
ORDER BY ORD, "Mã KH";

-- KPI of the month of day p3: sales, visits, orders and buying customers against the month's plan
-- (visits: the plan a day times the days gone).
-- proc: pkg_sync_ios2.rpt_staff_kpi_month
SET @D1 = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE);
SET @D2 = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE);
SET @AMOUNT = COALESCE((SELECT SUM(COALESCE(o.TOTAL, o.AMOUNT)) FROM SALE_ORDER o WHERE o.STAFF_ID = CAST(:p2 AS BIGINT)
                          AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
                          AND CAST(o.ORDER_DATE AS DATE) BETWEEN @D1 AND @D2), 0);
SET @PLAN = COALESCE((SELECT AMOUNT_PLAN FROM STAFF_PLAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND PLAN_MONTH = @D1), 0);
SET @VISIT = (SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN v WHERE v.STAFF_ID = CAST(:p2 AS BIGINT) AND v.VISIT_DATE BETWEEN @D1 AND @D2);
SET @VPLAN = COALESCE((SELECT VISIT_PLAN_DAY FROM STAFF_PLAN WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND PLAN_MONTH = @D1), 0)
             * (DATEDIFF('DAY', @D1, @D2) + 1);
SELECT "Chỉ tiêu", "Kế hoạch", "Thực hiện", "Tỷ lệ (%)" FROM (
  SELECT 1 AS ORD, 'Doanh số' AS "Chỉ tiêu", CAST(CAST(@PLAN AS BIGINT) AS VARCHAR) AS "Kế hoạch",
         CAST(CAST(@AMOUNT AS BIGINT) AS VARCHAR) AS "Thực hiện",
         CASE WHEN @PLAN > 0 THEN CAST(ROUND(@AMOUNT * 100 / @PLAN, 1) AS VARCHAR) ELSE '' END AS "Tỷ lệ (%)" FROM DUAL
  UNION ALL
  SELECT 2, 'Lượt ghé thăm', CAST(@VPLAN AS VARCHAR), CAST(@VISIT AS VARCHAR),
         CASE WHEN @VPLAN > 0 THEN CAST(ROUND(@VISIT * 100.0 / @VPLAN, 1) AS VARCHAR) ELSE '' END FROM DUAL
  UNION ALL
  SELECT 3, 'Số đơn hàng', '', CAST(COUNT(*) AS VARCHAR), '' FROM SALE_ORDER o
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND CAST(o.ORDER_DATE AS DATE) BETWEEN @D1 AND @D2
  UNION ALL
  SELECT 4, 'Khách hàng mua hàng', CAST((SELECT COUNT(*) FROM CUSTOMER c WHERE c.STAFF_ID = CAST(:p2 AS BIGINT) AND c.STATUS = 1) AS VARCHAR),
         CAST(COUNT(DISTINCT o.CUSTOMER_ID) AS VARCHAR), '' FROM SALE_ORDER o
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND CAST(o.ORDER_DATE AS DATE) BETWEEN @D1 AND @D2) r
ORDER BY ORD;

-- Focus products (MHTT) of the month sold on day p3: quantity, sales and buying customers.
-- proc: pkg_sync_ios2.rpt_staff_mhtt_day
SELECT "Mã SP", "Tên sản phẩm", "Số lượng", "Doanh số", "Số KH mua" FROM (
  SELECT 0 AS ORD, p.PRODUCT_CODE AS "Mã SP", p.PRODUCT_NAME AS "Tên sản phẩm", COALESCE(SUM(x.QUANTITY), 0) AS "Số lượng",
         CAST(COALESCE(SUM(x.AMOUNT), 0) AS BIGINT) AS "Doanh số", COUNT(DISTINCT x.CUSTOMER_ID) AS "Số KH mua"
  FROM FOCUS_PRODUCT f JOIN PRODUCT p ON p.PRODUCT_ID = f.PRODUCT_ID
  LEFT JOIN (SELECT d.PRODUCT_ID, d.QUANTITY, d.AMOUNT, o.CUSTOMER_ID FROM SALE_ORDER o
             JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
             WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
               AND CAST(o.ORDER_DATE AS DATE) = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) x ON x.PRODUCT_ID = p.PRODUCT_ID
  WHERE f.FOCUS_MONTH = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE)
  GROUP BY p.PRODUCT_CODE, p.PRODUCT_NAME
  UNION ALL
  SELECT 1, 'Tổng', '', COALESCE(SUM(d.QUANTITY), 0), CAST(COALESCE(SUM(d.AMOUNT), 0) AS BIGINT), COUNT(DISTINCT o.CUSTOMER_ID)
  FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
  JOIN FOCUS_PRODUCT f ON f.PRODUCT_ID = d.PRODUCT_ID AND f.FOCUS_MONTH = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE)
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND CAST(o.ORDER_DATE AS DATE) = CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) r
ORDER BY ORD, "Mã SP";

-- Focus products (MHTT) of the month sold in the month of day p3 up to it.
-- proc: pkg_sync_ios2.rpt_staff_mhtt_month
SELECT "Mã SP", "Tên sản phẩm", "Số lượng", "Doanh số", "Số KH mua" FROM (
  SELECT 0 AS ORD, p.PRODUCT_CODE AS "Mã SP", p.PRODUCT_NAME AS "Tên sản phẩm", COALESCE(SUM(x.QUANTITY), 0) AS "Số lượng",
         CAST(COALESCE(SUM(x.AMOUNT), 0) AS BIGINT) AS "Doanh số", COUNT(DISTINCT x.CUSTOMER_ID) AS "Số KH mua"
  FROM FOCUS_PRODUCT f JOIN PRODUCT p ON p.PRODUCT_ID = f.PRODUCT_ID
  LEFT JOIN (SELECT d.PRODUCT_ID, d.QUANTITY, d.AMOUNT, o.CUSTOMER_ID FROM SALE_ORDER o
             JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
             WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
               AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
               AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) x ON x.PRODUCT_ID = p.PRODUCT_ID
  WHERE f.FOCUS_MONTH = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE)
  GROUP BY p.PRODUCT_CODE, p.PRODUCT_NAME
  UNION ALL
  SELECT 1, 'Tổng', '', COALESCE(SUM(d.QUANTITY), 0), CAST(COALESCE(SUM(d.AMOUNT), 0) AS BIGINT), COUNT(DISTINCT o.CUSTOMER_ID)
  FROM SALE_ORDER o JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = o.SALE_ORDER_ID AND COALESCE(d.IS_FREE_ITEM, 0) = 0
  JOIN FOCUS_PRODUCT f ON f.PRODUCT_ID = d.PRODUCT_ID AND f.FOCUS_MONTH = CAST(DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy')) AS DATE)
  WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT) AND o.APPROVED <> 3
    AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
    AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)) r
ORDER BY ORD, "Mã SP";

-- Active customers (ASO) of the month of day p3 on route day p4 (0 every day, 2 Monday … 7
-- Saturday): each customer of the route with its orders and sales of the month; the total counts
-- the customers who bought.
-- proc: pkg_sync_ios2.rpt_aso_customer_month
CREATE LOCAL TEMPORARY TABLE T_ASO AS
SELECT c.SHORT_CODE, c.CUSTOMER_NAME, COUNT(o.SALE_ORDER_ID) AS NUM_ORDER,
       CAST(COALESCE(SUM(COALESCE(o.TOTAL, o.AMOUNT)), 0) AS BIGINT) AS AMOUNT
FROM CUSTOMER c
LEFT JOIN SALE_ORDER o ON o.CUSTOMER_ID = c.CUSTOMER_ID AND o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.APPROVED <> 3
  AND o.ORDER_DATE >= DATE_TRUNC('MONTH', PARSEDATETIME(:p3, 'dd/MM/yyyy'))
  AND CAST(o.ORDER_DATE AS DATE) <= CAST(PARSEDATETIME(:p3, 'dd/MM/yyyy') AS DATE)
WHERE c.SHOP_ID = CAST(:p1 AS BIGINT) AND c.STATUS = 1
  AND EXISTS (SELECT 1 FROM VISIT_PLAN vp WHERE vp.CUSTOMER_ID = c.CUSTOMER_ID AND vp.STAFF_ID = CAST(:p2 AS BIGINT)
                AND (CAST(:p4 AS INT) = 0 OR vp.ROUTE_DAY = CAST(:p4 AS INT)))
GROUP BY c.SHORT_CODE, c.CUSTOMER_NAME;
SELECT "Mã KH", "Tên khách hàng", "Số đơn", "Doanh số", "ASO" FROM (
  SELECT 0 AS ORD, SHORT_CODE AS "Mã KH", CUSTOMER_NAME AS "Tên khách hàng", NUM_ORDER AS "Số đơn", AMOUNT AS "Doanh số",
         CASE WHEN NUM_ORDER > 0 THEN 'x' ELSE '' END AS "ASO" FROM T_ASO
  UNION ALL
  SELECT 1, 'Tổng', COUNT(*) || ' KH', COALESCE(SUM(NUM_ORDER), 0), COALESCE(SUM(AMOUNT), 0),
         CAST(COALESCE(SUM(CASE WHEN NUM_ORDER > 0 THEN 1 ELSE 0 END), 0) AS VARCHAR) FROM T_ASO) r
ORDER BY ORD, "Mã KH";

-- Today's stock lock of sales person p2 in shop p1: VAN_LOCK 1 when locked, HAS_DP 1 when the
-- sales person has orders today (something to lock).
-- proc: pkg_sync_ios2.staff_lock_date
SELECT COALESCE((SELECT MAX(l.VAN_LOCK) FROM STAFF_LOCK_DATE l WHERE l.STAFF_ID = CAST(:p2 AS BIGINT)
         AND l.SHOP_ID = CAST(:p1 AS BIGINT) AND l.LOCK_DATE = CURRENT_DATE), 0) AS VAN_LOCK,
       CASE WHEN EXISTS (SELECT 1 FROM SALE_ORDER o WHERE o.STAFF_ID = CAST(:p2 AS BIGINT) AND o.SHOP_ID = CAST(:p1 AS BIGINT)
         AND CAST(o.ORDER_DATE AS DATE) = CURRENT_DATE) THEN 1 ELSE 0 END AS HAS_DP;

-- Sales person p2 of shop p1 locks (p3 = 1) today's stock.
-- proc: pkg_sync_ios2.staff_lock_date_save
MERGE INTO STAFF_LOCK_DATE (SHOP_ID, STAFF_ID, LOCK_DATE, VAN_LOCK) KEY (STAFF_ID, LOCK_DATE)
VALUES (CAST(:p1 AS BIGINT), CAST(:p2 AS BIGINT), CURRENT_DATE, CAST(:p3 AS INT));
SELECT VAN_LOCK FROM STAFF_LOCK_DATE WHERE STAFF_ID = CAST(:p2 AS BIGINT) AND LOCK_DATE = CURRENT_DATE;
