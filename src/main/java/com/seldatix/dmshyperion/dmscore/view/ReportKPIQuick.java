/*
 * Shows a quick KPI report as a web page inside a WebView. On view creation it reads the managed
 * shop id and the user id from the global profile and builds the report address with them as query
 * parameters. It then loads that address with JavaScript and zoom enabled, and the back button
 * hides the keyboard before handing back navigation to the host activity.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

public class ReportKPIQuick extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private String urlReport;
    private long shopid;
    private long userid;
    private Button btnBack;


    public static ReportKPIQuick getInstance(Bundle data) {
        // New instance
        ReportKPIQuick instance = new ReportKPIQuick();
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_report_kpi_quick, container,
                false);
        View view = super.onCreateView(inflater, root, savedInstanceState);
        // khoi tao gia tri khi hien thi man hinh
        parent.setTitleName("Báo cáo nhanh");

        // init must run first so that webView is assigned before the settings below are applied.
        init(view);
        // A profile without a managed shop throws here, out of onCreateView.
        shopid = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
        userid = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
        int idChuc = GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType();
        // Both branches build the same address, so the specific type does not change what is
        // loaded; e.g. shop 5 and user 9 end the address with shopid=5&userid=9.
        if(idChuc == 1 || idChuc == 2){
            urlReport = "http://downloadapp.example/hyperion/kpisale/index.html?shopid="+shopid+"&userid="+userid;
        }else{
            urlReport = "http://downloadapp.example/hyperion/kpisale/index.html?shopid="+shopid+"&userid="+userid;
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(urlReport);
        return view;
    }
    private void init(View view) {
        webView = (WebView) view.findViewById(R.id.webViewReportKPIQuick);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the host handles back, so it does not stay open
                // over the previous screen.
                GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
                parent.onBackPressed();
            }
        });
    }
}
