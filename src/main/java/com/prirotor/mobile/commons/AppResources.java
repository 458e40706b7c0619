package com.prirotor.mobile.commons;

/**
 * The resource ids the app uses, grouped by type. Each constant is the id aapt gives in R; the
 * lower-case classes are the same groups under R's names.
 */
public final class AppResources {

	public static class IdRes {
		public static final int EditTextViewDialogId = R.id.EditTextViewDialogId;
		public static final int TextViewLatitude = R.id.TextViewLatitude;
		public static final int TextViewLongitude = R.id.TextViewLongitude;
		public static final int action_bar_route_title = R.id.action_bar_route_title;
		public static final int addMyLocation = R.id.addMyLocation;
		public static final int advertiseTextView = R.id.advertiseTextView;
		public static final int arrow_down = R.id.arrow_down;
		public static final int arrow_up = R.id.arrow_up;
		public static final int btnExpand = R.id.btnExpand;
		public static final int btnGetCurrentLocation = R.id.btnGetCurrentLocation;
		public static final int btnKeepOrder = R.id.btnKeepOrder;
		public static final int btnOptimizeOrder = R.id.btnOptimizeOrder;
		public static final int btnReverseRoute = R.id.btnReverseRoute;
		public static final int btnSaveCoordinates = R.id.btnSaveCoordinates;
		public static final int btnSelectOnMap = R.id.btnSelectOnMap;
		public static final int checkAvoidHighways = R.id.checkAvoidHighways;
		public static final int checkAvoidTolls = R.id.checkAvoidTolls;
		public static final int checkBoxRoundTrip = R.id.checkBoxRoundTrip;
		public static final int checkRoundTrip = R.id.checkRoundTrip;
		public static final int checkStartFromCurrent = R.id.checkStartFromCurrent;
		public static final int checkView = R.id.checkView;
		public static final int content = R.id.content;
		public static final int croutonAnchor = R.id.croutonAnchor;
		public static final int croutonLayout = R.id.croutonLayout;
		public static final int croutonShowAgain = R.id.croutonShowAgain;
		public static final int croutonText = R.id.croutonText;
		public static final int dragHandle = R.id.dragHandle;
		public static final int editContactName = R.id.editContactName;
		public static final int editContactNumber = R.id.editContactNumber;
		public static final int editLocationAddress = R.id.editLocationAddress;
		public static final int editLocationCity = R.id.editLocationCity;
		public static final int editLocationNotes = R.id.editLocationNotes;
		public static final int editLocationPostalCode = R.id.editLocationPostalCode;
		public static final int editLocationState = R.id.editLocationState;
		public static final int editServiceTime = R.id.editServiceTime;
		public static final int groupOptimize = R.id.groupOptimize;
		public static final int iv_icon = R.id.iv_icon;
		public static final int list_row_conflict_overlay = R.id.list_row_conflict_overlay;
		public static final int list_row_ready_for_sync = R.id.list_row_ready_for_sync;
		public static final int locationContactName = R.id.locationContactName;
		public static final int locationMobileNumber = R.id.locationMobileNumber;
		public static final int locationName = R.id.locationName;
		public static final int login_password = R.id.login_password;
		public static final int login_signin = R.id.login_signin;
		public static final int login_username = R.id.login_username;
		public static final int mainParent = R.id.mainParent;
		public static final int map = R.id.map;
		public static final int overlayOptions = R.id.overlayOptions;
		public static final int pager = R.id.pager;
		public static final int profile_account_type = R.id.profile_account_type;
		public static final int profile_downgrade = R.id.profile_downgrade;
		public static final int profile_logout = R.id.profile_logout;
		public static final int profile_register = R.id.profile_register;
		public static final int profile_upgrade_account = R.id.profile_upgrade_account;
		public static final int profile_username = R.id.profile_username;
		public static final int register_create_user = R.id.register_create_user;
		public static final int register_email = R.id.register_email;
		public static final int register_password = R.id.register_password;
		public static final int register_password_verification = R.id.register_password_verification;
		public static final int results = R.id.results;
		public static final int routeListLayout = R.id.routeListLayout;
		public static final int saveCoordinates = R.id.saveCoordinates;
		public static final int searchBar = R.id.searchBar;
		public static final int stopDetails = R.id.stopDetails;
		public static final int stopNumber = R.id.stopNumber;
		public static final int suggestionImageView = R.id.suggestionImageView;
		public static final int suggestionTextViewDetails = R.id.suggestionTextViewDetails;
		public static final int suggestionTextViewTitle = R.id.suggestionTextViewTitle;
		public static final int textViewAddress = R.id.textViewAddress;
		public static final int textViewAlias = R.id.textViewAlias;
		public static final int textViewAlias1 = R.id.textViewAlias1;
		public static final int textViewRouteName = R.id.textViewRouteName;
		public static final int tracks = R.id.tracks;
		public static final int tv_title = R.id.tv_title;
		public static final int welcome_login = R.id.welcome_login;
		public static final int welcome_start = R.id.welcome_start;
		public static final int zoomMinus = R.id.zoomMinus;
		public static final int zoomPlus = R.id.zoomPlus;
	}

