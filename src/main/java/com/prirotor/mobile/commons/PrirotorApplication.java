/*
 * Android Application subclass that sets up process-wide services when the app starts. It turns on
 * silent JSON crash reporting and initialises Joda time data and an analytics tracker. It also
 * creates a five-thread pool and installs a RoboGuice injector in which CommonModule overrides the
 * default bindings. The executor, analytics and tracker are static and stay null until onCreate
 * runs. The primary and secondary locations are plain fields on the application object, so any
 * component that reaches it can read or replace them.
 */
package com.prirotor.mobile.commons;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.util.Modules;
import com.prirotor.mobile.commons.app.RoutingApplication;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.modules.CommonModule;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import net.danlew.android.joda.JodaTimeAndroid;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import roboguice.RoboGuice;

@ReportsCrashes(formUri="https://crash-reports.example:5984/acra-reports/_design/acra-storage/_update/report", reportType = HttpSender.Type.JSON, httpMethod = HttpSender.Method.PUT, mode = ReportingInteractionMode.SILENT, formUriBasicAuthLogin = "<login>", formUriBasicAuthPassword = "<password>", formKey = "")
public class PrirotorApplication extends Application implements RoutingApplication {
  private PrirotorLocation location;
  private PrirotorLocation secondaryLocation;
  private static ThreadPoolExecutor executor;
  private static GoogleAnalytics analytics;
  private static Tracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();
    // Crash reporting is started first, so failures in the later setup steps can also be reported.
    ACRA.init(this);
    // A JVM system property named prirotor.crash.uri, when set, replaces the report URI from the
    // annotation; otherwise the annotation's URI stays.
    ACRA.getConfig().setFormUri(System.getProperty("prirotor.crash.uri", ACRA.getConfig().formUri()));
    JodaTimeAndroid.init(this);
    initAnalytics();
    // The pool has a fixed five threads. The cast works because Executors.newFixedThreadPool
    // returns a ThreadPoolExecutor.
    executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    initRoboGuice();
  }

  private void initAnalytics() {
    analytics = GoogleAnalytics.getInstance(this);
    tracker = analytics.newTracker("UA-XXXXXXXX-X");
  }

  /**
   * Protected so subclasses can install different modules; Modules.override lets CommonModule
   * bindings win over the default RoboGuice module.
   */
  protected void initRoboGuice() {
    RoboGuice.setBaseApplicationInjector(
            this,
            RoboGuice.DEFAULT_STAGE,
            Modules.override(RoboGuice.newDefaultRoboModule(this)).with(new CommonModule())
    );
  }

  @Override
  public ThreadPoolExecutor getExecutor() {
    return executor;
  }

  public PrirotorLocation getLocation() {
    return location;
  }

  public void setLocation(PrirotorLocation location) {
    this.location = location;
  }

  public PrirotorLocation getSecondaryLocation() {
    return secondaryLocation;
  }

  public void setSecondaryLocation(PrirotorLocation secondaryLocation) {
    this.secondaryLocation = secondaryLocation;
  }

  /**
   * Holds this class's lock while reading the static field; it returns null if onCreate has not
   * yet run.
   */
  synchronized public static Tracker getTracker() {
    return tracker;
  }

  public static GoogleAnalytics getAnalytics() {
    return analytics;
  }
}
