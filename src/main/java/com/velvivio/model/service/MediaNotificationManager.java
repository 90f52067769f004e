/*
 * Builds the media-style notification for ArchiveService from the current metadata and playback
 * state. The constructor creates four fixed actions once, one each for play, pause, next and
 * previous, and clears earlier notifications. getNotification then assembles the title, subtitle,
 * album art and actions on every call, creating the channel first on Android O and newer. Tapping
 * the notification reopens ArchivesActivity, while swiping it away or pressing cancel sends a stop
 * media button action.
 */
package com.velvivio.model.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.velvivio.R;
import com.velvivio.activity.ArchivesActivity;
import com.velvivio.data.MusicLibrary;
import com.velvivio.service.ArchiveService;

public class MediaNotificationManager
{
  private static final String TAG = MediaNotificationManager.class.getSimpleName();
  /**
   * Request code for the content PendingIntent built in createContentIntent.
   */
  private static final int REQUEST_CODE = 501;
  /**
   * Reusing one id when posting makes each new notification replace the one already shown.
   */
  public static final int NOTIFICATION_ID = 412;
  private static final String CHANNEL_ID = "com.velvivio.archive.channel";
  
  private final ArchiveService mService;
  private final NotificationManager mNotificationManager;
  private final NotificationCompat.Action mPauseAction;
  private final NotificationCompat.Action mPlayAction;
  private final NotificationCompat.Action mNextAction;
  private final NotificationCompat.Action mPrevAction;
  
  public MediaNotificationManager(ArchiveService service)
  {
    mService = service;
    mNotificationManager = (NotificationManager)mService.getSystemService(Context.NOTIFICATION_SERVICE);
    // Each action's PendingIntent is a media button intent built by MediaButtonReceiver for the
    // given playback action.
    mPlayAction = new NotificationCompat.Action(R.drawable.ic_player_play, mService.getString(R.string.label_play), MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PLAY));
    mPauseAction = new NotificationCompat.Action(R.drawable.ic_player_pause, mService.getString(R.string.label_pause), MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PAUSE));
    mNextAction = new NotificationCompat.Action(R.drawable.ic_player_next, mService.getString(R.string.label_next), MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
    mPrevAction = new NotificationCompat.Action(R.drawable.ic_player_prev, mService.getString(R.string.label_previous), MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
    
    // Cancel all existing notifications.
    mNotificationManager.cancelAll();
  }
  
  /**
   * Builds the notification for the given media and playback state.
   */
  public Notification getNotification(MediaMetadataCompat metadata, @NonNull PlaybackStateCompat state, MediaSessionCompat.Token token)
  {
    // Any state other than PLAYING, buffering included, shows the play button.
    boolean isPlaying = (state.getState() == PlaybackStateCompat.STATE_PLAYING);
    MediaDescriptionCompat description = metadata.getDescription();
    NotificationCompat.Builder builder = buildNotification(state, token, isPlaying, description);
    return builder.build();
  }
  
  private NotificationCompat.Builder buildNotification(@NonNull PlaybackStateCompat state, MediaSessionCompat.Token sessionToken, boolean isPlaying, MediaDescriptionCompat description)
  {
    // Channels exist only from API 26; older versions ignore the channel id given to the builder.
    if(isAndroidOOrHigher())
    {
      createChannel();
    }
    
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID);
    // The compact view shows indexes 0, 1 and 2 of the actions, in the order they are added below.
    // The large icon is looked up through MusicLibrary by media id.
    builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(sessionToken).setShowActionsInCompactView(0, 1, 2).setShowCancelButton(true).setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))).setColor(ContextCompat.getColor(mService, R.color.colorPrimaryDark)).setSmallIcon(R.drawable.play).setContentIntent(createContentIntent()).setContentTitle(description.getTitle()).setContentText(description.getSubtitle()).setLargeIcon(MusicLibrary.getAlbumBitmap(mService, description.getMediaId())).setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC); // To show on lock screen.
    
    // If skip to previous action is enabled
    if((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
    {
      builder.addAction(mPrevAction);
    }
    
    // Play or pause button, depending on the current state.
    builder.addAction(isPlaying ? mPauseAction : mPlayAction);
    
    // If skip to next action is enabled.
    if((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
    {
      builder.addAction(mNextAction);
    }
    
    return builder;
  }
  
  @RequiresApi(26)
  private void createChannel()
  {
    // The channel is created once and later builds reuse it, so edits to these settings do not
    // reach a channel that already exists.
    if(mNotificationManager.getNotificationChannel(CHANNEL_ID) == null)
    {
      // Low importance keeps the notification from making a sound.
      NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "MediaSession", NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setDescription("MediaSession and MediaPlayer");
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(Color.RED);
      notificationChannel.enableVibration(true);
      notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
      mNotificationManager.createNotificationChannel(notificationChannel);
      Log.d(TAG, "createChannel: New channel created");
    }
    else
    {
      Log.d(TAG, "createChannel: Existing channel reused");
    }
  }
  
  /**
   * Only logs; nothing is released here.
   */
  public void onDestroy()
  {
    Log.d(TAG, "onDestroy: ");
  }
  
  public boolean isAndroidOOrHigher()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
  
  public NotificationManager getNotificationManager()
  {
    return mNotificationManager;
  }
  
  private PendingIntent createContentIntent()
  {
    Intent intent = new Intent(mService, ArchivesActivity.class);
    // SINGLE_TOP reuses an ArchivesActivity already on top instead of stacking another one.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has the same request code.
    return PendingIntent.getActivity(mService, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }
}
