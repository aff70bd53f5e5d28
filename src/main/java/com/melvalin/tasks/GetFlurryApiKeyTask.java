/*
 * Fetches the API key for a dealer in the background through a newly created MelvaLinService and
 * posts the result to a Handler. Only the first dealer passed to execute is used. Any exception,
 * not just service errors, is stored in mException and turns the posted message into an error one.
 */
package com.melvalin.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melvalin.dealer.Dealer;
import com.melvalin.util.Logger;
import com.melvalin.webservice.MelvaLinService;

public class GetFlurryApiKeyTask extends AsyncTask<Dealer, Void, String> {

    private static final String TAG = GetFlurryApiKeyTask.class.getSimpleName();
            
    private Handler mHandler;
    private Context mContext;

    private Exception mException = null;
    
    public GetFlurryApiKeyTask(Context context, Handler handler) {
        Logger.logDebug(TAG, "Constructing GetFlurryApiKeyTask(Handler)");
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(Dealer... dealer) {
        Logger.logDebug(TAG, "> doInBackground(Dealer) dealer=" + dealer);

        String apiKey = null;
        MelvaLinService service = MelvaLinService.create(mContext);
        try {
            // currently using 1st dealer
            apiKey = service.getDealerApiKey(mContext, dealer[0]);
        } catch (Exception err) {
            mException = err;
            apiKey = null;
        }
        return apiKey;
    }

    @Override
    protected void onPostExecute(String apiKey) {
        Logger.logDebug(TAG, "> onPostExecute(String) result=" + apiKey);
    	
        Message message = mHandler.obtainMessage();
        
        // check for error
        if (mException != null) {
            // what 31 carries the exception and 32 the key; a null key with no exception still
            // goes out as 32.
            message.what = 31;
            message.obj = mException;
        } else {
            message.what = 32;
            message.obj = apiKey;
        }
        message.sendToTarget();
    }
    
}
