/*
 * Registers accounts through UserRegistrationActivity, launched by LoginActivity for a result,
 * against a local server rule that records which user each issued token belongs to. register runs
 * the whole round trip (form, activation dialog, result handed back to login) and is public so
 * that other tests can use it. The form test sends three invalid forms and expects one toast each
 * with no dialog and no finish.
 */
package com.prirotor.mobile.commons.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.authentication.LoginActivity;
import com.prirotor.mobile.commons.util.Navigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.prirotor.mobile.commons.authentication.LoginActivityTest.EMAIL;
import static com.prirotor.mobile.commons.authentication.LoginActivityTest.PASSWORD;
import static com.prirotor.mobile.commons.authentication.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a new account from the login screen, and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistrationActivityTest {
    /**
     * A fresh server per test; its auth part maps tokens back to users for the assertions.
     */
    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();

    private static UserRegistrationActivity fill(UserRegistrationActivity form, String email, String password, String repeated) {
        ((TextView) form.findViewById(R.id.register_email)).setText(email);
        ((TextView) form.findViewById(R.id.register_password)).setText(password);
        ((TextView) form.findViewById(R.id.register_password_verification)).setText(repeated);
        // Fields are set before the tap, because creating the user reads them on the click.
        form.findViewById(R.id.register_create_user).performClick();
        return form;
    }

    /**
     * Opens LoginActivity with the intent, registers on the screen it opens, closes the activation
     * dialog and hands the result back; returns the finished LoginActivity.
     */
    public static LoginActivity register(Intent intent, String email, String password) throws Exception {
        // Setting up LoginActivity with this intent is expected to start the registration screen
        // for a result, and that launch is what gets captured.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UserRegistrationActivity.class.getName(), started.intent.getComponent().getClassName());
        UserRegistrationActivity form = fill(Robolectric.buildActivity(UserRegistrationActivity.class, started.intent)
                .setup().get(), email, password, password);
        // Registration completes in the background; the form sets RESULT_OK before the activation
        // dialog appears.
        await(() -> shadowOf(form).getResultCode() == Activity.RESULT_OK);
        ShadowLooper.idleMainLooper();
        AlertDialog activation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.activate_account), shadowOf(activation).getMessage().toString());
        // The neutral button dismisses the activation notice and lets the form finish.
        activation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        // Robolectric does not deliver results between activities on its own, so the form's result
        // is passed to login by hand.
        shadowOf(login).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return login;
    }

    @Test
    public void registrationAddsTheAccount() throws Exception {
        // The navigation helper only starts an activity; its intent is picked up and replayed into
        // LoginActivity.
        Navigation.startRegisterAccount(context);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity login = register(intent, EMAIL, PASSWORD);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account account = new AccountHelper(context).getAccount();
        assertEquals(EMAIL, account.name);
        // The token stored on the account must be one the server issued for this email.
        String token = AccountManager.get(context).peekAuthToken(account, "com.mysmartroute.basic");
        assertEquals(EMAIL, server.auth.userFor(token));
    }

    @Test
    public void formChecksShowTheirMessages() {
        UserRegistrationActivity form = Robolectric.buildActivity(UserRegistrationActivity.class,
                new Intent().putExtra("ACCOUNT_TYPE", "com.mysmartroute.auth")).setup().get();
        // In order: an email without "@", a password the form rejects as too short, and a
        // verification that differs by one trailing character. Each maps to the message at the
        // same index.
        String[][] forms = { { "ann.example.com", PASSWORD, PASSWORD }, { EMAIL, "short", "short" }, { EMAIL, PASSWORD, PASSWORD + "x" } };
        int[] messages = { R.string.error_invalid_email, R.string.error_invalid_password,
                R.string.error_password_verification };
        for (int i = 0; i < forms.length; i++) {
            fill(form, forms[i][0], forms[i][1], forms[i][2]);
            assertEquals(context.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No dialog and no finish: no invalid form reaches registration.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(form.isFinishing());
    }
}
