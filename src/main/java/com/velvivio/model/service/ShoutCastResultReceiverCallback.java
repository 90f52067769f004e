package com.velvivio.model.service;

import com.velvivio.activity.PlayerActivity;
import com.velvivio.model.ShoutCastServerInfo;
import com.velvivio.model.StreamListItem;
import com.velvivio.service.ITunesService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Applies a stream's ShoutCast statistics to its row: a new song title replaces the shown one and
 * its album art is looked up. Holds the activity weakly, as ITunesResultReceiverCallback does.
 */
public class ShoutCastResultReceiverCallback implements ResultReceiverCallback<ShoutCastServerInfo>
{
  private WeakReference<PlayerActivity> activityRef;
  private String streamName;
  private List<StreamListItem> streamListItems;
  
  public ShoutCastResultReceiverCallback(PlayerActivity playerActivity, String streamName, List<StreamListItem> streamListItems)
  {
    this.activityRef = new WeakReference<>(playerActivity);
    this.streamName = streamName;
    this.streamListItems = streamListItems;
  }
  
  @Override
  public void onSuccess(ShoutCastServerInfo serverInfo)
  {
    PlayerActivity playerActivity = activityRef.get();
    
    // The parser gives null when the reply has no STREAMSTATS.
    if(playerActivity == null || serverInfo == null || serverInfo.getStreams().isEmpty())
    {
      return;
    }
    
    String songTitle = serverInfo.getStreams().get(0).getSongTitle();
    
    for(StreamListItem streamListItem : streamListItems)
    {
      if(streamListItem.getStreamTitle().equals(streamName) && !songTitle.equals(streamListItem.getSongTitle()))
      {
        streamListItem.setPreviousSongTitle(streamListItem.getSongTitle());
        streamListItem.setSongTitle(songTitle);
        // The old song's art goes; the placeholder shows until the new song's art arrives.
        streamListItem.setAlbumArtUrl(null);
        playerActivity.streamListListViewAdapter.notifyDataSetChanged();
        ITunesService.retrieveAlbumArt(playerActivity, ITunesService.getSearchUrl(songTitle), new ITunesResultReceiverCallback(playerActivity, streamListItem));
      }
    }
  }
  
  @Override
  public void onError(Exception e)
  {
    PlayerActivity playerActivity = activityRef.get();
    
    if(playerActivity != null)
    {
      playerActivity.showMessage((e != null) ? e.getMessage() : "Error");
    }
  }
}
