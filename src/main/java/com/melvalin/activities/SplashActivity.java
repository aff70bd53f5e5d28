/*
 * Shows a splash image and opens MainActivity after a delay. onResume uses a drawable named
 * custom_splash_image with the configured duration if the package has one; otherwise it starts the
 * frame animation and adds up its frame durations. A Timer fires once after that time, and onPause
 * cancels it.
 */
package com.melvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.melvalin.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private Timer timer;

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the view and timer are rebuilt each time the screen returns.
		setContentView(R.layout.splash);
		
		final Handler handler = new Handler();
		long totalDuration = 0;
		final ImageView splashAnimationView = (ImageView) findViewById(R.id.splash_animation_view);
		
		final String packageName = getPackageName();
		int customSplashDrawableId = 
				getResources().getIdentifier("custom_splash_image", "drawable", packageName);
		
		// getIdentifier returns 0 when no such drawable exists.
		if(customSplashDrawableId != 0) {
			splashAnimationView.setImageResource(customSplashDrawableId);
			
			totalDuration = getResources().getInteger(R.integer.custom_splash_duration);
		} else {
			splashAnimationView.setImageResource(R.drawable.splash_animation);
			
			AnimationDrawable frameAnimation = (AnimationDrawable) splashAnimationView.getDrawable();
			frameAnimation.start();
			
			// note: this only calculates the loop once
			for(int i = 0; i < frameAnimation.getNumberOfFrames(); i++)
				totalDuration +=  frameAnimation.getDuration(i);
		}

		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; hiding the view is posted through the handler made in
				// onResume, so it happens on the main thread.
				startMainActivity();

				handler.post(new Runnable() {
					@Override
					public void run() {
						splashAnimationView.setVisibility(View.INVISIBLE);
					}
				});
			}
		};

		timer.schedule(timerTask, totalDuration);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending switch when the screen is left before the delay ends.
		timer.cancel();
	}
	
	private void startMainActivity() {
		finish();
		
		Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(mainActivity);					
	}
}
