/*
 * Builds activities with Robolectric and follows the app's start: the welcome screen's buttons,
 * continuing as guest into the main screen, each main-screen entry, each menu item and the back
 * press. Started screens are read from the shadow's queue of intents, and each one is then built
 * from that intent to show it opens without finishing. Dialog fragments are shown through the
 * support fragment manager, so pending transactions are run before they are looked up. tapEntry is
 * public because the route tests use it too.
 */
package com.prirotor.mobile.commons;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.prirotor.mobile.commons.activity.AddDestinationActivity;
import com.prirotor.mobile.commons.activity.LocationsActivity;
import com.prirotor.mobile.commons.activity.NavigationActivityMapQuest;
import com.prirotor.mobile.commons.activity.NavigationActivityOsmDroid;
import com.prirotor.mobile.commons.activity.ProfileActivity;
import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.activity.SettingsWrapperActivity;
import com.prirotor.mobile.commons.activity.WelcomeActivity;
import com.prirotor.mobile.commons.fragments.LocationsManager;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;
import com.prirotor.mobile.commons.views.dialog.AboutDialog;
import com.prirotor.mobile.commons.views.dialog.ConfirmExitDialog;
import com.prirotor.mobile.commons.views.dialog.RouteDestinationsDialog;
import com.prirotor.mobile.commons.views.dialog.VoiceHelpDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, continue as guest, and the main screen's entries, menu and exit question.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void welcomeScreenShowsItsTwoButtons() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Continue as guest", ((Button) welcome.findViewById(R.id.welcome_start)).getText().toString());
        assertEquals("Sign in", ((Button) welcome.findViewById(R.id.welcome_login)).getText().toString());
    }

    @Test
    public void continueAsGuestStoresGuestAndOpensMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_start).performClick();
        // The guest button saves the user name Guest before leaving the screen.
        assertEquals("Guest", VoiceHelpPreferences.getUserName(welcome));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen closes itself, so back from the main screen does not return to it.
        assertTrue(welcome.isFinishing());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    /** Taps the main screen's entry and returns the intent it started. */
    public static Intent tapEntry(MainActivity main, int entry) {
        // The entry list is taken as the first child of the content view; the helper depends on
        // the main screen's layout having it there.
        ListView entries = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // No row view is passed; the position and the id are both the entry index.
        entries.performItemClick(null, entry, entry);
        // This takes the next started intent off the queue and returns null if the tap started
        // nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The screens are listed in the same order as the entries.
        Class<?>[] screens = { RouteActivity.class, LocationsManager.class, AddDestinationActivity.class,
                LocationsActivity.class, ProfileActivity.class, SettingsWrapperActivity.class,
                NavigationActivityMapQuest.class, NavigationActivityOsmDroid.class };
        // Comparing counts makes an added or removed entry fail the test instead of going
        // unchecked.
        assertEquals(screens.length, entries.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            Intent started = tapEntry(main, i);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass gives buildActivity the Activity type it needs; the screen is built from
            // the intent the entry actually sent.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            // The screen's simple name is the failure message, so a screen that closes itself on
            // start is named.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void menuShowsTheDialogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu items and dialog classes are paired by index.
        int[] items = { R.string.aboutDialogTitle, R.string.voice_help_title, R.string.choose_destination };
        Class<?>[] dialogs = { AboutDialog.class, VoiceHelpDialogFragment.class, RouteDestinationsDialog.class };
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            // show() only queues a transaction, and running it adds the dialog before the
            // fragments are read.
            main.getSupportFragmentManager().executePendingTransactions();
            // The dialog just shown is taken to be the last fragment added.
            DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().getFragments()
                    .get(main.getSupportFragmentManager().getFragments().size() - 1);
            assertEquals(dialogs[i], shown.getClass());
            assertTrue(shown.getDialog().isShowing());
            // Dismissing it keeps the next pass from finding an earlier dialog still showing.
            shown.dismiss();
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The exit question is looked up by its tag once the pending transaction has run.
        ConfirmExitDialog question = (ConfirmExitDialog) main.getSupportFragmentManager().findFragmentByTag(ConfirmExitDialog.TAG);
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work the button posted to the main looper run before checking
        // isFinishing.
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        // The second back press shows a new question, since the first one was dismissed by its
        // answer.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        question = (ConfirmExitDialog) main.getSupportFragmentManager().findFragmentByTag(ConfirmExitDialog.TAG);
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
