-- Server replacement, checker: procedures of the display-audit screens. Each "-- proc:" block runs
-- for MESSAGE "DMS.<package>.<procedure>" with :p1, :p2… bound from PARAMS (see procs-00-core.sql).

-- The stores the checker audits (customers of his NPPs with a display registered), with their NPP;
-- CHECK_STATUS 2 once he checked out of the store or photographed it closed today.
-- proc: pkg_sync_checker.shop_by_user
SELECT c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.PHONE,
       (SELECT COALESCE(SUM(l.AMOUNT), 0) FROM CUSTOMER_DISPLAY d JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
        WHERE d.CUSTOMER_ID = c.CUSTOMER_ID) AS AMOUNT_MONTH,
       CASE WHEN EXISTS (SELECT 1 FROM CHECKER_VISIT v WHERE v.STAFF_ID = cs.STAFF_ID AND v.CUSTOMER_ID = c.CUSTOMER_ID
                         AND CAST(v.CREATE_DATE AS DATE) = CURRENT_DATE)
              OR EXISTS (SELECT 1 FROM CHECKER_IMAGE i WHERE i.STAFF_ID = cs.STAFF_ID AND i.CUSTOMER_ID = c.CUSTOMER_ID
                         AND i.DISPLAY_ID = 38 AND CAST(i.CREATE_DATE AS DATE) = CURRENT_DATE)
            THEN '2' ELSE '1' END AS CHECK_STATUS,
       c.LAT, c.LNG, c.SHOP_ID, s.SHOP_CODE, s.SHOP_NAME
FROM CHECKER_SHOP cs JOIN SHOP s ON s.SHOP_ID = cs.SHOP_ID JOIN CUSTOMER c ON c.SHOP_ID = cs.SHOP_ID AND c.STATUS = 1
WHERE cs.STAFF_ID = :p1 AND EXISTS (SELECT 1 FROM CUSTOMER_DISPLAY d WHERE d.CUSTOMER_ID = c.CUSTOMER_ID)
ORDER BY s.SHOP_CODE, c.SHORT_CODE;

-- The displays customer :p2 registered for, when the customer is in one of checker :p1's NPPs.
-- proc: pkg_sync_checker.customer_display_list
SELECT d.CUSTOMER_ID, d.DISPLAY_ID, d.DISPLAY_LEVEL_ID, p.DISPLAY_NAME, l.LEVEL_CODE AS DISPLAY_LEVEL_CODE,
       l.AMOUNT AS DISPLAY_LEVEL_AMOUNT, d.STATUS, c.SHOP_ID, s.SHOP_CODE, c.SHORT_CODE, c.CUSTOMER_NAME
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID JOIN SHOP s ON s.SHOP_ID = c.SHOP_ID
JOIN CHECKER_SHOP cs ON cs.SHOP_ID = c.SHOP_ID AND cs.STAFF_ID = :p1
WHERE d.CUSTOMER_ID = :p2
ORDER BY d.DISPLAY_ID;

-- A display scored by checker :p1: status :p5 (21 photographed, 22 passed, 23 failed, 32 rewarded),
-- reason :p6 kept when given.
-- proc: pkg_sync_checker.customer_display_update_status
UPDATE CUSTOMER_DISPLAY SET STATUS = CAST(:p5 AS INT), REASON = COALESCE(NULLIF(:p6, ''), REASON),
       CHECK_STAFF_ID = :p1, CHECK_DATE = CURRENT_TIMESTAMP
WHERE CUSTOMER_ID = :p2 AND DISPLAY_ID = :p3 AND DISPLAY_LEVEL_ID = :p4;
SELECT CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, STATUS, REASON FROM CUSTOMER_DISPLAY
WHERE CUSTOMER_ID = :p2 AND DISPLAY_ID = :p3 AND DISPLAY_LEVEL_ID = :p4;

