/*
 * Drives DealerSelectActivity under Robolectric against the local server that startServer runs on
 * the apiRoot port. It checks how the dealer list loads, sorts and filters, how a selection is
 * saved with its analytics key before MainActivity opens, and how pauses and an unreachable server
 * are handled. Each test reaches the screen either directly or through MainActivity. It then waits
 * with waitUntil for the background loads rather than assuming they have finished.
 */
package com.melvalin.activities;

import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.startServer;
import static com.melvalin.AppSupport.stopServer;
import static com.melvalin.AppSupport.waitForDialog;
import static com.melvalin.AppSupport.waitForStartedActivity;
import static com.melvalin.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Dealer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DealerSelectActivityTest {

    private DealerSelectActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The server starts only once per run, but the image cache is emptied before every test.
        startServer();
    }

    private void openDealerSelect() throws Exception {
        // setup drives create, start and resume; the dealer list is filled later, so the adapter
        // is polled for.
        activity = Robolectric.buildActivity(DealerSelectActivity.class).setup().get();
        list = activity.findViewById(R.id.dealer_list);
        waitUntil(() -> list.getAdapter() != null);
    }

    private String dealerName(int position) {
        // The adapter's items are Dealer objects, in the order shown.
        return ((Dealer) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void withNoSavedDealerTheServersDealersAreShownSortedByName() throws Exception {
        assertNull(BaseApplication.getDealerService().getAppDealer(app()));
        // With no saved dealer, MainActivity starts the dealer picker.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = waitForStartedActivity();
        assertEquals(DealerSelectActivity.class.getName(), started.getComponent().getClassName());

        openDealerSelect();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_box).getVisibility());
        // The list stays hidden until something is typed, while the search box shows at once.
        assertEquals(View.INVISIBLE, list.getVisibility());
        // The server data's three dealers are checked in name order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alamo Trucks", dealerName(0));
        assertEquals("Cowboy GM", dealerName(1));
        assertEquals("Smith & Sons Motors", dealerName(2));
    }

    @Test
    public void typingShowsTheDealersWhoseNameHoldsTheTextInAnyCase() throws Exception {
        openDealerSelect();

        ((EditText) activity.findViewById(R.id.enter_dealer_name)).setText("SONS");
        // Upper-case "SONS" still matches one name, which shows the filter ignores case; the count
        // is polled because filtering need not finish at once.
        waitUntil(() -> list.getAdapter().getCount() == 1);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Smith & Sons Motors", dealerName(0));
    }

    @Test
    public void selectingADealerSavesItWithItsKeyAndOpensItsHome() throws Exception {
        openDealerSelect();

        // Clicks position 1 of the sorted list, with id 1; no view is passed.
        list.performItemClick(null, 1, 1);

        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        Dealer saved = BaseApplication.getDealerService().getAppDealer(app());
        assertEquals("1", saved.getId());
        assertEquals("1234", saved.getCode());
        assertEquals("Cowboy GM", saved.getName());
        assertEquals("COWBOYGM-KEY", saved.getFlurryApiKey());
        // Selecting a dealer also finishes the picker.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingWhileTheDealersOrTheKeyLoadStillEndsInTheDealersHome() throws Exception {
        // The paused executor holds every AsyncTask until runAll, so the lifecycle steps below
        // happen while loads are still pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<DealerSelectActivity> controller = Robolectric.buildActivity(DealerSelectActivity.class).setup();
        activity = controller.pause().resume().get();
        list = activity.findViewById(R.id.dealer_list);
        // Runs the dealer load only now, after the pause and resume.
        background.runAll();
        waitUntil(() -> list.getAdapter() != null);

        list.performItemClick(null, 1, 1);
        // This pause and resume fall between the click and the key load, which runs on the next
        // runAll.
        controller.pause().resume();
        background.runAll();

        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("COWBOYGM-KEY", BaseApplication.getDealerService().getAppDealer(app()).getFlurryApiKey());
    }

    @Test
    public void aDealerWhoseKeyCannotBeLoadedIsSavedWithoutIt() throws Exception {
        openDealerSelect();
        // The server is stopped after the list has loaded, so only the key request fails.
        stopServer();
        try {
            list.performItemClick(null, 1, 1);

            assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
            Dealer saved = BaseApplication.getDealerService().getAppDealer(app());
            assertEquals("1", saved.getId());
            assertNull(saved.getFlurryApiKey());
        } finally {
            // startServer starts a new server because stopServer cleared the field, which leaves a
            // server running for later tests.
            startServer();
        }
    }

    @Test
    public void anUnreachableServerShowsTheErrorDialogWhoseOkCloses() throws Exception {
        // The server is stopped before the activity is built, so the dealer list itself cannot
        // load.
        stopServer();
        try {
            activity = Robolectric.buildActivity(DealerSelectActivity.class).setup().get();

            AlertDialog dialog = waitForDialog();
            assertEquals(activity.getString(R.string.error_loading_dealers), shadowOf(dialog).getMessage().toString());
            // The neutral button is the dialog's OK; pressing it finishes the activity.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            waitUntil(activity::isFinishing);
        } finally {
            startServer();
        }
    }
}
