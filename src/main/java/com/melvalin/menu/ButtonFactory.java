/*
 * Turns dealer categories and products into the button arrays of the navigation bars. Left buttons
 * follow the category array in order. The bottom category bar puts a made-up Menu category first,
 * then adds only the categories placed at bottom positions ONE to FOUR. The product bar has fixed
 * Menu and Pics buttons plus optional ones, and the right bar marks the active product as
 * selected.
 */
package com.melvalin.menu;

import android.content.Context;

import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Product;
import com.melvalin.menu.CategoryButton.BottomNavPosition;
import com.melvalin.util.MelvaLinException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Builds the buttons of the left, right and bottom menus.
 */
public class ButtonFactory {

	public CategoryButton[] getLeftNavButtons(Context context, Category[] categories) {
		CategoryButton[] buttons = new CategoryButton[categories.length];
		for (int i = 0; i < categories.length; i++) {
			buttons[i] = new CategoryButton(context, categories[i]);
		}
		return buttons;
	}

	/**
	 * The Menu button first, then the categories in the order of their bottom nav positions.
	 */
	public CategoryButton[] getBottomCategoriesNavButtons(Context context, Category[] categories)
			throws MelvaLinException {
		List<CategoryButton> buttons = new ArrayList<CategoryButton>();
		// A category with id 0 and position ZERO, so Menu always leads the bar. Real categories at
		// NO or ZERO are left out, because the loop below only covers ONE to FOUR.
		Category menu = new Category(0, context.getString(R.string.label_button_menu), CategoryAction.Type.MENU,
				null, BottomNavPosition.ZERO, null, null, null);
		buttons.add(new CategoryButton(context, menu));
		// The outer loop runs by position, so the result is ordered by position, not by array
		// order. For example, categories at THREE, ONE and NO give Menu, the ONE category, then
		// the THREE category. Two categories at the same position both appear, in array order.
		for (BottomNavPosition position : EnumSet.range(BottomNavPosition.ONE, BottomNavPosition.FOUR)) {
			for (Category category : categories) {
				if (category.getBottomNavBarPosition() == position) {
					buttons.add(new CategoryButton(context, category));
				}
			}
		}
		return buttons.toArray(new CategoryButton[0]);
	}

	/**
	 * Menu and Pics, then Video, 360 and More where the product has them.
	 */
	public ProductButton[] getBottomNavButtons(Context context, Product product) {
		List<ProductButton> buttons = new ArrayList<ProductButton>();
		buttons.add(getProductNavButton(context, R.string.label_button_menu, ProductAction.Type.SHOW_MENU));
		buttons.add(getProductNavButton(context, R.string.label_button_pics, ProductAction.Type.SHOW_PICS));
		if (product.hasVideo()) {
			buttons.add(getProductNavButton(context, R.string.label_button_video, ProductAction.Type.SHOW_VIDEO));
		}
		if (product.has360()) {
			buttons.add(getProductNavButton(context, R.string.label_button_360, ProductAction.Type.SHOW_360));
		}
		// More is added only when the product has an action whose string form is not empty.
		if (product.getAction() != null && product.getAction().toString().length() > 0) {
			buttons.add(getProductNavButton(context, R.string.label_button_more, ProductAction.Type.SHOW_MORE));
		}
		return buttons.toArray(new ProductButton[0]);
	}

	private ProductButton getProductNavButton(Context context, int labelId, ProductAction.Type type) {
		return new ProductButton(context, context.getString(labelId), null, new ProductAction(type));
	}

	public ProductButton[] getRightNavButtons(Context context, Product[] products, Product activeProduct) {
		ProductButton[] buttons = new ProductButton[products.length];
		for (int i = 0; i < products.length; i++) {
			buttons[i] = new ProductButton(context, products[i].getName(), products[i].getIcon(context), null);
			buttons[i].setIsSelected(products[i] == activeProduct);
		}
		return buttons;
	}
}
