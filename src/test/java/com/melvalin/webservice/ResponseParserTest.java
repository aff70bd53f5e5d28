package com.melvalin.webservice;

import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.location.DefaultLocationManager;
import com.melvalin.location.Location;
import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.notification.Notification;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private final ResponseParser parser = ResponseParser.create();

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void dealersAreReadFromUrlEncodedPipeLists() throws Exception {
        List<Dealer> dealers = parser.parseDealers(app(), null,
                "account_id_list{=}7%7C8{&}account_code_list{=}a1%7Cb2{&}account_list{=}Bob%27s+A+%26+B%7CZed");

        assertEquals(2, dealers.size());
        assertEquals("Bob's A & B", dealers.get(0).getName());
        assertEquals("8", dealers.get(1).getId());
        assertEquals("b2", dealers.get(1).getCode());
    }

    @Test
    public void categoriesWithoutAUserAgentListHaveNoneAndBadLocationsAreSkipped() throws Exception {
        Category[] categories = parser.parseCategories(app(), WebService.create(app()),
                "icon_id_list{=}41{&}icon_label_list{=}Deals{&}icon_image_list{=}uploads/icons/deals.png"
                        + "{&}icon_buttontype_list{=}Hyperlink{&}icon_navbarorder_list{=}2"
                        + "{&}icon_actionurl_list{=}http%3A%2F%2Fdeals.example%2F%3Fa%3D1{&}icon_phonenum_list{=}"
                        + "{&}location1{=}30.1%2C-97.2{&}location2{=}north%2C-97.0{&}location4{=}45.0");

        CategoryAction action = categories[0].getAction();
        assertEquals(CategoryAction.Type.HYPERLINK, action.getType());
        assertEquals("http://deals.example/?a=1", action.getTarget());
        assertNull(action.getUserAgent());
        assertEquals(CategoryButton.BottomNavPosition.TWO, categories[0].getBottomNavBarPosition());
        assertEquals(Arrays.asList(Location.create(30.1, -97.2)), new DefaultLocationManager().getLocations(app()));
    }

    @Test
    public void aNotificationIsItsIdAndItsUrlEncodedText() throws Exception {
        Notification notification = parser.parseNotifications(app(), null,
                "notification_id=12&notification_title=Open+late%3A+8%25+off").iterator().next();

        assertEquals(12, notification.getId());
        assertEquals("Open late: 8% off", notification.getMessage());
    }
}
