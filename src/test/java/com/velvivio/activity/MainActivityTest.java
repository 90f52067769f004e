/*
 * Checks the main menu grid and the placeholder screen. The menu test reads the seven cell labels,
 * then presses cells with raw touch events. After each press it reads the next started activity
 * from the activity's shadow. For Radio it also checks that the icon switches to its pressed image
 * while the button is held.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivio.Host;
import com.velvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuShowsSevenEntriesAndOpensTheirScreens() {
        Host.install();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Advances the main looper 100 ms so work posted during setup runs before the grid's
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = activity.findViewById(R.id.menuGridView);

        String[] labels = {"Radio", "Request", "Archive", "Chat", "Twitter", "Reviews", "Contact"};
        assertEquals(7, grid.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }

        ImageButton radio = grid.getChildAt(0).findViewById(R.id.button);
        touch(radio, MotionEvent.ACTION_DOWN);
        // Checked between down and up: the pressed icon shows while held, the normal one returns
        // on release, and the release starts PlayerActivity.
        assertEquals(R.mipmap.ic_radio_pressed, shadowOf(radio.getDrawable()).getCreatedFromResId());
        touch(radio, MotionEvent.ACTION_UP);
        assertEquals(R.mipmap.ic_radio, shadowOf(radio.getDrawable()).getCreatedFromResId());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Cells 1 to 3 open these screens in order, so Chat opens the coming-soon screen; cells 4
        // to 6 are not pressed.
        Class<?>[] opens = {RequestsActivity.class, ArchivesActivity.class, ComingSoonActivity.class};
        for (int i = 0; i < opens.length; i++) {
            ImageButton button = grid.getChildAt(i + 1).findViewById(R.id.button);
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own tap started.
            assertEquals(opens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void comingSoonShowsItsScreen() {
        Activity activity = Robolectric.setupActivity(ComingSoonActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The label is the first child of the first view inside the content frame.
        assertEquals("Coming soon", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    private static void touch(ImageButton button, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (0, 0), with the current uptime as both down time and event time.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }
}
