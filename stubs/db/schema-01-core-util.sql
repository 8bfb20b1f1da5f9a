-- Server replacement: tables of the shared layer of dmscore (app and shop settings, the change log
-- that data sync pages through).

-- Settings of the app (ap_param): matched by AP_PARAM_CODE, or by AP_PARAM_TYPE for
-- FLAG_VALIDATE_MOCK_LOCATION and VT_MAP_*; STATUS 0 means "use the default".
CREATE TABLE AP_PARAM (
  AP_PARAM_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
  AP_PARAM_CODE VARCHAR(100),
  AP_PARAM_NAME VARCHAR(250),
  AP_PARAM_TYPE VARCHAR(100),
  PARAM_VALUE VARCHAR(500),
  STATUS INT DEFAULT 1
);

-- Settings of one shop (prices, returns, attendance hours, ...).
CREATE TABLE SHOP_PARAM (
  SHOP_ID BIGINT,
  CODE VARCHAR(100),
  PARAM_VALUE VARCHAR(250),
  STATUS INT DEFAULT 1
);

-- Changes of a shop's data, numbered by LOG_ID; sync hands them out page by page.
CREATE TABLE SYN_DB_LOG (
  LOG_ID BIGINT PRIMARY KEY,
  SHOP_ID BIGINT,
  TABLE_NAME VARCHAR(50),
  ACTION_TYPE VARCHAR(20),
  CREATE_DATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
