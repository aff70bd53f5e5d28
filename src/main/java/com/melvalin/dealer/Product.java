/*
 * Describes a product in a category, with its name, description, action URI and flags for video
 * and 360 spin. Images are not held in fields: the full constructor downloads the icon through
 * WebService and ImageCacher stores it under the product id, and getIcon, getPics, setPics and
 * picsCached each create a new ImageCacher that reads or writes by that same id. The
 * three-argument constructor only sets id, name and display name, leaving the rest at their
 * defaults.
 */
package com.melvalin.dealer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melvalin.menu.UserAgent;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ImageCacher;
import com.melvalin.webservice.WebService;

import java.net.URI;
import java.net.URISyntaxException;

public class Product {
	private static final String TAG = Product.class.getSimpleName();

	int id;
	String name;
	String[] picPaths;
	URI action;
	private UserAgent actionUserAgent;
	Category category;
	boolean hasVideo;
	boolean hasSpin;
	String displayName;
	String description;
	int galleryCount;
	boolean isActive;

	public Product(int id, String name, String displayName) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
	}

	/**
	 * id must be assigned before cacheDrawable runs, because the icon is cached under this.id; a
	 * failed download or cache surfaces as MelvaLinException and no Product is built. displayName
	 * stays null here.
	 */
	public Product(Context context, WebService webService, int id, String name,
			String imgPath, int galleryCount, String url,
			UserAgent actionUserAgent, String description, boolean hasSpin,
			boolean hasVideo) throws MelvaLinException {
		this.id = id;
		this.name = name;
		this.cacheDrawable(context, webService, imgPath);
		this.galleryCount = galleryCount;
		this.action = parseUri(url);
		this.actionUserAgent = actionUserAgent;
		this.description = description;
		this.hasSpin = hasSpin;
		this.hasVideo = hasVideo;
	}

	/**
	 * Returns null instead of throwing when url is not a valid URI, so getAction can return null.
	 */
	private URI parseUri(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			Log.e(TAG, "Error parsing URL: " + url);
		}

		return uri;
	}

	private void cacheDrawable(Context context, WebService webService,
			String imgPath) throws MelvaLinException {
		// Drops the first 8 characters of imgPath before the request, so a 20-character path
		// becomes its last 12; a path shorter than 8 characters throws
		// StringIndexOutOfBoundsException.
		Drawable drawable = webService.getImage(context, imgPath.substring(8));

		ImageCacher ic = new ImageCacher(context);
		ic.cache(context, this.id, drawable, "icon");
	}

	// Accessors
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public URI getAction() {
		return action;
	}

	public UserAgent getUserAgent() {
		return actionUserAgent;
	}

	public void setAction(URI action) {
		this.action = action;
	}

	/**
	 * Reads back the entry cacheDrawable wrote, using the same id and "icon" tag.
	 */
	public Drawable getIcon(Context context) {
		ImageCacher ic = new ImageCacher(context);
		Drawable icon = ic.load(context, this.id, "icon");
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getGalleryCount() {
		return galleryCount;
	}

	public Drawable[] getPics(Context context) {
		ImageCacher ic = new ImageCacher(context);
		Drawable[] drawables = ic.load(context, this);
		return drawables;
	}

	public boolean setPics(Context context, Drawable[] drawables)
			throws MelvaLinException {
		ImageCacher ic = new ImageCacher(context);
		boolean status = ic.cache(context, this.id, drawables);
		return status;
	}

	public boolean hasVideo() {
		return hasVideo;
	}

	public boolean has360() {
		return hasSpin;
	}

	public boolean picsCached(Context context) {
		ImageCacher ic = new ImageCacher(context);
		return ic.picsCached(this.id);
	}
}
