/*
 * Shows the signed-in user's name and account tier, and offers register, log-out, upgrade and
 * downgrade actions. onCreate wires the buttons, hides the ones that depend on the tier, and
 * starts billing setup. Once setup succeeds, an inventory query runs, and its listener reveals the
 * premium or standard label, the upgrade button and, if the test item is owned, the downgrade
 * button. Upgrading needs an account: without one, a login screen is started with request code 1,
 * and onActivityResult starts the upgrade flow when that returns OK. Every billing callback shares
 * the billingHelper field and returns early when it is null.
 */
package com.prirotor.mobile.commons.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources.IdRes;
import com.prirotor.mobile.commons.AppResources.LayoutRes;
import com.prirotor.mobile.commons.AppResources.StringRes;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.authentication.LoginActivity;
import com.prirotor.mobile.commons.billing.UpgradeFlow;
import com.prirotor.mobile.commons.billing.util.BillingException;
import com.prirotor.mobile.commons.billing.util.BillingHelper;
import com.prirotor.mobile.commons.billing.util.BillingResult;
import com.prirotor.mobile.commons.billing.util.Inventory;
import com.prirotor.mobile.commons.billing.util.Purchase;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;
import com.prirotor.mobile.commons.util.Navigation;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class ProfileActivity extends ActionBarActivity {
    private static final String TAG = "ProfileActivity";
    /**
     * A single product id, queried during setup and consumed by the downgrade button; owning it is
     * what makes the downgrade button appear.
     */
    private static final String TEST_SKU = "android.test.purchased";

    private TextView profileAccountTypeView;
    private TextView usernameView;
    private Button upgradeButton;
    private BillingHelper billingHelper;
    private AccountHelper loginSession;

    /**
     * Queries the inventory synchronously (first argument false), then consumes the owned test
     * purchase asynchronously; consumeListener hides the button on success. A BillingException is
     * only printed, so the screen stays as it was.
     */
    private final View.OnClickListener downgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<String> skuList = new ArrayList<String>();
            skuList.add(TEST_SKU);
            try {
                Inventory inventory = billingHelper.queryInventory(false, skuList);
                Purchase purchase = inventory.getPurchase(TEST_SKU);
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (BillingException e) {
                e.printStackTrace();
            }
        }
    };

    private final View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The account check happens on each click, so an account added since the screen opened
            // leads straight to the upgrade flow.
            if (!loginSession.hasAccount()) {
                // Show login screen
                Bundle options = new Bundle();
                // Both flags travel as intent extras; request code 1 is what onActivityResult
                // matches to start the upgrade after a successful login.
                options.putBoolean("REGISTER_NEW_ACCOUNT", true);
                options.putBoolean("IS_ADDING_ACCOUNT", true);
                Intent in = new Intent(ProfileActivity.this, LoginActivity.class);
                in.putExtras(options);
                startActivityForResult(in, 1);
            } else {
                // begin upgrade flow immediately. We already have the customer credentials.
                startUpgradeFlow();
            }
        }
    };

    private final View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show register screen
            Navigation.startRegisterAccount(ProfileActivity.this);
        }
    };

    private final View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeAccount();
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private final BillingHelper.QueryInventoryFinishedListener inventoryListener =
            new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Navigation.showMessageDialog("Failed to query inventory: " + result, ProfileActivity.this);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // An owned test purchase can be consumed again with the downgrade button
            boolean hasPoint = (null != inventory.getPurchase(TEST_SKU));
            if (hasPoint) {
                showDowngradeButton();
            }

            // Looked up separately from the test item; a null purchase means the subscription is
            // not owned and the screen falls to the standard branch.
            Purchase monthlyPremium = inventory.getPurchase("com.mysmartroute.monthly_premium");

            // Premium only when the purchase exists and its state is 0 or 2; for example, state 1
            // or a missing purchase gives false and shows the standard label.
            boolean hasPremium = (monthlyPremium != null)
                    && ((monthlyPremium.getPurchaseState() == 0)
                    || (2 == monthlyPremium.getPurchaseState()));

            // On the premium branch the upgrade button stays GONE, as onCreate left it; only the
            // standard branch reveals it.
            if (hasPremium) {
                profileAccountTypeView.setVisibility(View.VISIBLE);
                profileAccountTypeView.setText(StringRes.account_premium);
            } else {
                upgradeButton.setVisibility(View.VISIBLE);
                profileAccountTypeView.setVisibility(View.VISIBLE);
                profileAccountTypeView.setText(StringRes.account_standard);
            }
        }
    };

    // Called when consumption is complete
    private final BillingHelper.OnConsumeFinishedListener consumeListener =
            new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                // Only the downgrade button changes on success; the tier label is not recomputed
                // until the next inventory query.
                hideDowngradeButton();

            } else {
                Navigation.showMessageDialog("Error while consuming: " + result, ProfileActivity.this);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_profile);
        profileAccountTypeView = (TextView) findViewById(IdRes.profile_account_type);
        // Hidden until the inventory listener decides which tier text to show.
        profileAccountTypeView.setVisibility(View.GONE);
        usernameView = (TextView) findViewById(IdRes.profile_username);

        Button registerButton = (Button) findViewById(IdRes.profile_register);
        registerButton.setOnClickListener(registerListener);
        Button logoutButton = (Button) findViewById(IdRes.profile_logout);
        logoutButton.setOnClickListener(logoutListener);
        upgradeButton = (Button) findViewById(IdRes.profile_upgrade_account);
        upgradeButton.setOnClickListener(upgradeListener);
        // Upgrade and downgrade start hidden; only the inventory result may reveal them, so a
        // failed billing setup leaves both invisible.
        upgradeButton.setVisibility(View.GONE);
        Button mDowngradeButton = (Button) findViewById(IdRes.profile_downgrade);
        mDowngradeButton.setOnClickListener(downgradeListener);
        mDowngradeButton.setVisibility(View.GONE);

        // Create the billing helper with our context and the public key
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Assigned before startSetup so the setup and inventory listeners can tell a live helper
        // from a disposed (null) one.
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);

        // Start setup; the listener is called once setup completes.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup shows a dialog and stops, so no inventory query runs and the tier
                // label stays hidden.
                if (!result.isSuccess()) {
                    Navigation.showMessageDialog("Problem setting up in-app billing: " + result, ProfileActivity.this);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) {
                    return;
                }

                // Setup done; query the inventory of owned items.
                List<String> skuList = new ArrayList<String>();
                // Both SKUs are queried so inventoryListener can judge premium status and test
                // ownership from one result.
                skuList.add("com.mysmartroute.monthly_premium");
                skuList.add(TEST_SKU);
                Log.d(TAG, "Setup successful. Querying inventory.");
                billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
            }
        });

        // Created after billing setup has been started; upgradeListener and onResume depend on it,
        // and onResume always runs after onCreate.
        loginSession = new AccountHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume because returning from login or registration may have added an
        // account; once hidden, the register button is never shown again.
        if (loginSession.hasAccount()) {
            hideRegisterButton();
        }
        // The view is rewritten only when the stored name differs from the displayed text, which
        // also fills it on the first resume.
        if (isUsernameChanged()) {
            showUsername();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing service; callbacks still on their way find the helper disposed.
        billingHelper.dispose();
        billingHelper = null;
    }

    private void showUsername() {
        String username = VoiceHelpPreferences.getUserName(this);
        usernameView.setText(username);
    }

    private boolean isUsernameChanged() {
        return !VoiceHelpPreferences.getUserName(this).equals(usernameView.getText().toString());
    }

    private void hideRegisterButton() {
        findViewById(IdRes.profile_register).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null helper means billing is unavailable, so results are dropped entirely, including
        // the login result.
        if (billingHelper == null) {
            return;
        }
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (1 == requestCode) {
                if (resultCode == RESULT_OK) {
                    startUpgradeFlow();
                }
            }
            // not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    private void startUpgradeFlow() {
        new UpgradeFlow(this, billingHelper).start();
    }

    private void removeAccount() {
        AccountManager manager = AccountManager.get(this);
        // Only the first account of this type is removed, even when several exist.
        Account[] accounts = manager.getAccountsByType("com.mysmartroute.auth");

        // With no account there is nothing to remove, so preferences are cleared and the screen
        // closes at once.
        if (accounts.length <= 0) {
            clearPreferences();
            closeScreen();
        } else {
            AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    try {
                        // getResult can throw; any exception shows a generic error and is reported
                        // silently through ACRA instead of crashing.
                        if (future.getResult()) {
                            clearPreferences();
                            closeScreen();
                        } else {
                            Navigation.showMessageDialog(getString(StringRes.error_removing_account), ProfileActivity.this);
                        }
                    } catch (Exception e) {
                        Navigation.showMessageDialog(getString(StringRes.unknown_error), ProfileActivity.this);
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                }
            };
            // With a null handler, AccountManager runs the callback on the main thread;
            // closeScreen still posts finish through runOnUiThread.
            manager.removeAccount(accounts[0], callback, null);
        }
    }

    private void closeScreen() {
        // Posted through runOnUiThread so it works whichever thread the account callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void showDowngradeButton() {
        // Billing listeners call this, so the visibility change is posted to the UI thread rather
        // than done in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(IdRes.profile_downgrade).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideDowngradeButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(IdRes.profile_downgrade).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wipes every key in the default shared preferences; commit writes synchronously, before
     * closeScreen finishes the activity.
     */
    private void clearPreferences() {
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .clear()
                .commit();
    }
}
