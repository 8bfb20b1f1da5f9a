/*
 * Holds one customer row for a list screen: a CustomerDTO plus visit, plan, order and distance
 * flags, filled from a database cursor by one of several init methods, each reading its own set of
 * columns. initDataFromCursor is the fullest path: it copies columns, derives the visit status and
 * today's action flags, then calls checkInVisitPlan and updateCustomerDistance, which compares the
 * device GPS position from GlobalInfo with the customer's coordinates. The static
 * orderDistanceCusomter sorts a CustomerListDTO by cusDistance, so distances must be set first.
 * cloneSelectCustomer copies a subset of fields into a new item.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import android.database.Cursor;

import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.CursorUtil;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * CustomerListItem.java dung nhu 1 dto, chua cac thong tin tong hop tu bang
 * customer va nhung cai can de hien thi
 */
public class CustomerListItem implements Serializable {
	private static final long serialVersionUID = 3565307269873797326L;


	/**
	 * Derived in initDataFromCursor from the VISIT and END_TIME columns; NONE_VISIT stays when
	 * VISIT is neither "0" nor "1".
	 */
	public static enum VISIT_STATUS {
		NONE_VISIT, VISITED_FINISHED, VISITING, VISITED_CLOSED
	}

	/**
	 * Today's action flags start false and are only ever set to true, from the ACTION and
	 * IS_ORDER, IS_VOTE, IS_CHECK columns.
	 */
	public boolean isTodayOrdered = false;
	public boolean isTodayVoted = false;
	public boolean isTodayCheckedRemain = false;
	public boolean isHaveDisplayProgramNotYetVote = false;
	public boolean isHaveSaleOrder = false;
	public int c_check;
	/**
	 * Holds the result of checkInVisitPlan: 1 when the customer is outside today's plan.
	 * checkCaptureDisplayProgram uses it to suppress the display warning.
	 */
	public int isOr = 0;
	public int numUpdatePosition = 0;


	public String staffName;
	public String staffCode;

	public String visitStartTime;
	public String visitStartTimeShort;
	public String visitEndTime = "";

	public boolean isTooFarShop = false;
	public CustomerDTO aCustomer = new CustomerDTO();
	public String cusPlan;
	public String seqInDayPlan = "";
	public String currentPlan = "";
	/**
	 * Stays -1 when either GPS position is missing; because the sort is ascending, such items move
	 * to the front.
	 */
	public double cusDistance = -1;//khoang cach tu NVBH den KH
	public int isVisitPlan = 0; //0 trong lich trinh, 1 ngoai lich trinh
	public long routingId = 0;
	public int numVisitSale = 0;
	public int numSale = 0;
	public boolean isExistKeyShop = false;
	public long staffCustomerId;
	public String lastInventoryDate;
	public String exceptionOrderDate;
	public String keyShop;
	public boolean isHaveEquip = false;
	public String shop_name;
	public double distanceOrder;

	public int isSale = 0;
	public String short_code;
	public String oldCode;
	public String typeKH;
	public String typeStore;
	public String storeName;
	public String lastUpdatePosition;
	public long numInventoryEquipment;
	public int numVisit;
	public long visitActLogId;
	public int numVisitSupervisor;
	public int numVisitMonth;
	public String sttGheTham;
	public VISIT_STATUS visitStatus = VISIT_STATUS.NONE_VISIT; //Khong ghe tham
	public VISIT_STATUS checkinStatus = VISIT_STATUS.NONE_VISIT;
	public Double visitedLat;
	public Double visitedLng;
	public StaffDTO staffSale;
	public String toDate;
	public String fromDate;
	public int routingCustomerId;
	/**
	 * checkCaptureDisplayProgram compares only the sizes of these two lists, not their contents.
	 */
	public ArrayList<String> displayProgramId, displayProgramIdCaptured;

	public String draftSaleOrderId;
	public int startWeek;
	public int weekInterval;
	public String displayValue;

