/*
 * Fetches a dealer catalogue from a web API: dealers, a dealer's API key, background image,
 * categories, products, gallery pictures and notifications. Each fetch builds a URL from the
 * static apiRoot plus resource path strings and query parameters. It then downloads the response
 * through the shared WebService and hands the text to the ResponseParser. Failures are rethrown as
 * MelvaLinException with a localized message, except in the two notification methods, which log
 * the error and return null. An instance must be constructed before any URL is built, since
 * apiRoot and webService are static and set only in the constructor.
 */
package com.melvalin.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.notification.Notification;
import com.melvalin.notification.NotificationProvider;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ErrorUtil;
import com.melvalin.util.IOUtils;
import com.melvalin.util.Logger;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MelvaLinService implements NotificationProvider {
	private static final String TAG = MelvaLinService.class.getSimpleName();
	/**
	 * Static, so every construction overwrites it for all instances; it stays null until the first
	 * instance exists.
	 */
	private static String apiRoot;
	private static WebService webService;

	/**
	 * Instance cached by getInstance; create() does not set or consult it.
	 */
	private static MelvaLinService amtvService = null;
	private ResponseParser parser;

	private MelvaLinService(Context ctx) {
		apiRoot = ctx.getString(R.string.apiRoot);
		parser = ResponseParser.create();
		// Replaces the shared WebService, so a later create() call also changes what an earlier
		// instance downloads through.
		webService = WebService.create(ctx);
	}

	public static MelvaLinService create(Context context) {
		return new MelvaLinService(context);
	}

	/**
	 * Lazily builds the cached instance on the first call; later calls ignore their context and
	 * return the same object.
	 */
	public static MelvaLinService getInstance(Context context) {
		if (amtvService == null) {
			amtvService = create(context);
		}

		return amtvService;
	}

	public List<Dealer> getDealers(Context context) throws MelvaLinException {
		try {
			String url = getDealersUrl(context);
			String dealerData = webService.getResponseData(url);
			List<Dealer> dealers = parser.parseDealers(context, webService, dealerData);
			// Sorts in place by Dealer's natural ordering, so the parser must return a modifiable
			// list.
			Collections.sort(dealers);

			return dealers;
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_dealers);
			throw new MelvaLinException(message, e);
		}
	}

	public String getDealerApiKey(Context context, Dealer dealer) throws MelvaLinException {
		try {
			String url = getDealerApiKeyUrl(context, dealer);
			String apiKeyResponse = webService.getResponseData(url);
			String apiKey = parser.parseFlurryApiKey(context, webService, apiKeyResponse);
			return apiKey;
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_flurry_api_key);
			throw new MelvaLinException(message, e);
		}
	}

	public Drawable getBackground(Context context, Dealer dealer) throws MelvaLinException {
		try {
			String backgroundUrl = getBackgroundUrl(context, dealer);
			Drawable background = getImage(context, backgroundUrl);
			return background;
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_background);
			throw new MelvaLinException(message, e);
		}
	}

	public Category[] getCategories(Context context, Dealer dealer) throws MelvaLinException {
		try {
			String url = getCategoriesUrl(context, dealer);
			String categoryData = webService.getResponseData(url);
			return parser.parseCategories(context, webService, categoryData);
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_categories);
			throw new MelvaLinException(message, e);
		}
	}

	public Product[] getProducts(Context context, Dealer dealer, int categoryId) throws MelvaLinException {
		try {
			String url = getProductsUrl(context, dealer, categoryId);
			String productData = webService.getResponseData(url);
			return parser.parseProducts(context, webService, productData);
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_products);
			throw new MelvaLinException(message, e);
		}
	}

	/**
	 * Unlike the other fetches, this one never throws: on any error it logs and returns null, so
	 * callers must check for null.
	 */
	@Override
	public Collection<Notification> getNotifications(Context context, Dealer dealer) {
		Collection<Notification> notifications;
		try {
			String url = getNotificationsUrl(context, dealer);
			String notificationsData = webService.getResponseData(url);
			notifications = parser.parseNotifications(context, webService, notificationsData);
		} catch (Exception e) {
			Logger.logError(TAG, "Error loading notifications: " + e.getLocalizedMessage());
			notifications = null;
		}
		
		return notifications;
	}
	
	
	/**
	 * Same as getNotifications but requests the geo variant of the feed, adding geo=true to the
	 * query.
	 */
	@Override
	public Collection<Notification> getGeoNotification(Context context, Dealer dealer) {
		Collection<Notification> notifications;
		try {
			String url = getNotificationsUrl(context, dealer, true);
			String notificationsData = webService.getResponseData(url);
			notifications = parser.parseNotifications(context, webService, notificationsData);
		} catch (Exception e) {
			Logger.logError(TAG, "Error loading notifications: " + e.getLocalizedMessage());
			notifications = null;
		}
		
		return notifications;
	}

	/**
	 * Opening the stream happens outside the try, so a failure there propagates as thrown by
	 * WebService and skips the report-and-wrap step below.
	 */
	private Drawable getImage(Context context, String url) throws MelvaLinException {
		InputStream responseStream = webService.getResponseStream(url);
		try {
			Drawable image;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory at
				// the cost of alpha. A 1000x800 image takes about 1.6 MB instead of 3.2 MB.
				options.inPurgeable = true;
				options.inPreferredConfig=Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeStream(responseStream, null, options);
				image = new BitmapDrawable(bitmap);
				responseStream.close();
				return image;
			} catch (Exception e) {
				// Decode errors are logged and reported through ErrorUtil before being wrapped, so
				// callers receive only the generic image-loading message.
				String detailMessage = context.getResources().getString(
						R.string.error_creating_image_from_url);
				ErrorUtil.logAndReportException(TAG, detailMessage, e);
				String message = context.getString(R.string.error_loading_image);
				throw new MelvaLinException(message, e);
			}
		} finally {
			// Runs on both the success and failure paths, so the stream is closed even when
			// decoding throws.
			IOUtils.close(responseStream);
		}
	}

	/**
	 * Downloads every gallery image in sequence. A single failed image aborts the whole set, with
	 * no partial array returned. A gallery count of 0 yields an empty array.
	 */
	public Drawable[] getPics(Context context, Product product) throws MelvaLinException {
		try {
			int count = product.getGalleryCount();
			Drawable[] pics = new Drawable[count];
			for (int i = 0; i < count; i++) {
				// Gallery files are numbered from 1. A count of 3 requests images _1, _2 and _3.
				String picUrl = getProductImageUrl(context, product, i + 1);
				pics[i] = getImage(context, picUrl);
			}
			return pics;
		} catch (Exception e) {
			String message = context.getString(R.string.error_loading_product_pics);
			throw new MelvaLinException(message, e);
		}
	}

	/**
	 * Constructs the url for loading the dealers.
	 * 
	 * @return the dealer url
	 */
	public String getDealersUrl(Context context) {
		// Produces apiRoot + flashDataPath + "?mode=get_all_accounts".
		return apiRoot + context.getString(R.string.flashDataPath) + "?"
				+ getParameterString("mode", "get_all_accounts");
	}

	/**
	 * Constructs the url for loading the dealer's Flurry API key.
	 * 
	 * @return the API key url
	 */
	private String getDealerApiKeyUrl(Context context, Dealer dealer) {
		// Only this builder checks for a null dealer. The others would fail with a
		// NullPointerException on dealer.getId().
		if (dealer == null)
			throw new IllegalArgumentException("dealer=null");
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.flashDataPath));
		sb.append("?");
		sb.append(getParameterString("mode", "get_flurry_code1"));
		// The query is mode, then id, then code, each joined by "&".
		sb.append("&").append(getParameterString("id", dealer.getId()));
		sb.append("&").append(getParameterString("code", dealer.getCode()));
		return sb.toString();
	}

	/**
	 * Constructs the url for loading the dealer's background image.
	 * 
	 * @return the background url
	 */
	private String getBackgroundUrl(Context context, Dealer dealer) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.assetPath));
		// The background resource string is appended directly after the id, with no separator
		// added here.
		sb.append("/").append(dealer.getId()).append(context.getString(R.string.background));
		return sb.toString();
	}

	private String getProductImageUrl(Context context, Product product, int i) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.assetPath));
		sb.append("/").append(product.getId());
		sb.append(context.getString(R.string.gallery));
		// For a product id of 42 and i = 2, the tail is assetPath + "/42" + gallery + "/42_2.jpg".
		sb.append("/").append(product.getId()).append("_").append(Integer.toString(i)).append(".jpg");
		return sb.toString();
	}

	public String getProduct360Url(Context context, Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.product360Path));
		// The product id goes in as the raw "id" query value, without passing through
		// getParameterString.
		sb.append("?id=").append(product.getId());
		return sb.toString();
	}
	
	public String getProductVideoUrl(Context context, Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.assetPath));
		// Unlike the gallery URL, the video URL adds nothing after the id except the video suffix
		// resource.
		sb.append("/").append(product.getId()).append(context.getString(R.string.product_video_suffix));
		return sb.toString();
	}
	
	
	private String getCategoriesUrl(Context context, Dealer dealer) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.flashDataPath));
		sb.append("?");
		sb.append(getParameterString("id", dealer.getId()));
		sb.append("&").append(getParameterString("code", dealer.getCode()));
		// Parameter order here is id, code, mode, whereas the dealer key URL puts mode first.
		sb.append("&").append(getParameterString("mode", "get_template_list_iphone"));
		return sb.toString();
	}

	private String getProductsUrl(Context context, Dealer dealer, int categoryId) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.flashDataPath));
		sb.append("?");
		sb.append(getParameterString("id", dealer.getId()));
		sb.append("&").append(getParameterString("code", dealer.getCode()));
		sb.append("&").append(getParameterString("mode", "get_display_data_iphone"));
		// The category is sent as template_compid, in decimal form.
		sb.append("&").append(getParameterString("template_compid", Integer.toString(categoryId)));
		return sb.toString();
	}

	private String getNotificationsUrl(Context context, Dealer dealer, boolean geo) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiRoot);
		sb.append(context.getString(R.string.flashDataPath));
		sb.append("?");
		sb.append(getParameterString("id", dealer.getId()));
		sb.append("&").append(getParameterString("code", dealer.getCode()));
		sb.append("&").append(getParameterString("mode", "get_notifications"));
		// The geo flag only adds a parameter. When false, the URL matches the plain notifications
		// request exactly.
		if (geo) {
			sb.append("&").append(getParameterString("geo", "true"));
		}
		return sb.toString();
	}
	
	/**
	 * Two-argument form used by getNotifications, always requesting the non-geo feed.
	 */
	private String getNotificationsUrl(Context context, Dealer dealer) {
		return getNotificationsUrl(context, dealer, false);
	}
	
	/**
	 * Joins the name and value with "=" exactly as given, with no URL encoding. Values containing
	 * "&", "=" or spaces pass through unchanged into the query string.
	 */
	private String getParameterString(String name, String value) {
		return name + "=" + value;
	}
}
