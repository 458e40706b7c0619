/*
 * Bound service that exposes the app's account authenticator to the system. Each bind creates a
 * new AccountAuthenticator for this context and returns its binder.
 */
package com.prirotor.mobile.commons.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MySmartRouteAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
