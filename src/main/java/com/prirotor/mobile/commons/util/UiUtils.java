/*
 * Static UI helpers for toasts, notifications, distance labels and null or empty checks on strings
 * and lists. SaveTask is an AsyncTask that backs up a LocalDatabase in doInBackground, reports any
 * failure through ACRA, then shows a toast on the UI thread.
 */
package com.prirotor.mobile.commons.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;

import com.prirotor.mobile.commons.storage.LocalDatabase;

public class UiUtils {
    public static void showToast(final CharSequence text, final Context context) {
        showToastWithDuration(text, Toast.LENGTH_SHORT, context);
    }

    public static void showLongToast(final CharSequence text, final Context context) {
        showToastWithDuration(text, Toast.LENGTH_LONG, context);
    }

    public static void showToastWithDuration(final CharSequence text, final int duration, final Context context) {
        Toast.makeText(context, text, duration).show();
    }

    public static boolean isNotEmpty(final String s) {
        return !isBlank(s);
    }

    /**
     * Only null or the exact empty string counts as blank; a string of spaces does not, so
     * isNotEmpty(" ") returns true.
     */
    public static boolean isBlank(final String s) {
        return isNull(s) || isEmptyString(s);
    }

    public static <T> boolean isNullOrEmpty(final List<T> list) {
        return isNull(list) || list.isEmpty();
    }

    public static boolean isNull(final Object obj) {
        return (obj == null);
    }

    private static boolean isEmptyString(final String s) {
        return "".equals(s);
    }

    /**
     * Below 1000 the raw double is printed, e.g. 850.5 m or 850.0 m; from 1000 up the kilometres
     * are truncated, so 1999 gives 1 km.
     */
    public static String formatDistance(final double distanceMeters) {
        if (distanceMeters < 1000) {
            return distanceMeters + " m";
        }
        final int km = (int) (distanceMeters / 1000);
        return km + " km";
    }

    /**
     * Posting under the same notificationId replaces the earlier notification with that id instead
     * of adding a new one.
     */
    public static void showNotification(final Context context, final int smallIcon, final int notificationId,
            final String title, final String content) {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                .setContentTitle(title).setContentText(content);
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Raw AsyncTask: execute it with the package name as the first argument; the database backup
     * runs in doInBackground and the toast appears through onPostExecute.
     */
    public static class SaveTask extends AsyncTask {

        private LocalDatabase storage;

        private Activity activity;

        public SaveTask(final LocalDatabase storage, final Activity activity) {
            this.storage = storage;
            this.activity = activity;
        }

        /**
         * Every argument must be a String, or the copy into String[] throws ArrayStoreException.
         */
        @Override
        protected Void doInBackground(final Object... objects) {
            // The varargs may arrive as Object[], so they are copied into a String[].
            return saveValues(Arrays.copyOf(objects, objects.length, String[].class));
        }

        @Override
        protected void onPostExecute(final Object aVoid) {
            showSuccess((Void) aVoid);
        }

        /**
         * Only the first parameter is used, as the package name for backupDatabase; failures are
         * reported silently through ACRA and still end in the success toast.
         */
        protected Void saveValues(final String... params) {
            try {
                if (params != null && params.length > 0) {

                    final String packageName = params[0];
                    storage.backupDatabase(packageName);
                }

            } catch (final Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }
            return null;

        }

        /**
         * Uses the activity given to the constructor as the toast context.
         */
        protected void showSuccess(final Void result) {
            Toast.makeText(activity, "Succes!", Toast.LENGTH_SHORT).show();
        }
    }

}
