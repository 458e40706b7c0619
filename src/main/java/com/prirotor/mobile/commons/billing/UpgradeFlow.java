package com.prirotor.mobile.commons.billing;

import android.app.Activity;

import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.authentication.AuthApiClient;
import com.prirotor.mobile.commons.authentication.Models;
import com.prirotor.mobile.commons.billing.util.BillingHelper;
import com.prirotor.mobile.commons.billing.util.BillingResult;
import com.prirotor.mobile.commons.billing.util.Purchase;
import com.prirotor.mobile.commons.util.Navigation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Buys the monthly premium subscription for the signed-in account, has the server verify the
 * purchase and then marks the account premium.
 */
public class UpgradeFlow {
    private static final String PREMIUM_SKU = "com.mysmartroute.monthly_premium";
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity activity;
    private final BillingHelper billingHelper;
    private final AccountHelper accountHelper;

    public UpgradeFlow(Activity activity, BillingHelper billingHelper) {
        this.activity = activity;
        this.billingHelper = billingHelper;
        this.accountHelper = new AccountHelper(activity);
    }

    /**
     * Needs an account: the purchase carries its name as the developer payload.
     */
    public void start() {
        billingHelper.launchPurchaseFlow(activity, PREMIUM_SKU, "subs", PURCHASE_REQUEST_CODE, purchaseListener,
                accountHelper.getAccount().name);
    }

    private final BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                Navigation.showMessageDialog("Error purchasing: " + result, activity);
                return;
            }
            new AuthApiClient().verifyPurchase(purchase.getToken(), purchase.getDeveloperPayload(), purchase.getOrderId(),
                    purchase.getSku(), purchase.getItemType(), verifyCallback);
        }
    };

    private final Callback<Models.VerifyPurchaseResponse> verifyCallback = new Callback<Models.VerifyPurchaseResponse>() {
        @Override
        public void success(Models.VerifyPurchaseResponse response, Response httpResponse) {
            accountHelper.setPremium(true);
        }

        @Override
        public void failure(RetrofitError error) {
            Navigation.showMessageDialog("Error verifying the purchase: " + error.getMessage(), activity);
        }
    };
}
