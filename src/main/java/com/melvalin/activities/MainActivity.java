/*
 * Runs a full-screen dealer showcase that downloads a dealer's background image, category menu,
 * product lists and product media through MelvaLinService. It shows them in a left category list,
 * a right product list, a bottom button bar, a picture pager, a menu web view, a 360 web view and
 * a video view. Start-up is a chain: onResume downloads the background image, whose task posts
 * message 10, which starts the category download, whose task posts message 6 to open the left menu
 * and mark the app initialized. The download tasks report back only through the handler field with
 * numeric message codes, and codes 18 and 24 to 27 carry a MelvaLinException for an error dialog.
 * Shared flags such as inMenuMode, productViewEnabled and lastView record which panels are open
 * and steer the click, touch, rotation and back-key handlers. onPause cancels and detaches the
 * downloads and finishes the activity, so each resume rebuilds the screen from scratch.
 */
package com.melvalin.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.analytics.FlurryEvents;
import com.melvalin.anim.AnimationUtil;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.menu.ButtonFactory;
import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.ProductAction;
import com.melvalin.menu.ProductButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.notification.Notification;
import com.melvalin.notification.NotificationManager;
import com.melvalin.notification.NotificationPollAlarmScheduler;
import com.melvalin.notification.NotificationUtil;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ImageCacher;
import com.melvalin.util.Logger;
import com.melvalin.view.PicsView;
import com.melvalin.webservice.MelvaLinService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for both the left and the right ListView; onItemClick tells them
 * apart by the adapter view's id.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnItemClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Both web chrome clients skip progress events for a view whose current URL equals this value,
	 * so loading a blank page never shows or dismisses the progress overlay.
	 */
	private static final String BLANK = "about:blank";

	/**
	 * Same object as this; the anonymous dialog listeners use it to finish the activity.
	 */
	final Activity activity = this;

	public Drawable[] images;
	private RelativeLayout rootView;
	/**
	 * A view from the layout that serves as the progress overlay, shown and hidden only by
	 * visibility rather than being an Android Dialog.
	 */
	private View dialog;
	private ViewAnimator leftNavView;
	private ListView leftNav;
	private ViewAnimator rightNavView;
	private ListView rightNav;
	private RelativeLayout bottomEmptyNavContainer;
	private RelativeLayout bottomCategoryNavContainer;
	private LinearLayout bottomCategoryNav;
	private RelativeLayout bottomProductNavContainer;
	private LinearLayout bottomProductNav;
	/**
	 * The moves in showBottomCategoriesNav, showBottomProductNav, restoreBottomProductNav and
	 * hideBottomNav assume the three containers cycle in the order empty, category, product and
	 * wrap around, so showNext from the product bar lands on the empty one.
	 */
	private ViewAnimator bottomNavView;
	private ViewAnimator productDescriptionView;
	private RelativeLayout productDescriptionWrapper;
	private PicsView picsView;
	private FrameLayout videoFrame;
	private VideoView videoView;
	private WebView webView;
	private WebView web360View;
	private boolean leftNavBuilt = false;
	private LeftNavAdapter leftNavAdapter;
	private RightNavAdapter rightNavAdapter;
	public OnItemClickListener onItemClickListener;

	/**
	 * The position of the last clicked item of the right nav.
	 */
	private int rightNavLastPosition = 0;
	/**
	 * This value keeps records whether we are in product view or menu view.
	 */
	protected boolean productViewEnabled = false;
	/**
	 * Set by executeCategoryAction for non-zero ids and by buildRightNav; it is the key into
	 * products, and showRightNav drops results for any other category.
	 */
	private int activeCategoryId;
	/**
	 * Chosen from the right menu; every product action reads it, a background tap restores the
	 * product view only while it is non-null, and rotation reloads its pictures.
	 */
	private Product activeProduct;
	boolean productPicsHowtoShown = false;
	boolean productVideoHowtoShown = false;
	boolean product360HowtoShown = false;
	/**
	 * The value is true when the left and/or right menu's are enabled.
	 */
	boolean inMenuMode = false;
	/**
	 * True from the end of onResume until onPause; onConfigurationChanged redraws only while it is
	 * set.
	 */
	boolean isActive = false;

	private Dealer dealer;
	private MelvaLinService amtvService;

	/**
	 * The four download tasks are kept in fields so onPause can cancel them and detach their
	 * handlers.
	 */
	private AsyncTask<Dealer, Void, Drawable> downloadBackgroundImageTask;
	private AsyncTask<Dealer, Void, Category[]> downloadCategoriesTask;
	private AsyncTask<Integer, Void, Product[]> downloadProductsTask;
	private AsyncTask<Void, Void, Void> downloadProductPicsTask;
	private Drawable backgroundImage;
	private Category[] leftNavCategories;
	private Category[] bottomNavCategories;
	/**
	 * Holds at most one category's products, because the download listener clears the map before
	 * copying in the new single-entry result.
	 */
	private Map<Integer, Product[]> products;
	/**
	 * An empty child inserted first into rightNavView; when it is the current child the right menu
	 * counts as closed, which picks a show delay of 0 instead of 750 ms.
	 */
	private View mInvisibleRightNavChildView;
	/**
	 * The last category and product buttons passed through the formatters, kept so a rotation can
	 * reformat them with the new orientation's sizes.
	 */
	private CategoryButton mLastCategoryNavButton;
	private ProductButton[] mLastProductNavButtons;
	protected boolean appInitialized = false;
	private String userAgent = null;
	Thread showProductPicsThread;

	/**
	 * Records whether the bottom bar last showed product actions or categories; touch handlers and
	 * rotation use it to rebuild the matching bar.
	 */
	public enum LastView {
		PRODUCT, MENU
	};

	protected LastView lastView = LastView.MENU;

	/**
	 * onCreateDialog builds this dialog from mNotifcation, so that field must be set before
	 * showDialog is called with this id.
	 */
	protected static final int NOTIFICATION_RECEIVED_DIALOG_ID = 10;
	protected Notification mNotifcation;
	/**
	 * Set by loadUrl when given the CLEAR_HISTORY flag and reset by the primary web view's chrome
	 * client once a page reaches 100 percent.
	 */
	protected boolean mClearWebViewOnPageFinished;

	/**
	 * Indicate if the product pics view must be loaded or not.
	 */
	private boolean loadProductPicsView;
	private View mHiddenLeftNav;
	private WebView productDescriptionWebView;

	/**
	 * Created on the main thread, so every message below is handled there even when posted from a
	 * task callback. Codes: 6 categories loaded, 7 products loaded for the category in arg1, 10
	 * background downloaded, 16 product pictures downloaded, 21 and 22 deferred left and right
	 * menu clicks by index, 18 and 24 to 27 errors.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Categories are in place, so the left menu can be built; the notification check is
			// skipped on a launch where the one-time message was shown.
			case 6:
				showLeftNav();
				dismissProgressDialog();
				if (!showOneTimeMessage()) {
					checkForNotification();
				}
				appInitialized = true;
				break;
			case 7:
				// If the right menu is open, the 750 ms delay gives it time to animate out before
				// the new list slides in.
				int delay = rightNavView.getCurrentView() != mInvisibleRightNavChildView ? 750 : 0;
				showRightNav(msg.arg1, delay);
				break;
			// The background image is stored by now; showing it and then loading categories
			// continues the start-up chain.
			case 10:
				showBackgroundImage();
				loadCategories();
				break;
			case 16:
				showProductPics();
				break;
			// Button building failed; the app stays open.
			case 18:
				dismissProgressDialog();
				showErrorDialog((MelvaLinException) msg.obj, null, false);
				break;
			// arg1 indexes both leftNavCategories and the left adapter, so the two must stay in
			// the same order.
			case 21:
				executeCategoryAction(leftNavCategories[msg.arg1]);
				break;
			// arg1 indexes the active category's product array in the same order as the right
			// adapter, and the description panel is opened as well.
			case 22:
				showProductView(products.get(activeCategoryId)[msg.arg1], true);
				break;
			// Codes 24 and 25 close the app after OK because the screen cannot work without the
			// background or the menu; 26 and 27 leave it open.
			case 24:
				dismissProgressDialog();
				showErrorDialog((MelvaLinException) msg.obj, null, true);
				break;
			case 25:
				String menuErrorMessage = getString(R.string.error_loading_menu);
				dismissProgressDialog();
				showErrorDialog((MelvaLinException) msg.obj, menuErrorMessage, true);
				break;
			case 26:
				String productLoadErrorMessage = getString(R.string.error_loading_products);
				dismissProgressDialog();
				showErrorDialog((MelvaLinException) msg.obj, productLoadErrorMessage, false);
				break;
			case 27:
				dismissProgressDialog();
				String productPicsErrorMessage = getString(R.string.error_loading_product_pics);
				showErrorDialog((MelvaLinException) msg.obj, productPicsErrorMessage, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without a product, the root is hidden and the background is downloaded again, and its
	 * message 10 reloads categories and re-runs the message 6 steps, including the
	 * one-time-message or notification check. With a product, only the pictures are re-laid out
	 * for the new window size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isActive) {
			if (activeProduct != null) {
				loadFeatures();
			} else {
				rootView.setVisibility(View.INVISIBLE);
				loadBackgroundImage();
			}

			// The bottom bar is reformatted only when one is showing, reusing the last formatted
			// buttons so text size and margins follow the new orientation.
			if (bottomNavView.getCurrentView() != bottomEmptyNavContainer) {
				configureBottomNav();
				if (lastView == LastView.PRODUCT) {
					if (mLastProductNavButtons != null) {
						formatBottomNavButtons(mLastProductNavButtons);
					}
				} else if (lastView == LastView.MENU) {
					if (mLastCategoryNavButton != null) {
						showBottomCategoriesNav(activeCategoryId);
						formatBottomNavButton(mLastCategoryNavButton);
					}
				}
			}
		}
	}

	/**
	 * Calls setContentView on every resume, so all view fields are looked up again and no view
	 * state survives from an earlier pass.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		setContentView(R.layout.home);

		initializeViews();

		dealer = BaseApplication.getDealerService().getAppDealer(this);

		// A throwaway WebView supplies the platform's default user-agent string for
		// UserAgent.initialize and is destroyed right away.
		WebView w = new WebView(this);
		String ua = w.getSettings().getUserAgentString();
		UserAgent.initialize(ua);
		w.destroy();

		// Without a stored dealer the dealer picker is started instead; the service is not created
		// and no downloads run, yet isActive is still set below.
		if (dealer == null) {
			Intent dealerSelect = new Intent(getApplicationContext(), DealerSelectActivity.class);
			startActivity(dealerSelect);
		} else {
			amtvService = MelvaLinService.create(getApplicationContext());

			showProgressDialog();
			loadBackgroundImage();

			// Notification polls are scheduled on each resume when the boolean resource enables
			// notifications.
			boolean notificationsEnabled = getResources().getBoolean(R.bool.notifications_enabled);
			if (notificationsEnabled) {
				NotificationPollAlarmScheduler scheduler = new NotificationPollAlarmScheduler();
				scheduler.schedulePolls(this);
			}
		}
		isActive = true;
	}

	/**
	 * Must run after setContentView because every field here comes from findViewById on the
	 * current layout.
	 */
	private void initializeViews() {

		onItemClickListener = this;
		rootView = (RelativeLayout) findViewById(R.id.main_root);
		dialog = findViewById(R.id.progress);

		picsView = (PicsView) findViewById(R.id.horizontal_pager);
		leftNavView = (ViewAnimator) findViewById(R.id.left_nav_view_animator_id);
		mHiddenLeftNav = findViewById(R.id.hidden_left_nav);
		leftNav = (ListView) findViewById(R.id.left_nav_id);
		leftNav.setVisibility(View.GONE);

		rightNavView = (ViewAnimator) findViewById(R.id.right_nav_view_animator_id);
		// Added at index 0 so it can act as the right animator's closed state.
		mInvisibleRightNavChildView = new View(this);
		rightNavView.addView(mInvisibleRightNavChildView, 0);
		rightNav = (ListView) findViewById(R.id.right_nav_id);
		rightNav.setVisibility(View.GONE);

		bottomNavView = (ViewAnimator) findViewById(R.id.bottom_nav_view_animator_id);
		bottomEmptyNavContainer = (RelativeLayout) findViewById(R.id.bottom_empty_nav_container_id);
		bottomCategoryNavContainer = (RelativeLayout) findViewById(R.id.bottom_category_nav_container_id);
		bottomProductNavContainer = (RelativeLayout) findViewById(R.id.bottom_product_nav_container_id);
		bottomCategoryNav = (LinearLayout) findViewById(R.id.bottom_category_nav_id);
		bottomProductNav = (LinearLayout) findViewById(R.id.bottom_product_nav_id);

		productDescriptionView = (ViewAnimator) findViewById(R.id.product_description_animator_id);

		productDescriptionWrapper = (RelativeLayout) findViewById(R.id.product_description);

		// Tapping the background while a product is chosen but its view is closed, meaning the
		// menus are open, brings the product view back.
		backgroundListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((!productViewEnabled) && (activeProduct != null)) {
					restoreProductView();
				}
			}
		};

		initializePrimaryWebView();
		webView.setVisibility(View.GONE);
		web360View = (WebView) findViewById(R.id.web_360_view_id);
		web360View.setVisibility(View.GONE);
		web360View.getSettings().setJavaScriptEnabled(true);
		// This client only dismisses the overlay; showProduct360 is what shows it for a 360 page.
		web360View.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if ((view != null) && (view.getUrl() != null) && !view.getUrl().equals(BLANK)) {
					// Progress runs up to 100, so this fires only once the page has fully loaded.
					if (progress > 99) {
						dismissProgressDialog();
						view.requestFocus();
					}
				}
			}
		});
		// The first touch while a menu is open closes both side menus and rebuilds the bottom bar
		// for lastView, with 360 preselected in product mode; returning false lets the web view
		// still handle the touch.
		web360View.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (inMenuMode) {
					hideLeftNav();
					hideRightNav();
					if (lastView == LastView.PRODUCT) {
						showBottomProductNav(activeProduct, ProductAction.Type.SHOW_360);
					} else {
						showBottomCategoriesNav(activeCategoryId);
					}
					inMenuMode = false;
				}
				return false;
			}
		});

		videoFrame = (FrameLayout) findViewById(R.id.frame_layout_id);
		videoView = (VideoView) findViewById(R.id.video_view_id);
	}

	private OnClickListener backgroundListener;

	/**
	 * Reads the orientation-specific side margin from resources and applies it to both sides,
	 * keeping top and bottom margins; nothing changes when the layout params carry no margins.
	 */
	private void configureBottomNav() {

		int sideMargin;

		// Set the side margin of the bottomCategoryNav element depending on
		// the orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			sideMargin = (int) getResources().getDimension(R.dimen.bottom_category_nav_side_margin_portrait);
		} else {
			sideMargin = (int) getResources().getDimension(R.dimen.bottom_category_nav_side_margin_landscape);
		}

		if (bottomCategoryNav.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) bottomCategoryNav.getLayoutParams();
			p.setMargins(sideMargin, p.topMargin, sideMargin, p.bottomMargin);
		}
	}

	/**
	 * Plugins are switched on with the old call before Froyo and with the plugin-state call up to
	 * Jelly Bean MR1; later versions get neither.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void initializePrimaryWebView() {

		webView = (WebView) findViewById(R.id.web_view_id);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginsEnabled(true);
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// A progress of 85 or less shows the overlay and anything above hides it, so a
				// load reporting 40 then 90 shows and then hides it, and history is cleared only
				// at exactly 100.
				if ((view != null) && (view.getUrl() != null) && !view.getUrl().equals(BLANK)) { // Don't react on the blank (empty) webpage.

					if (progress <= 85) {
						showProgressDialog();
					} else {
						dismissProgressDialog();
						view.requestFocus();
						if ((progress == 100) && mClearWebViewOnPageFinished) { // A progress of 100 means the page is completely loaded.
							Logger.logDebug(TAG, "Clearing webview history");
							view.clearHistory();
							mClearWebViewOnPageFinished = false;
						}
					}
				}
			}
		});
		
		// tel: links open the dialer with the number filled in rather than calling; every other
		// link goes back through loadUrl so the mobile rewrite and user agent apply to each
		// navigation. Returning true stops the WebView from loading the original URL itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.logDebug(TAG, "shouldOverrideUrlLoading()");
				
				if (url.toLowerCase().startsWith("tel:")) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);                        
				    callIntent.setData(Uri.parse(url));
				    startActivity(callIntent);
				} else {
				    loadUrl(view, url);
				}				
				return true;
		    }
		});		

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);

		// Both the application cache and the HTTP cache are turned off, so each page is fetched
		// again.
		webView.getSettings().setAppCacheEnabled(false); // no caching
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (inMenuMode) {
					hideLeftNav();
					hideRightNav();
					if (lastView == LastView.PRODUCT) {
						showBottomProductNav(activeProduct, ProductAction.Type.SHOW_MORE);
					} else {
						showBottomCategoriesNav(activeCategoryId);
					}
					inMenuMode = false;
				}
				return false;
			}
		});
	}

	/**
	 * Only the notification dialog is built here; other ids fall back to the framework's default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case NOTIFICATION_RECEIVED_DIALOG_ID:
			dialog = buildNotificationReceivedDialog(mNotifcation);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Construct the AlertDialog object for presenting a notification to the user.
	 * 
	 * @param notification
	 *            the notification object that contains information about the notification being shown.
	 * @return a constructed AlertDialog object populated with a title, a message and a few buttons.
	 */
	private Dialog buildNotificationReceivedDialog(final Notification notification) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.notification_dialog_title);
		builder.setMessage(R.string.notification_dialog_message);
		builder.setPositiveButton(getString(R.string.notification_dialog_positive_button_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				MainActivity.this.dismissDialog(NOTIFICATION_RECEIVED_DIALOG_ID);
				String notificationUrl = NotificationUtil.getNotificationUrl(Integer.parseInt(dealer.getId()), NotificationManager.TYPE_NOTIFICATION);
				showMenuWebView(notificationUrl, UserAgent.MOBILE);
				markNotificationRead(notification.getId());
			}
		});

		builder.setNegativeButton(getString(R.string.notification_dialog_negative_button_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				MainActivity.this.dismissDialog(NOTIFICATION_RECEIVED_DIALOG_ID);
				markNotificationRead(notification.getId());
			}
		});

		return builder.create();
	}

	/**
	 * Call the method to mark a notification as read.
	 * 
	 * @param notificationId
	 *            the notification that will be marked as read.
	 */
	protected void markNotificationRead(int notificationId) {

		NotificationManager manager = new NotificationManager(getApplicationContext(), amtvService, dealer);
		manager.markRead(notificationId);
		manager.clearStatusBarNotifications(getApplicationContext());
	}

	/**
	 * Uses the mobile user agent and no flags.
	 */
	protected void loadUrl(WebView view, String url) {

		loadUrl(view, url, null, null);
	}

	/**
	 * Rewrites the URL before loading: "/immobile/list" becomes "/mobile/list", "/page?a=1"
	 * becomes "/page?a=1&device=mobile", and "/page" becomes "/page?device=mobile". The immobile
	 * test comes first, so such a URL gets no extra parameter, and replace changes every
	 * occurrence.
	 */
	protected void loadUrl(WebView view, String url, UserAgent userAgent, EnumSet<WebViewFlags> flags) {

		Logger.logDebug(TAG, "url: " + url);
		Logger.logDebug(TAG, "user-agent: " + userAgent);

		String mobileUrl = null;
		if (url.contains("immobile")) {
			mobileUrl = url.replace("immobile", "mobile");
		} else if (url.contains("?")) {
			mobileUrl = url.concat("&device=mobile");
		} else {
			mobileUrl = url.concat("?device=mobile");
		}

		String newUserAgentString = UserAgent.MOBILE.toString();
		if (userAgent != null) {
			newUserAgentString = userAgent.toString();
		}

		// The user agent is set on every load, so one from an earlier page never lingers; a null
		// argument means the mobile one.
		view.getSettings().setUserAgentString(newUserAgentString);
		FlurryEvents.logWebViewUrlLoad(mobileUrl);
		Logger.logDebug(TAG, "User agent on load: " + view.getSettings().getUserAgentString());
		view.loadUrl(mobileUrl);

		// Only CLEAR_HISTORY is looked at; it makes the primary web view's chrome client clear
		// history once the page reaches 100.
		if (flags != null) {
			Logger.logDebug(TAG, "web view flags: " + flags.toString());
			if (flags.contains(WebViewFlags.CLEAR_HISTORY)) {
				Logger.logDebug(TAG, "Setting flag to clear webview history after page load");
				mClearWebViewOnPageFinished = true;
			}
		}
	}

	/*
	 * Recursively delete the files in {@code dir} older than numDays days.
	 */
	static int clearCacheFolder(final File dir, final int numDays) {

		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have been done first
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/*
	 * Delete the files older than numDays days from the application cache
	 * 
	 * @param context @param numDays
	 */
	public static void clearCache(final Context context, final int numDays) {

		Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
		int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}

	/**
	 * Analytics session start; any failure is only logged so the activity still opens.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		try {
			String appKey = FlurryEvents.getAppKey(this);
			FlurryAgent.onStartSession(this, appKey);
			FlurryEvents.initialize(this);
		} catch (Exception e) {
			Log.e(TAG, getResources().getString(R.string.flurry_agent_launch_failed));
		}
	}

	/**
	 * isActive goes false first so a rotation during teardown does nothing. Each task is cancelled
	 * and its handler and listener set to null, so a task whose background work already finished
	 * posts nothing to this activity. The image cache is then cleared and the activity finished,
	 * so the next launch starts over.
	 */
	@Override
	protected void onPause() {

		isActive = false;
		FlurryAgent.onEndSession(this);

		AsyncTask<?, ?, ?>[] tasks = new AsyncTask<?, ?, ?>[] { downloadBackgroundImageTask, downloadCategoriesTask, downloadProductsTask, downloadProductPicsTask };
		for (AsyncTask<?, ?, ?> task : tasks) {
			if (task != null) {
				task.cancel(true);
			}
		}

		if (downloadProductsTask != null) {
			((DownloadProductsTask) downloadProductsTask).setListeners(null, null);
		}

		if (downloadProductPicsTask != null) {
			((DownloadProductPicsTask) downloadProductPicsTask).setHandler(null);
		}

		if (downloadBackgroundImageTask != null) {
			((DownloadBackgroundImageTask) downloadBackgroundImageTask).setHandlerAndListener(null, null);
		}

		if (downloadCategoriesTask != null) {
			((DownloadCategoriesTask) downloadCategoriesTask).setHandlerAndListener(null, null);
		}
		ImageCacher.clearImageCache(this.getApplicationContext());
		this.finish();
		super.onPause();
	}

	/**
	 * Static, so it holds no hidden reference to the activity; it is given the application
	 * context. Results go nowhere until setHandlerAndListener is called, and onPause nulls both to
	 * drop late results.
	 */
	private static class DownloadBackgroundImageTask extends AsyncTask<Dealer, Void, Drawable> {

		MelvaLinException exception = null;
		Handler handler;
		OnDownloadBackgroundImageTaskListener listener;
		MelvaLinService amtvService;
		Context context;

		public DownloadBackgroundImageTask(final Context context, final MelvaLinService amtvService) {

			this.amtvService = amtvService;
			this.context = context;
		}

		@Override
		protected Drawable doInBackground(final Dealer... dealers) {

			// A task cancelled before it starts returns null without contacting the service.
			if (this.isCancelled()) {
				return null;
			}
			Drawable result = null;
			Dealer dealer = dealers[0];
			try {
				result = amtvService.getBackground(context, dealer);
			} catch (MelvaLinException e) {
				exception = e;
			}
			return result;
		}

		protected void onProgressUpdate(final Integer... progress) {
		}

		public void setHandlerAndListener(final Handler handler, final OnDownloadBackgroundImageTaskListener listener) {

			this.handler = handler;
			this.listener = listener;
		}

		/**
		 * A failure posts code 24, which closes the app after OK. On success the listener stores
		 * the drawable before message 10 is sent, so showBackgroundImage finds it; a null result
		 * with no exception still sends 10, so categories load over an unchanged background.
		 */
		@Override
		protected void onPostExecute(final Drawable result) {
			if (!this.isCancelled()) {
				if (exception != null) {
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler, 24, exception));
					}
				} else {
					if ((handler != null) && (listener != null)) {
						listener.onBackgroundImageDownloaded(result);
						handler.sendEmptyMessage(10);
					}
				}
			}
		}

		public interface OnDownloadBackgroundImageTaskListener {

			void onBackgroundImageDownloaded(Drawable backgroundImage);
		}
	}

	/**
	 * Builds a fresh task on each call, replacing the field, with a listener that stores the image
	 * in backgroundImage.
	 */
	private void loadBackgroundImage() {
		downloadBackgroundImageTask = new DownloadBackgroundImageTask(this.getApplicationContext(), amtvService);
		((DownloadBackgroundImageTask) downloadBackgroundImageTask).setHandlerAndListener(this.handler, new DownloadBackgroundImageTask.OnDownloadBackgroundImageTaskListener() {
			@Override
			public void onBackgroundImageDownloaded(Drawable backgroundImage) {
				MainActivity.this.backgroundImage = backgroundImage;
			}
		});
		downloadBackgroundImageTask.execute(dealer);
	}

	/**
	 * Saves the pager's active page before refilling it and sets it back afterwards, so a rotation
	 * keeps the same picture; if the product has no pictures the pager is left alone.
	 */
	private void loadFeatures() {
		int activeFeature = picsView.getActiveFeature();
		Drawable[] pics = activeProduct.getPics(this.getApplicationContext());
		if (pics != null) {
			picsView.setPics(this.getWindowManager(), pics, backgroundListener);
			picsView.setActiveFeature(activeFeature);
		}
	}

	/**
	 * A failure is logged and posted as code 25, which closes the app; success needs both handler
	 * and listener, and the listener runs before message 6 so the category arrays exist when the
	 * left menu is built.
	 */
	private static class DownloadCategoriesTask extends AsyncTask<Dealer, Void, Category[]> {

		MelvaLinException exception = null;
		Handler handler;
		Context context;
		MelvaLinService amtvService;
		OnCategoriesDownloadedListener listener;

		public DownloadCategoriesTask(final Context context, final MelvaLinService amtvService) {

			this.context = context;
			this.amtvService = amtvService;
		}

		@Override
		protected Category[] doInBackground(final Dealer... dealer) {

			Category[] categories = null;
			try {
				categories = amtvService.getCategories(context, dealer[0]);
			} catch (MelvaLinException e) {
				exception = e;
			}
			return categories;
		}

		protected void onProgressUpdate(final Integer... progress) {
		}

		public void setHandlerAndListener(final Handler handler, final OnCategoriesDownloadedListener listener) {

			this.handler = handler;
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(final Category[] result) {

			if (exception != null) {
				Logger.logException(TAG, "Error downloading categories", exception);
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, 25, exception));
				}
			} else if ((handler != null) && (listener != null)) {
				listener.onCategoriesDownloaded(result);
				handler.sendEmptyMessage(6);
			}
		}

		public interface OnCategoriesDownloadedListener {

			void onCategoriesDownloaded(Category[] categories);
		}
	}

	/**
	 * The listener gives the left menu every category and the bottom bar only those marked
	 * BOTTOMNAV, in the order received, then fixes the bottom bar margins for the current
	 * orientation.
	 */
	private void loadCategories() {

		downloadCategoriesTask = new DownloadCategoriesTask(this.getApplicationContext(), amtvService);
		((DownloadCategoriesTask) downloadCategoriesTask).setHandlerAndListener(this.handler, new DownloadCategoriesTask.OnCategoriesDownloadedListener() {
			@Override
			public void onCategoriesDownloaded(Category[] categories) {
				leftNavCategories = categories;
				List<Category> bottomNavCategoryList = new ArrayList<Category>();
				for (Category category : categories) {
					if (category.getNavBar() == CategoryButton.NavBar.BOTTOMNAV) {
						bottomNavCategoryList.add(category);
					}
				}
				bottomNavCategories = bottomNavCategoryList.toArray(new Category[0]);
				configureBottomNav();
			}
		});
		downloadCategoriesTask.execute(dealer);
	}

	/**
	 * When the launch intent has extras, a non-negative notification id opens that notification's
	 * page right away and marks it read unless it is a geo notification; extras without such an id
	 * do nothing. With no extras at all, a background check shows the first new notification in a
	 * dialog.
	 */
	protected void checkForNotification() {
		boolean notificationsEnabled = getResources().getBoolean(R.bool.notifications_enabled);
		if (notificationsEnabled) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				int notificationId = extras.getInt("EXTRA_NOTIFICATION_ID", -1);
				int notificationType = extras.getInt("notificationType", -1);
				if (notificationId >= 0) {
					FlurryEvents.logAppLaunchedViaNotification();
					String notificationUrl = NotificationUtil.getNotificationUrl(Integer.parseInt(dealer.getId()), notificationType);
					showMenuWebView(notificationUrl, UserAgent.MOBILE);
					if (notificationType != NotificationManager.TYPE_GEO_NOTIFICATION) {
						markNotificationRead(notificationId);
					}
				}
			} else {
				new CheckForNewNotificationsTask(getApplicationContext(), amtvService, dealer, new CheckForNotificationsCallback() {
					@Override
					public void onNotificationReceived(Notification notification) {
						mNotifcation = notification;
						showDialog(NOTIFICATION_RECEIVED_DIALOG_ID);
					}
				}).execute();
			}
		}
	}

	public interface CheckForNotificationsCallback {

		void onNotificationReceived(Notification notification);
	}

	/**
	 * Fetches new notifications off the main thread and hands only the first one to the callback,
	 * which runs on the main thread; an empty or null list calls nothing.
	 */
	private static class CheckForNewNotificationsTask extends AsyncTask<Void, Void, Notification> {

		Context context;
		MelvaLinService amtvService;
		Dealer dealer;
		CheckForNotificationsCallback mCheckForNotificationsCallback = null;

		public CheckForNewNotificationsTask(Context context, MelvaLinService amtvService, Dealer dealer, CheckForNotificationsCallback callback) {
			this.context = context;
			this.mCheckForNotificationsCallback = callback;
			this.amtvService = amtvService;
			this.dealer = dealer;
		}

		@Override
		protected Notification doInBackground(Void... params) {
			Notification notification = null;
			if (!isCancelled()) {
				NotificationManager manager = new NotificationManager(context, amtvService, dealer);
				List<Notification> notifications = manager.getNewNotifications();
				if (notifications != null && notifications.size() > 0) {
					notification = notifications.get(0);
				}
			}
			return notification;
		}

		@Override
		protected void onPostExecute(Notification result) {
			if (!isCancelled()) {
				if (result != null) {
					mCheckForNotificationsCallback.onNotificationReceived(result);
				}
			}
		}
	}

	/**
	 * Shows the message once per app version: with 0 stored and versionCode 12, 12 > 0 shows it
	 * and stores 12, and the next launch compares 12 > 12 and skips it. The version is saved as
	 * soon as the dialog appears, not when it is closed. If the package lookup fails, versionCode
	 * stays 0 and the message never shows. Returns true when shown so the caller skips the
	 * notification check on that launch.
	 */
	protected boolean showOneTimeMessage() {

		boolean shown = false;
		boolean enabled = getResources().getBoolean(R.bool.enable_one_time_message);
		if (enabled) {
			Context mContext = this.getApplicationContext();
			final SharedPreferences prefs = mContext.getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE);
			int versionCode = 0;

			try {
				String packageName = mContext.getPackageName();
				PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			int versionAtLastRun = prefs.getInt("versionAtLastRun", 0);
			if (versionCode > versionAtLastRun) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(R.string.one_time_message_title));
				builder.setMessage(getString(R.string.one_time_message_text));
				builder.setNeutralButton(getString(R.string.one_time_message_button_label), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.create().show();

				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("versionAtLastRun", versionCode);
				edit.commit();
				shown = true;
			}
		}
		return shown;
	}

	/**
	 * Fills the pager with the single background image and makes the root visible again, undoing
	 * the hiding done during a rotation reload; with no image nothing changes.
	 */
	private void showBackgroundImage() {

		if (backgroundImage != null) {
			picsView.removeAllViews();
			ArrayList<Drawable> background = new ArrayList<Drawable>();
			background.add(backgroundImage);
			picsView.setPics(this.getWindowManager(), background, backgroundListener, ScaleType.CENTER_CROP, false);
			picsView.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			AnimationUtil.runFadeInAnimationOn(this, picsView, null);
			picsView.refreshDrawableState();
		}
	}

	/**
	 * Puts a black full-size placeholder in the pager while pictures load; it carries
	 * backgroundListener so tapping it still restores the product view.
	 */
	private void showEmptyBackground() {
		picsView.removeAllViews();
		ImageView background = new ImageView(this.getApplicationContext());
		background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		background.setBackgroundColor(Color.BLACK);
		background.setVisibility(View.VISIBLE);
		background.setOnClickListener(backgroundListener);
		picsView.addView(background);
		picsView.setVisibility(View.VISIBLE);
		AnimationUtil.runFadeInAnimationOn(this, picsView, null);
		picsView.refreshDrawableState();
	}

	/**
	 * Downloads the product's pictures and stores them on the product with setPics, then sends
	 * message 16, which calls showProductPics again and now finds them cached. loadProductPicsView
	 * is copied when the task is built, so later changes to the activity's flag do not reach it.
	 */
	private static class DownloadProductPicsTask extends AsyncTask<Void, Void, Void> {
		Handler handler;
		Context context;
		MelvaLinService amtvService;
		Product activeProduct;
		int categoryId = 0;
		MelvaLinException exception = null;
		boolean loadProductPicsView;

		public DownloadProductPicsTask(Context context, MelvaLinService amtvService, Product activeProduct, boolean loadProductPicsView) {
			this.context = context;
			this.amtvService = amtvService;
			this.activeProduct = activeProduct;
			this.loadProductPicsView = loadProductPicsView;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (!this.isCancelled()) {
				Drawable[] pics = null;
				try {
					pics = amtvService.getPics(context, activeProduct);
					activeProduct.setPics(context, pics);
					for (Drawable drawable : pics) {
						if (drawable instanceof BitmapDrawable) {
							((BitmapDrawable) drawable).getBitmap().recycle();
						}
					}
				} catch (MelvaLinException e) {
					exception = e;
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Posts only while the copied flag is set, a handler is attached and the task is not
			// cancelled; a failure becomes code 27, which leaves the app open.
			if (loadProductPicsView && handler != null && !this.isCancelled()) {
				if (exception != null) {
					handler.sendMessage(Message.obtain(handler, 27, exception));
				} else {
					handler.sendEmptyMessage(16);
				}
			}
		}
	}

	/**
	 * Remembers the requested category id so the completion message can carry it in arg1 for
	 * showRightNav's check against the active category.
	 */
	private static class DownloadProductsTask extends AsyncTask<Integer, Void, Product[]> {
		Handler handler;
		DownloadProductsTaskListener listener;
		MelvaLinException exception = null;
		int categoryId = 0;
		Context context;
		Dealer dealer;
		MelvaLinService amtvService;

		public DownloadProductsTask(Context context, Dealer dealer, MelvaLinService amtvService) {
			this.context = context;
			this.dealer = dealer;
			this.amtvService = amtvService;
		}

		@Override
		protected Product[] doInBackground(Integer... categoryIds) {
			Product[] products = null;
			if (!this.isCancelled()) {
				this.categoryId = categoryIds[0];
				products = null;
				try {
					products = amtvService.getProducts(context, dealer, categoryIds[0]);
				} catch (MelvaLinException e) {
					exception = e;
				}
			}
			return products;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * On success the listener gets a single-entry map from the category id to the result
		 * before message 7 is sent, so showRightNav then finds the products cached; a failure with
		 * a handler attached becomes code 26.
		 */
		@Override
		protected void onPostExecute(Product[] result) {
			if (!this.isCancelled()) {
				if (exception != null && handler != null) {
					handler.sendMessage(Message.obtain(handler, 26, exception));
				} else if ((listener != null) && (handler != null)) {
					HashMap<Integer, Product[]> products = new HashMap<Integer, Product[]>();
					products.put(categoryId, result);
					listener.onDonwloadProductsTaskComplete(products);
					handler.sendMessage(Message.obtain(handler, 7, categoryId, 0));
				}
			}
		}

		public void setListeners(Handler handler, DownloadProductsTaskListener listener) {
			this.handler = handler;
			this.listener = listener;
		}

		public interface DownloadProductsTaskListener {

			void onDonwloadProductsTaskComplete(HashMap<Integer, Product[]> products);
		}
	}

	/**
	 * Closes both menus, builds the product bar with the pictures action selected, loads the
	 * pictures and, when asked, opens the description, then marks the product view as the current
	 * one.
	 */
	private void showProductView(Product product, boolean showDescription) {
		hideLeftNav();
		hideRightNav();
		showBottomProductNav(product, ProductAction.Type.SHOW_PICS);
		showProductPics();
		if (showDescription) {
			showProductDescription();
		}
		lastView = LastView.PRODUCT;
		productViewEnabled = true;
	}

	/**
	 * Reloads no content, since the product's media are still in place; it only closes the menus
	 * and switches the bottom bar back to the product actions.
	 */
	private void restoreProductView() {
		hideLeftNav();
		hideRightNav();
		restoreBottomProductNav();
		lastView = LastView.PRODUCT;
		productViewEnabled = true;
	}

	/**
	 * Builds the list the first time only; while categories are still null leftNavBuilt stays
	 * false, so a later call tries again.
	 */
	private void showLeftNav() {
		if (!leftNavBuilt) {
			buildLeftNav(leftNavCategories);
		}
		if (leftNavView.getCurrentView() == mHiddenLeftNav) {
			leftNavView.showNext();
		}
		inMenuMode = true;
	}

	/**
	 * Checks the field rather than the parameter; callers pass that same field.
	 */
	private void buildLeftNav(Category[] categories) {
		if (leftNavCategories != null) {

			ButtonFactory buttonFactory = new ButtonFactory();
			CategoryButton[] buttons = buttonFactory.getLeftNavButtons(this, categories);
			leftNav.setVisibility(View.VISIBLE);
			leftNavAdapter = new LeftNavAdapter(this.getApplicationContext(), buttons);
			leftNav.setAdapter(leftNavAdapter);
			leftNav.setOnItemClickListener(onItemClickListener);
			leftNavBuilt = true;
		}
	}

	/**
	 * Rebuilds the category buttons on every call and highlights the one whose category id matches
	 * the parameter. If the factory fails, code 18 is posted and the bar is emptied but still
	 * switched to.
	 */
	private void showBottomCategoriesNav(final int activeCategoryId) {
		loadProductPicsView = false;
		lastView = LastView.MENU;
		if (bottomNavCategories != null) {
			ButtonFactory buttonFactory = new ButtonFactory();
			CategoryButton[] buttons = null;
			try {
				buttons = buttonFactory.getBottomCategoriesNavButtons(this, bottomNavCategories);
			} catch (MelvaLinException e) {
				handler.sendMessage(Message.obtain(handler, 18, e));
			}

			bottomCategoryNav.removeAllViewsInLayout();

			if (buttons != null) {

				for (CategoryButton button : buttons) {
					if (button.getCategory().getId() == activeCategoryId) {
						button.setIsSelected(true);
					}

					// A bottom-bar tap also selects the matching left-menu row, found by category
					// id, and skips that step when getPosition returns -1.
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadProductPicsView = false;
							if (webView != null) {
								webView.stopLoading();
							}
							CategoryButton button = (CategoryButton) v;
							formatBottomNavButton(button);
							int leftNavPosition = leftNavAdapter.getPosition(button);
							if (leftNavPosition >= 0) {
								((CategoryButton) leftNavAdapter.getItem(leftNavPosition)).setIsSelected(true);
								deselectAllButOne(leftNavAdapter, leftNavPosition);
								leftNavAdapter.notifyDataSetChanged();
							}
							executeCategoryAction(button.getCategory());
						}
					});

					formatBottomNavButton(button);
					bottomCategoryNav.addView(button);
				}
			}

			if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
				bottomNavView.showNext();
			} else if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
				bottomNavView.showPrevious();
			}
		}
	}

	/**
	 * Compares by reference, so only that exact button instance keeps its selection.
	 */
	protected void deselectAllButOne(CategoryButton[] buttons, CategoryButton selectedButton) {
		for (CategoryButton button : buttons) {
			if (button != selectedButton) {
				button.setIsSelected(false);
			}
		}
	}

	/**
	 * Hides the 360 view, the pictures and both menus and shows the category bar before loading,
	 * so the page fills the screen under the bar.
	 */
	protected void showMenuWebView(String url, UserAgent userAgent) {
		if (webView != null) {
			hideProduct360WebView();
			hidePics();
			hideLeftNav();
			hideRightNav();
			showBottomCategoriesNav(activeCategoryId);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			// Enable flag to clear the history of the webview after the
			// page is loaded, so the history does not contain subpages
			// that have been visited.
			loadUrl(webView, url, userAgent, EnumSet.of(WebViewFlags.CLEAR_HISTORY));
		}
	}
	
	public WebView getMenuWebView() {
		return webView;
	}

	/**
	 * Leaves the bottom bar as it is, so the product actions stay available beside the page.
	 */
	protected void showProductWebView(String url, UserAgent userAgent) {
		if (webView != null) {
			hideProduct360WebView();
			hidePics();
			hideVideoView();
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			// Enable flag to clear the history of the webview after the
			// page is loaded, so the history does not contain subpages
			// that have been visited.
			loadUrl(webView, url, userAgent, EnumSet.of(WebViewFlags.CLEAR_HISTORY));
		}
	}

	/**
	 * The white background and clearView keep the previous 360 page from showing while the new one
	 * loads. The URL is loaded as given, with no mobile rewrite or user-agent change, and the
	 * overlay started by showProduct360 is dismissed by this view's chrome client.
	 */
	protected void showProduct360WebView(String url) {
		if (web360View != null) {
			rootView.setBackgroundColor(Color.WHITE);
			web360View.clearView();
			hideWebView();
			hidePics();
			hideVideoView();
			web360View.setVisibility(View.VISIBLE);
			web360View.getSettings().setJavaScriptEnabled(true);
			web360View.loadUrl(url);
		}
	}

	/**
	 * The neutral button logs the call and dials through call; the negative button only closes the
	 * prompt.
	 */
	protected void callPrompt(final String description, final String number) {
		final AlertDialog.Builder promptToCall = new AlertDialog.Builder(this);
		promptToCall.setMessage("Call " + description + " at " + number + "?");
		promptToCall.setNeutralButton(getString(R.string.call_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FlurryEvents.logPhoneCall(description, number);
				call(number);
			}
		});
		promptToCall.setNegativeButton(getString(R.string.cancel_call_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		promptToCall.show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer; only a missing handler
	 * activity is caught and reported with a toast.
	 */
	protected void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.error_call_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dimension is cut to whole pixels and applied as a pixel size; for any orientation other
	 * than portrait or landscape the size stays 0 and the button keeps its current text size.
	 */
	private void formatBottonNavText(Button button) {
		float textSize = 0.0f;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			textSize = (int) this.getResources().getDimension(R.dimen.bottom_category_text_size_portrait);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			textSize = (int) this.getResources().getDimension(R.dimen.bottom_category_text_size_landscape);
		}
		if (textSize > 0.0f) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * The first position gets the first-button background whether selected or not; the middle and
	 * last positions pick selected or plain backgrounds, and any other position leaves the
	 * background null. Weight 1 makes the buttons share the row, and the button is recorded for
	 * reformatting after rotation.
	 */
	private void formatBottomNavButton(CategoryButton button) {
		Drawable buttonBackground = null;

		switch (button.getBottomNavPosition()) {
		case ZERO:
			buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_first);
			break;
		case ONE:
		case TWO:
		case THREE:
			if (button.isSelected()) {
				buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_middle_selected);
			} else {
				buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_middle);
			}
			break;
		case FOUR:
			if (button.isSelected()) {
				buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_last_selected);
			} else {
				buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_last);
			}
			break;
		default:
			break;
		}

		button.setTextColor(this.getResources().getColor(R.color.white));
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setBackgroundDrawable(buttonBackground);
		button.setSingleLine();
		button.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		button.setLayoutParams(params);
		formatBottonNavText(button);
		mLastCategoryNavButton = button;
	}

	/**
	 * Chooses the background by index: with four buttons, index 0 gets the first style, 1 and 2
	 * the middle style, and 3 the last style; a single button gets the first style. The first
	 * button never shows a selected background.
	 */
	private void formatBottomNavButtons(ProductButton[] buttons) {
		int count = buttons.length;
		for (int i = 0; i < count; i++) {
			ProductButton button = buttons[i];

			Drawable buttonBackground = null;
			if (i == 0) {
				buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_first);
			} else if (i == (count - 1)) {
				if (button.isSelected()) {
					buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_last_selected);
				} else {
					buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_last);
				}
			} else {
				if (button.isSelected()) {
					buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_middle_selected);
				} else {
					buttonBackground = this.getResources().getDrawable(R.drawable.bottom_nav_button_middle);
				}
			}

			button.setTextColor(this.getResources().getColor(R.color.white));
			formatBottonNavText(button);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setBackgroundDrawable(buttonBackground);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			button.setLayoutParams(params);
			mLastProductNavButtons = buttons;
		}
	}

	/**
	 * Rebuilds the product action buttons for this product each time and preselects the one whose
	 * action type equals mode; the bar view is looked up again before it is emptied.
	 */
	private void showBottomProductNav(final Product product, final ProductAction.Type mode) {
		ButtonFactory buttonFactory = new ButtonFactory();
		final ProductButton[] buttons = buttonFactory.getBottomNavButtons(this, product);
		lastView = LastView.PRODUCT;
		bottomProductNav = (LinearLayout) findViewById(R.id.bottom_product_nav_id);
		bottomProductNav.removeAllViewsInLayout();

		if (buttons != null) {

			for (ProductButton button : buttons) {

				// Each tap stops both web views loading and closes the description. Every action
				// except SHOW_MENU moves the selection to the tapped button, so returning to the
				// menu keeps the product bar's highlight.
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadProductPicsView = false;
						if (webView != null) {
							webView.stopLoading();
						}
						if (web360View != null) {
							web360View.stopLoading();
						}
						ProductButton button = (ProductButton) v;
						ProductAction action = button.getProductAction();
						if (action.getType() != ProductAction.Type.SHOW_MENU) {
							updateSelectedState(buttons, button);
						}
						hideProductDescription();
						switch (action.getType()) {
						case SHOW_MENU:
							showMainMenu(true);
							break;
						case SHOW_PICS:
							loadProductPicsView = true;
							showProductPics();
							break;
						case SHOW_VIDEO:
							showProductVideo();
							break;
						case SHOW_360:
							showProduct360();
							break;
						case SHOW_MORE:
							showProductMore();
							break;
						default:
							break;
						}
					}

					private void updateSelectedState(final ProductButton[] buttons, final ProductButton selectedButton) {
						for (ProductButton button : buttons) {
							if (button == selectedButton) {
								button.setIsSelected(true);
							} else {
								button.setIsSelected(false);
							}
						}
						formatBottomNavButtons(buttons);
					}
				});

				if (button.getProductAction().getType() == mode) {
					button.setIsSelected(true);
				}

				formatBottomNavButtons(buttons);
				bottomProductNav.addView(button);
			}
		}
		// Same container moves as restoreBottomProductNav, done after the buttons are in place.
		if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
			bottomNavView.showPrevious();
		} else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
			bottomNavView.showNext();
		}
	}

	/**
	 * Opens the product's own action URL in the primary web view with the product's user agent.
	 */
	protected void showProductMore() {
		loadProductPicsView = false;
		FlurryEvents.logProductMoreClicked(activeProduct);
		showProductWebView(activeProduct.getAction().toString(), activeProduct.getUserAgent());
	}

	/**
	 * The overlay is shown first and dismissed by the 360 view's chrome client once its page
	 * reaches 100.
	 */
	protected void showProduct360() {
		showProgressDialog();
		loadProductPicsView = false;
		FlurryEvents.logProduct360Clicked(activeProduct);
		String url = amtvService.getProduct360Url(this.getApplicationContext(), activeProduct);
		showProduct360WebView(url);
	}

	/**
	 * Acts only for the active category: for example, a download for category 3 finishing after
	 * the user chose 5 posts message 7 with arg1 3, which is dropped here. Without cached products
	 * it downloads them, and the completion message calls back here to take the cached branch.
	 * Because only one category is cached, changing category always downloads again.
	 */
	private void showRightNav(final int categoryId, final int delay) {
		if (categoryId == activeCategoryId) {
			if ((products != null) && (products.get(categoryId) != null)) {
				// The extra thread only posts to the main-thread handler, so the list is still
				// built and shown on the main thread after the delay.
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								buildRightNav(categoryId);
								if (rightNavView.getCurrentView() == rightNav) {
									rightNavView.showNext();
								}
								rightNavView.showNext();
								inMenuMode = true;
							}
						}, delay);
					}
				}).start();
			} else {
				showProgressDialog();
				downloadProductsTask = new DownloadProductsTask(this.getApplicationContext(), dealer, amtvService);
				((DownloadProductsTask) downloadProductsTask).setListeners(handler, new DownloadProductsTask.DownloadProductsTaskListener() {

					@Override
					public void onDonwloadProductsTaskComplete(HashMap<Integer, Product[]> products) {
						if (MainActivity.this.products == null) {
							MainActivity.this.products = new HashMap<Integer, Product[]>();
						}
						MainActivity.this.products.clear();
						Set<Integer> keys = products.keySet();
						for (Integer integer : keys) {
							MainActivity.this.products.put(integer, products.get(integer));
						}
					}
				});
				downloadProductsTask.execute(categoryId);
			}
		}
	}

	/**
	 * A single showNext from the closed state; showMainMenu uses it to reopen the right menu
	 * without rebuilding it.
	 */
	protected void restoreRightNav() {
		rightNavView.showNext();
		inMenuMode = true;
	}

	/**
	 * bringToFront keeps the overlay above views added to the root after it, such as the pager
	 * re-added by ensureViewExists.
	 */
	public void showProgressDialog() {
		dialog.bringToFront();
		dialog.setVisibility(View.VISIBLE);

	}

	protected void dismissProgressDialog() {
		if (dialog != null) {
			dialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Left-menu clicks update the selection at once and run the category action later through
	 * message 21. A right-menu click on the product already shown, while the product view is the
	 * current one, only closes the menus and brings the product bar back; any other product
	 * becomes active and message 22 opens it.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {

		loadProductPicsView = false;
		if (adapter.getId() == R.id.left_nav_id) {
			if (webView != null) {
				webView.stopLoading();
			}
			Category category = leftNavCategories[index];
			CategoryButton button = (CategoryButton) leftNavAdapter.getItem(index);
			button.setIsSelected(true);
			deselectAllButOne(leftNavAdapter, index);
			leftNavAdapter.notifyDataSetChanged();
			FlurryEvents.logCategoryClicked(category);
			handler.sendMessage(Message.obtain(handler, 21, index, 0));
		} else if (adapter.getId() == R.id.right_nav_id) {
			if (webView != null) {
				webView.stopLoading();
			}
			if (productViewEnabled && activeProduct == products.get(activeCategoryId)[index]) {
				hideLeftNav();
				hideRightNav();
				restoreBottomProductNav();
				productViewEnabled = true;
			} else {
				activeProduct = products.get(activeCategoryId)[index];

				ProductButton button = ((ProductButton) rightNavAdapter.getItem(index));
				button.setIsSelected(true);
				rightNavLastPosition = index;
				deselectAllButOne(rightNavAdapter, index);
				rightNavAdapter.notifyDataSetChanged();
				FlurryEvents.logProductClicked(activeProduct);
				handler.sendMessage(Message.obtain(handler, 22, index, 0));
			}
		}
	}

	/**
	 * Switches the bottom bar to the product container from either other state without rebuilding
	 * its buttons.
	 */
	private void restoreBottomProductNav() {
		if (bottomNavView != null) {
			if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
				bottomNavView.showPrevious();
			} else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
				bottomNavView.showNext();
			}
		}
	}

	/**
	 * Shows prebuilt category buttons as list rows inflated from R.layout.button; selection is
	 * drawn only through the row background color, so callers must call notifyDataSetChanged after
	 * changing it.
	 */
	private static class LeftNavAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private CategoryButton[] mButtons;

		public LeftNavAdapter(Context context, CategoryButton[] buttons) {
			mInflater = LayoutInflater.from(context);
			mButtons = buttons;
		}

		@Override
		public int getCount() {
			return mButtons.length;
		}

		@Override
		public Object getItem(int position) {
			return mButtons[position];
		}

		@Override
		public long getItemId(int position) {
			return mButtons[position].getId();
		}

		/**
		 * Matches by category id rather than by button instance, so a bottom-bar button finds the
		 * left-menu row for the same category; returns -1 when none matches.
		 */
		public int getPosition(CategoryButton categoryButton) {
			int id = categoryButton.getCategory().getId();
			for (int i = 0; i < mButtons.length; i++) {
				if (mButtons[i].getCategory().getId() == id) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.button, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.button_text_id);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.button_icon_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(mButtons[position].getLabel());
			viewHolder.icon.setImageDrawable(mButtons[position].getIcon());

			if (mButtons[position].isSelected()) {
				convertView.setBackgroundColor(CategoryButton.getSelectedBackgroundColor());
			} else {
				convertView.setBackgroundColor(CategoryButton.getDefaultBackgroundColor());
			}

			viewHolder.icon.setScaleType(ScaleType.FIT_CENTER);
			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}

	/**
	 * Same row layout and recycling as LeftNavAdapter, but over product buttons and their selected
	 * and default colors.
	 */
	private static class RightNavAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ProductButton[] mButtons;

		public RightNavAdapter(Context context, ProductButton[] buttons) {
			mInflater = LayoutInflater.from(context);
			mButtons = buttons;
		}

		@Override
		public int getCount() {
			return mButtons.length;
		}

		@Override
		public Object getItem(int position) {
			return mButtons[position];
		}

		@Override
		public long getItemId(int position) {
			return mButtons[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.button, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.button_text_id);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.button_icon_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(mButtons[position].getLabel());
			viewHolder.icon.setImageDrawable(mButtons[position].getIcon());

			if (mButtons[position].isSelected()) {
				convertView.setBackgroundColor(ProductButton.getSelectedBackgroundColor());
			} else {
				convertView.setBackgroundColor(ProductButton.getDefaultBackgroundColor());
			}

			viewHolder.icon.setScaleType(ScaleType.FIT_CENTER);
			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}

	/**
	 * Clears every row's selection except the one at index, leaving that row as it was.
	 */
	private void deselectAllButOne(LeftNavAdapter leftNavAdapter, int index) {
		int count = leftNavAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (i != index) {
				((CategoryButton) leftNavAdapter.getItem(i)).setIsSelected(false);
			}
		}
	}

	private void deselectAllButOne(RightNavAdapter rightNavAdapter, int index) {
		int count = rightNavAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (i != index) {
				((ProductButton) rightNavAdapter.getItem(i)).setIsSelected(false);
			}
		}
	}

	/**
	 * The explicit message wins over the exception's text, so code 25 shows the menu-loading text
	 * rather than the exception's; with neither, the dialog has an empty message. closeApp
	 * finishes the activity only when OK is pressed.
	 */
	protected void showErrorDialog(final MelvaLinException exception, String message, final boolean closeApp) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.error_title));

		String msg = "";
		if (message != null) {
			msg = message;
		} else if (exception != null) {
			msg = exception.getMessage();
		}
		alert.setMessage(msg);
		alert.setNeutralButton(getString(R.string.ok_button_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (closeApp) {
					activity.finish();
				}
			}
		});
		alert.show();
	}

	/**
	 * A category with id 0 leaves activeCategoryId unchanged, so the bottom-bar highlight and the
	 * products key stay on the previous category. For product categories an open right menu is
	 * hidden first and the 750 ms delay lets that finish before the new list appears.
	 */
	private void executeCategoryAction(final Category category) {
		loadProductPicsView = false;
		if (category != null) {
			if (category.getId() != 0) {
				this.activeCategoryId = category.getId();
			}
			CategoryAction action = category.getAction();

			if (webView != null) {
				webView.stopLoading();
			}
			if (action != null) {
				switch (action.getType()) {
				case PRODUCT:
					if (rightNavView != null) {
						int delay = 0;
						if (rightNavView.getCurrentView() != mInvisibleRightNavChildView) {
							hideRightNav();
							delay = 750;
						}
						showRightNav(category.getId(), delay);
					}
					break;
				case HYPERLINK:
					showMenuWebView(category.getAction().getTarget(), category.getAction().getUserAgent());
					break;
				case PHONE:
					callPrompt(category.getName(), category.getAction().getTarget());
					break;
				case MENU:
					showLeftNav();
					hideBottomNav();
					break;
				default:
					break;
				}
			}
		}
	}

	protected void setEnabled(View nav, boolean enabled) {
		nav.setClickable(enabled);
		nav.setEnabled(enabled);
	}

	/**
	 * Clears inMenuMode even though the right menu may still be open, which is why callers hide
	 * both menus together.
	 */
	private void hideLeftNav() {
		if (leftNavView.getCurrentView() == leftNav) {
			leftNavView.showPrevious();
			inMenuMode = false;
		}
	}

	/**
	 * Builds the right list from the cached products of this category and the active product,
	 * dismisses the overlay shown when the download started, and makes this category the active
	 * one.
	 */
	private void buildRightNav(int categoryId) {
		ButtonFactory buttonFactory = new ButtonFactory();
		ProductButton[] buttons = buttonFactory.getRightNavButtons(this, products.get(categoryId), activeProduct);
		rightNav = (ListView) findViewById(R.id.right_nav_id);
		rightNavAdapter = new RightNavAdapter(this.getApplicationContext(), buttons);
		rightNav.setAdapter(rightNavAdapter);
		rightNav.setOnItemClickListener(this);
		rightNav.setVisibility(View.VISIBLE);
		dismissProgressDialog();
		activeCategoryId = categoryId;
	}

	private void hideRightNav() {
		if (rightNavView.getCurrentView() == rightNav) {
			rightNavView.showPrevious();
			inMenuMode = false;
		}
	}

	/**
	 * A tap on the video frame while the menus are open closes them, rebuilds the product bar with
	 * video selected and plays; otherwise it toggles pause and play. The overlay is dismissed once
	 * the video is prepared or fails, and onError returns false so VideoView still runs its own
	 * error handling.
	 */
	protected void showProductVideo() {
		FlurryEvents.logProductVideoClicked(activeProduct);
		showProgressDialog();
		hidePics();
		hideWebView();
		hideProduct360WebView();

		videoFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!productViewEnabled) {
					hideLeftNav();
					hideRightNav();
					showBottomProductNav(activeProduct, ProductAction.Type.SHOW_VIDEO);
					videoView.start();
					productViewEnabled = true;
				} else if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		});
		videoView.setClickable(true);

		String url = amtvService.getProductVideoUrl(this.getApplicationContext(), activeProduct);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dismissProgressDialog();
				return false;
			}
		});
		videoFrame.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		showProgressDialog();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * stopPlayback ends playback so a hidden video does not keep playing.
	 */
	private void hideVideoView() {
		videoView.stopPlayback();
		videoView.setBackgroundResource(0);
		videoView.setVisibility(View.GONE);
		videoFrame.setVisibility(View.GONE);
	}

	/**
	 * Removes the pager from the root as well as emptying it; showProductPics puts it back through
	 * ensureViewExists.
	 */
	private void hidePics() {
		picsView.removeAllViews();
		rootView.removeView(picsView);
	}

	private void hideWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * clearView blanks the last page so it does not flash the next time the view is shown.
	 */
	private void hideProduct360WebView() {
		if (web360View != null) {
			web360View.stopLoading();
			web360View.clearView();
			web360View.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a black placeholder and hides the other media before deciding: uncached pictures start
	 * a download whose message 16 calls this method again, while cached ones go into the pager,
	 * which is re-added to the root and scrolled back to the first picture.
	 */
	protected void showProductPics() {
		
		loadProductPicsView = true;
		// Set the main background color to black.
		rootView.setBackgroundColor(Color.BLACK);
		FlurryEvents.logProductPicsClicked(activeProduct);		
		showEmptyBackground();
	
		hideProduct360WebView();
		hideVideoView();
		hideWebView();

		if (!activeProduct.picsCached(getApplicationContext())) {
			showProgressDialog();
			downloadProductPicsTask = new DownloadProductPicsTask(this.getApplicationContext(), amtvService, activeProduct, loadProductPicsView);
			((DownloadProductPicsTask) downloadProductPicsTask).setHandler(handler);
			downloadProductPicsTask.execute();
		} else {
			if (loadProductPicsView) {				
				Drawable[] pics = activeProduct.getPics(this.getApplicationContext());

				if (pics != null) {
					ensureViewExists(picsView);
					picsView.removeAllViews();
					picsView.setPics(this.getWindowManager(), pics, backgroundListener);
					picsView.scrollTo(0, 0);
					dismissProgressDialog();
					AnimationUtil.runFadeInAnimationOn(this.getApplicationContext(), picsView, null);
				} else {
					dismissProgressDialog();
					showErrorDialog(null, "Error loading pics", false);
				}
			}
		}
	}

	/**
	 * Does nothing for a null or empty description. The web view is set up once, and its links go
	 * to other apps: tel: opens the dialer, mailto: sends the text after its seven-character
	 * prefix as the recipient through a chooser, and anything else opens with ACTION_VIEW. The
	 * description is placed into the body of a small HTML page whose links are styled black.
	 */
	private void showProductDescription() {
		if (activeProduct != null && activeProduct.getDescription() != null && activeProduct.getDescription().length() > 0) {
			if (productDescriptionView.getCurrentView() != productDescriptionWrapper) {
				productDescriptionView.showPrevious();
			}

			if (productDescriptionWebView == null) {
				productDescriptionWebView = (WebView) findViewById(R.id.product_description_webview);
				productDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
				productDescriptionWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Let phone, mailto and other links be processed by
						// the OS (Phone dialer / Email client / other apps)
						if (url.startsWith("tel:")) {
							Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(i);
						} else if (url.startsWith("mailto:")) {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							String[] tos = { url.substring(7) };
							i.putExtra(Intent.EXTRA_EMAIL, tos);
							startActivity(Intent.createChooser(i, "Send mail..."));
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
						}
						return true;
					}
				});
			}

			ImageView closeButton = (ImageView) findViewById(R.id.btn_close);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					productDescriptionView.showPrevious();
				}
			});

			String html = "<html><head><style type=\"text/css\">a { color: #000; }</style></head><body>%s</body></html>";
			productDescriptionWebView.scrollTo(0, 0);
			productDescriptionWebView.loadDataWithBaseURL(null, String.format(html, activeProduct.getDescription()), "text/html", "utf-8", null);
			productDescriptionWebView.clearFocus();
		}
	}

	private void hideProductDescription() {
		if (productDescriptionView.getCurrentView() == productDescriptionWrapper) {
			productDescriptionView.showPrevious();
		}
	}

	/**
	 * Adding a view that already has a parent throws, and the catch swallows it, so this acts as
	 * add-if-missing; index 0 puts the view behind the other children.
	 */
	private void ensureViewExists(View view) {
		try {
			rootView.addView(view, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Moves to the empty container from either bar by the cyclic order of the three containers.
	 */
	protected void hideBottomNav() {
		if (bottomNavView.getCurrentView() != bottomEmptyNavContainer) {
			if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
				bottomNavView.showNext();
			} else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
				bottomNavView.showPrevious();
			}
		}
	}

	public void logDuration(String message, long duration) {
		Log.d(TAG, message + " : " + duration + "ms");
	}

	/**
	 * Back is always consumed. Before initialization it finishes the activity; with a menu open it
	 * asks whether to quit; otherwise it goes back in the visible web view's history, and when
	 * there is none it reopens the main menu, with the right menu too when the product bar is
	 * showing. With the empty bar and no history it does nothing, and other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;

			hideProductDescription();

			if (!appInitialized) {
				activity.finish();
			} else {
				if (inMenuMode) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.quit_confirmation));
					builder.setNegativeButton(getString(R.string.quit_confirmation_do_not_quit_app), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(getString(R.string.quit_confirmation_quit_app), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rootView.setVisibility(View.INVISIBLE);
							activity.finish();
						}
					});
					builder.create().show();
				} else {
					if (webView.isShown() && webView.canGoBack()) {
						webView.goBack();
					} else {
						if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
							showMainMenu(false);
						} else if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
							showMainMenu(true);
						}
					}
				}
			}
		}

		return consumed;
	}

	/**
	 * Pauses rather than stops the video so the product view can resume it; clearing
	 * productViewEnabled lets a later tap on the background or the video frame restore the
	 * product.
	 */
	private void showMainMenu(boolean showRightNav) {

		if ((videoView != null) && (videoView.isPlaying())) {
			videoView.pause();
		}
		showLeftNav();
		if (showRightNav)
			restoreRightNav();
		hideBottomNav();
		productViewEnabled = false;
	}

	/**
	 * Options for loadUrl; CLEAR_HISTORY makes the primary web view clear its history once the new
	 * page has fully loaded.
	 */
	public enum WebViewFlags {
		CLEAR_HISTORY
	}
}
