/*
 * Keeps user settings in the default shared preferences: the voice help and news dialog flags,
 * both false until set, the user name, and a per-install UUID. ensureUuid ties the last two
 * together, generating an identifier only for users who have neither a name nor a stored UUID.
 */
package com.prirotor.mobile.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirotor.mobile.commons.util.UiUtils;

import java.util.UUID;

public class VoiceHelpPreferences {
	private static final String SHOW_VOICE_HELP_KEY = "com.mysmartroute.key_show_voice_help";
	private static final String USER_NAME_KEY = "com.mysmartroute.user.name";
	private static final String USER_UUID_KEY = "com.mysmartroute.user.uuid";
	private static final String HIDE_NEWS_DIALOG = "com.mysmartroute.hide_news_dialog";

	public static boolean isShowVoiceHelp(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Voice help stays off until it is set to true.
		return prefs.getBoolean(SHOW_VOICE_HELP_KEY, false);
	}

	public static void setShowVoiceHelp(Context context, boolean show) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		prefs.edit().putBoolean(SHOW_VOICE_HELP_KEY, show).commit();
	}

	public static boolean hasUserName(Context context) {
		try {
			// Any failure while reading, such as a value stored under this key with another type,
			// is logged and treated as no name.
			String userName = readUserName(context);

			if (UiUtils.isNotEmpty(userName)) {
				return true;
			}
		} catch (Exception ex) {
			Log.d("UserSettings", "Error reading username", ex);
		}

		return false;
	}

	public static void setUserName(Context context, String userName) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		prefs.edit().putString(USER_NAME_KEY, userName).commit();
	}

	public static void setUuid(Context context, String uuid) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		prefs.edit().putString(USER_UUID_KEY, uuid).commit();
	}

	/**
	 * reads username from preferences
	 */
	public static String readUserName(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// An unset name reads as an empty string.
		return prefs.getString(USER_NAME_KEY, "");
	}

	public static String getUserName(Context context) {
		return readUserName(context);
	}

	/**
	 * stores a new UUID when no username and no UUID are set
	 */
	public static void ensureUuid(Context context) {
		String userName = VoiceHelpPreferences.getUserName(context);

		// A UUID is written only when both the name and the stored UUID are blank by
		// UiUtils.isBlank, so an existing UUID is never replaced and repeated calls add nothing.
		if (UiUtils.isBlank(userName) && UiUtils.isBlank(PreferenceManager.getDefaultSharedPreferences(context).getString(USER_UUID_KEY, ""))) {
			// this user installed application but not entered username previously
			// let's generate UUID for him
			setUuid(context, UUID.randomUUID().toString());
		}
	}

	/**
	 * retrieves whether showing the News dialog is disabled
	 */
	public static boolean isHideNewsDialog(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getBoolean(HIDE_NEWS_DIALOG, false);
	}

	/**
	 * sets News dialog visibility status
	 * 
	 * @param hide true if the News dialog should not be shown
	 */
	public static void setHideNewsDialog(Context context, boolean hide) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// commit writes synchronously and its result is ignored, as in the other setters.
		prefs.edit().putBoolean(HIDE_NEWS_DIALOG, hide).commit();
	}
}
