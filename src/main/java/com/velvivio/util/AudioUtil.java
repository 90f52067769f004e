/*
 * Reads an audio file's duration in milliseconds through FFmpegMediaMetadataRetriever and formats
 * a millisecond count as minutes and zero-padded seconds.
 */
package com.velvivio.util;

import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class AudioUtil {
    public static long getDuration(String filePath) {
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);

            mediaMetadataRetriever.extractMetadata("album");
            mediaMetadataRetriever.extractMetadata("artist");

            // The duration value is parsed as a long, so a value that is not numeric throws
            // NumberFormatException; the retriever is still released.
            return Long.parseLong(
                    mediaMetadataRetriever.extractMetadata(
                            FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            // Released on failure too.
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Partial seconds are truncated and minutes are not wrapped into hours: 125500 ms gives 125 s,
     * then 2 min and 5 s, shown as "2:05", while 3725000 ms gives "62:05".
     */
    public static String getDurationString(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        return minutes + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }
}
