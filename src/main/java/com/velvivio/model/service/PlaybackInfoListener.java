package com.velvivio.model.service;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Told by a PlayerAdapter of each playback state and of the end of the media.
 */
public abstract class PlaybackInfoListener
{
  public abstract void onPlaybackStateChange(PlaybackStateCompat state);
  
  /**
   * The end of the media is followed by a paused state; a listener that needs more overrides this.
   */
  public void onPlaybackCompleted()
  {
  }
}
