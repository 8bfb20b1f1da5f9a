-- Server replacement, managers: what the TBHV, regional (RSM) and director screens read.
-- Orders and plans are tables of schema-sale.sql and schema-supervisor.sql, made here with IF NOT EXISTS and
-- the same columns so that the files may run in any order; the regions, areas and NPPs are SHOP
-- rows (SHOP_TYPE COMPANY, REGION, AREA, NPP) under one another, read through SHOP_TREE.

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

CREATE TABLE IF NOT EXISTS STAFF_PLAN (
  STAFF_ID BIGINT,
  PLAN_MONTH DATE,
  AMOUNT_PLAN DECIMAL(18, 2),
  VISIT_PLAN_DAY INT,
  PRIMARY KEY (STAFF_ID, PLAN_MONTH)
);

-- Sell-in: what an NPP buys from the company, one row per delivery of a product.
CREATE TABLE SELLIN_ORDER (
  SELLIN_ID BIGINT PRIMARY KEY,
  SHOP_ID BIGINT,
  PRODUCT_ID BIGINT,
  SELLIN_DATE DATE,
  QUANTITY INT,
  AMOUNT DECIMAL(18, 2)
);
