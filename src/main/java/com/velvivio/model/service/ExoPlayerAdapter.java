/*
 * Plays media files through a lazily created ExoPlayer and reports each state change as a
 * PlaybackStateCompat to a PlaybackInfoListener. playFromMedia maps a media id to a filename
 * through MusicLibrary. playFile then either resumes the same file, or releases the player, builds
 * a fresh one, prepares the new source and starts it. mState and mCurrentMediaPlayedToCompletion
 * are shared between the public calls and the player's listener. A stop, an error or reaching the
 * end marks the media as completed, which makes the next play request prepare it again even for
 * the same filename.
 */
package com.velvivio.model.service;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.velvivio.R;
import com.velvivio.data.MusicLibrary;

/**
 * A {@link PlayerAdapter} implementation which dynamically handles ExoPlayer instance.
 */
public final class ExoPlayerAdapter extends PlayerAdapter
{
  /**
   * Application context, so the adapter does not hold on to an Activity.
   */
  private final Context mContext;
  private SimpleExoPlayer mExoPlayer;
  private MediaMetadataCompat mCurrentMedia;
  /**
   * When true, the next playFile treats the media as changed and rebuilds the player.
   */
  private boolean mCurrentMediaPlayedToCompletion;
  private PlaybackInfoListener mPlaybackInfoListener;
  /**
   * Last reported PlaybackStateCompat state; getAvailableActions and the seek methods read it.
   */
  private int mState;
  /**
   * Skip lengths in milliseconds: rewind goes back 5 seconds and fastForward goes ahead 15.
   */
  private static final int RWD_TIME = 5000;
  private static final int FFW_TIME = 15000;
  /**
   * Filename of the prepared source, compared in playFile to decide whether to resume or restart.
   */
  private String mFilename;
  
  public ExoPlayerAdapter(Context context, PlaybackInfoListener playbackInfoListener)
  {
    super(context);
    this.mContext = context.getApplicationContext();
    this.mPlaybackInfoListener = playbackInfoListener;
  }
  
