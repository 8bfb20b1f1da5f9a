/*
 * A fragment that lets the user pick a keyshop level for one customer and then register it, or
 * update it in edit mode. onCreate reads the customer id and mode from the arguments. onCreateView
 * builds the views and starts ListKeyshop, which posts KEYSHOP_LIST, parses the reply into
 * listKeyshopDTO and renders one row per level. Tapping a row's icon returns that row's level
 * text, and the re-render ticks the matching row and records its idKeyshop. Save starts
 * ResKeyshop, which posts the edit or register message, shows the server's MSG and, in register
 * mode, leaves the screen. listKeyshopDTO, status and messenger are written by the background
 * tasks and read on the UI thread.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RegisterKeyshop extends BaseFragment implements View.OnClickListener, DMSColSortManager.OnSortChange,
        VinamilkTableListener, RoleActivity.PreProcess {
    private Button btnCancel, btnSave;
    private DMSTableView tbListKeyShop;
    private TextView tvTitle;
    /**
     * Column sort settings, built once in onCreate and handed to initHeaderTable on every render.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    /**
     * Container that ListKeyshop fills on its background thread; its lsKeyshop drives every table
     * row.
     */
    ListKeyshopDTO listKeyshopDTO = new ListKeyshopDTO();
    ListKeyshopDTO lstKeyshopRow = new ListKeyshopDTO();
    private ResKeyshop mReskeyshop;
    private ListKeyshop mListKeyshop;
    /**
     * Id of the row whose level matched level at the last render; save sends it. It stays at the
     * field default 0 until some row has matched.
     */
    private int idKeyshop;
    /**
     * status and messenger hold the STATUS and MSG of the last save response; ResKeyshop writes
     * them in the background and reads them in its onPostExecute.
     */
    private int status;
    private String messenger;
    private String customerid;
    /**
     * Description of the level the user ticked. It is empty until a row's icon is tapped, so the
     * first render compares every row against the empty string.
     */
    private String level = "";
    private int stateKeyshop;

    /**
     * The Bundle must carry cusID and editkeyshop, because onCreate reads both through
     * getArguments.
     */
    public static RegisterKeyshop getInstance(Bundle data) {
        RegisterKeyshop f = new RegisterKeyshop();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lstSortInfo = new DMSListSortInfoBuilder().addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2).addInfo(5, 23)
                .addInfo(6, 6).addInfo(7, 5).build();

        Bundle bundle = this.getArguments();
        customerid = bundle.getString("cusID");
        // getInt returns 0 when editkeyshop is absent, which leaves the screen in register mode.
        stateKeyshop = bundle.getInt("editkeyshop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_register_keyshop, container, false);
        View v = super.onCreateView(inflater, view, savedInstanceState);
        // init must run before getListKeyshop, because the task's onPostExecute renders into
        // tbListKeyShop, which init looks up.
        init(v);
        getListKeyshop();
        return v;
    }

    private void init(View v) {
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        tbListKeyShop = (DMSTableView) v.findViewById(R.id.tbListKeyshop);
        tbListKeyShop.setOnClickListener(this);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        // 17: editing an existing keyshop
        if (stateKeyshop == 17) {
            btnSave.setText("Cập nhật");
            tvTitle.setText("Cật nhật keyshop");
        }
    }

    @Override
    public void onClick(View v) {
        // Save sends the idKeyshop recorded so far; Cancel hides the keyboard and goes back
        // without any request.
        if (v == btnSave) {
            getApiResgisterKeyshop();
        } else if (v == btnCancel) {
            GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
            parent.onBackPressed();
        }
    }

    private void renderLayout() {
        // Rebuilds the header and all rows from scratch each time, so the same method serves the
        // first load and every change of choice.
        tbListKeyShop.clearAllDataAndHeader();
        initHeaderTable(tbListKeyShop, new RegisterListKeyshopRow(parent, null), lstSortInfo, this);
        if (listKeyshopDTO != null) {
            int sz = 0;
            // pos starts at the paging offset: on page 1 it is (1 - 1) * 10 + 0 = 0, so the loop
            // walks lsKeyshop from its first entry, one row per entry.
            int pos = (tbListKeyShop.getPagingControl().getCurrentPage() - 1) * 10 + sz;
            if (listKeyshopDTO.lsKeyshop.size() > 0) {
                for (int i = 0, s = listKeyshopDTO.lsKeyshop.size(); i < s; i++) {
                    RegisterListKeyshopRow row = new RegisterListKeyshopRow(parent, this);
                    row.render(pos, listKeyshopDTO);
                    // Only a row whose levelKeyshop equals the chosen level gets the tick and sets
                    // idKeyshop; every other row gets the empty mark. With levels A, B and C and
                    // level B, only B is ticked and B's id is kept.
                    if (listKeyshopDTO.lsKeyshop.get(pos).levelKeyshop.equals(level)) {
                        idKeyshop = listKeyshopDTO.lsKeyshop.get(pos).idKeyshop;
                        row.renderButtonTick();
                    } else {
                        row.renderButtonMissTick();
                    }
                    tbListKeyShop.addRow(row);
                    pos++;
                }
            } else {
                tbListKeyShop.showNoContentRow();
            }
        }
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    private void getListKeyshop() {
        // The shop id comes from GlobalInfo's managed shop and the staff id from the profile's
        // inherit id. The request runs off the UI thread and its result lands in listKeyshopDTO.
        mListKeyshop = new ListKeyshop( //
                this, //
                GlobalInfo.getInstance().getShopManaged().shopId, //
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId() //
        );
        mListKeyshop.execute();
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        switch (action) {
            // a keyshop level was chosen in a row
            case ActionEventConstant.GO_TO_KEYSHOP_ROW:
                // data is the level text that the row read from its own label; re-rendering moves
                // the tick and updates idKeyshop.
                level = (String) data;
                renderLayout();
                break;
            default:
                break;
        }

    }

    private void getApiResgisterKeyshop() {
        // The dialog is closed in ResKeyshop.onPostExecute, on both its success and failure branches.
        parent.showLoadingDialog();
        // Unlike ListKeyshop, this takes the shop id from the profile user data's managed shop;
        // idKeyshop is whatever the last render recorded.
        mReskeyshop = new ResKeyshop( //
                this, //
                GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, //
                customerid, //
                idKeyshop, //
                GlobalInfo.getInstance().getProfile().getUserData().getUserName() //

        );
        mReskeyshop.execute();
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public boolean process(int action) {
        return false;
    }

    /**
     * Posts the KEYSHOP_LIST message with the shop and staff ids and fills the enclosing
     * fragment's listKeyshopDTO.
     */
    public class ListKeyshop extends AsyncTask<Void, Void, Boolean> {
        private final RegisterKeyshop parent;
        private long shopId;
        private long staffId;

        public ListKeyshop(RegisterKeyshop parent, long shopId, long staffId) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @SuppressWarnings("resource")
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String apiUrl = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Both the socket read and the connection setup use Constants.TIMEOUT_TIME, so a
                // stalled server ends in an exception that the catch below turns into false.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(apiUrl);
                // The JSON body is built by concatenation: MESSAGE names the server procedure, and
                // PARAMS holds one object with p1 and p2 as strings.
                String request = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.KEYSHOP_LIST\", " //
                        + "\"PARAMS\": [" //
                        + "{\"p1\":\"" + shopId + "\"," //
                        + "\"p2\":\"" + staffId + "\"}]}";

                ByteArrayEntity entity;
                entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                // A null response or any status other than 200 skips parsing and falls through to
                // return false.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner scan = new Scanner(in);
                    // Lines are joined with no separator before Gson parses the text into a
                    // MessageResult.
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    in.close();
                    scan.close();
                    Gson gson = new Gson();
                    MessageResult finalResult = gson.fromJson(builder.toString(), MessageResult.class);
                    if (finalResult == null) {
                        return false;
                    } else {
                        // A fresh container replaces the old list before parsing. Because
                        // parseFromMessage catches its own errors, true only means the reply
                        // parsed as JSON, and the rows may still be empty.
                        listKeyshopDTO = new ListKeyshopDTO();
                        listKeyshopDTO.parseFromMessage(finalResult);
                        return true;
                    }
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
                    // An empty list leaves the table as it was, without a no-content row.
                    if (listKeyshopDTO.lsKeyshop.size() > 0) {
                        renderLayout();
                    }
                } else {
                    // Failure here is only printed to standard output; no dialog is shown.
                    System.out.println("Có lỗi xảy ra");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the chosen keyshop id for the customer, then reports the server's message.
     */
    public class ResKeyshop extends AsyncTask<Void, Void, Boolean> {
        private final RegisterKeyshop parent;
        private final int idKeyshop;
        private final String customerId;
        private final long shopId;
        private final String userCreate;

        /**
         * The fourth argument, idPromotion, is stored as idKeyshop and sent as p3.
         */
        ResKeyshop(RegisterKeyshop parent, long shopId, String customerId, int idPromotion, String userCreate) {
            this.parent = parent;
            this.idKeyshop = idPromotion;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
        }

        @SuppressWarnings("resource")
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String apiUrl = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(apiUrl);
                String request = "";
                // The enclosing fragment's stateKeyshop picks the procedure: edit_customer_keyshop
                // in edit mode, otherwise regist_keyshop. Both take the same four params.
                if (stateKeyshop == 17) {
                    request = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.edit_customer_keyshop\", " //
                            + "\"PARAMS\": [" //
                            + "{\"p1\":\"" + shopId + "\"," //
                            + "\"p2\":\"" + customerId + "\"," //
                            + "\"p3\":\"" + idKeyshop + "\"," //
                            + "\"p4\":\"" + userCreate + "\"}]}";
                } else {
                    request = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.regist_keyshop\", " //
                            + "\"PARAMS\": [" //
                            + "{\"p1\":\"" + shopId + "\"," //
                            + "\"p2\":\"" + customerId + "\"," //
                            + "\"p3\":\"" + idKeyshop + "\"," //
                            + "\"p4\":\"" + userCreate + "\"}]}";
                }
                ByteArrayEntity entity;
                entity = new ByteArrayEntity(request.getBytes("UTF-8"));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    in.close();
                    scan.close();
                    Gson gson = new Gson();
                    MessageResult finalResult = gson.fromJson(builder.toString(), MessageResult.class);
                    if (finalResult == null) {
                        return false;
                    } else {
                        // Reads STATUS and MSG from row 0 of the first DataResult. If STATUS is
                        // absent, status and messenger keep their earlier values and the call
                        // still counts as success. A missing data list throws, and the catch turns
                        // that into false.
                        if (finalResult.getData().get(0).getValByColName(0, "STATUS") != null) {
                            status = Integer.parseInt(finalResult.getData().get(0).getValByColName(0, "STATUS"));
                            messenger = finalResult.getData().get(0).getValByColName(0, "MSG");
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // On success the loading dialog is closed and the server's MSG is shown, whatever
                // the STATUS is.
                if (success) {
                    ((RegisterKeyshop) parent).parent.closeProgressDialog();
                    if (status == 1) {
                        ((RegisterKeyshop) parent).parent.showDialog(messenger);
                    } else {
                        ((RegisterKeyshop) parent).parent.showDialog(messenger);
                    }
                    // Register mode leaves the screen after showing the message; edit mode stays
                    // open.
                    if (stateKeyshop != 17) {
                        GlobalUtil.getInstance().forceHideKeyboardUseToggle(((RegisterKeyshop) parent).parent);
                        ((RegisterKeyshop) parent).parent.onBackPressed();
                    }

                } else {
                    // This branch also closes the loading dialog, so it is closed on both success
                    // and failure.
                    System.out.println("Có lỗi xảy ra");
                    ((RegisterKeyshop) parent).parent.closeProgressDialog();
                    ((RegisterKeyshop) parent).parent.showDialog("Có lỗi xảy ra");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
