/*
 * Roboguice fragment activity whose only work is to set fragment_container as its content.
 */
package com.prirotor.mobile.commons.activity;

import android.os.Bundle;

import com.prirotor.mobile.commons.AppResources.layout;

import roboguice.activity.RoboFragmentActivity;

public class DummyActivity extends RoboFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.fragment_container);
    }
}
