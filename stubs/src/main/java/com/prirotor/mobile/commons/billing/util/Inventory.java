/*
 * Part of the stand-in for the app store's in-app billing service: what the user owns, which in
 * the stand-in is nothing.
 */
package com.prirotor.mobile.commons.billing.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
