-- Server replacement: procedures of the login screen. Each "-- proc: <package>.<procedure>" block is
-- run when the app sends MESSAGE "DMS.<package>.<procedure>"; :p1, :p2… are its PARAMS.

-- proc: pkg_api.server_api
SELECT SERVER_API FROM APP_SERVER WHERE APP_CODE = :p1;

-- proc: pkg_sync_ios4.rpt_app_version
SELECT CURRENT_VERSION, FORCE_DOWNLOAD FROM APP_VERSION WHERE APP_TYPE = :p1;

-- The user's row when user name and password match, and no row otherwise.
-- proc: pkg_sync_ios.user_login
SELECT s.USER_NAME, s.STAFF_CODE AS USER_CODE, s.STAFF_ID, s.STAFF_NAME AS DISPLAY_NAME,
       s.STAFF_ID AS INHERIT_ID, s.SHOP_ID AS INHERIT_SHOP_ID, sh.SHOP_CODE AS INHERIT_SHOP_CODE,
       sh.SHOP_NAME AS INHERIT_SHOP_NAME, sh.LAT AS INHERIT_SHOP_LAT, sh.LNG AS INHERIT_SHOP_LNG,
       s.SPECIFIC_TYPE AS INHERIT_SPECIFIC_TYPE, s.SALE_TYPE_CODE AS INHERIT_SALE_TYPE_CODE,
       s.ROLE_ID, s.SPECIFIC_TYPE AS STAFF_TYPE_ID, s.STAFF_TYPE_NAME, s.SHOP_ID AS SHOP_MANAGED,
       CASE s.SPECIFIC_TYPE WHEN 1 THEN 'NVBH' WHEN 2 THEN 'GS' WHEN 3 THEN 'TBHV' WHEN 4 THEN 'GD' WHEN 5 THEN 'RSM'
            WHEN 6 THEN 'CHECKER' WHEN 7 THEN 'NVGH' WHEN 8 THEN 'THUKHO' WHEN 9 THEN 'KIEMHANG' END AS ROLE_CODE,
       s.STAFF_TYPE_NAME AS ROLE_NAME, s.ADDRESS, s.PHONE, FORMATDATETIME(CURRENT_TIMESTAMP, 'dd/MM/yyyy HH:mm:ss') AS SERVER_DATE
FROM STAFF s JOIN SHOP sh ON sh.SHOP_ID = s.SHOP_ID
WHERE LOWER(s.USER_NAME) = LOWER(:p1) AND s.PASSWORD = :p2 AND s.STATUS = 1;

-- The menu of the staff's role: p1 shop, p2 staff.
-- proc: pkg_sync_yen.menu_list
SELECT m.MENU_ID, m.MENU_CODE, m.MENU_NAME, m.PARENT_MENU_ID, m.MENU_LEVEL
FROM MENU m JOIN STAFF s ON s.SPECIFIC_TYPE = m.SPECIFIC_TYPE
WHERE s.STAFF_ID = :p2
ORDER BY m.MENU_LEVEL, m.ORDER_NO, m.MENU_ID;

-- The staff's notices, newest first: p1 shop, p2 staff (the login's inherit id).
-- proc: pkg_sync_yen.staff_notification_list
SELECT NOTIFICATION_ID AS NOTIFY_ID, TITLE AS MSG FROM STAFF_NOTIFICATION
WHERE STAFF_ID = CAST(:p2 AS BIGINT)
ORDER BY CREATE_DATE DESC, NOTIFICATION_ID DESC;

-- The text of notice p3 of staff p2, which is marked read.
-- proc: pkg_sync_yen.staff_notification_detail
UPDATE STAFF_NOTIFICATION SET IS_READ = 1 WHERE NOTIFICATION_ID = CAST(:p3 AS BIGINT) AND STAFF_ID = CAST(:p2 AS BIGINT);
SELECT CONTENT AS MSG FROM STAFF_NOTIFICATION WHERE NOTIFICATION_ID = CAST(:p3 AS BIGINT) AND STAFF_ID = CAST(:p2 AS BIGINT);
