/*
 * Shows a help dialog, inflated from a layout, that contains a checkbox for not showing it again.
 * Toggling the box writes the preference at once, so the choice is saved however the dialog
 * closes. OK posts a VoiceHelpDismissedEvent on the event bus and then dismisses.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.VoiceHelpDismissedEvent;
import com.prirotor.mobile.commons.prefs.VoiceHelpPreferences;

public class VoiceHelpDialogFragment extends DialogFragment {

    private CheckBox helpCheckBox;

    public VoiceHelpDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        final View viewInflated = inflater.inflate(R.layout.voice_help_dialog,
                null);
        helpCheckBox = (CheckBox) viewInflated.findViewById(R.id.help_voice_dont_show_again);
        helpCheckBox.setOnCheckedChangeListener(checkedListener);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.voice_help_title)
                .setView(viewInflated)
                .setPositiveButton(R.string.ok, okListener)
                .create();
    }

    // Stores the "don't show again" choice as soon as the box is toggled
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The value is inverted: a ticked box stores false, and unticking it again stores
            // true.
            VoiceHelpPreferences.setShowVoiceHelp(getActivity(), !isChecked);
        }
    };

    private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // The listener is registered only for the length of the post, which happens before the
            // dismiss.
            EventBus.getInstance().register(this);
            EventBus.getInstance().post(new VoiceHelpDismissedEvent());
            EventBus.getInstance().unregister(this);
            dialogInterface.dismiss();
        }
    };

}
