/*
 * Part of the stand-in for the app store's in-app billing service: a billing call that failed.
 */
package com.prirotor.mobile.commons.billing.util;

public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }
}
