/*
 * Main screen of the MT module. It picks the menu and the screens from the role code saved at
 * login (GS, ASM, or anything else treated as NVBH) and swaps one fragment into mt_main_container
 * for each choice. start saves the login details to preferences and launches the activity.
 * onCreate reads the role back into Constants.ROLE_CODE, which titles and open rely on. An intent
 * carrying STAFF_ID_FRAGMENT opens a staff member's daily report directly instead of the first
 * menu entry.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.AttendanceDTO;
import com.seldatix.dmshyperion.dmsmt.fragment.CheckDisplayFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.CheckinCheckoutInfoFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ListStoreAsmFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ListStoreFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ListStoreSupervisorFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportAsmDailyFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportAsmDailyWorkFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportCTKMFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSaleAsmCustomDailyFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSaleCustomDailyFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSaleDailyFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSaleDailyWorkFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSupervisorDailyFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.ReportSupervisorDailyWorkFragment;
import com.seldatix.dmshyperion.dmsmt.fragment.SaleOrderFragment;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;

/**
 * Màn hình chính của phân hệ MT: đọc vai trò (NVBH, GS, ASM) đã lưu khi đăng nhập, mở danh sách cửa hàng của vai
 * trò và chuyển giữa các màn hình của vai trò qua menu. Mở kèm STAFF_ID_FRAGMENT… (từ báo cáo GS/ASM) thì hiện báo
 * cáo ngày của nhân viên đó.
 */
public class MainActivity extends BaseActivity {

    /**
     * The position of each title is its menu item id and the index passed to open. Entries 0–4 are
     * chosen by index; from index 5 on, open chooses by title text.
     */
    private static final String[] TITLES_NVBH = {"Danh sách cửa hàng", "Báo cáo ngày", "Báo cáo ngày công", "Checkin / Checkout", "Chương trình khuyến mãi", "Tích điểm", "Đổi quà", "Chấm công", "Checkin chi nhánh"};
    private static final String[] TITLES_GS = {"Danh sách cửa hàng", "Báo cáo ngày", "Báo cáo ngày công", "Checkin NPP", "Chương trình khuyến mãi", "Chấm công", "Checkin chi nhánh", "Checkout NPP"};
    /**
     * ASM shares the GS array, so the GS and ASM menus are identical; only the fragments chosen in
     * open differ.
     */
    private static final String[] TITLES_ASM = TITLES_GS;

