/*
 * Wraps one of the five Type commands of the product bar, fixed at construction.
 */
package com.melvalin.menu;

public class ProductAction {

	public enum Type {
		SHOW_MENU, SHOW_PICS, SHOW_VIDEO, SHOW_360, SHOW_MORE
	}

	private Type type;

	public ProductAction(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
