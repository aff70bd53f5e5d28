/*
 * Loads the dealer list off the main thread through the application's DealerService and reports
 * the outcome to a Handler. doInBackground records any MelvaLinException in a field, and
 * onPostExecute, run on the UI thread, reads that field to pick the message type and payload.
 */
package com.melvalin.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melvalin.BaseApplication;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;

import java.util.List;

public class GetDealersTask extends AsyncTask<Void, Void, List<Dealer>> {

    private Handler mHandler;
    private Context mContext;
    
    /**
     * AsyncTask runs onPostExecute only after doInBackground returns, so this field is already set
     * when it is read.
     */
    private Exception mException = null;
    
    public GetDealersTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected List<Dealer> doInBackground(Void... params) {
        List<Dealer> dealers = null;
        
        DealerService service = BaseApplication.getDealerService();
        
        try {
            dealers = service.getDealers(mContext);
        } catch (MelvaLinException err) {
            mException = err;
            dealers = null;
        }

        return dealers;
    }

    @Override
    protected void onPostExecute(List<Dealer> dealers) {         
        Message message = mHandler.obtainMessage();
        
        // check for error
        if (mException != null) {
            // what 28 carries the exception and 29 the list; any caught error gives 28 even though
            // the result is null.
            message.what = 28;
            message.obj = mException;
        } else {
            message.what = 29;
            message.obj = dealers;
        }
        message.sendToTarget();     
    }

}
