/*
 * Shows a horizontally paged image gallery. setPics puts one ImageView per drawable into a single
 * horizontal LinearLayout inside this scroll view, and a touch listener snaps scrolling to whole
 * pages. mActiveFeature holds the current page index: a fling moves it by one page, while a
 * release without a fling rounds the scroll offset to the nearest page. restoreView scrolls back
 * to that index after size changes, and removeAllViews recycles old bitmaps before removing them.
 */
package com.melvalin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.melvalin.R;
import com.melvalin.util.Logger;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PicsView extends HorizontalScrollView {
    private static final String LOG_TAG = PicsView.class.getName();
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, before a
     * fling changes page.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    private GestureDetector mGestureDetector;
    /**
     * Drawables currently shown; the fling handler uses only its size, to stop forward flings at
     * the last page.
     */
    private ArrayList<Drawable> mPics = null;
    /**
     * Index of the visible page; its scroll offset is this index times the view's measured width.
     */
    private int mActiveFeature = 0;

    public PicsView(final Context context) {
        super(context);
        reset();
    }

    public PicsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reset();
    }

    public PicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /**
     * Copies the array into a list and sets the scaling from the current orientation: portrait
     * fits the whole image, landscape crops it to fill. Passing false for isSplash means no side
     * padding.
     */
    public void setPics(WindowManager wm, Drawable[] pics,
            OnClickListener listener) {
        reset();

        ArrayList<Drawable> pics_copy = new ArrayList<Drawable>();

        int num = pics.length;
        for (int i = 0; i < num; i++) {
            pics_copy.add(pics[i]);
        }

        ScaleType scaleType;
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            scaleType = ScaleType.FIT_CENTER;
        } else {
            // Landscape mode
            scaleType = ScaleType.CENTER_CROP;
        }

        setPics(wm, pics_copy, listener, scaleType, false);
    }

    @Override
    public void removeAllViews() {
        // Only the first child is examined, because setPics adds a single wrapper LinearLayout
        // that holds all the images.
        if (getChildCount() > 0) {
            View v = getChildAt(0);

            if (v instanceof LinearLayout) {
                LinearLayout container = (LinearLayout) v;

                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View actual_image = container.getChildAt(i);
                    if (actual_image instanceof ImageView) {
                        Drawable d = ((ImageView) actual_image).getDrawable();
                        if (d instanceof BitmapDrawable) {
                            Bitmap b = ((BitmapDrawable) d).getBitmap();
                            // Recycling frees the pixel memory, so drawables passed to an earlier
                            // setPics call cannot be drawn again afterwards.
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                        }
                    }
                }
            }
        }

        super.removeAllViews();
    }

    @SuppressWarnings("deprecation")
    public void setPics(WindowManager wm, ArrayList<Drawable> pics,
            OnClickListener listener, ScaleType scaleType, boolean isSplash) {
        // Starts the new gallery at the first page.
        reset();
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        // Pages are sized to the full display width, not this view's width, so the paging maths
        // based on getMeasuredWidth assumes the view spans the screen.
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // A null list returns before any children are replaced, so the existing images stay.
        if (pics == null) {
            return;
        }

        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                screenWidth, LayoutParams.FILL_PARENT);
        internalWrapper.setLayoutParams(containerParams);

        removeAllViews();
        addView(internalWrapper);
        mPics = pics;

        for (int i = 0; i < pics.size(); i++) {
            // Only splash images use this width, as left and right padding that insets each image.
            int sideNavWidth = (int) getResources().getDimension(
                    R.dimen.side_nav_width);

            ImageView pic = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    screenWidth, LayoutParams.FILL_PARENT);

            pic.setLayoutParams(params);

            if (isSplash) {
                pic.setPadding(sideNavWidth, 0, sideNavWidth, 0);
            }

            // Every image gets the same scale type and click listener.
            pic.setScaleType(scaleType);
            pic.setImageDrawable(pics.get(i));
            pic.setOnClickListener(listener);
            internalWrapper.addView(pic);
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result;
                // A fling the detector handles consumes the event, and onFling has already
                // scrolled.
                if (mGestureDetector.onTouchEvent(event)) {
                    result = true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        int scrollX = getScrollX();
                        int featureWidth = v.getMeasuredWidth();
                        // Adding half a page before the integer division rounds to the nearest
                        // page: with a width of 1080, scrollX 600 gives (600+540)/1080 = 1, and
                        // scrollX 500 gives 1040/1080 = 0.
                        mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                        int scrollTo = mActiveFeature * featureWidth;
                        smoothScrollTo(scrollTo, 0);
                        result = true;
                    } else {
                        // Other events return false so that HorizontalScrollView still handles
                        // dragging itself.
                        result = false;
                    }
                }
                return result;
            }
        });

        // Created after the listener is set, but no touch reaches the listener before setPics
        // returns.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    public int getActiveFeature() {
        return mActiveFeature;
    }

    /**
     * Only stores the index; the view scrolls to it at the next restoreView call or size change.
     */
    public void setActiveFeature(int activeFeature) {
        mActiveFeature = activeFeature;
    }

    public void reset() {
        mActiveFeature = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on every size change, including the first layout, so the stored page is shown at
        // the new width.
        restoreView();
    }

    /**
     * Refit the view when the device configuration changes. This is needed
     * since when device rotations occur, the scroll view's width and position
     * both change.
     */
    public void restoreView() {
        // Posting delays the scroll until after the current layout pass, when getMeasuredWidth
        // returns the new width.
        post(new Runnable() {
            @Override
            public void run() {
                int featureWidth = getMeasuredWidth();
                scrollTo(mActiveFeature * featureWidth, 0);
            }
        });
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                Logger.logDebug(LOG_TAG, "velocityX: " + velocityX
                        + ", velocityY: " + velocityY);
                if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth;
                    // A negative velocityX is a leftward swipe, which moves to the next page and
                    // stops at the last index: with 3 images, index 2 stays at 2.
                    if (velocityX < 0) {
                        featureWidth = getMeasuredWidth();
                        mActiveFeature = (mActiveFeature < (mPics.size() - 1)) ? mActiveFeature + 1
                                : mPics.size() - 1;
                        smoothScrollTo(mActiveFeature * featureWidth, 0);
                        return true;
                    } else if (velocityX > 0) {
                        featureWidth = getMeasuredWidth();
                        // A rightward swipe moves back one page and stops at 0.
                        mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1
                                : 0;
                        smoothScrollTo(mActiveFeature * featureWidth, 0);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the method returns false, so the touch listener
                // falls back to snapping to the nearest page.
                Log.e("Fling", "There was an error processing the Fling event:"
                        + e);
            }

            return false;
        }
    }
}
