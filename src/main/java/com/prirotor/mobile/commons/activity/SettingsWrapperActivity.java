/*
 * Shows the application's preference screen, built from the application_settings resource.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prirotor.mobile.commons.AppResources;

public class SettingsWrapperActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutRes.application_settings);
    }
}
