package com.prirotor.mobile.commons.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Adds accounts through LoginActivity and hands out auth tokens: the cached one, else a new one
 * from signing in again with the stored password, else LoginActivity to sign in by hand.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Intent intent = loginIntent(response, authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        if (options != null) {
            intent.putExtras(options);
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(context);
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            if (password != null) {
                try {
                    Models.LoginResponse login = new AuthApiClient().login(account.name, password);
                    if (login.isValid()) {
                        authToken = login.authToken;
                        accountManager.setAuthToken(account, authTokenType, authToken);
                    }
                } catch (Exception e) {
                    throw new NetworkErrorException(e);
                }
            }
        }
        Bundle result = new Bundle();
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            Intent intent = loginIntent(response, authTokenType);
            intent.putExtra("ACCOUNT_NAME", account.name);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    private Intent loginIntent(AccountAuthenticatorResponse response, String authTokenType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
