package com.seldatix.dmshyperion.dmsmt.entities.json.object;

import java.io.Serializable;

/**
 * Phần tử của ListStoreEntities (danh sách cửa hàng dạng JSON); chưa có nơi nào đọc trường của nó.
 */
public class StoreEntities implements Serializable {
}
