package com.melvalin.menu;

/**
 * The browser a web page is asked for as: the device's own (mobile) or a desktop browser.
 */
public enum UserAgent {
	MOBILE, DESKTOP;

	private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 "
			+ "(KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";

	private static String deviceUserAgent;

	/**
	 * @param userAgent the device's own user agent, as its web view reports it
	 */
	public static void initialize(String userAgent) {
		deviceUserAgent = userAgent;
	}

	@Override
	public String toString() {
		return this == DESKTOP ? DESKTOP_USER_AGENT : deviceUserAgent;
	}
}
