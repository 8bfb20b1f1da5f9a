/*
 * Holds the working state of one sales order on the device: sold lines, promotion lines grouped by
 * kind, per-product stock totals and promotion-usage counters. It turns that state into JSON
 * arrays of SQL statements for a new order, a customer PO or a return. Stock checking runs in two
 * steps: checkStockTotal sums each product's quantities into listDistinctProduct and points every
 * counted line's totalOrderQuantity at that shared total, then checkStockTotalSuccess compares
 * those totals with stock. checkStockTotalAccumulationProduct reuses the same totals and rebuilds
 * listUsingProduct to cut or swap the free products of listPromotionAccumulation entries to what
 * stock allows. shareAmountPromotionForBuyProduct and calculateDiscount write discount amounts,
 * promo detail rows and promo map rows onto the sold lines, and the generators read per-line rows
 * from listProduct and order-level rows from the separate list fields, taking staff and shop ids
 * from the global user profile.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import androidx.collection.LongSparseArray;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.BuyInfoLevel;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.GroupLevelDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.GroupLevelDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.PromotionProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.QuantityRevicevedDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.RoutingCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderLotDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoLotDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SalePromoMapDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StockTotalDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class OrderViewDTO implements Serializable {

    private static final long serialVersionUID = 6869413775679487049L;

    public static final int NUM_PROMOTION_TYPE = 7;

    //status
    public static final int STATE_NEW = 0;
    /**
     * Screen states for the order; stateOrder starts at STATE_VIEW_ORDER, and none of the methods
     * shown here branch on it.
     */
    public static final int STATE_VIEW_ORDER = 1;
    public static final int STATE_VIEW_PO = 2;
    public static final int STATE_EDIT = 3;
    public static final int STATE_COPY = 4;
    public static final int STATE_HISTORY = 5;

    //index
    public static final int INDEX_PROMOTION_PRODUCT = 1;
    public static final int INDEX_PROMOTION_ORDER = 2;
    public static final int INDEX_PROMOTION_ACCUMULATION = 3;
    public static final int INDEX_PROMOTION_NEW_OPEN = 4;
    public static final int INDEX_PROMOTION_KEY_SHOP = 5;
    public static final int INDEX_PROMOTION_PRODUCT_MONEY = 11;
    public static final int INDEX_BUY_PRODUCT = 20;
    public static final int INDEX_PROMOTION_NEW_OPEN_MONEY = 14;

    /**
     * Order header; generateNewOrderSql and generateNewPOCustomerSql copy its createDate and
     * createUser onto every detail line, and its amount bounds the accumulated discount in
     * calculateDiscount.
     */
    public SaleOrderDTO orderInfo = new SaleOrderDTO();
    public SaleOrderDTO orderTemp = null;
    public CustomerDTO customer = new CustomerDTO();
    public String customerType;
    public GroupLevelDTO groupLevel;
    /**
     * The transient lists are not written by Java serialization, so an object read back from a
     * stream has null in them instead of an empty list; listPromotionChange and the lack and
     * distinct-product maps are not transient and travel with the object.
     */
    public transient ArrayList<OrderDetailViewDTO> listBuyOrders = new ArrayList<OrderDetailViewDTO>();  // list hang ban
    public transient ArrayList<OrderDetailViewDTO> listPromotionOrders = new ArrayList<OrderDetailViewDTO>(); //list hang khuyen mai
    public transient ArrayList<OrderDetailViewDTO> listPromotionOrder = new ArrayList<OrderDetailViewDTO>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionAccumulation = new ArrayList<OrderDetailViewDTO>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionAccumulationTemp = new ArrayList<OrderDetailViewDTO>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionNewOpen = new ArrayList<OrderDetailViewDTO>();
    /**
     * Groups of interchangeable free products, keyed by the keyList value of an accumulation
     * promotion item; checkStockTotalAccumulationProduct looks a group up here to swap or spread
     * quantities when stock runs short.
     */
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> listPromotionChange = new TreeMap<Long, ArrayList<OrderDetailViewDTO>>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionKeyShop = new ArrayList<OrderDetailViewDTO>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionOrdersMoney = new ArrayList<OrderDetailViewDTO>(); //list hang khuyen mai
    public transient ArrayList<OrderDetailViewDTO> listPromotionNewOpenMoney = new ArrayList<OrderDetailViewDTO>(); //list hang khuyen mai
    public transient ArrayList<BuyInfoLevel> buyInfoLevelArray;
    public transient ArrayList<ApParamDTO> listPriority = new ArrayList<ApParamDTO>();

    public boolean isFirstInit = true;
    public int stateOrder = STATE_VIEW_ORDER;
    public boolean isBackToRemainOrder = false;

    public String beginTimeVisit = "";
    public String deliveryTime = "";
    public String deliveryDate = "";
    public String description = "";
    public boolean isEnableButton = true;
    public boolean isChangeData = false;
    public StaffCustomerDTO staffCusDto = new StaffCustomerDTO();
    public RoutingCustomerDTO routingCusDTO = new RoutingCustomerDTO();
    /**
     * Filled by checkStockTotalSuccess with one line per product that lacks stock; the first line
     * met for a product is the one stored, later lines for the same product are not added.
     */
    public SortedMap<Long, OrderDetailViewDTO> listLackRemainProduct = new TreeMap<Long, OrderDetailViewDTO>();
    /**
     * Subset of the lacking products that came from type 5 entries of listPromotionAccumulation,
     * filled alongside listLackRemainProduct.
     */
    public SortedMap<Long, OrderDetailViewDTO> listLackRemainAccumulationProduct = new TreeMap<Long, OrderDetailViewDTO>();
    public transient ArrayList<OrderDetailViewDTO> listPromotionForOrderChange = new  ArrayList<OrderDetailViewDTO>();

    /**
     * Received-quantity records per promotion program, appended to by setPromotionProduct, matched
     * by code, group and level in shareAmountPromotionForBuyProduct, and zeroed by
     * checkQuantityReceived when no promotion line for them remains.
     */
    public transient ArrayList<SaleOrderPromotionDTO> productQuantityReceivedList = new ArrayList<SaleOrderPromotionDTO>();
    public transient ArrayList<SaleOrderPromotionDTO> orderQuantityReceivedList = new ArrayList<SaleOrderPromotionDTO>();
    /**
     * These lists start as null, and every generator tests for null before iterating them.
     */
    public transient ArrayList<SaleOrderLotDTO> listSaleOrderLot = null;
    public transient ArrayList<SaleOrderPromoLotDTO> listSaleOrderPromoLot = new ArrayList<SaleOrderPromoLotDTO>();
    public transient ArrayList<SaleOrderPromoDetailDTO> listSaleOrderPromoDetailDTO = null;
    public transient ArrayList<SaleOrderPromotionDTO> listSaleOrderPromotionDTO = null;
    public transient ArrayList<SalePromoMapDTO> listSalePromomapDTO = null;
    public long balancePromotion;
    /**
     * When true, calculateDiscount rebuilds listPromotionAccumulation from
     * listPromotionAccumulationTemp and spreads its discounts, then sets the flag back to false so
     * the next call skips that work.
     */
    public boolean isCalculatePromotion; // co tinh lai tam tinh hay ko.
    public boolean isCalAccuPromotion = false;
    /**
     * Source of the detail lines inserted by generateNewOrderSql and generateNewPOCustomerSql; it
     * is a separate list from listBuyOrders, which drives the stock checks and discount sharing.
     */
    public transient ArrayList<OrderDetailViewDTO> listProduct = new ArrayList<OrderDetailViewDTO>();
    public transient ArrayList<ArrayList<BuyInfoLevel>> buyInfoGroupArray = new ArrayList<ArrayList<BuyInfoLevel>>();
    /**
     * Promotion programs per product id, read in shareAmountPromotionForBuyProduct to add a status
     * 5 promo map row for each program a sold line does not already carry.
     */
    public transient LongSparseArray<ArrayList<PromotionProgrameDTO>> promotionArrayClone = new LongSparseArray<>();
    public transient ArrayList<Long> lstWrongProgrameId = new  ArrayList<Long>();
    public double discount;
    public int multiple;
    public int multipleUsing;
    /**
     * generateNewOrderSql emits the customer, staff-customer and routing updates only when this
     * equals 1 and the order amount is positive.
     */
    public int isFinalOrder;
    public long debitIdExist;
    public double paymentMoney;
    public boolean isHaveOneOrderPromotion;
    public double promotionTotalWeight;
    public String lastOrder;
    /**
     * Each element appends its own statements to the output array through
     * generateInsertPromotionMapDelta, in new and return orders.
     */
    public Collection<QuantityRevicevedDTO> listIncreasePromoQuantityReceived;
    public int staffId;
    public long numSKU;
    public long numSKUPromotion;

    public boolean isKeyShop = false;
    /**
     * Read only by generateQuantityReceiveMissingMessage, one message per value.
     */
    public HashMap<Long, QuantityRevicevedDTO> mapQuantityReceiveMissing = new HashMap<Long, QuantityRevicevedDTO>();
    /**
     * Running received counters per promotion; checkQuantityReceived subtracts from the first
     * entry whose program id matches a promotion that no longer has any line in the order.
     */
    public HashMap<Long, QuantityRevicevedDTO> mapQuantityReviceved = new HashMap<Long, QuantityRevicevedDTO>();

    /**
     * chua cong hang ban va khuyen mai
     */
    public SortedMap<Long, OrderDetailViewDTO> listDistinctProduct = new TreeMap<>();
    /**
     * chua list cac hang ban va khuyen mai
     */
    SortedMap<Integer, Integer> listUsingProduct = new TreeMap<>();

    /**
     * Accessors for the two totals that calculateDiscount resets to zero and then accumulates from
     * type 4 accumulation promotions.
     */
    public double getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(double promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public double getPromotionMaxDiscount() {
        return promotionMaxDiscount;
    }

    public void setPromotionMaxDiscount(double promotionMaxDiscount) {
        this.promotionMaxDiscount = promotionMaxDiscount;
    }

    /**
     * Sum of the discount amounts of the type 4 accumulation promotions that fit under the order
     * amount in calculateDiscount; promotionMaxDiscount sums their maxAmountFree the same way.
     */
    private double promotionDiscount;
    private double promotionMaxDiscount;

    /**
     * Sinh sql cho tao don hang
     *
     * @return JSONArray
     */
    public JSONArray generateNewOrderSql() {
        // Statements are appended in a fixed order: order header, then for each line its detail
        // insert, promo detail rows and promo map rows, then promotion, lot and promo lot rows,
        // the customer updates and the promotion map deltas.
        JSONArray listSql = new JSONArray();
        // This local staffId hides the field of the same name, so the field plays no part here;
        // Integer.valueOf on the next line throws NumberFormatException when the shop id text is
        // not a whole number.
        int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        //insert sql order
        listSql.put(orderInfo.generateCreateSql());
        for (OrderDetailViewDTO itemOrder : listProduct) {
            // Every detail takes the header's create date and user and the profile's shop and
            // staff, overwriting whatever the line held.
            itemOrder.orderDetailDTO.createDate = orderInfo.createDate;
            itemOrder.orderDetailDTO.createUser = orderInfo.createUser;
            itemOrder.orderDetailDTO.shopId = shopId;
            itemOrder.orderDetailDTO.staffId = staffId;
            //insert sql order_detail
            listSql.put(itemOrder.orderDetailDTO.generateCreateSql());

            // Called once per line with this order and the line's detail, before that line's promo
            // rows are added.
            StockTotalDTO.createStockTotalInfo(this, itemOrder.orderDetailDTO);

            if (itemOrder.listPromoDetail != null && !itemOrder.listPromoDetail.isEmpty()) {
                for (SaleOrderPromoDetailDTO saleOrderPromoDetailDTO : itemOrder.listPromoDetail) {
                    // Zero-amount promo details are still inserted here, whereas the PO variant
                    // keeps only amounts above zero.
                    if (saleOrderPromoDetailDTO.discountAmount >= 0) {
                        listSql.put(saleOrderPromoDetailDTO.generateJsonSaleOrderPromoDetail());
                    }
                }
            }
            if (itemOrder.lstPromotionMap != null && !itemOrder.lstPromotionMap.isEmpty()) {
                for (SalePromoMapDTO promoMapDTO : itemOrder.lstPromotionMap) {
                    listSql.put(promoMapDTO.generateInsertSql());

                }
            }
        }
        //apend them
        if (listProduct.isEmpty()) {
            // An order without detail lines is only logged; the header insert above is still part
            // of the returned array.
            ServerLogger.sendLog("Don hang khong co chi tiet khi gen json createOrder: " + orderInfo.saleOrderId, 2);
        }
        if (productQuantityReceivedList != null) {
            for (SaleOrderPromotionDTO saleOrderPromotionDTO : productQuantityReceivedList) {
                listSql.put(saleOrderPromotionDTO.generateJsonInsertSaleOrderPromotion());
            }
        }
        if (listSaleOrderLot != null) {
            for (SaleOrderLotDTO saleOrderLotDTO : listSaleOrderLot) {
                listSql.put(saleOrderLotDTO.generateJsonInsertSaleOrderLot());
            }
        }
        if (listSaleOrderPromoLot != null) {
            for (SaleOrderPromoLotDTO saleOrderPromoLotDTO : listSaleOrderPromoLot) {
                listSql.put(saleOrderPromoLotDTO.generateJsonSaleOrderPromoLot());
            }
        }
        // Only a final order with a positive amount updates the customer, staff-customer and
        // routing records; a zero-amount or draft order leaves them untouched.
        if (orderInfo.getAmount() > 0 && isFinalOrder == 1) {
            listSql.put(customer.generateUpdateFromOrderSql());

            listSql.put(staffCusDto.generateInsertOrUpdateFromOrderSql());

            listSql.put(routingCusDTO.generateUpdateFromOrderSql());
        }

        if (listIncreasePromoQuantityReceived != null) {
            for (QuantityRevicevedDTO quantityRevicevedDTO : listIncreasePromoQuantityReceived) {
                quantityRevicevedDTO.generateInsertPromotionMapDelta(listSql);
            }
        }

        return listSql;
    }

    /**
     * Kiem tra ton kho
     */
    public void checkStockTotal() {
        //1. add listDistinctProduct
        listDistinctProduct.clear();
        //1.1 add PRODUCT_OPEN HTTTM
        for (OrderDetailViewDTO viewDTO : listPromotionAccumulation) {
            // Accumulation entries of promotion type 5 are counted first, so a product first seen
            // here gets an aggregate marked with promotionType 6; products first seen in later
            // lists get the default type.
            if (viewDTO.promotionType == 5) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    // Only items with type 1 and a non-negative quantity are counted; the same
                    // filter is repeated in step 2 and in checkStockTotalSuccess so that only
                    // counted lines are linked and checked.
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        // Quantities of the same product add into one aggregate: for example a
                        // sold line of 10 and a free item of 2 for product 7 give an aggregate of
                        // 12.
                        if (listDistinctProduct.containsKey(productId)) {
                            listDistinctProduct.get(productId).orderDetailDTO.quantity += temp.orderDetailDTO.quantity;
                        } else {
                            OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                            orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                            orderDetailViewDTO.promotionType = 6;
                            orderDetailViewDTO.orderDetailDTO.quantity = temp.orderDetailDTO.quantity;
                            orderDetailViewDTO.orderDetailDTO.productId = temp.orderDetailDTO.productId;
                            // The aggregate takes its stock from the first line that created it;
                            // later lines for the product only add quantity and do not change
                            // stock.
                            orderDetailViewDTO.stock = temp.stock;
                            listDistinctProduct.put((long) temp.orderDetailDTO.productId, orderDetailViewDTO);
                        }
                    }
                }
            }
        }
        //1.2 add BUY_ORDER
        for (OrderDetailViewDTO viewDTO : listBuyOrders) {
            // Sold lines are counted with no type or quantity filter, so a negative sold quantity
            // lowers the product total.
            Long productId = (long) viewDTO.orderDetailDTO.productId;
            if (listDistinctProduct.containsKey(productId)) {
                listDistinctProduct.get(productId).orderDetailDTO.quantity += viewDTO.orderDetailDTO.quantity;
            } else {
                OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                orderDetailViewDTO.orderDetailDTO.quantity = viewDTO.orderDetailDTO.quantity;
                orderDetailViewDTO.orderDetailDTO.productId = viewDTO.orderDetailDTO.productId;
                orderDetailViewDTO.stock = viewDTO.stock;
                listDistinctProduct.put((long) viewDTO.orderDetailDTO.productId, orderDetailViewDTO);
            }
        }
        //1.3 add PRODUCT
        for (OrderDetailViewDTO viewDTO : listPromotionOrders) {
            if (viewDTO.promotionType == 0 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                Long productId = (long) viewDTO.orderDetailDTO.productId;
                if (listDistinctProduct.containsKey(productId)) {
                    listDistinctProduct.get(productId).orderDetailDTO.quantity += viewDTO.orderDetailDTO.quantity;
                } else {
                    OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                    orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                    orderDetailViewDTO.orderDetailDTO.quantity = viewDTO.orderDetailDTO.quantity;
                    orderDetailViewDTO.orderDetailDTO.productId = viewDTO.orderDetailDTO.productId;
                    orderDetailViewDTO.stock = viewDTO.stock;
                    listDistinctProduct.put((long) viewDTO.orderDetailDTO.productId, orderDetailViewDTO);
                }
            }
        }
        //1.4 add PRODUCT_OPEN
        for (OrderDetailViewDTO viewDTO : listPromotionOrder) {
            if (viewDTO.promotionType == 2) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        if (listDistinctProduct.containsKey(productId)) {
                            listDistinctProduct.get(productId).orderDetailDTO.quantity += temp.orderDetailDTO.quantity;
                        } else {
                            OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                            orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                            orderDetailViewDTO.orderDetailDTO.quantity = temp.orderDetailDTO.quantity;
                            orderDetailViewDTO.orderDetailDTO.productId = temp.orderDetailDTO.productId;
                            orderDetailViewDTO.stock = temp.stock;
                            listDistinctProduct.put((long) temp.orderDetailDTO.productId, orderDetailViewDTO);
                        }
                    }
                }
            }
        }

        // Type 8 entries of listPromotionNewOpen contribute their nested items the same way as the
        // type 2 entries of listPromotionOrder above.
        for (OrderDetailViewDTO viewDTO : listPromotionNewOpen) {
            if (viewDTO.promotionType == 8) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        if (listDistinctProduct.containsKey(productId)) {
                            listDistinctProduct.get(productId).orderDetailDTO.quantity += temp.orderDetailDTO.quantity;
                        } else {
                            OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                            orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                            orderDetailViewDTO.orderDetailDTO.quantity = temp.orderDetailDTO.quantity;
                            orderDetailViewDTO.orderDetailDTO.productId = temp.orderDetailDTO.productId;
                            orderDetailViewDTO.stock = temp.stock;
                            listDistinctProduct.put((long) temp.orderDetailDTO.productId, orderDetailViewDTO);
                        }
                    }
                }
            }
        }

        // Key shop lines of type 10 are counted directly rather than through nested items.
        for (OrderDetailViewDTO viewDTO : listPromotionKeyShop) {
            if (viewDTO.promotionType == 10 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                Long productId = (long) viewDTO.orderDetailDTO.productId;
                if (listDistinctProduct.containsKey(productId)) {
                    listDistinctProduct.get(productId).orderDetailDTO.quantity += viewDTO.orderDetailDTO.quantity;
                } else {
                    OrderDetailViewDTO orderDetailViewDTO = new OrderDetailViewDTO();
                    orderDetailViewDTO.orderDetailDTO = new SaleOrderDetailDTO();
                    orderDetailViewDTO.orderDetailDTO.quantity = viewDTO.orderDetailDTO.quantity;
                    orderDetailViewDTO.orderDetailDTO.productId = viewDTO.orderDetailDTO.productId;
                    orderDetailViewDTO.stock = viewDTO.stock;
                    listDistinctProduct.put((long) viewDTO.orderDetailDTO.productId, orderDetailViewDTO);
                }
            }
        }

        //2. Set total order cho tung san pham
        //2.1 se update BUY_ORDER
        for (OrderDetailViewDTO viewDTO : listBuyOrders) {
            Long productId = (long) viewDTO.orderDetailDTO.productId;
            if (listDistinctProduct.containsKey(productId)) {
                // Every line of a product points at the same aggregate object, so a later change
                // to the aggregate, as in checkStockTotalAccumulationProduct, is seen by all of
                // them without another pass.
                viewDTO.totalOrderQuantity = listDistinctProduct.get(productId);
            }
        }

        //2.2 se update PRODUCT
        for (OrderDetailViewDTO viewDTO : listPromotionOrders) {
            if (viewDTO.promotionType == 0 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                Long productId = (long) viewDTO.orderDetailDTO.productId;
                if (listDistinctProduct.containsKey(productId)) {
                    viewDTO.totalOrderQuantity = listDistinctProduct.get(productId);
                }
            }
        }
        //2.3 se update PRODUCT_OPEN
        for (OrderDetailViewDTO viewDTO : listPromotionOrder) {
            if (viewDTO.promotionType == 2) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        if (listDistinctProduct.containsKey(productId)) {
                            temp.totalOrderQuantity = listDistinctProduct.get(productId);
                        }
                    }
                }
            }
        }
        //2.4 se update PRODUCT_TOTAL_QUANTITY  // HTTTM muc 3 don hang
        for (OrderDetailViewDTO viewDTO : listPromotionAccumulation) {
            if (viewDTO.promotionType == 5) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        if (listDistinctProduct.containsKey(productId)) {
                            temp.totalOrderQuantity = listDistinctProduct.get(productId);
                        }
                    }
                }
            }
        }
        //2.5 se update PRODUCT_TOTAL_OPEN
        for (OrderDetailViewDTO viewDTO : listPromotionNewOpen) {
            if (viewDTO.promotionType == 8) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        Long productId = (long) temp.orderDetailDTO.productId;
                        if (listDistinctProduct.containsKey(productId)) {
                            temp.totalOrderQuantity = listDistinctProduct.get(productId);
                        }
                    }
                }
            }
        }

        //2.6 se update KEY SHOP TOTAL QUANTITY
        for (OrderDetailViewDTO viewDTO : listPromotionKeyShop) {
            if (viewDTO.promotionType == 10 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                Long productId = (long) viewDTO.orderDetailDTO.productId;
                if (listDistinctProduct.containsKey(productId)) {
                    viewDTO.totalOrderQuantity = listDistinctProduct.get(productId);
                }
            }
        }

    }

    /**
     * Kiem tra xem du hang hay thieu hang
     *
     * @return true la du hang, false la thieu hang
     */
    public boolean checkStockTotalSuccess() {
        //mac dinh la du
        listLackRemainProduct.clear();
        listLackRemainAccumulationProduct.clear();
        // Reads totalOrderQuantity, which checkStockTotal sets, so that method must have run first
        // on the same lists; both lack maps are cleared so each call reflects only the current
        // lines.
        boolean isSuccess = true;
        //1.1 check BUY_ORDER
        for (OrderDetailViewDTO viewDTO : listBuyOrders) {
            //khong khai bao ton
            //hoac tong ban > ton
            if (viewDTO.stock <= 0 || viewDTO.totalOrderQuantity.orderDetailDTO.quantity > viewDTO.stock) {
                //chi add 1 sp vao de update; khong add toan bo qty van ve
                Long productId = (long) viewDTO.orderDetailDTO.productId;
                // isSuccess only turns false when a product is newly added, but a product already
                // in the map has set it false earlier, so the result still reports any lack.
                if (!listLackRemainProduct.containsKey(productId)) {
                    listLackRemainProduct.put((long) viewDTO.orderDetailDTO.productId, viewDTO);
                    isSuccess = false;
                }
            }


        }
        //1.2 check PRODUCT
        for (OrderDetailViewDTO viewDTO : listPromotionOrders) {
            if (viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                // Promotion lines are only checked when the product total is positive, so a
                // product with no stock and nothing ordered is not reported; sold lines above have
                // no such guard.
                if (viewDTO.totalOrderQuantity.orderDetailDTO.quantity > 0) {
                    if (viewDTO.stock <= 0 || viewDTO.totalOrderQuantity.orderDetailDTO.quantity > viewDTO.stock) {
                        //chi add 1 sp vao de update; khong add toan bo qty van ve
                        Long productId = (long) viewDTO.orderDetailDTO.productId;
                        if (!listLackRemainProduct.containsKey(productId)) {
                            listLackRemainProduct.put((long) viewDTO.orderDetailDTO.productId, viewDTO);
                            isSuccess = false;
                        }
                    }
                }
            }
        }
        //1.3 check REMAIN PRODUCT OPEN
        for (OrderDetailViewDTO viewDTO : listPromotionOrder) {
            if (viewDTO.promotionType == 2) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        if (temp.totalOrderQuantity.orderDetailDTO.quantity > 0) {
                            if (temp.stock <= 0 || temp.totalOrderQuantity.orderDetailDTO.quantity > temp.stock) {
                                //chi add 1 sp vao de update; khong add toan bo qty van ve
                                Long productId = (long) temp.orderDetailDTO.productId;
                                if (!listLackRemainProduct.containsKey(productId)) {
                                    listLackRemainProduct.put((long) temp.orderDetailDTO.productId, temp);
                                    isSuccess = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 1.4 check PRODUCT_TOTAL_QUANTITY (HTTTM)
        for (OrderDetailViewDTO viewDTO : listPromotionAccumulation) {
            if (viewDTO.promotionType == 5) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        if (temp.totalOrderQuantity.orderDetailDTO.quantity > 0 && (temp.stock <= 0 || temp.totalOrderQuantity.orderDetailDTO.quantity > temp.stock)) {
                            //chi add 1 sp vao de update; khong add toan bo qty van ve
                            Long productId = (long) temp.orderDetailDTO.productId;
                            if (!listLackRemainProduct.containsKey(productId)) {
                                listLackRemainProduct.put((long) temp.orderDetailDTO.productId, temp);
                                isSuccess = false;
                            }
                            // A lacking accumulation product is recorded in both maps, so a caller
                            // can tell which shortages come from those entries.
                            if (!listLackRemainAccumulationProduct.containsKey(productId)) {
                                listLackRemainAccumulationProduct.put((long) temp.orderDetailDTO.productId, temp);
                                isSuccess = false;
                            }

                        }
                    }
                }
            }
        }
        // 1.5 check PRODUCT_TOTAL_OPEN
        for (OrderDetailViewDTO viewDTO : listPromotionNewOpen) {
            if (viewDTO.promotionType == 8) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        if (temp.totalOrderQuantity.orderDetailDTO.quantity > 0) {
                            if (temp.stock <= 0 || temp.totalOrderQuantity.orderDetailDTO.quantity > temp.stock) {
                                //chi add 1 sp vao de update; khong add toan bo qty van ve
                                Long productId = (long) temp.orderDetailDTO.productId;
                                if (!listLackRemainProduct.containsKey(productId)) {
                                    listLackRemainProduct.put((long) temp.orderDetailDTO.productId, temp);
                                    isSuccess = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 1.6 check PRODUCT_TOTAL_QUANTITY (KEY_SHOP)
        for (OrderDetailViewDTO viewDTO : listPromotionKeyShop) {
            // Key shop lines are checked once per line, with the same positive-total guard as the
            // accumulation items.
            if (viewDTO.promotionType == 10 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                if (viewDTO.totalOrderQuantity.orderDetailDTO.quantity > 0 && (viewDTO.stock <= 0 || viewDTO.totalOrderQuantity.orderDetailDTO.quantity > viewDTO.stock)) {
                    //chi add 1 sp vao de update; khong add toan bo qty van ve
                    Long productId = (long) viewDTO.orderDetailDTO.productId;
                    if (!listLackRemainProduct.containsKey(productId)) {
                        listLackRemainProduct.put((long) viewDTO.orderDetailDTO.productId, viewDTO);
                        isSuccess = false;
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Gan tong so luong cua san pham cho item (tao moi neu chua co trong listDistinctProduct)
     *
     * @param item OrderDetailViewDTO
     */
    public void calculateTotalQuantityUsingPopupSelectPromotion(OrderDetailViewDTO item) {
        // When the product has no aggregate yet, one is created from this item's own quantity and
        // stock; when one exists, the item's quantity is not added again, it only gets linked to
        // it.
        OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) item.orderDetailDTO.productId);
        if (totalDTO == null) {
            totalDTO = new OrderDetailViewDTO();
            listDistinctProduct.put((long) item.orderDetailDTO.productId, totalDTO);
            totalDTO.orderDetailDTO = new SaleOrderDetailDTO();
            totalDTO.orderDetailDTO.quantity = item.orderDetailDTO.quantity;
            totalDTO.orderDetailDTO.productId = item.orderDetailDTO.productId;
            totalDTO.stock = item.stock;
        }
        // Linking lets the caller read or change the product total through
        // item.totalOrderQuantity.
        item.totalOrderQuantity = totalDTO;
    }

    /**
     * Tinh so luong dang su dung cua tung san pham (hang ban va khuyen mai, khong tinh HTTTM)
     */
    public void checkStockTotalWithoutAccumulation() {
        // Rebuilds, per product, the quantity already taken by sold lines, type 0 promotion lines
        // and the nested items of type 2 and type 8 entries; accumulation and key shop lines are
        // left out so the accumulation reallocation can add them one by one.
        listUsingProduct.clear();
        for (OrderDetailViewDTO viewDTO : listBuyOrders) {
            int productId = viewDTO.orderDetailDTO.productId;
            if (listUsingProduct.containsKey(productId)) {
                // Quantities are cast to int before summing, so any fraction is dropped.
                listUsingProduct.put(productId, listUsingProduct.get(productId) + (int) viewDTO.orderDetailDTO.quantity);
            } else {
                listUsingProduct.put(productId, (int) viewDTO.orderDetailDTO.quantity);
            }
        }
        for (OrderDetailViewDTO viewDTO : listPromotionOrders) {
            if (viewDTO.promotionType == 0 && viewDTO.type == 1 && viewDTO.orderDetailDTO.quantity >= 0) {
                int productId = viewDTO.orderDetailDTO.productId;
                if (listUsingProduct.containsKey(productId)) {
                    listUsingProduct.put(productId, listUsingProduct.get(productId) + (int) viewDTO.orderDetailDTO.quantity);
                } else {
                    listUsingProduct.put(productId, (int) viewDTO.orderDetailDTO.quantity);
                }
            }
        }
        for (OrderDetailViewDTO viewDTO : listPromotionOrder) {
            if (viewDTO.promotionType == 2) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        int productId = temp.orderDetailDTO.productId;
                        if (listUsingProduct.containsKey(productId)) {
                            listUsingProduct.put(productId, listUsingProduct.get(productId) + (int) temp.orderDetailDTO.quantity);
                        } else {
                            listUsingProduct.put(productId, (int) temp.orderDetailDTO.quantity);
                        }
                    }
                }
            }
        }
        for (OrderDetailViewDTO viewDTO : listPromotionNewOpen) {
            if (viewDTO.promotionType == 8) {
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    if (temp.type == 1 && temp.orderDetailDTO.quantity >= 0) {
                        int productId = temp.orderDetailDTO.productId;
                        if (listUsingProduct.containsKey(productId)) {
                            listUsingProduct.put(productId, listUsingProduct.get(productId) + (int) temp.orderDetailDTO.quantity);
                        } else {
                            listUsingProduct.put(productId, (int) temp.orderDetailDTO.quantity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Phan bo lai so luong hang khuyen mai HTTTM theo ton kho
     */
    public void checkStockTotalAccumulationProduct() {
        // Starts from the usage map built without accumulation items, then adds each accumulation
        // item's granted quantity to it as it goes, so items met later see the stock taken by
        // earlier ones.
        checkStockTotalWithoutAccumulation();
        for (OrderDetailViewDTO viewDTO : listPromotionAccumulation) {
            // Only type 5 entries are reallocated; other entries of listPromotionAccumulation are
            // left as they are.
            if (viewDTO.promotionType == 5) {
                boolean isUsed = false;
                // Items without keyList are each handled and the loop continues; the first item
                // with a keyList whose group exists is handled and then the break at the end of
                // the loop body ends it, so later keyed items are not processed.
                for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                    Long keyList = temp.keyList;
                    // An item without a group has no alternative product, so its quantity can only
                    // be trimmed to what stock leaves; a product without an aggregate in
                    // listDistinctProduct is skipped.
                    if (keyList == null) {
                        int productId = temp.orderDetailDTO.productId;
                        OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) productId);
                        if (totalDTO != null) {
                            if (!listUsingProduct.containsKey(productId)) {
                                listUsingProduct.put(productId, 0);
                            }
                            long lackQuantity;
                            long receivedQuantity;
                            // With stock 10, usage 7 and maxQuantityFree 5, usage plus max is 12,
                            // which reaches stock, so 3 is granted and 2 is lacking; with usage 3
                            // the full 5 is granted. With no stock the lack is the item's current
                            // quantity rather than its maximum.
                            if (totalDTO.stock <= 0) {
                                lackQuantity = (int) temp.orderDetailDTO.quantity;
                                receivedQuantity = 0;
                            } else if (listUsingProduct.get(productId) + temp.orderDetailDTO.maxQuantityFree >= totalDTO.stock) {
                                receivedQuantity = Math.max(0, totalDTO.stock - listUsingProduct.get(productId));
                                lackQuantity = temp.orderDetailDTO.maxQuantityFree - receivedQuantity;
                            } else {
                                receivedQuantity = temp.orderDetailDTO.maxQuantityFree;
                                lackQuantity = 0;
                            }
                            // The aggregate drops by the lacking amount so it matches the quantity
                            // actually granted.
                            totalDTO.orderDetailDTO.quantity -= lackQuantity;
                            temp.orderDetailDTO.quantity = (int) receivedQuantity;
                            if (listUsingProduct.containsKey(productId)) {
                                listUsingProduct.put(productId, (int) temp.orderDetailDTO.quantity + listUsingProduct.get(productId));
                            }
                            if (receivedQuantity > 0) {
                                isUsed = true;
                            }
                        }
                        continue;
                    }
                    // A keyList with no group in listPromotionChange is skipped with continue, so
                    // it does not end the loop the way a handled group does.
                    ArrayList<OrderDetailViewDTO> listChange = listPromotionChange.get(keyList);
                    if (listChange == null) {
                        continue;
                    }
                    // Groups whose products carry different maximums are handled product by
                    // product with a one-for-one swap; groups where every product shares one
                    // maximum are handled as one shared budget below.
                    if (!isPromotionNAorNB(listChange)) {
                        for (OrderDetailViewDTO promo : viewDTO.listPromotionForPromo21) {
                            if (keyList.equals(promo.keyList) && promo.type == 1 && promo.orderDetailDTO.quantity >= 0) {
                                int productId = promo.orderDetailDTO.productId;
                                OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) productId);
                                if (totalDTO != null) {
                                    if (!listUsingProduct.containsKey(productId)) {
                                        listUsingProduct.put(productId, 0);
                                    }
                                    long receivedQuantity;
                                    // With stock 10 and maxQuantityFree 3: usage 4 grants 3, usage
                                    // 8 grants 2, usage 12 grants 0.
                                    if (totalDTO.stock > 0) {
                                        if (listUsingProduct.get(productId) + promo.orderDetailDTO.maxQuantityFree < totalDTO.stock) {
                                            receivedQuantity = promo.orderDetailDTO.maxQuantityFree;
                                        } else if (listUsingProduct.get(productId) < totalDTO.stock) {
                                            receivedQuantity = totalDTO.stock - listUsingProduct.get(productId);
                                        } else {
                                            receivedQuantity = 0;
                                        }
                                    } else {
                                        receivedQuantity = 0;
                                    }
                                    // The aggregate is cut by the part of the maximum that was not
                                    // granted.
                                    totalDTO.orderDetailDTO.quantity -= promo.orderDetailDTO.maxQuantityFree - receivedQuantity;
                                    promo.orderDetailDTO.quantity = (int) receivedQuantity;
                                    if (listUsingProduct.containsKey(productId)) {
                                        listUsingProduct.put(productId, (int) promo.orderDetailDTO.quantity + listUsingProduct.get(productId));
                                    }
                                    // With nothing granted, the first other product of the group
                                    // that still has stock replaces this one at the same position
                                    // in the list.
                                    if (receivedQuantity == 0) {
                                        // het hang: thay bang san pham doi con ton
                                        boolean isReplaced = false;
                                        for (OrderDetailViewDTO change : listChange) {
                                            // A group product not yet in the list starts at zero
                                            // so the aggregate created for it does not count
                                            // quantity it was never given.
                                            if (!viewDTO.listPromotionForPromo21.contains(change)) {
                                                change.orderDetailDTO.quantity = 0;
                                            }
                                            calculateTotalQuantityUsingPopupSelectPromotion(change);
                                            OrderDetailViewDTO changeTotal = listDistinctProduct.get((long) change.orderDetailDTO.productId);
                                            if (changeTotal.stock <= 0 || !(changeTotal.orderDetailDTO.quantity < changeTotal.stock)) {
                                                continue;
                                            }
                                            // The replacement gets what its stock leaves, capped
                                            // at its own maximum: stock 6, aggregate 2 and maximum
                                            // 5 give 4.
                                            long changeQuantity = (int) (changeTotal.stock - changeTotal.orderDetailDTO.quantity);
                                            if (changeQuantity > change.orderDetailDTO.maxQuantityFree) {
                                                changeQuantity = change.orderDetailDTO.maxQuantityFree;
                                            }
                                            changeTotal.orderDetailDTO.quantity += changeQuantity;
                                            change.orderDetailDTO.quantity = changeQuantity;
                                            if (listUsingProduct.containsKey(change.orderDetailDTO.productId)) {
                                                listUsingProduct.put(change.orderDetailDTO.productId, (int) change.orderDetailDTO.quantity + listUsingProduct.get(change.orderDetailDTO.productId));
                                            }
                                            viewDTO.listPromotionForPromo21.set(viewDTO.listPromotionForPromo21.indexOf(promo), change);
                                            isReplaced = true;
                                            break;
                                        }
                                        // When no group product has stock, the item is put back at
                                        // its full maximum, its aggregate and usage are raised to
                                        // match, and the entry is flagged as not used; the
                                        // continue also skips marking it used.
                                        if (!isReplaced) {
                                            totalDTO.orderDetailDTO.quantity += promo.orderDetailDTO.maxQuantityFree;
                                            promo.orderDetailDTO.quantity = promo.orderDetailDTO.maxQuantityFree;
                                            if (listUsingProduct.containsKey(productId)) {
                                                listUsingProduct.put(productId, (int) promo.orderDetailDTO.quantity + listUsingProduct.get(productId));
                                            }
                                            viewDTO.notUsedAccumulationProduct = true;
                                            continue;
                                        }
                                        viewDTO.notUsedAccumulationProduct = false;
                                    } else if (receivedQuantity < promo.orderDetailDTO.maxQuantityFree) {
                                        // thieu hang: thay bang san pham doi du ton
                                        boolean isReplaced = false;
                                        // For a partial grant, a replacement is only taken when it
                                        // can supply its whole maximum, that is when its aggregate
                                        // plus its maximum stays below its stock.
                                        for (OrderDetailViewDTO change : listChange) {
                                            if (!viewDTO.listPromotionForPromo21.contains(change)) {
                                                change.orderDetailDTO.quantity = 0;
                                            }
                                            calculateTotalQuantityUsingPopupSelectPromotion(change);
                                            OrderDetailViewDTO changeTotal = listDistinctProduct.get((long) change.orderDetailDTO.productId);
                                            if (changeTotal.stock <= 0 || !(changeTotal.orderDetailDTO.quantity + change.orderDetailDTO.maxQuantityFree < changeTotal.stock)) {
                                                continue;
                                            }
                                            long changeQuantity = change.orderDetailDTO.maxQuantityFree;
                                            changeTotal.orderDetailDTO.quantity += changeQuantity;
                                            change.orderDetailDTO.quantity = changeQuantity;
                                            if (listUsingProduct.containsKey(change.orderDetailDTO.productId)) {
                                                listUsingProduct.put(change.orderDetailDTO.productId, (int) change.orderDetailDTO.quantity + listUsingProduct.get(change.orderDetailDTO.productId));
                                            }
                                            viewDTO.listPromotionForPromo21.set(viewDTO.listPromotionForPromo21.indexOf(promo), change);
                                            isReplaced = true;
                                            break;
                                        }
                                        if (isReplaced) {
                                            // Once replaced, the partly granted quantity is taken
                                            // back out of the aggregate and usage and the original
                                            // item is set to zero.
                                            totalDTO.orderDetailDTO.quantity -= promo.orderDetailDTO.quantity;
                                            if (listUsingProduct.containsKey(productId)) {
                                                listUsingProduct.put(productId, listUsingProduct.get(productId) - (int) promo.orderDetailDTO.quantity);
                                            }
                                            promo.orderDetailDTO.quantity = 0;
                                        }
                                        viewDTO.notUsedAccumulationProduct = false;
                                    } else {
                                        viewDTO.notUsedAccumulationProduct = false;
                                    }
                                    isUsed = true;
                                }
                            }
                        }
                    } else {
                        // The first group product's maximum is the shared budget for the whole
                        // group.
                        OrderDetailViewDTO firstChange = listChange.get(0);
                        int maxQuantityFree = firstChange.orderDetailDTO.maxQuantityFree;
                        boolean isLack = false;
                        int totalQuantity = 0;
                        // The group is kept unchanged only when no member's usage plus quantity
                        // exceeds its stock and the members together already hold at least the
                        // budget.
                        for (OrderDetailViewDTO promo : viewDTO.listPromotionForPromo21) {
                            if (keyList.equals(promo.keyList)) {
                                calculateTotalQuantityUsingPopupSelectPromotion(promo);
                                OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) promo.orderDetailDTO.productId);
                                if (!listUsingProduct.containsKey(promo.orderDetailDTO.productId)) {
                                    listUsingProduct.put(promo.orderDetailDTO.productId, 0);
                                }
                                if (listUsingProduct.get(promo.orderDetailDTO.productId) + (int) promo.orderDetailDTO.quantity > totalDTO.stock) {
                                    isLack = true;
                                }
                                totalQuantity += (int) promo.orderDetailDTO.quantity;
                            }
                        }
                        if (!isLack && totalQuantity >= maxQuantityFree) {
                            viewDTO.notUsedAccumulationProduct = false;
                            isUsed = true;
                        } else {
                            // phan bo lai so luong cho cac san pham doi theo ton
                            for (OrderDetailViewDTO change : listChange) {
                                // First pass: each group product keeps its current quantity if it
                                // fits under stock, otherwise what stock leaves, capped by the
                                // budget that remains, and the aggregate is moved by the
                                // difference.
                                if (maxQuantityFree >= 0) {
                                    if (!viewDTO.listPromotionForPromo21.contains(change)) {
                                        change.orderDetailDTO.quantity = 0;
                                    }
                                    calculateTotalQuantityUsingPopupSelectPromotion(change);
                                    int productId = change.orderDetailDTO.productId;
                                    OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) productId);
                                    listDistinctProduct.get(815L);
                                    if (!listUsingProduct.containsKey(productId)) {
                                        listUsingProduct.put(productId, 0);
                                    }
                                    long quantity;
                                    if (totalDTO.stock > 0) {
                                        if (!(listUsingProduct.get(productId) + change.orderDetailDTO.quantity >= totalDTO.stock)) {
                                            // Budget 10, product A holding 6 with stock 4 and
                                            // usage 0 drops to 4, leaving 6; product B holding 4
                                            // with ample stock keeps 4, leaving 2.
                                            quantity = (int) change.orderDetailDTO.quantity;
                                        } else if (listUsingProduct.get(productId) < totalDTO.stock) {
                                            quantity = totalDTO.stock - listUsingProduct.get(productId);
                                        } else {
                                            quantity = 0;
                                        }
                                    } else {
                                        quantity = 0;
                                    }
                                    if (quantity > maxQuantityFree) {
                                        quantity = maxQuantityFree;
                                    }
                                    totalDTO.orderDetailDTO.quantity = totalDTO.orderDetailDTO.quantity - change.orderDetailDTO.quantity + quantity;
                                    change.orderDetailDTO.quantity = quantity;
                                    maxQuantityFree = (int) (maxQuantityFree - quantity);
                                }
                            }
                            // Second pass tops products up with leftover budget as far as their
                            // stock allows: in the example B rises from 4 to 6 and the budget
                            // reaches 0.
                            for (OrderDetailViewDTO change : listChange) {
                                if (maxQuantityFree > 0) {
                                    int productId = change.orderDetailDTO.productId;
                                    OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) productId);
                                    long quantity;
                                    if (totalDTO.stock <= 0 || !(listUsingProduct.get(productId) + change.orderDetailDTO.quantity < totalDTO.stock)) {
                                        quantity = 0;
                                    } else {
                                        quantity = (int) (totalDTO.stock - listUsingProduct.get(productId) - change.orderDetailDTO.quantity);
                                    }
                                    if (quantity > maxQuantityFree) {
                                        quantity = maxQuantityFree;
                                    }
                                    totalDTO.orderDetailDTO.quantity += quantity;
                                    change.orderDetailDTO.quantity += quantity;
                                    maxQuantityFree = (int) (maxQuantityFree - quantity);
                                }
                            }
                            // If neither pass used any budget, the first group product is given
                            // the full budget anyway and the entry is flagged as not used.
                            if (maxQuantityFree == firstChange.orderDetailDTO.maxQuantityFree) {
                                firstChange.orderDetailDTO.quantity = firstChange.orderDetailDTO.maxQuantityFree;
                                listDistinctProduct.get((long) firstChange.orderDetailDTO.productId).orderDetailDTO.quantity += firstChange.orderDetailDTO.quantity;
                                viewDTO.notUsedAccumulationProduct = true;
                            } else {
                                viewDTO.notUsedAccumulationProduct = false;
                                isUsed = true;
                            }
                            // Only group products that ended with a positive quantity are kept in
                            // the list.
                            ArrayList<OrderDetailViewDTO> listReceived = new ArrayList<>();
                            for (OrderDetailViewDTO change : listChange) {
                                if (change.orderDetailDTO.quantity > 0) {
                                    listReceived.add(change);
                                }
                            }
                            if (viewDTO.listPromotionForPromo21.size() > 0) {
                                // The group is reinserted at the smallest position any member
                                // held, so the order of items outside the group is preserved: list
                                // X, A, B with A, C, B kept as B, C gives X, B, C.
                                int firstIndex = -1;
                                for (OrderDetailViewDTO change : listChange) {
                                    int index = viewDTO.listPromotionForPromo21.indexOf(change);
                                    if (index >= 0 && index < firstIndex || firstIndex == -1) {
                                        firstIndex = index;
                                    }
                                }
                                // All removed members sat at or after firstIndex, so it is still a
                                // valid insert position once they are gone.
                                viewDTO.listPromotionForPromo21.removeAll(listChange);
                                viewDTO.listPromotionForPromo21.addAll(firstIndex, listReceived);
                            }
                        }
                        // The pooled path does not update usage while allocating, so the group's
                        // final quantities are added here in one step, also when the group was
                        // kept unchanged.
                        for (OrderDetailViewDTO promo : viewDTO.listPromotionForPromo21) {
                            if (keyList.equals(promo.keyList)) {
                                if (listUsingProduct.containsKey(promo.orderDetailDTO.productId)) {
                                    listUsingProduct.put(promo.orderDetailDTO.productId, (int) promo.orderDetailDTO.quantity + listUsingProduct.get(promo.orderDetailDTO.productId));
                                } else {
                                    listUsingProduct.put(promo.orderDetailDTO.productId, (int) promo.orderDetailDTO.quantity);
                                }
                            }
                        }
                    }
                    // chi xu ly nhom san pham doi dau tien
                    break;
                }
                // When nothing in the entry was granted, every item without a group is restored to
                // its full maximum and added back to its aggregate and usage, so the entry is
                // shown as wholly unavailable rather than partly given.
                if (!isUsed) {
                    viewDTO.notUsedAccumulationProduct = true;
                    for (OrderDetailViewDTO temp : viewDTO.listPromotionForPromo21) {
                        if (temp.keyList == null) {
                            OrderDetailViewDTO totalDTO = listDistinctProduct.get((long) temp.orderDetailDTO.productId);
                            temp.orderDetailDTO.quantity = temp.orderDetailDTO.maxQuantityFree;
                            totalDTO.orderDetailDTO.quantity += temp.orderDetailDTO.quantity;
                            if (listUsingProduct.containsKey(temp.orderDetailDTO.productId)) {
                                listUsingProduct.put(temp.orderDetailDTO.productId, (int) temp.orderDetailDTO.quantity + listUsingProduct.get(temp.orderDetailDTO.productId));
                            }
                        }
                    }
                } else {
                    viewDTO.notUsedAccumulationProduct = false;
                }
            }
        }
    }

    /**
     * Kiem tra cac san pham doi co cung so luong toi da hay khong
     *
     * @param listProductChange list san pham doi
     * @return boolean
     */
    boolean isPromotionNAorNB(ArrayList<OrderDetailViewDTO> listProductChange) {
        // True when every product in the list has the same maxQuantityFree, and also for an empty
        // or one-element list: maximums 5, 5, 5 give true, 5, 3 give false.
        boolean isSame = true;
        for (int i = 1; i < listProductChange.size(); i++) {
            if (listProductChange.get(i).orderDetailDTO.maxQuantityFree
                    != listProductChange.get(i - 1).orderDetailDTO.maxQuantityFree) {
                isSame = false;
                break;
            }
        }
        return isSame;
    }

    /**
     * Sinh sql cho po_customer
     *
     * @param listSql JSONArray
     * @return JSONArray
     */
    public JSONArray generateNewPOCustomerSql(JSONArray listSql) {
        // Appends to the caller's array and returns that same array; unlike generateNewOrderSql it
        // emits no stock total, customer update or promotion map delta statements.
        int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        //insert sql order
        listSql.put(orderInfo.generateCreatePOCustomerSql());
        for (OrderDetailViewDTO itemOrder : listProduct) {
            itemOrder.orderDetailDTO.createDate = orderInfo.createDate;
            itemOrder.orderDetailDTO.createUser = orderInfo.createUser;
            itemOrder.orderDetailDTO.shopId = shopId;
            itemOrder.orderDetailDTO.staffId = staffId;
            //insert sql order_detail
            listSql.put(itemOrder.orderDetailDTO.generateCreatePOCustomerDetailSql());

            if (itemOrder.listPromoDetail != null && !itemOrder.listPromoDetail.isEmpty()) {
                for (SaleOrderPromoDetailDTO saleOrderPromoDetailDTO : itemOrder.listPromoDetail) {
                    // Only promo details with a positive discount are inserted here, so
                    // zero-amount rows are left out of the PO.
                    if (saleOrderPromoDetailDTO.discountAmount > 0) {
                        listSql.put(saleOrderPromoDetailDTO.generateJsonPOCustomerPromoDetail());
                    }
                }
            }
            if (itemOrder.lstPromotionMap != null && !itemOrder.lstPromotionMap.isEmpty()) {
                for (SalePromoMapDTO promoMapDTO : itemOrder.lstPromotionMap) {
                    listSql.put(promoMapDTO.generateInsertPOCustomerPromoMapSql());

                }
            }
        }
        //apend them
        if (listProduct.isEmpty()) {
            ServerLogger.sendLog("Don hang khong co chi tiet khi gen json createPo: " + orderInfo.poId, 2);
        }
        if (productQuantityReceivedList != null) {
            for (SaleOrderPromotionDTO saleOrderPromotionDTO : productQuantityReceivedList) {
                listSql.put(saleOrderPromotionDTO.generateJsonInsertPoPromotion());
            }
        }
        if (listSaleOrderLot != null) {
            for (SaleOrderLotDTO saleOrderLotDTO : listSaleOrderLot) {
                listSql.put(saleOrderLotDTO.generateJsonInsertPoLot());
            }
        }
        if (listSaleOrderPromoLot != null) {
            for (SaleOrderPromoLotDTO saleOrderPromoLotDTO : listSaleOrderPromoLot) {
                listSql.put(saleOrderPromoLotDTO.generateJsonPOCustomerPromoLot());
            }
        }
        return listSql;
    }

    /**
     * Sinh sql return order
     *
     * @return JSONArray
     */
    public JSONArray generateReturnOrderSql() {
        // The return builds its own array; sold lines are inserted as they stand, without being
        // stamped with the header's date, user, shop or staff.
        JSONArray jsonArray = new JSONArray();
        int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());

        jsonArray.put(orderInfo.generateCreateSql());
        //BuyOrder
        for (OrderDetailViewDTO itemOrder : listBuyOrders) {
            // Only sold lines with a positive quantity are written, and each one also increases
            // stock by its quantity through the increase statement.
            if (itemOrder.orderDetailDTO.quantity > 0) {
                jsonArray.put(itemOrder.orderDetailDTO.generateCreateSql());

                StockTotalDTO stockTotal = StockTotalDTO.createStockTotalInfoReturnOrder(itemOrder.orderDetailDTO);
                jsonArray.put(stockTotal.generateIncreaseSql());
            }
        }

        for (OrderDetailViewDTO itemOrder : listPromotionOrders) {
            // Type 0 promotion lines are written unless they are type 1 with a negative quantity;
            // for type 2 entries every nested item is written, whatever its quantity.
            if (itemOrder.promotionType == 0 && (itemOrder.type != 1 || ((itemOrder.type == 1) && (itemOrder.orderDetailDTO.quantity >= 0)))) {
                jsonArray.put(itemOrder.orderDetailDTO.generateCreateSql());

                StockTotalDTO stockTotal = StockTotalDTO.createStockTotalInfoReturnOrder(itemOrder.orderDetailDTO);
                jsonArray.put(stockTotal.generateIncreaseSql());
            } else if (itemOrder.promotionType == 2) {
                for (OrderDetailViewDTO itemOrderOpen : itemOrder.listPromotionForPromo21) {
                    itemOrderOpen.orderDetailDTO.createDate = orderInfo.createDate;
                    itemOrderOpen.orderDetailDTO.createUser = orderInfo.createUser;
                    itemOrderOpen.orderDetailDTO.shopId = shopId;
                    itemOrderOpen.orderDetailDTO.staffId = staffId;
                    jsonArray.put(itemOrderOpen.orderDetailDTO.generateCreateSql());

                    StockTotalDTO stockTotal = StockTotalDTO.createStockTotalInfoReturnOrder(itemOrderOpen.orderDetailDTO);
                    jsonArray.put(stockTotal.generateIncreaseSql());
                }
            }
        }

        if (listSaleOrderLot != null) {
            for (SaleOrderLotDTO saleOrderLotDTO : listSaleOrderLot) {
                jsonArray.put(saleOrderLotDTO.generateJsonInsertSaleOrderLot());
            }
        }
        if (listSaleOrderPromoLot != null) {
            for (SaleOrderPromoLotDTO saleOrderPromoLotDTO : listSaleOrderPromoLot) {
                jsonArray.put(saleOrderPromoLotDTO.generateJsonSaleOrderPromoLot());
            }
        }
        // The return uses the order-level promo detail, promo map and promotion lists rather than
        // the per-line lists read by generateNewOrderSql.
        if (listSaleOrderPromoDetailDTO != null && !listSaleOrderPromoDetailDTO.isEmpty()) {
            for (SaleOrderPromoDetailDTO saleOrderPromoDetailDTO : listSaleOrderPromoDetailDTO) {
                jsonArray.put(saleOrderPromoDetailDTO.generateJsonSaleOrderPromoDetail());
            }
        }
        if (listSalePromomapDTO != null && !listSalePromomapDTO.isEmpty()) {
            for (SalePromoMapDTO salePromoMapDTO : listSalePromomapDTO) {
                jsonArray.put(salePromoMapDTO.generateInsertSql());
            }
        }
        if (listSaleOrderPromotionDTO != null) {
            for (SaleOrderPromotionDTO saleOrderPromotionDTO : listSaleOrderPromotionDTO) {
                jsonArray.put(saleOrderPromotionDTO.generateJsonInsertSaleOrderPromotion());
            }
        }
        if (listIncreasePromoQuantityReceived != null) {
            for (QuantityRevicevedDTO quantityRevicevedDTO : listIncreasePromoQuantityReceived) {
                quantityRevicevedDTO.generateInsertPromotionMapDelta(jsonArray);

            }
        }
        return jsonArray;
    }

    /**
     * Tra lai so suat da nhan cho cac KM hang khong con san pham khuyen mai nao trong don
     */
    public void checkQuantityReceived() {
        // Accumulation and key shop lines are not part of the search, so a record is only kept
        // when a matching line exists in one of these three lists.
        ArrayList<OrderDetailViewDTO> tempList = new ArrayList<>();
        tempList.addAll(listPromotionOrders);
        tempList.addAll(listPromotionOrder);
        tempList.addAll(listPromotionNewOpen);
        for (SaleOrderPromotionDTO oldQuantityReceived : productQuantityReceivedList) {
            // Only records for product promotions without a money part are examined.
            if (oldQuantityReceived.hasProduct == 1 && !oldQuantityReceived.hasMoney) {
                boolean isResettingQuantity = true;
                for (OrderDetailViewDTO temp : tempList) {
                    if (temp.promotionType == 0) {
                        // A record stays counted when any line matches its program code, product
                        // group and level and still has a positive quantity.
                        if (oldQuantityReceived.promotionProgramCode.equals(temp.orderDetailDTO.programeCode)
                                && oldQuantityReceived.productGroupId == temp.orderDetailDTO.productGroupId
                                && oldQuantityReceived.promotionLevel == temp.orderDetailDTO.promotionOrderNumber
                                && temp.orderDetailDTO.quantity > 0) {
                            isResettingQuantity = false;
                            break;
                        }
                    } else if (temp.promotionType == 2 || temp.promotionType == 8) {
                        for (OrderDetailViewDTO subTemp : temp.listPromotionForPromo21) {
                            if (oldQuantityReceived.promotionProgramCode.equals(subTemp.orderDetailDTO.programeCode)
                                    && oldQuantityReceived.productGroupId == subTemp.orderDetailDTO.productGroupId
                                    && oldQuantityReceived.promotionLevel == subTemp.orderDetailDTO.promotionOrderNumber
                                    && subTemp.orderDetailDTO.quantity > 0) {
                                isResettingQuantity = false;
                                break;
                            }
                        }
                        if (!isResettingQuantity) {
                            break;
                        }
                    }
                }
                if (isResettingQuantity) {
                    // The record's received quantity, count and amount are taken off the first
                    // counter with the same program id: a counter of 10 and a record of 3 leave 7.
                    for (QuantityRevicevedDTO quantityRevicevedDTO : mapQuantityReviceved.values()) {
                        if (quantityRevicevedDTO.getProId() == oldQuantityReceived.promotionProgramId) {
                            quantityRevicevedDTO.setQuantityReviceved(quantityRevicevedDTO.getQuantityReviceved() - oldQuantityReceived.quantityReceived);
                            quantityRevicevedDTO.setNumReceived(quantityRevicevedDTO.getNumReceived() - oldQuantityReceived.numReceived);
                            quantityRevicevedDTO.setAmountReceived(quantityRevicevedDTO.getAmountReceived() - oldQuantityReceived.amountReceived);
                            break;
                        }
                    }
                    // Only quantityReceived and numReceived are zeroed on the record; its
                    // amountReceived keeps its value.
                    oldQuantityReceived.quantityReceived = 0;
                    oldQuantityReceived.numReceived = 0;
                }
            }
        }
    }

    public void checkQuantityReceivedFull() throws Exception {

    }

    /**
     * Kiem tra xem co phai only chuong trinh khuyen mai hay khong (dung khi tra hang)
     *
     * @return boolean
     */
    public boolean hasProgramePromotionCancelChangeReturn() {
        // Returns true as soon as any promotion line has program type 3, 4 or 5; a null or empty
        // list, or lines without a detail, give false.
        if (listPromotionOrders != null) {
            for (OrderDetailViewDTO promotion : listPromotionOrders) {
                if (promotion.orderDetailDTO != null
                        && (promotion.orderDetailDTO.programeType == 4
                        || promotion.orderDetailDTO.programeType == 3
                        || promotion.orderDetailDTO.programeType == 5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lay danh sach ma chuong trinh khuyen mai (dung khi tra hang)
     *
     * @return String
     */
    public String hasProgramePromotionManual() {
        // Collects the distinct codes of promotion lines with program types 1 to 5, joined by a
        // comma and a space; a null list gives an empty string.
        StringBuilder promotionCodes = new StringBuilder();
        if (listPromotionOrders != null) {
            for (OrderDetailViewDTO promotion : listPromotionOrders) {
                if (promotion.orderDetailDTO != null && (promotion.orderDetailDTO.programeType == 1
                        || promotion.orderDetailDTO.programeType == 2
                        || promotion.orderDetailDTO.programeType == 4
                        || promotion.orderDetailDTO.programeType == 3
                        || promotion.orderDetailDTO.programeType == 5)) {
                    if (!StringUtil.isNullOrEmpty(promotion.orderDetailDTO.programeCode)) {
                        // Duplicates are found by searching the text built so far, so a code
                        // contained in one appended earlier, such as KM1 after KM12, is also left
                        // out.
                        if (promotionCodes.indexOf(promotion.orderDetailDTO.programeCode) < 0) {
                            promotionCodes.append(promotion.orderDetailDTO.programeCode).append(", ");
                        }
                    }
                }
            }
        }
        String result = promotionCodes.toString();
        if (promotionCodes.length() > 0) {
            // The range removes only the final comma, so with codes A and B the result is the text
            // A, B followed by one space.
            result = promotionCodes.delete(promotionCodes.length() - 2, promotionCodes.length() - 1).toString();
        }
        return result;
    }

    /**
     * Kiem tra xem co khuyen mai bi thay doi quantity hay ko
     *
     * @return String
     */
    public String hasPromotionProductChangeQuantity() {
        // Lists the product codes of free items whose quantity differs from their maximum: type 0
        // lines of listPromotionOrders and every nested item of the accumulation, new-open and
        // order lists, whatever the outer entry's type.
        StringBuilder promotionCodes = new StringBuilder();
        for (OrderDetailViewDTO promotion : listPromotionOrders) {
            if (promotion.orderDetailDTO.programeType == 0) {
                if (promotion.orderDetailDTO.quantity != promotion.orderDetailDTO.maxQuantityFree) {
                    if (promotionCodes.indexOf(promotion.productCode) < 0) {
                        promotionCodes.append(promotion.productCode).append(", ");
                    }
                }
            }
        }
        for (OrderDetailViewDTO promoAccumutation : listPromotionAccumulation) {
            for (OrderDetailViewDTO promotion : promoAccumutation.listPromotionForPromo21) {
                if (promotion.orderDetailDTO.quantity != promotion.orderDetailDTO.maxQuantityFree) {
                    if (promotionCodes.indexOf(promotion.productCode) < 0) {
                        promotionCodes.append(promotion.productCode).append(", ");
                    }
                }
            }
        }
        for (OrderDetailViewDTO promoNewOpen : listPromotionNewOpen) {
            for (OrderDetailViewDTO promotion : promoNewOpen.listPromotionForPromo21) {
                if (promotion.orderDetailDTO.quantity != promotion.orderDetailDTO.maxQuantityFree) {
                    if (promotionCodes.indexOf(promotion.productCode) < 0) {
                        promotionCodes.append(promotion.productCode).append(", ");
                    }
                }
            }
        }
        for (OrderDetailViewDTO promoProductOpen : listPromotionOrder) {
            for (OrderDetailViewDTO promotion : promoProductOpen.listPromotionForPromo21) {
                if (promotion.orderDetailDTO.quantity != promotion.orderDetailDTO.maxQuantityFree) {
                    if (promotionCodes.indexOf(promotion.productCode) < 0) {
                        promotionCodes.append(promotion.productCode).append(", ");
                    }
                }
            }
        }
        String result = promotionCodes.toString();

        if (promotionCodes.length() > 0) {
            result = promotionCodes.delete(promotionCodes.length() - 2, promotionCodes.length() - 1).toString();
        }
        return result;
    }


    /**
     * Sort khuyen mai va de tu dong len tren dau` list
     */
    public void setPromotionProduct(ArrayList<OrderDetailViewDTO> promotionProductForSort) {
        // Lines with a non-zero program type are each inserted at the front of the caller's list,
        // so they end up in reverse of their original order ahead of whatever the caller put
        // there: orders A(0), B(1), C(4) with input A become C, B, A.
        int sizeInput = listPromotionOrders.size();
        int i = 0;
        for (i = 0; i < sizeInput; i++) {
            OrderDetailViewDTO temp = listPromotionOrders.get(i);
            if (temp.orderDetailDTO.programeType != 0) {
                promotionProductForSort.add(0, temp);
                // Program types 1, 3, 4 and 5 also add a received-quantity record; calling this
                // twice on the same lines adds the records twice.
                if (temp.orderDetailDTO.programeType == 1
                        || temp.orderDetailDTO.programeType == 4
                        || temp.orderDetailDTO.programeType == 3
                        || temp.orderDetailDTO.programeType == 5) {
                    SaleOrderPromotionDTO newItem = new SaleOrderPromotionDTO();
                    newItem.initHTTMQuantityReceived(temp);
                    productQuantityReceivedList.add(newItem);
                }
            }
        }
        // listPromotionOrders is replaced by the caller's list, so type 0 lines survive only if
        // the caller already placed them in it.
        listPromotionOrders.clear();
        listPromotionOrders.addAll(promotionProductForSort);
    }


    /**
     * Tinh toan chiet khau
     */
    public void calculateDiscount() {
        // The order discount is rebuilt from scratch: reset to zero, then the sum of every sold
        // line's discount amount.
        orderInfo.setDiscount(0.0);
        promotionDiscount = 0.0;
        promotionMaxDiscount = 0.0;

        TreeMap<String, OrderDetailViewDTO> promotionAccumulation = new TreeMap<>();
        ArrayList<OrderDetailViewDTO> promotionAccumulationShow = new ArrayList<>();

        for (OrderDetailViewDTO accuDto : listBuyOrders) {
            orderInfo.adddDiscount(accuDto.orderDetailDTO.getDiscountAmount());
        }

        if (isCalculatePromotion) {
            isCalculatePromotion = false;
            listPromotionAccumulation.clear();
            for (OrderDetailViewDTO accuDto : listBuyOrders) {
                ArrayList<SaleOrderPromoDetailDTO> listPromoDelete = new ArrayList<>();
                for (SaleOrderPromoDetailDTO promoDetailDTO : accuDto.listPromoDetail) {
                }
                accuDto.listPromoDetail.removeAll(listPromoDelete);
            }
            //phan bo lai Promo detail
            for (OrderDetailViewDTO promoDto : listPromotionAccumulationTemp) {
                // Promotions flagged notGetThisPromotion are left out of the rebuilt list.
                if (promoDto.notGetThisPromotion) {
                    continue;
                }
                if (promoDto.promotionType == 4) {
                    // A type 4 promotion is applied only while the order discount, the promotion
                    // discount so far and its own maximum stay within the order amount: amount
                    // 1000, discount 100, promotions 200 and a maximum of 500 give 800, so it
                    // applies, while a maximum of 800 would not.
                    if (orderInfo.getDiscount() + promotionDiscount + promoDto.orderDetailDTO.maxAmountFree <= orderInfo.getAmount()) {
                        String keyList = promoDto.orderDetailDTO.programeCode;
                        // Applied promotions with the same program code merge into one entry,
                        // whose discount and maximum are summed.
                        if (promotionAccumulation.containsKey(keyList)) {
                            OrderDetailViewDTO tempDto = promotionAccumulation.get(keyList);
                            tempDto.orderDetailDTO.addDiscountAmount(promoDto.orderDetailDTO.getDiscountAmount());
                            tempDto.orderDetailDTO.maxAmountFree += promoDto.orderDetailDTO.maxAmountFree;
                        } else {
                            promotionAccumulation.put(keyList, promoDto.cloneAccumulationPromotion());
                        }
                        promotionDiscount += promoDto.orderDetailDTO.getDiscountAmount();
                        promotionMaxDiscount += promoDto.orderDetailDTO.maxAmountFree;
                    } else {
                        // A promotion that does not fit only adds its maximum to remainDiscount of
                        // the merged entry; a new entry is cloned and reset before that, so it
                        // carries no discount of its own.
                        String keyList = promoDto.orderDetailDTO.programeCode;
                        if (promotionAccumulation.containsKey(keyList)) {
                            OrderDetailViewDTO dto = promotionAccumulation.get(keyList);
                            dto.remainDiscount += promoDto.orderDetailDTO.maxAmountFree;
                        } else {
                            OrderDetailViewDTO dto = promoDto.cloneAccumulationPromotion();
                            dto.resetValueUsing();
                            dto.remainDiscount += promoDto.orderDetailDTO.maxAmountFree;
                            promotionAccumulation.put(keyList, dto);
                        }
                    }
                } else {
                    promotionAccumulationShow.add(promoDto);
                }
            }//for 1

            // Merged type 4 entries come first, in program-code order because of the TreeMap,
            // followed by the other types in their original order.
            listPromotionAccumulation.addAll(promotionAccumulation.values());
            listPromotionAccumulation.addAll(promotionAccumulationShow);
            //END PHAN BO

            for (OrderDetailViewDTO promoDto : listBuyOrders) {
                ArrayList<SaleOrderPromoDetailDTO> listPromoDelete = new ArrayList<>();
                for (SaleOrderPromoDetailDTO promoDetailDTO : promoDto.listPromoDetail) {
                }
                promoDto.listPromoDetail.removeAll(listPromoDelete);
            }
            promotionAccumulationShow.clear();
            // Each positive type 4 discount is spread over all sold lines, walking from the last
            // to the first, with each line recording a promo detail owned at level 2.
            for (OrderDetailViewDTO promoIteratorDto : listPromotionAccumulation) {
                if (promoIteratorDto.promotionType == 4) {
                    double totalDiscount = promoIteratorDto.orderDetailDTO.getDiscountAmount();
                    if (totalDiscount > 0) {
                        new BigDecimalRound(totalDiscount);
                        {
                            int size = listBuyOrders.size();
                            double tempDiscountAmount = 0;
                            int count = 0;
                            for (int i = size - 1; i >= 0; i--) {
                                OrderDetailViewDTO orderDto = listBuyOrders.get(i);
                                count++;
                                // each line's share is in proportion to its amount in the order amount
                                double share = orderInfo.getAmount() > 0 ? totalDiscount * orderDto.orderDetailDTO.getAmount() / orderInfo.getAmount() : 0;
                                double discount = share > totalDiscount ? totalDiscount : share;

                                // phan con lai gan cho san pham cuoi cung
                                if (tempDiscountAmount + discount > totalDiscount || count == size) {
                                    discount = totalDiscount - tempDiscountAmount;
                                }

                                tempDiscountAmount += discount;
                                orderDto.orderDetailDTO.addDiscountAmount(discount);
                                SaleOrderPromoDetailDTO saleOrderPromoDetailDTO = new SaleOrderPromoDetailDTO();
                                saleOrderPromoDetailDTO.updateData(promoIteratorDto, discount);
                                saleOrderPromoDetailDTO.maxAmountFree = promoIteratorDto.orderDetailDTO.maxAmountFree;
                                saleOrderPromoDetailDTO.isOwner = 2;
                                orderDto.listPromoDetail.add(saleOrderPromoDetailDTO);
                            }
                        }
                    } else {
                        promotionAccumulationShow.add(promoIteratorDto);
                    }
                }
            }
            // Type 4 entries with no discount are dropped from listPromotionAccumulation, while
            // entries of other types stay.
            listPromotionAccumulation.removeAll(promotionAccumulationShow);

        }

    }

    /**
     * Phan bo tien khuyen mai cho cac san pham ban
     *
     * @param sortListOutPut danh sach khuyen mai theo loai
     */
    public void shareAmountPromotionForBuyProduct(SortedMap<Long, List<OrderDetailViewDTO>> sortListOutPut) {
        List<ArrayList<OrderDetailViewDTO>> listBuyProduct = new ArrayList<>();
        // Each of the four keys must map to an ArrayList in the given map, because the values are
        // cast and iterated without a null test.
        listBuyProduct.add((ArrayList<OrderDetailViewDTO>) sortListOutPut.get((long) INDEX_PROMOTION_PRODUCT));
        listBuyProduct.add((ArrayList<OrderDetailViewDTO>) sortListOutPut.get((long) INDEX_PROMOTION_NEW_OPEN));
        listBuyProduct.add((ArrayList<OrderDetailViewDTO>) sortListOutPut.get((long) INDEX_PROMOTION_PRODUCT_MONEY));
        listBuyProduct.add((ArrayList<OrderDetailViewDTO>) sortListOutPut.get((long) INDEX_PROMOTION_NEW_OPEN_MONEY));

        // Every sold line starts with zero discount and empty promo detail and map lists, so a
        // repeated call does not add to the results of an earlier one.
        for (OrderDetailViewDTO bayOrderDto : listBuyOrders) {
            bayOrderDto.orderDetailDTO.discountPercentage = 0D;
            bayOrderDto.orderDetailDTO.setDiscountAmount(0D);
            if (bayOrderDto.listPromoDetail == null) {
                bayOrderDto.listPromoDetail = new ArrayList<>();
            } else {
                bayOrderDto.listPromoDetail.clear();
            }
            if (bayOrderDto.lstPromotionMap == null) {
                bayOrderDto.lstPromotionMap = new ArrayList<>();
            } else {
                bayOrderDto.lstPromotionMap.clear();
            }
        }

        for (ArrayList<OrderDetailViewDTO> listPromotionByBuy : listBuyProduct) {
            for (OrderDetailViewDTO promoDto : listPromotionByBuy) {
                // Promotions whose type is neither 2 nor 3 give goods rather than money, so they
                // only mark the matching sold lines and add one status 6 map row per program code;
                // when several promotions match a line, the last one sets its program fields.
                if (promoDto.type != 3 && promoDto.type != 2) {
                    // khuyen mai hang: chi danh dau san pham mua
                    for (GroupLevelDetailDTO buyProduct : promoDto.listBuyProduct) {
                        for (OrderDetailViewDTO orderDto : listBuyOrders) {
                            if (orderDto.orderDetailDTO.productId == buyProduct.productId) {
                                orderDto.orderDetailDTO.hasPromotion = true;
                                orderDto.orderDetailDTO.programeType = promoDto.orderDetailDTO.programeType;
                                orderDto.orderDetailDTO.programeCode = promoDto.orderDetailDTO.programeCode;
                                orderDto.orderDetailDTO.programeTypeCode = promoDto.orderDetailDTO.programeTypeCode;
                                boolean isExist = false;
                                for (SalePromoMapDTO exhibitionMapDTO : orderDto.lstPromotionMap) {
                                    if (exhibitionMapDTO.programCode.equals(promoDto.orderDetailDTO.programeCode)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    SalePromoMapDTO exhibitionMapDTO = new SalePromoMapDTO();
                                    exhibitionMapDTO.updateData(promoDto);
                                    exhibitionMapDTO.status = 6;
                                    orderDto.lstPromotionMap.add(exhibitionMapDTO);
                                }
                            }
                        }
                    }
                } else {
                    double totalPromoDiscount = promoDto.orderDetailDTO.getDiscountAmount();
                    // Promotions of type 2 or 3 with listed buy products spread their discount
                    // over the sold lines matching those products, from the last line to the
                    // first.
                    if (promoDto.listBuyProduct != null && promoDto.listBuyProduct.size() > 0) {
                        int count = 0;
                        int size = listBuyOrders.size();
                        double tempDiscountAmount = 0;
                        for (int i = size - 1; i >= 0; i--) {
                            OrderDetailViewDTO orderDto = listBuyOrders.get(i);
                            for (GroupLevelDetailDTO buyProduct : promoDto.listBuyProduct) {
                                if (orderDto.orderDetailDTO.productId == buyProduct.productId) {
                                    count++;
                                    orderDto.orderDetailDTO.hasPromotion = true;
                                    orderDto.orderDetailDTO.programeType = promoDto.orderDetailDTO.programeType;
                                    orderDto.orderDetailDTO.programeCode = promoDto.orderDetailDTO.programeCode;
                                    orderDto.orderDetailDTO.programeTypeCode = promoDto.orderDetailDTO.programeTypeCode;
                                    double orderDiscount = promoDto.isBundle ? buyProduct.usedAmount : orderDto.orderDetailDTO.getAmount();
                                    new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##", promoDto.orderDetailDTO.discountPercentage));
                                    double discount = 0;
                                    for (SaleOrderPromotionDTO quantity : productQuantityReceivedList) {
                                        if (promoDto.orderDetailDTO.programeCode != null
                                                && promoDto.orderDetailDTO.programeCode.equals(quantity.promotionProgramCode)
                                                && promoDto.orderDetailDTO.productGroupId == quantity.productGroupId
                                                && promoDto.orderDetailDTO.groupLevelId == quantity.groupLevelId
                                        ) {
                                            discount = discount * quantity.quantityReceived / quantity.quantityReceivedMax;
                                            break;
                                        }

                                    }
                                    if (discount > totalPromoDiscount) {
                                        discount = totalPromoDiscount;
                                    }
                                    // phan con lai gan cho san pham mua cuoi cung
                                    if (tempDiscountAmount + discount > totalPromoDiscount || count == promoDto.listBuyProduct.size()) {
                                        discount = totalPromoDiscount - tempDiscountAmount;
                                    }
                                    tempDiscountAmount += discount;
                                    orderDto.orderDetailDTO.addDiscountAmount(discount);
                                    SaleOrderPromoDetailDTO saleOrderPromoDetailDTO = new SaleOrderPromoDetailDTO();
                                    saleOrderPromoDetailDTO.updateData(promoDto, discount);
                                    // The detail is owned at level 1 when the group holds a single
                                    // buy product and at level 0 otherwise.
                                    saleOrderPromoDetailDTO.isOwner = promoDto.numBuyProductInGroup == 1 ? 1 : 0;
                                    orderDto.listPromoDetail.add(saleOrderPromoDetailDTO);
                                    boolean isExist = false;
                                    for (SalePromoMapDTO exhibitionMapDTO : orderDto.lstPromotionMap) {
                                        if (exhibitionMapDTO.programCode.equals(promoDto.orderDetailDTO.programeCode)) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        SalePromoMapDTO exhibitionMapDTO = new SalePromoMapDTO();
                                        exhibitionMapDTO.updateData(promoDto);
                                        exhibitionMapDTO.status = 6;
                                        orderDto.lstPromotionMap.add(exhibitionMapDTO);
                                    }
                                    // A sold line matches at most one buy-product entry of a
                                    // promotion, so it is not given the same promotion twice.
                                    break;
                                }

                            }
                        }
                    } else if (promoDto.promotionType == 7 || promoDto.promotionType == 11) {
                        int count = 0;
                        int size = listBuyOrders.size();
                        double tempDiscountAmount = 0;
                        for (int i = size - 1; i >= 0; i--) {
                            OrderDetailViewDTO orderDto = listBuyOrders.get(i);
                            count++;
                            new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##", promoDto.orderDetailDTO.discountPercentage));
                            double discount = 0;
                            for (SaleOrderPromotionDTO quantity : productQuantityReceivedList) {
                                if (promoDto.orderDetailDTO.programeCode != null
                                        && promoDto.orderDetailDTO.programeCode.equals(quantity.promotionProgramCode)
                                        && promoDto.orderDetailDTO.productGroupId == quantity.productGroupId
                                        && promoDto.orderDetailDTO.groupLevelId == quantity.groupLevelId
                                ) {
                                    discount = discount * quantity.quantityReceived / quantity.quantityReceivedMax;
                                    break;
                                }
                            }
                            if (discount > totalPromoDiscount) {
                                discount = totalPromoDiscount;
                            }
                            if (tempDiscountAmount + discount > totalPromoDiscount || count == listBuyOrders.size()) {
                                discount = totalPromoDiscount - tempDiscountAmount;
                            }
                            tempDiscountAmount += discount;
                            orderDto.orderDetailDTO.addDiscountAmount(discount);
                            SaleOrderPromoDetailDTO saleOrderPromoDetailDTO = new SaleOrderPromoDetailDTO();
                            saleOrderPromoDetailDTO.updateData(promoDto, discount);
                            saleOrderPromoDetailDTO.isOwner = 2;
                            orderDto.listPromoDetail.add(saleOrderPromoDetailDTO);
                        }
                    }
                }
            }
        }
        //km tu dong
        for (OrderDetailViewDTO bayOrderDto : listBuyOrders) {
            // The product id is widened to long for the sparse-array key; programs already mapped
            // to the line by code are skipped, and new ones get a status 5 row tied to the line's
            // detail id.
            ArrayList<PromotionProgrameDTO> listM = promotionArrayClone.get(bayOrderDto.orderDetailDTO.productId);
            if (listM != null && listM.size() > 0) {
                for (PromotionProgrameDTO model : listM) {
                    boolean isExist = false;
                    for (SalePromoMapDTO exhibitionMapDTO : bayOrderDto.lstPromotionMap) {
                        if (exhibitionMapDTO.programCode.equals(model.getPROMOTION_PROGRAM_CODE())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        SalePromoMapDTO exhibitionMapDTO = new SalePromoMapDTO();
                        exhibitionMapDTO.saleOrderDetailId = bayOrderDto.orderDetailDTO.salesOrderDetailId;
                        exhibitionMapDTO.programCode = model.getPROMOTION_PROGRAM_CODE();
                        exhibitionMapDTO.status = 5;
                        bayOrderDto.lstPromotionMap.add(exhibitionMapDTO);
                    }
                }

            }
        }
        // km chiet khau tren hoa don
        for (OrderDetailViewDTO promoDto : sortListOutPut.get((long) INDEX_PROMOTION_ORDER)) {
            if (promoDto.promotionType == 1) {
                double totalDiscount = promoDto.orderDetailDTO.getDiscountAmount();
                int size = listBuyOrders.size();
                int count = 0;
                double tempDiscountAmount = 0;
                for (int i = size - 1; i >= 0; i--) {
                    OrderDetailViewDTO orderDto = listBuyOrders.get(i);
                    count++;
                    new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##", promoDto.orderDetailDTO.discountPercentage));
                    double discount = 0;
                    for (SaleOrderPromotionDTO quantity : productQuantityReceivedList) {
                        if (promoDto.orderDetailDTO.programeCode != null
                                && promoDto.orderDetailDTO.programeCode.equals(quantity.promotionProgramCode)
                                && promoDto.orderDetailDTO.productGroupId == quantity.productGroupId
                                && promoDto.orderDetailDTO.groupLevelId == quantity.groupLevelId
                        ) {
                            discount = discount * quantity.quantityReceived / quantity.quantityReceivedMax;
                            break;
                        }
                    }

                    if (discount > totalDiscount) {
                        discount = totalDiscount;
                    }
                    if (tempDiscountAmount + discount > totalDiscount || count == listBuyOrders.size()) {
                        discount = totalDiscount - tempDiscountAmount;
                    }

                    tempDiscountAmount += discount;

                    orderDto.orderDetailDTO.addDiscountAmount(discount);
                    SaleOrderPromoDetailDTO saleOrderPromoDetailDTO = new SaleOrderPromoDetailDTO();
                    saleOrderPromoDetailDTO.updateData(promoDto, discount);
                    saleOrderPromoDetailDTO.isOwner = 2;
                    orderDto.listPromoDetail.add(saleOrderPromoDetailDTO);
                }
            }
        }
    }

    /**
     * generate thong bao thieu so luot khuyen mai
     *
     * @return message
     */
    public String generateQuantityReceiveMissingMessage() {
        // Builds one message per promotion whose received quantity is short and joins them with no
        // separator; HashMap order is not defined, so the message order can vary, and an empty map
        // gives an empty string.
        String des;
        StringBuilder result = new StringBuilder();
        for (QuantityRevicevedDTO quantityRevicevedDTO : mapQuantityReceiveMissing.values()) {
            String objName;
            // The object named in the message depends on the promotion check: 2 for staff, 3 for
            // customer, anything else for shop.
            switch (quantityRevicevedDTO.getPromotionCheck()) {
                case 2:
                    objName = StringUtil.getString(R.string.TEXT_PROMOTION_OBJECT_STAFF);
                    break;
                case 3:
                    objName = StringUtil.getString(R.string.TEXT_PROMOTION_OBJECT_CUSTOMER);
                    break;
                default:
                    objName = StringUtil.getString(R.string.TEXT_PROMOTION_OBJECT_SHOP);
                    break;
            }
            // When some quantity was still received, the partial message shows received and
            // maximum, code, object, the minimum level and its unit; for the amount type the unit
            // is the system currency.
            if (quantityRevicevedDTO.getQuantityReviceved() > 0) {
                String type;
                String levelM;
                switch (quantityRevicevedDTO.getPromotionType()) {
                    case 1:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_UNIT_QUANTITY);
                        levelM = String.valueOf(quantityRevicevedDTO.getQuantityRevicevedMin());
                        break;
                    case 2:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_UNIT_NUM);
                        levelM = String.valueOf(quantityRevicevedDTO.getNumRevicevedMin());
                        break;
                    case 3:
                        type = GlobalInfo.getInstance().getSysCurrency();
                        levelM = String.valueOf(quantityRevicevedDTO.getAmountRevicevedMin());
                        break;
                    default:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_TYPE_QUANTITY);
                        levelM = "";
                        break;
                }
                des = StringUtil.getString(R.string.TEXT_PROMOTION_GET_ONE_PART_QUANTITY_RECEIVE);
                des = String.format(des, quantityRevicevedDTO.getQuantityReviceved(),
                        quantityRevicevedDTO.getQuantityRevicevedMax(), quantityRevicevedDTO.getProCode(), objName, levelM, type);

            } else {
                // When nothing was received, the out-of-quantity message names only the code, the
                // object and the kind of limit that ran out.
                String type;
                switch (quantityRevicevedDTO.getPromotionType()) {
                    case 1:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_TYPE_QUANTITY);
                        break;
                    case 2:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_TYPE_NUM);
                        break;
                    case 3:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_TYPE_AMOUNT);
                        break;
                    default:
                        type = StringUtil.getString(R.string.TEXT_PROMOTION_TYPE_QUANTITY);
                        break;
                }
                des = StringUtil.getString(R.string.TEXT_PROMOTION_OUT_OF_QUANTITY_RECEIVE);
                des = String.format(des, quantityRevicevedDTO.getProCode(), objName, type);
            }

            result.append(des);
        }

        return result.toString();
    }

}
