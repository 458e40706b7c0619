/*
 * Builds a tip banner with the Crouton library inside the activity's view that has the
 * croutonAnchor id, showing the given message on an optional background color. Tapping the banner
 * hides it. If its checkbox was ticked first, the tap also stores true under the given key in the
 * default shared preferences. The crouton is returned without being shown, so the caller decides
 * when to display it.
 */
package com.prirotor.mobile.commons.views.notify;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class CroutonTips {

	public static Crouton showCrouton(final Activity activity, final String key,
			final String message, Integer color) {
		View decorView = activity.getWindow()
				.getDecorView();
		ViewGroup anchor = (ViewGroup) decorView
				.findViewById(AppResources.IdRes.croutonAnchor);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflating against the anchor without attaching it gives the view the anchor's layout
		// parameters, and Crouton adds the view to that anchor itself.
		View containerView = inflater.inflate(
				AppResources.LayoutRes.crouton_tips_layout, anchor, false);
		LinearLayout croutonLayout = (LinearLayout) containerView
				.findViewById(AppResources.IdRes.croutonLayout);
		// A null color keeps the layout's own background.
		if (color != null) {
			croutonLayout.setBackgroundColor(color);
		}

		final CheckBox checkbox = (CheckBox) containerView
				.findViewById(AppResources.IdRes.croutonShowAgain);
		final Crouton croutonFinal = Crouton
				.make(activity, containerView, anchor)
				.setConfiguration(new Configuration.Builder().setDuration(-1)
						.setInAnimation(AppResources.AnimRes.fade_in)
						.setOutAnimation(AppResources.AnimRes.fade_out).build());
		TextView croutonTextMessage = (TextView) containerView
				.findViewById(AppResources.IdRes.croutonText);
		croutonTextMessage.setText(message);

		croutonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				if (checkbox.isChecked()) {
					// commit writes synchronously, so the flag is saved before the banner is
					// hidden.
					PreferenceManager
							.getDefaultSharedPreferences(activity).edit()
							.putBoolean(key, true).commit();
				}
				
				Crouton.hide(croutonFinal);
			}
		});

		return croutonFinal;
	}
}
