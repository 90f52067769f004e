/*
 * Abstract player: a subclass loads media with playFromMedia, reports the current item and whether
 * it plays, and handles seeking, fast-forward, rewind and volume. Because play, pause and stop are
 * final, subclasses can change them only through the protected onPlay, onPause and onStop hooks.
 * The constructor keeps nothing from its context.
 */
package com.velvivio.model.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Base of the players that ArchiveService drives: play, pause and stop run the subclass's onPlay,
 * onPause and onStop.
 */
public abstract class PlayerAdapter
{
  public PlayerAdapter(@NonNull Context context)
  {
  }
  
  public abstract void playFromMedia(MediaMetadataCompat metadata);
  
  public abstract MediaMetadataCompat getCurrentMedia();
  
  public abstract boolean isPlaying();
  
  public final void play()
  {
    onPlay();
  }
  
  protected abstract void onPlay();
  
  public final void pause()
  {
    onPause();
  }
  
  protected abstract void onPause();
  
  public final void stop()
  {
    onStop();
  }
  
  protected abstract void onStop();
  
  public abstract void seekTo(long position);
  
  public abstract void fastForward();
  
  public abstract void rewind();
  
  public abstract void setVolume(float volume);
}
