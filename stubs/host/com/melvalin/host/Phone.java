/*
 * Plays the phone for the app under Robolectric, its host here; it is not a test, and the
 * test command does not run it. It starts the server stand-in, launches the manifest's
 * launcher activity as a phone's launcher would, starts each activity that the app starts
 * (pausing the one before, destroying the finished ones), lets the app's timers and
 * background tasks run, and passes on the user's actions read from standard input, one a line:
 *
 *     tap TEXT     taps the dialog button, list row or view showing TEXT
 *     type TEXT    types TEXT into the focused (or only) text field
 *     back         presses the back key
 *     quit         ends the run
 *
 * After each action it prints the screen (activity, visible texts, web views' URLs, video,
 * dialog) and saves a screenshot to target/screen.png. Started by stubs/start.
 */
package com.melvalin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvalin.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static final String SCREENSHOT = "target/screen.png";

    /** The task's activities, the top one last: only the top one is resumed. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.apiRoot)).getPort();
        MelvaLinServer server = MelvaLinServer.start(System.getProperty("phone.data", "stubs/melvalin-data.txt"), port);
        try {
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !activities.isEmpty();) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                act(line);
                settle();
            }
        } finally {
            server.stop();
        }
    }

    private void act(String line) {
        String[] words = line.split(" ", 2);
        String text = words.length > 1 ? words[1] : "";
        Dialog dialog = openDialog();
        if (words[0].equals("tap")) {
            View view = find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
            if (view == null) {
                System.out.println("(nothing shows \"" + text + "\")");
            } else if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                View label = view;
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view.isClickable()) {
                    view.performClick();
                } else {
                    touch(label);
                }
            }
        } else if (words[0].equals("type")) {
            View focused = top().getCurrentFocus();
            EditText field = focused instanceof EditText ? (EditText) focused : (EditText) find(top().getWindow().getDecorView(), null);
            field.setText(text);
        } else if (words[0].equals("back") && dialog != null) {
            dialog.onBackPressed();
        } else if (words[0].equals("back")) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            System.out.println("(tap TEXT, type TEXT, back or quit)");
        }
    }

    /** A finger's tap on the middle of a label that lies over its control. */
    private static void touch(View label) {
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f;
        float y = at[1] + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        label.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        label.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The shown view, a row of a list's or a list's child, whose text is {@code text}; with
     * text null, the first text field.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text == null ? view instanceof EditText
                : view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return group instanceof AdapterView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /**
     * Lets time pass on the phone until the screen has not changed for a while, following
     * the activities that the app starts and finishes; then prints the screen.
     */
    private void settle() throws Exception {
        String screen = null;
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 2500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followActivities();
            Thread.sleep(30);
            String now = describe();
            if (!now.equals(screen)) {
                screen = now;
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.print(screen);
        if (!activities.isEmpty()) {
            saveScreenshot(top().getWindow().getDecorView());
        }
    }

    private void followActivities() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
            if (intent.getComponent() == null) {
                System.out.println("(the phone opens " + intent + ")");
                continue;
            }
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean topFinished = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                if (i == activities.size() - 1) {
                    controller.pause().stop();
                    topFinished = true;
                }
                controller.destroy();
                activities.remove(i);
            }
        }
        if (topFinished && !activities.isEmpty()) {
            activities.get(activities.size() - 1).restart().resume();
        }
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String describe() {
        if (activities.isEmpty()) {
            return "== the app has closed\n";
        }
        StringBuilder screen = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        describe(top().getWindow().getDecorView(), screen);
        Dialog dialog = openDialog();
        if (dialog != null) {
            screen.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), screen);
        }
        return screen.toString();
    }

    private static void describe(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            screen.append("  [").append(field.getText().length() > 0 ? field.getText() : field.getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            screen.append("  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("\n");
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            screen.append("  web text: ").append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).append("\n");
        } else if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null) {
            screen.append("  video: ").append(shadowOf((VideoView) view).getVideoURIString()).append("\n");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), screen);
            }
        }
    }

    private static void saveScreenshot(View view) throws Exception {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(SCREENSHOT)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (screenshot: " + SCREENSHOT + ")");
        }
    }
}