-- A photo checker :p1 took at customer :p2 (:p3 display, :p4/:p5 position, :p6 kind, :p7 time, :p8 file
-- name sent with the upload); answers the address of the uploaded file.
-- proc: pkg_sync_checker.upload_image
INSERT INTO CHECKER_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, LAT, LNG, OBJECT_TYPE, TAKEN, FILE_NAME)
VALUES (:p1, :p2, :p3, :p4, :p5, :p6, :p7, :p8);
SELECT i.FILE_NAME AS URL,
       'http://images.example:8680/' || COALESCE((SELECT MAX(f.FILE_NAME) FROM STUB_FILE f
                                                  WHERE LEFT(f.FILE_NAME, LENGTH(i.FILE_NAME)) = i.FILE_NAME), i.FILE_NAME) AS FULL_URL
FROM CHECKER_IMAGE i
WHERE i.IMAGE_ID = (SELECT MAX(IMAGE_ID) FROM CHECKER_IMAGE WHERE STAFF_ID = :p1 AND FILE_NAME = :p8);

-- The reward of one product group (:p4, quantity :p5) handed to customer :p1 for display :p2 level :p3;
-- :p6 = 1 first clears what was handed before.
-- proc: pkg_sync_checker.customer_reward_group
DELETE FROM CUSTOMER_REWARD WHERE :p6 = '1' AND CUSTOMER_ID = :p1 AND DISPLAY_ID = :p2 AND DISPLAY_LEVEL_ID = :p3;
MERGE INTO CUSTOMER_REWARD (CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, PRODUCT_GROUP, QUANTITY, PAID_DATE)
KEY (CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, PRODUCT_GROUP)
SELECT :p1, :p2, :p3, :p4, :p5, CURRENT_TIMESTAMP FROM DUAL WHERE CAST(:p5 AS INT) > 0;
SELECT PRODUCT_GROUP, QUANTITY FROM CUSTOMER_REWARD WHERE CUSTOMER_ID = :p1 AND DISPLAY_ID = :p2 AND DISPLAY_LEVEL_ID = :p3;

-- The reward of display :p1 level :p2 for customer :p3, by product group (what was handed, else proposed).
-- proc: pkg_sync_checker2.customer_reward_product_list
SELECT r.PRODUCT_GROUP AS PRODUCT_NAME, COALESCE(cr.QUANTITY, r.QUANTITY) AS QUANTITY, r.MAX_QUANTITY
FROM LEVEL_REWARD r
JOIN CUSTOMER_DISPLAY d ON d.DISPLAY_LEVEL_ID = r.DISPLAY_LEVEL_ID AND d.DISPLAY_ID = :p1 AND d.CUSTOMER_ID = :p3
LEFT JOIN CUSTOMER_REWARD cr ON cr.CUSTOMER_ID = d.CUSTOMER_ID AND cr.DISPLAY_ID = d.DISPLAY_ID
     AND cr.DISPLAY_LEVEL_ID = r.DISPLAY_LEVEL_ID AND cr.PRODUCT_GROUP = r.PRODUCT_GROUP
WHERE r.DISPLAY_LEVEL_ID = :p2
ORDER BY r.PRODUCT_GROUP;

-- The whole proposed reward of display :p2 level :p3 handed to customer :p1 (a passed display only).
-- proc: pkg_sync_checker2.customer_reward_product_save
MERGE INTO CUSTOMER_REWARD (CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, PRODUCT_GROUP, QUANTITY, PAID_DATE)
KEY (CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, PRODUCT_GROUP)
SELECT d.CUSTOMER_ID, d.DISPLAY_ID, r.DISPLAY_LEVEL_ID, r.PRODUCT_GROUP, r.QUANTITY, CURRENT_TIMESTAMP
FROM LEVEL_REWARD r JOIN CUSTOMER_DISPLAY d ON d.DISPLAY_LEVEL_ID = r.DISPLAY_LEVEL_ID
WHERE d.CUSTOMER_ID = :p1 AND d.DISPLAY_ID = :p2 AND r.DISPLAY_LEVEL_ID = :p3 AND d.STATUS IN (22, 32);
SELECT PRODUCT_GROUP, QUANTITY FROM CUSTOMER_REWARD WHERE CUSTOMER_ID = :p1 AND DISPLAY_ID = :p2 AND DISPLAY_LEVEL_ID = :p3;

