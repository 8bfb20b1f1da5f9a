-- Server replacement, supervisor: what the supervisor's screens read and write.
-- Tables that other schema files may also create are made with IF NOT EXISTS; seed-supervisor.sql (the
-- last seed file) adds any of their columns that are missing, so other files' seed rows, which
-- list no columns, still fit. Shared tables get no columns here for the same reason.

-- Who created a customer and when, and who approved or rejected it. A customer that a sales
-- person creates waits for the supervisor's approval with CUSTOMER.STATUS 2; approval sets
-- STATUS 1, rejection STATUS 0.
CREATE TABLE IF NOT EXISTS CUSTOMER_APPROVAL (
  CUSTOMER_ID BIGINT PRIMARY KEY,
  CREATE_USER VARCHAR(50),
  CREATE_DATE TIMESTAMP,
  APPROVE_STAFF_ID BIGINT,
  APPROVE_DATE TIMESTAMP
);

-- The days a sales person visits a customer: ROUTE_DAY 1 Sunday, 2 Monday … 7 Saturday
-- (Calendar.DAY_OF_WEEK, as the route spinners send it).
CREATE TABLE IF NOT EXISTS VISIT_PLAN (
  CUSTOMER_ID BIGINT,
  STAFF_ID BIGINT,
  ROUTE_DAY INT,
  PRIMARY KEY (CUSTOMER_ID, STAFF_ID, ROUTE_DAY)
);

-- The distance (metres) from a customer within which a visit or an order counts, per shop.
CREATE TABLE IF NOT EXISTS SHOP_CONFIG (
  SHOP_ID BIGINT PRIMARY KEY,
  DISTANCE_ORDER INT
);

-- The day on which the supervisor lets a sales person take a customer's order away from the store.
CREATE TABLE IF NOT EXISTS STAFF_CUSTOMER_EXCEPTION (
  STAFF_CUSTOMER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
  STAFF_ID BIGINT,
  CUSTOMER_ID BIGINT,
  EXCEPTION_ORDER_DATE DATE,
  UNIQUE (STAFF_ID, CUSTOMER_ID)
);

-- Attendance of a staff member on a day: check-in and check-out, and the supervisor's note.
CREATE TABLE IF NOT EXISTS STAFF_ATTENDANCE (
  STAFF_ID BIGINT,
  WORK_DATE DATE,
  SHOP_ID BIGINT,
  CHECKIN_TIME TIMESTAMP,
  CHECKOUT_TIME TIMESTAMP,
  WORK_HOUR VARCHAR(50),
  LEAVE_TYPE VARCHAR(100),
  LEAVE_REASON VARCHAR(250),
  NOTE VARCHAR(250),
  UPDATE_USER BIGINT,
  PRIMARY KEY (STAFF_ID, WORK_DATE)
);

-- The values the attendance note screen offers: KIND 'HOUR' (hours worked), 'LEAVE' (kind of
-- leave), 'NOTE' (supervisor's notes) and 'NOTE_ASM' (TBHV's notes).
CREATE TABLE IF NOT EXISTS ATTENDANCE_OPTION (
  KIND VARCHAR(20),
  ORDER_NO INT,
  OPTION_VALUE VARCHAR(100),
  PRIMARY KEY (KIND, ORDER_NO)
);

-- The sales person a supervisor accompanies on a day.
CREATE TABLE IF NOT EXISTS STAFF_SUP_VISIT (
  SHOP_ID BIGINT,
  SUPERVISOR_ID BIGINT,
  STAFF_ID BIGINT,
  VISIT_DATE DATE,
  PRIMARY KEY (SUPERVISOR_ID, VISIT_DATE)
);

