/*
 * Declares how notifications are fetched for a dealer: one method returns ordinary notifications,
 * the other geo notifications.
 */
package com.melvalin.notification;

import android.content.Context;

import com.melvalin.dealer.Dealer;

import java.util.Collection;

public interface NotificationProvider {

    Collection<Notification> getNotifications(Context context, Dealer dealer);
    
    // Get geo notifications
    Collection<Notification> getGeoNotification(Context context, Dealer dealer);
    
}
