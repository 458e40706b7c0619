/*
 * Drives ProfileActivity against the StandInServer rule and the sign-in helpers shared with
 * LoginActivityTest and UserRegistrationActivityTest. It checks the tier shown, registration,
 * logging out, and the upgrade path both without an account and with a store that pays. For the
 * paid path, PaidStore replaces the screen's private billingHelper by reflection after setup. A
 * local HttpServer answers the purchase check once the auth host property points to it. Account
 * state is read back through AccountHelper and VoiceHelpPreferences, not only from the views.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.authentication.AuthApiClient;
import com.prirotor.mobile.commons.authentication.LoginActivity;
import com.prirotor.mobile.commons.billing.util.BillingHelper;
import com.prirotor.mobile.commons.billing.util.BillingResult;
import com.prirotor.mobile.commons.billing.util.Inventory;
import com.prirotor.mobile.commons.billing.util.Purchase;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static com.prirotor.mobile.commons.authentication.LoginActivityTest.EMAIL;
import static com.prirotor.mobile.commons.authentication.LoginActivityTest.PASSWORD;
import static com.prirotor.mobile.commons.authentication.LoginActivityTest.await;
import static com.prirotor.mobile.commons.authentication.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen: user and tier, register, log out, upgrade and downgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * The application context, used to read account and preference state after each action.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest alert dialog shown. That may be one left over from before an action unless
     * ShadowAlertDialog.reset runs first, as the paid test does.
     */
    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void profileShowsTheUserRegistersAndLogsOut() throws Exception {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        // A fresh profile with no account shows the standard tier and offers the upgrade.
        assertEquals(context.getString(R.string.account_standard), text(profile, R.id.profile_account_type));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_upgrade_account).getVisibility());

        profile.findViewById(R.id.profile_register).performClick();
        // The register button starts a screen that register completes with the test credentials.
        // Pause and resume make the profile show the new user, and the register button is then
        // gone.
        UserRegistrationActivityTest.register(shadowOf(profile).getNextStartedActivity(), EMAIL, PASSWORD);
        controller.pause().resume();
        assertEquals(EMAIL, text(profile, R.id.profile_username));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_register).getVisibility());

        profile.findViewById(R.id.profile_logout).performClick();
        // Logout finishes the screen, which is awaited rather than asserted at once. Afterwards no
        // account remains and the voice-help user name is empty.
        await(profile::isFinishing);
        assertNull(new AccountHelper(context).getAccount());
        assertEquals("", VoiceHelpPreferences.getUserName(context));
    }

    @Test
    public void upgradeWithoutAccountSignsUpFirstAndEndsUnpaid() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Without an account, upgrade first asks for sign-in with request code 1. Once the
        // registration result is handed back, the purchase ends in an error dialog and the account
        // stays standard.
        profile.findViewById(R.id.profile_upgrade_account).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        LoginActivity login = UserRegistrationActivityTest.register(started.intent, EMAIL, PASSWORD);
        shadowOf(profile).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertTrue(latestDialogMessage().startsWith("Error purchasing"));
        assertFalse(new AccountHelper(context).isPremium());
        assertEquals(context.getString(R.string.account_standard), text(profile, R.id.profile_account_type));
    }

    /** The store as a test sets it to paid: purchases complete, every item is owned and consumable. */
    private static class PaidStore extends BillingHelper {
        /**
         * SKUs passed to consumeAsync, in call order, for the downgrade check.
         */
        final List<String> consumed = new ArrayList<String>();

        PaidStore(Context context) {
            super(context, "test");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                       OnPurchaseFinishedListener listener, String developerPayload) {
            // Calls the listener at once, on the caller's thread, with RESULT_OK. The purchase it
            // passes carries the SKU, item type and developer payload it was given.
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_OK, "paid"),
                    new Purchase(itemType, sku, "order-1", "purchase-token", developerPayload, 0));
        }

        @Override
        public Inventory queryInventory(boolean querySkuDetails, List<String> skus) {
            // Reports a purchase for every SKU asked about, so any ownership check made by the
            // screen finds one.
            return new Inventory() {
                @Override
                public Purchase getPurchase(String sku) {
                    return new Purchase("inapp", sku, "order-2", "owned-token", "", 0);
                }
            };
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            // Records the SKU before reporting success, so the list holds exactly what the screen
            // consumed.
            consumed.add(purchase.getSku());
            listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESULT_OK, "consumed"));
        }
    }

    @Test
    public void paidUpgradeBecomesPremiumOnceVerifiedAndDowngradeConsumes() throws Exception {
        // Registers and signs in through the server, so the upgrade runs with an account whose
        // EMAIL becomes the payload.
        new AuthApiClient().register(EMAIL, PASSWORD);
        signIn(new Intent().putExtra("IS_ADDING_ACCOUNT", true), EMAIL, PASSWORD);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        PaidStore store = new PaidStore(profile);
        // The screen's private billingHelper field is overwritten after setup, so the clicks below
        // go to PaidStore.
        Field billing = ProfileActivity.class.getDeclaredField("billingHelper");
        billing.setAccessible(true);
        billing.set(profile, store);
        AccountHelper account = new AccountHelper(context);

        // Clearing earlier dialogs makes the await below wait for the dialog this click produces.
        // With no verifier reachable yet, verification fails and the account stays standard.
        ShadowAlertDialog.reset();
        profile.findViewById(R.id.profile_upgrade_account).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(latestDialogMessage().startsWith("Error verifying the purchase"));
        assertFalse(account.isPremium());

        final String[] request = new String[1];
        // Port 0 lets the system pick a free loopback port, which is read back for the auth host
        // property. The handler keeps the request body and answers 200 with the two-byte body {}.
        HttpServer verifier = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        verifier.createContext("/api/v1/purchases/verify", exchange -> {
            request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        verifier.start();
        // The property is set before the click so the verify call reaches this server. The finally
        // block stops the server even if premium never arrives.
        System.setProperty("prirotor.auth.host", "http://127.0.0.1:" + verifier.getAddress().getPort());
        try {
            profile.findViewById(R.id.profile_upgrade_account).performClick();
            await(account::isPremium);
        } finally {
            verifier.stop(0);
        }
        // The verify request must carry the signed-in EMAIL as developerPayload and the monthly
        // premium SKU.
        assertTrue(request[0].contains("\"developerPayload\":\"" + EMAIL + "\""));
        assertTrue(request[0].contains("\"sku\":\"com.mysmartroute.monthly_premium\""));

        // Downgrade consumes exactly one purchase, the one whose SKU is android.test.purchased.
        profile.findViewById(R.id.profile_downgrade).performClick();
        assertEquals(Collections.singletonList("android.test.purchased"), store.consumed);
    }
}
