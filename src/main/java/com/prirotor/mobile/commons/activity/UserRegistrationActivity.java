/*
 * Registration screen that checks an email and password, sends them to the auth server on a
 * background task and hands the account details back to its caller. attemptRegistration runs the
 * field checks in a fixed order and calls registerAccount only when all of them pass. The task
 * shows the shared progress dialog and builds an Intent whose extras hold either account data or
 * an "ERR_MSG" string. Back on the UI thread it either shows that message or sets RESULT_OK and
 * opens an activation dialog whose button finishes the activity.
 */
package com.prirotor.mobile.commons.activity;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.authentication.AuthApiClient;
import com.prirotor.mobile.commons.authentication.ErrorMessageMapper;
import com.prirotor.mobile.commons.authentication.LoginActivity;
import com.prirotor.mobile.commons.authentication.Models;
import com.prirotor.mobile.commons.util.UiUtils;

import java.util.regex.Pattern;

public class UserRegistrationActivity extends ActionBarActivity {

    /**
     * Read from the "ACCOUNT_TYPE" extra in onCreate and copied into the result as the account
     * type; it is null if the launcher supplied none.
     */
    private String accountType;
    /**
     * Accepts 6 to 20 characters drawn only from ASCII letters, digits and !@#$%&*. For example
     * "abc12!" matches, while "abc12" (five characters) and "abc 123" (contains a space) do not.
     */
    public final static Pattern PASSWORD_PATTERN = Pattern.compile("^([a-zA-Z0-9!@#$%&*]{6,20})$");
    /**
     * Used by the activation dialog's only button, so acknowledging the dialog ends the screen
     * with the result already set.
     */
    private final DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_user_registration);
        accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
        findViewById(AppResources.IdRes.register_create_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegistration();
            }
        });
    }

    /**
     * Only the first failing check is shown as a toast, so a user with a bad email never sees a
     * password error. All three fields are trimmed first, so spaces around a password are dropped
     * and a password made only of spaces counts as missing.
     */
    private void attemptRegistration() {
        String email = ((TextView) findViewById(AppResources.IdRes.register_email)).getText().toString().trim();
        String password = ((TextView) findViewById(AppResources.IdRes.register_password)).getText().toString().trim();
        String passwordVerification = ((TextView) findViewById(AppResources.IdRes.register_password_verification)).getText().toString().trim();
        // The blank check comes before Patterns.EMAIL_ADDRESS, so empty input and malformed input
        // get the same message.
        if(UiUtils.isBlank(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            UiUtils.showLongToast(getString(AppResources.StringRes.error_invalid_email), this);
        } else if(UiUtils.isBlank(password)) {
            UiUtils.showLongToast(getString(AppResources.StringRes.error_missing_password), this);
        } else if(!isValidPassword(password)) {
            UiUtils.showLongToast(getString(AppResources.StringRes.error_invalid_password), this);
        } else if(UiUtils.isBlank(passwordVerification)) {
            UiUtils.showLongToast(getString(AppResources.StringRes.error_missing_verification_password), this);
        } else if(!password.equals(passwordVerification)) {
            UiUtils.showLongToast(getString(AppResources.StringRes.error_password_verification), this);
        } else {
            registerAccount(email, password);
        }
    }

    private boolean isValidPassword(String password) {
        return PASSWORD_PATTERN.matcher(password).matches();
    }

    private void registerAccount(final String email, final String password) {
        // The task ignores its params because email and password are captured from the enclosing
        // method; doInBackground runs off the UI thread.
        new AsyncTask<String, Void, Intent>() {
            @Override
            protected Intent doInBackground(String... params) {
                Bundle data = new Bundle();
                // Any exception, including a network failure, becomes an "ERR_MSG" extra, so
                // onPostExecute has a single Intent to inspect. The key is present even when the
                // exception message is null.
                try {
                    AuthApiClient apiClient = new AuthApiClient();
                    Models.RegistrationResponse resp = apiClient.register(email, password);
                    // On success the extras carry the standard AccountManager keys, the password
                    // under "USER_PASS" and the server uuid as "user_uuid" inside the user-data
                    // bundle.
                    if(resp.isValid()) {
                        final String authToken = resp.authToken;
                        data.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        data.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                        data.putString("USER_PASS", password);
                        Bundle userData = new Bundle();
                        userData.putString("user_uuid", resp.uuid);
                        data.putBundle(AccountManager.KEY_USERDATA, userData);
                    } else {
                        // Server error codes are turned into local string resources before leaving
                        // the background thread.
                        int errMsgId = ErrorMessageMapper.getErrorMessageResId(resp.getMessage());
                        data.putString("ERR_MSG", getString(errMsgId));
                    }
                } catch(Exception e) {
                    data.putString("ERR_MSG", e.getMessage());
                }
                final Intent result = new Intent();
                result.putExtras(data);
                return result;
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(Intent intent) {
                onRegistrationFinished(intent);
            }

            protected void onRegistrationFinished(Intent intent) {
                hideProgress();
                // The presence of "ERR_MSG" is the only success signal; a successful Intent never
                // carries that key.
                if(intent.hasExtra("ERR_MSG")) {
                    Toast.makeText(getBaseContext(), intent.getStringExtra("ERR_MSG"), Toast.LENGTH_LONG).show();
                } else {
                    // The result is set before the dialog opens, so it is already in place when
                    // finishListener calls finish.
                    setResult(RESULT_OK, intent);
                    showActivationDialog();
                }
            }
        }.execute();
    }

    private void showProgress() {
        final FragmentManager fm = getSupportFragmentManager();
        // The tag lookup keeps a second dialog from stacking on one that is already showing.
        // hideProgress and LoginActivity use the same tag.
        if (fm.findFragmentByTag("AuthenticationProgressDialog") == null) {
            LoginActivity.ProgressDialogFragment fragment = LoginActivity.ProgressDialogFragment.newInstance();
            fm.beginTransaction().add(fragment, "AuthenticationProgressDialog").commit();
        }
    }

    private void hideProgress() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("AuthenticationProgressDialog");
        if(fragment != null) {
            LoginActivity.ProgressDialogFragment progressDialogFragment = (LoginActivity.ProgressDialogFragment) fragment;
            // dismissAllowingStateLoss lets the dialog close even when onPostExecute arrives after
            // the activity's state was saved.
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    private void showActivationDialog() {
        new AlertDialog.Builder(this).
                setTitle(AppResources.StringRes.activate).
                setMessage(AppResources.StringRes.activate_account).setCancelable(false).
                setNeutralButton(AppResources.StringRes.ok, finishListener).create().show();
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back reports cancellation, which LoginActivity answers by finishing itself.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
