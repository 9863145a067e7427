package com.netease.ntunisdk.base;

/**
 * An order the game places, by product.
 */
public class OrderInfo {
    /**
     * Fixed at creation; an order names one product.
     */
    private final String productId;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
