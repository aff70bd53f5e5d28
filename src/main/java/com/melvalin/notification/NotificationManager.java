/*
 * Reads one dealer's notifications from the provider, drops those whose read flag is set in the
 * app's shared preferences, and posts at most one of each kind to the status bar with a tap intent
 * back to MainActivity. The plain and geo checks share showInStatusBar, where the type is both the
 * request code and the notification id. So a newer notification of one type replaces the one of
 * that type already shown. Read flags outlive any instance because every instance reads the same
 * preferences file.
 */
package com.melvalin.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvalin.R;
import com.melvalin.activities.MainActivity;
import com.melvalin.analytics.FlurryEvents;
import com.melvalin.dealer.Dealer;
import com.melvalin.webservice.MelvaLinService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the dealer's unread notifications, remembers which were read and shows
 * them in the status bar. The provider answers null where there is no dealer.
 */
public class NotificationManager {

    /**
     * Both values serve as status-bar id and PendingIntent request code, so each keeps its own
     * single slot.
     */
    public static final int TYPE_NOTIFICATION = 0;
    public static final int TYPE_GEO_NOTIFICATION = 1;

    private Context mContext;
    private NotificationProvider mProvider;
    private Dealer mDealer;

    /**
     * The service is stored as the NotificationProvider, so MelvaLinService must implement that
     * interface.
     */
    public NotificationManager(Context context, MelvaLinService provider, Dealer dealer) {
        mContext = context;
        mProvider = provider;
        mDealer = dealer;
    }

    /**
     * @return the provider's notifications that were not marked read
     */
    public List<Notification> getNewNotifications() {
        List<Notification> newNotifications = new ArrayList<Notification>();
        Collection<Notification> notifications = mProvider.getNotifications(mContext, mDealer);
        // A null answer gives an empty list rather than an error.
        if (notifications != null) {
            for (Notification notification : notifications) {
                // Ids never marked read default to false and so count as new; the provider's
                // iteration order is kept.
                if (!getPreferences().getBoolean(getReadKey(notification.getId()), false)) {
                    newNotifications.add(notification);
                }
            }
        }
        return newNotifications;
    }

    public void markRead(int notificationId) {
        // commit writes synchronously, so a check run right after sees the flag.
        getPreferences().edit().putBoolean(getReadKey(notificationId), true).commit();
    }

    public void clearStatusBarNotifications(Context context) {
        // Cancels both types at once, along with anything else this app posted.
        getStatusBar(context).cancelAll();
    }

    public void checkForNewNotifications() {
        List<Notification> notifications = getNewNotifications();
        // Only the first new one is posted, and it is not marked read here, so the next check
        // posts it again under the same id.
        if (!notifications.isEmpty()) {
            showInStatusBar(notifications.get(0), TYPE_NOTIFICATION);
        }
    }

    public void checkForGeoNotifications() {
        Collection<Notification> notifications = mProvider.getGeoNotification(mContext, mDealer);
        // Geo notifications skip the read-flag filter; the analytics event is logged only when one
        // was posted.
        if (notifications != null && !notifications.isEmpty()) {
            showInStatusBar(notifications.iterator().next(), TYPE_GEO_NOTIFICATION);
            FlurryEvents.logLocationNotificationSent();
        }
    }

    private void showInStatusBar(Notification notification, int notificationType) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity reads these two extras; MainActivityTest opens a geo page with the same
        // keys.
        intent.putExtra("EXTRA_NOTIFICATION_ID", notification.getId());
        intent.putExtra("notificationType", notificationType);
        // With FLAG_UPDATE_CURRENT, a pending intent of the same type takes the new extras instead
        // of keeping the old id.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification statusBarNotification = new android.app.Notification.Builder(mContext)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(notification.getMessage())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Same type means same id, so a second call replaces the earlier entry.
        getStatusBar(mContext).notify(notificationType, statusBarNotification);
    }

    private static android.app.NotificationManager getStatusBar(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE);
    }

    private static String getReadKey(int notificationId) {
        // Id 6 gives "notificationRead6", the key MainActivityTest checks.
        return "notificationRead" + notificationId;
    }
}
