/*
 * Plays one live audio stream at a time with ExoPlayer, in an Android service that is started,
 * bound and run in the foreground. Commands arrive two ways: start intents carrying PLAY_ACTION or
 * PAUSE_ACTION, and local broadcasts that RadioBroadcastReceiver passes to onBroadcastReceive. For
 * a play command, both routes set the static mediaStream and then call the same play; for a pause
 * command, both call the same pause. play resets the player, prepares the stream, stops
 * ArchiveService and shows a media notification with a pause action. pause stops playback, removes
 * the notification and stops the service. The static isPlaying and nowPlaying let other code read
 * the state without binding.
 */
package com.velvivio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.velvivio.R;
import com.velvivio.activity.PlayerActivity;
import com.velvivio.logging.L;
import com.velvivio.model.MediaStream;
import com.velvivio.model.service.BroadcastInterceptor;
import com.velvivio.model.service.RadioBroadcastReceiver;
import com.velvivio.util.Constants;

import java.net.MalformedURLException;

public class RadioService extends Service implements BroadcastInterceptor {
    public static final String PLAY_ACTION = "playAction";
    public static final String PAUSE_ACTION = "pauseAction";
    public static final String MEDIA_STREAM = "mediaStream";
    private static final String CHANNEL_ID = "com.velvivio.radio";
    private static final String TAG = RadioService.class.getSimpleName();
    /**
     * Static, so it can be read without a bound instance; play sets it to true only after the
     * source is prepared, and pause sets it to false.
     */
    private static boolean isPlaying;
    /**
     * The stream named by the last play command, whether it came from an intent extra or a
     * broadcast; play builds its URI from it and the notification title uses its name.
     */
    private static MediaStream mediaStream;
    /**
     * Created in onCreate and released in onDestroy, so every command handler relies on onCreate
     * having run first.
     */
    private ExoPlayer player;
    private final IBinder radioServiceBinder = new RadioServiceBinder();
    /**
     * Gets this service as its interceptor in onStartCommand, so the broadcasts it receives come
     * back through onBroadcastReceive.
     */
    private final RadioBroadcastReceiver broadcastReceiver = new RadioBroadcastReceiver();

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static MediaStream nowPlaying() {
        return mediaStream;
    }

    @Override
    public void onCreate() {
        // Adaptive track selection measures bandwidth with DefaultBandwidthMeter to choose among
        // the tracks a stream offers.
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector =
                new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
                // stop(true) also resets the player and drops the failed source, so nothing plays
                // again until play prepares a fresh one.
                player.stop(true);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients reach this instance through RadioServiceBinder.getService.
        return radioServiceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service, and the action is
        // null-checked before it is compared. Any other intent only leads to the receiver
        // registration below.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(PLAY_ACTION)) {
            mediaStream = (MediaStream)intent.getSerializableExtra(MEDIA_STREAM);
            play();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(PAUSE_ACTION)) {
            pause();
        }

        // This registration runs on every start command, whatever the action was; the receiver is
        // unregistered first so that it is registered only once.
        IntentFilter intentFilter = new IntentFilter(Constants.RADIO_SERVICE_ACTION_RECEIVER);
        broadcastReceiver.setInterceptor(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // START_STICKY makes the system restart the service after it is killed and deliver a null
        // intent, which the checks above pass over.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // The receiver is unregistered first, so no later broadcast can call play or pause on a
        // released player.
        player.release();
        super.onDestroy();
    }

    private void play() {
        // Resetting here drops the previous stream's source, so switching stations never plays two
        // sources through one player.
        player.stop(true);

        // The app title string is passed as the user agent for the stream's HTTP requests.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this, getString(R.string.app_title));

        try {
            MediaSource liveAudioSource = new ExtractorMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(mediaStream.getQualifiedStreamURL().toString()));
            player.prepare(liveAudioSource);
        } catch (MalformedURLException e) {
            L.e("Couldn't prepare the media stream.");
            // Nothing can play, so the session ends as a pause ends it.
            pause();
            return;
        }

        // ArchiveService is stopped only once the new source is prepared; if preparing fails, the
        // method returns before this line and leaves ArchiveService running.
        stopService(new Intent(this, ArchiveService.class));
        // Playback starts as soon as the player has buffered enough of the stream.
        player.setPlayWhenReady(true);
        isPlaying = true;
        showPlayerNotification();
    }

    private void pause() {
        // Unlike play, this stop does not reset the player; stopSelf then ends the service, and
        // onDestroy releases the player once no client is still bound.
        player.stop();
        isPlaying = false;
        stopForeground(true);
        stopSelf();
    }

    private void showPlayerNotification() {
        // Tapping the notification opens PlayerActivity in a new, cleared task.
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The pause action goes to PlayerActivity with PAUSE_ACTION, not to the service. Request
        // codes 0 and 1 keep the two PendingIntents apart under FLAG_UPDATE_CURRENT.
        intent = new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(RadioService.PAUSE_ACTION);
        PendingIntent pauseIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Compact view index 0 is the pause action, the only action added to the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0))
                .setSmallIcon(R.drawable.play)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setColorized(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setContentTitle(mediaStream.getStreamName())
                .addAction(R.drawable.ic_player_pause, "Pause", pauseIntent);

        // Notification channels exist only from API 26 onward. The channel is created just once,
        // so changes to these settings have no effect on a device that already has the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                notificationChannel = new NotificationChannel(CHANNEL_ID, "RadioPlayer", importance);
                notificationChannel.setDescription("RadioPlayer session");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300,
                        400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
                Log.d(TAG, "createChannel: New channel created");
            }
        }

        // The id is always 1, so each play replaces the previous notification, and its title then
        // shows the new stream name.
        startForeground(1, builder.build());
    }

    @Override
    public void onBroadcastReceive(String broadcast, Object data) {
        // Any broadcast name other than the two actions is ignored; for PLAY_ACTION the data must
        // be a MediaStream, or the cast throws.
        switch (broadcast) {
            case RadioService.PLAY_ACTION:
                mediaStream = (MediaStream)data;
                play();
                break;
            case RadioService.PAUSE_ACTION:
                pause();
                break;
        }
    }

    /**
     * Returned from onBind so that bound clients can call into the live service instance.
     */
    public class RadioServiceBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }
}
