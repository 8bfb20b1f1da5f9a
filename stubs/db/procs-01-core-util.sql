-- Server replacement: procedures of the shared layer of dmscore (UserModel, SynDataModelService).

-- The app's settings (GlobalBaseActivity.setAppDefineConstant).
-- proc: pkg_sync_config.ap_param_list
SELECT AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, AP_PARAM_TYPE AS "TYPE", PARAM_VALUE AS "VALUE", STATUS
FROM AP_PARAM ORDER BY AP_PARAM_ID;

-- Settings :p2 (codes separated by commas) of shop :p1.
-- proc: pkg_sync_config.shop_param_list
SELECT CODE, PARAM_VALUE AS "VALUE", STATUS FROM SHOP_PARAM
WHERE SHOP_ID = CAST(:p1 AS BIGINT) AND LOCATE(',' || CODE || ',', ',' || :p2 || ',') > 0
ORDER BY CODE;

-- Whether staff of the shop with code :p1 may reset customer positions (1) or not (0).
-- proc: pkg_sync_config.allow_reset_location
SELECT p.PARAM_VALUE AS AP_PARAM_CODE FROM SHOP_PARAM p JOIN SHOP s ON s.SHOP_ID = p.SHOP_ID
WHERE s.SHOP_CODE = :p1 AND p.CODE = 'ALLOW_RESET_LOCATION' AND p.STATUS = 1;

-- One page (50 changes) of shop :p1's changes after log id :p2: CONTINUE while more remain after
-- the page, else UPDATE_TO_DATE; LAST_LOG_ID_UPDATE is the last change handed out.
-- proc: pkg_sync_data.syn_data
SELECT CASE WHEN COUNT(*) > 50 THEN 'CONTINUE' ELSE 'UPDATE_TO_DATE' END AS STATE,
       (SELECT COALESCE(MAX(LOG_ID), CAST(:p2 AS BIGINT)) FROM SYN_DB_LOG WHERE SHOP_ID = CAST(:p1 AS BIGINT)) AS MAX_DB_LOG_ID,
       COALESCE((SELECT MAX(LOG_ID) FROM (SELECT LOG_ID FROM SYN_DB_LOG WHERE SHOP_ID = CAST(:p1 AS BIGINT)
                 AND LOG_ID > CAST(:p2 AS BIGINT) ORDER BY LOG_ID LIMIT 50)), CAST(:p2 AS BIGINT)) AS LAST_LOG_ID_UPDATE
FROM SYN_DB_LOG WHERE SHOP_ID = CAST(:p1 AS BIGINT) AND LOG_ID > CAST(:p2 AS BIGINT);