	public static class LayoutRes {
		public static final int fragment_view_pager = R.layout.fragment_view_pager;
		public static final int about_dialog = R.layout.about_dialog;
		public static final int action_bar_route = R.layout.action_bar_route;
		public static final int action_item = R.layout.action_item;
		public static final int activity_add_destination = R.layout.activity_add_destination;
		public static final int activity_add_single_destination = R.layout.activity_add_single_destination;
		public static final int activity_import_route = R.layout.activity_import_route;
		public static final int activity_login = R.layout.activity_login;
		public static final int activity_profile = R.layout.activity_profile;
		public static final int activity_route = R.layout.activity_route;
		public static final int activity_user_registration = R.layout.activity_user_registration;
		public static final int activity_welcome = R.layout.activity_welcome;
		public static final int application_settings = R.xml.application_settings;
		public static final int crouton_tips_layout = R.layout.crouton_tips_layout;
		public static final int dialog_choose_destination = R.layout.dialog_choose_destination;
		public static final int dialog_optimization = R.layout.dialog_optimization;
		public static final int dslv_fragment_main = R.layout.dslv_fragment_main;
		public static final int fragment_container = R.layout.fragment_container;
		public static final int fragment_location_details = R.layout.fragment_location_details;
		public static final int item_context_dialog = R.layout.item_context_dialog;
		public static final int list_route_header = R.layout.list_route_header;
		public static final int list_row_import_route = R.layout.list_row_import_route;
		public static final int list_row_location = R.layout.list_row_location;
		public static final int list_row_route_stop = R.layout.list_row_route_stop;
		public static final int quickaction = R.layout.quickaction;
		public static final int search = R.layout.search;
		public static final int suggestion_layout = R.layout.suggestion_layout;
	}

