// Stand-in for ExoPlayer 2: the default track selector, built on a track selection factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) { this.trackSelectionFactory = trackSelectionFactory; }
}
