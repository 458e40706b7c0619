/*
 * Wraps AccountManager for the app's account type, which is read from a string resource. Every
 * accessor goes through getAccount, which takes the first account of that type. When no account
 * exists, setPremium does nothing and isPremium returns false. Premium status is stored as the
 * text "true" or "false" in the account's user data, and auth tokens use the
 * "com.mysmartroute.basic" type.
 */
package com.prirotor.mobile.commons.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.util.UiUtils;

import java.io.IOException;

public class AccountHelper {

    private Context context;
    private AccountManager accountManager;

    public AccountHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        this.context = context;
        accountManager = AccountManager.get(context);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    /**
     * The account type is looked up again on each call. When several accounts of the type exist,
     * the first one AccountManager returns is used.
     */
    public Account getAccount() {
        String accountType = context.getString(AppResources.StringRes.config_account_type);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public void setPremium(boolean isPremium) {
        Account account = getAccount();
        if(account != null) {
            // Stored as text because AccountManager user data holds only strings.
            String isPremiumStr = true == isPremium ? "true" : "false";
            accountManager.setUserData(account, "com.mysmartroute.is_premium", isPremiumStr);
        }
    }

    public boolean isPremium() {
        boolean isPremium = false;
        Account account = getAccount();
        if(account != null) {
            String val = accountManager.getUserData(account, "com.mysmartroute.is_premium");
            // A blank or missing value keeps the default of false, and any value other than
            // exactly "true" also reads as false.
            if(!UiUtils.isBlank(val)) {
                isPremium = "true".equals(val);
            }
        }
        return isPremium;
    }

    /**
     * Reads only the token already stored for the account, with no network call or prompt.
     * peekAuthToken returns null when nothing is cached, so the result can be null as well as "".
     */
    public String getCachedAuthToken() {
        String authToken = "";
        Account account = getAccount();
        if(account != null) {
            authToken = accountManager.peekAuthToken(account, "com.mysmartroute.basic");
        }
        return authToken;
    }

    /**
     * Blocks the calling thread until the authenticator answers, so it must not run on the UI
     * thread. Passing true lets the system post a notification when user input is needed. On
     * cancellation, I/O or authenticator errors the stack trace is printed and "" is returned.
     */
    public String getAuthToken() {
        String authToken = "";
        Account account = getAccount();
        if(account != null) {
            try {
                authToken = accountManager.blockingGetAuthToken(account, "com.mysmartroute.basic", true);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            }
        }
        return authToken;
    }
}
