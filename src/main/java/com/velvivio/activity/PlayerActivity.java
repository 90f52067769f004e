/*
 * Lists the live radio streams and drives RadioService from them. onCreate shows a progress dialog
 * and asks FirebaseManager for the streams. onStreamReceipt builds one row per stream, dismisses
 * the dialog, polls every stream's ShoutCast metadata every five seconds and attaches the adapter.
 * playStream and pauseStream send commands to the service and update the icon on the matching
 * rows; they need the rows to exist, and playStream also needs enqueueStream to have set
 * nowPlaying. A pauseAction that comes before the rows exist is held in isNotificationPaused and
 * applied at the end of onStreamReceipt.
 */
package com.velvivio.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.velvivio.data.FirebaseManager;
import com.velvivio.data.MediaStreamListener;
import com.velvivio.model.MediaStream;
import com.velvivio.model.StreamListItem;
import com.velvivio.model.adapter.StreamListListViewAdapter;
import com.velvivio.model.service.ShoutCastResultReceiverCallback;
import com.velvivio.service.RadioService;
import com.velvivio.service.ShoutCastMetadataService;
import com.velvivio.util.Constants;

import dmax.dialog.SpotsDialog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends AppCompatActivity implements MediaStreamListener, View.OnClickListener {

    /**
     * Null until onStreamReceipt creates it. playStream and pauseStream notify it after changing
     * rows.
     */
    public StreamListListViewAdapter streamListListViewAdapter;
    /**
     * Null until the stream list arrives; onNewIntent uses that null to decide whether a pause
     * must wait.
     */
    private List<StreamListItem> streamListItems;
    private ListView playListListView;
    private Button menuButton;
    private Button requestButton;
    private Button archiveButton;
    private AlertDialog alertDialog;
    /**
     * Created in onStreamReceipt and shut down in onDestroy. It stays null if the list never
     * arrives.
     */
    private ScheduledExecutorService executorService;
    /**
     * Set only by enqueueStream. playStream sends it to the service and matches rows against its
     * stream name.
     */
    private MediaStream nowPlaying;
    /**
     * A pause waiting for the rows. onStreamReceipt applies it and clears it.
     */
    private boolean isNotificationPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        playListListView = findViewById(R.id.playListListView);
        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);
        requestButton = findViewById(R.id.requestButton);
        requestButton.setOnClickListener(this);
        archiveButton = findViewById(R.id.archiveButton);
        archiveButton.setOnClickListener(this);

        alertDialog = new SpotsDialog(this, R.style.AppTheme_ProgressDialog);
        alertDialog.show();
        FirebaseManager.listenToMediaStreams(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is already running here, so the pause is sent at once, or once the stream
        // list has come if it has not yet. getIntent() still returns the launching intent, since
        // this method does not call setIntent.
        if (intent.getAction() != null && intent.getAction().equals("pauseAction")) {
            if (streamListItems == null) {
                isNotificationPaused = true;
            } else {
                pauseStream();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getIntent is the launching intent, so a launch with pauseAction sets the flag on each
        // start. The flag is read only in onStreamReceipt.
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals("pauseAction")) {
            isNotificationPaused = true;
        }
    }

    /**
     * Only stores the stream; nothing is sent until playStream.
     */
    public void enqueueStream(MediaStream mediaStream) {
        nowPlaying = mediaStream;
    }

    public void playStream() {
        // If the service is not playing, it is started with the play action and the stream as
        // extras. If it is playing, the same action and stream go by local broadcast to the
        // running service.
        if (!RadioService.isPlaying()) {
            Intent intent = new Intent(this, RadioService.class);
            intent.setAction("playAction");
            intent.putExtra("mediaStream", nowPlaying);
            startService(intent);
        } else {
            Intent intent = new Intent(Constants.RADIO_SERVICE_ACTION_RECEIVER);
            intent.putExtra(Constants.RADIO_SERVICE_ACTION, "playAction");
            intent.putExtra("mediaStream", nowPlaying);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Example: with rows A and B and nowPlaying B, A gets the play icon and B gets the pause
        // icon. Rows are matched by stream name.
        for (StreamListItem streamListItem : streamListItems) {
            if (streamListItem.getStreamTitle().equals(nowPlaying.getStreamName())) {
                streamListItem.setPlayPauseResourceId(R.drawable.pause);
            } else {
                streamListItem.setPlayPauseResourceId(R.drawable.play);
            }
        }
        streamListListViewAdapter.notifyDataSetChanged();
    }

    public void pauseStream() {
        // The pause is only broadcast; unlike playStream, this never starts the service.
        Intent intent = new Intent(Constants.RADIO_SERVICE_ACTION_RECEIVER);
        intent.putExtra(Constants.RADIO_SERVICE_ACTION, "pauseAction");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        for (StreamListItem streamListItem : streamListItems) {
            // Only the row of the service's current stream switches to the play icon; the other
            // rows keep theirs.
            if (streamListItem.getStreamTitle().equals(RadioService.nowPlaying().getStreamName())) {
                streamListItem.setPlayPauseResourceId(R.drawable.play);
            }
        }
        streamListListViewAdapter.notifyDataSetChanged();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStreamReceipt(final List<MediaStream> mediaStreams) {
        streamListItems = new ArrayList<>();
        for (MediaStream mediaStream : mediaStreams) {
            String streamTitle = mediaStream.getStreamName();
            StreamListItem streamListItem =
                    new StreamListItem(streamTitle, null,null,
                            null,R.drawable.play);
            // A row starts with the pause icon only when the service is already playing that
            // stream.
            if (RadioService.isPlaying() &&
                    streamListItem.getStreamTitle().equals(RadioService.nowPlaying().getStreamName())) {
                streamListItem.setPlayPauseResourceId(R.drawable.pause);
            }
            streamListItems.add(streamListItem);
        }

        alertDialog.dismiss();
        // The pool has one thread per stream, and the task below is a single periodic run that
        // loops over all streams.
        executorService = Executors.newScheduledThreadPool(mediaStreams.size());
        final PlayerActivity executorContext = this;
        // An initial delay of 0 and a period of 5000 ms mean the first round of requests goes out
        // at once, then one round follows every five seconds.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (MediaStream mediaStream : mediaStreams) {
                    try {
                        // A metadata URL that fails to build is printed and skipped; the other
                        // streams in that round are still requested.
                        ShoutCastMetadataService.retrieveMetadata(executorContext,
                                mediaStream.getQualifiedMetadataUrl().toString(),
                                new ShoutCastResultReceiverCallback(executorContext, mediaStream.getStreamName(),
                                        streamListItems));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 5000, TimeUnit.MILLISECONDS);
        streamListListViewAdapter = new StreamListListViewAdapter(this, R.layout.stream_list_item,
                streamListItems, mediaStreams);
        playListListView.setAdapter(streamListListViewAdapter);

        // The pending pause runs after the adapter is set, because pauseStream changes rows and
        // notifies the adapter.
        if (isNotificationPaused) {
            pauseStream();
            isNotificationPaused = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (executorService != null) {
            // shutdown stops further rounds, and a round that is already running finishes.
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every button gets haptic feedback first, including those that only open another screen.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        if (view.getId() == R.id.menuButton) {
            startActivity(new Intent(this, MainActivity.class));
        }

        else if (view.getId() == R.id.requestButton) {
            startActivity(new Intent(this, RequestsActivity.class));
        }

        else if (view.getId() == R.id.archiveButton) {
            startActivity(new Intent(this, ArchivesActivity.class));
        }
    }
}
