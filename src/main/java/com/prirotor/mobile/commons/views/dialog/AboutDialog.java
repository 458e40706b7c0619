/*
 * Shows an about dialog with the installed app's version name, and on OK posts an ActionEvent with
 * code 1 and the string given to newInstance on the shared EventBus. newInstance stores that
 * string, onCreateDialog delegates to buildDialog, and buildDialog inflates the layout, fills in
 * the version and wires the OK button to okListener.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.ActionEvent;

import org.acra.ACRA;

public class AboutDialog extends DialogFragment {

    /**
     * Set only by newInstance; if the fragment was created another way it stays null and is posted
     * as null.
     */
    private String argument;

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventBus bus = EventBus.getInstance();
            bus.register(this);
            bus.post(new ActionEvent(1, argument));
            bus.unregister(this);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState);
    }

    public static AboutDialog newInstance(String arg) {
        AboutDialog dialog = new AboutDialog();
        dialog.argument = arg;
        return dialog;
    }

    public AlertDialog buildDialog(Bundle savedInstanceState) {
        View content = getActivity().getLayoutInflater().inflate(
                AppResources.LayoutRes.about_dialog, null);

        TextView contentView = (TextView) content.findViewById(AppResources.IdRes.content);
        try {
            // Package info is looked up for this app's own package with no flags, and versionName
            // is the only field read from it.
            contentView.setText("Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the error is reported silently and the text view keeps whatever
            // the layout gave it, so the dialog still opens.
            ACRA.getErrorReporter().handleSilentException(e);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringRes.aboutDialogTitle)
                .setView(content)
                .setPositiveButton(AppResources.StringRes.ok, okListener).create();

    }

}
