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

    /**
     * A money accumulation is shared out over the buy lines in proportion to their amounts: lines of
     * 200 and 800 in an order of 1000 take 20 and 80 of a discount of 100.
     */
    @Test
    public void accumulationIsSharedByLineAmount() {
        OrderViewDTO order = new OrderViewDTO();
        order.orderInfo.setAmount(1000);
        for (double amount : new double[] {200, 800}) {
            OrderDetailViewDTO buy = new OrderDetailViewDTO();
            buy.orderDetailDTO.setAmount(amount);
            order.listBuyOrders.add(buy);
        }
        order.listPromotionAccumulationTemp.add(accumulation(100));
        order.isCalculatePromotion = true;
        order.calculateDiscount();
        assertEquals(20, order.listBuyOrders.get(0).orderDetailDTO.getDiscountAmount(), 1e-9);
        assertEquals(80, order.listBuyOrders.get(1).orderDetailDTO.getDiscountAmount(), 1e-9);
    }
}
