/*
 * Holds one menu category: its id, name, icon, where its button sits, and what tapping it does.
 * The constructor derives the navigation bar from the bottom-nav position and builds a
 * CategoryAction from the action type, choosing which of url, userAgent and phoneNumber it uses,
 * and the getters only read those results back.
 */
package com.melvalin.dealer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.util.MelvaLinException;

public class Category {
	Context context;
	int id;
	String name;
	Drawable icon;
	CategoryButton.NavBar navBar;
	CategoryButton.BottomNavPosition bottomNavPosition;
	CategoryAction action;

	public Category(int id, String name, CategoryAction.Type actionType,
			Drawable icon, CategoryButton.BottomNavPosition position, String url,
			UserAgent userAgent, String phoneNumber)
			throws MelvaLinException {
		// A null position, or one outside ZERO to FOUR, keeps the left nav; position TWO, for
		// example, yields BOTTOMNAV.
		CategoryButton.NavBar navBar = CategoryButton.NavBar.LEFTNAV;
		if (position != null) {
			switch (position) {
			case ZERO:
			case ONE:
			case TWO:
			case THREE:
			case FOUR:
				navBar = CategoryButton.NavBar.BOTTOMNAV;
				break;
			default:
				break;
			}
		}

		this.id = id;
		this.name = name;
		this.icon = icon;
		this.navBar = navBar;

		// bottomNavPosition stays null for left-nav categories, so check getNavBar before relying
		// on it.
		if (navBar == CategoryButton.NavBar.BOTTOMNAV) {
			this.bottomNavPosition = position;
		}

		// actionType must not be null, since switching on a null enum throws NullPointerException;
		// a type not listed here leaves action null.
		switch (actionType) {
		case PRODUCT:
			this.action = new CategoryAction(CategoryAction.Type.PRODUCT, null);
			break;
		case HYPERLINK:
			this.action = new CategoryAction(CategoryAction.Type.HYPERLINK, url, userAgent);
			break;
		case PHONE:
			this.action = new CategoryAction(CategoryAction.Type.PHONE, phoneNumber);
			break;
		case MENU:
			this.action = new CategoryAction(CategoryAction.Type.MENU, null);
			break;
		default:
			break;
		}
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public CategoryButton.NavBar getNavBar() {
		return navBar;
	}

	public CategoryButton.BottomNavPosition getBottomNavBarPosition() {
		return bottomNavPosition;
	}

	public CategoryAction getAction() {
		return action;
	}

	@Override
	public String toString() {
		return name;
	}
}
