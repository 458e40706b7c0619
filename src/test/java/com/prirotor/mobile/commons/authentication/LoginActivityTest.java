/*
 * Covers signing in through LoginActivity and the account authenticator service against a local
 * server rule that issues tokens and maps them back to users. await and signIn are public statics
 * that other test classes reuse. The welcome-screen test checks everything a successful sign-in
 * writes: account, token, password, user data, preferences and sync settings. The authenticator
 * test calls the service through its binder interface as AccountManager would, collects each reply
 * in an Answer, and follows the token path from first sign-in to cached token, renewed token and a
 * return to the login screen.
 */
package com.prirotor.mobile.commons.authentication;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.WelcomeActivity;
import com.prirotor.mobile.commons.prefs.UsnPreferences;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;
import com.prirotor.mobile.commons.providers.ProviderUris;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from the welcome screen, its error messages, and the account authenticator as the
 * system calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret1";
    /**
     * The token type under which sign-in stores and looks up the account's token.
     */
    private static final String TOKEN_TYPE = "com.mysmartroute.basic";

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Polls until done while the main looper runs what background work posted. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The wait is capped at 20 seconds; the assertion fails the test once that passes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background requests post their results to the main looper, which does not run by
            // itself here, so each round idles it before checking again.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Opens LoginActivity with the intent, types the credentials, taps sign in and waits. */
    public static LoginActivity signIn(Intent intent, String email, String password) throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // Clears any earlier toast so that it cannot end the wait before this attempt answers.
        ShadowToast.reset();
        login.findViewById(R.id.login_signin).performClick();
        // Sign-in ends either by finishing (success) or by a toast (error), so the wait covers
        // both.
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void signInFromWelcomeAddsTheAccountAndGoesOn() throws Exception {
        // The account must exist on the server before sign-in can succeed.
        new AuthApiClient().register(EMAIL, PASSWORD);
        // Nonzero sync counters show that a successful sign-in resets them to 0.
        UsnPreferences.setLastSyncTime(context, 5L);
        UsnPreferences.setLastUpdateCount(context, 7L);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.welcome_login).performClick();
        LoginActivity login = signIn(shadowOf(welcome).getNextStartedActivity(), EMAIL, PASSWORD);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account account = new AccountHelper(context).getAccount();
        assertEquals(new Account(EMAIL, context.getString(R.string.config_account_type)), account);
        AccountManager manager = AccountManager.get(context);
        String token = manager.peekAuthToken(account, TOKEN_TYPE);
        assertEquals(EMAIL, server.auth.userFor(token));
        assertEquals(token, shadowOf(login).getResultIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));
        assertEquals(PASSWORD, manager.getPassword(account));
        String uuid = manager.getUserData(account, "user_uuid");
        assertFalse(uuid.isEmpty());
        // The uuid stored on the account must match the one in default preferences.
        assertEquals(uuid, PreferenceManager.getDefaultSharedPreferences(context).getString("com.mysmartroute.user.uuid", null));
        assertEquals(EMAIL, VoiceHelpPreferences.getUserName(context));
        assertEquals(0L, UsnPreferences.getLastSyncTime(context));
        assertEquals(0L, UsnPreferences.getLastUpdateCount(context));
        String authority = ProviderUris.BASE_URI.getAuthority();
        // Sign-in makes the account syncable and turns automatic sync on for the app's content
        // authority.
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));

        // On resume, the welcome screen sees the new account, starts MainActivity and finishes.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsTheMessage() throws Exception {
        new AuthApiClient().register(EMAIL, PASSWORD);
        // With this extra the screen adds an account instead of coming from the welcome flow.
        Intent adding = new Intent().putExtra("IS_ADDING_ACCOUNT", true);
        String[] passwords = { PASSWORD + "x", "" };
        int[] messages = { R.string.login_error, R.string.error_missing_password };
        for (int i = 0; i < passwords.length; i++) {
            // Each failed attempt keeps the screen open and shows the message at the same index: a
            // wrong password gives the login error, an empty one the missing-password error.
            assertFalse(signIn(adding, EMAIL, passwords[i]).isFinishing());
            assertEquals(context.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // A failed attempt must not add an account.
        assertNull(new AccountHelper(context).getAccount());
    }

    /** The last answer the authenticator gave, as AccountManager would receive it. */
    private static class Answer extends IAccountAuthenticatorResponse.Stub {
        /**
         * Overwritten by each onResult call, so tests clear it when they need to tell a new reply
         * from an old one.
         */
        Bundle result;

        @Override
        public void onResult(Bundle bundle) {
            result = bundle;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Any error reply fails the test at once instead of leaving result stale.
            throw new AssertionError(message);
        }
    }

    @Test
    public void authenticatorAddsAccountsAndRenewsTokens() throws Exception {
        // Without this permission the authenticator service's calls are refused under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .setupService(MySmartRouteAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Answer answer = new Answer();
        String type = context.getString(R.string.config_account_type);
        // With no account yet, addAccount answers with an intent for LoginActivity rather than an
        // account.
        authenticator.addAccount(answer, type, TOKEN_TYPE, null, new Bundle());
        Intent loginIntent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        new AuthApiClient().register(EMAIL, PASSWORD);
        // Cleared so that the next assertion can only pass on the reply sent when sign-in
        // completes.
        answer.result = null;
        signIn(loginIntent, EMAIL, PASSWORD);
        assertEquals(EMAIL, answer.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        String first = answer.result.getString(AccountManager.KEY_AUTHTOKEN);

        Account account = new AccountHelper(context).getAccount();
        // With a valid cached token, getAuthToken returns it unchanged.
        authenticator.getAuthToken(answer, account, TOKEN_TYPE, new Bundle());
        assertEquals(first, answer.result.getString(AccountManager.KEY_AUTHTOKEN));

        AccountManager manager = AccountManager.get(context);
        manager.invalidateAuthToken(type, first);
        // Once invalidated, the token is renewed from the server with the stored password and
        // cached again.
        authenticator.getAuthToken(answer, account, TOKEN_TYPE, new Bundle());
        String renewed = answer.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals(first, renewed);
        assertEquals(EMAIL, server.auth.userFor(renewed));
        assertEquals(renewed, manager.peekAuthToken(account, TOKEN_TYPE));

        // A wrong stored password makes renewal fail, so the reply is an intent back to
        // LoginActivity with the account name filled in.
        manager.setPassword(account, "changed");
        manager.invalidateAuthToken(type, renewed);
        authenticator.getAuthToken(answer, account, TOKEN_TYPE, new Bundle());
        Intent again = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(EMAIL, again.getStringExtra("ACCOUNT_NAME"));
    }
}
