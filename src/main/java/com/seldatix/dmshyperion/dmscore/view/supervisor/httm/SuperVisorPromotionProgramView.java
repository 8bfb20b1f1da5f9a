package com.seldatix.dmshyperion.dmscore.view.supervisor.httm;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgramView;

/**
 * The promotion programs as the supervisor, driver, checker and warehouse roles open them
 * (61, 78).
 */
public class SuperVisorPromotionProgramView extends PromotionProgramView {

    public static SuperVisorPromotionProgramView getInstance(Bundle data) {
        SuperVisorPromotionProgramView f = new SuperVisorPromotionProgramView();
        f.setArguments(data);
        return f;
    }
}
