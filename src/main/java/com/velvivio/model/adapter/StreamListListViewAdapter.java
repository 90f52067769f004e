/*
 * Shows radio streams as rows with album art, stream title, scrolling song title and a play/pause
 * button. streamList and mediaStreams are parallel lists: the button's position tag indexes both,
 * so they must match in length and order. The button's content description doubles as its state.
 * getView sets it from the item's play/pause image, and onClick reads it to either queue and play
 * the matching MediaStream or pause. Both go through the hosting PlayerActivity, so the context
 * must be one.
 */
package com.velvivio.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.R;
import com.velvivio.activity.PlayerActivity;
import com.velvivio.model.MediaStream;
import com.velvivio.model.StreamListItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StreamListListViewAdapter extends ArrayAdapter<StreamListItem> implements View.OnClickListener
{
  static class ItemView
  {
    ImageView albumArtImageView;
    TextView streamTitleTextView;
    TextView songTitleTextView;
    ImageButton playPauseButton;
  }
  
  private Context context;
  private int layoutResourceId;
  private List<StreamListItem> streamList;
  /**
   * Indexed by the same position as streamList; onClick takes the stream to play from here.
   */
  private List<MediaStream> mediaStreams;
  
  public StreamListListViewAdapter(@NonNull Context context, int layoutResourceId, @NonNull List<StreamListItem> streamList, List<MediaStream> mediaStreams)
  {
    super(context, layoutResourceId, streamList);
    this.context = context;
    this.layoutResourceId = layoutResourceId;
    this.streamList = streamList;
    this.mediaStreams = mediaStreams;
  }
  
  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
  {
    ItemView itemView;
    
    if(convertView == null)
    {
      LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
      convertView = layoutInflater.inflate(layoutResourceId, parent, false);
      itemView = new ItemView();
      itemView.albumArtImageView = convertView.findViewById(R.id.albumArtImageView);
      itemView.streamTitleTextView = convertView.findViewById(R.id.streamTitleTextView);
      itemView.songTitleTextView = convertView.findViewById(R.id.songTitleTextView);
      // A TextView only runs a marquee while selected, so this lets a long song title scroll when
      // the layout uses marquee ellipsizing.
      itemView.songTitleTextView.setSelected(true);
      itemView.playPauseButton = convertView.findViewById(R.id.playPauseButton);
      // The image set here at inflate time is set again from the bound item below.
      itemView.playPauseButton.setImageResource(streamList.get(position).getPlayPauseResourceId());
      itemView.playPauseButton.setOnClickListener(this);
      convertView.setTag(itemView);
    }
    else
    {
      itemView = (ItemView)convertView.getTag();
    }
    
    StreamListItem item = streamList.get(position);
    itemView.streamTitleTextView.setText(item.getStreamTitle());
    itemView.songTitleTextView.setText(item.getSongTitle());
    itemView.playPauseButton.setImageResource(item.getPlayPauseResourceId());
    // Position is reset on every bind since the row may be recycled for another stream.
    itemView.playPauseButton.setTag(position);
    
    // Any image other than the play drawable is treated as the pause state.
    if(item.getPlayPauseResourceId() == R.drawable.play)
    {
      itemView.playPauseButton.setContentDescription(context.getString(R.string.play));
    }
    else
    {
      itemView.playPauseButton.setContentDescription(context.getString(R.string.pause));
    }
    
    // A null URL falls back to the placeholder; cancelling a pending load and the explicit reset
    // keep a recycled row from showing the previous stream's art.
    if(item.getAlbumArtUrl() != null)
    {
      Picasso.with(context).load(item.getAlbumArtUrl()).into(itemView.albumArtImageView);
    }
    else
    {
      Picasso.with(context).cancelRequest(itemView.albumArtImageView);
      itemView.albumArtImageView.setImageResource(R.drawable.empty_album_art);
    }
    
    return convertView;
  }
  
  @Override
  public void onClick(View view)
  {
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    int position = (int)view.getTag();
    ImageButton imageButton = (ImageButton)view;
    // This cast fails unless the adapter was built with a PlayerActivity context.
    PlayerActivity playerActivity = (PlayerActivity)context;
    
    // The comparison uses the description set in getView, so it follows the item's image rather
    // than asking the player for its state.
    if(imageButton.getContentDescription().equals(context.getString(R.string.play)))
    {
      playerActivity.enqueueStream(mediaStreams.get(position));
      playerActivity.playStream();
    }
    else
    {
      playerActivity.pauseStream();
    }
  }
}
