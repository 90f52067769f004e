/*
 * Lists playlist tracks from MediaMetadataCompat entries and highlights the one last tapped.
 * isPlayingMap is keyed by media id and filled with false in the constructor, and it is the only
 * highlight state. getView reads it to set each row's selected flag. onClick clears every entry,
 * marks the tapped id, redraws the list and asks the MediaBrowserHelper's transport controls to
 * play that id. The highlight follows taps only; nothing in this class updates it from the player.
 */
package com.velvivio.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.media.MediaMetadataCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.R;
import com.velvivio.data.MusicLibrary;
import com.velvivio.model.service.MediaBrowserHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListListViewAdapter extends ArrayAdapter<MediaMetadataCompat> implements View.OnClickListener
{
  static class PlayListItemView
  {
    ConstraintLayout containerLayout;
    ImageView albumArtImageView;
    TextView nameTextView;
    TextView dateTextView;
  }
  
  private Context context;
  private int layoutResourceId;
  private List<MediaMetadataCompat> playListItems;
  private MediaBrowserHelper mediaBrowserHelper;
  /**
   * Holds one entry per media id, so two tracks with the same id share one entry and highlight
   * together.
   */
  private Map<String, Boolean> isPlayingMap;
  
  public PlayListListViewAdapter(@NonNull Context context, int layoutResourceId, @NonNull List<MediaMetadataCompat> playListItems, MediaBrowserHelper mediaBrowserHelper)
  {
    super(context, layoutResourceId, playListItems);
    this.context = context;
    this.layoutResourceId = layoutResourceId;
    this.playListItems = playListItems;
    this.mediaBrowserHelper = mediaBrowserHelper;
    isPlayingMap = new HashMap<>();
    
    for(MediaMetadataCompat metadata : playListItems)
    {
      isPlayingMap.put(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), false);
    }
  }
  
  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
  {
    PlayListItemView listItemView;
    
    if(convertView == null)
    {
      LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
      convertView = layoutInflater.inflate(layoutResourceId, parent, false);
      listItemView = new PlayListItemView();
      listItemView.containerLayout = convertView.findViewById(R.id.containerLayout);
      listItemView.albumArtImageView = convertView.findViewById(R.id.albumArtImageView);
      listItemView.nameTextView = convertView.findViewById(R.id.nameTextView);
      listItemView.dateTextView = convertView.findViewById(R.id.dateTextView);
      convertView.setTag(listItemView);
    }
    else
    {
      listItemView = (PlayListItemView)convertView.getTag();
    }

    MediaMetadataCompat metadata = playListItems.get(position);
    listItemView.containerLayout.setSelected(false);
    // The row's tag carries the media id that onClick reads back. It is reset on each bind because
    // rows are recycled.
    listItemView.containerLayout.setTag(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    listItemView.containerLayout.setOnClickListener(this);

    // The selected state is set on every bind so a recycled row never keeps the previous track's
    // highlight.
    if(isPlayingMap.get(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)))
    {
      listItemView.containerLayout.setSelected(true);
    }
    else
    {
      listItemView.containerLayout.setSelected(false);
    }

    // Album art is looked up through MusicLibrary by media id on every bind, on the UI thread.
    listItemView.albumArtImageView.setImageBitmap(MusicLibrary.getAlbumBitmap(context, metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
    listItemView.nameTextView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    listItemView.dateTextView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    return convertView;
  }
  
  @Override
  public void onClick(View view)
  {
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    
    // Only taps on the container row act; any other view id does nothing.
    switch (view.getId())
    {
      case R.id.containerLayout:
        String mediaId = (String)view.getTag();
        
        // Putting values for existing keys while iterating keySet is allowed, since no key is
        // added or removed.
        for(String key : isPlayingMap.keySet())
        {
          isPlayingMap.put(key, false);
        }
        
        isPlayingMap.put(mediaId, true);
        // Redraws the visible rows so that getView applies the new highlight.
        notifyDataSetChanged();
        // A null extras bundle is passed along with the media id.
        mediaBrowserHelper.getTransportControls().playFromMediaId(mediaId, null);
        break;
      default:
        break;
    }
  }
}
