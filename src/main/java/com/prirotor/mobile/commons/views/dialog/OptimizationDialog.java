/*
 * Lets the user choose route optimisation settings: round trip, starting from the current
 * location, keeping or optimising stop order, and avoiding tolls or highways. buildDialog inflates
 * the layout, and bindViews fills the controls from the current route in RouteHolder and from
 * RoutePreferences. On OK, the listener writes the choices back and then posts an
 * OptimizeOptionsEvent carrying the start-from-current choice. Cancel only closes the dialog and
 * leaves the route and preferences unchanged.
 */
package com.prirotor.mobile.commons.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.prefs.RoutePreferences;
import com.prirotor.mobile.commons.events.OptimizeOptionsEvent;
import com.prirotor.mobile.commons.model.RouteHolder;

import java.util.EnumSet;

import org.acra.ACRA;

public class OptimizationDialog extends DialogFragment {

	public static final String TAG = OptimizationDialog.class.getSimpleName();

	/**
	 * Inflated on each buildDialog call; the view fields below and okListener all read from it.
	 */
	private View contentView;
	/**
	 * Created lazily by getRoutePreferences, because it needs the fragment's activity.
	 */
	private RoutePreferences routePreferences;
	private RadioButton keepOrderRadio;
	private RadioButton optimizeOrderRadio;
	private CheckBox startFromCurrentCheck;
	private CheckBox roundTripCheck;
	private CheckBox avoidTollsCheck;
	private CheckBox avoidHighwaysCheck;

	@Override
	public Dialog onCreateDialog(Bundle savedIntanceState) {
		return buildDialog(savedIntanceState);
	}

	public static OptimizationDialog newInstance() {
		return new OptimizationDialog();
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {

		contentView = getActivity().getLayoutInflater().inflate(
				AppResources.LayoutRes.dialog_optimization, null);

		// Must come after the inflation, because bindViews looks up every control inside
		// contentView.
		bindViews();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AppResources.StringRes.dialog_optimization_method_title)
				.setView(contentView).setPositiveButton(AppResources.StringRes.ok, okListener);
		builder.setNegativeButton(AppResources.StringRes.cancel, null);

		return builder.create();
	}

	private void bindViews() {
		roundTripCheck = (CheckBox) contentView
				.findViewById(AppResources.IdRes.checkRoundTrip);
		startFromCurrentCheck = (CheckBox) contentView
				.findViewById(AppResources.IdRes.checkStartFromCurrent);
		this.keepOrderRadio = (RadioButton) contentView
				.findViewById(AppResources.IdRes.btnKeepOrder);
		this.optimizeOrderRadio = (RadioButton) contentView
				.findViewById(AppResources.IdRes.btnOptimizeOrder);
		this.avoidTollsCheck = (CheckBox) contentView
				.findViewById(AppResources.IdRes.checkAvoidTolls);
		this.avoidHighwaysCheck = (CheckBox) contentView
				.findViewById(AppResources.IdRes.checkAvoidHighways);

		// One try covers all the initial values. If any step throws, for example when there is no
		// current route, the remaining steps are skipped, those controls keep their layout
		// defaults, and the error is reported silently.
		try {
			roundTripCheck.setChecked(RouteHolder.getInstance().currentRoute()
					.isRoundTrip());
			// Starting from the current location is never preselected; its state reaches only the
			// posted event and is not stored anywhere.
			startFromCurrentCheck.setChecked(false);

			boolean optimizeOrder = getRoutePreferences().isOptimizeOrder();
			this.optimizeOrderRadio.setChecked(optimizeOrder);
			// Both radios are set explicitly, so exactly one of them reflects the stored
			// preference.
			this.keepOrderRadio.setChecked(!optimizeOrder);

			EnumSet<RoutingOptions.AvoidRoad> avoidRoads = getRoutePreferences().getAvoidRoads();
			this.avoidTollsCheck.setChecked(avoidRoads
					.contains(RoutingOptions.AvoidRoad.TOLLS));
			this.avoidHighwaysCheck.setChecked(avoidRoads
					.contains(RoutingOptions.AvoidRoad.HIGHWAYS));

		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}

	private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				RadioGroup group = (RadioGroup) contentView
						.findViewById(AppResources.IdRes.groupOptimize);
				// Returns -1 when no button is checked, which the comparison below treats as
				// keeping the order.
				int checkedButtonId = group.getCheckedRadioButtonId();

				RouteHolder.getInstance().currentRoute()
						.setRoundTrip(roundTripCheck.isChecked());
				getRoutePreferences()
						.setOptimizeOrder(
								AppResources.IdRes.btnOptimizeOrder == checkedButtonId);

				// The route and preferences are updated before the event is posted, so subscribers
				// that read them see the new values.
				applyOptions();

				EventBus bus = EventBus.getInstance();
				bus.register(this);
				bus.post(new OptimizeOptionsEvent(startFromCurrentCheck
						.isChecked()));
				bus.unregister(this);
			} catch (Exception e) {
				// If anything fails before the post, no event is sent; the failure is only
				// reported silently.
				ACRA.getErrorReporter().handleSilentException(e);
			}

		}
	};

	private void applyOptions() {
		// Builds the set from scratch. For example, only tolls ticked gives {TOLLS}, and neither
		// ticked gives an empty set; either way the result replaces the stored set.
		EnumSet<RoutingOptions.AvoidRoad> avoidRoads = EnumSet.noneOf(RoutingOptions.AvoidRoad.class);
		if (this.avoidTollsCheck.isChecked()) {
			avoidRoads.add(RoutingOptions.AvoidRoad.TOLLS);
		}
		if (this.avoidHighwaysCheck.isChecked()) {
			avoidRoads.add(RoutingOptions.AvoidRoad.HIGHWAYS);
		}

		getRoutePreferences().setAvoidRoads(avoidRoads);
	}

	/**
	 * The first call needs the fragment attached to an activity, because the preferences are built
	 * from it.
	 */
	private RoutePreferences getRoutePreferences() {
		if (routePreferences == null) {
			routePreferences = new RoutePreferences(this.getActivity());
		}

		return routePreferences;
	}

}
