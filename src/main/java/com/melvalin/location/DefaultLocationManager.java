/*
 * Stores a list of locations as one JSON array in the default shared preferences and, when the
 * notifications_enabled resource flag is set, registers an Android proximity alert for each
 * location. When a broadcast arrives, it looks up the app's dealer and runs a background task that
 * calls getCategories. Once that task finishes, it registers the alerts again for every stored
 * location, reading them back through getLocations.
 */
package com.melvalin.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.Logger;
import com.melvalin.webservice.MelvaLinService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultLocationManager extends BroadcastReceiver implements
		LocationManager {
	private static final String TAG = DefaultLocationManager.class
			.getSimpleName();
	/**
	 * Radius in meters around each location's latitude and longitude.
	 */
	private static final float PROXIMITY_RADIUS = 1000.0f; // meters
	/**
	 * An expiration of -1 makes the system keep the alert with no time limit.
	 */
	private static final long PROXIMITY_EXPIRATION = -1;

	@Override
	public boolean saveLocations(Context context,
			final List<Location> locations) {
		// The stored list is loaded first so that locations already saved can be found with
		// contains, which uses Location's equality.
		final List<Location> currentLocations = getLocations(context);
		JSONArray array = new JSONArray();
		for (final Location location : locations) {
			try {
				final String json = location.toJSON();
				final JSONObject locationObject = new JSONObject(json);
				// Each location goes into the array before the duplicate check, so the stored
				// value is the whole new list. Only locations missing from the old list get a new
				// alert. For example, old [A,B] and new [B,C] store [B,C] and add an alert only
				// for C.
				array.put(locationObject);
				if (currentLocations.contains(location)) {
					Logger.logDebug(TAG, "Location already saved; skipping");
					continue;
				}

				final boolean enableNotifications = context.getResources()
						.getBoolean(R.bool.notifications_enabled);
				if (enableNotifications) {
					addProximityAlert(context, location);
				}
			} catch (JSONException e) {
				Logger.logException(TAG, "Error building JSONArray of locations", e);
				// Nothing is written on failure, but alerts added for earlier locations in the
				// loop stay registered.
				return false;
			}
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		// Replaces the whole value under the same "locations" key that getLocations reads.
		editor.putString("locations", array.toString());
		editor.commit();
		return true;
	}

	@Override
	public List<Location> getLocations(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final List<Location> locations = new ArrayList<Location>();
		// The value is null before anything has been saved, which yields an empty list.
		final String json = prefs.getString("locations", null);

		try {
			if (json != null) {
				final JSONArray array = new JSONArray(json);
				for (int i = 0, len = array.length(); i < len; i++) {
					final JSONObject locationObject = array.getJSONObject(i);
					final Location location = Location.parseLocation(locationObject
							.toString());
					locations.add(location);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, so the caller gets whatever locations were parsed
			// before the error.
			Logger.logException(TAG, "Error loading locations from persistent storage", e);
		}
		return locations;
	}

	private void addProximityAlert(Context context,
			final Location location) {
		Logger.logDebug(TAG, "addProximityAlert() location: " + location);

		android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		String packageName = BaseApplication.getContext().getPackageName();
		String action = packageName + ".location.ACTION_PROXIMITY_ALERT";
		// The location's string form goes into the intent's data URI. Intents with different data
		// count as distinct, so each location gets its own PendingIntent even though every request
		// code is 0.
		Uri uri = Uri.parse("location:" + location);
		Logger.logDebug(TAG, "Intent action: " + action + ", uri: " + uri);
		Intent intent = new Intent(action, uri);

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Logger.logDebug(TAG, "pendingIntent: " + pendingIntent);

		// Clears any alert already tied to this PendingIntent so that registering again does not
		// stack a duplicate.
		lm.removeProximityAlert(pendingIntent);

		lm.addProximityAlert(location.getLatitude(), location.getLongitude(),
				PROXIMITY_RADIUS, PROXIMITY_EXPIRATION, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(TAG, "onReceive()", intent);

		DealerService dealerService = BaseApplication.getDealerService();
		if (dealerService == null) {
			Logger.logError(TAG, "dealerService is null; cannot register for proximity updates");
			return;
		}

		Dealer dealer = dealerService.getAppDealer(context);
		if (dealer == null) {
			Logger.logError(TAG, "dealer is null; cannot register for proximity updates");
			return;
		}

		// doInBackground runs off the main thread, and onPostExecute then runs back on it.
		InitializeProximityAlerts ipa = new InitializeProximityAlerts(context);
		ipa.execute(dealer);
	}

	private class InitializeProximityAlerts extends
			AsyncTask<Dealer, Void, Void> {
		Context mContext = null;

		public InitializeProximityAlerts(Context context) {
			this.mContext = context;
		}

		@Override
		protected Void doInBackground(Dealer... args) {
			MelvaLinService amtvService = MelvaLinService.getInstance(this.mContext);
			if (amtvService == null) {
				Logger.logError(TAG, "amtvService is null; cannot register for proximity updates");
				return null;
			}

			try {
				// The result is discarded. If the call fails, the failure is logged and
				// onPostExecute still registers alerts from whatever is stored.
				amtvService.getCategories(mContext, args[0]);
			} catch (MelvaLinException e) {
				Logger.logException(TAG, "Error refreshing locations", e);
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Void param) {
			// Uses the same resource flag that saveLocations checks.
			if (!this.mContext.getResources().getBoolean(R.bool.notifications_enabled)) {
				return;
			}
			List<Location> locations = getLocations(this.mContext);
			for (final Location location : locations) {
				addProximityAlert(this.mContext, location);
			}
		}
	}
}
