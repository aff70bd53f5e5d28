package com.melvalin.anim;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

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
        super.run();
        currentFrame++;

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

        currentFrame = -1;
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
