/*
 * Base activity that keeps the AccountAuthenticatorResponse handed in by the account framework and
 * answers it at most once, when the activity finishes. A subclass calls setResultBundle before
 * finish to report success. If no bundle was set, finish reports a cancellation instead.
 */
package com.prirotor.mobile.commons.authentication;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class AccountAuthenticatorHolo extends ActionBarActivity {

    private AccountAuthenticatorResponse accountAuthenticatorResponse = null;
    private Bundle resultBundle = null;


    public final void setResultBundle(Bundle bundle) {
        resultBundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            // Tells the framework the request is still in progress while the user works on this
            // screen.
            accountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish call cannot answer the same request again.
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
