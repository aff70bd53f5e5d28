/*
 * On each broadcast it receives, logs the intent at debug level and starts NotificationService
 * with an explicit intent. The alarm's work is done in that service, not in this receiver.
 */
package com.melvalin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvalin.util.Logger;

/**
 * Receives the poll alarm that {@link NotificationPollAlarmScheduler} sets.
 */
public class NotificationPollAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationPollAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent receivedIntent) {
        Logger.logDebug(TAG, "onReceive()", receivedIntent);

        context.startService(new Intent(context, NotificationService.class));
    }
}
