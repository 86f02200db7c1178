package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library's purchase: the product it is for.
 */
public class Purchase {

    private final String sku;

    /**
     * Takes the product id directly, unlike the Play Billing library, whose constructor parses
     * purchase JSON together with a signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
