/*
 * Mirrors a media controller on a seek bar. setMediaController registers a ControllerCallback and
 * replays the controller's current metadata and state to it, so the maximum becomes the duration
 * and the progress becomes the position. While the state is playing, a linear ValueAnimator
 * carries the progress toward the maximum until the next state replaces it. The listener set in
 * every constructor marks a user drag, during which animation frames cancel themselves, and seeks
 * the controller when the drag ends. disconnectController runs first in setMediaController, so
 * switching controllers unregisters the old one.
 */
package com.velvivio.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvivio.util.AudioUtil;

/**
 * A seek bar that follows a media controller: its maximum is the media's duration, its progress
 * the playback position, moving while playing. A drag by the user seeks to where it ends.
 */
public class MediaSeekBar extends AppCompatSeekBar {

    /**
     * Null while disconnected, and the seek at the end of a drag is then skipped.
     */
    private MediaControllerCompat mMediaController;
    /**
     * Kept so disconnectController can unregister the same instance it registered.
     */
    private ControllerCallback mControllerCallback;
    /**
     * Optional; each progress change is written to it as AudioUtil's duration string.
     */
    private TextView mProgressLabel;
    /**
     * Set from touch start to touch stop; while true, animation frames cancel the animator instead
     * of moving the bar.
     */
    private boolean mIsTracking;
    /**
     * Non-null only between the start of a playing state's animation and the next stopAnimation.
     */
    private ValueAnimator mProgressAnimator;

    /**
     * The bar's only change listener, installed by every constructor; a caller that sets another
     * listener replaces it and loses the seek on release.
     */
    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mProgressLabel != null) {
                mProgressLabel.setText(AudioUtil.getDurationString(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTracking = false;
            if (mMediaController != null) {
                // Progress and duration are both in the controller's position units, so the final
                // progress is passed on unchanged as the seek position.
                mMediaController.getTransportControls().seekTo(getProgress());
            }
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public void setProgressLabel(TextView progressLabel) {
        mProgressLabel = progressLabel;
    }

    /**
     * Metadata is replayed before state because onMetadataChanged resets progress to 0 and sets
     * the maximum; a state applied first would be clamped to the old maximum and then wiped.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        disconnectController();
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
            mControllerCallback.onMetadataChanged(mediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
        mMediaController = mediaController;
    }

    public void disconnectController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        stopAnimation();
    }

    private void stopAnimation() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback
            implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            stopAnimation();
            // The long position is narrowed to int; a null state puts the bar back at 0.
            int progress = state != null ? (int) state.getPosition() : 0;
            setProgress(progress);

            // While playing, the bar runs on to the end at the playback speed until the next state.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Milliseconds left at the playback speed: maximum 60000, progress 30000 and speed
                // 2.0 give 15000 ms, during which the value runs from 30000 to 60000.
                int timeToEnd = (int) ((getMax() - progress) / state.getPlaybackSpeed());
                // Zero or less when progress is already at or past the maximum, and then no
                // animation starts.
                if (timeToEnd > 0) {
                    mProgressAnimator = ValueAnimator.ofInt(progress, getMax()).setDuration(timeToEnd);
                    // Linear, so the progress advances at a constant rate in step with playback
                    // time.
                    mProgressAnimator.setInterpolator(new LinearInterpolator());
                    mProgressAnimator.addUpdateListener(this);
                    mProgressAnimator.start();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata gives a maximum of 0, and so does a missing duration key, because
            // getLong returns 0 for it.
            int max = metadata != null ? (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
            setProgress(0);
            setMax(max);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // A drag in progress owns the bar; the animation gives way.
            if (mIsTracking) {
                // Cancelling ends this animation for good; only a later playback state starts a
                // new one.
                valueAnimator.cancel();
                return;
            }
            setProgress((int) valueAnimator.getAnimatedValue());
        }
    }
}
