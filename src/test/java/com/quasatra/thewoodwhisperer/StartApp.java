/*
 * Launches tww from the app's launch intent under Robolectric and prints the header, category and
 * article rows, as a runnable start of the app. settle and texts are shared with the other tests:
 * settle waits out AsyncTask work and pending looper messages, and texts flattens a row into text
 * for printing or comparing.
 */
package com.quasatra.thewoodwhisperer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs tww under Robolectric as the launcher would, lets its background tasks finish and
 * prints what the screen shows. Run: mvn -B -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Idles the main looper until AsyncTask's serial executor has no task scheduled and nothing is
     * due on the looper (30 s at most). A task posts its result before the executor lets it go.
     */
    static void settle() throws InterruptedException {
        // Polls every 10 ms; after 30 s it returns without signalling that work is still pending.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Object active;
            // SerialExecutor reads and writes mActive under its own lock, so the field is read
            // while holding that same lock.
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                // mActive holds the task handed on to the thread pool, and stays set until that
                // task ends and the next one is scheduled.
                active = ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive");
            }
            // Both must hold, because a finished task may still have its result posted on the
            // looper.
            if (active == null && shadowOf(Looper.getMainLooper()).isIdle())
                return;
        }
    }

    /** The texts of a view and its children, joined by " | ". */
    static String texts(View v) {
        // A TextView gives its text even when empty, which the caller then skips.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup give an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // Separators go only between non-empty texts, so blank views add no stray " | ".
            if (!t.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(t);
        }
        return out.toString();
    }

    @Test
    public void start() throws Exception {
        // The launcher intent from the manifest, so tww starts as it would from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quasatra.thewoodwhisperer");
        tww app = Robolectric.buildActivity(tww.class, launch).setup().get();
        settle();
        ListAdapter rows = tww.lvArticles.getAdapter();
        System.out.println("Header: " + texts(rows.getView(0, null, tww.lvArticles)));
        System.out.println("Categories:");
        for (int i = 0; i < app.feed_data.getCount(); i++)
            System.out.println("  " + texts(app.feed_data.getView(i, null, tww.feedListView)));
        System.out.println("Articles:");
        // Starts at 1 to skip the header row printed above.
        for (int i = 1; i < rows.getCount(); i++)
            System.out.println("  " + texts(rows.getView(i, null, tww.lvArticles)));
    }
}
