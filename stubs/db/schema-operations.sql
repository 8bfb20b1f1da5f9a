-- Server replacement, operations: deliveries (the driver, the checker who packs the orders into
-- packages and the warehouse that releases them) and the staff reward report.

-- States of a package (DELIVERY_PO.STATUS) in the order they are reached (PROGRESS): the checker
-- packs it (0) and finishes the order (3), the warehouse releases it (5), the driver takes it (10)
-- and reports the delivery (1 delivered, 2 not delivered).
CREATE TABLE DELIVERY_STATUS (
  STATUS INT PRIMARY KEY,
  STATUS_TEXT VARCHAR(100),
  PROGRESS INT
);

-- An order to deliver and its export slip (phiếu xuất kho): ORDER_TYPE 'IN' sale, 'CM' return;
-- FN_STATUS is what the driver confirmed for the slip (NULL not yet, 1 delivered, 2 not delivered)
-- and COLLECTED the money he collected.
CREATE TABLE DELIVERY_ORDER (
  ORDER_ID BIGINT PRIMARY KEY,
  ORDER_NUMBER VARCHAR(50),
  SHOP_ID BIGINT,
  CUSTOMER_ID BIGINT,
  ORDER_DATE TIMESTAMP,
  DELIVERY_STAFF_ID BIGINT,
  DESCRIPTION VARCHAR(250),
  SLIP_NUMBER VARCHAR(50),
  ORDER_TYPE VARCHAR(10),
  ROUTE_NAME VARCHAR(50),
  DELIVERY_DATE DATE,
  AMOUNT DECIMAL(18, 2),
  FN_STATUS INT,
  COLLECTED DECIMAL(18, 2),
  FN_NOTE VARCHAR(500)
);

CREATE TABLE DELIVERY_ORDER_DETAIL (
  ORDER_ID BIGINT,
  PRODUCT_ID BIGINT,
  QUANTITY INT,
  PRICE DECIMAL(18, 2)
);

-- A package (kiện hàng) of an order, known by its barcode, and the products packed into it.
CREATE TABLE DELIVERY_PO (
  PO_ID BIGINT PRIMARY KEY,
  PO_BARCODE VARCHAR(50),
  ORDER_ID BIGINT,
  STATUS INT,
  NOTE VARCHAR(500),
  UPDATE_USER VARCHAR(50),
  UPDATE_DATE TIMESTAMP
);

CREATE TABLE DELIVERY_PO_DETAIL (
  PO_ID BIGINT,
  PRODUCT_ID BIGINT,
  QUANTITY INT,
  PRIMARY KEY (PO_ID, PRODUCT_ID)
);

-- Photos of a package; FILE_NAME is the name the photo is uploaded under.
CREATE TABLE DELIVERY_PO_IMAGE (
  MEDIA_ITEM_ID BIGINT PRIMARY KEY,
  PO_BARCODE VARCHAR(50),
  ORDER_NUMBER VARCHAR(50),
  FILE_NAME VARCHAR(250),
  CREATE_USER VARCHAR(50),
  CREATE_DATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Reward programmes of a month (at most three are shown, by ORDER_NO) and each staff's plan and
-- result in them.
CREATE TABLE REWARD_PROGRAM (
  PROGRAM_ID BIGINT PRIMARY KEY,
  TITLE VARCHAR(250),
  REWARD_MONTH DATE,
  ORDER_NO INT
);

CREATE TABLE STAFF_REWARD (
  PROGRAM_ID BIGINT,
  STAFF_ID BIGINT,
  PLAN_VALUE DECIMAL(18, 2),
  DONE_VALUE DECIMAL(18, 2)
);
