/*
 * Presses the play/pause buttons of PlayerActivity's two stream rows and follows the effect on
 * RadioService. The checks cover the stream URI in its ExoPlayer, the foreground notification,
 * each row's icon and whether Host still reports the service. start() builds the activity from a
 * given intent and click() presses a row button. Both run Host and idle the main looper 100 ms
 * before the next assertion. The second test takes the intent inside the notification's pause
 * action and delivers it in three ways: as a new activity's launch intent, through newIntent to a
 * running activity, and to an activity built without setup's visible step.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velvivio.Host;
import com.velvivio.R;
import com.velvivio.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> controller;
    /**
     * Reassigned by each start() call, so it always points at the current activity's list.
     */
    private ListView list;

    @Before
    public void startPlayer() {
        Host.install();
        start(new Intent());
    }

    @Test
    public void playSwitchAndPauseAStream() {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Velvivio Lounge", row(0, R.id.streamTitleTextView));
        assertEquals("Velvivio Classics", row(1, R.id.streamTitleTextView));
        // Both rows show play before anything is pressed.
        assertEquals(R.drawable.play, image(0));
        assertEquals(R.drawable.play, image(1));

        click(0);
        RadioService service = Host.service(RadioService.class);
        // Held so the player can still be checked for a cleared media source after the service is
        // gone.
        SimpleExoPlayer player = ReflectionHelpers.getField(service, "player");
        assertEquals("http://localhost:8010/stream/1", playing(service));
        // A sticky service that the system recreates gets a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Velvivio Lounge", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.pause, image(0));
        assertEquals(R.drawable.play, image(1));

        click(1);
        // Switching streams keeps the same service instance.
        assertEquals(service, Host.service(RadioService.class));
        assertEquals("http://localhost:8010/stream/2", playing(service));
        assertEquals(R.drawable.play, image(0));
        assertEquals(R.drawable.pause, image(1));

        // Pressing the playing row again stops playback: foreground ends, Host no longer returns
        // the service and the player's media source is cleared.
        click(1);
        assertFalse(RadioService.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(Host.service(RadioService.class));
        assertNull(ReflectionHelpers.getField(player, "mediaSource"));
        assertEquals(R.drawable.play, image(1));
        controller.destroy();
    }

    @Test
    public void notificationPauseLaunchesThePlayerAndPauses() {
        click(0);
        Notification notification = shadowOf(Host.service(RadioService.class)).getLastForegroundNotification();
        // getSavedIntent unwraps the Intent inside the action's PendingIntent so it can be given
        // to activities directly.
        Intent pause = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // Destroyed so the pause can reach a fresh activity as its launch intent.
        controller.destroy();

        start(pause);
        assertFalse(RadioService.isPlaying());
        assertNull(Host.service(RadioService.class));
        assertEquals(R.drawable.play, image(0));

        click(0);
        // This time the pause goes to the running activity through onNewIntent.
        controller.newIntent(pause);
        Host.run();
        assertFalse(RadioService.isPlaying());

        // A pause that reaches the screen before its stream list is applied once the list comes.
        click(0);
        assertTrue(RadioService.isPlaying());
        controller.destroy();
        // create, start and resume skip postCreate and visible, and Host does not run before
        // newIntent.
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent()).create().start().resume();
        controller.newIntent(pause);
        Host.run();
        assertFalse(RadioService.isPlaying());
        controller.destroy();
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        Host.run();
        list = controller.get().findViewById(R.id.playListListView);
        // Gives main-thread work posted during startup 100 ms of clock before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int position) {
        list.getChildAt(position).findViewById(R.id.playPauseButton).performClick();
        Host.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String row(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int image(int position) {
        // Compares the row button's icon by the resource id its drawable was created from.
        return shadowOf(((ImageButton) list.getChildAt(position).findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId();
    }

    private static String playing(RadioService service) {
        // Fails unless playback is requested, then returns the URI held in the player's private
        // mediaSource field.
        SimpleExoPlayer player = ReflectionHelpers.getField(service, "player");
        assertTrue(player.getPlayWhenReady());
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaSource"), "uri").toString();
    }
}
