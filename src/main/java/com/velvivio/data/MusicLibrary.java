/*
 * Holds a static, process-wide catalogue of audio tracks keyed by media id.
 * createMediaMetadataCompat fills three maps: the metadata, the drawable resource id for album art
 * and the audio file name. The other methods read them back. getMediaItems lists every track as
 * playable, and because the metadata sits in a TreeMap, the list is sorted by media id.
 * getMetadata builds a fresh copy of a track's metadata with the album art bitmap decoded and
 * attached.
 */
package com.velvivio.data;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class MusicLibrary {

    private static final TreeMap<String, MediaMetadataCompat> music = new TreeMap<>();
    private static final HashMap<String, Integer> albumRes = new HashMap<>();
    private static final HashMap<String, String> musicFileName = new HashMap<>();

    @Nullable
    public static String getRoot() {
        // The browse root id is always the fixed string "root".
        return "root";
    }

    @NonNull
    private static String getAlbumArtUri(String albumArt) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + "com.velvivio/drawable/" + albumArt;
    }

    @Nullable
    public static String getMusicFilename(String mediaId) {
        // Returns null for a media id that was never registered.
        return musicFileName.containsKey(mediaId) ? musicFileName.get(mediaId) : null;
    }

    private static int getAlbumRes(String mediaId) {
        // Returns 0 for an unknown media id; that value goes straight to decodeResource.
        return albumRes.containsKey(mediaId) ? albumRes.get(mediaId) : 0;
    }

    public static Bitmap getAlbumBitmap(Context context, String mediaId) {
        return BitmapFactory.decodeResource(context.getResources(), getAlbumRes(mediaId));
    }

    @NonNull
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        // Iterating TreeMap values gives the items in ascending media id order, not in the order
        // they were registered.
        for (MediaMetadataCompat metadata : music.values()) {
            result.add(
                    new MediaBrowserCompat.MediaItem(
                            metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    /**
     * The mediaId must have been registered through createMediaMetadataCompat, because the stored
     * metadata is read from it without a check.
     */
    public static MediaMetadataCompat getMetadata(Context context, String mediaId) {
        MediaMetadataCompat metadataWithoutBitmap = music.get(mediaId);
        Bitmap albumArt = getAlbumBitmap(context, mediaId);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        // Only these keys and the duration are copied, so the two URI keys set at creation are not
        // in the returned metadata. Artist and genre are never put by createMediaMetadataCompat.
        String[] keysToCopy = {
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                MediaMetadataCompat.METADATA_KEY_ALBUM,
                MediaMetadataCompat.METADATA_KEY_ARTIST,
                MediaMetadataCompat.METADATA_KEY_GENRE,
                MediaMetadataCompat.METADATA_KEY_TITLE
        };

        for (String key : keysToCopy) {
            builder.putString(key, metadataWithoutBitmap.getString(key));
        }

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                metadataWithoutBitmap.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

        // The bitmap is decoded again on each call, not cached.
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        return builder.build();
    }

    public static void createMediaMetadataCompat(String mediaId, String title,
                                                 String album, long duration, TimeUnit timeUnit, String audioFile, int albumArt, String albumArtUri) {
        // Registering the same media id again replaces all three map entries for it.
        music.put(mediaId, new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(duration, timeUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(albumArtUri))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(albumArtUri))
                .build());
        // The int resource id is what getAlbumBitmap decodes, while the albumArtUri name above
        // only feeds the URI strings.
        albumRes.put(mediaId, albumArt);
        musicFileName.put(mediaId, audioFile);
    }
}