-- New password :p2 for user :p1.
-- proc: pkg_sync_checker2.change_password
UPDATE STAFF SET PASSWORD = :p2 WHERE USER_NAME = :p1 AND COALESCE(:p2, '') <> '';
SELECT USER_NAME FROM STAFF WHERE USER_NAME = :p1;

-- Sample pictures of the displays customer :p3 registered for (:p1 one display, 0 all).
-- proc: pkg_sync_checker2.image_sample_list
SELECT 'http://images.example:8680/checker/sample?id=' || p.DISPLAY_ID AS URL
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
WHERE d.CUSTOMER_ID = :p3 AND (:p1 = '0' OR d.DISPLAY_ID = :p1) AND p.SAMPLE_IMAGE IS NOT NULL
ORDER BY p.DISPLAY_ID;

-- The sample picture of display :id (the address image_sample_list answers).
-- proc: /checker/sample
SELECT 'image/png' AS CONTENT_TYPE, SAMPLE_IMAGE AS BODY FROM DISPLAY_PROGRAM WHERE DISPLAY_ID = :id;

-- Checker :p1 leaves customer :p2 at :p3/:p4 (:p5 visit kind, :p6 start, :p7 end).
-- proc: pkg_sync_checker3.customer_audit_checkout
INSERT INTO CHECKER_VISIT (STAFF_ID, CUSTOMER_ID, LAT, LNG, VISIT_TYPE, START_TIME, END_TIME)
VALUES (:p1, :p2, :p3, :p4, :p5, :p6, :p7);
SELECT VISIT_ID, STAFF_ID, CUSTOMER_ID, END_TIME FROM CHECKER_VISIT
WHERE VISIT_ID = (SELECT MAX(VISIT_ID) FROM CHECKER_VISIT WHERE STAFF_ID = :p1 AND CUSTOMER_ID = :p2);

-- The displays of customer :p2 to audit, for checker :p1.
-- proc: pkg_sync_checker3.customer_audit_display_list
SELECT d.DISPLAY_ID, p.DISPLAY_CODE, p.DISPLAY_NAME, p.FROM_CYCLE_ID, p.TO_CYCLE_ID, c.SHOP_ID, s.SHOP_CODE,
       c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, l.AMOUNT AS CUSTOMER_AMOUNT, d.DISPLAY_LEVEL_ID,
       l.LEVEL_CODE AS DISPLAY_LEVEL_CODE, l.LEVEL_NAME AS DISPLAY_LEVEL_NAME, l.AMOUNT AS DISPLAY_LEVEL_AMOUNT,
       d.STATUS, CASE WHEN d.STATUS < 22 THEN 1 ELSE 0 END AS CAN_APPROVE_DISPLAY
FROM CUSTOMER_DISPLAY d JOIN DISPLAY_PROGRAM p ON p.DISPLAY_ID = d.DISPLAY_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID JOIN SHOP s ON s.SHOP_ID = c.SHOP_ID
JOIN CHECKER_SHOP cs ON cs.SHOP_ID = c.SHOP_ID AND cs.STAFF_ID = :p1
WHERE d.CUSTOMER_ID = :p2
ORDER BY d.DISPLAY_ID;

-- The NPPs of checker :p1.
-- proc: pkg_sync_checker3.shop_by_user
SELECT s.SHOP_ID, s.SHOP_CODE, s.SHOP_NAME, s.LAT, s.LNG
FROM CHECKER_SHOP cs JOIN SHOP s ON s.SHOP_ID = cs.SHOP_ID
WHERE cs.STAFF_ID = :p1
ORDER BY s.SHOP_CODE;

