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

import a.a.a.a.a.a_2;
import a.a.a.a.a.b_2;

public class CroutonTips {

	public static b_2 showCrouton(final Activity activity, final String key,
			final String message, Integer color) {
		View decorView = activity.getWindow()
				.getDecorView();
		ViewGroup anchor = (ViewGroup) decorView
				.findViewById(AppResources.IdRes.croutonAnchor);
		LayoutInflater inflater = activity.getLayoutInflater();
		View containerView = inflater.inflate(
				AppResources.LayoutRes.crouton_tips_layout, anchor, false);
		LinearLayout croutonLayout = (LinearLayout) containerView
				.findViewById(AppResources.IdRes.croutonLayout);
		if (color != null) {
			croutonLayout.setBackgroundColor(color);
		}

		final CheckBox checkbox = (CheckBox) containerView
				.findViewById(AppResources.IdRes.croutonShowAgain);
		final b_2 croutonFinal = b_2
				.a(activity, containerView, anchor)
				.a(new a_2.a_3().a(-1)
						.b(AppResources.AnimRes.fade_in)
						.c(AppResources.AnimRes.fade_out).a());
		TextView croutonTextMessage = (TextView) containerView
				.findViewById(AppResources.IdRes.croutonText);
		croutonTextMessage.setText(message);

		croutonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				if (checkbox.isChecked()) {
					PreferenceManager
							.getDefaultSharedPreferences(activity).edit()
							.putBoolean(key, true).commit();
				}
				
				b_2.a(croutonFinal);
			}
		});

		return croutonFinal;
	}
}
