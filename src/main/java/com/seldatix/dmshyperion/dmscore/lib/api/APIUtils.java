/*
 * Turns a promotion-calculation response into order detail rows grouped under numeric keys.
 * parseCalPromotionMsg reads up to three result sets from the MessageResult by position. The first
 * becomes sale rows under key 20, the second promotion-item rows under key 1, and the third money
 * discount rows under key 2. Keys 3, 4, 5, 11 and 14 are always present but stay empty.
 * getInstance lazily builds one shared instance with double-checked locking, but the parsing
 * method is static and uses no instance state.
 */
package com.seldatix.dmshyperion.dmscore.lib.api;

import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class APIUtils {
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully constructed instance.
	 */
	private static volatile APIUtils instance = null;
	private final static Object lockObject = new Object();

	/**
	 * singleton
	 * 
	 * @return
	 */
	public static APIUtils getInstance() {
		// The unlocked first check skips locking once the instance exists. The second check inside
		// the lock stops two threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (lockObject) {
				if (instance == null) {
					instance = new APIUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Parser thong tin cal promotion
	 * 
	 * @param msg
	 * @return
	 */
	public static SortedMap<Long, ArrayList<OrderDetailViewDTO>> parseCalPromotionMsg(MessageResult msg, OrderViewDTO srcOrderDTO) {
		// A TreeMap iterates keys in ascending order (1, 2, 3, 4, 5, 11, 14, 20). All eight keys
		// are pre-filled so callers get a list for each one, even when the data is empty or
		// parsing fails.
		SortedMap<Long, ArrayList<OrderDetailViewDTO>> res = new TreeMap<>();
		res.put(20L, new ArrayList<OrderDetailViewDTO>());
		res.put(1L, new ArrayList<OrderDetailViewDTO>());
		res.put(2L, new ArrayList<OrderDetailViewDTO>());
		res.put(3L, new ArrayList<OrderDetailViewDTO>());
		res.put(4L, new ArrayList<OrderDetailViewDTO>());
		res.put(5L, new ArrayList<OrderDetailViewDTO>());
		res.put(14L, new ArrayList<OrderDetailViewDTO>());
		res.put(11L, new ArrayList<OrderDetailViewDTO>());
		// Any exception is printed and swallowed, and the map keeps whatever was stored before the
		// failure. For example, a non-numeric GROUP_LEVEL_ID in the second result set leaves key 1
		// as its pre-filled empty list, while key 20 already holds the sales.
		try {
			ArrayList<OrderDetailViewDTO> listSale = new ArrayList<>();
			List<DataResult> dataResults = msg.getData();
			// Null or empty data returns the eight empty lists unchanged.
			if (dataResults == null || (dataResults != null && dataResults.size() == 0)) {
				return res;
			}

			// chi tiet hang ban -> Ket qua thu nhat
			if (dataResults != null && dataResults.size() > 0 && dataResults.get(0) != null) {

				DataResult dataResultSale = dataResults.get(0);
				List<List<Object>> sale_details = dataResultSale.getResultData();
				if (sale_details != null && sale_details.size() > 0) {
					for (int h = 0; h < sale_details.size(); h++) {
						OrderDetailViewDTO osDTO = new OrderDetailViewDTO();
						osDTO.orderDetailDTO = new SaleOrderDetailDTO();
						osDTO.orderDetailDTO.productId = StringUtil.parseInt(dataResultSale.getValByColName(h, "PRODUCT_ID"));
						osDTO.productCode = dataResultSale.getValByColName(h, "PRODUCT_CODE");
						osDTO.productName = dataResultSale.getValByColName(h, "PRODUCT_NAME");
						osDTO.product_note = dataResultSale.getValByColName(h, "PRODUCT_NOTE");// ghi chu hang hoa
						osDTO.price_change = dataResultSale.getValByColName(h, "NOTE_PRICE");
						osDTO.lot_date = dataResultSale.getValByColName(h, "LOT_DATE");
						osDTO.order_type = StringUtil.parseInt(dataResultSale.getValByColName(h, "ORDER_TYPE"));
						osDTO.convfact = StringUtil.parseInt(dataResultSale.getValByColName(h, "CONVFACT"));
						// Stock is parsed as a double and truncated to long, and stockActual
						// starts equal to it.
						osDTO.stock = (long) StringUtil.parseDouble(dataResultSale.getValByColName(h, "STOCK_QUANTITY"));

						osDTO.stockActual = osDTO.stock;// mac dinh
						osDTO.orderDetailDTO.quantity = StringUtil.parseDouble(dataResultSale.getValByColName(h, "QUANTITY"));
						// Quantity is truncated for display and editing. "3.7" gives quantityEdit
						// 3, quantity "3" and quantityRetail 3, while orderDetailDTO.quantity
						// keeps 3.7.
						osDTO.quantityEdit = (long) osDTO.orderDetailDTO.quantity;
						osDTO.quantity = osDTO.quantityEdit + "";
						osDTO.orderDetailDTO.quantityRetail = osDTO.quantityEdit;

						// Package price is the unit price times convfact, for example 1000 * 24 =
						// 24000.
						osDTO.orderDetailDTO.price = StringUtil.parseDoubleClearNumberFormat(dataResultSale.getValByColName(h, "PRICE"));
						// gia thung = gia le * convfact
						osDTO.orderDetailDTO.packagePrice = osDTO.orderDetailDTO.price * osDTO.convfact;
						osDTO.orderDetailDTO.setAmount(StringUtil.parseDoubleClearNumberFormat(dataResultSale.getValByColName(h, "AMOUNT")));
						osDTO.orderDetailDTO.setDiscountAmount(StringUtil.parseDoubleClearNumberFormat(dataResultSale.getValByColName(h, "DISCOUNT")));

						// groupLevelId is set only when the column is non-null. Long.parseLong
						// throws on non-numeric text, which ends all further parsing through the
						// catch.
						if (dataResultSale.getValByColName(h, "GROUP_LEVEL_ID") != null) {
							osDTO.orderDetailDTO.groupLevelId = Long.parseLong(dataResultSale.getValByColName(h, "GROUP_LEVEL_ID"));
						}

						// h always equals the list's current size here, so add(h, ...) appends.
						listSale.add(h, osDTO);
					}

					// Key 20 is replaced only when the first result set has rows.
					res.put(20L, listSale);
				}
			}

			// chi tiet hang khuyen mai theo ma CTKM
			ArrayList<OrderDetailViewDTO> listPromotionInPro = new ArrayList<>();
			if (dataResults != null && dataResults.size() > 1) {
				DataResult dataResultPromotionInPro = dataResults.get(1);
				List<List<Object>> promotion_co_details = dataResultPromotionInPro.getResultData();
				if (promotion_co_details != null && promotion_co_details.size() > 0) {
					for (int h = 0; h < promotion_co_details.size(); h++) {
						OrderDetailViewDTO osDTO = new OrderDetailViewDTO();
						osDTO.orderDetailDTO = new SaleOrderDetailDTO();
						osDTO.orderDetailDTO.productId = StringUtil.parseInt(dataResultPromotionInPro.getValByColName(h, "PRODUCT_ID"));
						osDTO.productCode = dataResultPromotionInPro.getValByColName(h, "PRODUCT_CODE");
						osDTO.productName = dataResultPromotionInPro.getValByColName(h, "PRODUCT_NAME");
						osDTO.convfact = StringUtil.parseInt(dataResultPromotionInPro.getValByColName(h, "CONVFACT"));
						osDTO.stock = (long) StringUtil.parseDouble(dataResultPromotionInPro.getValByColName(h, "STOCK_QUANTITY"));

						osDTO.stockActual = osDTO.stock;// mac dinh
						osDTO.orderDetailDTO.quantity = StringUtil.parseDouble(dataResultPromotionInPro.getValByColName(h, "QUANTITY"));
						osDTO.quantityEdit = (long) osDTO.orderDetailDTO.quantity;
						osDTO.quantity = osDTO.quantityEdit + "";

						// The free-item ceiling is the truncated quantity the server returned.
						osDTO.orderDetailDTO.maxQuantityFree = (int) osDTO.orderDetailDTO.quantity;

						osDTO.type = 1;// TYPE_FREE_ITEM =1 la hang khuyen mai

						osDTO.orderDetailDTO.programeCode = dataResultPromotionInPro.getValByColName(h, "PROMOTION_CODE");
						osDTO.orderDetailDTO.programeType = 0;// CTKM

						// PROMOTION_ID is parsed as a double and truncated, so "15.0" gives 15.
						osDTO.orderDetailDTO.programeId = (long) StringUtil.parseDouble(dataResultPromotionInPro.getValByColName(h, "PROMOTION_ID"));
						if (dataResultPromotionInPro.getValByColName(h, "GROUP_LEVEL_ID") != null) {
							osDTO.orderDetailDTO.groupLevelId =
									Long.parseLong(dataResultPromotionInPro.getValByColName(h, "GROUP_LEVEL_ID"));

						}
						listPromotionInPro.add(h, osDTO);
					}
				}
			}
			// Key 1 is always replaced with the new list, even when it is empty.
			res.put(1L, listPromotionInPro);

			// khuyen mai / chiet khau tien -> Ket qua thu ba
			ArrayList<OrderDetailViewDTO> listPromotionInKey = new ArrayList<>();
			if (dataResults != null && dataResults.size() > 2) {
				DataResult dataResultPromotionInKey = dataResults.get(2);
				List<List<Object>> promotion_co_details = dataResultPromotionInKey.getResultData();
				if (promotion_co_details != null && promotion_co_details.size() > 0) {
					for (int h = 0; h < promotion_co_details.size(); h++) {
						OrderDetailViewDTO osDTO = new OrderDetailViewDTO();
						osDTO.orderDetailDTO = new SaleOrderDetailDTO();
						// Money discount rows carry no product, only a fixed display name and
						// promotionType 1.
						osDTO.productName = "KM/CK tiền";
						osDTO.promotionType = 1;// KM tien
						Double amount = StringUtil.parseDoubleClearNumberFormat(dataResultPromotionInKey.getValByColName(h, "DISCOUNT"));

						osDTO.orderDetailDTO.setAmount(amount);
						// Amount and discount amount both hold the same DISCOUNT value.
						osDTO.orderDetailDTO.setDiscountAmount(osDTO.orderDetailDTO.getAmount());
						if (dataResultPromotionInKey.getValByColName(h, "GROUP_LEVEL_ID") != null) {
							osDTO.orderDetailDTO.groupLevelId = Long.parseLong(dataResultPromotionInKey.getValByColName(h, "GROUP_LEVEL_ID"));
						}

						// The note and delivery date come from the GHICHU and NGAYGIAO columns as
						// raw strings.
						osDTO.description = dataResultPromotionInKey.getValByColName(h, "GHICHU");
						osDTO.deliverydatestr = dataResultPromotionInKey.getValByColName(h, "NGAYGIAO");
						listPromotionInKey.add(h, osDTO);
					}
				}
			}
			res.put(2L, listPromotionInKey);
		} catch (Exception e) {
			// The stack trace is printed and the partially filled map is still returned below.
			e.printStackTrace();
		}
		return res;
	}
}
