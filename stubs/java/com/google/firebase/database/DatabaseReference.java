// Stand-in for the Firebase Realtime Database client: a path into the single JSON document.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) { this.path = path == null ? "" : path; }

    /** Reads the document now and posts the node at this path (or the failure) to the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final DataSnapshot snapshot = new DataSnapshot(null, FirebaseDatabase.readDocument()).child(path);
            main.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Cannot read database: " + e);
            main.post(() -> listener.onCancelled(error));
        }
        return listener;
    }
}