-- The customers of NPP :p2 with displays to score, for checker :p1, matching :p3 (code or name);
-- CHECK_STATUS 2 once every display is failed or rewarded, DISTANCE the metres allowed around the store.
-- proc: pkg_sync_checker3.customer_by_user2
SELECT c.SHOP_ID, c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.LAT, c.LNG,
       CASE WHEN MIN(CASE WHEN d.STATUS = 23 OR d.STATUS >= 30 THEN 1 ELSE 0 END) = 1 THEN '2' ELSE '1' END AS CHECK_STATUS,
       CAST(cs.ALLOW_DISTANCE AS VARCHAR) AS DISTANCE,
       CASE WHEN EXISTS (SELECT 1 FROM CHECKER_IMAGE i WHERE i.CUSTOMER_ID = c.CUSTOMER_ID
                         AND CAST(i.CREATE_DATE AS DATE) = CURRENT_DATE) THEN '1' ELSE '0' END AS VISIT,
       CASE WHEN c.LAT IS NULL THEN '0' ELSE '1' END AS VIEWMAP,
       SUM(l.AMOUNT) AS AMOUNT_MONTH, LISTAGG(l.LEVEL_CODE, ', ') WITHIN GROUP (ORDER BY l.LEVEL_CODE) AS LOAITB,
       c.CUSTOMER_CODE AS FIRST_CODE
FROM CHECKER_SHOP cs JOIN CUSTOMER c ON c.SHOP_ID = cs.SHOP_ID AND c.STATUS = 1
JOIN CUSTOMER_DISPLAY d ON d.CUSTOMER_ID = c.CUSTOMER_ID
JOIN DISPLAY_LEVEL l ON l.DISPLAY_LEVEL_ID = d.DISPLAY_LEVEL_ID
WHERE cs.STAFF_ID = :p1 AND cs.SHOP_ID = :p2
  AND (COALESCE(:p3, '') = '' OR LOWER(c.SHORT_CODE || ' ' || c.CUSTOMER_NAME) LIKE '%' || LOWER(:p3) || '%')
GROUP BY c.SHOP_ID, c.CUSTOMER_ID, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS, c.LAT, c.LNG, cs.ALLOW_DISTANCE, c.CUSTOMER_CODE
ORDER BY c.SHORT_CODE;

-- Display results of checker :p1 by NPP: stores registered, stores with a display passed / failed,
-- stores photographed closed.
-- proc: pkg_sync_checker3.rpt_checker_npp
SELECT s.SHOP_CODE, cs.STAFF_ID AS CHECKER_ID,
       (SELECT COUNT(DISTINCT d.CUSTOMER_ID) FROM CUSTOMER_DISPLAY d JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID
        WHERE c.SHOP_ID = s.SHOP_ID) AS CNT,
       (SELECT COUNT(DISTINCT d.CUSTOMER_ID) FROM CUSTOMER_DISPLAY d JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID
        WHERE c.SHOP_ID = s.SHOP_ID AND d.STATUS IN (22, 32)) AS CNTDAT,
       (SELECT COUNT(DISTINCT d.CUSTOMER_ID) FROM CUSTOMER_DISPLAY d JOIN CUSTOMER c ON c.CUSTOMER_ID = d.CUSTOMER_ID
        WHERE c.SHOP_ID = s.SHOP_ID AND d.STATUS = 23) AS CNTKHONGDAT,
       (SELECT COUNT(DISTINCT i.CUSTOMER_ID) FROM CHECKER_IMAGE i JOIN CUSTOMER c ON c.CUSTOMER_ID = i.CUSTOMER_ID
        WHERE c.SHOP_ID = s.SHOP_ID AND i.DISPLAY_ID = 38) AS CNTDONGCUA
FROM CHECKER_SHOP cs JOIN SHOP s ON s.SHOP_ID = cs.SHOP_ID
WHERE cs.STAFF_ID = :p1
ORDER BY s.SHOP_CODE;

-- Photos taken at customer :p1 for display :p2 or its level :p3, newest first.
-- proc: pkg_sync_checker3.rpt_display_image
SELECT 'http://images.example:8680/' || FILE_NAME AS IMAGE_URL, TAKEN AS CREATE_DATE
FROM CHECKER_IMAGE
WHERE CUSTOMER_ID = :p1 AND (DISPLAY_ID = :p2 OR DISPLAY_ID = :p3)
ORDER BY IMAGE_ID DESC;

