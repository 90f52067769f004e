/*
 * Checks the navigation buttons of the player, requests and archives screens. Each screen is built
 * and set up, and each listed button, once clicked, must have started the listed activity. The
 * varargs are read in pairs, so an odd count ends in an index error.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velvivio.Host;
import com.velvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenButtonsTest {

    @Test
    public void screenButtonsOpenTheirScreens() {
        Host.install();
        check(PlayerActivity.class, R.id.menuButton, MainActivity.class, R.id.requestButton, RequestsActivity.class,
                R.id.archiveButton, ArchivesActivity.class);
        check(RequestsActivity.class, R.id.menuButton, MainActivity.class, R.id.radioButton, PlayerActivity.class,
                R.id.archiveButton, ArchivesActivity.class);
        check(ArchivesActivity.class, R.id.menuButton, MainActivity.class, R.id.radioButton, PlayerActivity.class,
                R.id.requestButton, RequestsActivity.class);
    }

    /** Taps each button of the screen and checks the screen it opens: button id, then screen class. */
    private static void check(Class<? extends Activity> screen, Object... buttonsAndScreens) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Host.run();
        // i steps by 2, so buttonsAndScreens[i] is a view id and i + 1 its expected activity; for
        // PlayerActivity the pairs are menu to MainActivity, request to RequestsActivity and
        // archive to ArchivesActivity.
        for (int i = 0; i < buttonsAndScreens.length; i += 2) {
            controller.get().findViewById((Integer) buttonsAndScreens[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against the activity that click started.
            assertEquals(((Class<?>) buttonsAndScreens[i + 1]).getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }
}
