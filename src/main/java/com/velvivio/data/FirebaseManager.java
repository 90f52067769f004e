/*
 * Subscribes to two Firebase Realtime Database paths and turns their children into model objects
 * for a listener. Each method creates one list that the value listener reuses: on every change the
 * list is cleared, refilled from the snapshot and handed on. The same list instance is passed
 * again on each change, so a caller holding it sees its contents replaced. When the path is empty
 * or cannot be read, the listener is not called and only a log line is written.
 */
package com.velvivio.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvivio.logging.L;
import com.velvivio.model.ArchiveStream;
import com.velvivio.model.MediaStream;
import com.velvivio.util.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirebaseManager {

    private static final String DB_REF = "velvivio";
    private static final String STREAM_REF = "streams";
    private static final String ARCHIVE_REF = "archives";

    public static void listenToMediaStreams(final MediaStreamListener streamListener) {
        final List<MediaStream> mediaStreams = new ArrayList<>();

        // addValueEventListener stays attached, so onDataChange runs once with the current data
        // and again on each later change under this path.
        FirebaseDatabase.getInstance()
                .getReference(STREAM_REF)
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Clearing before refilling stops entries from earlier snapshots from being
                    // repeated when the data changes.
                    mediaStreams.clear();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // Each child must hold the keys host, media, metadata, port, protocol and
                        // streamName.
                        String host = data.child("host").getValue().toString();
                        String media = data.child("media").getValue().toString();
                        String metadata = data.child("metadata").getValue().toString();
                        // Firebase returns whole numbers as Long, so the value is cast to long
                        // first and narrowed to int for MediaStream below.
                        long port = (long) data.child("port").getValue();
                        String protocol = data.child("protocol").getValue().toString();
                        String streamName = data.child("streamName").getValue().toString();
                        MediaStream mediaStream = new MediaStream(protocol, host, (int) port, media, metadata, streamName);
                        mediaStreams.add(mediaStream);
                    }

                    streamListener.onStreamReceipt(mediaStreams);
                } else {
                    L.d("No media streams found on the server.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                L.w("Couldn't read the stream info from Firebase.");
            }
        });
    }

    public static void listenToArchiveStreams(final ArchiveStreamListener streamListener) {
        final List<ArchiveStream> archiveStreams = new ArrayList<>();

        // Same subscribe, clear and refill pattern as listenToMediaStreams, applied to the archive
        // path.
        FirebaseDatabase.getInstance()
                .getReference(ARCHIVE_REF)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            archiveStreams.clear();
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                // The try is inside the loop, so a child whose date will not parse
                                // with ARCHIVE_DATE_FORMAT is logged and skipped, and the other
                                // children are still added.
                                try {
                                    Date date = Constants.ARCHIVE_DATE_FORMAT.parse(data.child("date").getValue().toString());
                                    String title = data.child("title").getValue().toString();
                                    String url = data.child("url").getValue().toString();
                                    ArchiveStream archiveStream = new ArchiveStream(date, title, url);
                                    archiveStreams.add(archiveStream);
                                } catch (ParseException pe) {
                                    L.e("Couldn't parse the date from the server.");
                                }
                            }

                            // The listener is still called when every child failed to parse; it
                            // then receives an empty list.
                            streamListener.onStreamReceipt(archiveStreams);
                        } else {
                            L.d("No archive streams found on the server.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        L.w("Couldn't read the stream info from Firebase.");
                    }
                });
    }
}
