/*
 * Asks for a route name in an EditText prefilled with the current route's name from RouteHolder.
 * The field is left empty when that name is missing or equals the placeholder title string. Cancel
 * only dismisses. OK either runs the listener set through setOkListener or, when none is set,
 * passes the typed text to the hosting RouteActivity's setRouteName.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.model.RouteHolder;

public class RouteNameDialogFragment extends DialogFragment {

    /**
     * Replaces the default OK action when set before the dialog is built. It receives the dialog,
     * not the text, but can reach the field through its id.
     */
    private DialogInterface.OnClickListener okListener;

    public RouteNameDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    public static RouteNameDialogFragment newInstance() {
        return new RouteNameDialogFragment();
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        final String placeholderName = getResources().getString(R.string.routeName);
        // currentRoute must return a route here, since getName is called on it directly.
        String hintName = RouteHolder.getInstance().currentRoute().getName();
        String hintText = "";
        // A route with no name, or one still named with the placeholder string, starts with an
        // empty field; a route named Morning Run starts with "Morning Run".
        if (hintName != null && !placeholderName.equals(hintName)) {
            hintText = hintName;
        }
        final EditText editTxt = new EditText(getActivity());
        // The fixed id lets an outside okListener find this field inside the dialog.
        editTxt.setId(R.id.EditTextViewDialogId);
        editTxt.setText(hintText);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(placeholderName)
                .setView(editTxt)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        if (okListener == null) {
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((RouteActivity) getActivity()).setRouteName(editTxt.getText().toString());
                        }
                    });
        } else {
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    okListener);
        }
        return alertDialogBuilder.create();
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }
}
