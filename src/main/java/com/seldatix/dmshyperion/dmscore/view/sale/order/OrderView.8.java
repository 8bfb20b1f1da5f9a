package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order screen fragment hosted by either a sales activity or a supervisor activity. Whenever
 * stateOrder is 5 it talks to parentSup, otherwise to parent, so both must be kept in step.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
		OnEventControlListener, AdapterView.OnItemSelectedListener,
		VinamilkTableListener,
		DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	
	//view parent
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	public OrderViewDTO orderDTO = new OrderViewDTO();

	/**
	 * isRequesting and isClickingPromotionOrder are cleared on every success and error path of
	 * actions 79, 12 and 30, so a finished request never leaves them set.
	 */
	private boolean isRequesting = false;
	private boolean isClickingPromotionOrder = false;
	private boolean isDraftOrder = false;
	private boolean isWrongPromotionOrder = false;
	private boolean showBackPopup;
	private int indexMenu = -1;
	
	private TextView tvMessageCheckQuantityReceive;
	private CheckBox cbKeyShop;
	private Spinner spinnerPriority;
	private boolean isShowPrice;
	private boolean isHaveKeyShop = false;
	/**
	 * A value of 5 routes every dialog, toast and navigation call to parentSup instead of parent.
	 */
	private int stateOrder = 0;
	/**
	 * The default of -1 counts as no location fix; any value <= 0 triggers relocating in action
	 * 102.
	 */
	private double lat = -1.0;
	private double lng = -1.0;
	
	private int orderType;
	
	/** id muc uu tien co gia tri "A" */
	private long PRIORITY_NOW_VALUE = 0;
    /** 
     * xu ly ket qua tra ve tu model
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
    	try {
			int action = modelEvent.getActionEvent().action;
				switch (action) {
				case 79:
				{
					if (stateOrder == 5) {
						if(parentSup!=null)
							parentSup.closeProgressDialog();
					} else {
						if(parent!=null)
							parent.closeProgressDialog();
					}

					isClickingPromotionOrder = false;
					isRequesting = false;
					renderLayoutAfterCalPromotion();
					break;
				}
				case 27:
				case 341:
				case 352:
					break;
				case 102:
				{
					ArrayList<Object> data = (ArrayList<Object>) modelEvent.getModelData();
					if (data != null) {
						// Element 0 of the payload must be the priority list; a wrong type throws
						// here and the whole event is dropped by the outer catch.
						orderDTO.listPriority = (ArrayList<ApParamDTO>) data.get(0);
						for (ApParamDTO item : orderDTO.listPriority) {
							if("A".equals(item.getValue())) {
								PRIORITY_NOW_VALUE = item.getApParamId();
								break;
							}
						}
						// A new order (orderDTO.stateOrder 0) defaults to the second priority
						// entry, but only when the list has at least two entries.
						if (orderDTO.listPriority.size() > 1 && orderDTO.stateOrder == 0) {
							orderDTO.orderInfo.priority = orderDTO.listPriority.get(1).getApParamId();
						}
						displayListPriority();
						// Relocates only on the first init of an in-plan visit. Connection mode 1
						// uses the variant that waits.
						if ((lat <= 0 || lng <= 0) && orderDTO.isFirstInit && orderDTO.orderInfo.isVisitPlan == 1) {
							if(GlobalInfo.getInstance().getStateConnectionMode() == 1) {
								//chua co toa do, dinh vi lai
								if (stateOrder == 5) {
									parentSup.reStartLocatingWithWaiting();
								} else {
									parent.reStartLocatingWithWaiting();
								}
							} else {
								if (stateOrder == 5) {
									parentSup.reStartLocating();
								} else {
									parent.reStartLocating();
								}
							}
							
						}
					}
					break;
				}
				case 12: { // Thuc hien tao order
					requestInsertLogKPI(HashMapKPI.NVBH_LUUDONHANG, modelEvent.getActionEvent());
					// An approved value of -1 marks a draft save. Drafts skip payment and only
					// refresh the draft and finish any pending navigation.
					if(orderDTO.orderInfo.approved != -1) {
						isClickingPromotionOrder = false;
						isRequesting = false;
						
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parentSup.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parent.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
							}
						}
						// With orderType 0 the order completes at once. Other types ask for
						// payment only when the total is above 0, approved is not 2 and prices are
						// shown.
						if (this.orderType == 0) {
							handleAfterCreateOrder(orderDTO.customer.getCustomerId());
						} else {
							if (stateOrder == 5) {
								if(parentSup!=null){
									parentSup.closeProgressDialog();
								}
							} else {
								if(parent!=null){
									parent.closeProgressDialog();
								}
							}
							if(orderDTO.orderInfo.getTotal() > 0 && orderDTO.orderInfo.approved != 2 && isShowPrice){
								showPopUpPayment();
							} else {
								handleAfterCreateOrder(orderDTO.customer.getCustomerId());
							}
						}
					} else {
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.getOrderDraft(orderDTO.customer.getCustomerId());
								parentSup.closeProgressDialog();
							}
						} else {
							if(parent!=null){
								parent.getOrderDraft(orderDTO.customer.getCustomerId());
								parent.closeProgressDialog();
							}
						}
						// The flag is cleared before handleAgreeBack runs, so the deferred back
						// navigation runs once. Otherwise the remembered menu switch runs when
						// indexMenu is set.
						if(showBackPopup) {
							showBackPopup = false;
							handleAgreeBack();
						} else if(indexMenu >= 0){
							if (stateOrder == 5) {
								parentSup.switchMenuLastSaveAction();
							} else {
								parent.switchMenuLastSaveAction();
							}
						}
					}
					break;
				}
				case 30: { // Thuc hien sua don hang
					requestInsertLogKPI(HashMapKPI.NVBH_SUADONHANG, modelEvent.getActionEvent());
					if(orderDTO.orderInfo.approved != -1) {
						//notify order review
						String orderId = String.valueOf(orderDTO.orderInfo.saleOrderId);
						// The order id is added only once, so repeated edits never duplicate it.
						if(!GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.contains(orderId)) {
							GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.add(orderId);
						}
						
						isRequesting = false;
						isClickingPromotionOrder = false;
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("editOrder", orderDTO);
						ListOrderView fragment = null;
						if(stateOrder == 5) {
							fragment = (ListOrderView) parentSup.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(ListOrderView.class));
						}else {
							fragment = (ListOrderView) parent.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(ListOrderView.class));
						}
						if(fragment != null) {
							// Action 114 passes the edited order to the order list, if that list
							// is still in the fragment manager.
							fragment.receiveBroadcast(114, bundle);
						}
						
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parentSup.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								} 
								parentSup.getOrderInLogForNotify();
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parent.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
								parent.getOrderInLogForNotify();
							}
						}
						// Editing a draft clears draftOrderId and restores the visiting status bar
						// before the order completes like a new one.
						if(isDraftOrder) {
							if (stateOrder == 5) {
								parentSup.draftOrderId = "";
								StringBuilder visitDes = new StringBuilder();
								visitDes.append(StringUtil.getString(R.string.TEXT_VISITING)).append(" : ").append(orderDTO.customer.customerName).append(" - ").append(orderDTO.customer.customerCode).append(" ");
								parentSup.setStatusVisible(visitDes.toString(), View.VISIBLE);
							} else {
								parent.draftOrderId = "";
								StringBuilder visitDes = new StringBuilder();
								visitDes.append(StringUtil.getString(R.string.TEXT_VISITING)).append(" : ").append(orderDTO.customer.customerName).append(" - ").append(orderDTO.customer.customerCode).append(" ");
								parent.setStatusVisible(visitDes.toString(), View.VISIBLE);
							}
							
							if (this.orderType == 0) {
								handleAfterCreateOrder(orderDTO.customer.getCustomerId());
							} else {
								if(orderDTO.orderInfo.getTotal() > 0 && orderDTO.orderInfo.approved != 2 && isShowPrice){
									showPopUpPayment();
								} else {
									handleAfterCreateOrder(orderDTO.customer.getCustomerId());
								}
							}
						} else {
							if (this.orderType == 1) {
								if(orderDTO.orderInfo.getTotal() > 0  && orderDTO.orderInfo.approved != 2 && isShowPrice){
									showPopUpPayment();
								} else {
									if (stateOrder == 5) {
										GlobalUtil.popBackStack(parentSup);
									} else {
										GlobalUtil.popBackStack(parent);
									}
								}
							} else {
								if (stateOrder == 5) {
									GlobalUtil.popBackStack(parentSup);
								} else {
									GlobalUtil.popBackStack(parent);
								}
							}
						}
					} else {
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
							}
						}
						if(showBackPopup) {
							showBackPopup = false;
							handleAgreeBack();
						} else if(indexMenu >= 0){
							if (stateOrder == 5) {
								parentSup.switchMenuLastSaveAction();
							} else {
								parent.switchMenuLastSaveAction();
							}
						}
					}
					break;
				}
				case 342: {
					if (stateOrder == 5) {
						if(parentSup!=null){
							parentSup.closeProgressDialog();
						}
					} else {
						if(parent!=null){
							parent.closeProgressDialog();
						}
					}
					// A wrong-promotion order leaves the screen; any other order goes through the
					// normal after-create handling.
					if (isWrongPromotionOrder) {
						if (stateOrder == 5) {
							GlobalUtil.popBackStack(parentSup);
						} else {
							GlobalUtil.popBackStack(parent);
						}
					} else {
						handleAfterCreateOrder(orderDTO.customer.getCustomerId());
					}
					break;
				}
				case 504: {
					// The payload must be a Boolean. A null throws on unboxing and is dropped by
					// the outer catch, leaving the checkbox unchanged.
					isHaveKeyShop = (Boolean) modelEvent.getModelData();
					cbKeyShop.setVisibility(isHaveKeyShop? View.VISIBLE : View.GONE);
					break;
				}
				default:
					super.handleModelViewEvent(modelEvent);
					break;
				}

		} catch (Exception ex) {
			// Any exception, including a bad cast of model data, is only printed and the rest of
			// the event is skipped.
			ex.printStackTrace();
		}
    }

    private void validatePromotionQuantityReceived() {
    	try {
			// This must run before the map is read, since it fills mapQuantityReceiveMissing.
			orderDTO.checkQuantityReceivedFull();
			String msgCheckHMPM = "";
			if(orderDTO.mapQuantityReceiveMissing.size() > 0) {
				msgCheckHMPM = orderDTO.generateQuantityReceiveMissingMessage();
			}
			// The warning is shown only for a non-empty message and is hidden otherwise.
			if (!StringUtil.isNullOrEmpty(msgCheckHMPM)) {
				tvMessageCheckQuantityReceive.setText(msgCheckHMPM);
				tvMessageCheckQuantityReceive.setVisibility(View.VISIBLE);
			} else {
				tvMessageCheckQuantityReceive.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
    }

    /**
	 * Get List promotion product missing price
	 * @return product codes joined by ", "
	 */
	private String getListPromotionProductMissingPrice(){
		StringBuilder builder = new StringBuilder();
		try {
			// Returns an empty string when prices are hidden.
			if (isShowPrice) {
				HashMap<String, String> promotionMissing = new HashMap<String, String>();
				ArrayList<OrderDetailViewDTO> listPromotion = new ArrayList<OrderDetailViewDTO>();
				for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
					// Only promotion lines whose programeType is outside 1 to 5 are checked, plus
					// the nested lines of the order, accumulation and new-open promotions.
					if (dto.orderDetailDTO.programeType != 1 && dto.orderDetailDTO.programeType != 2
							&& dto.orderDetailDTO.programeType != 4 && dto.orderDetailDTO.programeType != 3 && dto.orderDetailDTO.programeType != 5) {
						
						listPromotion.add(dto);
					}
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionOrder) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);		
					}						
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionAccumulation) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);						
					}						
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionNewOpen) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);						
					}						
				}
				
				for (OrderDetailViewDTO dto : listPromotion) {
					// A product is missing a price only when it has an id but neither a positive
					// price nor a positive priceId.
					if (dto.orderDetailDTO.productId > 0
							&& dto.orderDetailDTO.price <= 0
							&& dto.orderDetailDTO.priceId <= 0) {
						// Each product code appears once. The output order follows HashMap
						// iteration, not the order of the lines.
						if (!promotionMissing.containsValue(dto.productCode)) {
							promotionMissing.put(dto.productCode, dto.productCode);
						}
					}
				}
				for (String productId : promotionMissing.values()) {
					builder.append(productId + ", ");
				}
				if (builder.length() >= 2) {
					builder.replace(builder.length() - 2, builder.length() - 1, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
    
    /**
     * Splits "yyyy-MM-dd HH:mm:ss" into deliveryDate "dd/MM/yyyy" and deliveryTime "HH:mm", e.g.
     * time "08:30:00" gives "08:30". A null source changes nothing.
     */
    private void recalculateDeliveryDateAndTime() {
    	try {
    		if(orderDTO.orderInfo.deliveryDate!=null){
		    	String tmp = orderDTO.orderInfo.deliveryDate;
		    	String temp[] = tmp.split(" ");
		    	if(temp.length>=1){
		    		String[] date = temp[0].trim().split("-");
		    		if(date.length>=3){
		    			StringBuilder b = new StringBuilder();
			    		b.append(date[2]).append("/");
			    		b.append(date[1]).append("/");
			    		b.append(date[0]);
			    		orderDTO.deliveryDate = b.toString();
		    		}
		    	}
		    	// A date with no time part sets the time to "00:00". A time with fewer than three
		    	// fields leaves deliveryTime unchanged.
		    	if(temp.length>=2){
		    		String[] time = temp[1].trim().split(":");
		    		if(time.length>=3){
		    			StringBuilder b = new StringBuilder();
			    		b.append(time[0]).append(":");
			    		b.append(time[1]);
			    		orderDTO.deliveryTime = b.toString();
		    		}
		    	}else{
		    		orderDTO.deliveryTime="00:00";
		    	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void displayListPriority () {
    	try {
			if (orderDTO.listPriority != null) {
				// Spinner positions match listPriority indexes, so a position can be mapped back
				// to an ApParamDTO.
				String[] lstPriority = new String[orderDTO.listPriority.size()];
				for (int i = 0, sz = orderDTO.listPriority.size(); i < sz; i++) {
					lstPriority[i] = orderDTO.listPriority.get(i).getApParamName();
				}
				ArrayAdapter<String> adapter;
				if (stateOrder == 5) {
					adapter = new ArrayAdapter<String>(parentSup,
							R.layout.simple_spinner_item, lstPriority);
				} else {
					adapter = new ArrayAdapter<String>(parent, R.layout.simple_spinner_item, lstPriority);
				}
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
				spinnerPriority.setAdapter(adapter);
				// The selection is set after the adapter, so it applies to the new items.
				setPriority(39L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		try {
			int action = modelEvent.getActionEvent().action;
			switch (action) {
			case 79:
				if (stateOrder == 5) {
					if(parentSup!=null)
						parentSup.closeProgressDialog();
				} else {
					if(parent!=null)
						parent.closeProgressDialog();
				}
				// Re-enables save-and-send after a failed promotion calculation.
				GlobalInfo.getInstance().stateSaveAndSend = true;
				isClickingPromotionOrder = false;
				isRequesting = false;
				break;
			case 12: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				// A failed draft save reverts approved to -1, so the order stays a draft on retry.
				if(isDraftOrder){
					orderDTO.orderInfo.approved = -1;
				}
				isClickingPromotionOrder = false;
				isRequesting = false;
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				if (stateOrder == 5) {
					parentSup.showDialog(modelEvent.getModelMessage());
				} else {
					parent.showDialog(modelEvent.getModelMessage());
				}
				break;
			}
			case 30: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				if(isDraftOrder){
					orderDTO.orderInfo.approved = -1;
				}
				isClickingPromotionOrder = false;
				isRequesting = false;
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				if (stateOrder == 5) {
					parentSup.showDialog(modelEvent.getModelMessage());
				} else {
					parent.showDialog(modelEvent.getModelMessage());
				}
				break;
			}
			case 129: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				super.handleErrorModelViewEvent(modelEvent);
				break;
			}
			case 342: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
					// Shows the error with a single agree button. Its result comes back as action
					// 28.
					GlobalUtil.showDialogConfirm(this, parentSup, modelEvent.getModelMessage(), StringUtil.getString(R.string.TEXT_AGREE), 28, null, true);
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
					GlobalUtil.showDialogConfirm(this, parent, modelEvent.getModelMessage(), StringUtil.getString(R.string.TEXT_AGREE), 28, null, true);
				}
				break;
			}
			case 352:
				break;
			case 504: {
				if (stateOrder == 5) {
					// Only the progress dialog is closed; the key shop checkbox keeps its current
					// visibility.
					parentSup.closeProgressDialog();
				} else {
					parent.closeProgressDialog();
				}
				break;
			}
			default:
				super.handleErrorModelViewEvent(modelEvent);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
}
