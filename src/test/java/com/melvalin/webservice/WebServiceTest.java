package com.melvalin.webservice;

import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvalin.dealer.Dealer;
import com.melvalin.util.MelvaLinException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void anErrorStatusIsAnErrorAndNotTheDealersKey() throws Exception {
        try {
            String key = MelvaLinService.create(app()).getDealerApiKey(app(), new Dealer("1", "9999", "Cowboy GM", null));
            fail("the error page was taken for the key " + key);
        } catch (MelvaLinException expected) {
        }
    }

    @Test
    public void answersAreReadAsUtf8() throws Exception {
        String text = "notification_id=3&notification_title=Café: 10 € off";

        assertEquals(text, WebService.create(app()).convertInputStreamToString(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
