/*
 * Shows a full-screen dealer picker: onCreate builds the views, shows the progress view and starts
 * GetDealersTask, which reports back through the shared handler by msg.what code. A loaded list
 * gets an adapter and a click listener; a failure shows an error dialog whose button closes the
 * activity. Tapping a dealer stores it in mSelectedDealer and runs GetFlurryApiKeyTask, and
 * messages 32 and 31 then save that dealer through the app's dealer service and replace this
 * screen with MainActivity. Typing in the search box hides the prompt images and filters the list,
 * and onDestroy cancels both tasks.
 */
package com.melvalin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.adapter.DealerListAdapter;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.tasks.GetDealersTask;
import com.melvalin.tasks.GetFlurryApiKeyTask;

import java.util.List;

public class DealerSelectActivity extends Activity {
    public static final String LOG_TAG = DealerSelectActivity.class.getSimpleName();

    private DealerService mDealerService;
    private List<Dealer> mDealers;

    private ImageView mBackgoundImage;
    
    private ImageView mSelectYourDealerHere;
    private ImageView mMyDealerLogo;
    
    private ListView mDealerListView;
    private DealerListAdapter mDealerListAdapter;

    private View dialog;
    private RelativeLayout searchBoxContainer;
    private GetDealersTask mGetDealersTask;
    protected GetFlurryApiKeyTask mGetFlurryApiKeyTask;
    protected Dealer mSelectedDealer;
	private RelativeLayout rootLayout;
    
    /**
     * Built as a field, so it binds to the looper of the thread creating the activity (the main
     * thread), and task results arrive where views may be touched; the what codes below must match
     * the ones the tasks send.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 29: // dealers loaded
                    hideDialog();
                    
                    // Unchecked cast, so obj has to hold the dealer list for this code.
                    mDealers = (List<Dealer>) msg.obj;
                    displayDealers();
                    break;

                case 28: // loading dealers failed
                    hideDialog();

                    Exception e = (Exception) msg.obj;
                    handleException(e);

                    break;
                    
                case 32: // Flurry API key received
                	hideDialog();
                	
                	String flurryKey = (String) msg.obj;
                	// mSelectedDealer is set by the list click just before its key task starts, so
                	// the key is stored on the dealer that was tapped.
                	mSelectedDealer.setFlurryApiKey(flurryKey);
                	
                	BaseApplication.getDealerService().setAppDealer(DealerSelectActivity.this, mSelectedDealer);

                	startMainActivity();
                	break;
                // Same path as 32, except no key is set on the dealer before it is saved.
                case 31:
                	hideDialog();
                	
                	BaseApplication.getDealerService().setAppDealer(DealerSelectActivity.this, mSelectedDealer);

                	startMainActivity();
                	break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.dealer_select);

        // Views must be looked up first, because initializeData shows the progress view and a
        // later message calls displayDealers, which uses them.
        initializeViews();
        initializeData();

    }

	private void initializeViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.dealer_select_layout);

        mBackgoundImage = (ImageView) findViewById(R.id.select_dealer_image);
        mBackgoundImage.setImageResource(R.drawable.dealer_select_background);
        mBackgoundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        dialog = findViewById(R.id.progress);
        searchBoxContainer = (RelativeLayout) findViewById(R.id.search_box);
		EditText searchBox = (EditText) findViewById(R.id.enter_dealer_name);
		// The watcher reads views assigned further down, which works because it only runs on a
		// text change, after initializeViews has returned.
		searchBox.addTextChangedListener(new TextWatcher()
		{

		    public void afterTextChanged(Editable s)
		    {
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		        // The first keystroke switches to search mode: the prompt images go, the
		        // background turns gray and the list is shown.
		        mSelectYourDealerHere.setVisibility(View.INVISIBLE);
				mMyDealerLogo.setVisibility(View.INVISIBLE);
				rootLayout.setBackgroundResource(R.drawable.gray);
				mDealerListView.setVisibility(View.VISIBLE);
		        // Filter.filter works asynchronously; the adapter updates the list once filtering
		        // finishes.
		        mDealerListAdapter.getFilter().filter(s);
		    }
		});
		
		mSelectYourDealerHere = (ImageView) findViewById(R.id.select_your_dealer_here_image); 
		mMyDealerLogo = (ImageView) findViewById(R.id.my_dealer_logo);
	        
        mDealerListView = (ListView) findViewById(R.id.dealer_list);
        mDealerListView.setTextFilterEnabled(true);
    }

    private void initializeData() {
        showDialog();
        
        // The task gets the handler so it can post message 29 or 28 back to this activity.
        mGetDealersTask = new GetDealersTask(this, handler);
        mGetDealersTask.execute();
    }

    @Override
    protected void onDestroy() {

    	// Cancelled before super.onDestroy; cancel(true) may also interrupt the task threads.
    	cancelTasks();
        
    	super.onDestroy();
    }

	private void cancelTasks() {
		AsyncTask[] tasks = {mGetDealersTask, mGetFlurryApiKeyTask};
    	
    	for(AsyncTask task : tasks) {
    		// Either task can be null, for example when no dealer was ever tapped.
    		if(task != null) {
    			task.cancel(true);
    		}
    	}
	}

    /**
     * Reached from case 28, after the handler has already hidden the progress view.
     */
    protected void handleException(Exception e) {
        hideDialog();
        
        showError(e.getLocalizedMessage());
    }

    protected void displayDealers() {
        searchBoxContainer.setVisibility(View.VISIBLE);
        
        mSelectYourDealerHere.setVisibility(View.VISIBLE);
        mMyDealerLogo.setVisibility(View.VISIBLE);
        
        // A new adapter is built on each load, and the search watcher filters this instance.
        mDealerListAdapter = new DealerListAdapter(this, mDealers);
        
        mDealerListView.setAdapter(mDealerListAdapter);
        
        mDealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Kept in a field because the handler needs the dealer again when the key task
            	// answers.
            	mSelectedDealer = (Dealer) mDealerListAdapter.getItem(position);

            	// Each tap starts a new task and overwrites the field, so onDestroy cancels only
            	// the latest one.
            	mGetFlurryApiKeyTask = new GetFlurryApiKeyTask(DealerSelectActivity.this, handler);
            	mGetFlurryApiKeyTask.execute(mSelectedDealer);
            }
        });
    }

	protected void startMainActivity() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		mainActivity.putExtra("EXTRA_DISABLE_SPLASH", false);

		startActivity(mainActivity);
		// Finishing means Back from MainActivity does not return to the picker.
		finish();
	}
    
    protected void showError(final String errMsg) {
        // Posted to the UI thread so this can be called from any thread, since the dialog must be
        // built and shown there.
        runOnUiThread(new Runnable() {        
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(DealerSelectActivity.this);

                alert.setTitle(getString(R.string.error));
                alert.setMessage(getString(R.string.error_loading_dealers));

                alert.setNeutralButton(getString(R.string.ok_button_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogClick, int which) {
                            // OK closes the activity with no dealer chosen.
                            finish();
                        }
                    });
                
                alert.show();
            }
        });
    }

    private void showDialog() {
        // The check covers a layout that has no progress view.
        if(dialog != null) {
            dialog.setVisibility(View.VISIBLE);
        }
    }

    private void hideDialog() {
        if(dialog != null) {
            // INVISIBLE rather than GONE, so the view keeps its place in the layout.
            dialog.setVisibility(View.INVISIBLE);
        }
    }
}
