/*
 * Sends named analytics events through FlurryAgent for user actions such as opening categories and
 * products, calling a dealer and loading web pages. initialize reads the dealer's API key and the
 * event labels into static fields that the log methods read, so it has to run before logging;
 * getAppKey runs it on first use. Most events are named by joining a label with the item's name
 * and id, while a few use fixed names.
 */
package com.melvalin.analytics;

import android.content.Context;
import android.content.res.Resources;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Product;
import com.melvalin.service.DealerService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryEvents {

	/**
	 * Set only by initialize; a null value means initialize has not run yet, and getAppKey uses
	 * that as its trigger.
	 */
	private static String appKey;
	/**
	 * These label prefixes come from string resources and stay null until initialize runs.
	 */
	private static String categoryClickedLabel;
	private static String productClickedLabel;
	private static String productPicsClickedLabel;
	private static String productVideoClickedLabel;
	private static String product360ClickedLabel;
	private static String productMoreClickedLabel;
	private static String phoneCallMadeLabel;
	private static String webViewUrlLoadLabel;

	public static void initialize(Context context) {
		Resources resources = context.getResources();
		DealerService dealerService = BaseApplication.getDealerService();
		
		// The API key comes from the app's own dealer record, looked up through the shared dealer
		// service, rather than from resources.
		appKey = dealerService.getAppDealer(context).getFlurryApiKey();
		categoryClickedLabel = resources.getString(R.string.category_clicked_label);
		productClickedLabel = resources.getString(R.string.product_clicked_label);
		productPicsClickedLabel = resources.getString(R.string.product_pics_clicked_label);
		productVideoClickedLabel = resources.getString(R.string.product_video_clicked_label);
		product360ClickedLabel = resources.getString(R.string.product_360_clicked_label);
		productMoreClickedLabel = resources.getString(R.string.product_more_clicked_label);
		phoneCallMadeLabel = resources.getString(R.string.phone_call_made_label);
		webViewUrlLoadLabel = resources.getString(R.string.web_view_url_load_label);
		
	}

	public static String getAppKey(Context context) {
		if(appKey == null) {
			initialize(context);
		}
		return appKey;
	}

	public static void logCategoryClicked(Category category) {
		String categoryClickedEventName;
		// A category named Push Notification, in any letter case, logs one fixed event instead of
		// a labelled one, and its id is left out.
		if(category.getName().equalsIgnoreCase("Push Notification")){
			categoryClickedEventName = "Push Notification Read";
		} else{
			// For example, a category named Shoes with id 7 gives the category label followed by
			// ": Shoes 7".
			categoryClickedEventName = getEventName(categoryClickedLabel, 
					category.getName() + " " + category.getId());
		}

		FlurryAgent.onEvent(categoryClickedEventName);
	}
	
	private static String getEventName(String eventType, String eventDescription) {
		// Joins the type and the description with a colon and a space; every labelled event name
		// in this class is built here.
		return eventType + ": " + eventDescription;
	}

	public static void logProductClicked(Product product) {
		String productClickedEventName = 
				getEventName(productClickedLabel, product.getName() + " " + product.getId());
		
		FlurryAgent.onEvent(productClickedEventName);
	}

	public static void logProductPicsClicked(Product product) {
		String productPicsClickedEventName = 
				getEventName(productPicsClickedLabel, product.getName() + " " + product.getId());
		
		FlurryAgent.onEvent(productPicsClickedEventName);
	}

	public static void logProductVideoClicked(Product product) {
		String productVideoClickedEventName =
				getEventName(productVideoClickedLabel, product.getName() + " " + product.getId());
		
		FlurryAgent.onEvent(productVideoClickedEventName);
	}

	public static void logProduct360Clicked(Product product) {
		String productClicked360EventName = 
				getEventName(product360ClickedLabel, product.getName() + " " + product.getId());
		
		FlurryAgent.onEvent(productClicked360EventName);
	}

	public static void logProductMoreClicked(Product product) {
		String productMoreClickedEventName =
				getEventName(productMoreClickedLabel, product.getName() + " " + product.getId());
		
		FlurryAgent.onEvent(productMoreClickedEventName);
	}

	public static void logPhoneCall(String dealerName, String dealerNumber) {
		// The dealer's name and number are joined with a space, so each dealer and number pair
		// gets its own event name.
		String phoneCallMadeEventName =
				getEventName(phoneCallMadeLabel, dealerName + " " + dealerNumber);
		
		FlurryAgent.onEvent(phoneCallMadeEventName);
	}

	public static void logWebViewUrlLoad(String url) {
		Map<String, String> urlParam = new HashMap<String, String>();
		// The URL is sent as a parameter under the key URL rather than in the event name, so all
		// page loads share one event name.
		urlParam.put("URL", url);
		
		FlurryAgent.onEvent(webViewUrlLoadLabel, urlParam);
	}
	
    public static void logLocationNotificationSent() {
        // Fixed event names that are not read from resources, so they do not depend on initialize
        // having run.
        FlurryAgent.onEvent("Location Targeting Message Sent");
    }
    
    public static void logAppLaunchedViaNotification() {
        FlurryAgent.onEvent("Push Notification Engaged");
    }

}
