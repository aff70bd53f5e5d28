/*
 * Supplies dealer data: the dealer list and a dealer's API key come from a MelvaLinService created
 * on each call, while the app's own dealer is saved to private shared preferences and read back
 * from there, or taken from string resources in a custom build.
 */
package com.melvalin.service.impl.prod;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvalin.R;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;
import com.melvalin.webservice.MelvaLinService;

import java.util.List;

public class ProductionDealerService implements DealerService {

    public ProductionDealerService() {

    }

    @Override
    public List<Dealer> getDealers(Context context) throws MelvaLinException {
        // A fresh service is created per call and none is kept, so this class holds no state.
        MelvaLinService service = MelvaLinService.create(context);
        return service.getDealers(context);
    }
    
    @Override
    public String getFlurryApiKey(Context context, Dealer dealer) throws MelvaLinException {
        MelvaLinService service = MelvaLinService.create(context);
        return service.getDealerApiKey(context, dealer);
    }

    @Override
    public void setAppDealer(Context context, Dealer dealer) {
        // some error checking
        if (context == null) {
            throw new IllegalArgumentException("context=null");
        }
        if (dealer == null) {
            throw new IllegalArgumentException("dealer=null");
        }

        // save values
        SharedPreferences prefs = context.getSharedPreferences(
                "MelvaLinPreferences", Context.MODE_PRIVATE);
        // The four keys written here must match those read in getAppDealer; a null getter value
        // reads back as null there.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("dealerId", dealer.getId());
        editor.putString("dealerCode", dealer.getCode());
        editor.putString("dealerName", dealer.getName());
        editor.putString("dealerFlurryApiKey", dealer.getFlurryApiKey());
        // commit writes synchronously and blocks until the values are stored, unlike apply.
        editor.commit();
    }

    @Override
    public Dealer getAppDealer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context=null");
        }

        String id = null;
        String code = null;
        String name = null;
        String flurryApiKey = null;
        
        // A custom build ignores anything saved by setAppDealer and takes id, code and key from
        // resources, leaving name null.
        boolean isCustomApp = context.getResources().getBoolean(R.bool.is_custom_app);
        if (isCustomApp) {
            id = context.getString(R.string.dealerId);
            code = context.getString(R.string.dealerCode);
            flurryApiKey = context.getString(R.string.flurry_api_key);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(
                    "MelvaLinPreferences", Context.MODE_PRIVATE);
            id = prefs.getString("dealerId", null);
            code = prefs.getString("dealerCode", null);
            name = prefs.getString("dealerName", null);
            flurryApiKey = prefs.getString("dealerFlurryApiKey", null);
        }
        
        Dealer dealer = null;
        // Only id and code decide whether a dealer exists: a fresh install with nothing saved has
        // id null and gets null back, while a missing name or key still yields a Dealer.
        if (id != null && code != null) {
            dealer = new Dealer(id, code, name, flurryApiKey);
        }
        
        return dealer;
    }

}
