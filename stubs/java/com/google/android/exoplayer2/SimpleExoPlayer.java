// Stand-in for ExoPlayer 2: a player that renders nothing but keeps the player state (source,
// play-when-ready, playback state, position on the elapsed-realtime clock, volume) and reports its changes.
package com.google.android.exoplayer2;

import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long basePositionMs;   // position at baseClockMs
    private long baseClockMs;
    private float volume = 1f;

    SimpleExoPlayer(TrackSelector trackSelector) { this.trackSelector = trackSelector; }

    @Override public void addListener(EventListener listener) { listeners.add(listener); }

    @Override public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        rebase(0);
        // Goes straight to STATE_READY; ExoPlayer first reports buffering and reaches ready only
        // after loading.
        update(playWhenReady, STATE_READY);
    }

    @Override public void setPlayWhenReady(boolean playWhenReady) {
        rebase(getCurrentPosition());
        update(playWhenReady, playbackState);
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    @Override public long getCurrentPosition() {
        boolean running = playWhenReady && playbackState == STATE_READY;
        // Position grows with the clock without limit; unlike ExoPlayer, this stub never reaches
        // STATE_ENDED.
        return basePositionMs + (running ? SystemClock.elapsedRealtime() - baseClockMs : 0);
    }

    @Override public void seekTo(long positionMs) { rebase(Math.max(0, positionMs)); }

    @Override public void stop() { stop(false); }

    @Override public void stop(boolean reset) {
        rebase(reset ? 0 : getCurrentPosition());
        if (reset) mediaSource = null;
        update(playWhenReady, STATE_IDLE);
    }

    @Override public void release() {
        stop(true);
        listeners.clear();
    }

    /**
     * Only stored here; ExoPlayer applies it to the audio output.
     */
    @Override public void setVolume(float volume) { this.volume = volume; }

    private void rebase(long positionMs) {
        basePositionMs = positionMs;
        baseClockMs = SystemClock.elapsedRealtime();
    }

    private void update(boolean newPlayWhenReady, int newState) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) return;
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
