/*
 * Loads view animations from the app's animation resources, optionally attaches a listener, starts
 * them on the given View and returns the same Animation. The two-argument fade-out delegates to
 * the four-argument one. The four-argument one falls back to the default fade-out when the
 * requested resource fails to load; the three-argument variant has no such fallback. A
 * frame-by-frame splash drawable is also built from splash images that play forward, hold on the
 * last image, then step back.
 */
package com.melvalin.anim;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvalin.R;

public class AnimationUtil
{
    /** Quick/Fast Status - {@value} */
    protected final static int FAST = 1;

    /**
     * Run the standard Fade-In animation
     * @param context
     * @param v
     * @param l
     */
    public static Animation runFadeInAnimationOn(Context context, final View v, Animation.AnimationListener l)
    {
        // The listener is set here even when it is null, whereas the four-argument fade-out skips
        // a null listener.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        anim.setAnimationListener(l);
        v.startAnimation(anim);

        return anim;
    }

    public static Animation runFadeOutAnimationOn(Context context, final View v)
    {
        // Because the default fade-out id is passed, the catch block's fallback would reload this
        // same resource.
        return runFadeOutAnimationOn(context, v, R.anim.fade_out, null);
    }

    /**
     * Run the baseline Fade-Out animation
     * @param context
     * @param v
     * @param animId
     * @param l
     */
    public static Animation runFadeOutAnimationOn(Context context, final View v, int animId, Animation.AnimationListener l)
    {
        Animation anim = null;

        // Any exception from loading, such as Resources.NotFoundException for an unknown id, is
        // replaced by the default fade-out; if that load also fails, its exception reaches the
        // caller.
        try {
            anim = AnimationUtils.loadAnimation(context, animId);
        } catch (Exception ex) {
            // fall back to the default fade-out if the requested animation can't be loaded
            anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        }

        if (null != l) {
            anim.setAnimationListener(l);
        }

        v.startAnimation(anim);

        return anim;
    }

    /**
     * Run an animation specified by animId
     * @param context
     * @param v
     * @param animId
     * @return
     */
    public static Animation runFadeOutAnimationOn(Context context, final View v, int animId)
    {
        // With no try/catch here, an id that cannot be loaded throws to the caller instead of
        // falling back.
        Animation anim = AnimationUtils.loadAnimation(context, animId);
        v.startAnimation(anim);

        return anim;
    }

    /**
     * Get the animation drawable for the splash screen
     * @param context
     * @return
     */
    public static CustomAnimationDrawable getSplashAnimation(Context context)
    {
        final Resources res = context.getResources();

        final CustomAnimationDrawable customAnimation = new CustomAnimationDrawable();
        // Frames splash_6 through splash_18 show for 50 ms each: 13 frames, 650 ms in all.
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_6), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_7), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_8), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_9), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_10), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_11), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_12), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_13), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_14), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_15), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_16), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_17), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_18), 50);
        // splash_19 is held for 1000 ms between the forward and backward runs.
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_19), 1000);
        // The reverse run goes from splash_18 down to splash_10: nine frames, or 450 ms. One pass
        // of all 23 frames therefore lasts 650 + 1000 + 450 = 2100 ms.
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_18), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_17), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_16), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_15), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_14), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_13), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_12), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_11), 50);
        customAnimation.addFrame(res.getDrawable(R.drawable.splash_10), 50);

        return customAnimation;
    }
}
