/*
 * Receives proximity alert broadcasts and hands the entering flag to ProximityAlertService, which
 * does the actual work outside the receiver.
 */
package com.melvalin.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvalin.util.Logger;

public class ProximityAlertReceiver extends BroadcastReceiver {
	private static final String TAG = ProximityAlertReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent receivedIntent) {
		Logger.logDebug(TAG, "onReceive()", receivedIntent);

		if (receivedIntent != null) {
			// A missing extra reads as false, which the service treats as not entering, so no
			// check follows.
			final boolean entering = receivedIntent.getBooleanExtra(
					"entering", false);

			final Intent intent = new Intent(context,
					ProximityAlertService.class);
			intent.putExtra("entering", entering);
			context.startService(intent);
		}
	}
}
