// Stand-in for ExoPlayer 2: something a player can be prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {}
