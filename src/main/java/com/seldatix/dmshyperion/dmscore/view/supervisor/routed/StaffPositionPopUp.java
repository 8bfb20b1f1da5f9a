/*
 * Map card for one staff member that inflates its own layout into itself and reports taps through
 * an OnEventControlListener. The map fills it with updateInfo, which also records the index that a
 * route tap sends back; before updateInfo runs, that index is 0. onClick checks for a listener on
 * every tap, so setListener may be called at any point before a tap.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

/**
 * Card of a staff member on the staff position map: name, phone, when its position was taken and
 * the customer it is visiting. "Xem lộ trình" sends ACTION_VIEW_ROUTE with the staff's index, the
 * close icon ACTION_CLOSE. With a privilege control the route button follows that privilege.
 */
public class StaffPositionPopUp extends LinearLayout implements View.OnClickListener {
    /**
     * The two action codes differ, so one listener can tell a close from a route request.
     */
    public static final int ACTION_CLOSE = 1001;
    public static final int ACTION_VIEW_ROUTE = 1002;
    TextView tvStaffName;
    TextView tvMobile;
    TextView tvUpdateTime;
    TextView tvVisitingCustomer;
    ImageView ivClose;
    Button btViewRoute;
    OnEventControlListener listener;
    int index;

    public StaffPositionPopUp(Context context, PriHashMap.PriControl priControl) {
        super(context);
        // Inflating with this card as root attaches the layout's views directly to the card.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_staff_position_popup, this);
        tvStaffName = (TextView) view.findViewById(R.id.tvStaffName);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        tvUpdateTime = (TextView) view.findViewById(R.id.tvUpdateTime);
        tvVisitingCustomer = (TextView) view.findViewById(R.id.tvVisitingCustomer);
        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        // Without a privilege control, the button is looked up directly; with one, PriUtils does
        // the lookup under that control.
        btViewRoute = (Button) (priControl == null ? view.findViewById(R.id.btViewRoute)
                : PriUtils.getInstance().findViewById(view, R.id.btViewRoute, priControl));
        ivClose.setOnClickListener(this);
        btViewRoute.setOnClickListener(this);
    }

    public void setListener(OnEventControlListener listener) {
        this.listener = listener;
    }

    /**
     * Hidden parts use GONE, so a hidden icon or button also gives up its space in the card.
     */
    public void updateInfo(boolean showClose, boolean showRoute, String name, String mobile, String updateTime,
                           String visitingCusName, int index) {
        // Stored so the route tap can tell the listener which staff member this card shows.
        this.index = index;
        ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        btViewRoute.setVisibility(showRoute ? View.VISIBLE : View.GONE);
        tvStaffName.setText(name);
        tvMobile.setText(mobile);
        tvUpdateTime.setText(updateTime);
        tvVisitingCustomer.setText(visitingCusName);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == btViewRoute) {
            // The index is sent boxed as an Integer in the event's data.
            listener.onEvent(ACTION_VIEW_ROUTE, v, index);
        } else if (v == ivClose) {
            // A close event carries no data.
            listener.onEvent(ACTION_CLOSE, v, null);
        }
    }
}
