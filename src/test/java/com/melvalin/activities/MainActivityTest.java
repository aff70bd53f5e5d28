/*
 * Drives MainActivity, the dealer's home, under Robolectric against the local server. It covers
 * the left category menu, the right product menu, web pages and their user agent, phone prompts,
 * and the product pager with its pictures, video and 360 views. It also covers back handling,
 * start-up dialogs, notifications, analytics logging, and the image and file caches. Most tests
 * open the home through openHome, which saves the test dealer and waits for the activity's
 * appInitialized flag; later helpers tap menu items and poll views until the loads behind them
 * finish. The ImageCacher and clearCache tests build their own objects and need no activity.
 */
package com.melvalin.activities;

import static com.melvalin.AppSupport.COWBOY_GM;
import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.saveDealer;
import static com.melvalin.AppSupport.startServer;
import static com.melvalin.AppSupport.waitForDialog;
import static com.melvalin.AppSupport.waitForStartedActivity;
import static com.melvalin.AppSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Dealer;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.ProductButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.notification.NotificationManager;
import com.melvalin.util.ImageCacher;
import com.melvalin.util.MelvaLinException;
import com.melvalin.view.PicsView;
import com.melvalin.webservice.MelvaLinService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can pause the home once it is open.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView leftNav;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Opens the home of the saved dealer as selecting a dealer does (no notification check). */
    private void openHome() throws Exception {
        saveDealer(COWBOY_GM);
        // This intent sets EXTRA_DISABLE_SPLASH to false; the tests that leave the extra off see
        // dialogs at start.
        openHome(new Intent(app(), MainActivity.class).putExtra("EXTRA_DISABLE_SPLASH", false));
    }

    private void openHome(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        leftNav = activity.findViewById(R.id.left_nav_id);
        // appInitialized is read straight from the activity, so it must stay visible to this
        // package.
        waitUntil(() -> activity.appInitialized);
    }

    private void tapCategory(int position) {
        // The position doubles as the item id.
        leftNav.performItemClick(null, position, position);
    }

    private ListView openCategory(int position) throws Exception {
        tapCategory(position);
        ListView rightNav = activity.findViewById(R.id.right_nav_id);
        // Waits for both the adapter and the list being on screen, since either may come later
        // than the tap.
        waitUntil(() -> rightNav.getAdapter() != null && rightNav.isShown());
        return rightNav;
    }

    private void openSilverado() throws Exception {
        // Opens the first product of the first category.
        openCategory(0).performItemClick(null, 0, 0);
        PicsView pics = activity.findViewById(R.id.horizontal_pager);
        // The pager's first child is a view group that counts as ready once it holds three
        // children; the home's background holds only one.
        waitUntil(() -> pics.getChildAt(0) instanceof ViewGroup && ((ViewGroup) pics.getChildAt(0)).getChildCount() == 3);
    }

    private static String[] labels(ViewGroup nav) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Every child is assumed to be a Button, so any other view fails the cast.
            labels.add(((Button) nav.getChildAt(i)).getText().toString());
        }
        return labels.toArray(new String[0]);
    }

    private Button button(int navId, String label) {
        ViewGroup nav = activity.findViewById(navId);
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Matches the whole label exactly and returns the first match.
            if (((Button) nav.getChildAt(i)).getText().toString().equals(label)) {
                return (Button) nav.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    private boolean leftMenuShown() {
        // The left menu counts as shown only when it is the animator's current child.
        return ((ViewAnimator) activity.findViewById(R.id.left_nav_view_animator_id)).getCurrentView() == leftNav;
    }

    private String loadedUrl(int webViewId) {
        // Null until loadUrl has been called on the view, which is why the tests poll it.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void homeShowsTheBackgroundAndTheDealersCategoriesInTheLeftMenu() throws Exception {
        openHome();

        PicsView background = activity.findViewById(R.id.horizontal_pager);
        // The home shows one background picture before any product is opened.
        assertEquals(1, ((ViewGroup) background.getChildAt(0)).getChildCount());
        assertTrue(leftMenuShown());
        String[] expected = { "New Cars", "Used Cars", "Specials", "Financing", "Call Us" };
        assertEquals(expected.length, leftNav.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            CategoryButton button = (CategoryButton) leftNav.getAdapter().getItem(i);
            assertEquals(expected[i], button.getLabel());
            // Each category must carry an icon as well as its label.
            assertNotNull(button.getIcon());
        }
        // The progress view is gone once the menu has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aMenuThatFailsToLoadShowsTheErrorDialogWhoseOkCloses() throws Exception {
        // The same dealer with a code the server has no menu for, so the menu load fails.
        saveDealer(new Dealer("1", "9999", "Cowboy GM", "COWBOYGM-KEY"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.error_loading_menu), shadowOf(dialog).getMessage().toString());
        // The neutral button is the OK that finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(activity::isFinishing);
    }

    @Test
    public void aProductCategoryOpensTheRightMenuOfItsProducts() throws Exception {
        openHome();

        // Position 0 is a product category; its right menu lists two products with icons.
        ListView rightNav = openCategory(0);

        assertEquals(2, rightNav.getAdapter().getCount());
        assertEquals("Silverado", ((ProductButton) rightNav.getAdapter().getItem(0)).getLabel());
        assertEquals("Malibu", ((ProductButton) rightNav.getAdapter().getItem(1)).getLabel());
        assertNotNull(((ProductButton) rightNav.getAdapter().getItem(0)).getIcon());
    }

    @Test
    public void aHyperlinkCategoryLoadsItsUrlAsItsBrowserAndTheBottomMenuButtonGoesBack() throws Exception {
        openHome();

        // Position 3 is a hyperlink category.
        tapCategory(3);
        waitUntil(() -> loadedUrl(R.id.web_view_id) != null);

        WebView webView = activity.findViewById(R.id.web_view_id);
        // The category's address is loaded with device=mobile appended as a query parameter, yet
        // the page is requested with the desktop user agent.
        assertEquals("http://cowboygm.example/finance?device=mobile", loadedUrl(R.id.web_view_id));
        assertEquals(UserAgent.DESKTOP.toString(), webView.getSettings().getUserAgentString());
        assertFalse(leftMenuShown());
        // The bottom nav holds Menu first, then three categories; the category just opened is not
        // among them.
        assertArrayEquals(new String[] { "Menu", "Used Cars", "Specials", "Call Us" },
                labels(activity.findViewById(R.id.bottom_category_nav_id)));

        button(R.id.bottom_category_nav_id, "Menu").performClick();
        assertTrue(leftMenuShown());
    }

    @Test
    public void aLinkTappedInTheWebViewIsLoadedOnlyByTheAppAndAPhoneLinkDials() throws Exception {
        openHome();
        tapCategory(2);
        waitUntil(() -> loadedUrl(R.id.web_view_id) != null);
        WebView webView = activity.findViewById(R.id.web_view_id);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // True means the web view does not load the link itself; the app loads it with the device
        // parameter added.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://cowboygm.example/specials/trucks"));
        assertEquals("http://cowboygm.example/specials/trucks?device=mobile", loadedUrl(R.id.web_view_id));

        // A tel: link opens the dialer with ACTION_DIAL and no prompt, unlike a phone category.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5125550100"));
        Intent dial = waitForStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5125550100", dial.getDataString());
    }

    @Test
    public void aPhoneCategoryAsksThenCalls() throws Exception {
        openHome();

        tapCategory(4);
        AlertDialog prompt = waitForDialog();
        // The prompt puts the category label and the number into one sentence, so the label "Call
        // Us" yields the doubled word.
        assertEquals("Call Call Us at 5125550100?", shadowOf(prompt).getMessage().toString());
        // The neutral button confirms; only then is ACTION_CALL started.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        Intent call = waitForStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5125550100", call.getDataString());
    }

    @Test
    public void aProductShowsItsNavItsDownloadedPicturesAndItsDescription() throws Exception {
        openHome();

        openSilverado();

        assertArrayEquals(new String[] { "Menu", "Pics", "Video", "360", "More" },
                labels(activity.findViewById(R.id.bottom_product_nav_id)));
        // The Pics tab is selected when a product opens.
        assertTrue(button(R.id.bottom_product_nav_id, "Pics").isSelected());
        WebView description = activity.findViewById(R.id.product_description_webview);
        // The description is loaded as HTML data with a base URL, not by address.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("The <b>Silverado</b>"));
    }

    @Test
    public void theProductNavShowsTheVideoThe360ViewTheProductsPageAndTheMenu() throws Exception {
        openHome();
        openSilverado();
        String apiRoot = activity.getString(R.string.apiRoot);

        button(R.id.bottom_product_nav_id, "Video").performClick();
        VideoView video = activity.findViewById(R.id.video_view_id);
        // The video comes from apiRoot under the product's id, 100.
        assertEquals(apiRoot + "/assets/100/video.mp4", shadowOf(video).getVideoURIString());

        button(R.id.bottom_product_nav_id, "360").performClick();
        assertEquals(apiRoot + "/includes/360.asp?id=100", loadedUrl(R.id.web_360_view_id));

        button(R.id.bottom_product_nav_id, "More").performClick();
        // More loads the product's own page with the same device parameter and desktop user agent
        // as a hyperlink category.
        assertEquals("http://cowboygm.example/silverado?device=mobile", loadedUrl(R.id.web_view_id));
        assertEquals(UserAgent.DESKTOP.toString(),
                ((WebView) activity.findViewById(R.id.web_view_id)).getSettings().getUserAgentString());

        button(R.id.bottom_product_nav_id, "Menu").performClick();
        // Menu returns to the left menu with the product's right menu still shown.
        waitUntil(() -> leftMenuShown() && activity.findViewById(R.id.right_nav_id).isShown());
    }

    @Test
    public void backAsksBeforeQuittingFromTheMenuAndGoesBackToTheMenuFromAPage() throws Exception {
        openHome();

        tapCategory(2);
        waitUntil(() -> loadedUrl(R.id.web_view_id) != null);
        // On a page, back is consumed (true) and shows the left menu instead of leaving.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(leftMenuShown());

        // On the menu, back asks before quitting, and the positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = waitForDialog();
        assertEquals(activity.getString(R.string.quit_confirmation), shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
    }

    @Test
    public void theOneTimeMessageShowsOnceForANewVersion() throws Exception {
        // The dealer is set without saveDealer, so versionAtLastRun is unset and the one-time
        // message is due.
        BaseApplication.getDealerService().setAppDealer(app(), COWBOY_GM);
        openHome(new Intent(app(), MainActivity.class));

        AlertDialog message = waitForDialog();
        assertEquals(activity.getString(R.string.one_time_message_text), shadowOf(message).getMessage().toString());
        // Showing the message stores version 1, which is the value saveDealer writes to skip it.
        assertEquals(1, app().getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE).getInt("versionAtLastRun", 0));
        // Once the version is stored, a second call reports that nothing was shown.
        assertFalse(activity.showOneTimeMessage());
    }

    @Test
    public void anUnreadNotificationIsOfferedAtStartAndViewingItMarksItRead() throws Exception {
        saveDealer(COWBOY_GM);
        // Without EXTRA_DISABLE_SPLASH, the start-up notification check runs and offers the
        // server's unread notification.
        openHome(new Intent(app(), MainActivity.class));

        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.notification_dialog_title), shadowOf(dialog).getTitle().toString());
        // Accepting loads the notification page on apiRoot with the device parameter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> loadedUrl(R.id.web_view_id) != null);

        assertEquals(activity.getString(R.string.apiRoot) + "/includes/notifications.asp?id=1&device=mobile",
                loadedUrl(R.id.web_view_id));
        NotificationManager manager = new NotificationManager(app(), MelvaLinService.getInstance(app()), COWBOY_GM);
        // A fresh manager reads the same preferences, so the viewed notification no longer counts
        // as new.
        assertTrue(manager.getNewNotifications().isEmpty());
    }

    @Test
    public void aGeoNotificationOpenedFromTheStatusBarShowsItsPageAndStaysUnread() throws Exception {
        saveDealer(COWBOY_GM);
        // These extras are the ones showInStatusBar puts on its tap intent; type 1 is
        // TYPE_GEO_NOTIFICATION.
        openHome(new Intent(app(), MainActivity.class).putExtra("EXTRA_NOTIFICATION_ID", 6).putExtra("notificationType", 1));
        waitUntil(() -> loadedUrl(R.id.web_view_id) != null);

        assertEquals(activity.getString(R.string.apiRoot) + "/includes/notifications.asp?id=1&geo=true&device=mobile",
                loadedUrl(R.id.web_view_id));
        // Viewing a geo notification sets no read flag for its id.
        assertFalse(app().getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE).contains("notificationRead6"));
    }

    @Test
    public void analyticsSessionUsesTheDealersKeyAndLogsTheCategoryClicked() throws Exception {
        // Cleared so that the first FlurryAgent entry is this test's session start.
        ShadowLog.clear();
        openHome();

        tapCategory(1);
        // Pausing ends the session, which must be the last entry.
        controller.pause();

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            logged.add(item.msg);
        }
        assertEquals("session started: COWBOYGM-KEY", logged.get(0));
        // The event carries the category label followed by a number.
        assertTrue(logged.contains("event: Category Clicked: Used Cars 11"));
        assertEquals("session ended", logged.get(logged.size() - 1));
    }

    @Test
    public void productPicturesAreCachedOnDiskUntilTheHomePauses() throws Exception {
        openHome();
        openSilverado();
        // getDir gives the app's private "pics" folder, where the product's pictures are named
        // after its id, 100.
        File pics = app().getDir("pics", Context.MODE_PRIVATE);
        assertTrue(new File(pics, "100_icon.jpg").exists());
        assertTrue(new File(pics, "100_2.jpg").exists());

        // Pausing the home deletes the cached pictures.
        controller.pause();

        assertFalse(new File(pics, "100_2.jpg").exists());
        assertFalse(new File(pics, "100_icon.jpg").exists());
    }

    @Test
    public void theImageCacheTakesPicturesAgainAfterAClearBroadcast() throws Exception {
        ImageCacher cacher = new ImageCacher(app());
        // The broadcast is delivered directly with an empty intent; afterwards cache must still
        // accept pictures and return true.
        cacher.onReceive(app(), new Intent());

        Drawable pic = new BitmapDrawable(app().getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        // A 4 by 4 RGB_565 bitmap is enough to cache.
        assertTrue(cacher.cache(app(), 100, new Drawable[] { pic }));
    }

    @Test
    public void picturesThatFailToCachePartWayAreNotMarkedCached() throws Exception {
        ImageCacher cacher = new ImageCacher(app());
        Drawable pic = new BitmapDrawable(app().getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        // what the service makes of an answer that is not a picture
        Drawable notAPicture = new BitmapDrawable(app().getResources(), (Bitmap) null);
        try {
            // The second picture's null bitmap makes cache throw MelvaLinException, possibly after
            // the first has been written.
            cacher.cache(app(), 101, new Drawable[] { pic, notAPicture });
            fail("cached");
        } catch (MelvaLinException expected) {
        }

        // Id 101 must not count as cached after the failure.
        assertFalse(cacher.picsCached(101));
    }

    @Test
    public void clearCacheDeletesTheFilesOlderThanTheGivenDays() throws Exception {
        File cache = app().getCacheDir();
        File old = new File(cache, "old.txt");
        File oldInFolder = new File(new File(cache, "folder"), "old.txt");
        File recent = new File(cache, "recent.txt");
        // The nested file checks that clearCache also reaches into subfolders.
        oldInFolder.getParentFile().mkdirs();
        for (File file : new File[] { old, oldInFolder, recent }) {
            file.createNewFile();
        }
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms, which is three days, past the two-day limit
        // passed below.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        old.setLastModified(threeDaysAgo);
        oldInFolder.setLastModified(threeDaysAgo);

        // With a two-day limit, the older files are deleted and the new one is kept.
        MainActivity.clearCache(app(), 2);

        assertFalse(old.exists());
        assertFalse(oldInFolder.exists());
        assertTrue(recent.exists());
    }
}