  private void initializeMediaPlayer()
  {
    // Created only when absent. release() nulls the field, so the next playFile builds a new
    // player.
    if(mExoPlayer == null)
    {
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
      AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
      DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
      mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
      mExoPlayer.addListener(new Player.DefaultEventListener()
      {
        @Override
        public void onPlayerError(ExoPlaybackException error)
        {
          super.onPlayerError(error);
          // stop(true) also resets the player and drops its media. Reporting STOPPED marks the media
          // as played to completion, so the next request for it prepares it again.
          mExoPlayer.stop(true);
          setNewState(PlaybackStateCompat.STATE_STOPPED);
        }
        
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
          super.onPlayerStateChanged(playWhenReady, playbackState);
          
          // End of media is reported as completion followed by PAUSED. The media counts as played
          // to completion, so playing it again prepares it from the start.
          if(playbackState == Player.STATE_ENDED)
          {
            mPlaybackInfoListener.onPlaybackCompleted();
            mCurrentMediaPlayedToCompletion = true;
            setNewState(PlaybackStateCompat.STATE_PAUSED);
          }
        }
      });
    }
  }
  
  @Override
  public void playFromMedia(MediaMetadataCompat metadata)
  {
    mCurrentMedia = metadata;
    // mCurrentMedia is set before playback starts, so getCurrentMedia returns it even if opening
    // the file throws.
    playFile(MusicLibrary.getMusicFilename(metadata.getDescription().getMediaId()));
  }
  
  @Override
  public MediaMetadataCompat getCurrentMedia()
  {
    return mCurrentMedia;
  }
  
  /**
   * Begin playback.
   */
  private void playFile(String filename)
  {
    // A first call, with mFilename null, counts as changed. A repeat call with the same name
    // resumes unless the last play ran to completion or was stopped.
    boolean mediaChanged = (mFilename == null || !filename.equals(mFilename));
    
    if(mCurrentMediaPlayedToCompletion)
    {
      mediaChanged = true;
      mCurrentMediaPlayedToCompletion = false;
    }

    // Same file: playback only resumes if paused, keeping the current position.
    if(!mediaChanged)
    {
      if(!isPlaying())
      {
        play();
      }
      
      return;
    }
    else
    {
      // Any old player is released before mFilename is updated and a new player is created.
      release();
    }
    mFilename = filename;
    initializeMediaPlayer();
    
    try
    {
      // The app title string is passed as the user agent for the data source.
      DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, mContext.getString(R.string.app_title));
      ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
      ExtractorMediaSource mediaSource = factory.createMediaSource(Uri.parse(mFilename));
      mExoPlayer.prepare(mediaSource);
    }
    catch(Exception e)
    {
      // Any failure while building or preparing the source is rethrown unchecked, with the
      // filename in the message.
      throw new RuntimeException("Failed to open file: " + mFilename, e);
    }
    
    play();
  }
  
  @Override
  public void onStop()
  {
    // The state is updated whether or not the player has been created / started.
    setNewState(PlaybackStateCompat.STATE_STOPPED);
    release();
  }
  
  private void release()
  {
    if(mExoPlayer != null)
    {
      mExoPlayer.release();
      mExoPlayer = null;
    }
  }
  
  @Override
  public boolean isPlaying()
  {
    // Play-when-ready counts as playing, even while the player is still buffering.
    return ((mExoPlayer != null) && mExoPlayer.getPlayWhenReady());
  }
  
  @Override
  protected void onPlay()
  {
    // The guard keeps PLAYING from being reported again when already playing or when no player
    // exists.
    if(mExoPlayer != null && !mExoPlayer.getPlayWhenReady())
    {
      mExoPlayer.setPlayWhenReady(true);
      setNewState(PlaybackStateCompat.STATE_PLAYING);
    }
  }
  
  @Override
  protected void onPause()
  {
    if(mExoPlayer != null && mExoPlayer.getPlayWhenReady())
    {
      mExoPlayer.setPlayWhenReady(false);
      setNewState(PlaybackStateCompat.STATE_PAUSED);
    }
  }
  
  // This is the main reducer for the player state machine.
  private void setNewState(@PlaybackStateCompat.State int newPlayerState)
  {
    mState = newPlayerState;
    
    // Once stopped, the current media counts as played to completion.
    if(mState == PlaybackStateCompat.STATE_STOPPED)
    {
      mCurrentMediaPlayedToCompletion = true;
    }
    
    // Report position 0 when there is no player.
    final long reportPosition = (mExoPlayer == null) ? 0 : mExoPlayer.getCurrentPosition();
    
    // Create new PlaybackStateCompat
    final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
    // Actions are computed from mState, which is why it is assigned first.
    stateBuilder.setActions(getAvailableActions());
    stateBuilder.setState(mState, reportPosition, 1.0f, SystemClock.elapsedRealtime());
    mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
  }
  
  private long getAvailableActions()
  {
    // Specify which playback controls to show, depending on state
    long actions;
    
    switch(mState)
    {
      case PlaybackStateCompat.STATE_STOPPED:
      {
        // Stopped offers play but no stop or seek. Playing offers seek and pause but not play.
        // Paused offers play but not pause.
        actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        break;
      }
      case PlaybackStateCompat.STATE_PLAYING:
      {
        actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        break;
      }
      case PlaybackStateCompat.STATE_PAUSED:
      {
        actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        break;
      }
      default:
      {
        // Any other state offers every control, including play/pause.
        actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        break;
      }
    }

    return actions;
  }

  @Override
  public void seekTo(long position)
  {
    if(mExoPlayer != null)
    {
      mExoPlayer.seekTo(position);
      // Re-reports the unchanged state so listeners get the new position and timestamp.
      setNewState(mState);
    }
  }
  
  @Override
  public void fastForward()
  {
    if(mExoPlayer != null)
    {
      // For example, at 20000 ms this seeks to 35000 ms, while rewind from 20000 ms seeks to 15000
      // ms.
      long position = mExoPlayer.getCurrentPosition() + FFW_TIME;
      mExoPlayer.seekTo(position);
      setNewState(mState);
    }
  }
  
  @Override
  public void rewind()
  {
    if(mExoPlayer != null)
    {
      long position = mExoPlayer.getCurrentPosition() - RWD_TIME;
      mExoPlayer.seekTo(position);
      setNewState(mState);
    }
  }
  
  @Override
  public void setVolume(float volume)
  {
    if(mExoPlayer != null)
    {
      // Ignored when no player exists; the value is not kept for a player created later.
      mExoPlayer.setVolume(volume);
    }
  }
}
