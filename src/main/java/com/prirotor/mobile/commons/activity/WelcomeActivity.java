/*
 * Entry screen that offers a guest start or a sign-in, and skips itself when a device account
 * already exists. The start button stores the user name "Guest" and opens MainActivity. The login
 * button starts the add-account flow. onResume checks AccountHelper each time the screen becomes
 * visible, so returning here after a successful sign-in forwards straight to MainActivity.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;
import com.prirotor.mobile.commons.util.Navigation;

public class WelcomeActivity extends ActionBarActivity {

    private Button startButton;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_welcome);
        startButton = (Button) findViewById(AppResources.IdRes.welcome_start);
        loginButton = (Button) findViewById(AppResources.IdRes.welcome_login);
        startButton.setOnClickListener(startListener);
        loginButton.setOnClickListener(loginListener);
    }

    private final View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is saved before MainActivity opens, and finish removes this screen from the
            // back stack.
            VoiceHelpPreferences.setUserName(WelcomeActivity.this, "Guest");
            Navigation.launchActivity(WelcomeActivity.this, MainActivity.class);
            finish();
        }
    };

    private final View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigation.startAddAccount(WelcomeActivity.this);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs in onResume rather than onCreate so it also fires when the add-account
        // flow returns to this screen.
        AccountHelper accountHelper = new AccountHelper(this);
        if(accountHelper.hasAccount()) {
            Navigation.launchActivity(this, MainActivity.class);
            finish();
        }
    }
}
