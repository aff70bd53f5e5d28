package com.melvalin.location;

import static com.melvalin.AppSupport.COWBOY_GM;
import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.deliver;
import static com.melvalin.AppSupport.saveDealer;
import static com.melvalin.AppSupport.startServer;
import static com.melvalin.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvalin.R;
import com.melvalin.webservice.MelvaLinService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GeoNotificationsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        // The location and geo notification requests need a saved dealer.
        saveDealer(COWBOY_GM);
    }

    @Test
    public void loadingTheCategoriesSavesTheDealersLocations() throws Exception {
        // Loading the categories is what stores the dealer's locations, under "locations" in the
        // default preferences.
        MelvaLinService.getInstance(app()).getCategories(app(), COWBOY_GM);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).contains("locations"));
        assertEquals(Arrays.asList(Location.create(30.2672, -97.7431), Location.create(30.5083, -97.6789)),
                new DefaultLocationManager().getLocations(app()));
    }

    @Test
    public void refreshingTheLocationsWhileNotificationsAreOffAddsNoProximityAlert() throws Exception {
        // This wrapper answers false only for notifications_enabled and leaves every other boolean
        // unchanged.
        Context notificationsOff = new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                Resources resources = super.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.notifications_enabled && super.getBoolean(id);
                    }
                };
            }
        };

        // The boot broadcast refreshes the locations on a background task.
        new DefaultLocationManager().onReceive(notificationsOff, new Intent(Intent.ACTION_BOOT_COMPLETED));
        boolean[] refreshed = { false };
        // Tasks on SERIAL_EXECUTOR run one at a time in order, so this marker runs after the
        // refresh and then posts to the main looper; the flag means the refresh is done.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(() -> refreshed[0] = true));
        waitUntil(() -> refreshed[0]);

        // The locations are still refreshed; only the alerts are left out.
        assertEquals(2, new DefaultLocationManager().getLocations(app()).size());
        Intent alert = new Intent("com.melvalin.cowboygm.location.ACTION_PROXIMITY_ALERT",
                Uri.parse("location:" + Location.create(30.2672, -97.7431)));
        // FLAG_NO_CREATE answers null when no matching pending intent exists. Matching compares
        // action and data, as an alert registration would use them.
        assertNull(PendingIntent.getBroadcast(app(), 0, alert, PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void enteringADealersLocationPostsTheGeoNotificationAndLeavingDoesNot() throws Exception {
        ShadowLog.clear();
        ShadowNotificationManager statusBar = shadowOf(
                (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        Intent leaving = new Intent(app(), ProximityAlertService.class).putExtra("entering", false);
        // Leaving a location posts nothing.
        Robolectric.buildIntentService(ProximityAlertService.class, leaving).create().handleIntent();
        assertEquals(0, statusBar.size());

        // deliver resolves receivers through the manifest filter, which requires the location:
        // data scheme.
        deliver(new Intent("com.melvalin.cowboygm.location.ACTION_PROXIMITY_ALERT",
                Uri.parse("location:" + Location.create(30.2672, -97.7431))).putExtra(android.location.LocationManager.KEY_PROXIMITY_ENTERING, true));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ProximityAlertService.class.getName(), service.getComponent().getClassName());
        // The receiver only starts the service, so the service is run by hand here.
        Robolectric.buildIntentService(ProximityAlertService.class, service).create().handleIntent();

        assertEquals(1, statusBar.size());
        Intent opens = shadowOf(statusBar.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The status bar entry opens the stub's geo notification 6 with type 1.
        assertEquals(6, opens.getIntExtra("EXTRA_NOTIFICATION_ID", -1));
        assertEquals(1, opens.getIntExtra("notificationType", -1));
        assertEquals("event: Location Targeting Message Sent", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
    }
}
