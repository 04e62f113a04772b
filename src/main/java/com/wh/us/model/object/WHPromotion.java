package com.wh.us.model.object;

/**
 * A promotion listed with the competitions; JSON {promotionId, promotionName, order}.
 */
public class WHPromotion {
    private int promotionId;
    private String promotionName;
    private int order;

    public int getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public int getOrder() {
        return order;
    }
}
