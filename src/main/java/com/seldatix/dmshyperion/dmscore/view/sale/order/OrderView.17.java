package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Order screen fragment. It holds the order being edited in orderDTO and lists its product lines
 * in tbProducts. The two inner tasks fetch the combo promotion list for one product from the
 * server.
 */
public class OrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
    /**
     * Both flags are passed to every OrderProductRow this fragment builds.
     */
    private boolean isShowPrice;
    private boolean isEditPrice;

    private DMSTableView tbProducts;

    private ReportTableDTO reportTableDTO;

    LinearLayout llAllLayout;
    PopupWindow popupWindow;
    /**
     * Scratch counter for the popup click handler; it is zero between clicks.
     */
    private int countChecked;
    /**
     * Promotion programs picked in the open combo popup but not yet confirmed with "Chọn".
     */
    ArrayList<SaleOrderViewDTO> dataList = new ArrayList<SaleOrderViewDTO>();
    public OrderViewDTO orderDTO = new OrderViewDTO();
    private boolean isRevoke = false;

    SalesPersonActivity parent;

    /**
     * Confirmed combo choices: promotion group id mapped to program id. Cleared by the popup's
     * close button.
     */
    private Map<String, String> myMap = new HashMap<String, String>();
    private boolean isCheckStockTotal = true;

    private int stateOrder = 0;

    /**
     * Loads the combo promotion programs for one shop, staff, customer and product, then shows a
     * popup to pick programs. Confirmed picks end up in myMap.
     */
    public class PromoComboListCustomTask extends
            AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long productId;
        private final OrderView parent;

        /**
         * parent supplies orderDTO and, through parent.parent, the activity. The four ids are sent
         * as p1 to p4 in this order.
         */
        PromoComboListCustomTask(OrderView parent, long shopId, long staffId,
                                 long customerId, long productId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.productId = productId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                String param = "";
                HttpParams httpParams = new BasicHttpParams();
                // Both the read and the connect timeout use the same Constants.TIMEOUT_TIME, in
                // milliseconds.
                HttpConnectionParams.setSoTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                String sequenceData = parent.orderDTO.orderInfo.saleOrderId + "";
                // The request body is built by hand. Each id is written as a JSON string, for
                // example shopId 12 gives "p1":"12". Longs need no escaping.
                param = "{\"MESSAGE\":\"DMS.PKG_SYNC_KOCHIE.promo_combo_list\", \"PARAMS\": "
                        + "[{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + customerId
                        + "\",\"p4\":\""
                        + productId
                        + "\"}]}";
                ByteArrayEntity entity;

                // Encoded explicitly as UTF-8 so the body does not depend on the platform default
                // charset.
                entity = new ByteArrayEntity(param.getBytes("UTF-8"));

                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    Scanner scanner = new Scanner(inputStream);
                    // nextLine drops line breaks. The body is joined into one line, which JSON
                    // parsing ignores as whitespace.
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    inputStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult msgResult = gson.fromJson(
                            builder.toString(), MessageResult.class);
                    if (msgResult == null) {
                        return false;
                    }

                    // The DTO is replaced before the empty check. With no rows it keeps a fresh
                    // DTO without dataResult set, and the task still reports success.
                    reportTableDTO = new ReportTableDTO();
                    List<DataResult> data = msgResult.getData();
                    if (data == null || (data != null && data.size() == 0)) {
                        return true;
                    }
                    // Only the first DataResult is used; any further entries are ignored.
                    reportTableDTO.dataResult = data.get(0);
                    return true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {

                    // parent.parent is the SalesPersonActivity held by the fragment's parent
                    // field.
                    LayoutInflater inflater = parent.parent
                            .getLayoutInflater();
                    View v = inflater.inflate(R.layout.popup_window, null);
                    // Not focusable. The close and choose buttons are the way out of the popup.
                    popupWindow = new PopupWindow(v,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, false);

                    RelativeLayout layoutPopup = (RelativeLayout) v
                            .findViewById(R.id.popupLayout);

                    // Label size scales with screen density, for example density 2.0 gives text
                    // size 10.
                    float dip = getActivity().getResources()
                            .getDisplayMetrics().density;

                    LinearLayout layoutBtn = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins and the padding below are raw pixels, not scaled by density.
                    params.setMargins(100, 20, 100, 100);
                    layoutBtn.setOrientation(LinearLayout.VERTICAL);
                    layoutBtn.setLayoutParams(params);

                    TextView lbl = new TextView(getActivity());
                    lbl.setTypeface(null, Typeface.BOLD);
                    lbl.setText("Chọn CTKM Combo áp dụng");
                    lbl.setTextSize((int) (dip * 5f));
                    lbl.setPadding(0, 0, 0, 50);
                    lbl.setTextColor(Color.BLACK);
                    layoutBtn.addView(lbl);

                    TableLayout.LayoutParams paramsTable = new TableLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every cell is a fixed 250 pixels wide.
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                            250, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final TableLayout tableLayout = new TableLayout(getActivity());

                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    // Header row; it has no radio, which the row scans below rely on.
                    TableRow tableRow = new TableRow(getActivity());
                    tableRow.setBackgroundResource(R.drawable.border_table_km);
                    tableRow.setLayoutParams(paramsTable);

                    TextView tvChosen = new TextView(getActivity());
                    tvChosen.setText("Chọn");
                    tvChosen.setTextColor(Color.BLACK);
                    tvChosen.setTypeface(null, Typeface.BOLD);
                    tvChosen.setPadding(10, 10, 10, 10);
                    tvChosen.setLayoutParams(rowParams);

                    TextView tv1 = new TextView(getActivity());
                    tv1.setText("Nhóm CTKM");
                    tv1.setTextColor(Color.BLACK);
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setPadding(10, 10, 10, 10);
                    tv1.setLayoutParams(rowParams);

                    TextView tv2 = new TextView(getActivity());
                    tv2.setText("Mã CTKM");
                    tv2.setTextColor(Color.BLACK);
                    tv2.setTypeface(null, Typeface.BOLD);
                    tv2.setPadding(10, 10, 10, 10);
                    tv2.setLayoutParams(rowParams);

                    TextView tv3 = new TextView(getActivity());
                    tv3.setText("Tên CTKM");
                    tv3.setTextColor(Color.BLACK);
                    tv3.setTypeface(null, Typeface.BOLD);
                    tv3.setPadding(10, 10, 10, 10);
                    tv3.setLayoutParams(rowParams);

                    tableRow.addView(tvChosen);
                    tableRow.addView(tv1);
                    tableRow.addView(tv2);
                    tableRow.addView(tv3);

                    tableLayout.addView(tableRow);

                    // Created before the loop but configured and added after the table is built.
                    Button Btn_Chon = new Button(getActivity());
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData()
                            .size(); i++) {

                        TableRow row = new TableRow(getActivity());

                        row.setBackgroundResource(R.drawable.border_table_km);
                        row.setLayoutParams(paramsTable);

                        final RadioButton radioButtonChon = new RadioButton(getActivity());
                        radioButtonChon.setPadding(10, 10, 10, 10);
                        radioButtonChon.setLayoutParams(rowParams);
                        reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_PROGRAM_ID");
                        // The hint holds the program id and the content description holds the
                        // group id. The click handlers, the preselect check and the "Chọn" button
                        // read the ids back from these, so both must stay set on every data radio.
                        radioButtonChon.setHint(reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_PROGRAM_ID"));

                        radioButtonChon.setContentDescription(reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_GROUP_ID"));
                        // Preselects the radio whose program id was confirmed by an earlier "Chọn"
                        // press, so reopening the popup shows the previous choice.
                        if (myMap.size() > 0) {
                            for (Map.Entry<String, String> entry2 : myMap
                                    .entrySet()) {
                                if (radioButtonChon.getHint().toString()
                                        .equals(entry2.getValue().toString())) {
                                    radioButtonChon.setChecked(true);

                                }
                            }
                        }
                        // Keeps at most one program per promotion group. The first pass unchecks
                        // every radio in this radio's group, including this one, and drops other
                        // programs of that group from dataList. The second pass toggles this
                        // program: a second click on a picked program removes it and leaves it
                        // unchecked.
                        radioButtonChon.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // The header row has no RadioButton, so only data rows take part.
                                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                    if (tableLayout.getChildAt(i) instanceof TableRow) {
                                        TableRow trow = (TableRow) tableLayout
                                                .getChildAt(i);
                                        for (int j = 0; j < trow
                                                .getChildCount(); j++) {

                                            if (trow.getChildAt(j) instanceof RadioButton) {
                                                final RadioButton rdo = (RadioButton) trow
                                                        .getChildAt(j);
                                                if (radioButtonChon
                                                        .getContentDescription()
                                                        .toString()
                                                        .equals(rdo
                                                                .getContentDescription()
                                                                .toString())) {
                                                    rdo.setChecked(false);

                                                    if (dataList.size() != 0) {
                                                        for (int q = 0; q < dataList
                                                                .size(); q++) {
                                                            if (!dataList
                                                                    .get(q).saleOrder.idChecked
                                                                    .equals(radioButtonChon.getHint()
                                                                            .toString())
                                                                    && (dataList
                                                                    .get(q).saleOrder.idDescription.equals(radioButtonChon
                                                                            .getContentDescription()
                                                                            .toString()))) {
                                                                dataList.remove(q);

                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                // Checked first and unchecked again at the match below. A program
                                // already in dataList ends unchecked, and a new one ends checked.
                                if (dataList.size() != 0) {
                                    radioButtonChon.setChecked(true);
                                    for (int m = 0; m < dataList.size(); m++
                                            ) {
                                        if (dataList.get(m).saleOrder.idChecked
                                                .equals(radioButtonChon
                                                        .getHint()
                                                        .toString())) {
                                            radioButtonChon.setChecked(false);
                                            dataList.remove(m);
                                            countChecked = 0;


                                            break;
                                        } else {
                                            countChecked++;


                                            continue;
                                        }

                                    }
                                    // countChecked only reaches dataList.size() when no entry has
                                    // this program id, so the program is appended only when it is
                                    // not already picked. The counter is reset to 0 after a match
                                    // or an append so the next click starts from zero.
                                    if (countChecked == dataList.size() && countChecked != 0) {
                                        SaleOrderViewDTO saleOrderDTO = new SaleOrderViewDTO();

                                        saleOrderDTO.saleOrder.idChecked = radioButtonChon.getHint().toString();
                                        saleOrderDTO.saleOrder.idDescription = radioButtonChon.getContentDescription().toString();

                                        dataList.add(saleOrderDTO);
                                        countChecked = 0;
                                    }
                                } else {
                                    radioButtonChon.setChecked(true);
                                    SaleOrderViewDTO saleOrderDTO = new SaleOrderViewDTO();

                                    saleOrderDTO.saleOrder.idChecked = radioButtonChon.getHint().toString();
                                    saleOrderDTO.saleOrder.idDescription = radioButtonChon.getContentDescription().toString();
                                    dataList.add(saleOrderDTO);
                                }
                            }
                        });

                        TextView tv7 = new TextView(getActivity());
                        tv7.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_GROUP_NAME"));
                        tv7.setTextColor(Color.BLACK);
                        tv7.setPadding(10, 10, 10, 10);
                        tv7.setLayoutParams(rowParams);

                        TextView tv8 = new TextView(getActivity());
                        tv8.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_PROGRAM_CODE"));
                        tv8.setTextColor(Color.BLACK);
                        tv8.setPadding(10, 10, 10, 10);
                        tv8.setLayoutParams(rowParams);

                        TextView tv9 = new TextView(getActivity());
                        tv9.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_PROGRAM_NAME"));
                        tv9.setTextColor(Color.BLACK);
                        tv9.setPadding(10, 10, 10, 10);
                        tv9.setLayoutParams(rowParams);

                        row.addView(radioButtonChon);
                        row.addView(tv7);
                        row.addView(tv8);
                        row.addView(tv9);



                        tableLayout.addView(row);


                    }
                    layoutBtn.addView(tableLayout);
                    new RadioGroup(getActivity());

                    LinearLayout layoutBtnControl = new LinearLayout(getActivity());
                    layoutBtnControl.setLayoutParams(new WindowManager.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layoutBtnControl.setGravity(Gravity.CENTER);
                    Button Btn_Control_Hide = new Button(getActivity());
                    Btn_Control_Hide.setText("Đóng");
                    Btn_Control_Hide
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing discards everything: pending picks in dataList, the
                                    // checked state of every radio, and also the choices confirmed
                                    // earlier in myMap.
                                    while (dataList.size() > 0) {
                                        dataList.remove(0);
                                    }
                                    for (int i = 0; i < tableLayout
                                            .getChildCount(); i++) {
                                        if (tableLayout.getChildAt(i) instanceof TableRow) {
                                            TableRow trow = (TableRow) tableLayout
                                                    .getChildAt(i);
                                            for (int j = 0; j < trow
                                                    .getChildCount(); j++) {

                                                if (trow.getChildAt(j) instanceof RadioButton) {
                                                    final RadioButton rdo = (RadioButton) trow
                                                            .getChildAt(j);
                                                    rdo.setChecked(false);

                                                }

                                            }
                                        }
                                    }
                                    popupWindow.dismiss();
                                    myMap.clear();
                                }

                            });

                    Btn_Chon.setText("Chọn");

                    // Copies each checked radio into myMap keyed by group id, so a group maps to
                    // one program id. Groups with no checked radio keep any earlier entry.
                    // dataList is left as it is.
                    Btn_Chon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int i = 0; i < tableLayout
                                    .getChildCount(); i++) {
                                if (tableLayout.getChildAt(i) instanceof TableRow) {
                                    TableRow trow = (TableRow) tableLayout
                                            .getChildAt(i);
                                    for (int j = 0; j < trow
                                            .getChildCount(); j++) {

                                        if (trow.getChildAt(j) instanceof RadioButton) {
                                            final RadioButton rdo = (RadioButton) trow
                                                    .getChildAt(j);
                                            if (rdo.isChecked())
                                                myMap.put(rdo
                                                                .getContentDescription()
                                                                .toString(),
                                                        rdo.getHint()
                                                                .toString());

                                        }

                                    }
                                }
                            }

                            popupWindow.dismiss();
                        }
                    });

                    layoutBtnControl.addView(Btn_Chon);
                    layoutBtnControl.addView(Btn_Control_Hide);

                    layoutBtn.addView(layoutBtnControl);
                    layoutPopup.addView(layoutBtn);

                    // Shown centred over llAllLayout, which must already be laid out when the task
                    // finishes.
                    popupWindow.showAtLocation(llAllLayout, Gravity.CENTER, 0,
                            0);

                    parent.parent.closeProgressDialog();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Same server request as PromoComboListCustomTask. On success it adds the product line at
     * indexData to tbProducts, with the loaded combo data attached.
     */
    public class PromoComboListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long productId;
        private final OrderDetailViewDTO dto;
        private final int indexData;
        private final OrderView parent;

        /**
         * indexData indexes orderDTO.listBuyOrders; dto is the detail shown in the new row.
         */
        PromoComboListTask(OrderView parent, long shopId, long staffId,
                           long customerId, long productId, OrderDetailViewDTO dto,
                           int indexData) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.productId = productId;
            this.dto = dto;
            this.indexData = indexData;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                String param = "";
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                String sequenceData = parent.orderDTO.orderInfo.saleOrderId + "";
                param = "{\"MESSAGE\":\"DMS.PKG_SYNC_KOCHIE.promo_combo_list\", \"PARAMS\": "
                        + "[{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + customerId
                        + "\",\"p4\":\"" + productId + "\"}]}";
                ByteArrayEntity entity;

                entity = new ByteArrayEntity(param.getBytes("UTF-8"));

                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    inputStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult msgResult = gson.fromJson(
                            builder.toString(), MessageResult.class);
                    if (msgResult == null) {
                        return false;
                    }

                    reportTableDTO = new ReportTableDTO();
                    List<DataResult> data = msgResult.getData();
                    if (data == null || (data != null && data.size() == 0)) {
                        return true;
                    }
                    reportTableDTO.dataResult = data.get(0);
                    return true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {

                    // Stock and actual stock are formatted against the product's convfact before
                    // the row reads them.
                    orderDTO.listBuyOrders.get(indexData).remaindStockFormat = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    orderDTO.listBuyOrders
                                            .get(indexData).stock,
                                    orderDTO.listBuyOrders
                                            .get(indexData).convfact);
                    orderDTO.listBuyOrders.get(indexData).remaindStockFormatActual = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    orderDTO.listBuyOrders
                                            .get(indexData).stockActual,
                                    orderDTO.listBuyOrders
                                            .get(indexData).convfact);

                    // Each row takes the fragment's price flags and revoke mode.
                    OrderProductRow row = new OrderProductRow(
                            parent.parent, isShowPrice, isEditPrice, isRevoke);

                    // Links the detail row back to its position in orderDTO.listBuyOrders.
                    dto.indexParent = indexData;
                    // numSKU grows by the line's quantity, not by one per product.
                    orderDTO.numSKU += dto.orderDetailDTO.quantity;
                    // Both weights pass through the "#.###" pattern and are added as BigDecimal,
                    // so the sum is exact decimal arithmetic. For example, strings "1.1" and "2.2"
                    // add to 3.3, not the double result 3.3000000000000003.
                    BigDecimal amount = new BigDecimal(
                            StringUtil.decimalFormatSymbols("#.###",
                                    orderDTO.orderInfo.totalWeight));
                    amount = amount.add(new BigDecimal(
                            StringUtil.decimalFormatSymbols("#.###",
                                    dto.orderDetailDTO.totalWeight)));
                    orderDTO.orderInfo.totalWeight = amount.doubleValue();


                    if (orderDTO.stateOrder != 3
                            || orderDTO.stateOrder != 4) {
                        dto.quantity = dto.quantityProductStr();

                    }

                    // The listener is set before updateData so the row can report back to this
                    // fragment.
                    row.setListner(parent);

                    // Passes the shared reportTableDTO that this task's doInBackground filled,
                    // unless another task overwrote it in between.
                    row.updateData(dto, isCheckStockTotal,
                            reportTableDTO, isRevoke);
                    // rows stay editable for states 0, 3, 4 or when approved is -1
                    if (orderDTO.stateOrder == 0
                            || orderDTO.stateOrder == 3
                            || orderDTO.stateOrder == 4
                            || (orderDTO.orderInfo.approved == -1)) {

                    } else {
                        // Any other state or approval makes the row read-only.
                        row.setIsEdit(false);
                    }
                    // The row is appended at the end of the table whatever indexData is.
                    tbProducts.addRow(row);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        protected void onCancelled() {

        }
    }

}
