/*
 * Runs a notification check in the background: each incoming intent, whatever it carries, holds a
 * partial wake lock while the application's notification manager checks for new notifications,
 * then releases it.
 */
package com.melvalin.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.melvalin.BaseApplication;
import com.melvalin.util.Logger;

public class NotificationService extends IntentService {
    
    private static final String TAG = NotificationService.class.getSimpleName();
    
    /**
     * The system creates the service through this public no-argument constructor; the name passed
     * up labels the worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }
    
    public NotificationService(String name) {
        super(name);
    }
    
    /**
     * IntentService calls this on its worker thread, one queued intent at a time, so the check
     * never blocks the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug(TAG, ">> onHandleIntent()");
        
        // Acquire a reference to the system Power Manager
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
                                                                  "MelvaLin Notification Service");
        wakeLock.acquire();
                
        // Check for new notifications
        NotificationManager notificationManager = BaseApplication.getNotificationManager();
        notificationManager.checkForNewNotifications();
                
        // Release the lock
        wakeLock.release();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "service done");
        super.onDestroy();
    }
    
}