-- Visits to customers, one row each (shared with dmsmt, same definition): OBJECT_TYPE 8 when the
-- staff checks in (also the supervisor's visit from its customer list), 0 when it checks out.
CREATE TABLE IF NOT EXISTS CUSTOMER_VISIT (
  VISIT_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
  STAFF_ID BIGINT,
  CUSTOMER_ID BIGINT,
  LAT DOUBLE,
  LNG DOUBLE,
  DISTANCE INT,
  IS_OR INT,
  OBJECT_TYPE INT,
  START_TIME TIMESTAMP,
  END_TIME TIMESTAMP
);

-- Orders: one row per order with its total, lines in SALE_ORDER_DETAIL.
CREATE TABLE IF NOT EXISTS SALE_ORDER (
  SALE_ORDER_ID BIGINT PRIMARY KEY,
  ORDER_NUMBER VARCHAR(50),
  SHOP_ID BIGINT,
  STAFF_ID BIGINT,
  CUSTOMER_ID BIGINT,
  ORDER_DATE TIMESTAMP,
  AMOUNT DECIMAL(18, 2),
  APPROVED INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS SALE_ORDER_DETAIL (
  SALE_ORDER_DETAIL_ID BIGINT PRIMARY KEY,
  SALE_ORDER_ID BIGINT,
  PRODUCT_ID BIGINT,
  QUANTITY INT,
  PRICE DECIMAL(18, 2),
  AMOUNT DECIMAL(18, 2)
);

-- A sales person's monthly plan: sales amount and the number of customers to visit a day.
CREATE TABLE IF NOT EXISTS STAFF_PLAN (
  STAFF_ID BIGINT,
  PLAN_MONTH DATE,
  AMOUNT_PLAN DECIMAL(18, 2),
  VISIT_PLAN_DAY INT,
  PRIMARY KEY (STAFF_ID, PLAN_MONTH)
);

-- Focus products (MHTT) of a month.
CREATE TABLE IF NOT EXISTS FOCUS_PRODUCT (
  PRODUCT_ID BIGINT,
  FOCUS_MONTH DATE,
  PRIMARY KEY (PRODUCT_ID, FOCUS_MONTH)
);

-- PG staff (shop promoters) and their daily attendance at customers.
CREATE TABLE IF NOT EXISTS PG_ATTENDANCE (
  PG_ATTENDANCE_ID BIGINT PRIMARY KEY,
  SHOP_ID BIGINT,
  PG_CODE VARCHAR(50),
  PG_NAME VARCHAR(250),
  CUSTOMER_ID BIGINT,
  WORK_DATE DATE,
  CHECKIN_TIME TIMESTAMP,
  CHECKOUT_TIME TIMESTAMP
);

-- Keyshop (VIP shop) programs, their levels, and the customers registered to a level.
CREATE TABLE IF NOT EXISTS KEYSHOP (
  KS_ID BIGINT PRIMARY KEY,
  KS_CODE VARCHAR(50),
  KS_NAME VARCHAR(250),
  FROM_DATE DATE,
  TO_DATE DATE
);
CREATE TABLE IF NOT EXISTS KEYSHOP_LEVEL (
  KS_LEVEL_ID BIGINT PRIMARY KEY,
  KS_ID BIGINT,
  LEVEL_NAME VARCHAR(100),
  AMOUNT_TARGET DECIMAL(18, 2)
);
CREATE TABLE IF NOT EXISTS CUSTOMER_KEYSHOP (
  CUSTOMER_ID BIGINT,
  KS_ID BIGINT,
  KS_LEVEL_ID BIGINT,
  STATUS INT DEFAULT 1,
  CREATE_DATE TIMESTAMP,
  PRIMARY KEY (CUSTOMER_ID, KS_ID)
);

-- Every shop with each shop above it (and itself): ANCESTOR_ID is the shop or one of its parents.
CREATE VIEW IF NOT EXISTS SHOP_TREE AS
WITH RECURSIVE TREE(ANCESTOR_ID, SHOP_ID) AS (
  SELECT SHOP_ID, SHOP_ID FROM SHOP
  UNION ALL
  SELECT TREE.ANCESTOR_ID, s.SHOP_ID FROM TREE JOIN SHOP s ON s.PARENT_SHOP_ID = TREE.SHOP_ID
)
SELECT ANCESTOR_ID, SHOP_ID FROM TREE;

-- One row per visit: its check-in and the check-out that closed it the same day (null while the
-- staff is still in the store).
CREATE VIEW IF NOT EXISTS CUSTOMER_VISIT_SPAN AS
SELECT v.VISIT_ID, v.STAFF_ID, v.CUSTOMER_ID, CAST(v.START_TIME AS DATE) AS VISIT_DATE, v.START_TIME AS CHECKIN_TIME,
       (SELECT MIN(o.START_TIME) FROM CUSTOMER_VISIT o WHERE o.STAFF_ID = v.STAFF_ID AND o.CUSTOMER_ID = v.CUSTOMER_ID
          AND o.OBJECT_TYPE = 0 AND o.START_TIME >= v.START_TIME AND CAST(o.START_TIME AS DATE) = CAST(v.START_TIME AS DATE)) AS CHECKOUT_TIME
FROM CUSTOMER_VISIT v WHERE v.OBJECT_TYPE = 8;
