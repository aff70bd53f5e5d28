package com.melvalin.notification;

import static com.melvalin.AppSupport.COWBOY_GM;
import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.deliver;
import static com.melvalin.AppSupport.saveDealer;
import static com.melvalin.AppSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvalin.BaseApplication;
import com.melvalin.activities.MainActivity;
import com.melvalin.dealer.Dealer;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationPollsTest {

    private ShadowNotificationManager statusBar;

    @Before
    public void setUp() throws Exception {
        startServer();
        statusBar = shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bootSchedulesDailyPollsWhoseAlarmPostsTheUnreadNotification() throws Exception {
        saveDealer(COWBOY_GM);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        boolean[] pollAt = new boolean[2];
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            String hhmmss = String.format("%02d:%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
            pollAt[hhmmss.equals("09:00:00") ? 0 : hhmmss.equals("17:30:00") ? 1 : -1] = true;
        }
        assertTrue(pollAt[0] && pollAt[1]);

        deliver(shadowOf(scheduled.get(0).operation).getSavedIntent());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        IntentServiceController<NotificationService> poll = Robolectric.buildIntentService(NotificationService.class, service);
        poll.create().handleIntent();

        assertEquals(1, statusBar.size());
        Intent opens = shadowOf(statusBar.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(5, opens.getIntExtra("EXTRA_NOTIFICATION_ID", -1));
        assertEquals(0, opens.getIntExtra("notificationType", -1));

        Thread worker = ((Looper) ReflectionHelpers.getField(poll.get(), "mServiceLooper")).getThread();
        poll.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void nothingIsPostedForAReadNotificationADealerWithoutOneOrNoDealer() {
        BaseApplication.getNotificationManager().checkForNewNotifications();

        saveDealer(COWBOY_GM);
        BaseApplication.getNotificationManager().markRead(5);
        BaseApplication.getNotificationManager().checkForNewNotifications();

        saveDealer(new Dealer("3", "3456", "Alamo Trucks", "ALAMO-KEY"));
        assertTrue(BaseApplication.getNotificationManager().getNewNotifications().isEmpty());
        BaseApplication.getNotificationManager().checkForNewNotifications();

        assertEquals(0, statusBar.size());
    }

    @Test
    public void pollsAtTimesThatShareDigitsOrDifferInSecondsKeepTheirOwnAlarms() {
        NotificationPollAlarmScheduler scheduler = new NotificationPollAlarmScheduler();
        scheduler.schedulePoll(app(), null, 1, 15, 0, AlarmManager.INTERVAL_DAY);
        scheduler.schedulePoll(app(), null, 11, 5, 0, AlarmManager.INTERVAL_DAY);
        scheduler.schedulePoll(app(), null, 11, 5, 30, AlarmManager.INTERVAL_DAY);

        assertEquals(3, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void pollTimesMustBeTwoDigitHoursMinutesAndSecondsOfADay() {
        assertTrue(NotificationPollAlarmScheduler.isValid("00:00:00"));
        assertTrue(NotificationPollAlarmScheduler.isValid("23:59:59"));
        for (String invalid : new String[] { null, "9:00:00", "09:00", "24:00:00", "12:60:00", "12:00:60", "ab:cd:ef" }) {
            assertFalse(invalid, NotificationPollAlarmScheduler.isValid(invalid));
        }
    }
}
