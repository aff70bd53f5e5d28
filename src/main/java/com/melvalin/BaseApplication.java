/*
 * Keeps the application context in a static field when the app is created, and hands out from it a
 * dealer service built once and a fresh notification manager for the app's dealer. Every getter
 * here reads that field, so each one needs onCreate to have run first; before it, the context is
 * null.
 */
package com.melvalin;

import android.app.Application;
import android.content.Context;

import com.melvalin.notification.NotificationManager;
import com.melvalin.service.DealerService;
import com.melvalin.service.ServiceFactory;
import com.melvalin.webservice.MelvaLinService;

public class BaseApplication extends Application {

    private static Context context;
    private static DealerService dealerService;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static DealerService getDealerService() {
        // Built on the first call with the production setting and reused by every later call.
        if (dealerService == null) {
            dealerService = new ServiceFactory(context, ServiceFactory.PRODUCTION).createDealerService();
        }
        return dealerService;
    }

    /**
     * The notification manager of the dealer saved for this app.
     */
    public static NotificationManager getNotificationManager() {
        return new NotificationManager(context, MelvaLinService.getInstance(context),
                getDealerService().getAppDealer(context));
    }
}
