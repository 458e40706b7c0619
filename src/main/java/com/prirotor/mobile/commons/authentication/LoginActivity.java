/*
 * Sign-in screen for the account framework; it can also hand off to registration, and both paths
 * finish the same way. submitCredentials sends the credentials on a background task that returns
 * an Intent holding either account extras or "ERR_MSG". On success, completeAuthentication creates
 * or updates the device account, enables sync, and passes the extras to setResultBundle before
 * finish so the base class answers the framework. When "REGISTER_NEW_ACCOUNT" is set, onCreate
 * starts UserRegistrationActivity with request code 1, and onActivityResult sends its result down
 * the same completion path.
 */
package com.prirotor.mobile.commons.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.activity.UserRegistrationActivity;
import com.prirotor.mobile.commons.prefs.UsnPreferences;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;

public class LoginActivity extends AccountAuthenticatorHolo {

    private AccountManager accountManager;
    /**
     * Token type under which a new token is stored. It defaults to "com.mysmartroute.basic", the
     * type AccountHelper reads.
     */
    private String authType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_login);
        accountManager = AccountManager.get(getBaseContext());
        String accountName = getIntent().getStringExtra("ACCOUNT_NAME");
        authType = getIntent().getStringExtra("AUTH_TYPE");
        if(authType == null)
            authType = "com.mysmartroute.basic";
        // Prefills the user name when an account name is passed in the launch Intent.
        if(accountName != null)
            ((TextView) findViewById(AppResources.IdRes.login_username)).setText(accountName);
        findViewById(AppResources.IdRes.login_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCredentials();
            }
        });
        if (isRegisterNewAccount(getIntent())) {
            Intent intent = new Intent(getBaseContext(), UserRegistrationActivity.class);
            // Forwards all launch extras to the registration screen and fixes the account type
            // that screen copies into its result.
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("ACCOUNT_TYPE", "com.mysmartroute.auth");
            startActivityForResult(intent, 1);
            // Up navigation is hidden while registration runs on top of this screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public void submitCredentials() {
        final String username = ((TextView) findViewById(AppResources.IdRes.login_username)).getText().toString().trim();
        final String password = ((TextView) findViewById(AppResources.IdRes.login_password)).getText().toString().trim();
        // The name is stored before the request is sent, whatever the outcome; when a new account
        // is added, completeAuthentication stores it again.
        VoiceHelpPreferences.setUserName(this, username);
        new AsyncTask<String, Void, Intent>() {
            @Override
            protected Intent doInBackground(String... params) {
                Bundle data = new Bundle();
                try {
                    AuthApiClient apiClient = new AuthApiClient();
                    Models.LoginResponse resp = apiClient.login(username, password);
                    // On success the extras match the registration result, plus a token timestamp
                    // in epoch milliseconds from Joda-Time in the user data.
                    if(resp.isValid()) {
                        final String authToken = resp.authToken;
                        data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.mysmartroute.auth");
                        data.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                        data.putString("USER_PASS", password);
                        Bundle userData = new Bundle();
                        userData.putString("user_uuid", resp.uuid);
                        userData.putString("com.mysmartroute.auth_token_timestamp", String.valueOf(org.joda.time.DateTime.now().getMillis()));
                        data.putBundle(AccountManager.KEY_USERDATA, userData);
                    }
                    else {
                        int errMsgId = ErrorMessageMapper.getErrorMessageResId(resp.getMessage());
                        data.putString("ERR_MSG", getString(errMsgId));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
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
                onLoginFinished(intent);
            }

            protected void onLoginFinished(Intent intent) {
                hideProgress();
                if(intent.hasExtra("ERR_MSG")) {
                    Toast.makeText(getBaseContext(), intent.getStringExtra("ERR_MSG"), Toast.LENGTH_LONG).show();
                }
                else
                    completeAuthentication(intent);
            }
        }.execute();
    }

    /**
     * Shared by the login and registration results. Sync is enabled for the content authority on
     * every success. Only when the launch Intent set "IS_ADDING_ACCOUNT" is the account added with
     * its password, user data and token, and the local name, uuid and sync counters are reset to
     * zero. Otherwise only the stored password is updated.
     */
    private void completeAuthentication(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String password = intent.getStringExtra("USER_PASS");
        Bundle userData = intent.getBundleExtra(AccountManager.KEY_USERDATA);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        ContentResolver.setIsSyncable(account, "com.prirotor.mobile.apps.mysmartroute", 1);
        ContentResolver.setSyncAutomatically(account, "com.prirotor.mobile.apps.mysmartroute", true);
        if(getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
            String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            String authTokenType = authType;
            accountManager.addAccountExplicitly(account, password, userData);
            accountManager.setAuthToken(account, authTokenType, authToken);
            VoiceHelpPreferences.setUserName(this, accountName);
            // Both result producers put a KEY_USERDATA bundle on success, so userData is present
            // here.
            VoiceHelpPreferences.setUuid(this, userData.getString("user_uuid", ""));
            UsnPreferences.setLastSyncTime(this, 0L);
            UsnPreferences.setLastUpdateCount(this, 0L);
        }
        else {
            accountManager.setPassword(account, password);
        }
        // The extras go to the base class before finish, so it reports success to the framework
        // instead of cancellation.
        setResultBundle(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the registration hand-off. A cancelled registration also closes this
        // screen, and with no result bundle set the base class reports a cancellation.
        if (requestCode == 1 && resultCode == RESULT_OK)
            completeAuthentication(data);
        else if (requestCode == 1 && resultCode == RESULT_CANCELED)
            finish();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showProgress() {
        final FragmentManager fm = getSupportFragmentManager();
        // Uses the same tag as UserRegistrationActivity, and the lookup keeps repeated taps from
        // stacking dialogs.
        if (fm.findFragmentByTag("AuthenticationProgressDialog") == null) {
            ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
            fm.beginTransaction().add(fragment, "AuthenticationProgressDialog").commit();
        }
    }

    private void hideProgress() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("AuthenticationProgressDialog");
        if(fragment != null) {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    private boolean isRegisterNewAccount(Intent intent) {
        return intent.getBooleanExtra("REGISTER_NEW_ACCOUNT", false);
    }

    /**
     * Progress dialog shared by both authentication screens. Each time the dialog is created it
     * builds a ProgressDialog showing the synchronization message.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        public static ProgressDialogFragment newInstance() {
            return new ProgressDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            final String msg = getString(AppResources.StringRes.synchronization);
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
            return progressDialog;
        }
    }
}
