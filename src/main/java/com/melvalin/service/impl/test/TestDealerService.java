/*
 * Stands in for the real dealer service with fixed data: getDealers builds a new list of four
 * dealers on every call, while the other methods store nothing and return null.
 */
package com.melvalin.service.impl.test;

import android.content.Context;

import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;

import java.util.ArrayList;
import java.util.List;

public class TestDealerService implements DealerService {

    public TestDealerService(Context context) {

    }

    @Override
    public List<Dealer> getDealers(Context context) {
        List<Dealer> dealers = new ArrayList<Dealer>();
        dealers.add(new Dealer("1", "1234", "BMW"));
        dealers.add(new Dealer("2", "2345", "Honda"));
        dealers.add(new Dealer("3", "2345", "Toyota"));
        dealers.add(new Dealer("4", "2345", "Ford"));
        return dealers;
    }

    @Override
    public void setAppDealer(Context context, Dealer dealer) {
        // dummy implementation
    }

    /**
     * Always null, so callers never see an app dealer, even after setAppDealer.
     */
    @Override
    public Dealer getAppDealer(Context context) {
        // dummy implementation
        return null;
    }

    @Override
    public String getFlurryApiKey(Context context, Dealer dealer) throws MelvaLinException {
        return null;
    }

}
