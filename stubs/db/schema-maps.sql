-- Server replacement: tables of the map server (maps.example), which the map view asks for tiles and
-- addresses.

-- One plain tile image per map layer and region. A tile request gets the image of the smallest region
-- of its layer that holds the centre of the requested box.
CREATE TABLE MAP_TILE (
  TILE_ID BIGINT PRIMARY KEY,
  LAYER_NAME VARCHAR(50),
  MIN_LAT DOUBLE,
  MIN_LNG DOUBLE,
  MAX_LAT DOUBLE,
  MAX_LNG DOUBLE,
  CONTENT_TYPE VARCHAR(50),
  BODY BLOB
);

-- Known addresses with their position; a point gets the nearest one.
CREATE TABLE MAP_ADDRESS (
  ADDRESS_ID BIGINT PRIMARY KEY,
  ADDRESS VARCHAR(250),
  LAT DOUBLE,
  LNG DOUBLE
);
