-- Server replacement, dmsmt: the PHP API (index.php?r=api/…), answered as {"status":…,"data":[…]}.

-- The gifts that consumer :id has points enough for.
-- proc: api/viewlistproductspromo
SELECT JSON_OBJECT('status': 1, 'data': COALESCE(
         (SELECT JSON_ARRAYAGG(JSON_OBJECT('product_id': g.PRODUCT_ID, 'gift_name': g.GIFT_NAME,
                  'point': g.POINT, 'total_point': c.TOTAL_POINT, 'pid': c.PID,
                  'customer_name': c.FIRST_NAME || ' ' || c.LAST_NAME) ORDER BY g.POINT)
          FROM PES_GIFT g JOIN PES_CUSTOMER c ON c.PID = CAST(:id AS BIGINT)
          WHERE g.POINT <= c.TOTAL_POINT), JSON '[]')) AS JSON;
