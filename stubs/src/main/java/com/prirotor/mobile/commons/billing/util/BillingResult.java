/*
 * Part of the stand-in for the app store's in-app billing service: the outcome of a billing call.
 */
package com.prirotor.mobile.commons.billing.util;

public class BillingResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
