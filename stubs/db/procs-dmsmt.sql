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
