/*
 * Connects to a media browser service and shares its session among any number of callbacks.
 * onStart builds and connects a MediaBrowserCompat. On connection, the controller is made from the
 * session token, one internal callback is registered on it to forward each event to mCallbackList,
 * and the current metadata and state are replayed. The subclass hook onConnected then runs, and
 * the root is subscribed. onStop unregisters, disconnects and sends a null state to the registered
 * callbacks. getMediaController and getTransportControls throw until a connection exists.
 */
package com.velvivio.model.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Media browser client of a MediaBrowserServiceCompat: connects, builds the media controller from
 * the session token, subscribes to the root's children and passes the controller's callbacks on to
 * every registered callback.
 */
public class MediaBrowserHelper
{
  private final Context mContext;
  private final Class<? extends MediaBrowserServiceCompat> mServiceClass;
  /**
   * Filled only by registerCallback; every forwarded event reaches each entry in the order they
   * were added.
   */
  private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
  private final MediaBrowserConnectionCallback mConnectionCallback = new MediaBrowserConnectionCallback();
  /**
   * The single callback registered on the controller; it fans each event out to mCallbackList.
   */
  private final MediaControllerCallback mControllerCallback = new MediaControllerCallback();
  private final MediaBrowserSubscriptionCallback mSubscriptionCallback = new MediaBrowserSubscriptionCallback();
  private MediaBrowserCompat mMediaBrowser;
  private MediaControllerCompat mMediaController;
  
  public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass)
  {
    mContext = context;
    mServiceClass = serviceClass;
  }
  
  public void onStart()
  {
    // A second onStart while a browser exists does nothing, so only one connection is made.
    if(mMediaBrowser == null)
    {
      mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mServiceClass), mConnectionCallback, null);
      mMediaBrowser.connect();
    }
  }
  
  public void onStop()
  {
    // Unregistered before disconnecting so no controller event reaches the callbacks after onStop.
    if(mMediaController != null)
    {
      mMediaController.unregisterCallback(mControllerCallback);
      mMediaController = null;
    }
    
    // Only a connected browser is disconnected, but the reference is dropped either way so the
    // next onStart builds a new one.
    if(mMediaBrowser != null && mMediaBrowser.isConnected())
    {
      mMediaBrowser.disconnect();
    }
    
    mMediaBrowser = null;
    // A null state tells every registered callback that playback is gone.
    mControllerCallback.onPlaybackStateChanged(null);
  }
  
  /**
   * Called once the controller exists and the registered callbacks have its current state.
   */
  protected void onConnected(@NonNull MediaControllerCompat mediaController)
  {
  }
  
  /**
   * Called with the root's children each time they are loaded.
   */
  protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children)
  {
  }
  
  @NonNull
  protected final MediaControllerCompat getMediaController()
  {
    // Null before the connection completes and again after onStop.
    if(mMediaController == null)
    {
      throw new IllegalStateException("The media browser is not connected.");
    }
    
    return mMediaController;
  }
  
  public MediaControllerCompat.TransportControls getTransportControls()
  {
    return getMediaController().getTransportControls();
  }
  
  public void registerCallback(MediaControllerCompat.Callback callback)
  {
    // A callback added after connecting gets the current metadata and state at once, matching what
    // one added earlier receives on connect.
    mCallbackList.add(callback);
    
    if(mMediaController != null)
    {
      callback.onMetadataChanged(mMediaController.getMetadata());
      callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
    }
  }
  
  private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback
  {
    @Override
    public void onConnected()
    {
      try
      {
        // The session token is only available once connected, so the controller can only be built
        // here.
        mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
      }
      catch(RemoteException e)
      {
        // Rethrown unchecked, so a failed controller ends the connection callback before any
        // callback is registered.
        throw new IllegalStateException(e);
      }
      
      mMediaController.registerCallback(mControllerCallback);
      // Replayed so callbacks registered before the connection learn the current metadata and
      // state.
      mControllerCallback.onMetadataChanged(mMediaController.getMetadata());
      mControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
      // The subclass sees the controller only after the callbacks already hold its state.
      MediaBrowserHelper.this.onConnected(mMediaController);
      // Subscribed last because getRoot needs the connection; children arrive later through
      // mSubscriptionCallback.
      mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mSubscriptionCallback);
    }
  }
  
  private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback
  {
    @Override
    public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children)
    {
      MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
    }
  }
  
  private class MediaControllerCallback extends MediaControllerCompat.Callback
  {
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata)
    {
      for(MediaControllerCompat.Callback callback : mCallbackList)
      {
        callback.onMetadataChanged(metadata);
      }
    }
    
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state)
    {
      for(MediaControllerCompat.Callback callback : mCallbackList)
      {
        callback.onPlaybackStateChanged(state);
      }
    }
    
    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue)
    {
      for(MediaControllerCompat.Callback callback : mCallbackList)
      {
        callback.onQueueChanged(queue);
      }
    }
    
    @Override
    public void onSessionDestroyed()
    {
      for(MediaControllerCompat.Callback callback : mCallbackList)
      {
        callback.onSessionDestroyed();
      }
      
      // After the destroyed notice the callbacks also get a null state, just as after onStop.
      onPlaybackStateChanged(null);
    }
  }
}
