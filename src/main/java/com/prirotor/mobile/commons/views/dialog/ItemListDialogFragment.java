/*
 * Shows a titled list of strings. When a row is tapped, it records that string as the selected
 * item and passes the fragment itself to an optional ItemSelectListener, which can then read
 * getSelectedItem and getLocation. Items, listener and location are plain fields set through
 * setters, and items must be set before the dialog is built.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.R;

public class ItemListDialogFragment extends DialogFragment{
    public static final String TAG = ItemListDialogFragment.class.getSimpleName();

    private ItemSelectListener listener;
    private String[] items;
    private String selectedItem;
    /**
     * Only stored and returned here; it reaches the listener along with the fragment it is given.
     */
    private LatLng location;

    public interface ItemSelectListener {
        void onItemSelected(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    public AlertDialog createDialog(Bundle savedInstanceState) {
        // With no items set, the list gets a single null entry, so tapping that row records a null
        // selection.
        if (items == null) items = new String[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_item)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into items, so items[which] is the exact
                        // string shown on that row.
                        setSelectedItem(items[which]);
                        if (listener != null) {
                            listener.onItemSelected(ItemListDialogFragment.this);
                        }
                    }
                });
        return builder.create();
    }


    public void setItems(String[] items) {
        this.items = items;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }




}
