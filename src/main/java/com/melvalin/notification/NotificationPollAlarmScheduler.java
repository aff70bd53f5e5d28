package com.melvalin.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.util.Logger;

import java.util.Calendar;

/**
 * Receiver that rebuilds the daily poll alarms on any broadcast it gets. Scheduling again replaces
 * existing alarms for the same times rather than adding copies.
 */
public class NotificationPollAlarmScheduler extends BroadcastReceiver {
    
    private static final String TAG = NotificationPollAlarmScheduler.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Schedule polls for notifications based on app configuration
        schedulePolls(context);
    }
    
    public void schedulePolls(Context context) {
        String[] scheduledTimes = context.getResources().getStringArray(R.array.notification_poll_times);
        int numScheduledTimes = scheduledTimes.length;
        String packageName = BaseApplication.getContext().getPackageName();
        for (int index = 0; index < numScheduledTimes; index++) {
            String scheduledTimeStr = scheduledTimes[index];
            // The parsing below relies on this check having confirmed three two-digit numeric
            // parts. Invalid entries are logged and skipped, and the remaining times are still
            // scheduled.
            if (NotificationPollAlarmScheduler.isValid(scheduledTimeStr)) {
                String[] tokens = scheduledTimeStr.split(":");
                int hour = Integer.parseInt(tokens[0]);
                int minute = Integer.parseInt(tokens[1]);
                int second = Integer.parseInt(tokens[2]);
                // Configured times always repeat once a day, whatever interval the other overloads
                // allow.
                schedulePoll(context, packageName, hour, minute, second, AlarmManager.INTERVAL_DAY);
            } else {
                Logger.logError(TAG, "Error scheduling notification poll; invalid time: " + scheduledTimeStr);
            }
        }
    }
    
    /**
     * Returns true if the specified time string is a valid 24-hour time.
     * 
     * @param time Time as a String in 24-hour format with two digits for each of hours,
     * minutes and seconds; example: "00:01:34" (i.e. 1 minute 34 seconds after midnight).
     * 
     * @return True if specified string is a valid 24-hour format time string.
     */
    public static boolean isValid(String time) {
        // For example, "23:59:59" passes, while "24:00:00" (hour out of range) and "7:00:00"
        // (one-digit hour) fail.
        boolean isValid = false;
        if (time != null) {
            String[] tokens = time.split(":");
            // split drops trailing empty parts, so "12:00:" yields two tokens and is rejected
            // here.
            if (tokens.length == 3) {
                try {
                    String hourStr = tokens[0];
                    if (hourStr.length() == 2) {
                        String minuteStr = tokens[1];
                        if (minuteStr.length() == 2) {
                            String secondStr = tokens[2];
                            if (secondStr.length() == 2) {
                                int hour = Integer.parseInt(hourStr);
                                int minute = Integer.parseInt(minuteStr);
                                int second = Integer.parseInt(secondStr);
                                
                                if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59 &&
                                                    second >= 0 && second <= 59) {
                                  isValid = true;
                                }
                            }
                        }
                    }
                } catch (NumberFormatException err) {
                    // Ignore (return false)
                }
            }
        }
        return isValid;
    }
    
    /**
     * Schedules daily notification polls for the specified time.
     * 
     * @param context Context.
     * @param packageName Package name of this Android application instance.
     * Passing a null value uses default package name if known.
     * @param hour Hour to begin polling (on 24 hour clock).
     * @param minute Minute to begin polling.
     * @return PendingIntent
     */
    public PendingIntent schedulePoll(Context context, String packageName, int hour, int minute) {
        // Seconds are fixed at 0, so 9:30 polls at 09:30:00.
        return schedulePoll(context, packageName, hour, minute, 0, AlarmManager.INTERVAL_DAY);
    }
    
    /**
     * Schedules notification polls for the specified time and recurring interval.
     * 
     * @param context Context.
     * @param packageName Package name of this Android application instance.
     * Passing a null value uses default package name if known.
     * @param dateAndTime When to begin polling (if earlier this same day, begin at same time tomorrow).
     * @param interval Calendar interval in milliseconds between repeated polls.
     * @return PendingIntent
     */
    public PendingIntent schedulePoll(Context context, String packageName, Calendar dateAndTime, long interval) {
        // Only the time of day is used; the date in dateAndTime is ignored and the first poll is
        // worked out from the current time.
        int hour = dateAndTime.get(Calendar.HOUR_OF_DAY);
        int minute = dateAndTime.get(Calendar.MINUTE);
        int second = dateAndTime.get(Calendar.SECOND);
        return schedulePoll(context, packageName, hour, minute, second, interval);
    }
    
    /**
     * Schedules notification polls for the specified time and recurring interval.
     * 
     * @param context Context.
     * @param packageName Package name of this Android application instance.
     * Passing a null value uses default package name if known.
     * @param hour Hour to begin polling (on 24 hour clock).
     * @param minute Minute to begin polling.
     * @param second Second to begin polling.
     * @param interval Calendar interval in milliseconds between repeated polls.
     * @return PendingIntent
     */
    public PendingIntent schedulePoll(Context context, String packageName, int hour, int minute, 
                                                        int second, long interval) {
        Logger.logDebug(TAG, ">> schedulePoll() - hour=" + hour + ", minute=" + minute +
                                            ", second=" + second);
        
        // Build intent to broadcast
        if (packageName == null) {
            packageName = BaseApplication.getContext().getPackageName();
        }
        // The receiver that runs the poll must be registered for this exact action string.
        String action = packageName + ".notification.ACTION_ALARM";
        Logger.logDebug(TAG, "   action=" + action);
        Intent notificationServiceIntent = new Intent(action,
                                                                        Uri.parse("timer:" + hour + ":" + minute + ":" + second));
        // The request code hour + minute can collide, since 10:05 and 09:06 both give 15. The
        // timer: data URI keeps the times distinct because PendingIntent matching compares intent
        // data. An identical time maps to the same PendingIntent, so its alarm is replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hour + minute, 
                                                                    notificationServiceIntent, 
                                                                    PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar timeNow = Calendar.getInstance();
        Calendar firstPoll = Calendar.getInstance();
        firstPoll.set(Calendar.HOUR_OF_DAY, hour);
        firstPoll.set(Calendar.MINUTE, minute);
        firstPoll.set(Calendar.SECOND, second);
        
        // A time already passed today moves to tomorrow. At 14:00, a 09:00 poll first fires at
        // 09:00 the next day. A time exactly equal to now stays today.
        if (timeNow.after(firstPoll)) {
            // Make initial date polling tomorrow
            firstPoll.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Schedule repeating poll
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On newer Android versions, repeating alarms may be batched, so delivery is approximate
        // rather than exact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,      // Allow alarm to work when device sleeping 
                                                    firstPoll.getTimeInMillis(), // Set initial poll time
                                                    interval, pendingIntent);  // Repeat interval
        
        return pendingIntent;
    }
    
}
