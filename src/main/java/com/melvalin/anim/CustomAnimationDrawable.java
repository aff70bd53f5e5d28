package com.melvalin.anim;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * Counts its own frames so that an optional callback can run once the last frame's duration has
 * passed.
 */
public class CustomAnimationDrawable extends AnimationDrawable
{
    private int currentFrame;
    private Runnable callback;

    public CustomAnimationDrawable()
    {
        super();
    }

    @Override
    public void run()
    {
        // the platform unschedules each frame before scheduling the next, which resets the count
        int frame = currentFrame;
        super.run();
        currentFrame = frame + 1;

        // once the last frame is reached, schedule the finish callback after its duration
        if (currentFrame == getNumberOfFrames() - 1 && callback != null)
        {
            scheduleSelf(callback, SystemClock.uptimeMillis() + getDuration(currentFrame));
        }
    }

    @Override
    public void unscheduleSelf(Runnable what)
    {
        super.unscheduleSelf(what);

        // Every unschedule resets the count, including the one inside the platform's own frame
        // step, so run() saves the count first and restores it afterwards.
        currentFrame = 0;
    }

    public void setOnFinishCallback(Runnable callback)
    {
        this.callback = callback;
    }

    public Runnable getOnFinishCallback()
    {
        return callback;
    }
}
