/*
 * Walks the app from the advert screen to the main screen and prints what each screen shows on the
 * way.
 */
package com.milatec.wenfeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatec.wenfeng.ui.loading.AdvertAty;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part. Runs the stand-in backend and the launcher activity, starts each activity the app
 * asks for, lets time pass and prints what every screen shows, from the advert to the main screen.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Runs at most 20 rounds, each covering one simulated second. Each round settles pending work,
     * prints the screen and checks for a started activity. On the guide screen with nothing
     * started, it taps the button labelled 立即体验. A started activity is built and becomes the
     * current one, and the run ends once MainAty is shown. Without one, the main looper is idled a
     * second so that timed work, such as the advert countdown, can run.
     */
    @Test
    public void start() {
        Backend.start();
        Activity activity = Robolectric.buildActivity(AdvertAty.class).setup().get();
        for (int second = 0; second < 20 && activity != null; second++) {
            Backend.settle();
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity.getClass().getSimpleName().equals("GuideAty")) {
                View button = find(activity.getWindow().getDecorView(), "立即体验");
                if (button != null) {
                    System.out.println("[user taps 立即体验]");
                    button.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
            if (next != null) {
                activity = Robolectric.buildActivity(classOf(next), next).setup().get();
                if (activity.getClass().getSimpleName().equals("MainAty")) {
                    Backend.settle();
                    print(activity);
                    return;
                }
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // Skips views that are not shown, along with all their children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getWidth() > 100) {
            text.append("\n  [image ").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Depth-first search for a TextView whose text equals label exactly; returns null when none
     * matches.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
