/*
 * Drives ArchivesActivity through its two listed shows the way a user would. The checks cover
 * button icons, labels, the seek bar, ArchiveService's foreground notification and the ExoPlayer
 * the service holds. openArchives opens the screen and waits until both rows exist and the first
 * show is selected, so each test starts from that state. The player and its media source are read
 * through private fields (mPlayback, mExoPlayer, mediaSource, uri), which ties these tests to
 * those names. The player buttons are pressed with raw down and up touches, and Host.run follows
 * each interaction before anything is asserted.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velvivio.Host;
import com.velvivio.R;
import com.velvivio.component.MediaSeekBar;
import com.velvivio.service.ArchiveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ArchivesActivityTest {

    /**
     * Titles of rows 0 and 1 in list order; LOUNGE is also the show selected when the screen
     * opens.
     */
    private static final String LOUNGE = "Lounge Nights: Winter Opening";
    private static final String CLASSICS = "Classics at Dusk: Nocturnes";
    /**
     * Kept so a test can drive the same activity through pause, stop, restart and resume.
     */
    private ActivityController<ArchivesActivity> controller;
    private ArchivesActivity activity;

    @Before
    public void openArchives() throws InterruptedException {
        Host.install();
        // setup runs create, start, resume and visible, so the list can be laid out.
        controller = Robolectric.buildActivity(ArchivesActivity.class).setup();
        activity = controller.get();
        // Durations are read from the audio on a worker thread before the browser connects.
        Host.runUntil(() -> list().getChildCount() == 2 && LOUNGE.equals(text(R.id.streamTitleTextView)));
    }

    @Test
    public void listPlayPauseAndNext() throws Exception {
        // getLatestDialog would be null, and this line would throw, unless a dialog was shown
        // while loading; it must be closed once the list is ready.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LOUNGE, ((TextView) list().getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(CLASSICS, ((TextView) list().getChildAt(1).findViewById(R.id.nameTextView)).getText().toString());
        // The first show's 75 000 ms duration is formatted as minutes and seconds: 75 s gives
        // 1:15.
        assertEquals("1:15", text(R.id.timeEndTextView));

        // The row's container takes a plain performClick, unlike the player buttons handled by
        // click().
        list().getChildAt(0).findViewById(R.id.containerLayout).performClick();
        Host.run();
        assertEquals(R.drawable.ic_player_pause, image(R.id.playPauseButton));
        // The seek bar's maximum is the duration in milliseconds, matching the 1:15 label.
        assertEquals(75000, seekBar().getMax());
        Notification notification = shadowOf(Host.service(ArchiveService.class)).getLastForegroundNotification();
        assertEquals(LOUNGE, notification.extras.getString(Notification.EXTRA_TITLE));
        // The show's date is its album, which the notification shows under the title.
        assertEquals(text(R.id.songTitleTextView), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Actions are previous, play/pause and next, in that order; index 1 is sent as the pause
        // below.
        assertEquals(3, notification.actions.length);
        assertEquals("Previous Pause Next", notification.actions[0].title + " " + notification.actions[1].title
                + " " + notification.actions[2].title);

        click(R.id.playPauseButton);
        assertEquals(R.drawable.ic_player_play, image(R.id.playPauseButton));
        assertFalse(player().getPlayWhenReady());
        click(R.id.playPauseButton);
        assertEquals(R.drawable.ic_player_pause, image(R.id.playPauseButton));
        // The notification's Pause goes through MediaButtonReceiver to the session.
        notification.actions[1].actionIntent.send();
        Host.run();
        assertEquals(R.drawable.ic_player_play, image(R.id.playPauseButton));
        assertFalse(player().getPlayWhenReady());
        // Leaves the player playing again before the skip.
        click(R.id.playPauseButton);

        click(R.id.nextButton);
        assertEquals(CLASSICS, text(R.id.streamTitleTextView));
        // The second show lasts 45 s, so its end label reads 0:45.
        assertEquals("0:45", text(R.id.timeEndTextView));
        // The player's media source now holds the second show's file path.
        assertEquals("stubs/archives/show-2.wav", ReflectionHelpers.getField(
                ReflectionHelpers.getField(player(), "mediaSource"), "uri").toString());
    }

    @Test
    public void controlsStillWorkAfterAnotherScreenWasOpenedAndLeft() {
        // Pausing, stopping, restarting and resuming simulates leaving for another screen and
        // coming back; the play button must still reach the session afterwards.
        controller.pause().stop();
        controller.restart().resume();
        Host.run();
        click(R.id.playPauseButton);
        assertEquals(R.drawable.ic_player_pause, image(R.id.playPauseButton));
        // The session keeps the queue the first connection filled.
        MediaSessionCompat session = ReflectionHelpers.getField(Host.service(ArchiveService.class), "mSession");
        // Exactly two entries, one per listed show.
        assertEquals(2, session.getController().getQueue().size());
    }

    @Test
    public void aShowWhoseFileCannotBeReadIsStillListed() throws Exception {
        // Copies stubs/database.json with the second show's file renamed to one that does not
        // exist.
        Path database = Files.createTempFile("database", ".json");
        Files.write(database, new String(Files.readAllBytes(Paths.get("stubs/database.json")), "UTF-8")
                .replace("show-2.wav", "missing.wav").getBytes("UTF-8"));
        // Set before the new activity is built, so that activity loads the modified copy instead
        // of the default database.
        System.setProperty("velvivio.database", database.toString());
        try {
            // openArchives already loaded the default database, so a second activity is built now
            // that the property is set.
            activity = Robolectric.setupActivity(ArchivesActivity.class);
            // Both rows must appear even though reading one show's audio fails.
            Host.runUntil(() -> list().getChildCount() == 2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Cleared in finally so later tests read the default database even when an assertion
            // here fails.
            System.clearProperty("velvivio.database");
            Files.delete(database);
        }
    }

    @Test
    public void skippingPastEitherEndOfTheQueueWrapsAround() {
        // From the first show, previous wraps to the last (CLASSICS); next from there wraps back
        // to the first.
        click(R.id.prevButton);
        assertEquals(CLASSICS, text(R.id.streamTitleTextView));
        click(R.id.nextButton);
        assertEquals(LOUNGE, text(R.id.streamTitleTextView));
    }

    @Test
    public void seekBarDragAndSkipButtonsMoveThePosition() {
        // Play and then pause, so the drag moves a player that is not advancing and positions can
        // be compared exactly.
        click(R.id.playPauseButton);
        click(R.id.playPauseButton);
        assertFalse(player().getPlayWhenReady());

        MediaSeekBar seekBar = seekBar();
        // x lies 40 % of the way across the track between the paddings: 0.4 × 75 000 ms = 30 000
        // ms, checked below with a 1 s tolerance.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.4f;
        // Down, move and up at the same x form a drag that ends at that point.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, seekBar.getHeight() / 2f, 0));
        }
        Host.run();
        long dragged = seekBar.getProgress();
        assertEquals(30000, dragged, 1000);
        assertEquals(dragged, player().getCurrentPosition());
        // The position is under a minute, so the label is "0:" plus whole seconds; for example, 30
        // 000 ms gives 0:30.
        assertEquals("0:" + dragged / 1000, text(R.id.timeStartTextView));

        // Forward adds 15 s and rewind takes off 5 s: 30 000 goes to 45 000, then to 40 000, and
        // the seek bar follows the player.
        click(R.id.fwdButton);
        assertEquals(dragged + 15000, player().getCurrentPosition());
        click(R.id.rewButton);
        assertEquals(dragged + 10000, player().getCurrentPosition());
        assertEquals(dragged + 10000, seekBar.getProgress());
    }

    private ListView list() {
        return activity.findViewById(R.id.playListListView);
    }

    private MediaSeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares icons by the resource id the drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap as the player buttons take it: their touch listener raises the click on release. */
    private void click(int id) {
        ImageButton button = activity.findViewById(id);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Each event uses the current uptime as both its down time and its event time, at (1,
            // 1) inside the button.
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        Host.run();
    }

    private static SimpleExoPlayer player() {
        // Renaming either private field breaks every test that reads the player.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(Host.service(ArchiveService.class), "mPlayback"), "mExoPlayer");
    }
}
