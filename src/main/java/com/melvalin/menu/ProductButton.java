/*
 * A button that keeps the label, icon and product action it was built with and shows the label as
 * its text. Its selected and default background colours come from CategoryButton, so both kinds of
 * navigation button share them.
 */
package com.melvalin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ProductButton extends Button {

	private String label;
	private Drawable icon;
	private ProductAction productAction;

	public ProductButton(Context context, String label, Drawable icon, ProductAction productAction) {
		super(context);
		this.label = label;
		this.icon = icon;
		this.productAction = productAction;
		setText(label);
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public ProductAction getProductAction() {
		return productAction;
	}

	public void setIsSelected(boolean selected) {
		setSelected(selected);
	}

	public static int getSelectedBackgroundColor() {
		return CategoryButton.getSelectedBackgroundColor();
	}

	public static int getDefaultBackgroundColor() {
		return CategoryButton.getDefaultBackgroundColor();
	}
}
