/*
 * Plays archived shows through a media browser connection to ArchiveService. onCreate builds the
 * views, registers the playback listener and shows a progress dialog while FirebaseManager
 * delivers the archive list. onStreamReceipt reads each show's duration on a background thread and
 * registers its metadata with MusicLibrary, then dismisses the dialog and opens the first
 * connection. When children load, MediaBrowserConnection fills the session queue and the playlist.
 * MediaBrowserListener mirrors playback state and metadata onto the play button, titles, end time
 * and album art. The transport buttons send commands through the helper's transport controls, and
 * onTouch swaps their pressed images.
 */
package com.velvivio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivio.component.MediaSeekBar;
import com.velvivio.data.ArchiveStreamListener;
import com.velvivio.data.FirebaseManager;
import com.velvivio.data.MusicLibrary;
import com.velvivio.logging.L;
import com.velvivio.model.ArchiveStream;
import com.velvivio.model.adapter.PlayListListViewAdapter;
import com.velvivio.model.service.MediaBrowserHelper;
import com.velvivio.service.ArchiveService;
import com.velvivio.util.AudioUtil;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArchivesActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, ArchiveStreamListener {

    private Button menuButton;
    private Button radioButton;
    private Button requestButton;
    private ImageButton prevButton;
    private ImageButton rewButton;
    private ImageButton playPauseButton;
    private ImageButton fwdButton;
    private ImageButton nextButton;
    private MediaSeekBar seekBar;
    private ImageView albumArtImageView;
    private TextView streamTitleTextView;
    private TextView songTitleTextView;
    private TextView timeStartTextView;
    private TextView timeEndTextView;
    private ListView playListListView;

    /**
     * Set only by onPlaybackStateChanged and read by onClick to choose pause or play. It is false
     * until the first playback state arrives, so the first tap sends play.
     */
    private boolean isPlaying;

    /**
     * Created in onCreate, connected by onStart or onStreamReceipt, and released in onStop.
     */
    private MediaBrowserHelper mediaBrowserHelper;
    private PlayListListViewAdapter playListListViewAdapter;
    /**
     * Shown from onCreate until onStreamReceipt finishes. onStart reads isShowing to tell the
     * first start from a return to this screen.
     */
    private AlertDialog alertDialog;

    /**
     * Stored as the play button's tag and compared with == in onTouch. That comparison matches
     * because the tag is only ever set to these same constant objects.
     */
    private static final String TAG_PLAYING = "playing";
    private static final String TAG_PAUSED = "paused";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);

        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);
        radioButton = findViewById(R.id.radioButton);
        radioButton.setOnClickListener(this);
        requestButton = findViewById(R.id.requestButton);
        requestButton.setOnClickListener(this);
        prevButton = findViewById(R.id.prevButton);
        prevButton.setOnTouchListener(this);
        prevButton.setOnClickListener(this);
        rewButton = findViewById(R.id.rewButton);
        rewButton.setOnTouchListener(this);
        rewButton.setOnClickListener(this);
        playPauseButton = findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setOnTouchListener(this);
        fwdButton = findViewById(R.id.fwdButton);
        fwdButton.setOnTouchListener(this);
        fwdButton.setOnClickListener(this);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnTouchListener(this);
        nextButton.setOnClickListener(this);
        seekBar = findViewById(R.id.seekBar);
        albumArtImageView = findViewById(R.id.albumArtImageView);
        streamTitleTextView = findViewById(R.id.streamTitleTextView);
        songTitleTextView = findViewById(R.id.songTitleTextView);
        timeStartTextView = findViewById(R.id.timeStartTextView);
        timeEndTextView = findViewById(R.id.timeEndTextView);
        playListListView = findViewById(R.id.playListListView);
        seekBar.setProgressLabel(timeStartTextView);

        mediaBrowserHelper = new MediaBrowserConnection(this);
        // The listener is registered here once, before the helper is first connected.
        mediaBrowserHelper.registerCallback(new MediaBrowserListener());

        alertDialog = new SpotsDialog(ArchivesActivity.this, R.style.AppTheme_ProgressDialog);
        alertDialog.show();

        // The list comes back through onStreamReceipt, which closes the dialog and opens the first
        // connection.
        FirebaseManager.listenToArchiveStreams(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first connection waits for onStreamReceipt, which dismisses the dialog; on a return
        // to this screen the helper connects again and hands the seek bar its controller.
        if (!alertDialog.isShowing()) {
            mediaBrowserHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both are released on stop and connected again by onStart.
        seekBar.disconnectController();
        mediaBrowserHelper.onStop();
    }

    @Override
    public void onClick(View view) {
        // Clicks raised by onTouch through performClick also arrive here, so each completed tap
        // gets haptic feedback once.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        if (view.getId() == R.id.menuButton) {
            startActivity(new Intent(this, MainActivity.class));
        }

        else if (view.getId() == R.id.radioButton) {
            startActivity(new Intent(this, PlayerActivity.class));
        }

        else if (view.getId() == R.id.requestButton) {
            startActivity(new Intent(this, RequestsActivity.class));
        }

        else if (view.getId() == R.id.prevButton) {
            // Transport commands go through the controller of the helper bound to ArchiveService.
            mediaBrowserHelper.getTransportControls().skipToPrevious();
        }

        else if (view.getId() == R.id.playPauseButton) {
            if (isPlaying) {
                mediaBrowserHelper.getTransportControls().pause();
            } else {
                mediaBrowserHelper.getTransportControls().play();
            }
        }

        else if (view.getId() == R.id.nextButton) {
            mediaBrowserHelper.getTransportControls().skipToNext();
        }

        else if (view.getId() == R.id.rewButton) {
            mediaBrowserHelper.getTransportControls().rewind();
        }

        else if (view.getId() == R.id.fwdButton) {
            mediaBrowserHelper.getTransportControls().fastForward();
        }
    }

    /**
     * Swaps player button images between normal and pressed. DOWN and CANCEL return false so the
     * button's own touch handling still runs. UP inside the button restores the image, raises the
     * click itself with performClick and returns true so the view does not raise a second one.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The cast holds because onCreate sets this listener only on the five ImageButtons.
        ImageButton imageButton = (ImageButton) view;
        int action = motionEvent.getAction();
        switch (action) {
            // The pressed image shows the state the tap leads to. For example, while playing, the
            // play button turns to the pressed play icon, since the tap will pause.
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.prevButton) {
                    imageButton.setImageResource(R.drawable.ic_player_prev_pressed);
                }

                else if (view.getId() == R.id.rewButton) {
                    imageButton.setImageResource(R.drawable.ic_player_rew_pressed);
                }

                else if (view.getId() == R.id.playPauseButton) {
                    if (view.getTag() == TAG_PLAYING) {
                        imageButton.setImageResource(R.drawable.ic_player_play_pressed);
                    } else {
                        imageButton.setImageResource(R.drawable.ic_player_pause_pressed);
                    }
                }

                else if (view.getId() == R.id.fwdButton) {
                    imageButton.setImageResource(R.drawable.ic_player_ffw_pressed);
                }

                else if (view.getId() == R.id.nextButton) {
                    imageButton.setImageResource(R.drawable.ic_player_next_pressed);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (view.getId() == R.id.prevButton) {
                    imageButton.setImageResource(R.drawable.ic_player_prev);
                }

                else if (view.getId() == R.id.rewButton) {
                    imageButton.setImageResource(R.drawable.ic_player_rew);
                }

                else if (view.getId() == R.id.playPauseButton) {
                    // No click follows, so the icon goes back to the one for the current state.
                    if (view.getTag() == TAG_PLAYING) {
                        imageButton.setImageResource(R.drawable.ic_player_pause);
                    } else {
                        imageButton.setImageResource(R.drawable.ic_player_play);
                    }
                }

                else if (view.getId() == R.id.fwdButton) {
                    imageButton.setImageResource(R.drawable.ic_player_ffw);
                }

                else if (view.getId() == R.id.nextButton) {
                    imageButton.setImageResource(R.drawable.ic_player_next);
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A release outside the button aborts the tap: it is handled as a cancel.
                if (motionEvent.getX() < 0 || motionEvent.getY() < 0
                        || motionEvent.getX() >= view.getWidth() || motionEvent.getY() >= view.getHeight()) {
                    // The event is rewritten in place. After the CANCEL branch restores the image
                    // and returns false, the button's own handling also sees a cancel and raises
                    // no click.
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    return onTouch(view, motionEvent);
                }
                if (view.getId() == R.id.prevButton) {
                    imageButton.setImageResource(R.drawable.ic_player_prev);
                }

                else if (view.getId() == R.id.rewButton) {
                    imageButton.setImageResource(R.drawable.ic_player_rew);
                }

                else if (view.getId() == R.id.playPauseButton) {
                    // As on DOWN, the icon shows the state after the tap. onPlaybackStateChanged
                    // sets the real icon once the session reports the new state.
                    if (view.getTag() == TAG_PLAYING) {
                        imageButton.setImageResource(R.drawable.ic_player_play);
                    } else {
                        imageButton.setImageResource(R.drawable.ic_player_pause);
                    }
                }

                else if (view.getId() == R.id.fwdButton) {
                    imageButton.setImageResource(R.drawable.ic_player_ffw);
                }

                else if (view.getId() == R.id.nextButton) {
                    imageButton.setImageResource(R.drawable.ic_player_next);
                }
                imageButton.performClick();
                return true;
        }
        // Other actions, such as moves, change no image and pass on to the button's own handling.
        return false;
    }

    @Override
    public void onStreamReceipt(final List<ArchiveStream> archiveStreams) {
        // Durations are read on a new thread, off the UI thread. Work on views waits for the
        // runOnUiThread call below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (ArchiveStream archiveStream : archiveStreams) {
                    // Each stream is registered before the connection opens. An empty list still
                    // dismisses the dialog and connects. A show whose file can't be read is
                    // registered with no duration.
                    long duration = 0;
                    try {
                        // A RuntimeException here is logged, and the show keeps a duration of 0.
                        duration = AudioUtil.getDuration(archiveStream.getUrl());
                    } catch (RuntimeException e) {
                        L.e("Couldn't read the duration of " + archiveStream.getUrl(), e);
                    }
                    // The duration is passed as milliseconds; for example, 3,600,000 would be one
                    // hour once formatted for the end time.
                    MusicLibrary.createMediaMetadataCompat(
                            archiveStream.getDate().toString(),
                            archiveStream.getTitle(), archiveStream.getDate().toString(),
                            duration, TimeUnit.MILLISECONDS, archiveStream.getUrl(),
                            R.drawable.ic_launcher, "Empty Album Art");
                }
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // Runs only after every show in the list has been registered.
                        alertDialog.dismiss();
                        // This is the first connection; onStart skipped it while the dialog was
                        // showing.
                        mediaBrowserHelper.onStart();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Binds the helper to ArchiveService. Once it is connected, it gives the controller to the
     * seek bar and fills the queue and the playlist.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {

        private MediaBrowserConnection(Context context) {
            super(context, ArchiveService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            // The seek bar keeps this controller until onStop disconnects it.
            seekBar.setMediaController(mediaController);
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId,
                                        @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            // Filled in the same order as children, so list row n matches queue item n. A reconnect
            // finds the queue already filled.
            List<MediaMetadataCompat> mediaMetadataList = new ArrayList<>();
            final MediaControllerCompat mediaController = getMediaController();
            List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
            // Example: on the first connection the queue is empty and there are three children, so
            // all three are added. On a reconnect the queue already holds three, so none are added
            // again and only the list is rebuilt.
            boolean fillQueue = queue == null || queue.isEmpty();

            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                if (fillQueue) {
                    mediaController.addQueueItem(mediaItem.getDescription());
                }
                // The row's metadata comes from MusicLibrary by media ID rather than from the
                // item's description.
                mediaMetadataList.add(MusicLibrary.getMetadata(ArchivesActivity.this,
                        mediaItem.getMediaId()));
            }
            // A new adapter replaces the old one on every load, and it is also given the helper.
            playListListViewAdapter = new PlayListListViewAdapter(ArchivesActivity.this,
                    R.layout.playlist_item, mediaMetadataList, mediaBrowserHelper);
            playListListView.setAdapter(playListListViewAdapter);
            // prepare is sent on every load, after the queue and the list are in place.
            mediaController.getTransportControls().prepare();
        }
    }

    /**
     * Mirrors the session onto the screen: playback state onto the play button, and metadata onto
     * the titles, end time and album art.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state counts as not playing.
            isPlaying = playbackState != null &&
                    playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (isPlaying) {
                playPauseButton.setImageResource(R.drawable.ic_player_pause);
                // The tag is set together with the image, so onTouch picks its pressed and
                // released icons from the same state.
                playPauseButton.setTag(TAG_PLAYING);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_player_play);
                playPauseButton.setTag(TAG_PAUSED);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
            if (mediaMetadata == null) {
                // A null update leaves the last shown metadata on screen.
                return;
            }
            streamTitleTextView.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            // The song line shows the media ID, and the album art is looked up by that same ID.
            songTitleTextView.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            // getLong returns 0 when no duration is stored, so the end label is then the string
            // for 0.
            long duration = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            timeEndTextView.setText(AudioUtil.getDurationString(duration));
            albumArtImageView.setImageBitmap(MusicLibrary.getAlbumBitmap(ArchivesActivity.this,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        }

        @Override
        public void onSessionDestroyed() {
            // Only the default handling runs; nothing on screen changes.
            super.onSessionDestroyed();
        }

        @Override public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            // Queue changes are not shown; the playlist is rebuilt only in onChildrenLoaded.
            super.onQueueChanged(queue);
        }
    }
}
