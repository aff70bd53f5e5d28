/*
 * Declares dealer operations: listing dealers, saving and reading back the app's chosen dealer,
 * and fetching a dealer's API key, each given an Android Context.
 */
package com.melvalin.service;

import android.content.Context;

import com.melvalin.dealer.Dealer;
import com.melvalin.util.MelvaLinException;

import java.util.List;

public interface DealerService {

    List<Dealer> getDealers(Context context) throws MelvaLinException;

    void setAppDealer(Context context, Dealer appDealer);

    Dealer getAppDealer(Context context);
    
    String getFlurryApiKey(Context context, Dealer dealer) throws MelvaLinException;

}
