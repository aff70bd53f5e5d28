/*
 * A button that shows a category's name and reads its label, icon and bottom bar position from
 * that category on each call. The static colour getters read the context that BaseApplication
 * holds, so they need the application to have been created first.
 */
package com.melvalin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Category;

public class CategoryButton extends Button {

	public enum NavBar {
		LEFTNAV, BOTTOMNAV
	}

	public enum BottomNavPosition {
		NO, ZERO, ONE, TWO, THREE, FOUR
	}

	private Category category;

	public CategoryButton(Context context, Category category) {
		super(context);
		this.category = category;
		setText(category.getName());
	}

	public Category getCategory() {
		return category;
	}

	public String getLabel() {
		return category.getName();
	}

	public Drawable getIcon() {
		return category.getIcon();
	}

	public BottomNavPosition getBottomNavPosition() {
		return category.getBottomNavBarPosition();
	}

	public void setIsSelected(boolean selected) {
		setSelected(selected);
	}

	public static int getSelectedBackgroundColor() {
		return BaseApplication.getContext().getResources().getColor(R.color.nav_button_selected_background);
	}

	public static int getDefaultBackgroundColor() {
		return BaseApplication.getContext().getResources().getColor(R.color.nav_button_default_background);
	}
}
