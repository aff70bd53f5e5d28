/*
 * Handles forwarded proximity alerts on the IntentService worker thread, checking for geo
 * notifications only when the device is entering the area.
 */
package com.melvalin.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.melvalin.BaseApplication;
import com.melvalin.notification.NotificationManager;
import com.melvalin.util.Logger;

public class ProximityAlertService extends IntentService {
	private static final String TAG = ProximityAlertService.class
			.getSimpleName();

	public ProximityAlertService() {
		super("ProximityAlertService");
	}

	public ProximityAlertService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.logDebug(TAG, "onHandleIntent()", intent);

		// A partial wake lock keeps the CPU running while the check runs and is released after it,
		// so the device can sleep again.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK,
				"MelvaLin Proximity Alert Service");
		wakeLock.acquire();

		// Defaults to false, so an intent without the extra only takes and releases the lock.
		final boolean entering = intent.getBooleanExtra(
				"entering", false);

		if (entering) {
			Logger.logDebug(TAG, "Checking for geo notifications");
			NotificationManager geoManager = BaseApplication.getNotificationManager();
			geoManager.checkForGeoNotifications();
		}
		
		wakeLock.release();
	}
}
