/*
 * Turns web-service response strings into dealers, categories, products, notifications and saved
 * map locations. Most responses are split on the literal token "{&}" into pairs joined by "{=}",
 * and each value is URL-decoded into a map. List fields are pipe-separated strings. The id list's
 * length sets how many entries are read from every companion list, so all lists are indexed in
 * step. Category parsing also reads up to five coordinate pairs from the same map and saves them
 * through a location manager taken from the service manager.
 */
package com.melvalin.webservice;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.Service;
import com.melvalin.ServiceManager;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.location.Location;
import com.melvalin.location.LocationManager;
import com.melvalin.location.LocationManagerFactory;
import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.notification.Notification;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ErrorUtil;
import com.melvalin.util.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseParser {
	private static final String TAG = ResponseParser.class.getSimpleName();
	/**
	 * Size passed to getArray to mean "read every element", as opposed to a fixed count taken from
	 * the id list.
	 */
	private static final int UNKNOWN = -1;

	// keys for the account arrays
	private static final String ACCOUNT_ID_LIST = "account_id_list";
	private static final String ACCOUNT_CODE_LIST = "account_code_list";
	private static final String ACCOUNT_LIST = "account_list";

	// keys for the category arrays
	private static final String ID_ICON_LIST = "icon_id_list";
	private static final String ICON_LABEL_LIST = "icon_label_list";
	private static final String ICON_IMAGE_LIST = "icon_image_list";
	private static final String ICON_BUTTONTYPE_LIST = "icon_buttontype_list";
	private static final String ICON_NAVBARORDER_LIST = "icon_navbarorder_list";
	private static final String ICON_ACTIONURL_LIST = "icon_actionurl_list";
	private static final String ICON_ACTIONURL_USERAGENT_LIST = "icon_actionurl_useragent_list";
	private static final String ICON_PHONENUM_LIST = "icon_phonenum_list";

	// keys for the product arrays
	private static final String ICON_DESCRIPTION_LIST = "icon_description_list";
	private static final String ICON_HAS_SPIN = "icon_has_spin";
	private static final String ICON_HAS_VIDEO = "icon_has_video";
	private static final String ICON_GALLERY_COUNTS = "icon_gallery_counts";
	private static final String ICON_URL_LIST = "icon_url_list";

	/**
	 * Braces and '=' are escaped so String.split matches the literal tokens "{=}" and "{&}"
	 * instead of treating them as regex syntax.
	 */
	private static final String REGEX_EQUAL = "\\{\\=\\}";
	private static final String REGEX_AMPERSAND = "\\{\\&\\}";
	private static final String REGEX_PIPE = "\\|";

	private static final String PRODUCT = "Product";
	private static final String HYPERLINK = "Hyperlink";
	private static final String PHONE = "Phone";

	public static ResponseParser create() {
		return new ResponseParser();
	}

	/**
	 * The account id list must be present, because its length drives the loop. The code and name
	 * lists are read to exactly that length, so a shorter list is padded with empty strings.
	 */
	public List<Dealer> parseDealers(Context c, WebService webService, String rawDealerData)
			throws MelvaLinException {
		Map<String, String> data = getMap(rawDealerData, REGEX_AMPERSAND);

		// get the arrays for the Dealer constructor
		String[] ids = getArray(c, ACCOUNT_ID_LIST, data, UNKNOWN);
		int accountCount = ids.length;
		String[] codes = getArray(c, ACCOUNT_CODE_LIST, data, accountCount);
		String[] dealerNames = getArray(c, ACCOUNT_LIST, data, accountCount);

		List<Dealer> dealers = new ArrayList<Dealer>();
		for (int i = 0; i < accountCount; i++) {
			String id = ids[i];
			String code = codes[i];
			String name = dealerNames[i];
			dealers.add(new Dealer(id, code, name));
		}

		return dealers;
	}

	/**
	 * Returns everything after the first plain '=', so "key=abc" gives "abc". With no '=', indexOf
	 * returns -1 and the whole response comes back unchanged.
	 */
	public String parseFlurryApiKey(Context c, WebService webService, String apiKeyResponse) {
		Logger.logDebug(TAG, "> parseFlurryApiKey(Context, WebService, String)");
		return apiKeyResponse.substring(apiKeyResponse.indexOf("=") + 1);
	}

	/**
	 * The id list is read in full, and every other list is read to the id count. The user-agent
	 * list may be absent, but the other lists are indexed directly and must be present.
	 */
	public Category[] parseCategories(Context context, WebService webService,
			String rawCatagoryData) throws MelvaLinException {
		// parse data for categories
		Map<String, String> data = getMap(rawCatagoryData, REGEX_AMPERSAND);

		// get the arrays for the Category constructor
		String[] ids = getArray(context, ID_ICON_LIST, data, UNKNOWN);
		int categoryCount = ids.length;
		String[] labels = getArray(context, ICON_LABEL_LIST, data, categoryCount);
		String[] iconPaths = getArray(context, ICON_IMAGE_LIST, data, categoryCount);
		String[] buttonTypes = getArray(context, ICON_BUTTONTYPE_LIST, data, categoryCount);
		String[] bottomNavLocations = getArray(context, ICON_NAVBARORDER_LIST, data, categoryCount);
		String[] actionUrls = getArray(context, ICON_ACTIONURL_LIST, data, categoryCount);
		String[] actionUrlUserAgents = getArray(context, ICON_ACTIONURL_USERAGENT_LIST, data,
				categoryCount);
		String[] phoneNumbers = getArray(context, ICON_PHONENUM_LIST, data, categoryCount);

		// create Category array
		int numberOfCategories = ids.length;
		// The user agent is declared outside the loop. If the user-agent list is missing it stays
		// null for every category; otherwise each entry overwrites it.
		UserAgent actionUrlUserAgent = null;
		Category[] categories = new Category[numberOfCategories];
		for (int i = 0; i < numberOfCategories; i++) {
			// A non-numeric id throws NumberFormatException, which is not caught here.
			int id = Integer.parseInt(ids[i]);
			String label = labels[i];
			CategoryAction.Type type = toCategoryActionType(buttonTypes[i]);
			// Requests one image from the web service per category, in list order.
			Drawable icon = toDrawable(context, webService, iconPaths[i]);
			CategoryButton.BottomNavPosition bottomNavPosition = getBottomNavPosition(bottomNavLocations[i]);
			String actionUrl = actionUrls[i];
			if (actionUrlUserAgents != null) {
				actionUrlUserAgent = parseUserAgent(actionUrlUserAgents[i]);
			}
			String phoneNumber = phoneNumbers[i];
			categories[i] = new Category(id, label, type, icon, bottomNavPosition, actionUrl,
					actionUrlUserAgent, phoneNumber);
		}

		// create list of Location
		List<Location> locations = parseLocations(data);

		// save the locations
		LocationManagerFactory locationManagerFactory = (LocationManagerFactory) ServiceManager
				.getService(context, Service.LOCATION_MANAGER_FACTORY);
		LocationManager locationManager = locationManagerFactory.newLocationManager();
		locationManager.saveLocations(context, locations);

		return categories;
	}

	/**
	 * Looks up the keys location1 to location5 in order and keeps only the ones that parse. For
	 * example, "30.5,-97.5" gives latitude 30.5 and longitude -97.5.
	 */
	protected List<Location> parseLocations(Map<String, String> data) {
		// List of locations (query string parameters we're looking for)
		String[] locationKeys = { "location1", "location2", "location3", "location4", "location5" };
		List<Location> locations = new ArrayList<Location>();  
		
		for (String locationKey : locationKeys) {
			String rawLocationValue = data.get(locationKey);
			if(rawLocationValue == null) {
				Logger.logDebug(TAG, "rawLocationValue is null; skipping");
			}
			else {
				// Parts after the second comma are ignored. An empty value splits to a single "",
				// which parseDouble rejects, so that location is skipped.
				String[] coordinates = rawLocationValue.split(",");  // format is 30.5,-97.5
				double latitude;
				double longitude;
				
				// if there is an error parsing (invalid format), skip the location
				try {
					latitude = Double.parseDouble(coordinates[0]);
					longitude = Double.parseDouble(coordinates[1]);
				} catch (NumberFormatException e) {
					Logger.logException(TAG, "Error parsing double from " + rawLocationValue, e);
					continue;
				} catch (ArrayIndexOutOfBoundsException e) {
					Logger.logException(TAG, "Error parsing double from " + rawLocationValue, e);
					continue;
				}

				Location location = Location.create(latitude, longitude);
				locations.add(location);
			}
		}
		return locations;
	}

	private UserAgent parseUserAgent(String s) {
		// Matches "d" or "m" ignoring case. Any other text yields null instead of an exception.
		return (s.equalsIgnoreCase("d")) ? UserAgent.DESKTOP
				: (s.equalsIgnoreCase("m")) ? UserAgent.MOBILE : null;
	}

	private Drawable toDrawable(Context context, WebService webService, String imagePath)
			throws MelvaLinException {
		// The first 8 characters of the path are dropped before the image is requested. A null
		// path gives a null icon, while a non-null path shorter than 8 characters throws.
		return (imagePath != null) ? webService.getImage(context, imagePath.substring(8)) : null;
	}

	private CategoryButton.BottomNavPosition getBottomNavPosition(String positionString) {
		// Exact, case-sensitive match on "No" or "1" through "4". Anything else, including an
		// empty padded entry, maps to null.
		return positionString.equals("No") ? CategoryButton.BottomNavPosition.NO : positionString.equals("1") ? CategoryButton.BottomNavPosition.ONE : positionString.equals("2") ? CategoryButton.BottomNavPosition.TWO : positionString.equals("3") ? CategoryButton.BottomNavPosition.THREE : positionString.equals("4") ? CategoryButton.BottomNavPosition.FOUR : null;
	}

	private CategoryAction.Type toCategoryActionType(String typeString) {
		// Case-sensitive match against the three constants. An unrecognised button type yields
		// null.
		return typeString.equals(HYPERLINK) ? CategoryAction.Type.HYPERLINK : typeString
				.equals(PRODUCT) ? CategoryAction.Type.PRODUCT : typeString.equals(PHONE) ? CategoryAction.Type.PHONE
				: null;
	}

	private String[] getArray(Context c, String key, Map<String, String> source, int size)
			throws MelvaLinException {
		// A key missing from the map gives a null string, which the overload below turns into a
		// null array.
		String pipeSeparatedString = source.get(key);

		String[] values = getArray(c, pipeSeparatedString, size);

		return values;
	}

	/**
	 * Splits string into array at occurrences of '|'.
	 * 
	 * @param pipeSeparatedString
	 * @param size
	 *            number of indices expected; if the string contains more than
	 *            <code>size</code> occurrences of the '|' character, the
	 *            remainder of the string will be ignored; if -1, all elements
	 *            will be parsed regardless of how many there are
	 * @return array representing the parsed, pipe-separated string, or null
	 *         if the string is null
	 * @throws MelvaLinException
	 *             if there was an error with the API response
	 */
	private String[] getArray(Context context, String pipeSeparatedString, int size)
			throws MelvaLinException {
		String[] strings;
		if (pipeSeparatedString == null)
			strings = null;
		else {
			List<String> parsedStrings = new ArrayList<String>();

			try {
				String remainingCharacters = pipeSeparatedString;
				// In full-read mode the loop stops when the remainder is empty. So "a|b|" gives
				// ["a","b"], and an empty value gives a zero-length array.
				if (size == UNKNOWN) {
					while (remainingCharacters.length() > 0) {
						remainingCharacters = extractNextString(parsedStrings, remainingCharacters);
					}
				} else {
					// The length test is always true, so only the count ends the loop. After the
					// last separator each call adds "", so "a|b" with size 4 gives
					// ["a","b","",""], and "a|b|c" with size 2 gives ["a","b"].
					while (remainingCharacters.length() >= 0 && parsedStrings.size() < size) {
						remainingCharacters = extractNextString(parsedStrings, remainingCharacters);
					}
				}
			} catch (NullPointerException e) {
				String message = context.getResources().getString(
						R.string.error_parsing_api_response);
				ErrorUtil.logAndReportException(TAG, message + "(" + pipeSeparatedString + ")", e);
				throw new MelvaLinException(message, e);
			}

			strings = parsedStrings.toArray(new String[0]);
		}
		return strings;
	}

	/**
	 * Adds the text up to the next '|' to parsedStrings and returns the rest
	 * after the separator, or "" if there is no separator left.
	 */
	private String extractNextString(List<String> parsedStrings, String remainingCharacters) {
		String lastString;
		// Adjacent separators produce empty entries, so "a||b" yields "a", "", "b".
		int index = remainingCharacters.indexOf('|');
		if (index >= 0) {
			String currentString = remainingCharacters.substring(0, index);
			parsedStrings.add(currentString);
			lastString = remainingCharacters.substring(index + 1);
		} else {
			parsedStrings.add(remainingCharacters);
			lastString = "";
		}
		return lastString;
	}

	/**
	 * Builds a key/value map from "{&}"-separated pairs. For example, "a{=}1{&}b" gives a→"1" and
	 * b→"". A repeated key keeps its last value.
	 */
	private Map<String, String> getMap(String data, String nameValuePairSeparator) {
		Map<String, String> map = new HashMap<String, String>();
		String[] nameValuePairs = getNameValuePairs(data, nameValuePairSeparator);
		for (String nameValuePair : nameValuePairs) {
			// String.split drops trailing empty parts, so "a{=}" splits to just ["a"]. A pair with
			// two "{=}" tokens splits into three parts; both cases get an empty value.
			String[] splitPair = nameValuePair.split(REGEX_EQUAL);
			String key = splitPair[0];
			String value = "";  // empty value when the pair has no value part
			if (splitPair.length == 2) {
				value = decode(splitPair[1]);
			}
			map.put(key, value);
		}
		return map;
	}

	private String[] getNameValuePairs(String data, String nameValuePairSeparator) {
		return data.split(nameValuePairSeparator);
	}

	private String decode(String string) {
		// Decodes %XX escapes and turns '+' into a space, using the platform default charset.
		return URLDecoder.decode(string);
	}

	/**
	 * Uses the same scheme as categories, with product-specific lists. Gallery counts, spin flags
	 * and video flags must be integers; an empty padded entry makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Product[] parseProducts(Context context, WebService webService, String productData)
			throws MelvaLinException {
		// parse data for products
		Map<String, String> data = getMap(productData, REGEX_AMPERSAND);

		// get the arrays for the Product constructor
		String[] ids = getArray(context, ID_ICON_LIST, data, UNKNOWN);
		int productCount = ids.length;
		String[] labels = getArray(context, ICON_LABEL_LIST, data, productCount);
		String[] iconPaths = getArray(context, ICON_IMAGE_LIST, data, productCount);
		String[] galleryCounts = getArray(context, ICON_GALLERY_COUNTS, data, productCount);
		String[] urls = getArray(context, ICON_URL_LIST, data, productCount);
		String[] urlUserAgents = getArray(context, ICON_ACTIONURL_USERAGENT_LIST, data,
				productCount);
		String[] descriptions = getArray(context, ICON_DESCRIPTION_LIST, data, productCount);
		String[] hasSpins = getArray(context, ICON_HAS_SPIN, data, productCount);
		String[] hasVideos = getArray(context, ICON_HAS_VIDEO, data, productCount);

		// create Product array
		int numberOfProducts = ids.length;
		// As with categories, this user agent stays null when the list is absent and is otherwise
		// replaced per product.
		UserAgent userAgent = null;
		Product[] products = new Product[numberOfProducts];
		for (int i = 0; i < numberOfProducts; i++) {
			int id = Integer.parseInt(ids[i]);
			String label = labels[i];
			String iconPath = iconPaths[i];
			int galleryCount = Integer.parseInt(galleryCounts[i]);
			String url = urls[i];
			if (urlUserAgents != null) {
				userAgent = parseUserAgent(urlUserAgents[i]);
			}
			String description = descriptions[i];
			boolean hasSpin = parseValue(hasSpins[i]);
			boolean hasVideo = parseValue(hasVideos[i]);
			products[i] = new Product(context, webService, id, label, iconPath, galleryCount, url,
					userAgent, description, hasSpin, hasVideo);
		}

		return products;
	}

	public Collection<Notification> parseNotifications(Context context, WebService webService, String notificationsData)
			throws MelvaLinException {
		
		// Unlike the other parsers, this one splits on a plain '&' and reads only the first two
		// terms, so at most one notification is returned.
		String[] terms = notificationsData.split("\\&");
		// The id and title values are taken by skipping a fixed number of leading characters in
		// each term (16 and 19). Only the title is URL-decoded.
		String notificationId = terms[0].substring(16);
		String encodedTitle = terms[1].substring(19);
		String title = decode(encodedTitle);
		
		Collection<Notification> notifications = new ArrayList<Notification>(); 
		notifications.add(new Notification(Integer.parseInt(notificationId), title));
		return notifications;
	}
	
	private boolean parseValue(String valueString) {
		// Any positive integer counts as true, so "1" gives true while "0" and negative numbers
		// give false. Non-integer text throws NumberFormatException.
		return Integer.parseInt(valueString) > 0;
	}
}