	public static class StringRes {
		public static final int save = R.string.save;
		public static final int aboutDialogTitle = R.string.aboutDialogTitle;
		public static final int account_premium = R.string.account_premium;
		public static final int account_standard = R.string.account_standard;
		public static final int activate = R.string.activate;
		public static final int activate_account = R.string.activate_account;
		public static final int alert_max_number_destinations = R.string.alert_max_number_destinations;
		public static final int alert_optimize_first = R.string.alert_optimize_first;
		public static final int cancel = R.string.cancel;
		public static final int canceled = R.string.canceled;
		public static final int checkInGettingCoordinatesFinishedWithNoResultDialogMessage = R.string.checkInGettingCoordinatesFinishedWithNoResultDialogMessage;
		public static final int check_internet_connection = R.string.check_internet_connection;
		public static final int choose_destination = R.string.choose_destination;
		public static final int config_account_type = R.string.config_account_type;
		public static final int configure_route = R.string.configure_route;
		public static final int confirmExitDialogMessage = R.string.confirmExitDialogMessage;
		public static final int confirmExitDialogTitle = R.string.confirmExitDialogTitle;
		public static final int confirm_delete_message = R.string.confirm_delete_message;
		public static final int confirm_delete_title = R.string.confirm_delete_title;
		public static final int delete = R.string.delete;
		public static final int dialog_optimization_method_title = R.string.dialog_optimization_method_title;
		public static final int dialog_overwrite_message = R.string.dialog_overwrite_message;
		public static final int dialog_overwrite_title = R.string.dialog_overwrite_title;
		public static final int dialog_save_message = R.string.dialog_save_message;
		public static final int dialog_save_title = R.string.dialog_save_title;
		public static final int error_invalid_email = R.string.error_invalid_email;
		public static final int error_invalid_password = R.string.error_invalid_password;
		public static final int error_missing_email = R.string.error_missing_email;
		public static final int error_missing_password = R.string.error_missing_password;
		public static final int error_missing_verification_password = R.string.error_missing_verification_password;
		public static final int error_password_verification = R.string.error_password_verification;
		public static final int error_removing_account = R.string.error_removing_account;
		public static final int error_user_exists = R.string.error_user_exists;
		public static final int gettingCoordinates = R.string.gettingCoordinates;
		public static final int goBackDialogMessage = R.string.goBackDialogMessage;
		public static final int goBackDialogTitle = R.string.goBackDialogTitle;
		public static final int latitudeLongitudeValueNotSet = R.string.latitudeLongitudeValueNotSet;
		public static final int location_name_required = R.string.location_name_required;
		public static final int login_error = R.string.login_error;
		public static final int never = R.string.never;
		public static final int no = R.string.no;
		public static final int no_error_message = R.string.no_error_message;
		public static final int no_results = R.string.no_results;
		public static final int ok = R.string.ok;
		public static final int retry = R.string.retry;
		public static final int routeNotSaved = R.string.routeNotSaved;
		public static final int routeSaved = R.string.routeSaved;
		public static final int routeUpdated = R.string.routeUpdated;
		public static final int saveWithNoLocationDialogMessage = R.string.saveWithNoLocationDialogMessage;
		public static final int saved = R.string.saved;
		public static final int saved_routes = R.string.saved_routes;
		public static final int statusWaiting = R.string.statusWaiting;
		public static final int sync_error = R.string.sync_error;
		public static final int sync_error_locations_daily_quota_reached = R.string.sync_error_locations_daily_quota_reached;
		public static final int sync_error_locations_quota_reached = R.string.sync_error_locations_quota_reached;
		public static final int synchronization = R.string.synchronization;
		public static final int unknown_error = R.string.unknown_error;
		public static final int untitled = R.string.untitled;
		public static final int updateStatusTitle = R.string.updateStatusTitle;
		public static final int waitForLocationDialogMessage = R.string.waitForLocationDialogMessage;
		public static final int waiting_for_location = R.string.waiting_for_location;
		public static final int yes = R.string.yes;
	}

	public static class DrawableRes {
		public static final int ic_content_save = R.drawable.ic_content_save;
		public static final int ic_content_discard = R.drawable.ic_content_discard;
		public static final int ic_content_edit = R.drawable.ic_content_edit;
		public static final int ic_device_access_time = R.drawable.ic_device_access_time;
		public static final int ic_favorite_dark = R.drawable.ic_favorite_dark;
		public static final int ic_flat_location_light = R.drawable.ic_flat_location_light;
		public static final int ic_flat_navigate = R.drawable.ic_flat_navigate;
		public static final int ic_location_map = R.drawable.ic_location_map;
		public static final int ic_menu_moreoverflow_normal_holo_dark = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
		public static final int ic_navigation_accept = R.drawable.ic_navigation_accept;
		public static final int ic_navigation_cancel = R.drawable.ic_navigation_cancel;
		public static final int ic_warning_white = R.drawable.ic_warning_white;
		public static final int list_divider = R.drawable.list_divider;
		public static final int list_divider_long = R.drawable.list_divider_long;
		public static final int shape_rectangle_green = R.drawable.shape_rectangle_green;
		public static final int shape_rectangle_grey = R.drawable.shape_rectangle_grey;
		public static final int shape_rectangle_red = R.drawable.shape_rectangle_red;
	}

	public static class ImageRes {
		public static final int transparent_full = R.drawable.transparent_full;
	}

	public static class AnimRes {
		public static final int fade_in = R.anim.fade_in;
		public static final int fade_out = R.anim.fade_out;
		public static final int rail = R.anim.rail;
	}

	public static class AttrRes {
		public static final int state_show_route = R.attr.state_show_route;
		public static final int state_show_user = R.attr.state_show_user;
	}

	public static class BoolRes {
		public static final int config_ignore_routing_stops_limit = R.bool.config_ignore_routing_stops_limit;
	}

	public static class ColorRes {
		public static final int white = R.color.white;
	}

	public static class StyleRes {
		public static final int Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
		public static final int Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
		public static final int Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
		public static final int Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
		public static final int Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
		public static final int Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
	}

	public static final class id extends IdRes {
	}

	public static final class layout extends LayoutRes {
	}

	public static final class string extends StringRes {
	}

	public static final class drawable extends DrawableRes {
	}
}