    /**
     * Lưu thông tin đăng nhập vào "AMSTHS_PRE" (nơi mọi màn hình MT đọc) rồi mở màn hình chính.
     */
    public static void start(Context context, String staffId, String shopId, String userName, String password,
                             String fullName, String roleCode) {
        // Both "staff" and "userName" receive userName. apply() updates the in-memory preferences
        // immediately, so the activity started just after can read them.
        context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("staffId", staffId)
                .putString("shopId", shopId)
                .putString("staff", userName)
                .putString("userName", userName)
                .putString("pass", password)
                .putString("full_name", fullName)
                .putString("role_code", roleCode)
                .putString("device_name", GlobalInfo.getDeviceName())
                .apply();
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalInfo.setContext(getApplicationContext());
        // ROLE_CODE must be set before the menu is built or open runs, since both read it through
        // titles().
        Constants.ROLE_CODE = GlobalInfo.getRoleCodeAfterLogin(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_activity_main);
        // On recreation the fragment manager restores the fragment that was showing, so a new one
        // is added only on first creation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("STAFF_ID_FRAGMENT")) {
                // Các báo cáo GS/ASM không gửi ngày: báo cáo của nhân viên mở ở ngày hôm nay.
                if (!extras.containsKey("REPORT_DATE_FRAGMENT")) {
                    extras.putString("REPORT_DATE_FRAGMENT", DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy"));
                }
                // A SHOP_ID_FRAGMENT extra selects the ASM version of the staff daily report;
                // otherwise the sale version opens. Both receive every extra, including the date
                // filled in above.
                Fragment report = extras.containsKey("SHOP_ID_FRAGMENT") ? new ReportSaleAsmCustomDailyFragment()
                        : new ReportSaleCustomDailyFragment();
                report.setArguments(extras);
                show(report);
            } else {
                open(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] titles = titles();
        for (int i = 0; i < titles.length; i++) {
            menu.add(Menu.NONE, i, i, titles[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids inside the current role's titles are handled here; any other item, such as one
        // added by the base class, goes to super.
        if (item.getItemId() >= 0 && item.getItemId() < titles().length) {
            open(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String[] titles() {
        // A null or unknown role code falls through to the NVBH titles.
        return "GS".equals(Constants.ROLE_CODE) ? TITLES_GS : "ASM".equals(Constants.ROLE_CODE) ? TITLES_ASM : TITLES_NVBH;
    }

    /**
     * Mở màn hình thứ index trong menu của vai trò.
     */
    private void open(int index) {
        String role = Constants.ROLE_CODE;
        boolean gs = "GS".equals(role);
        boolean asm = "ASM".equals(role);
        // index must be within the role's titles, or this throws ArrayIndexOutOfBoundsException.
        // Both onCreate (0) and onOptionsItemSelected keep it in range.
        String title = titles()[index];
        setTitle(title);
        switch (index) {
            case 0:
                show(gs ? ListStoreSupervisorFragment.newInstance("", "") : asm ? ListStoreAsmFragment.newInstance("", "")
                        : ListStoreFragment.newInstance("", ""));
                break;
            case 1:
                show(gs ? ReportSupervisorDailyFragment.newInstance("", "") : asm ? ReportAsmDailyFragment.newInstance("", "")
                        : ReportSaleDailyFragment.newInstance("", ""));
                break;
            case 2:
                if (gs) {
                    show(ReportSupervisorDailyWorkFragment.newInstance("", ""));
                } else if (asm) {
                    show(ReportAsmDailyWorkFragment.newInstance("", ""));
                } else {
                    // The work report gets the role code under "ROLE". This branch covers every
                    // role other than GS and ASM.
                    Fragment work = ReportSaleDailyWorkFragment.newInstance("", "");
                    work.getArguments().putString("ROLE", role);
                    show(work);
                }
                break;
            case 3:
                // NVBH's "Checkin / Checkout" and GS/ASM's "Checkin NPP" both sit at index 3 and
                // both open the check-in task.
                show(checkinCheckout("mt_checkin"));
                break;
            case 4:
                show(ReportCTKMFragment.newInstance(role));
                break;
            // Matching is by title text here, so one index can mean different screens. For NVBH,
            // index 5 is "Tích điểm" and opens SaleOrderFragment; for GS, index 5 is "Chấm công"
            // and reaches the final else. Renaming a title changes what it opens.
            default:
                if ("Tích điểm".equals(title)) {
                    show(SaleOrderFragment.newInstance("", ""));
                } else if ("Đổi quà".equals(title)) {
                    show(CheckDisplayFragment.newInstance("", ""));
                } else if ("Checkout NPP".equals(title)) {
                    show(checkinCheckout("mt_checkout"));
                } else if ("Checkin chi nhánh".equals(title)) {
                    startActivity(new Intent(this, StoreBranchActivity.class));
                } else {
                    // Chấm công của chính nhân viên đăng nhập (ngày hôm nay).
                    AttendanceDTO self = new AttendanceDTO();
                    // The stored staff id must be a decimal integer; otherwise Integer.parseInt
                    // throws NumberFormatException here.
                    self.staffId = Integer.parseInt(GlobalInfo.getstaffidafterlogin(this));
                    startActivity(new Intent(this, ChamcongActivity.class).putExtra(ChamcongActivity.ATTENDANCE_NOTE, self)
                            .putExtra(ChamcongActivity.IS_FROM_GS, gs));
                }
                break;
        }
    }

    /**
     * Checkin / checkout NPP: GS và ASM chọn việc qua CHECKIN_CHECKOUT_TASK (NVBH luôn checkin).
     */
    private Fragment checkinCheckout(String task) {
        Fragment fragment = CheckinCheckoutInfoFragment.newInstance("", "");
        // The task string is placed in the fragment's arguments under CHECKIN_CHECKOUT_TASK,
        // either "mt_checkin" or "mt_checkout".
        fragment.getArguments().putString("CHECKIN_CHECKOUT_TASK", task);
        return fragment;
    }

    private void show(Fragment fragment) {
        // replace is called without addToBackStack, so Back does not return to the previous menu
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.mt_main_container, fragment).commit();
    }
}
