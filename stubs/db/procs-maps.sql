-- Server replacement: procedures of the map server (maps.example). They are named by request path.

-- A WMS tile (LAYERS, BBOX = west,south,east,north): the image of the smallest region of the layer that
-- holds the centre of the box.
-- proc: /vtmapservice/wms
SELECT CONTENT_TYPE, BODY FROM MAP_TILE
WHERE LAYER_NAME = :layers
  AND (CAST(REGEXP_SUBSTR(:bbox, '[^,]+', 1, 2) AS DOUBLE) + CAST(REGEXP_SUBSTR(:bbox, '[^,]+', 1, 4) AS DOUBLE)) / 2
      BETWEEN MIN_LAT AND MAX_LAT
  AND (CAST(REGEXP_SUBSTR(:bbox, '[^,]+', 1, 1) AS DOUBLE) + CAST(REGEXP_SUBSTR(:bbox, '[^,]+', 1, 3) AS DOUBLE)) / 2
      BETWEEN MIN_LNG AND MAX_LNG
ORDER BY (MAX_LAT - MIN_LAT) * (MAX_LNG - MIN_LNG)
LIMIT 1;

-- The address of a point (f=getaddr, pt = lat,lng): the nearest known address within about 5 km.
-- proc: /vtmapservice/geoprocessing
SELECT COALESCE(
  (SELECT JSON_OBJECT('status': 'OK', 'items': JSON_ARRAY(JSON_OBJECT('address': ADDRESS)))
   FROM MAP_ADDRESS
   WHERE :f = 'getaddr'
     AND POWER(LAT - CAST(REGEXP_SUBSTR(:pt, '[^,]+', 1, 1) AS DOUBLE), 2)
       + POWER(LNG - CAST(REGEXP_SUBSTR(:pt, '[^,]+', 1, 2) AS DOUBLE), 2) < 0.0025
   ORDER BY POWER(LAT - CAST(REGEXP_SUBSTR(:pt, '[^,]+', 1, 1) AS DOUBLE), 2)
          + POWER(LNG - CAST(REGEXP_SUBSTR(:pt, '[^,]+', 1, 2) AS DOUBLE), 2)
   LIMIT 1),
  JSON_OBJECT('status': 'ZERO_RESULTS')) AS JSON;