	/**
	 * Cach khoi tao du lieu tu Cursor
	 * @param c
	 * @param shopDistance
	 * @param currentPlan
	 * @throws Exception
	 */
	public void initDataFromCursor(Cursor c, double shopDistance, String currentPlan) throws Exception {
		// Any exception, including the one thrown below for a null cursor, is caught and logged,
		// so the method returns normally with only the fields filled before the failure.
		try {
			// Set before the null check, so it is kept even when the cursor is null.
			this.currentPlan = currentPlan;
			if (c != null) {
				routingId = CursorUtil.getLong(c, "ROUTING_ID");
				aCustomer.deliverID = CursorUtil.getString(c, "DELIVER_ID");
				aCustomer.cashierStaffID = CursorUtil.getString(c, "CASHIER_STAFF_ID");
				aCustomer.setCustomerId(CursorUtil.getLong(c, "CUSTOMER_ID"));
				aCustomer.setCustomerCode(CursorUtil.getString(c, "CUSTOMER_CODE"));
				aCustomer.setShortCode(CursorUtil.getString(c, "SHORT_CODE"));
				aCustomer.setCustomerName(CursorUtil.getString(c, "CUSTOMER_NAME"));
				// typeKH keeps its current value when the column is empty.
				if (!CursorUtil.getString(c, "CHANNEL_TYPE_CODE").equals("")) {
					aCustomer.typeKH = CursorUtil.getString(c, "CHANNEL_TYPE_CODE");
				}
				aCustomer.setTansuat(CursorUtil.getString(c, "TANSUAT"));
				distanceOrder=shopDistance;

				aCustomer.mobilePhone = CursorUtil.getString(c, "MOBIPHONE");
				aCustomer.phone = CursorUtil.getString(c, "PHONE");
				aCustomer.setDislay(CursorUtil.getString(c, "DISPLAY"));
				aCustomer.setLoyalty(CursorUtil.getString(c, "LOYALTY"));
				aCustomer.address = CursorUtil.getString(c, "ADDRESS");
				// ADDRESS wins over STREET: ADDRESS "12 Main St" becomes the street; if ADDRESS is
				// empty, STREET is used and a null or empty STREET becomes "".
				if (!StringUtil.isNullOrEmpty(aCustomer.address))
					aCustomer.setStreet(aCustomer.address);
				else {
					aCustomer.setStreet(CursorUtil.getString(c, "STREET"));
					if (StringUtil.isNullOrEmpty(aCustomer.getStreet()))
						aCustomer.setStreet("");
				}
				aCustomer.setLat(CursorUtil.getDouble(c, "LAT"));
				aCustomer.setLng(CursorUtil.getDouble(c, "LNG"));
				visitedLat = CursorUtil.getDouble(c, "VISITED_LAT");
				visitedLng = CursorUtil.getDouble(c, "VISITED_LNG");
				cusPlan = CursorUtil.getString(c, "CUS_PLAN");
				// Removes one leading comma, e.g. ",2,4" becomes "2,4", so the plan text starts
				// with a value.
				if (!StringUtil.isNullOrEmpty(cusPlan) && cusPlan.substring(0, 1).equals(","))
					cusPlan = cusPlan.substring(1, cusPlan.length());

				visitStartTime = CursorUtil.getString(c, "START_TIME");
				visitStartTimeShort = CursorUtil.getString(c, "VISIT_START_TIME_SHORT");
				if (StringUtil.isNullOrEmpty(visitStartTimeShort)) visitStartTimeShort = "";
				visitEndTime = CursorUtil.getString(c, "END_TIME");
				String visit = CursorUtil.getString(c, "VISIT");
				// VISIT "0" with an END_TIME means finished, "0" without one means still visiting,
				// and "1" means closed.
				if (visit.equals("0") && !StringUtil.isNullOrEmpty(visitEndTime))
					visitStatus = VISIT_STATUS.VISITED_FINISHED;
				else if (visit.equals("0") && StringUtil.isNullOrEmpty(visitEndTime))
					visitStatus = VISIT_STATUS.VISITING;
				else if (visit.equals("1"))
					visitStatus = VISIT_STATUS.VISITED_CLOSED;

				//ACTION chua ma hanh dong: '2' vote, '3' kiem ton, '4' dat hang
				String action = CursorUtil.getString(c, "ACTION");
				// ACTION is searched for single characters anywhere in it, so "24" sets voted and
				// ordered but not checked-remain.
				if (action.indexOf('2') > -1) {
					isTodayVoted = true;
				}
				if (action.indexOf('3') > -1) {
					isTodayCheckedRemain = true;
				}
				if (action.indexOf('4') > -1) {
					isTodayOrdered = true;
				}
				// A null or empty column is replaced by "" before the comparison, so it never
				// matches and leaves the flag unchanged.
				if ((StringUtil.isNullOrEmpty(CursorUtil.getString(c, "IS_ORDER")) ? "" : CursorUtil.getString(c, "IS_ORDER")).equals("4") == true) {
					isTodayOrdered = true;
				}
				if ((StringUtil.isNullOrEmpty(CursorUtil.getString(c, "IS_VOTE")) ? "" : CursorUtil.getString(c, "IS_VOTE")).equals("2") == true) {
					isTodayVoted = true;
				}
				if ((StringUtil.isNullOrEmpty(CursorUtil.getString(c, "IS_CHECK")) ? "" : CursorUtil.getString(c, "IS_CHECK")).equals("3") == true) {
					isTodayCheckedRemain = true;
				}

				// Any non-empty DISPLAY_PROGRAM_CODE sets the flag; checkCaptureDisplayProgram may
				// later recompute it from the program ID lists.
				if (!StringUtil.isNullOrEmpty((StringUtil.isNullOrEmpty(CursorUtil.getString(c, "DISPLAY_PROGRAM_CODE")) ? "" : CursorUtil.getString(c, "DISPLAY_PROGRAM_CODE")))) {
					this.isHaveDisplayProgramNotYetVote = true;
				}
				if (!StringUtil.isNullOrEmpty(CursorUtil.getString(c, "SALE_ORDER_ID"))) {
					this.isHaveSaleOrder = true;
				}
				draftSaleOrderId=CursorUtil.getString(c, "DRAFT_SALE_ORDER_ID");
				// Must run after cusPlan is read above, because checkInVisitPlan searches that
				// string.
				isOr = checkInVisitPlan();
				seqInDayPlan = StringUtil.isNullOrEmpty(CursorUtil.getString(c, "DAY_SEQ")) ? "" : CursorUtil.getString(c, "DAY_SEQ");
				// Relies on the customer LAT and LNG set earlier in this method.
				updateCustomerDistance(shopDistance);

				this.exceptionOrderDate = CursorUtil.getString(c, "EXCEPTION_ORDER_DATE");

				this.routingCustomerId = CursorUtil.getInt(c, "ROUTING_CUSTOMER_ID");
				this.weekInterval = CursorUtil.getInt(c, "WEEK_INTERVAL");
				this.startWeek = CursorUtil.getInt(c, "START_WEEK");
				this.fromDate = CursorUtil.getString(c, "FROM_DATE");
				this.toDate = CursorUtil.getString(c, "TO_DATE");
				this.staffCustomerId = CursorUtil.getLong(c, "STAFF_CUSTOMER_ID");
				this.aCustomer.channelTypeId = CursorUtil.getInt(c, "CHANNEL_TYPE_ID");
				String visitActLoglId=CursorUtil.getString(c, "VISIT_ACT_LOG_ID");
				// An empty VISIT_ACT_LOG_ID is parsed as 0. Non-numeric text throws
				// NumberFormatException, which the outer catch logs, leaving the remaining fields
				// at their defaults.
				this.visitActLogId = Long.parseLong(StringUtil.isNullOrEmpty(visitActLoglId)?"0":CursorUtil.getString(c, "VISIT_ACT_LOG_ID"));
				int count=CursorUtil.getInt(c, "KEYSHOP_COUNT");
				// Any KEYSHOP_COUNT above zero marks the customer as having a key shop.
				if (count>0) isExistKeyShop = true;
				if (CursorUtil.getInt(c, "EQUIP_ID")>0) isHaveEquip = true;
				this.staffSale=new StaffDTO();
			} else {
				throw new Exception("Cursor is empty");
			}

		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}

	}

