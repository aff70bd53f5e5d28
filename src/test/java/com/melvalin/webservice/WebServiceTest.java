package com.melvalin.webservice;

import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.startServer;
import static org.junit.Assert.fail;

import com.melvalin.dealer.Dealer;
import com.melvalin.util.MelvaLinException;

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
}
