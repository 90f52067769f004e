// Stand-in for ExoPlayer 2: a media source for a progressive stream or file at a Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override public String toString() { return "ExtractorMediaSource(" + uri + ")"; }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }

        /**
         * Only keeps the Uri; ExoPlayer's version loads and extracts the media once prepared.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) { return new ExtractorMediaSource(uri, dataSourceFactory); }
    }
}
