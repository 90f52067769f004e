/*
 * Receives an album art URL for one stream row. If the PlayerActivity is still alive, it stores
 * the URL on the row and refreshes the stream list; errors become a message in the activity.
 */
package com.velvivio.model.service;

import com.velvivio.activity.PlayerActivity;
import com.velvivio.model.StreamListItem;

import java.lang.ref.WeakReference;

public class ITunesResultReceiverCallback implements ResultReceiverCallback<String>
{
  /**
   * Weak reference, so a pending lookup does not keep a closed activity alive.
   */
  private WeakReference<PlayerActivity> activityRef;
  private StreamListItem streamListItem;
  
  public ITunesResultReceiverCallback(PlayerActivity playerActivity, StreamListItem streamListItem)
  {
    this.activityRef = new WeakReference<>(playerActivity);
    this.streamListItem = streamListItem;
  }
  
  @Override
  public void onSuccess(String albumArtUrl)
  {
    // A null URL leaves the row's art unchanged.
    if(activityRef == null || activityRef.get() == null || albumArtUrl == null)
    {
      return;
    }
    
    streamListItem.setAlbumArtUrl(albumArtUrl);
    activityRef.get().streamListListViewAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onError(Exception e)
  {
    if(activityRef == null || activityRef.get() == null)
    {
      return;
    }
    
    activityRef.get().showMessage((e != null) ? e.getMessage() : "Error");
  }
}
