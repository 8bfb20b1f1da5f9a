/*
 * Staff picker list that is not itself a View but owns an inflated layout for a dialog to show.
 * renderLayout rebuilds one tappable TextView per staff member, each tagged with its
 * StaffChoosenDTO. onClick forwards that tag to the listener as ACTION_CHOOSE_STAFF.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.StaffChoosenDTO;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

import java.util.List;

/**
 * The staff list of the image search's staff dialog (viewLayout): one line per staff member,
 * "code - name"; choosing one sends ACTION_CHOOSE_STAFF with its StaffChoosenDTO.
 */
public class StaffListView implements View.OnClickListener {
    public static final int ACTION_CHOOSE_STAFF = 307;
    public View viewLayout;
    LinearLayout llStaff;
    OnEventControlListener listener;
    Context context;

    public StaffListView(Context context, OnEventControlListener listener) {
        this.context = context;
        this.listener = listener;
        // Inflated with no parent; the caller places viewLayout wherever it is shown.
        viewLayout = LayoutInflater.from(context).inflate(R.layout.layout_staff_list_view, null);
        llStaff = (LinearLayout) viewLayout.findViewById(R.id.llStaff);
    }

    /**
     * Shows the staff; the line at position selected (none for -1) is highlighted.
     */
    public void renderLayout(List<StaffChoosenDTO> listStaff, int selected) {
        // Clearing first makes repeated calls replace the list instead of adding to it.
        llStaff.removeAllViews();
        // A null list renders nothing.
        for (int i = 0; listStaff != null && i < listStaff.size(); i++) {
            StaffChoosenDTO staff = listStaff.get(i);
            TextView tv = new TextView(context);
            tv.setPadding(16, 12, 16, 12);
            // A null or empty code shows the name alone. Otherwise code "NV01" with name "A" shows
            // as "NV01 - A".
            tv.setText(staff.staffCode == null || staff.staffCode.length() == 0 ? staff.staffName
                    : staff.staffCode + " - " + staff.staffName);
            // A selected value outside 0 to size-1, such as -1, highlights no line.
            tv.setBackgroundColor(i == selected ? Color.rgb(255, 236, 179) : Color.WHITE);
            // The tag is what onClick sends, so the listener receives the StaffChoosenDTO itself.
            tv.setTag(staff);
            tv.setOnClickListener(this);
            llStaff.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored.
        if (listener != null) {
            listener.onEvent(ACTION_CHOOSE_STAFF, v, v.getTag());
        }
    }
}
