package com.melvalin.menu;

public class CategoryAction {

	public enum Type {
		PRODUCT, HYPERLINK, PHONE, MENU
	}

	private Type type;
	private String target;
	private UserAgent userAgent;

	public CategoryAction(Type type, String target) {
		this(type, target, null);
	}

	public CategoryAction(Type type, String target, UserAgent userAgent) {
		this.type = type;
		this.target = target;
		this.userAgent = userAgent;
	}

	public Type getType() {
		return type;
	}

	/**
	 * @return the URL of a hyperlink or the number of a phone action
	 */
	public String getTarget() {
		return target;
	}

	public UserAgent getUserAgent() {
		return userAgent;
	}
}
