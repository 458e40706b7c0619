/*
 * Stand-in for the app store's in-app billing service, which no registry serves. The store is
 * there, but nothing is ever paid: the inventory holds no purchase and every purchase ends unpaid.
 * Only a test sets it to paid, with a subclass of its own (see ProfileActivityTest).
 */
package com.prirotor.mobile.commons.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws BillingException {
        return new Inventory();
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESULT_ITEM_NOT_OWNED, "Item not owned."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_USER_CANCELED, "Purchase not paid."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The stand-in binds no billing service, so there is nothing to release. */
    public void dispose() {
    }
}
