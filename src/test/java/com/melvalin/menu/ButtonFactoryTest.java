package com.melvalin.menu;

import static com.melvalin.AppSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melvalin.dealer.Category;
import com.melvalin.dealer.Product;
import com.melvalin.menu.CategoryButton.BottomNavPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonFactoryTest {

    private final ButtonFactory factory = new ButtonFactory();

    private static Category category(int id, String name, BottomNavPosition position) throws Exception {
        return new Category(id, name, CategoryAction.Type.PRODUCT, null, position, null, null, null);
    }

    @Test
    public void theBottomCategoryNavIsMenuThenTheCategoriesByPosition() throws Exception {
        Category[] categories = { category(7, "Fourth", BottomNavPosition.FOUR), category(8, "Left only", BottomNavPosition.NO),
                category(9, "First", BottomNavPosition.ONE) };

        CategoryButton[] buttons = factory.getBottomCategoriesNavButtons(app(), categories);

        assertEquals(3, buttons.length);
        assertEquals("Menu", buttons[0].getLabel());
        assertEquals(0, buttons[0].getCategory().getId());
        assertEquals(CategoryAction.Type.MENU, buttons[0].getCategory().getAction().getType());
        assertEquals(BottomNavPosition.ZERO, buttons[0].getBottomNavPosition());
        assertEquals("First", buttons[1].getLabel());
        assertEquals("Fourth", buttons[2].getLabel());
    }

    @Test
    public void aProductWithoutVideo360OrUrlHasOnlyMenuAndPics() {
        ProductButton[] buttons = factory.getBottomNavButtons(app(), new Product(5, "Plain", "Plain"));

        assertArrayEquals(new String[] { "Menu", "Pics" }, new String[] { buttons[0].getLabel(), buttons[1].getLabel() });
        assertEquals(2, buttons.length);
        assertEquals(ProductAction.Type.SHOW_PICS, buttons[1].getProductAction().getType());
    }
}
