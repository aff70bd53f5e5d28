package com.melvalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.melvalin.dealer.Dealer;
import com.melvalin.host.MelvaLinServer;
import com.melvalin.util.ImageCacher;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: the server stand-in on the apiRoot port, and time passing on the phone.
 */
public final class AppSupport {

    /**
     * The values match the stub data's dealer, and the tests assert them.
     */
    public static final Dealer COWBOY_GM = new Dealer("1", "1234", "Cowboy GM", "COWBOYGM-KEY");

    private static MelvaLinServer server;

    private AppSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in with its data file, once; the app's image cache starts empty. */
    public static void startServer() throws Exception {
        // The server lives across tests in one JVM. stopServer clears the field so the next call
        // starts it again.
        if (server == null) {
            // The stub listens on the port of apiRoot, so the app's requests reach it unchanged.
            int port = URI.create(app().getString(R.string.apiRoot)).getPort();
            server = MelvaLinServer.start("stubs/melvalin-data.txt", port);
        }
        // The cache is cleared on every call, so each test downloads its pictures again.
        ImageCacher.clearImageCache(app());
    }

    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** Saves the dealer, as selecting it does, and marks this version's one-time message shown. */
    public static void saveDealer(Dealer dealer) {
        BaseApplication.getDealerService().setAppDealer(app(), dealer);
        // Storing 1 keeps the one-time message dialog from showing. A test that wants it must not
        // call this.
        app().getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE).edit()
                .putInt("versionAtLastRun", 1).commit();
    }

    /** Lets the main looper, its clock and the background tasks run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds in all; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advancing the main looper's clock runs posted and delayed work. The sleep gives
            // background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Delivers a broadcast to each receiver of the manifest that the package manager resolves
     * for it, as the system does (Robolectric's own delivery ignores the filters' data schemes).
     */
    public static void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse("no receiver for " + intent, receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            // A fresh receiver is built with its no-argument constructor for each delivery.
            Class<?> type = Class.forName(receiver.activityInfo.name);
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        }
    }

    public static AlertDialog waitForDialog() throws InterruptedException {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static Intent waitForStartedActivity() throws InterruptedException {
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }
}
