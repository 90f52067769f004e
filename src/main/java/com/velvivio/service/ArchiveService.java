/*
 * Serves archived shows to media browser clients and plays them. onCreate sets up the media
 * session with MediaSessionCallback for queue and transport commands and publishes the session
 * token. It then builds the notification manager and an ExoPlayerAdapter that reports to
 * MediaPlayerListener. Commands move the queue index and prepared metadata inside
 * MediaSessionCallback and go on to the PlayerAdapter. Each state the player reports comes back to
 * MediaPlayerListener, which puts it on the session and starts, updates or ends the foreground
 * notification. Browsing returns MusicLibrary's root and items.
 */
package com.velvivio.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.velvivio.data.MusicLibrary;
import com.velvivio.model.service.ExoPlayerAdapter;
import com.velvivio.model.service.MediaNotificationManager;
import com.velvivio.model.service.PlaybackInfoListener;
import com.velvivio.model.service.PlayerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays archived shows for media browser clients. Its media session keeps the queue and takes
 * the transport controls; playback goes through an ExoPlayerAdapter. While playing, the service is
 * in the foreground with MediaNotificationManager's notification.
 */
public class ArchiveService extends MediaBrowserServiceCompat {

    /**
     * Created in onCreate and released in onDestroy; browser clients reach it through the token
     * set from it.
     */
    private MediaSessionCompat mSession;
    private PlayerAdapter mPlayback;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Set once startForegroundService has run, so that call happens once per playing stretch; a
     * stopped state clears it.
     */
    private boolean mServiceInStartedState;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, ArchiveService.class.getSimpleName());
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Set during onCreate so every connecting browser receives the token.
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);
        // The listener uses mSession and mMediaNotificationManager, so both must exist before the
        // player is built here.
        mPlayback = new ExoPlayerAdapter(this, new MediaPlayerListener());
    }

    @Override
    public void onDestroy() {
        mMediaNotificationManager.onDestroy();
        // The player is stopped before the session is released, because the listener puts any
        // state the player reports on mSession.
        mPlayback.stop();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // The same root for every client; the package, uid and hints are not checked.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every parent id receives the full item list.
        result.sendResult(MusicLibrary.getMediaItems());
    }

    /**
     * Keeps the queue and the index of its current item; skipping past either end wraps around.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
        /**
         * -1 only while the queue is empty; otherwise an index into mPlaylist.
         */
        private int mQueueIndex = -1;
        /**
         * Metadata for the current index; every index change sets it to null so onPlay prepares
         * again.
         */
        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue id is the description's hashCode.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // The first item added becomes current; later additions leave the index alone.
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            int index = indexOf(description.getMediaId());
            if (index >= 0) {
                mPlaylist.remove(index);
            }
            // The index is clamped to the new last item: removing the third of three while it is
            // current moves the index from 2 to 1, and an empty queue goes back to -1.
            mQueueIndex = mPlaylist.isEmpty() ? -1 : Math.min(mQueueIndex, mPlaylist.size() - 1);
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            // Nothing is prepared for an empty queue.
            if (mQueueIndex < 0) {
                return;
            }

            String mediaId = mPlaylist.get(mQueueIndex).getDescription().getMediaId();
            mPreparedMedia = MusicLibrary.getMetadata(ArchiveService.this, mediaId);
            mSession.setMetadata(mPreparedMedia);

            // Activating here, before playback starts, lets controllers and media buttons reach
            // the session.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlay() {
            if (mPlaylist.isEmpty()) {
                return;
            }

            // Prepares lazily, for example after a skip has cleared mPreparedMedia.
            if (mPreparedMedia == null) {
                onPrepare();
            }

            mPlayback.playFromMedia(mPreparedMedia);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // An id not in the queue is ignored and playback is left as it was.
            int index = indexOf(mediaId);
            if (index >= 0) {
                mQueueIndex = index;
                mPreparedMedia = null;
                onPlay();
            }
        }

        private int indexOf(String mediaId) {
            for (int i = 0; i < mPlaylist.size(); i++) {
                // With repeated ids, the first match wins.
                if (mPlaylist.get(i).getDescription().getMediaId().equals(mediaId)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            // Deactivated on stop; the next onPrepare activates it again.
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            if (mPlaylist.isEmpty()) {
                return;
            }

            // Wraps forward: with 3 items, index 2 goes to 0.
            mQueueIndex = (mQueueIndex + 1) % mPlaylist.size();
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            if (mPlaylist.isEmpty()) {
                return;
            }

            // Wraps backward: with 3 items, index 0 goes to 2.
            mQueueIndex = mQueueIndex > 0 ? mQueueIndex - 1 : mPlaylist.size() - 1;
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo(pos);
        }

        @Override
        public void onFastForward() {
            mPlayback.fastForward();
        }

        @Override
        public void onRewind() {
            mPlayback.rewind();
        }
    }

    /**
     * Puts each playback state on the session and moves the service in and out of the foreground.
     */
    private class MediaPlayerListener extends PlaybackInfoListener {

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Every state reaches the session first, so controllers see it whatever the foreground
            // handling does.
            mSession.setPlaybackState(state);

            // Other states, such as buffering, only update the session.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    moveServiceOutOfStartedState();
                    break;
            }
        }

        private void moveServiceToStartedState(PlaybackStateCompat state) {
            Notification notification = mMediaNotificationManager.getNotification(
                    mPlayback.getCurrentMedia(), state, getSessionToken());

            // Starting itself keeps the service running when clients unbind; after the first time,
            // startForeground alone refreshes the notification.
            if (!mServiceInStartedState) {
                ContextCompat.startForegroundService(ArchiveService.this,
                        new Intent(ArchiveService.this, ArchiveService.class));
                mServiceInStartedState = true;
            }

            startForeground(MediaNotificationManager.NOTIFICATION_ID, notification);
        }

        private void updateNotificationForPause(PlaybackStateCompat state) {
            // Leaves the foreground but keeps the notification (false), then reposts it with the
            // paused state.
            stopForeground(false);
            Notification notification = mMediaNotificationManager.getNotification(
                    mPlayback.getCurrentMedia(), state, getSessionToken());
            mMediaNotificationManager.getNotificationManager()
                    .notify(MediaNotificationManager.NOTIFICATION_ID, notification);
        }

        private void moveServiceOutOfStartedState() {
            // Removes the notification and ends the started state; a bound client can still keep
            // the service alive.
            stopForeground(true);
            stopSelf();
            mServiceInStartedState = false;
        }
    }
}
