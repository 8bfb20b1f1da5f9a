/*
 * Builds a composite filter bar by inflating a layout into this LinearLayout and keeping
 * references to its area, domain and NPP spinners. Each constructor calls initView, so the bar is
 * filled whether it is created in code or from XML. Subclasses can pick another layout through
 * getLayoutFilter. That layout needs the same three ids, or the spinner fields stay null.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.seldatix.dmshyperion.R;

public class FilterGlobal extends LinearLayout {

    private Spinner spNPP;
    private Spinner spArea;
    private Spinner spDomain;

    public FilterGlobal(Context context) {
        super(context);
        initView();
    }

    public FilterGlobal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterGlobal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FilterGlobal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this as root already attaches the layout and returns this view
        View v = LayoutInflater.from(getContext()).inflate(getLayoutFilter(), this);

        spArea = v.findViewById(R.id.spArea);
        spDomain = v.findViewById(R.id.spDomain);
        spNPP = v.findViewById(R.id.spNPP);
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own field initializers
     * and must not depend on them.
     */
    protected int getLayoutFilter() {
        return R.layout.layout_filter_dinamic;
    }


}