	/**
	 * Them truong hop cap nhat thuoc tinh dung trong bao ghe tham khi refresh gps
	 *
	 * @param shopDistance
	 */
	public void updateCustomerDistance(double shopDistance) {
		// Reset first so that a true value from an earlier GPS refresh does not survive this one.
		isTooFarShop = false;
		LatLng location = new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(), GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude());
		LatLng customer = new LatLng(this.aCustomer.getLat(), this.aCustomer.getLng());
		// A zero or negative coordinate on either side counts as missing. For example, a customer
		// lat of 0 gives cusDistance -1 and marks the shop as too far.
		if (location.lat > 0 && location.lng > 0 && customer.lat > 0 && customer.lng > 0) {
			cusDistance = GlobalUtil.getDistanceBetween(location, customer);
			// The comparison is strict, so a distance exactly equal to shopDistance is not too
			// far.
			if (cusDistance > shopDistance)
				isTooFarShop = true;//kiem tra cach 1 khoang cach
		} else {
			cusDistance = -1;
			isTooFarShop = true;
		}

	}

	/**
	 * Kiem tra co dc cap nhat lai hay khong
	 *
	 * @return: boolean
	 */
	public boolean canOrderException() {
		// Returns true only when exceptionOrderDate is non-empty and equals today's date in
		// DateUtils.defaultDateFormat, so the stored text must match that format exactly.
		Calendar c = Calendar.getInstance();
		String sysDate = DateUtils.defaultDateFormat.format((c.getTime()));
		return !(StringUtil.isNullOrEmpty(this.exceptionOrderDate) || !sysDate.equals(this.exceptionOrderDate));

	}

	/**
	 * Kiem tra xem customer co nam trong danh sach visit plan hay khong
	 *
	 * @return: int
	 */
	private int checkInVisitPlan() {
		//khong co ke hoach thi la ngoai lich trinh
		if (cusPlan == null || cusPlan.indexOf(DateUtils.getCurrentLine()) == -1) {
			// Out of plan when cusPlan is null or does not contain today's value from
			// DateUtils.getCurrentLine as a substring; both isVisitPlan and the return value are
			// set.
			this.isVisitPlan = 1;
			return 1;
		}
		this.isVisitPlan = 0;
		return 0;
	}

	/**
	 * True for finished, visiting and closed visits alike.
	 */
	public boolean isVisit() {
		return this.visitStatus != VISIT_STATUS.NONE_VISIT;
	}

	/**
	 * Unlike initDataFromCursor, address falls back to the street here, and no distance is
	 * computed.
	 */
	public void initDataCustomerSaleItem(Cursor c) throws Exception {
		this.staffSale = new StaffDTO();
		aCustomer.address = CursorUtil.getString(c, "ADDRESS");
		aCustomer.setStreet(CursorUtil.getString(c, "STREET"));
		if(StringUtil.isNullOrEmpty(aCustomer.address))
			aCustomer.address = aCustomer.street;
		aCustomer.setLat(CursorUtil.getDouble(c, "LAT"));
		aCustomer.setLng(CursorUtil.getDouble(c, "LNG"));
		numUpdatePosition = CursorUtil.getInt(c, "NUM_UPDATE");
		lastUpdatePosition = CursorUtil.getString(c, "LAST_UPDATE");
		staffCustomerId = CursorUtil.getLong(c, "STAFF_CUSTOMER_ID");
		exceptionOrderDate = CursorUtil.getString(c, "EXCEPTION_ORDER_DATE");
	}
	/**
	 * Only the ADDRESS column is read, and it goes into the street field.
	 */
	public void initDataFromNoPSDS(Cursor c) {
		aCustomer.setStreet(CursorUtil.getString(c, "ADDRESS"));
	}

	public boolean initDataFromSelectCustomer(Cursor c, double lat, double lng) {
		return false;
	}
	
	/**
	 * Danh sach khach hang theo khoang cach cua nv ban hang, hoac sap xep lai danh sach khi nv ban hang di chuyen
	 * @param tempDTO
	 * @return: CustomerListDTO
	 */
	public static CustomerListDTO orderDistanceCusomter(CustomerListDTO tempDTO) {
		// Exchange sort done in place on the DTO's own list, which is also returned. For distances
		// [5, -1, 3]: i=0 swaps 5 and -1, giving [-1, 5, 3]; i=1 swaps 5 and 3, giving [-1, 3, 5].
		CustomerListItem temp = new CustomerListItem();
		// Lists of size 0 or 1 skip the loop and are returned unchanged.
		for (int i = 0; i < tempDTO.getCusList().size() - 1; i++) {

			for (int j = i + 1; j < tempDTO.getCusList().size(); j++) {
				if (tempDTO.getCusList().get(i).cusDistance > tempDTO.getCusList().get(j).cusDistance) {
					// Items are swapped by reference, so every field of a moved item is kept.
					temp = tempDTO.getCusList().get(i);
					tempDTO.getCusList().set(i, tempDTO.getCusList().get(j));
					tempDTO.getCusList().set(j, temp);

				}
			}
		}
		return tempDTO;
	}
	
	/**
	 * get danh sach khach hang tra ve theo cursor(trang xem vi tri nhan vien)
	 * @param c
	 * @throws Exception
	 */
	public void initDataFromCursorSupervisor(Cursor c) throws Exception {
		// Unlike initDataFromCursor, a null cursor is rethrown to the caller instead of being
		// logged.
		try {
			if (c != null) {
				aCustomer.setCustomerCode(CursorUtil.getString(c, "CUSTOMER_CODE"));
				aCustomer.setCustomerId(CursorUtil.getLong(c, "CUSTOMER_ID"));
				aCustomer.setCustomerName(CursorUtil.getString(c, "CUSTOMER_NAME"));
				aCustomer.setStreet(CursorUtil.getString(c, "STREET"));
				aCustomer.setTansuat(CursorUtil.getString(c, "TANSUAT"));

			} else {
				throw new Exception("Cursor is empty");
			}
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * Copy du lieu cua khach hang 
	 * @param cusItem
	 * @return: CustomerListItem
	 */
	public static CustomerListItem cloneSelectCustomer(CustomerListItem cusItem) {
		// Only the fields below are copied; all others take their defaults in the new item, such
		// as isTooFarShop false and the today flags false.
		CustomerListItem item = new CustomerListItem();
		item.aCustomer.customerId = cusItem.aCustomer.customerId;
		item.aCustomer.customerCode = cusItem.aCustomer.customerCode;
		item.aCustomer.customerName = cusItem.aCustomer.customerName;
		item.aCustomer.setStreet(cusItem.aCustomer.getStreet());
		item.aCustomer.lat = cusItem.aCustomer.lat;
		item.aCustomer.lng = cusItem.aCustomer.lng;
		item.aCustomer.tansuat = cusItem.aCustomer.tansuat;
		item.isOr = cusItem.isOr;
		item.visitStatus = cusItem.visitStatus;
		item.cusDistance = cusItem.cusDistance;
		item.isVisitPlan = cusItem.isVisitPlan;
		
		return item;
	}

	/**
	 *  kiem tra xem co trung bay chua. neu day la don ngoai lich thi khong canh bao trung bay
	 */
	public void checkCaptureDisplayProgram() {
		// The flag is false when there are no programs or the customer is out of plan. Otherwise
		// it compares counts: 3 programs with 2 captured gives true, and 3 captured gives false.
		if(displayProgramId==null||displayProgramId.size()==0||isOr ==1){
			isHaveDisplayProgramNotYetVote=false;
		}else{
			if(displayProgramIdCaptured!=null
					&&displayProgramIdCaptured.size()>=displayProgramId.size())
				isHaveDisplayProgramNotYetVote=false;
			else
				isHaveDisplayProgramNotYetVote=true;
		}
	}

	/**
	 * LAT and LNG must be set before updateCustomerDistance runs at the end, because that method
	 * reads them from aCustomer.
	 */
	public void initDataCustomerInventoryEquipment(Cursor c, double shopDistance) throws Exception {
		this.staffSale = new StaffDTO();
		aCustomer.setLat(CursorUtil.getDouble(c, "LAT"));
		aCustomer.setLng(CursorUtil.getDouble(c, "LNG"));
		numUpdatePosition = CursorUtil.getInt(c, "NUM_UPDATE");
		lastUpdatePosition = CursorUtil.getString(c, "LAST_UPDATE");
		staffCustomerId = CursorUtil.getLong(c, "STAFF_CUSTOMER_ID");
		numInventoryEquipment = CursorUtil.getLong(c, "NUM_INVENTORY_EQUIPMENT");
		lastInventoryDate = CursorUtil.getString(c, "LAST_INVENTORY_DATE");
		exceptionOrderDate = CursorUtil.getString(c, "EXCEPTION_ORDER_DATE");
		distanceOrder=shopDistance;
		updateCustomerDistance(shopDistance);
	}
}
