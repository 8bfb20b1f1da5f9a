package com.seldatix.dmshyperion.dmscore.dto.view;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderViewDTOTest {
    private static OrderDetailViewDTO accumulation(double discount) {
        OrderDetailViewDTO promo = new OrderDetailViewDTO();
        promo.promotionType = 4;
        promo.orderDetailDTO.programeCode = "TL01";
        promo.orderDetailDTO.setDiscountAmount(discount);
        promo.orderDetailDTO.maxAmountFree = discount;
        return promo;
    }

    /**
     * Two money accumulations of one program merge into one line; recalculating gives the same
     * line again, because merging works on a copy and leaves the source entries as they were.
     */
    @Test
    public void accumulationsOfOneProgramMergeOnACopy() {
        OrderViewDTO order = new OrderViewDTO();
        order.orderInfo.setAmount(1000);
        order.listBuyOrders.add(new OrderDetailViewDTO());
        OrderDetailViewDTO first = accumulation(100);
        order.listPromotionAccumulationTemp.add(first);
        order.listPromotionAccumulationTemp.add(accumulation(50));
        for (int run = 0; run < 2; run++) {
            order.isCalculatePromotion = true;
            order.calculateDiscount();
            assertEquals(1, order.listPromotionAccumulation.size());
            assertEquals(150, order.listPromotionAccumulation.get(0).orderDetailDTO.getDiscountAmount(), 0);
            assertEquals(100, first.orderDetailDTO.getDiscountAmount(), 0);
        }
        assertEquals(150, order.getPromotionDiscount(), 0);
    }
}
