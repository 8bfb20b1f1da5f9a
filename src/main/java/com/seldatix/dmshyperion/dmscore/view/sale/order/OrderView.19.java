package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.api.APIUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
		AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
	RoleActivity.PreProcess {

	public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;
	public OrderViewDTO orderDTO = new OrderViewDTO();

	private int indexOrderType = 0;

	private Map<String, String> myMap = new HashMap<String, String>();
	private DMSTableView tbProducts;
	SalesPersonActivity parent;
	SupervisorActivity parentSup;
	private int stateOrder = 0;

	// Sends the order lines to the server to calculate promotions
	public class CalPromotionTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String urlString = ServerPath.API_URL;
				final BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(urlString);
				String result = buildParamStr();
				httpPost.setEntity(new ByteArrayEntity(result.getBytes("UTF-8")));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder textBuilder = new StringBuilder();
				// Any other status, or a null response, falls through to false with msgDisplay
				// left null, so onPostExecute shows no message.
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream entity = httpResponse.getEntity().getContent();
					Scanner scanner = new Scanner(entity);
					// nextLine drops the line breaks, so a multi-line JSON body is joined into one
					// line before parsing.
					while (scanner.hasNext()) {
						textBuilder.append(scanner.nextLine());
					}
					entity.close();
					scanner.close();
					final Gson gson = new Gson();
					MessageResult msgResult = gson.fromJson(
							textBuilder.toString(), MessageResult.class);
					// Kept apart from msgResult so onPostExecute can show the server notification
					// after a negative code.
					msgDisplay = gson.fromJson(textBuilder.toString(),
							MessageResult.class);
					if (msgResult == null) {
						return false;
					} else if (msgResult.getCode() < 0) {
						return false;
					} else {
						mSortListOutPut = APIUtils.parseCalPromotionMsg(
								msgResult, orderDTO);
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				parent.renderLayoutAfterCalPromotion();
			} else {
				if (msgDisplay != null && msgDisplay.getCode() < 0) {
					// When stateOrder is 5, the dialog goes through parentSup; otherwise it goes
					// through parent.
					if (stateOrder == 5) {
						parent.parentSup.closeProgressDialog();
						parent.parentSup
								.showDialog(msgDisplay.getNotification());
					} else {
						parent.parent.closeProgressDialog();
						parent.parent
								.showDialog(msgDisplay.getNotification());
					}

					enableButtonSave(false);
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		private MessageResult msgDisplay;
		private final long shopId;
		private final long staffId;
		private final OrderView parent;

		CalPromotionTask(OrderView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		/**
		 * Returns null when there is no order or no buy line. Otherwise it returns one JSON object
		 * with BAN, an optional CKTMCOMBO array and a Note array.
		 */
		public String buildParamStr() {
			String result = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal_msg\", \"PARAMS\": \n    \t{";
			int i = 0;
			if (parent.orderDTO == null) {
				return null;
			}
			if (parent.orderDTO.listBuyOrders == null) {
				return null;
			}
			if (parent.orderDTO.listBuyOrders.size() == 0) {
				return null;
			}
			try {
				// tham so ban hang
				result += "\"BAN\":[ \n ";
				// i counts only emitted lines. It both picks the table row and decides whether a
				// comma is needed, so rows pair with orders that have detail data.
				i = 0;
				for (OrderDetailViewDTO dto : parent.orderDTO.listBuyOrders) {
					OrderProductRow row = (OrderProductRow) tbProducts
							.getRowAt(i);
					String note = "";
					if (!row.edtNote.getText().equals("")) {
						note = row.edtNote.getText().toString();
					}
					String changePrice = "";
					if (!row.edtChangePrice.getText().equals("")) {
						changePrice = row.edtChangePrice.getText().toString();
					}
					String lotDate = "";
					if (!row.tvDate.getText().equals("")) {
						lotDate = row.tvDate.getText().toString();
					}

					if (dto.orderDetailDTO != null) {
						String orderID = "";
						String staffid = "" + staffId;
						String productid = ""
								+ dto.orderDetailDTO.productId;
						String customerID = "0";
						if (orderDTO != null) {
							if (orderDTO.orderInfo != null) {
								if (orderDTO.orderInfo.customerId > 0) {
									customerID = ""
											+ orderDTO.orderInfo.customerId;
								}
							}
						}
						String quanti = ""
								+ (int) dto.orderDetailDTO.quantity;
						String notePrice = changePrice;
						if (i > 0) {
							result += ",";
						}
						result += "{\"ORDER_ID\":\"" + orderID
								+ "\",\"STAFF_ID\":\"" + staffid
								+ "\",\"PRODUCT_ID\":\"" + productid
								+ "\",\"CUSTOMER_ID\":\"" + customerID
								+ "\",\"QUANTITY\":\"" + quanti
								+ "\",\"PRODUCT_NOTE\":\"" + escapeJson(note)
								+ "\",\"LOT_DATE\":\"" + escapeJson(lotDate)
								+ "\",\"NOTE_PRICE\":\"" + escapeJson(notePrice) + "\"}";
						i++;
					}
				}

				// tham so cktmcombo
				result += " \n] ";
				// CKTMCOMBO is left out entirely when no combo is chosen. Map values are sent, not
				// keys, in HashMap iteration order.
				if (myMap.size() > 0) {
					result += ",\"CKTMCOMBO\":[ \n ";
					String order_promotion = "";
					for (int l = 0; l < myMap.size(); l++) {
						if (l > 0) {
							result += ",";
						}
						order_promotion = myMap.get(myMap.keySet()
								.toArray()[l].toString());
						order_promotion = order_promotion.toString();
						result += "{\"PROMOTION_ID\":\"" + order_promotion
								+ "\"}";
					}
					result += " \n] ";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// tham so note
			result += ",\"Note\":[ \n ";
			String orderType = "";
			// The int addition runs before the string conversion, so index 0 becomes "1", not
			// "01".
			orderType = indexOrderType + 1 + "";
			result += "{\"ORDER_TYPE\":\"" + orderType + "\"}";

			result += " \n] ";
			result += "\t}\n}";

			return result;
		}

		private String escapeJson(String value) {
			StringBuilder sb = new StringBuilder(value.length());
			for (char c : value.toCharArray()) {
				if (c == '"') {
					sb.append("\\\"");
				} else if (c == '\\') {
					sb.append("\\\\");
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
