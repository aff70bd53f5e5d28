/*
 * Checks that SplashActivity plays its frame animation, then starts MainActivity exactly once,
 * even across a pause and resume. It also checks that the animation from
 * AnimationUtil.getSplashAnimation runs its finish callback after the last frame.
 */
package com.melvalin.activities;

import static com.melvalin.AppSupport.app;
import static com.melvalin.AppSupport.waitForStartedActivity;
import static com.melvalin.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.melvalin.R;
import com.melvalin.anim.AnimationUtil;
import com.melvalin.anim.CustomAnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashAnimationRunsThenMainActivityStarts() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ImageView view = splash.findViewById(R.id.splash_animation_view);
        // The splash image holds a 14-frame animation.
        assertEquals(14, ((AnimationDrawable) view.getDrawable()).getNumberOfFrames());

        Intent started = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashAndComingBackStartsTheMainActivityOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A pause and resume during the animation must not start MainActivity a second time.
        splash.pause().resume();

        // waitForStartedActivity removes the started intent, so any second start would still be
        // queued after the 500 ms wait.
        waitForStartedActivity();
        Thread.sleep(500);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void theSplashAnimationsFinishCallbackRunsOnceItsLastFrameIsReached() throws Exception {
        // A plain Activity hosts the animation, which tests the drawable apart from
        // SplashActivity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(screen);
        screen.setContentView(view);
        CustomAnimationDrawable animation = AnimationUtil.getSplashAnimation(screen);
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] finished = { false };
        animation.setOnFinishCallback(() -> finished[0] = true);

        view.setImageDrawable(animation);
        animation.start();

        // waitUntil advances the main looper's clock, which lets the frames run to the end.
        waitUntil(() -> finished[0]);
    }
}
